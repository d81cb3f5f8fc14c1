/*
 * Stand-in for the metadata library's Metadata, which no package registry serves: only the
 * members this project and the Serializers stand-in call.
 */
package crucible.crust.metadata.api;

import java.util.Set;

/**
 * A versioned set of named values; a value may be null.
 */
public interface Metadata {
	Version getVersion();

	/**
	 * True also for a key whose value is null.
	 */
	boolean hasKey(Key<?> key);

	/**
	 * Throws IllegalArgumentException for a key that is not present.
	 */
	<T> T get(Key<T> key);

	/**
	 * The keys in the order they were put.
	 */
	Set<Key<?>> getKeys();
}
