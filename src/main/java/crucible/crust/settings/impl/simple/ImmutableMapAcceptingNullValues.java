package crucible.crust.settings.impl.simple;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable map whose values may be null, which Guava's ImmutableMap rejects and
 * ImmutableKeyValueCollection allows.
 */
public final class ImmutableMapAcceptingNullValues<K, V> {

	public static <K, V> Builder<K, V> builder() {
		return new Builder<K, V>();
	}

	public static final class Builder<K, V> {
		private final Map<K, V> map = new LinkedHashMap<>();

		private Builder() {
		}

		/**
		 * A later put under an equal key replaces the earlier value.
		 */
		public Builder<K, V> put(K key, V value) {
			map.put(key, value);
			return this;
		}

		/**
		 * Each call copies the entries, so later puts do not reach maps already built.
		 */
		public ImmutableMapAcceptingNullValues<K, V> build() {
			return new ImmutableMapAcceptingNullValues<K, V>(Collections.unmodifiableMap(new LinkedHashMap<>(map)));
		}
	}

	private final Map<K, V> map;

	private ImmutableMapAcceptingNullValues(Map<K, V> map) {
		this.map = map;
	}

	/**
	 * True for a key mapped to null as well.
	 */
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public V get(Object key) {
		return map.get(key);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		return obj instanceof ImmutableMapAcceptingNullValues
				&& map.equals(((ImmutableMapAcceptingNullValues<?, ?>) obj).map);
	}
}
