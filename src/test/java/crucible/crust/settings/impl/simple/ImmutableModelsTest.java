/*
 * Checks the immutable value, ordered collection and selection models. Equality takes the declared
 * type into account, items are found by their string names, and a selection's state map rebuilds
 * an equal selection. Each invalid construction must throw IllegalArgumentException, and an
 * AssertionError is raised if it does not.
 */
package crucible.crust.settings.impl.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;

/**
 * L7 immutable models.
 */
public class ImmutableModelsTest {

	@Test
	public void valuesCompareByTypeAndValue() {
		assertEquals(ImmutableValue.of("x"), ImmutableValue.of(String.class, "x"));
		// Same value but a different declared type, so the two are not equal.
		assertNotEquals(ImmutableValue.of("x"), ImmutableValue.of(Object.class, "x"));
		assertNull(ImmutableValue.of(String.class, null).getItem());
		try {
			ImmutableValue.of(Integer.class, "x");
			throw new AssertionError("a String was held as an Integer");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void orderedCollectionsFindItemsByName() {
		ImmutableOrderedCollection<Integer> collection = ImmutableOrderedCollection.of(Integer.class, ImmutableList.of(3, 1, 2));
		assertEquals(Integer.valueOf(1), collection.getItemByName("1"));
		assertEquals(Integer.valueOf(2), ImmutableOrderedCollection.findBestMatchByName(collection, "2"));
		// An unknown name and a null name both give null rather than an exception.
		assertNull(ImmutableOrderedCollection.findBestMatchByName(collection, "9"));
		assertNull(ImmutableOrderedCollection.findBestMatchByName(collection, null));
		try {
			// 1 and "1" share the name "1", so the collection refuses to hold both.
			ImmutableOrderedCollection.of(Object.class, ImmutableList.of(1, "1"));
			throw new AssertionError("two items with one name were accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void selectionsRoundTripTheirState() {
		ImmutableOrderedCollection<Integer> items = ImmutableOrderedCollection.of(Integer.class, ImmutableList.of(1, 2, 3));
		ImmutableSelection<Integer> selection = ImmutableSelection.of(items, 2);
		assertEquals(selection, ImmutableSelection.of(Integer.class, selection.getState()));
		ImmutableSelection<Integer> none = ImmutableSelection.of(items, null);
		// With nothing selected, the state map has only the items entry and no selection entry.
		assertEquals(ImmutableMap.of("items", ImmutableList.of(1, 2, 3)), none.getState());
		assertEquals(none, ImmutableSelection.of(Integer.class, none.getState()));
		try {
			ImmutableSelection.of(items, 4);
			throw new AssertionError("an item not offered was selected");
		} catch (IllegalArgumentException expected) {
		}

		ImmutableMultipleSelection<Integer> multiple = ImmutableMultipleSelection.of(items, ImmutableList.of(3, 1, 3));
		// Duplicates collapse and the result follows item order, not the order given: 3, 1, 3
		// becomes [1, 3].
		assertEquals(ImmutableList.of(1, 3), multiple.getSelectedItems());
		assertEquals(ImmutableSet.of(3, 1), multiple.getState().get("chosenItems"));
		assertEquals(multiple, ImmutableMultipleSelection.of(Integer.class, multiple.getState()));
		// toString lists the items and marks the selected one, here 3, with an asterisk.
		assertEquals("[ 1, 2, * 3 ]", ImmutableSelection.of(items, 3).toString());
	}
}
