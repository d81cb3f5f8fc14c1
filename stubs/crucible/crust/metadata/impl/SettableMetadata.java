/*
 * Stand-in for the metadata library's SettableMetadata, which no package registry serves: only
 * the members this project calls, written from its callers.
 */
package crucible.crust.metadata.impl;

import com.google.common.base.Preconditions;

import crucible.crust.metadata.api.Key;
import crucible.crust.metadata.api.Metadata;
import crucible.crust.metadata.api.Version;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Metadata whose entries are added with put; a null value counts as present.
 */
public final class SettableMetadata implements Metadata {

	public static SettableMetadata of(Version version) {
		return new SettableMetadata(Preconditions.checkNotNull(version));
	}

	private final Version version;
	private final Map<Key<?>, Object> values = new LinkedHashMap<>();

	private SettableMetadata(Version version) {
		this.version = version;
	}

	/**
	 * A later put under the same key replaces the earlier value.
	 */
	public <T> void put(Key<T> key, T value) {
		values.put(Preconditions.checkNotNull(key), value);
	}

	@Override
	public Version getVersion() {
		return version;
	}

	@Override
	public boolean hasKey(Key<?> key) {
		return values.containsKey(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(Key<T> key) {
		Preconditions.checkArgument(values.containsKey(key), "No metadata value for key %s", key);
		return (T) values.get(key);
	}

	@Override
	public Set<Key<?>> getKeys() {
		return Collections.unmodifiableSet(values.keySet());
	}
}
