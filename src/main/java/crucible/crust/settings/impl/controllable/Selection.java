package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.Selectable;
import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.AbstractCommand;
import crucible.crust.settings.impl.BasicInformable;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;
import crucible.crust.settings.impl.simple.ImmutableSelection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Part of a Selectable implementation.
 * This class contains the basic listener functions and the AtomicReference
 * for the selection.
 *
 * @param <T>
 */
public abstract class Selection<T> extends AbstractControllable implements Selectable<T> {
	
	/**
	 * Create a selection of the given items with the given selected item
	 * @param items the items to select from
	 * @param selectedItem the initially selected item
	 * @param isSerializeState whether the state is serialized
	 * @return a selection of the given items
	 */
	static public <T> Selection<T> ofFixed(SimpleListLike<T> items,
			T selectedItem,
			boolean isSerializeState) {
		ImmutableOrderedCollection<T> collection = ImmutableOrderedCollection.of(items);
		
		// The AtomicReference doubles as the lock: every read and write of the selection
		// synchronizes on this object. A view shares the object and so shares the lock.
		final AtomicReference<ImmutableSelection<T>> selectionReference = new AtomicReference<>(
				ImmutableSelection.of(collection, selectedItem));

		return new Selection<T>(Status.ACTIVE) {
			@Override
			protected AtomicReference<ImmutableSelection<T>> getSelectionReference() {
				return selectionReference;
			}

			@Override
			public boolean isSerializeState() {
				return isSerializeState;
			}

			@Override
			public Selection<T> getCopy() {
				// A copy gets its own reference, so later changes to either side are not seen by
				// the other.
				return ofFixedCopy(this);
			}

			@Override
			public Selection<T> getView() {
				return ofFixedView(this);
			}
		};
	}

	/**
	 * Create an independent Selection with the state of the source Selection
	 * 
	 * @param source the source selection
	 * @return a Selection with the state of the source Selection
	 */
	static public <T> Selection<T> ofFixedCopy(Selection<T> source) {
		Preconditions.checkNotNull(source);

		// The snapshot is read once, so the collection and the selected item come from the same
		// state.
		ImmutableSelection<T> immutableSelection = source.getSnapshot();
		Selection<T> result = ofFixed(immutableSelection.getCollection(), immutableSelection.getSelectedItem(), source.isSerializeState());
		result.setStatus(source.getStatus());
		
		return result;
	}

	/**
	 * Create a view of the source Selection
	 * 
	 * @param source the source selection
	 * @return a Selection sharing the selection of the source Selection
	 */
	static public <T> Selection<T> ofFixedView(Selection<T> source) {
		Preconditions.checkNotNull(source);
		
		// The view returns the source's reference object, so both see every change and serialize
		// on the same lock.
		return new Selection<T>(source) {
			@Override
			protected AtomicReference<ImmutableSelection<T>> getSelectionReference() {
				return source.getSelectionReference();
			}

			@Override
			public boolean isSerializeState() {
				return source.isSerializeState();
			}
			
			@Override
			public Selection<T> getCopy() {
				return ofFixedCopy(this);
			}

			@Override
			public Selection<T> getView() {
				// A view of a view wraps the original source directly, so chains of views never
				// form.
				return ofFixedView(source);
			}};
	}

	protected Selection(Status status) {
		super(status);
	}

	protected Selection(Selection<? extends T> source) {
		super(source);
	}
	
	@Override
	public boolean isSelected(T item) {
		return getSnapshot().isSelected(item);
	}

	@Override
	public T getSelectedItem() {
		return getSnapshot().getSelectedItem();
	}

	@SuppressWarnings("null")
	@Override
	public void setSelectedItem(T item) {
		// An item that is null or absent from the current items clears the selection instead of
		// throwing.
		AtomicReference<ImmutableSelection<T>> selectionReference = getSelectionReference();
		ImmutableSelection<T> selection, previousSelection;
		synchronized (selectionReference) {
			previousSelection = selectionReference.get();
			selection = getValidSelection(previousSelection.getCollection(), item);
	
			// Listeners are informed after the lock is released, so their callbacks never run
			// while it is held.
			commandSet(selection);
		}
		
		informListeners(previousSelection, selection);
	}
	
	/**
	 * Swaps in the new selection and returns the old one. Only a real change posts an undoable
	 * command, so a set to an equal value leaves no undo step. The do and undo actions go through
	 * setAndInform, which posts nothing, so redo and undo never record new commands.
	 */
	protected ImmutableSelection<T> commandSet(ImmutableSelection<T> selection) {
		AtomicReference<ImmutableSelection<T>> selectionReference = getSelectionReference();
		ImmutableSelection<T> previousSelection;
		synchronized (selectionReference) {
			previousSelection = selectionReference.getAndSet(selection);

			if (!previousSelection.equals(selection)) {
				Command command = new AbstractCommand(selectionChangeNotice(previousSelection, selection)) {
					@Override
					public void doCommand() {
						setAndInform(selection);
					}
					
					@Override
					public void undoCommand() {
						setAndInform(previousSelection);
					}
				};
				
				post(command);
			}
		}

		return previousSelection;
	}

	protected void setAndInform(ImmutableSelection<T> selection) {
		AtomicReference<ImmutableSelection<T>> selectionReference = getSelectionReference();
		ImmutableSelection<T> previousSelection;
		synchronized (selectionReference) {
			previousSelection = selectionReference.getAndSet(selection);
		}
		
		informListeners(previousSelection, selection);
	}
	
	/**
	 * For use in performing set commands on the underlying selection.  Should be called after
	 * the selectionReference has been set.
	 * 
	 * @param selection
	 */
	protected void informListeners(ImmutableSelection<T> previousSelection, ImmutableSelection<T> selection) {
		// Equal selections produce no notice at all.
		if (!previousSelection.equals(selection)) {
			getInformable().informListeners(selectionChangeNotice(previousSelection, selection));
		}
	}

	@Override
	public Class<T> getItemType() {
		return getSnapshot().getItemType();
	}

	@Override
	public ImmutableList<T> getItems() {
		return getSnapshot().getItems();
	}
	
	/**
	 * Declared final so that all reads, including those of copies and views, go through the lock.
	 */
	@Override
	public final ImmutableSelection<T> getSnapshot() {
		AtomicReference<ImmutableSelection<T>> selectionReference = getSelectionReference();
		synchronized (selectionReference) {
			return selectionReference.get();
		}
	}

	@Override
	public ImmutableMap<String, ?> getState() {
		return getSnapshot().getState();
	}

	@Override
	public boolean isStateSettable() {
		return true;
	}

	@Override
	public void setState(Object state) {
		Preconditions.checkNotNull(state);
		// A null state throws NullPointerException, and a non-Map throws IllegalArgumentException.
		Preconditions.checkArgument(state instanceof Map<?, ?>);
		Map<String, ?> map = (Map<String, ?>)state;

		ImmutableSelection<T> selection = ImmutableSelection.of(getItemType(), map);
		setSelectedItem(selection.getSelectedItem());
	}
	
	@Override
	public abstract Selection<T> getCopy();
	
	@Override
	public abstract Selection<T> getView();

	/**
	 * Retrieves the reference holding the current selection.
	 * @return
	 */
	protected abstract AtomicReference<ImmutableSelection<T>> getSelectionReference();
	
	/**
	 * Create a selection based on the provided items and the desired selected item.
	 * If the provided selected item is not contained in the items, or is null, then
	 * the returned selection will be empty.
	 * 
	 * @param items
	 * @param item
	 * @return
	 */
	protected ImmutableSelection<T> getValidSelection(ImmutableOrderedCollection<T> items, T item) {
		// For example, items [a, b] with item c give an empty selection, while item b gives b
		// selected.
		return ImmutableSelection.of(items, item != null && items.containsItem(item) ? item : null);
	}

	static protected <T> Notice selectionChangeNotice(ImmutableSelection<T> previousSelection, ImmutableSelection<T> selection) {
		Preconditions.checkNotNull(previousSelection);
		Preconditions.checkNotNull(selection);
		
		boolean selectionChange = false;
		boolean collectionChange = false;

		T previouslySelectedItem = previousSelection.getSelectedItem();
		T selectedItem = selection.getSelectedItem();

		// The same reference, including null to null, is no change. Null to x and x to null both
		// count as a change.
		if ((previouslySelectedItem != selectedItem) && ((previouslySelectedItem == null) || !previouslySelectedItem.equals(selectedItem)))
			selectionChange = true;

		if (!previousSelection.getCollection().equals(selection.getCollection()))
			collectionChange = true;
		
		// If both the selection and the collection change, one combined notice is sent. A
		// collection-only change uses the ordered-collection notice, and no change yields a no-op
		// notice.
		if (selectionChange && collectionChange) {
			return new SettableSelectable.SelectionAndItemsChangeNotice<T>() {
				@Override
				public T getSelectedItem() {
					return selectedItem;
				}

				@Override
				public List<T> getItems() {
					return selection.getCollection().getItems();
				}
				
				@Override
				public String toString() {
					return "Selection change: " + previousSelection + " -> " + selection;
				}
			};
		}
		else if (selectionChange) {
			return new Selectable.SelectionChangeNotice<T>() {
				@Override
				public T getSelectedItem() {
					return selectedItem;
				}
				
				@Override
				public String toString() {
					return "Selection change: " + previouslySelectedItem + " -> " +  selectedItem;
				}
			};
		}
		else if (collectionChange) {
			return SettableOrderedCollection.orderedCollectionChangeNotice(previousSelection.getCollection(), selection.getCollection());
		}
		else {
			return BasicInformable.noOpNotice();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash and equality follow the current snapshot, so they change whenever the selection
		// changes.
		result = prime * result + getSnapshot().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Any Selection, including copies and views, is equal to another when their snapshots are
		// equal.
		if (!(obj instanceof Selection))
			return false;
		Selection<?> other = (Selection<?>) obj;
		return getSnapshot().equals(other.getSnapshot());
	}
	
	@Override
	public String toString() {
		return getSnapshot().toString();
	}
}
