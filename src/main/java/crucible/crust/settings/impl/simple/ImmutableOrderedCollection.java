package crucible.crust.settings.impl.simple;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.impl.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered collection of items. Can also convert a name for an item in the collection, to that item.
 * <p>
 * Implementation note: {@link #hashCode()} and {@link #equals(Object)} are dependent on the values of the items.
 *
 * @param <T> the generic type of the items contained in this collection
 * @see SimpleListLike
 */
public final class ImmutableOrderedCollection<T> implements SimpleListLike<T> {
    /**
     * Get an item from a collection based on its name.
     *
     * @param <T> the generic type of the items in the collection
     * @param collection the collection to search, not null
     * @param itemToMatch the item whose string representation will be used to return the corresponding item in the
     * collection, or null. May be null, in which case null will be returned.
     * @return the item in the collection that matches the requested item, or null.
     */
    public static <T> T findBestMatchByName(ImmutableOrderedCollection<T> collection, final Object itemToMatch) {
        // The result stays null when itemToMatch is null, its toString() is null, or no item has
        // that name.
        T result = null;
        // Find the best option we can find to pre-select:
        // If there's a string of the item to match:
        if (itemToMatch != null) {
            final String stringToMatch = itemToMatch.toString();
            // If there's still a string:
            if (stringToMatch != null) {
                // Search for the item:
                try {
                    // Matching is by name only, so itemToMatch may be any object (for example a
                    // String) whose toString() equals an item's name.
                    result = collection.getItemByName(stringToMatch);
                }
                // If no item has that name:
                catch (final IllegalArgumentException e) {
                    // ignore (result is null)
                }
                // If there was some other problem:
                catch (final Throwable t) {
                    // Only the "no such name" IllegalArgumentException means no match; anything
                    // else is rethrown unchecked as an AssertionError.
                    throw new AssertionError(t);
                }
            }
        }
        return result;
    }

    public static <T> Builder<T> builder(final Class<?> itemType) {
        Preconditions.checkNotNull(itemType);
        // Unchecked cast; each item's type is checked against itemType in Builder.add.
        final Class<T> specificItemType = (Class<T>) itemType;
        return new Builder<T>(specificItemType);
    }

    /**
     * Construct and return a new collection containing the given items.
     *
     * @param <T> the generic type of the items in the collection to return
     * @param itemType the type of the generic type of the resulting collection
     * @param items all the items that shall go in the collection, not containing null
     * @return a new collection containing the given items,
     * such that the iteration will be in the same order.
     * @throws NullPointerException if either parameter is null
     * @throws IllegalArgumentException if the iterable contains an item that is not assignable to the given type,
     * or if the iterable contains two or more equal items, or items that have the same string representation.
     */
    public static <T> ImmutableOrderedCollection<T> of(final Class<?> itemType, final Iterable<? extends T> items) {
        // Null items, items of the wrong type, equal items or items with the same name make the
        // builder throw. The whole call then fails and returns no collection.
        Preconditions.checkNotNull(items);
        final Builder<T> builder = builder(itemType);
        for (final T item : items) {
            builder.add(item);
        }
        return builder.build();
    }

    /**
     * Return a collection containing items that are ordered the same as the given list,
     * equal according to {@link Object#equals(Object)} to the items in the given list,
     * and have equivalent string representations. The returned collection will not contain null.
     * The return value may be the same reference as the parameter.
     * To return a new collection, use
     * {@link #of(Class, Iterable)} or {@link #builder(Class)}.
     *
     * @param <T> the generic type of the items in the collection to return
     * @param source any collection, not null, not containing null
     * @return a collection that is equal (according to equals())
     * to the given collection.
     * @throws NullPointerException if the parameter is null
     * @see #of(Class, Iterable)
     * @see #builder(Class)
     */
    public static <T> ImmutableOrderedCollection<T> of(final SimpleListLike<T> source) {
        Preconditions.checkNotNull(source);
        // An existing instance is returned as is; any other source is copied through the builder,
        // which applies the duplicate and type checks.
        return source instanceof ImmutableOrderedCollection
            ? (ImmutableOrderedCollection<T>) source
            : of(source.getItemType(), source.getItems());
    }

    private final Class<T> itemType;
    private final ImmutableList<T> itemList;
    /**
     * Maps each item to its toString() taken when it was added. Both items and names are unique,
     * so either side can be used for lookup.
     */
    private final ImmutableBiMap<T, String> itemNameMap;

    /** Construct a new instance. Private constructor assumes parameters are valid, so call carefully. */
    private ImmutableOrderedCollection(final Class<T> itemType, final ImmutableList<T> items,
        final ImmutableBiMap<T, String> itemNameMap) {
        // The builder is the only caller, and it has already checked non-null, type and uniqueness
        // for every item.
        super();
        this.itemType = itemType;
        this.itemList = items;
        this.itemNameMap = itemNameMap;
    }

    /**
     * Throws NullPointerException for a null name and IllegalArgumentException for an unknown one;
     * findBestMatchByName relies on the latter to mean "no match".
     */
    public T getItemByName(final String name) {
        Preconditions.checkNotNull(name);
        final ImmutableBiMap<String, T> nameItemMap = this.itemNameMap.inverse();
        Preconditions.checkArgument(nameItemMap.containsKey(name));
        return nameItemMap.get(name);
    }

    @Override
    public Class<T> getItemType() {
        return this.itemType;
    }

    /**
     * Uses the map's key set, so this is a hash lookup by equals() rather than a scan of the list.
     */
    public boolean containsItem(final T item) {
        Preconditions.checkNotNull(item);
        return this.itemNameMap.keySet().contains(item);
    }

    @Override
    public ImmutableList<T> getItems() {
        return this.itemList;
    }

    /**
     * Derived only from the item list, matching equals(). For an empty list: 31 * 1 + 1 = 32.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.itemList.hashCode();
        return result;
    }

    /**
     * The item type is ignored, so collections of equal items in the same order are equal even if
     * they were built with different types.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof ImmutableOrderedCollection) {
            final ImmutableOrderedCollection<?> that = (ImmutableOrderedCollection<?>) obj;
            return this.itemList.equals(that.itemList);

        }
        return false;
    }

    @Override
    public String toString() {
        return toString(getItems());
    }

    /**
     * Formats as "[a, b, c]", or "[]" for an empty list. A null element throws
     * NullPointerException.
     */
    public static String toString(final ImmutableList<?> list) {
        Preconditions.checkNotNull(list);
        final StringBuilder builder = new StringBuilder("[");
        {
            boolean firstTime = true;
            for (final Object item : list) {
                // Manage the comma that separates the entries:
                if (firstTime) {
                    firstTime = false;
                } else {
                    builder.append(", ");
                }

                builder.append(item.toString());
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Collects items in order, rejecting duplicate items and duplicate item names.
     *
     * @param <T> the generic type of the items in the collection
     */
    public static class Builder<T> {

        private final Class<T> itemType;

        /** The list of items to be converted into the final list. */
        private final List<T> list;

        /**
         * The mapping from (new) item to item's name.
         * This is intended to ensure that no two items are equal, and no two items have the same name.
         */
        private final BiMap<T, String> itemStringMap;

        private Builder(final Class<T> itemType) {
            super();
            this.itemType = itemType;
            this.list = new ArrayList<>();
            this.itemStringMap = HashBiMap.create();
        }

        /**
         * Every check runs before the list and map are changed, so a rejected item leaves the
         * builder unchanged.
         */
        public Builder<T> add(final T item) {
            Preconditions.checkNotNull(item);
            // A NullPointerException from checkNotNull comes first, so this check always sees an
            // object.
            Preconditions.checkArgument(this.itemType.isAssignableFrom(item.getClass()),
                "Item type "
                    + Utilities.simpleName(this.itemType)
                    + " is not assignable from item "
                    + item);

            Preconditions.checkArgument(!this.itemStringMap.containsKey(item),
                "Duplicated item " + item);

            // The name is captured once here. If an item's toString() later changes, the stored
            // name does not follow it.
            final String itemString = item.toString();
            Preconditions.checkArgument(!this.itemStringMap.inverse().containsKey(itemString),
                "Duplicated item name " + itemString);
            this.list.add(item);
            this.itemStringMap.put(item, itemString);
            return this;
        }

        /**
         * Not atomic: items added before a rejected one stay in the builder.
         */
        public Builder<T> addAll(final Iterable<? extends T> items) {
            Preconditions.checkNotNull(items);
            for (final T item : items) {
                add(item);
            }
            return this;
        }

        public ImmutableOrderedCollection<T> build() {
            // Both structures are copied, so the builder can keep adding without affecting
            // collections already built.
            return new ImmutableOrderedCollection<>(
                this.itemType,
                ImmutableList.copyOf(this.list),
                ImmutableBiMap.copyOf(this.itemStringMap));
        }
    }
}
