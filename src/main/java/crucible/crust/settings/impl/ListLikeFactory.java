package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.ListLike;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.impl.controllable.OrderedCollection;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

/**
 * Builds fixed ordered collections. Subclasses override builder(...) and of(Class, Iterable) to
 * return settable variants.
 */
public class ListLikeFactory {
	private static final ListLikeFactory DEFAULT_INSTANCE = new ListLikeFactory();
	
	public static ListLikeFactory instance() {
		return DEFAULT_INSTANCE;
	}

	public static <V> ControlKey<ListLike<V>> fixedKey(final String keyId) {
		return BasicControlKey.<ListLike<V>>of(ListLike.class, keyId);
	}

	public static <V> ControlKey<ListLike<V>> fixedKey(final String keyId,final String label) {
		return BasicControlKey.<ListLike<V>>of(ListLike.class,keyId,label);
	}
	
	/**
	 * Concrete builder whose build returns a fixed collection. Subclasses override build(boolean)
	 * to change the result type.
	 */
	public static class Builder<T> {
		private final ImmutableOrderedCollection.Builder<T> builder;

		protected Builder(Class<?> itemType) {
			this.builder = ImmutableOrderedCollection.<T>builder(itemType);
		}

		/**
		 * Adds the provided item at the end of the list.
		 * @param item The item to be added.
		 * @return This builder, to permit chaining.
		 */
		public final Builder<T> add(T item) {
			this.builder.add(item);
			
			return this;
		}

		/**
		 * Adds the provided items at the end of the list.
		 * @param items The items to be added.
		 * @return This builder, to permit chaining.
		 */
		public final Builder<T> addAll(Iterable<? extends T> items) {
			// Checks for null here, so a null iterable fails at the call instead of inside the
			// collection builder.
			Preconditions.checkNotNull(items);
			
			this.builder.addAll(items);
			
			return this;
		}

		/**
		 * Builds the list like instance from the given items and a particular LCD type.  The collection is immutable.
		 * <p>
		 * This method creates an ordered collection whose state can be serialized.
		 * If serialization is not desired, use {@link #build(boolean)} with false as the parameter.
		 * @return The list like instance.
		 */
		public ListLike<T> build() {
			// build() always calls build(true), so overriding build(boolean) in a subclass changes
			// build() as well.
			return build(true);
		}

		/**
		 * Builds the list like instance from the given items and a particular LCD type.
		 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
		 * @return The list like instance.
		 */
		public ListLike<T> build(boolean isSerializeState) {
			// The flag is passed through even though the result is fixed.
			return OrderedCollection.ofFixed(buildCollection(),isSerializeState);
		}

		/**
		 * Builds the immutable sub collection.
		 * @return The ordered sub component.
		 */
		protected ImmutableOrderedCollection<T> buildCollection() {
			return this.builder.build();
		}
	}
	
	protected ListLikeFactory() {
	}
	
	/**
	 * Creates an empty builder.
	 * @return New builder instance.
	 */
	public <T> Builder<T> builder(Class<?> itemType) {
		return new Builder<T>(itemType);
	}

	/**
	 * Builds the list like instance from the given items and a particular LCD type.
	 * @param items The source items.
	 * @return The list like instance.
	 */
	public <T> ListLike<T> of(Class<?> itemType,Iterable<? extends T> items) {
		// Always builds with state serialization on. There is no overload here that takes the
		// flag.
		return OrderedCollection.ofFixed(ImmutableOrderedCollection.<T>of(itemType,items),true);
	}
	
	/**
	 * Copies the source list like instance as is into this list like instance.
	 * @param source The source items.
	 * @return The list like instance.
	 */
	public <T> ListLike<T> of(SimpleListLike<T> source) {
		// Wraps the given source directly instead of rebuilding it from its items.
		// SettableListLikeFactory does not override this, so it returns a fixed instance there
		// too.
		return OrderedCollection.<T>ofFixed(source,true);
	}
}
