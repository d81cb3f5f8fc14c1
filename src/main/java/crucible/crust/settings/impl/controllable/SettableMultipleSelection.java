/*
 * Holds a multiple selection over an ordered item list in which both the list and the chosen items
 * can be replaced, with all state kept in one AtomicReference to an immutable snapshot. The
 * factories differ only in how that reference is obtained: of makes a fresh one, ofCopy seeds a
 * fresh one from a source snapshot, and ofView reuses the source's reference so changes made
 * through either object are seen by both. Each mutator builds a new snapshot, hands it to
 * commandSet, and then informs listeners with the previous and new snapshots.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.simple.ImmutableMultipleSelection;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SettableMultipleSelection<T> extends MultipleSelection<T> implements SettableMultiSelectable<T> {
	
	/**
	 * Create a SettableMultipleSelection with the given items that defaults to serializing.
	 * 
	 * @param items
	 * @param selectedItems
	 * @return
	 */
	static public <T> SettableMultipleSelection<T> of(SimpleListLike<T> items,
			Iterable<? extends T> selectedItems) {
		// Serialization defaults to true here; use the three-argument overload to turn it off.
		return of(items, selectedItems, true);
	}

	/**
	 * Create a SettableMultipleSelection with the given items.
	 * 
	 * @param items
	 * @param selectedItems
	 * @return
	 */
	static public <T> SettableMultipleSelection<T> of(SimpleListLike<T> items,
			Iterable<? extends T> selectedItems, boolean isSerializeState) {
		ImmutableOrderedCollection<T> collection = ImmutableOrderedCollection.of(items);
		
		// The reference is captured by the anonymous subclass below, so each call of this method
		// yields an object with its own, unshared selection state.
		final AtomicReference<ImmutableMultipleSelection<T>> selectionReference = new AtomicReference<>(
				ImmutableMultipleSelection.of(collection, selectedItems));

		return new SettableMultipleSelection<T>(Status.ACTIVE) {
			@Override
			protected AtomicReference<ImmutableMultipleSelection<T>> getSelectionReference() {
				return selectionReference;
			}

			@Override
			public boolean isSerializeState() {
				return isSerializeState;
			}

			@Override
			public SettableMultipleSelection<T> getCopy() {
				return ofCopy(this);
			}

			@Override
			public SettableMultipleSelection<T> getView() {
				return ofView(this);
			}
		};
	}

	/**
	 * Create an independent SettableMultipleSelection with the state of the source MultipleSelection
	 * provided.
	 * 
	 * @param source the source selection
	 * @return an independent Selection with the state of the source MultipleSelection
	 */
	static public <T> SettableMultipleSelection<T> ofCopy(MultipleSelection<T> source) {
		Preconditions.checkNotNull(source);

		ImmutableMultipleSelection<T> immutableSelection = source.getSnapshot();
		// Status is copied separately because of() always starts the result as ACTIVE.
		SettableMultipleSelection<T> result = of(immutableSelection.getCollection(), immutableSelection.getSelectedItems(), source.isSerializeState());
		result.setStatus(source.getStatus());
		
		return result;
	}

	/**
	 * Create a view of the source SettableMultipleSelection that shares its selection.
	 * 
	 * @param source the source selection
	 * @return a view of the source SettableMultipleSelection
	 */
	static public <T> SettableMultipleSelection<T> ofView(SettableMultipleSelection<T> source) {
		Preconditions.checkNotNull(source);
		
		// Read once and captured, so the view keeps using the same reference the source held when
		// the view was made.
		final AtomicReference<ImmutableMultipleSelection<T>> selectionReference = source.getSelectionReference();
		return new SettableMultipleSelection<T>(source) {
			@Override
			protected AtomicReference<ImmutableMultipleSelection<T>> getSelectionReference() {
				return selectionReference;
			}

			@Override
			public boolean isSerializeState() {
				return source.isSerializeState();
			}
			
			@Override
			public SettableMultipleSelection<T> getCopy() {
				return ofCopy(this);
			}

			@Override
			public SettableMultipleSelection<T> getView() {
				// Passes source rather than this, so a view of a view is built directly on the
				// original object and shares its reference.
				return ofView(source);
			}};
	}

	protected SettableMultipleSelection(Status status) {
		super(status);
	}

	protected SettableMultipleSelection(MultipleSelection<? extends T> source) {
		super(source);
	}
	
	@SuppressWarnings("null")
	@Override
	public void setItems(Iterable<? extends T> items) {
		Preconditions.checkNotNull(items);
		AtomicReference<ImmutableMultipleSelection<T>> selectionReference = getSelectionReference();
		ImmutableMultipleSelection<T> previousSelection, selection;
		synchronized (selectionReference) {
			previousSelection = selectionReference.get();
			// The item type is taken from the previous snapshot, so replacing the items keeps the
			// element type unchanged.
			ImmutableOrderedCollection<T> collection = ImmutableOrderedCollection.of(previousSelection.getItemType(), items);
			// The earlier selected items are carried over to the new list through
			// getValidSelection rather than being copied directly.
			selection = getValidSelection(collection, previousSelection.getSelectedItems());

			commandSet(selection);
		}

		// Listeners are informed after the synchronized block exits, so they run without holding
		// the reference's lock; both snapshots were read or built inside it.
		informListeners(previousSelection, selection);
	}
	
	@Override
	public void setState(Object state) {
		Preconditions.checkNotNull(state);
		Preconditions.checkArgument(state instanceof Map<?, ?>);
		Map<String, ?> map = (Map<String, ?>)state;
		
		ImmutableMultipleSelection<T> selection = ImmutableMultipleSelection.of(getItemType(), map);
		// commandSet returns the snapshot it replaced, which lets listeners be told the actual
		// before and after states.
		ImmutableMultipleSelection<T> previousSelection = commandSet(selection);
		informListeners(previousSelection, selection);
	}

	@Override
	public MultiSelectable<T> getUnsettableView() {
		// Returns a fixed view that shares this object's selection but is exposed only as
		// MultiSelectable.
		return MultipleSelection.ofFixedView(this);
	}

	@Override
	public abstract SettableMultipleSelection<T> getCopy();
	
	@Override
	public abstract SettableMultipleSelection<T> getView();
}
