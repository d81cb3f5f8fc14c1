/*
 * Checks keyed collections: a mutable keyed built from settable and fixed items, a keyed holding
 * only fixed items, and the key-value collection that admits null values but checks item types.
 * State is a map from each key id to its item's state, so the count and name keys give {count=1,
 * name=n}.
 */
package crucible.crust.settings.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Stored;
import crucible.crust.settings.impl.simple.ImmutableKeyValueCollection;

import org.junit.Test;

/**
 * L6 keyed collections.
 */
public class KeyedTest {
	private final ControlKey<SettableStored<Integer>> countKey = SettableStoredFactory.key("count");
	private final ControlKey<Stored<String>> nameKey = StoredFactory.key("name");

	@Test
	public void mutableKeyedHoldsStateByKeyIdAndCopiesItsItems() {
		Keyed<Object> keyed = KeyedFactory.instance().builder()
				.put(countKey, SettableStoredFactory.instance().of(1))
				.put(nameKey, StoredFactory.instance().of("n"))
				.build();
		assertTrue(keyed.isStateSettable());
		assertEquals(ImmutableMap.of("count", 1, "name", "n"), keyed.getState());

		Keyed<Object> copy = keyed.getCopy();
		Keyed<Object> view = keyed.getView();
		// The unknown id is ignored; the copy keeps 1 while the view, which shares the items, sees
		// 5.
		keyed.setState(ImmutableMap.of("count", 5, "unknown", 0));
		assertEquals(Integer.valueOf(1), copy.getItem(countKey).getItem());
		assertEquals(Integer.valueOf(5), view.getItem(countKey).getItem());

		keyed.setStatus(Status.INACTIVE);
		// A status set on the keyed carries into a later copy.
		assertEquals(Status.INACTIVE, keyed.getCopy().getStatus());
	}

	@Test
	public void keyedWithoutSettableItemsIsFixed() {
		Keyed<Object> keyed = KeyedFactory.instance().of(Object.class, ImmutableList.of(nameKey), ImmutableMap.of(nameKey, StoredFactory.instance().of("n")));
		assertFalse(keyed.isStateSettable());
		try {
			// With no settable item the keyed is fixed, and setState throws
			// UnsupportedOperationException even for an empty map.
			keyed.setState(ImmutableMap.of());
			throw new AssertionError("a fixed keyed took a state");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void keyValueCollectionsAllowNullValuesButNotWrongTypes() {
		ControlKey<String> textKey = BasicControlKey.of(String.class, "text");
		// A key put with null still counts as present: containsKey is true and getItem returns
		// null, while a key never put throws IllegalArgumentException.
		ImmutableKeyValueCollection<Object> collection = ImmutableKeyValueCollection.builder(Object.class).put(textKey, null).build();
		assertTrue(collection.containsKey(textKey));
		assertNull(collection.getItem(textKey));
		assertEquals("[text=null]", collection.toString());
		assertEquals("[text=null]", KeyedFactory.instance().of(collection).toString());
		try {
			collection.getItem(BasicControlKey.of(String.class, "missing"));
			throw new AssertionError("a missing key gave a value");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// put checks the key's item type against the collection's type at once, so a String
			// key fails for an Integer collection before build is reached.
			ImmutableKeyValueCollection.builder(Integer.class).put(textKey, "x");
			throw new AssertionError("a String key went into an Integer collection");
		} catch (IllegalArgumentException expected) {
		}
	}
}
