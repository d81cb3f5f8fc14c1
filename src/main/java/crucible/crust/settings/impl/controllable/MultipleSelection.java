/*
 * Holds a selection of several items from a fixed ordered item list as an immutable snapshot
 * inside an AtomicReference that each subclass supplies, and replaces the whole snapshot on every
 * change. setSelectedItems filters the requested items against the current list, and commandSet
 * swaps in the new snapshot and posts an undoable command; listeners are told after the lock is
 * released. A view returns its source's reference, so both see every change, while a copy gets a
 * fresh reference seeded from one snapshot. Snapshot reads and swaps synchronize on the reference
 * object, so a source and its views share one lock.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.AbstractCommand;
import crucible.crust.settings.impl.BasicInformable;
import crucible.crust.settings.impl.simple.ImmutableMultipleSelection;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class MultipleSelection<T> extends AbstractControllable implements MultiSelectable<T>
{
	/**
	 * The item list is frozen once, and the reference captured by the anonymous subclass is the
	 * whole state of the result, so each call creates independent state; the status starts as
	 * ACTIVE.
	 */
	public static <T> MultipleSelection<T> ofFixed(SimpleListLike<T> items, Iterable<? extends T> selectedItems, boolean isSerializeState)
	{
		ImmutableOrderedCollection<T> immutableCollection = ImmutableOrderedCollection.of(items);
		final AtomicReference<ImmutableMultipleSelection<T>> reference = new AtomicReference<>(ImmutableMultipleSelection.of(immutableCollection,
																															selectedItems));
		return new MultipleSelection<T>(Status.ACTIVE)
		{
			@Override
			protected AtomicReference<ImmutableMultipleSelection<T>> getSelectionReference()
			{
				return reference;
			}

			@Override
			public boolean isSerializeState()
			{
				return isSerializeState;
			}

			@Override
			public MultipleSelection<T> getCopy()
			{
				return ofFixedCopy(this);
			}

			@Override
			public MultipleSelection<T> getView()
			{
				return ofFixedView(this);
			}
		};
	}

	/**
	 * Takes a single snapshot so that the items and the selection come from the same consistent
	 * state, then builds an independent fixed instance and carries over the status; later changes
	 * to either do not reach the other.
	 */
	public static <T> MultipleSelection<T> ofFixedCopy(MultipleSelection<T> source)
	{
		Preconditions.checkNotNull(source);
		ImmutableMultipleSelection<T> immutableSelection = source.getSnapshot();
		MultipleSelection<T> result = ofFixed(immutableSelection.getCollection(), immutableSelection.getSelectedItems(), source.isSerializeState());
		result.setStatus(source.getStatus());
		return result;
	}

	/**
	 * The view keeps no state of its own: it hands out the source's reference, so it reads, writes
	 * and locks exactly what the source does.
	 */
	public static <T> MultipleSelection<T> ofFixedView(final MultipleSelection<T> source)
	{
		Preconditions.checkNotNull(source);
		return new MultipleSelection<T>(source)
		{
			@Override
			protected AtomicReference<ImmutableMultipleSelection<T>> getSelectionReference()
			{
				return source.getSelectionReference();
			}

			@Override
			public boolean isSerializeState()
			{
				return source.isSerializeState();
			}

			@Override
			public MultipleSelection<T> getCopy()
			{
				// Copying a view snapshots the shared state, so the copy is detached from both the
				// view and its source.
				return ofFixedCopy(this);
			}

			@Override
			public MultipleSelection<T> getView()
			{
				// A view of a view is built on the original source rather than chained through
				// this view.
				return ofFixedView(source);
			}
		};
	}

	protected MultipleSelection(Status status)
	{
		super(status);
	}

	protected MultipleSelection(MultipleSelection<? extends T> source)
	{
		super(source);
	}

	@Override
	public boolean isSelected(T item)
	{
		return getSnapshot().isSelected(item);
	}

	@Override
	public ImmutableList<T> getSelectedItems()
	{
		return getSnapshot().getSelectedItems();
	}

	/**
	 * Example: with items [a, b, c], a request of [c, x, a, c] is filtered to {c, a}, because x is
	 * not an item and the second c is a duplicate.
	 */
	@Override
	public void setSelectedItems(Iterable<? extends T> items)
	{
		ImmutableMultipleSelection<T> previousSelection;
		ImmutableMultipleSelection<T> selection;
		AtomicReference<ImmutableMultipleSelection<T>> reference = this.getSelectionReference();
		// Holding the lock across the read and the commit stops another thread from swapping the
		// snapshot between filtering and setting; commandSet locks the same monitor again, which
		// Java's reentrant monitors allow.
		synchronized (reference)
		{
			previousSelection = reference.get();
			selection = this.getValidSelection(previousSelection.getCollection(), items);
			this.commandSet(selection);
		}
		// Listeners run outside the lock, with the snapshots taken inside it, so listener code
		// never runs while the monitor is held.
		this.informListeners(previousSelection, selection);
	}

	/**
	 * Swaps in the new snapshot and returns the old one; a command is posted only when the two
	 * differ. Its do and undo steps re-apply the new or the old snapshot through setAndInform.
	 * This method does not inform listeners itself.
	 */
	protected ImmutableMultipleSelection<T> commandSet(final ImmutableMultipleSelection<T> selection)
	{
		ImmutableMultipleSelection<T> previousSelection;
		final AtomicReference<ImmutableMultipleSelection<T>> reference = this.getSelectionReference();
		synchronized (reference)
		{
			previousSelection = reference.getAndSet(selection);
			if (previousSelection.equals(selection) == false)
			{
				// previousSelection is assigned after its declaration, so this final copy is what
				// the anonymous command can capture.
				final ImmutableMultipleSelection<T> finalPreviousSelection = previousSelection;
				Command command = new AbstractCommand(selectionChangeNotice(previousSelection, selection))
				{
					@Override
					public void doCommand()
					{
						setAndInform(selection);
					}

					@Override
					public void undoCommand()
					{
						setAndInform(finalPreviousSelection);
					}
				};
				this.post(command);
			}
		}
		return previousSelection;
	}

	/**
	 * Swaps without posting a command, so replaying do or undo does not queue further commands;
	 * listeners are still told when the value changed.
	 */
	protected void setAndInform(ImmutableMultipleSelection<T> selection)
	{
		ImmutableMultipleSelection<T> previousSelection;
		AtomicReference<ImmutableMultipleSelection<T>> reference = this.getSelectionReference();
		synchronized (reference)
		{
			previousSelection = reference.getAndSet(selection);
		}
		this.informListeners(previousSelection, selection);
	}

	/**
	 * Equal snapshots produce no notice, so an unchanged set or a replay to the same value stays
	 * silent.
	 */
	protected void informListeners(ImmutableMultipleSelection<T> previousSelection, ImmutableMultipleSelection<T> selection)
	{
		if (previousSelection.equals(selection) == false)
		{
			this.getInformable().informListeners(selectionChangeNotice(previousSelection, selection));
		}
	}

	@Override
	public Class<T> getItemType()
	{
		return this.getSnapshot().getItemType();
	}

	@Override
	public ImmutableList<T> getItems()
	{
		return this.getSnapshot().getItems();
	}

	@Override
	public final ImmutableMultipleSelection<T> getSnapshot()
	{
		AtomicReference<ImmutableMultipleSelection<T>> reference = this.getSelectionReference();
		synchronized (reference)
		{
			return reference.get();
		}
	}

	@Override
	public ImmutableMap<String, ?> getState()
	{
		return this.getSnapshot().getState();
	}

	@Override
	public boolean isStateSettable()
	{
		return true;
	}

	/**
	 * Expects a Map like the one getState returns. A selection is rebuilt from it for this item
	 * type, and only its selected items are applied through setSelectedItems, so entries that are
	 * not current items are dropped and the change is posted as a command. A null or non-Map
	 * argument throws.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void setState(Object state)
	{
		Preconditions.checkNotNull(state);
		Preconditions.checkArgument(state instanceof Map);
		Map<String, ?> map = (Map<String, ?>) state;
		ImmutableMultipleSelection<T> selection = ImmutableMultipleSelection.of(this.getItemType(), map);
		setSelectedItems(selection.getSelectedItems());
	}

	@Override
	public abstract MultipleSelection<T> getCopy();

	@Override
	public abstract MultipleSelection<T> getView();

	protected abstract AtomicReference<ImmutableMultipleSelection<T>> getSelectionReference();

	/**
	 * Keeps only the requested items the list contains, and keeps each item once; an empty request
	 * gives an empty selection.
	 */
	protected ImmutableMultipleSelection<T> getValidSelection(ImmutableOrderedCollection<T> items, Iterable<? extends T> selectedItems)
	{
		ImmutableSet.Builder<T> builder = ImmutableSet.builder();
		for (T item : selectedItems)
		{
			if (items.containsItem(item))
			{
				builder.add(item);
			}
		}
		return ImmutableMultipleSelection.of(items, builder.build());
	}

	/**
	 * Picks the notice type from what differs. When both the selection and the list changed it
	 * returns a combined notice, when only the selection changed a selection notice, when only the
	 * list changed an ordered-collection notice, and otherwise a no-op notice. Example: the same
	 * list with a selection going from [a] to [a, b] gives a MultipleSelectionChangeNotice.
	 */
	protected static <T> Notice selectionChangeNotice(final ImmutableMultipleSelection<T> previousSelection,
														final ImmutableMultipleSelection<T> selection)
	{
		Preconditions.checkNotNull(previousSelection);
		Preconditions.checkNotNull(selection);
		boolean selectionChange = false;
		boolean collectionChange = false;
		final ImmutableList<T> previouslySelectedItems = previousSelection.getSelectedItems();
		final ImmutableList<T> selectedItems = selection.getSelectedItems();
		// The identity test is a shortcut for the same list instance, and the null test keeps
		// equals from being called on a null list.
		if (previouslySelectedItems != selectedItems && (previouslySelectedItems == null || previouslySelectedItems.equals(selectedItems) == false))
		{
			selectionChange = true;
		}
		if (previousSelection.getCollection().equals(selection.getCollection()) == false)
		{
			collectionChange = true;
		}
		if (selectionChange && collectionChange)
		{
			return new SettableMultiSelectable.MultipleSelectionAndItemsChangeNotice<T>()
			{
				@Override
				public List<T> getSelectedItems()
				{
					return selectedItems;
				}

				@Override
				public List<T> getItems()
				{
					return selection.getCollection().getItems();
				}

				@Override
				public String toString()
				{
					return "Multiple selection change: " + previousSelection + " -> " + selection;
				}
			};
		}
		else if (selectionChange)
		{
			return new MultiSelectable.MultipleSelectionChangeNotice<T>()
			{
				@Override
				public ImmutableList<T> getSelectedItems()
				{
					return selectedItems;
				}

				@Override
				public String toString()
				{
					return "Multiple selection change: " + previouslySelectedItems + " -> " + selectedItems;
				}
			};
		}
		else if (collectionChange)
		{
			return SettableOrderedCollection.orderedCollectionChangeNotice(previousSelection.getCollection(), selection.getCollection());
		}
		else
		{
			return BasicInformable.noOpNotice();
		}
	}

	/**
	 * The hash comes from the current snapshot, so it changes whenever the selection changes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getSnapshot().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Any MultipleSelection, including views and copies, is compared by snapshot alone, so a
		// view equals its source.
		if (obj instanceof MultipleSelection == false)
			return false;
		MultipleSelection<?> other = (MultipleSelection<?>) obj;
		return this.getSnapshot().equals(other.getSnapshot());
	}

	@Override
	public String toString()
	{
		return this.getSnapshot().toString();
	}
}
