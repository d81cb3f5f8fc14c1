/*
 * Saves and restores one Stateful object's state as a single metadata entry under the key "value".
 * store stamps the configured version and writes the state only when the object wants it
 * serialized. retrieve demands that the source carry exactly that version, then writes the entry
 * back if it is present and the object's state is settable. main builds a one-element list of
 * control keys and stores it.
 */
package crucible.crust.settings.impl.metadata;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import crucible.crust.metadata.api.Key;
import crucible.crust.metadata.api.Metadata;
import crucible.crust.metadata.api.MetadataManager;
import crucible.crust.metadata.impl.SettableMetadata;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.ListLike;
import crucible.crust.settings.api.Stateful;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.ListLikeFactory;
import crucible.crust.settings.impl.Version;

public final class StatefulMetadataManager implements MetadataManager {

	/**
	 * Public default version; here only main uses it.
	 */
	public static final Version SETTINGS_METADATA_VERSION = Version.of(2, 0);
	/**
	 * The one entry name used by both store and retrieve.
	 */
	private static final Key<Object> CONTENT_KEY = Key.of("value");
	/**
	 * Constructs a {@link MetadataManager} for managing a Stateful data.
	 * 
	 * @param version a {@link Version version}
	 * @param stateful a {@link Stateful} whose state is managed
	 * @return a new MetadataManager storing metadata for the state of the provided {@code stateful}
	 */
	public static MetadataManager of(Version version, Stateful stateful) {
		Preconditions.checkNotNull(version);
		Preconditions.checkNotNull(stateful);
		return new StatefulMetadataManager(version, stateful);
	}
	private final crucible.crust.metadata.api.Version metadataVersion;
	private final Stateful stateful;
	private StatefulMetadataManager(Version version, Stateful stateful) {
		this.metadataVersion = crucible.crust.metadata.api.Version.of(version.getMajor(), version.getMinor());
		this.stateful = stateful;
	}
	
	@Override
	public Metadata store() {
		final SettableMetadata settableMetadata = SettableMetadata.of(metadataVersion);
		if (stateful.isSerializeState()) {
			settableMetadata.put(CONTENT_KEY, stateful.getState());
		}
		return settableMetadata;
	}

	@Override
	public void retrieve(Metadata source) {
		Preconditions.checkNotNull(source);
		// Exact equality: a manager built with 2.0 rejects 1.0 metadata with
		// IllegalArgumentException even when the entry is present.
		Preconditions.checkArgument(metadataVersion.equals(source.getVersion()));
		// A missing entry or a state that is not settable leaves the object untouched without
		// error.
		if (stateful.isStateSettable() && source.hasKey(CONTENT_KEY)) {
			stateful.setState(source.get(CONTENT_KEY));
		}
	}

	@Override
	public String toString() {
		return stateful.toString();
	}
	
	/**
	 * Smoke run: the stored metadata is discarded, so this only exercises getState on a ListLike.
	 */
	public static void main(String[] args) {
		final ListLike<ControlKey<String>> list = ListLikeFactory.instance()
				.of(ControlKey.class, ImmutableList.of(BasicControlKey.of(String.class, "spud")));
		MetadataManager manager = of(SETTINGS_METADATA_VERSION, list);
		manager.store();
	}
}
