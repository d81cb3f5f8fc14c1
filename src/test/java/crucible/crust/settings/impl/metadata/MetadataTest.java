/*
 * Checks that settings state is stored as metadata, written to a JSON file and read back. One test
 * saves a keyed group of different setting kinds through KeyValueCollectionMetadataManager and
 * Serializers, changes every value, reloads the file and expects the earlier state. Others check
 * that a setting built to decline serialization is left out, that StatefulMetadataManager restores
 * its value and rejects another version, and that both managers' main self-checks print nothing.
 */
package crucible.crust.settings.impl.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import crucible.crust.metadata.api.Key;
import crucible.crust.metadata.api.Metadata;
import crucible.crust.metadata.api.MetadataManager;
import crucible.crust.metadata.impl.gson.Serializers;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SettableListLike;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.SettableListLikeFactory;
import crucible.crust.settings.impl.SettableMultiSelectableFactory;
import crucible.crust.settings.impl.SettableSelectableFactory;
import crucible.crust.settings.impl.SettableStoredFactory;
import crucible.crust.settings.impl.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * P4, P5 and L12: storing and retrieving state as metadata, and saving it to JSON.
 */
public class MetadataTest {

	/**
	 * Points System.out and System.err at one in-memory stream while main runs and returns
	 * everything printed, so a silent self-check yields an empty string. The finally block
	 * restores the real streams even when main throws, so later tests still print normally.
	 */
	private static String runPrintingNothing(Runnable main) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(printed);
		System.setOut(capture);
		System.setErr(capture);
		try {
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void selfChecksPrintNothing() {
		assertEquals("", runPrintingNothing(() -> KeyValueCollectionMetadataManager.main(new String[0])));
		assertEquals("", runPrintingNothing(() -> StatefulMetadataManager.main(new String[0])));
	}

	@Test
	public void keyedStateWithIntegersSetAndKeysSurvivesAJsonFile() throws Exception {
		// Registers BasicControlKey's metadata proxy with the serializers before anything is
		// saved, because the keys list below holds a ControlKey as its value.
		BasicControlKey.registerMetadataProxy(Serializers.getInstanceGetter());
		ControlKey<SettableSelectable<Integer>> selectionKey = SettableSelectableFactory.key("selection");
		ControlKey<SettableMultiSelectable<Integer>> multipleKey = SettableMultiSelectableFactory.key("multiple");
		ControlKey<SettableListLike<ControlKey<?>>> keysKey = SettableListLikeFactory.key("keys");
		ControlKey<SettableStored<Long>> longKey = SettableStoredFactory.key("long");
		// Holds null, so the round trip also covers a null value.
		ControlKey<SettableStored<String>> nullKey = SettableStoredFactory.key("nothing");
		// Its label "Potato" differs from its name "spud". The last assertion reads the label from
		// the reloaded list, showing that the label came back with the key.
		ControlKey<String> labelledKey = BasicControlKey.of(String.class, "spud", "Potato");
		Keyed<Object> keyed = KeyedFactory.instance().builder()
				.put(selectionKey, SettableSelectableFactory.instance().of(Integer.class, ImmutableList.of(1, 2, 3), 2))
				.put(multipleKey, SettableMultiSelectableFactory.instance().of(Integer.class, ImmutableList.of(1, 2, 3), ImmutableSet.of(1, 3)))
				.put(keysKey, SettableListLikeFactory.instance().of(ControlKey.class, ImmutableList.of(labelledKey)))
				.put(longKey, SettableStoredFactory.instance().of(5L))
				.put(nullKey, SettableStoredFactory.instance().of(String.class, (String) null))
				.build();
		// Snapshot of the state before saving; the final comparison checks the reloaded state
		// against it.
		Object saved = keyed.getState();
		// The target sits in folders that do not exist yet, so the save also has to create them.
		File file = new File(Files.createTempDirectory("metadata").toFile(), "new/folder/state.json");
		MetadataManager manager = KeyValueCollectionMetadataManager.of(Version.of(1, 0), keyed);
		Serializers.serialize("state", manager, file);

		// Every value is moved off its saved one: 2 becomes 3, {1, 3} and the key list become
		// empty, 5 becomes 6, and null becomes "something". For the comparison to pass, each value
		// must come back from the file.
		keyed.<SettableSelectable<Integer>>getItem(selectionKey).setSelectedItem(3);
		keyed.<SettableMultiSelectable<Integer>>getItem(multipleKey).setSelectedItems(ImmutableList.of());
		keyed.<SettableListLike<ControlKey<?>>>getItem(keysKey).setItems(ImmutableList.of());
		keyed.<SettableStored<Long>>getItem(longKey).setItem(6L);
		keyed.<SettableStored<String>>getItem(nullKey).setItem("something");
		// Reads the "state" entry back through the same manager, which writes into these same
		// setting objects.
		Serializers.deserialize(file, "state", manager);

		assertEquals(saved, keyed.getState());
		assertEquals("Potato", keyed.<SettableListLike<ControlKey<?>>>getItem(keysKey).getItems().get(0).getLabel());
	}

	@Test
	public void keyValueManagerSkipsItemsThatDeclineSerialization() {
		ControlKey<SettableStored<String>> savedKey = SettableStoredFactory.key("saved");
		ControlKey<SettableStored<String>> unsavedKey = SettableStoredFactory.key("unsaved");
		Keyed<Object> keyed = KeyedFactory.instance().builder()
				.put(savedKey, SettableStoredFactory.instance().of("a"))
				.put(unsavedKey, SettableStoredFactory.instance().of("b", false))
				.build();
		// The second setting was built with false as an extra argument, and its key is expected to
		// be absent from the stored metadata.
		Metadata metadata = KeyValueCollectionMetadataManager.of(Version.of(1, 0), keyed).store();
		assertTrue(metadata.hasKey(Key.of("saved")));
		assertFalse(metadata.hasKey(Key.of("unsaved")));
	}

	@Test
	public void statefulManagerRestoresItsValueAndRejectsAnotherVersion() {
		SettableStored<Integer> stored = SettableStoredFactory.instance().of(1);
		MetadataManager manager = StatefulMetadataManager.of(Version.of(2, 0), stored);
		Metadata metadata = manager.store();
		stored.setItem(2);
		// The versions match, so retrieving restores 1 over the 2 set after storing.
		manager.retrieve(metadata);
		assertEquals(Integer.valueOf(1), stored.getItem());
		try {
			// Metadata stored under version 2.0 must be refused by a manager for 3.0 with
			// IllegalArgumentException; reaching the next line fails the test.
			StatefulMetadataManager.of(Version.of(3, 0), stored).retrieve(metadata);
			throw new AssertionError("another version was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
