package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.impl.controllable.KeyedCollection;
import crucible.crust.settings.impl.controllable.MutableKeyedCollection;
import crucible.crust.settings.impl.simple.ImmutableKeyValueCollection;

import java.util.Map;

/**
 * Factory for creating {@link Keyed} instances.
 *
 */
public class KeyedFactory {
	/**
	 * Shared instance returned by instance(). The constructor is protected, so subclasses can make
	 * their own instances.
	 */
	private static KeyedFactory DEFAULT_INSTANCE = new KeyedFactory();

	public static KeyedFactory instance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * V is not checked at run time. The class token is the raw Keyed class, so keys for
	 * Keyed<String> and Keyed<Integer> carry the same type.
	 */
	public static <V> ControlKey<Keyed<V>> fixedKey(final String keyId) {
		return BasicControlKey.<Keyed<V>>of(Keyed.class, keyId);
	}

	public static <V> ControlKey<Keyed<V>> fixedKey(final String keyId,final String label) {
		return BasicControlKey.<Keyed<V>>of(Keyed.class,keyId,label);
	}

	/**
	 * Collects entries into an immutable key/value builder. Subclasses decide, in build(boolean),
	 * which Keyed implementation wraps the result.
	 */
	public static abstract class Builder<V> {
		private final ImmutableKeyValueCollection.Builder<V> builder;

		protected Builder(Class<?> valueType) {
			this.builder = ImmutableKeyValueCollection.builder(valueType);
		}

		/**
		 * Adds to the map.
		 * @param key The key for the value.
		 * @param value The corresponding value.
		 * @return This builder, to permit chaining.
		 */
		public final <V1 extends V> Builder<V> put(final ControlKey<V1> key,final V1 value) {
			// The bound V1 extends V ties each value to its key's type at compile time.
			this.builder.put(key, value);
			
			return this;
		}

		/**
		 * Adds keys to this group, and the corresponding values to the map.
		 * @param keys The keys to add to the group.
		 * @param valueMap The map of keys to values.
		 * @return This builder, to permit chaining.
		 */
		public final Builder<V> putAll(Iterable<ControlKey<? extends V>> keys,Map<ControlKey<? extends V>, V> valueMap) {
			// Keys are passed along with the map because the doc on of(...) treats them as the
			// order of entries.
			this.builder.putAll(keys, valueMap);
			
			return this;
		}

		/**
		 * Builds the keyed object in its current state.
		 * <p>
		 * This method creates a Keyed collection whose state can be serialized.
		 * If serialization is not desired, use {@link #build(boolean)} with false as the parameter.
		 * @return The keyed instance.
		 */
		public Keyed<V> build() {
			// Serializing state is the default for every build() in these factories.
			return build(true);
		}
		
		public abstract Keyed<V> build(boolean isSerializeState);

		/**
		 * Builds from whatever has been put so far.
		 */
		protected ImmutableKeyValueCollection<V> buildCollection() {
			return this.builder.build();
		}
	}

	protected KeyedFactory() {}

	/**
	 * Creates an empty builder that can contain any type of value.
	 * @return The empty builder.
	 */
	public Builder<Object> builder() {
		// Object.class as the LCD type accepts values of any type.
		return builder(Object.class);
	}

	/**
	 * Creates a new empty builder for values of the given type.
	 * @param itemType The LCD type of values to be added to the builder.
	 * @return New builder instance.
	 */
	public <V> Builder<V> builder(Class<?> itemType) {
		// The anonymous subclass routes build through this factory's of(SimpleKeyed, boolean). A
		// subclass that overrides that method changes what every builder from it produces.
		return new Builder<V>(itemType) {
			@Override
			public Keyed<V> build(boolean isSerializeState) {
				// The built collection is passed as a SimpleKeyed, so the result is mutable only
				// if some item's state is settable.
				return KeyedFactory.this.of(buildCollection(),isSerializeState);
			}
		};
	}

	/**
	 * Creates an empty keyed instance with an LCD type of itemType.
	 * <p>
	 * This method creates a Keyed collection whose state can be serialized.
	 * If, for some reason, serialization is not desired, use
	 * {@link #of(Class, Iterable, Map, boolean)} with false as the last parameter.
	 * @param itemType The LCT.
	 * @return The immutable keyed instance.
	 */
	public <V> Keyed<V> of(Class<?> itemType) {
		// No keys means areAnyItemsSettable returns false, so the result is always a fixed
		// collection.
		return of(itemType,ImmutableList.<ControlKey<? extends V>>of(), ImmutableMap.<ControlKey<? extends V>, V>of(),true);
	}

	/**
	 * Creates an immutable keyed instance from the given items and a particular LCD type.
	 * <p>
	 * This method creates a Keyed collection whose state can be serialized.
	 * If, for some reason, serialization is not desired, use
	 * {@link #of(Class, Iterable, Map, boolean)} with false as the last parameter.
	 * @param itemType The LCD type of the values.
	 * @param keys The keys, in order.
	 * @param valueMap The mapping between keys and values.
	 * @return The immutable keyed instance.
	 */
	public <V> Keyed<V> of(Class<?> itemType,Iterable<ControlKey<? extends V>> keys,Map<ControlKey<? extends V>, V> valueMap) {
		return of(itemType,keys,valueMap,true);
	}

	/**
	 * Creates an immutable keyed instance from the given items and a particular LCD type.
	 * @param itemType The LCD type of the values.
	 * @param keys The keys, in order.
	 * @param valueMap The mapping between keys and values.
	 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
	 * @return The immutable keyed instance.
	 */
	public <V> Keyed<V> of(Class<?> itemType,Iterable<ControlKey<? extends V>> keys,Map<ControlKey<? extends V>, V> valueMap,boolean isSerializeState) {
		// Fails before a builder is created, so a null argument never yields a partly built
		// instance.
		Preconditions.checkNotNull(keys);
		Preconditions.checkNotNull(valueMap);
		
		Builder<V> builder = builder(itemType);
		builder.putAll(keys, valueMap);
		
		return builder.build(isSerializeState);
	}

	/**
	 * Converts a SimpleKeyed to Keyed.
	 * <p>
	 * If the specified collection has no settable values;
	 * the result of this method an Immutable Keyed instance.  Otherwise it's a set-enabled instance that makes
	 * defensive, deep copies of the values being put in or returned from the collection.
	 * <p>
	 * WARNING.  This method will not clone immutable children unless their state cannot be set.  Thus, the user of the returned collection
	 * should be careful about returning values whose associated ControlKey does not allow value setting.
	 * @param simpleKeyed The SimpleKeyed to convert
	 * @return The keyed version of this collection.
	 */
	public <V> Keyed<V> of(SimpleKeyed<V> simpleKeyed) {
		return of(simpleKeyed,true);
	}
	
	/**
	 * Converts a SimpleKeyed to Keyed.
	 * <p>
	 * If the specified collection has no settable values;
	 * the result of this method an Immutable Keyed instance.  Otherwise it's a set-enabled instance that makes
	 * defensive, deep copies of the values being put in or returned from the collection.
	 * <p>
	 * WARNING.  This method will not clone immutable children unless their state cannot be set.  Thus, the user of the returned collection
	 * should be careful about returning values whose associated ControlKey does not allow value setting.
	 * @param simpleKeyed The SimpleKeyed to convert
	 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
	 * @return The keyed version of this collection.
	 */
	public <V> Keyed<V> of(SimpleKeyed<V> simpleKeyed,boolean isSerializeState) {
		// Rule: if at least one item is settable, the result is a MutableKeyedCollection that
		// honours isSerializeState. Otherwise it is KeyedCollection.ofFixed, and the flag is
		// dropped.
		return areAnyItemsSettable(simpleKeyed) ? MutableKeyedCollection.of(simpleKeyed, isSerializeState) : KeyedCollection.ofFixed(simpleKeyed);
	}

	/**
	 * Stops at the first settable item. An empty collection returns false.
	 */
	protected static boolean areAnyItemsSettable(SimpleKeyed<?> immutableCollection) {
		// The unchecked cast lets getItem accept a ControlKey<?> read from getKeys(), which a
		// wildcard-typed collection would reject.
		@SuppressWarnings("unchecked") SimpleKeyed<Object> objectCollection = (SimpleKeyed<Object> )immutableCollection;

		for (ControlKey<?> key : objectCollection.getKeys()) {
			if (Utilities.isStateSettable(objectCollection.getItem(key))) return true;
		}
		
		return false;
	}
}
