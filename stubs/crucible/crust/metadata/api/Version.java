/*
 * Stand-in for the metadata library's Version, which no package registry serves: only the
 * members this project calls, written from its callers.
 */
package crucible.crust.metadata.api;

/**
 * The major.minor version of a Metadata, compared by value.
 */
public final class Version {

	public static Version of(int major, int minor) {
		return new Version(major, minor);
	}

	private final int major;
	private final int minor;

	private Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	@Override
	public int hashCode() {
		return 31 * major + minor;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Version))
			return false;
		Version other = (Version) obj;
		return major == other.major && minor == other.minor;
	}
}
