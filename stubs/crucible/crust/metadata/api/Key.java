/*
 * Stand-in for the metadata library's Key, which no package registry serves: only the members
 * this project calls, written from its callers.
 */
package crucible.crust.metadata.api;

import com.google.common.base.Preconditions;

/**
 * Names one entry of a Metadata; keys with the same name are equal, whatever their type.
 */
public final class Key<T> {

	public static <T> Key<T> of(String name) {
		return new Key<T>(Preconditions.checkNotNull(name));
	}

	private final String name;

	private Key(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Key && name.equals(((Key<?>) obj).name);
	}

	@Override
	public String toString() {
		return name;
	}
}
