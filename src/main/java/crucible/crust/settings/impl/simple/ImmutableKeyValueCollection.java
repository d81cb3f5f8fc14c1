/*
 * Immutable ordered mapping from control keys to values of one declared upper type, with null
 * values allowed. A Builder collects keys in insertion order and values into a map that accepts
 * nulls. Before adding, it checks each key's item type against the collection type and each
 * non-null value against the key's item type. Every static factory goes through the Builder,
 * except that of(SimpleKeyed) returns an existing instance as is. Reads require the key to be
 * present and cast the value through the key's own item type.
 */
package crucible.crust.settings.impl.simple;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.Utilities;

import java.util.Map;

public final class ImmutableKeyValueCollection <V> implements SimpleKeyed<V> {
	
	public static <V> ControlKey<SimpleKeyed<V>> key(String keyId) {
		return BasicControlKey.of(SimpleKeyed.class, keyId);
	}

	public static <V> ControlKey<SimpleKeyed<V>> key(String keyId, String label) {
		return BasicControlKey.of(SimpleKeyed.class, keyId, label);
	}

	public static class Builder <V> {
		private final Class<V> collectionValueType;
		private ImmutableOrderedCollection.Builder<ControlKey<? extends V>> keyListBuilder;
		private ImmutableMapAcceptingNullValues.Builder<ControlKey<?>, V> valueMapBuilder;
		
		/**
		 * The unchecked cast relies on the caller's valueType standing for V.
		 */
		private Builder(Class<?> valueType) {
			@SuppressWarnings({ "unchecked" })
			final Class<V> specificValueType = (Class<V>) valueType;
			collectionValueType = specificValueType;
			keyListBuilder = ImmutableOrderedCollection.builder(ControlKey.class);
			valueMapBuilder = ImmutableMapAcceptingNullValues.builder();
		}
		
		/**
		 * V1 extends V checks the pair at compile time; checkKeyValuePair repeats it at runtime
		 * because keys are often built through unchecked casts.
		 */
		public <V1 extends V> Builder<V> put(ControlKey<V1> key, V1 value) {
			Preconditions.checkNotNull(key);
			checkKeyValuePair(key, value);
			keyListBuilder.add(key);
			valueMapBuilder.put(key, value);
			return this;
		}
		
		public Builder<V> putAll(
				Iterable<ControlKey<? extends V>> keys,
				Map<ControlKey<? extends V>, V> valueMap) {
			// Validates every pair before adding any, so a bad pair throws and leaves the builder
			// unchanged.
			for (ControlKey<? extends V> key : keys) {
				Preconditions.checkNotNull(key);
				// Each key must be present in the map even when its value is null; map entries
				// whose key is not in keys are ignored.
				Preconditions.checkArgument(valueMap.containsKey(key));
				checkKeyValuePair(key, valueMap.get(key));
			}

			for (ControlKey<? extends V> key : keys) {
				keyListBuilder.add(key);
				valueMapBuilder.put(key, valueMap.get(key));
			}
			return this;
		}
		public Builder<V> putAll(SimpleKeyed<? extends V> other) {
			for (ControlKey<?> controlKey : other.getKeys()) {
				@SuppressWarnings("unchecked")
				final ControlKey<V> key = (ControlKey<V>) controlKey;
				put(key, other.getItem(key));
			}
			return this;
		}
		/**
		 * First check: key type within collection type, e.g. a Number collection takes an Integer
		 * key but rejects a String key. Second: the value's runtime class within the key type;
		 * null skips it.
		 */
		public void checkKeyValuePair(ControlKey<? extends V> key, V value) {
			{
				final Class<? extends V> valueType = key.getItemType();
				Preconditions.checkArgument(collectionValueType.isAssignableFrom(valueType),
						"Key \"" + key + "\", of type " +
						Utilities.simpleName(valueType) +
						" is wrong type to assign to a collection of type " +
						Utilities.simpleName(collectionValueType));
			}
			// A null value is accepted for any key
			if (value != null) {
				final Class<? extends V> valueType = key.getItemType();
				Preconditions.checkArgument(valueType.isAssignableFrom(value.getClass()),
						"Key \"" + key + "\", of type " +
						Utilities.simpleName(valueType) +
						" is wrong type to assign from a value of type " +
						Utilities.simpleName(value.getClass()));
			}
		}
		public ImmutableKeyValueCollection<V> build() {
			return new ImmutableKeyValueCollection<V>(collectionValueType,
					keyListBuilder.build(), valueMapBuilder.build());
		}
	}
	
	public static <V> Builder<V> builder(Class<?> valueType) {
		return new Builder<V>(valueType);
	}
	
	/**
	 * Each key gets valueType as item type and the value's toString as id, so a null element
	 * throws NullPointerException there.
	 */
	public static <V> ImmutableKeyValueCollection<V> of(Class<?> valueType,
			Iterable<V> values) {
		final ImmutableKeyValueCollection.Builder<V> builder = ImmutableKeyValueCollection.builder(valueType);
		for (V value : values) {
			final ControlKey<V> key = BasicControlKey.of(valueType, value.toString());
			builder.put(key, value);
		}
		return builder.build();
	}
	
	/**
	 * Creates a new {@link ImmutableKeyValueCollection collection} defined by the provided {@code keys} and {@code valueMap}. 
	 * 
	 * @param valueType the greatest (super) type of any instances stored
	 * @param keys the {@link ControlKey keys}, in order
	 * @param valueMap a {@link Map map} from {@link ControlKey keys} to values
	 * @return a {@link ImmutableKeyValueCollection collection} containing only the key + values specified in the {@code keys} and {@code valueMap}
	 */
	public static <V> ImmutableKeyValueCollection<V> of(Class<?> valueType,
			Iterable<ControlKey<? extends V>> keys,
			Map<ControlKey<? extends V>, V> valueMap) {
		final ImmutableKeyValueCollection.Builder<V> builder = ImmutableKeyValueCollection.builder(valueType);
		builder.putAll(keys, valueMap);
		return builder.build();
	}
	
	public static <V> ImmutableKeyValueCollection<V> of(SimpleKeyed<V> source) {
		Preconditions.checkNotNull(source);
		final ImmutableKeyValueCollection<V> result;
		// An existing instance is returned without copying since it cannot change.
		if (source instanceof ImmutableKeyValueCollection) {
			@SuppressWarnings("unchecked")
			final ImmutableKeyValueCollection<V> sourceCasted = (ImmutableKeyValueCollection<V>) source;
			result = sourceCasted;
		} else {
			final ImmutableKeyValueCollection.Builder<V> builder = ImmutableKeyValueCollection.builder(source.getItemType());
			for (ControlKey<?> controlKey : source.getKeys()) {
				@SuppressWarnings("unchecked")
				final ControlKey<V> key = (ControlKey<V>) controlKey;
				builder.put(key, source.getItem(key));
			}
			result = builder.build();
		}
		return result;
	}
	
	/**
	 * The result takes the source's item type and the order of keys; a key absent from collection
	 * makes getItem throw IllegalArgumentException.
	 */
	public static <V> ImmutableKeyValueCollection<V> subset(SimpleKeyed<V> collection, Iterable<ControlKey<?>> keys) {
		Preconditions.checkNotNull(collection);
		Preconditions.checkNotNull(keys);
		final ImmutableKeyValueCollection.Builder<V> builder = ImmutableKeyValueCollection.builder(collection.getItemType());
		for (ControlKey<?> controlKey : keys) {
			@SuppressWarnings("unchecked")
			final ControlKey<V> key = (ControlKey<V>) controlKey;
			builder.put(key, collection.getItem(key));
		}
		return builder.build();
	}
	
	private final Class<V> valueType;
	private final ImmutableOrderedCollection<ControlKey<? extends V>> keyCollection;
	private final ImmutableMapAcceptingNullValues<ControlKey<?>, V> valueMap;
	
	private ImmutableKeyValueCollection(Class<V> valueType,
			ImmutableOrderedCollection<ControlKey<? extends V>> keyCollection,
			ImmutableMapAcceptingNullValues<ControlKey<?>, V> valueMap) {
		this.valueType = valueType;
		this.keyCollection = keyCollection;
		this.valueMap = valueMap;
	}

	@Override
	public boolean containsKey(ControlKey<?> key) {
		Preconditions.checkNotNull(key);
		@SuppressWarnings("unchecked")
		final ControlKey<? extends V> valueKey = (ControlKey<? extends V>) key;
		return keyCollection.containsItem(valueKey);
	}

	@Override
	public ImmutableList<ControlKey<? extends V>> getKeys() {
		return keyCollection.getItems();
	}

	@Override
	public Class<V> getItemType() {
		return valueType;
	}

	@Override
	public <V1> V1 getItem(ControlKey<V1> key) {
		Preconditions.checkNotNull(key);
		// An absent key throws; a present key with a null value returns null, since Class.cast
		// passes null through, while a value not of the key's item type throws ClassCastException.
		Preconditions.checkArgument(valueMap.containsKey(key),
				"Unable to provide a value for key \"" + key + "\"");
		final Class<V1> valueType = key.getItemType();
		return valueType.cast(valueMap.get(key));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares; valueType takes no part, so
		// collections with equal keys and values but different declared types are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ keyCollection.hashCode();
		result = prime * result + valueMap.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ImmutableKeyValueCollection) {
			final ImmutableKeyValueCollection<?> other = (ImmutableKeyValueCollection<?>) obj;
			if (!keyCollection.equals(other.keyCollection)) {
				return false;
			}
			if (!valueMap.equals(other.valueMap)) {
				return false;
			}
			
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Gives e.g. "[a=1, b=2]" in key order, and "[]" when empty.
		final StringBuilder builder = new StringBuilder("[");
		{
			boolean firstTime = true;
			for (ControlKey<? extends V> key : getKeys()) {
				if (firstTime) {
					firstTime = false;
				} else {
					builder.append(", ");
				}
				builder.append(key.getId());
				builder.append("=");
				builder.append(getItem(key));
			}
		}
		builder.append("]");
		return builder.toString();
	}
}
