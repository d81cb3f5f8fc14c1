package crucible.crust.settings.impl.simple;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.SimpleSelectable;

import java.util.Map;

/**
 * A mix of a single-item fixed space of choices, and a currently-selected choice.
 * <p>
 * Implementation note: {@link #hashCode()} and {@link #equals(Object)} are both dependent on
 * the items offered and the selected item.
 *
 * @param <T> the generic type of the items offered and selected
 * @see SimpleSelectable
 */
public final class ImmutableSelection<T> implements SimpleSelectable<T> {

    /**
     * Construct and return a new selection of the given items.
     *
     * @param <T> the generic type of the collection of items to offer, and the selections from the collection
     * @param items an immutable collection of items from which one item may be selected, save that the list may be
     * empty, not null
     * @param initialSelectedItem the item initially selected, or null if no item is selected
     * @return a new selection that offers the given collection of items and has selected the given item
     * @throws NullPointerException if the collection is null. null is otherwise acceptable.
     * @throws IllegalArgumentException if the item is not one of the items in the collection
     */
    public static <T> ImmutableSelection<T> of(
        final ImmutableOrderedCollection<T> items,
        final T initialSelectedItem) {

        Preconditions.checkNotNull(items);
        // A null selection means nothing is selected. Any other value must be one of the offered
        // items by equals().
        Preconditions.checkArgument(
            initialSelectedItem == null
                ||
                items.containsItem(initialSelectedItem));
        return new ImmutableSelection<>(items, initialSelectedItem);
    }

    /**
     * These keys define the map format shared by getState() and of(Class, Map).
     */
    public static final String ITEMS_KEY = "items";
    public static final String SELECTED_ITEM_KEY = "chosenItem";

    /**
     * Construct and return a new selection from the given state map, as produced by {@link #getState()}.
     *
     * @param <T> the generic type of the items in the selection
     * @param itemType the class of items in the values
     * @param state a map from a key and value that represent the state of a selection
     * @return a new instance of this class for the given state
     * @throws NullPointerException if the type, the state or its items are null
     * @throws IllegalArgumentException if an item is not of the given type
     */
    public static <T> ImmutableSelection<T> of(final Class<T> itemType, final Map<String, ?> state) {
        Preconditions.checkNotNull(itemType);
        Preconditions.checkNotNull(state);
        // Unchecked casts: a value of another shape fails with ClassCastException here. Items of
        // the wrong type are rejected by ImmutableOrderedCollection.of with
        // IllegalArgumentException.
        final Iterable<T> items = (Iterable<T>) state.get(ITEMS_KEY);
        final T selectedItem = (T) state.get(SELECTED_ITEM_KEY);
        return of(ImmutableOrderedCollection.of(itemType, items), selectedItem);
    }

    private final ImmutableOrderedCollection<T> items;
    private final T selectedItem;
    /**
     * Lazily built text from toString(); it is volatile so the unsynchronized read in toString()
     * sees the value written under the lock.
     */
    private volatile String toString;

    private ImmutableSelection(final ImmutableOrderedCollection<T> items, final T selectedItem) {
        super();
        this.items = items;
        this.selectedItem = selectedItem;
        this.toString = null;
    }

    @Override
    public boolean isSelected(final T value) {
        // True when both are the same reference, both null, or equal by equals().
        if (this.selectedItem != value && (this.selectedItem == null || !this.selectedItem.equals(value))) {
            return false;
        }
        return true;
    }

    @Override
    public T getSelectedItem() {
        return this.selectedItem;
    }

    @Override
    public void setSelectedItem(final T value) {
        // This class is immutable; to change the selection, build a new instance with of().
        throw new UnsupportedOperationException();
    }

    @Override
    public Class<T> getItemType() {
        return this.items.getItemType();
    }

    @Override
    public ImmutableList<T> getItems() {
        return this.items.getItems();
    }

    public ImmutableOrderedCollection<T> getCollection() {
        return this.items;
    }

    /**
     * With no item selected the map has no {@link #SELECTED_ITEM_KEY} entry, which
     * {@link #of(Class, Map)} reads back as no selection.
     */
    public ImmutableMap<String, ?> getState() {
        return this.selectedItem == null
            ? ImmutableMap.of(ITEMS_KEY, this.items.getItems())
            : ImmutableMap.of(
                ITEMS_KEY, this.items.getItems(),
                SELECTED_ITEM_KEY, this.selectedItem);
    }

    /**
     * {@inheritDoc}
     * <p>
     * The calculation of the hash code involves an iteration over the internal collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.items.hashCode();
        // A null selection contributes 0, matching the null handling in equals().
        result = prime * result + ((this.selectedItem == null) ? 0 : this.selectedItem.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The calculation of equality involves an iteration over the internal collection.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ImmutableSelection))
            return false;
        final ImmutableSelection<?> other = (ImmutableSelection<?>) obj;
        if (!this.items.equals(other.items))
            return false;
        if (this.selectedItem == null) {
            if (other.selectedItem != null)
                return false;
        } else if (!this.selectedItem.equals(other.selectedItem))
            return false;
        return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The calculation of the string involves an iteration over the internal collection.
     */
    @Override
    public String toString() {
        // Fields never change, so the text is computed at most once and reused.
        synchronized (this) {
            if (this.toString == null) {
                this.toString = toString(this.items, this.selectedItem);
            }
        }
        return this.toString;
    }

    /**
     * Format the items, eliding the middle of long lists but always showing the selected item.
     */
    private static <T> String toString(
        final ImmutableOrderedCollection<T> items,
        final T selectedItem) {

        final ImmutableList<T> itemList = items.getItems();
        final StringBuilder builder = new StringBuilder("[");
        String delimiter = " ";
        final int size = itemList.size();
        for (int index = 0; index < size; ++index) {
            // Lists of up to 5 items are shown in full. Longer ones show only the first two items,
            // the last item and the selected item (matched by reference). Example, 8 items a..h
            // with e selected: "[ a, b, ... * e, ... h ]".
            final T item = itemList.get(index);

            // If this isn't going to be elided:
            if (size <= 5 || index <= 1 || index >= size - 1 || item == selectedItem) {
                builder.append(delimiter);
                builder.append(itemString(item, selectedItem));

                // After a shown item the separator is ", "; an elided item turns it into ", ... ".
                delimiter = ", ";
            } else {
                delimiter = ", ... ";
            }
        }
        // The closing " ]" mirrors the leading space; an empty list prints "[]".
        builder.append(size > 0 ? " ]" : "]");
        return builder.toString();
    }

    /**
     * Return an optionally enhanced string representation of the given item.
     * If we assume the main string representation is the name, this will add an asterisk if the item is also the
     * supplied selected item.
     *
     * @param item the item to format into a string, not null
     * @param selection the selected item, or null
     * @return an optionally enhanced string representation of the given item
     */
    private static <T> String itemString(final T item, final T selection) {
        // Compares by reference, so an item that is only equal to the selection gets no marker.
        return item == selection ? ("* " + item) : item.toString();
    }
}
