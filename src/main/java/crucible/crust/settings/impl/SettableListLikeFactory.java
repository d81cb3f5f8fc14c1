package crucible.crust.settings.impl;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.SettableListLike;
import crucible.crust.settings.impl.controllable.SettableOrderedCollection;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

/**
 * Overrides builder and of(Class, Iterable) to return settable lists. The fixedKey methods
 * inherited from ListLikeFactory still make ListLike keys. Use key(...) for SettableListLike.
 */
public class SettableListLikeFactory extends ListLikeFactory {
	public static class Builder<T> extends ListLikeFactory.Builder<T> {
		protected Builder(Class<?> itemType) {
			super(itemType);
		}


		/**
		 * Builds the list like instance from the given items.  Items may be set.
		 * <p>
		 * This method creates an ordered collection whose state can be serialized.
		 * If serialization is not desired, use {@link #build(boolean)} with false as the parameter.
		 * @return The list like instance.
		 */
		@Override
		public SettableListLike<T> build() {
			return build(true);
		}
		
		/**
		 * Builds the list like instance from the given items.
		 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
		 * @return The list like instance.
		 */
		@Override
		public SettableListLike<T> build(boolean isSerializeState) {
			// Same collected items as the parent builder, wrapped as settable instead of fixed.
			return SettableOrderedCollection.of(buildCollection(),isSerializeState);
		}
	}
	
	private static final SettableListLikeFactory DEFAULT_INSTANCE = new SettableListLikeFactory();
	
	public static SettableListLikeFactory instance() {
		return DEFAULT_INSTANCE;
	}

	public static <V> ControlKey<SettableListLike<V>> key(String keyId) {
		return BasicControlKey.<SettableListLike<V>>of(SettableListLike.class, keyId);
	}

	public static <V> ControlKey<SettableListLike<V>> key(String keyId,String label) {
		return BasicControlKey.<SettableListLike<V>>of(SettableListLike.class,keyId,label);
	}
	
	protected SettableListLikeFactory() {
	}
	
	/**
	 * Creates an empty builder.
	 * @return New builder instance.
	 */
	@Override
	public <T> Builder<T> builder(Class<?> itemType) {
		// The covariant return type gives callers the settable Builder without a cast.
		return new Builder<T>(itemType);
	}

	/**
	 * Builds a settable list like instance from the given items and a particular LCD type.
	 * @param items The source items.
	 * @return The list like instance.
	 */
	@Override
	public <T> SettableListLike<T> of(Class<?> itemType,Iterable<? extends T> items) {
		// Always serializes state.
		return SettableOrderedCollection.of(ImmutableOrderedCollection.<T>of(itemType,items),true);
	}
}
