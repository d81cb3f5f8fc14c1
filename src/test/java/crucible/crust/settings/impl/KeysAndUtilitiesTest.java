/*
 * Checks control keys and the static helpers. Keys take a capitalised label from their id, are
 * equal by item type and id alone, can be converted or relabelled, sort by id then type name, and
 * refuse ids that are empty or padded with spaces. Further tests cover Utilities on stateful and
 * plain objects, and a file resource identifier made for a new file.
 */
package crucible.crust.settings.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Stored;

import java.io.File;

import org.junit.Test;

/**
 * L1 keys and L16 helpers.
 */
public class KeysAndUtilitiesTest {

	@Test
	public void keysDeriveLabelsAndCompareByTypeAndId() {
		ControlKey<String> key = BasicControlKey.of(String.class, "speed");
		// The label is the id with its first letter capitalised, speed giving Speed; a different
		// label leaves the key equal.
		assertEquals("Speed", key.getLabel());
		assertEquals(key, BasicControlKey.of(String.class, "speed", "Other label"));
		assertNotEquals(key, BasicControlKey.of(Integer.class, "speed"));
		// convert and reLabel return the same key when nothing would change, and a new key
		// otherwise.
		assertSame(key, BasicControlKey.convert(key, String.class));
		assertEquals(Integer.class, BasicControlKey.convert(key, Integer.class).getItemType());
		assertSame(key, BasicControlKey.reLabel(key, "Speed"));
		assertEquals("Fast", BasicControlKey.reLabel(key, "Fast").getLabel());
		// Ordered by id, then by the item type's name.
		assertTrue(((BasicControlKey<?>) BasicControlKey.of(String.class, "a")).compareTo((BasicControlKey<?>) key) < 0);
		// Both ids are speed, so the type names decide and Integer sorts before String.
		assertTrue(((BasicControlKey<?>) BasicControlKey.of(Integer.class, "speed")).compareTo((BasicControlKey<?>) key) < 0);

		assertEquals(Stored.class, StoredFactory.key("x").getItemType());
		assertEquals(SettableStored.class, SettableStoredFactory.key("x").getItemType());
		assertEquals(Configurable.class, ConfigurableFactory.fixedKey("x").getItemType());
		// A configurable key made by cKey with a label equals the fixed key with the same id, as
		// the label takes no part in equality.
		assertEquals(ConfigurableFactory.fixedKey("x"), AbstractConfigurableProvider.cKey("x", "label"));
	}

	@Test
	public void keyIdsMayNotStartOrEndWithSpaces() {
		// Each of these ids must throw: empty, a leading space and a trailing space.
		for (String id : new String[] {"", " a", "a "}) {
			try {
				BasicControlKey.of(String.class, id);
				throw new AssertionError("accepted \"" + id + "\"");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void utilitiesTellStatefulObjectsApart() {
		SettableStored<Integer> settable = SettableStoredFactory.instance().of(4);
		assertTrue(Utilities.isStateSettable(settable));
		assertFalse(Utilities.isStateSettable(StoredFactory.instance().of(4)));
		// isStateSettable gives false for null instead of throwing.
		assertFalse(Utilities.isStateSettable(null));
		// getStateOrObject gives the state of a stateful object and the object itself otherwise.
		assertEquals(4, Utilities.getStateOrObject(settable));
		assertEquals("plain", Utilities.getStateOrObject("plain"));
		assertEquals("Integer", Utilities.simpleName(Integer.class));
		Object anonymous = new Object() { };
		// For an anonymous class, simpleName gives the full class name.
		assertEquals(anonymous.getClass().getName(), Utilities.simpleName(anonymous.getClass()));
		assertNull(Utilities.simpleName(null));
	}

	@Test
	public void fileResourceIdentifiersKeepTheirFlagsForANewFile() {
		// create keeps the source's flags (directory, input, not output) for the new file, and the
		// id is the new file's absolute path.
		FileResourceIdentifier other = FileResourceIdentifier.of(new File("data.txt"), true, true, false).create(new File("other"));
		assertEquals(new File("other").getAbsolutePath(), other.getId());
		assertTrue(other.isDirectory() && other.isInput() && !other.isOutput());
		FileResourceIdentifier none = FileResourceIdentifier.of(null, true, false, true);
		// With a null file the id is the text null, while toString returns null itself.
		assertEquals("null", none.getId());
		assertNull(none.toString());
	}
}
