/*
 * Stand-in for the metadata library's InstanceGetter, which no package registry serves: only the
 * members this project and the Serializers stand-in call.
 */
package crucible.crust.metadata.impl;

import com.google.common.base.Preconditions;

import crucible.crust.metadata.api.Key;
import crucible.crust.metadata.api.Metadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A registry of metadata proxies: each key names a type whose instances are written as Metadata
 * by one function and built again from that Metadata by another.
 */
public final class InstanceGetter {

	public static InstanceGetter of() {
		return new InstanceGetter();
	}

	private static final class Proxy {
		private final Function<Metadata, ?> fromMetadata;
		private final Class<?> type;
		private final Function<Object, ? extends Metadata> toMetadata;

		private Proxy(Function<Metadata, ?> fromMetadata, Class<?> type, Function<Object, ? extends Metadata> toMetadata) {
			this.fromMetadata = fromMetadata;
			this.type = type;
			this.toMetadata = toMetadata;
		}
	}

	private final Map<Key<?>, Proxy> proxies = new LinkedHashMap<>();

	private InstanceGetter() {
	}

	/**
	 * Registers, under key, the proxy for instances of type; a later registration under the same
	 * key replaces the earlier one.
	 */
	public synchronized <T> void register(Key<T> key, Function<Metadata, T> fromMetadata, Class<?> type,
			Function<Object, ? extends Metadata> toMetadata) {
		Preconditions.checkNotNull(key);
		proxies.put(key, new Proxy(Preconditions.checkNotNull(fromMetadata), Preconditions.checkNotNull(type),
				Preconditions.checkNotNull(toMetadata)));
	}

	public synchronized boolean isProvidableFromMetadata(Key<?> key) {
		return proxies.containsKey(key);
	}

	/**
	 * The key of the first proxy whose type the value is an instance of, or null if there is none.
	 */
	public synchronized Key<?> getProxyKey(Object value) {
		for (Map.Entry<Key<?>, Proxy> entry : proxies.entrySet()) {
			if (entry.getValue().type.isInstance(value)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public synchronized Metadata toMetadata(Key<?> key, Object value) {
		Preconditions.checkArgument(proxies.containsKey(key), "No metadata proxy for key %s", key);
		return proxies.get(key).toMetadata.apply(value);
	}

	public synchronized Object fromMetadata(Key<?> key, Metadata metadata) {
		Preconditions.checkArgument(proxies.containsKey(key), "No metadata proxy for key %s", key);
		return proxies.get(key).fromMetadata.apply(metadata);
	}
}
