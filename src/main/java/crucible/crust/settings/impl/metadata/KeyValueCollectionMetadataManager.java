/*
 * Saves and restores the state of each item in a keyed collection as metadata entries named by
 * each key's id. store walks the collection's keys and puts the state of each Stateful item that
 * wants serializing under a metadata key built from the key id. retrieve walks the same keys and
 * pushes any matching entry back into items whose state is settable. If the collection itself is
 * Stateful and declines serialization, store writes no entries, while retrieve still restores.
 * main checks both paths on a plain collection and on a Keyed wrapper over the same items.
 */
package crucible.crust.settings.impl.metadata;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import crucible.crust.metadata.api.Key;
import crucible.crust.metadata.api.Metadata;
import crucible.crust.metadata.api.MetadataManager;
import crucible.crust.metadata.impl.SettableMetadata;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.api.Stateful;
import crucible.crust.settings.api.Versionable;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.SettableStoredFactory;
import crucible.crust.settings.impl.Version;
import crucible.crust.settings.impl.simple.ImmutableKeyValueCollection;

public final class KeyValueCollectionMetadataManager implements MetadataManager {

	/**
	 * Used only by main; each instance stamps the version given to of instead.
	 */
	private static final Versionable VERSION = Version.of(1, 0);
	
	/**
	 * Constructs a {@link MetadataManager} for managing a Keyed data.
	 * 
	 * @param version a {@link Version version}
	 * @param collection a {@link Keyed SimpleKeyed} of data
	 * @return a new MetadataManager storing metadata for all contents in the provided {@code collection}
	 */
	public static MetadataManager of(Versionable version, SimpleKeyed<?> collection) {
		Preconditions.checkNotNull(version);
		Preconditions.checkNotNull(collection);
		// The cast only lets the manager read items as Object; the manager never adds to the
		// collection.
		@SuppressWarnings("unchecked")
		final SimpleKeyed<Object> objectCollection = (SimpleKeyed<Object>) collection;
		return new KeyValueCollectionMetadataManager(version, objectCollection);
	}
	/**
	 * The settings Versionable converted into the metadata API's Version, stamped on every
	 * Metadata that store returns.
	 */
	private final crucible.crust.metadata.api.Version metadataVersion;
	private final SimpleKeyed<Object> collection;
	private final boolean isSerializeState;
	private KeyValueCollectionMetadataManager(Versionable version, SimpleKeyed<Object> collection) {
		this.metadataVersion = crucible.crust.metadata.api.Version.of(version.getMajor(), version.getMinor());
		this.collection = collection;
		// Read once at construction, so later changes to the collection's flag are not seen by
		// store; a collection that is not Stateful counts as serializable.
		isSerializeState = (collection instanceof Stateful) ? ((Stateful) collection).isSerializeState() : true;
	}
	
	@Override
	public Metadata store() {
		final SettableMetadata settableMetadata = SettableMetadata.of(metadataVersion);
		
		// When false, the returned metadata carries only the version and no entries.
		if (isSerializeState) {
			for (ControlKey<?> key : collection.getKeys()) {
				Object value = collection.getItem(key);
				// Items that are not Stateful, and Stateful items that opt out, are skipped
				// without any entry.
				if (value instanceof Stateful) {
					final Stateful stateful = (Stateful) value;
					if (stateful.isSerializeState()) {
						value = stateful.getState();
						settableMetadata.put(Key.of(key.getId()), value);
					}
				}
			}
		}
		
		return settableMetadata;
	}

	@Override
	public void retrieve(Metadata source) {
		Preconditions.checkNotNull(source);

		// Unlike store, retrieve ignores the collection-level flag and the source version; only
		// each item's isStateSettable and the presence of its entry decide, and an absent entry
		// leaves the item unchanged.
		for (ControlKey<?> key : collection.getKeys()) {
			Object value = collection.getItem(key);
			if (value instanceof Stateful) {
				final Stateful stateful = (Stateful) value;
				if (stateful.isStateSettable()) {
					final Key<?> metadataKey = Key.of(key.getId());
					if (source.hasKey(metadataKey)) {
						stateful.setState(source.get(metadataKey));
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return collection.toString();
	}
	
	/**
	 * Self-check that prints to stderr only when an expectation fails.
	 */
	public static void main(String[] args) {
		final SettableStoredFactory settableStoredFactory = SettableStoredFactory.instance();
		final KeyedFactory keyedFactory = KeyedFactory.instance();

		final String saved = "shouldBeSaved";
		final String unsaved = "shouldNOTBeSaved";
		
		final ControlKey<SettableStored<String>> savedKey = BasicControlKey.of(SettableStored.class, saved);
		final ControlKey<SettableStored<String>> unsavedKey = BasicControlKey.of(SettableStored.class, unsaved);
		
		// of derives each key id from the value's toString, so the later lookups by savedKey and
		// unsavedKey rely on those ids matching.
		final SimpleKeyed<SettableStored<String>> simpleKeyedUnderlying = ImmutableKeyValueCollection.of(SettableStored.class,
				ImmutableList.of(
						settableStoredFactory.of(saved),
						settableStoredFactory.of(unsaved, false)));

		MetadataManager manager = of(VERSION, simpleKeyedUnderlying);
		
		Metadata metadata = manager.store();
		
		if (!metadata.hasKey(Key.of(saved))) {
			System.err.println("simpleKeyed: \"" + saved + "\" wasn't saved");
		}
		if (metadata.hasKey(Key.of(unsaved))) {
			System.err.println("simpleKeyed: \"" + unsaved + "\" WAS saved");
		}

		// Both items are overwritten so that retrieve must put back only the entry that store
		// wrote.
		simpleKeyedUnderlying.getItem(savedKey).setItem("changed");
		simpleKeyedUnderlying.getItem(unsavedKey).setItem("changed");

		manager.retrieve(metadata);

		if (!simpleKeyedUnderlying.getItem(savedKey).getItem().equals(saved)) {
			System.err.println("simpleKeyed: \"" + saved + "\" wasn't restored");
		}
		if (!simpleKeyedUnderlying.getItem(unsavedKey).getItem().equals("changed")) {
			System.err.println("simpleKeyed: \"" + unsaved + "\" WAS restored");
		}

		// Second pass wraps the same items with false passed to the factory; the checks expect
		// store to write nothing and so retrieve to restore nothing.
		final Keyed<SettableStored<String>> keyed = keyedFactory.of(simpleKeyedUnderlying, false);

		manager = of(VERSION, keyed);
		
		metadata = manager.store();
		
		if (metadata.hasKey(Key.of(saved))) {
			System.err.println("simpleKeyed: \"" + saved + "\" WAS saved; despite the name of the key, this is not what we want.");
		}
		if (metadata.hasKey(Key.of(unsaved))) {
			System.err.println("simpleKeyed: \"" + unsaved + "\" WAS saved");
		}

		simpleKeyedUnderlying.getItem(savedKey).setItem("changed");
		simpleKeyedUnderlying.getItem(unsavedKey).setItem("changed");

		manager.retrieve(metadata);

		if (!simpleKeyedUnderlying.getItem(savedKey).getItem().equals("changed")) {
			System.err.println("simpleKeyed: \"" + saved + "\" WAS restored; despite the name of the key, this is not what we want.");
		}
		if (!simpleKeyedUnderlying.getItem(unsavedKey).getItem().equals("changed")) {
			System.err.println("simpleKeyed: \"" + unsaved + "\" WAS restored");
		}
	}
}
