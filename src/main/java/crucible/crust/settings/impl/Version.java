package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Versionable;

/**
 * An immutable major.minor version that compares by value.
 */
public final class Version implements Versionable {

	public static Version of(int major, int minor) {
		return new Version(major, minor);
	}

	/**
	 * A Version is returned as is; any other Versionable is copied with the same numbers.
	 */
	public static Version of(Versionable version) {
		Preconditions.checkNotNull(version);
		return version instanceof Version ? (Version) version : of(version.getMajor(), version.getMinor());
	}

	private final int major;
	private final int minor;

	private Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public int getMajor() {
		return major;
	}

	@Override
	public int getMinor() {
		return minor;
	}

	@Override
	public int hashCode() {
		return 31 * major + minor;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Version))
			return false;
		Version other = (Version) obj;
		return major == other.major && minor == other.minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
