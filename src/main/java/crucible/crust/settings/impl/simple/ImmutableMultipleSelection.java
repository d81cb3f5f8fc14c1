/*
 * Immutable multiple-choice value: an ordered list of items plus a set of chosen ones. It can be
 * built from a collection and a selection, or from a state map with "items" and "chosenItems"
 * entries in the shape getState produces. setSelectedItems always throws
 * UnsupportedOperationException. toString builds a compact form on first use and caches it.
 */
package crucible.crust.settings.impl.simple;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import crucible.crust.settings.api.SimpleMultiSelectable;

import java.util.Map;

public final class ImmutableMultipleSelection <T> implements SimpleMultiSelectable<T> {
	public static final String ITEMS_KEY = "items";
	public static final String SELECTED_ITEMS_KEY = "chosenItems";

	public static <T> ImmutableMultipleSelection<T> of(
			ImmutableOrderedCollection<T> items,
			Iterable<? extends T> selectedItems) {
		Preconditions.checkNotNull(items);
		Preconditions.checkNotNull(selectedItems);
		// The selection is not checked against items: extra entries make isSelected true but never
		// appear in getSelectedItems.
		return new ImmutableMultipleSelection<T>(items,
				ImmutableSet.copyOf(selectedItems));
	}

	@SuppressWarnings("unchecked")
	public static <T> ImmutableMultipleSelection<T> of(Class<?> itemType,
			Map<String, ?> state) {
		Preconditions.checkNotNull(itemType);
		Preconditions.checkNotNull(state);
		final Iterable<T> items;
		{
			items = (Iterable<T>) state.get(ITEMS_KEY);
		}
		final Iterable<T> selectedItems;
		{
			// An absent "chosenItems" entry yields null, which then fails the null check in the
			// other of.
			selectedItems = (Iterable<T>) state.get(SELECTED_ITEMS_KEY);
		}
		return of(ImmutableOrderedCollection.of(itemType, items), selectedItems);
	}
	
	private final ImmutableOrderedCollection<T> items;
	private final ImmutableSet<T> selectedItems;
	/**
	 * Lazily built string, filled under the instance lock in toString.
	 */
	private volatile String toString;
	private ImmutableMultipleSelection(
			ImmutableOrderedCollection<T> items,
			ImmutableSet<T> selectedItems) {
		this.items = items;
		this.selectedItems = selectedItems;
		toString = null;
	}

	@Override
	public boolean isSelected(T item) {
		// Null is never reported as selected.
		if (item != null && selectedItems.contains(item)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ImmutableList<T> getSelectedItems() {
		final ImmutableList.Builder<T> builder = ImmutableList.builder();
		// Result follows item order, not the order the selection was given in.
		for (T item : getItems()) {
			if (isSelected(item)) {
				builder.add(item);
			}
		}
		return builder.build();
	}

	@Override
	public void setSelectedItems(Iterable<? extends T> items) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Class<T> getItemType() {
		return items.getItemType();
	}

	@Override
	public ImmutableList<T> getItems() {
		return items.getItems();
	}
	
	public ImmutableOrderedCollection<T> getCollection() {
		return items;
	}
	
	public ImmutableSet<T> getSelectionSet() {
		return selectedItems;
	}

	public ImmutableMap<String, ?> getState() {
		return ImmutableMap.of(
				ITEMS_KEY, items.getItems(),
				SELECTED_ITEMS_KEY, selectedItems);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use items and selection only, never the cached string.
		result = prime * result
				+ items.hashCode();
		result = prime * result + selectedItems.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImmutableMultipleSelection)) {
			return false;
		}
		final ImmutableMultipleSelection<?> other = (ImmutableMultipleSelection<?>) obj;
		if (!items.equals(other.items)) {
			return false;
		}
		if (!selectedItems.equals(other.selectedItems)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final String toString;
		// The lock makes the string be computed once even under concurrent calls.
		synchronized (this) {
			if (this.toString == null) {
				this.toString = toString(items, selectedItems);
			}
			toString = this.toString;
		}
		return toString;
	}
	/**
	 * With more than 5 items, only the first two, the last and any selected items are shown, and
	 * ", ... " marks where items were left out. For example, items a to g with d selected give "[ a,
	 * b, ... * d, ... g ]".
	 */
	private static <T> String toString(
			ImmutableOrderedCollection<T> items,
			ImmutableSet<T> selectedItems) {
		final StringBuilder builder = new StringBuilder("[");
		final ImmutableList<T> itemList = items.getItems();
		String delimiter = " ";
		final int size = itemList.size();
		for (int index = 0; index < size; ++index) {
			final T item = itemList.get(index);
			boolean isSelected = selectedItems.contains(item);
			// The delimiter turns into ", ... " on a skipped item and stays so until the next
			// shown one, so a run of skipped items gives one marker; e.g. six items a to f, none
			// selected, give "[ a, b, ... f ]".
			if (size <= 5 ||
					index <= 1  || index >= size - 1 ||
					isSelected) {
				builder.append(delimiter);
				if (selectedItems.contains(item)) {
					builder.append("* ");
				}
				builder.append(item);
				delimiter = ", ";
			} else {
				delimiter = ", ... ";
			}
		}
		// An empty list gives "[]" rather than "[ ]".
		builder.append(size > 0 ?" ]" :"]");
		return builder.toString();
	}
}
