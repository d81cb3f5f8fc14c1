/*
 * Checks fixed and settable values, lists, and single and multiple selections. It covers which of
 * them accept state, what notices they send, how copies differ from views, and how selections stay
 * within the offered items. listen attaches a recording listener to any viewable, so each test can
 * read the notices in the order they were sent.
 */
package crucible.crust.settings.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import crucible.crust.settings.api.ListLike;
import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.Selectable;
import crucible.crust.settings.api.SettableListLike;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.SimpleSettableStored;
import crucible.crust.settings.api.Stored;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * L2 values, L3 lists, L4 single and L5 multiple selections.
 */
public class ValuesListsSelectionsTest {

	/**
	 * Returns the live list the listener appends to, so notices sent after this call show up in
	 * it.
	 */
	private static List<Notice> listen(crucible.crust.settings.api.Viewable viewable) {
		List<Notice> notices = new ArrayList<>();
		viewable.getInformable().addListener(notices::add);
		return notices;
	}

	@Test
	public void fixedValuesRefuseState() {
		Stored<Double> constant = StoredFactory.instance().of(123D);
		assertEquals(Double.class, constant.getItemType());
		assertFalse(constant.isStateSettable());
		try {
			// A fixed value throws IllegalStateException on setState.
			constant.setState(1D);
			throw new AssertionError("a fixed value took a state");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void settableValuesNotifyAndCopiesAreIndependentWhileViewsShare() {
		SettableStored<Integer> value = SettableStoredFactory.instance().of(1);
		List<Notice> notices = listen(value);
		value.setItem(2);
		value.setItem(2);
		// Setting the same value twice sends one notice, so a repeat that changes nothing is not
		// reported.
		assertEquals(1, notices.size());
		assertEquals(2, ((SimpleSettableStored.ItemChangeNotice<?>) notices.get(0)).getItem());

		SettableStored<Integer> copy = value.getCopy();
		SettableStored<Integer> view = value.getView();
		Stored<Integer> unsettable = value.getUnsettableView();
		// After setState(3), the copy still holds 2 while the view and the unsettable view show 3;
		// the unsettable view is not a SettableStored.
		value.setState(3);
		assertEquals(Integer.valueOf(2), copy.getItem());
		assertEquals(Integer.valueOf(3), view.getItem());
		assertEquals(Integer.valueOf(3), unsettable.getItem());
		assertFalse(unsettable instanceof SettableStored);
		try {
			// A state of the wrong type fails with ClassCastException.
			value.setState("three");
			throw new AssertionError("a String was stored as an Integer");
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void listsRejectDuplicatesAndSettableListsNotify() {
		ListLike<String> fixed = ListLikeFactory.instance().of(String.class, ImmutableList.of("a", "b"));
		assertFalse(fixed.isStateSettable());
		assertEquals(ImmutableList.of("a", "b"), fixed.getState());
		try {
			// Duplicate items are refused when the list is built.
			ListLikeFactory.instance().of(String.class, ImmutableList.of("a", "a"));
			throw new AssertionError("duplicate items were accepted");
		} catch (IllegalArgumentException expected) {
		}

		SettableListLikeFactory.Builder<String> builder = SettableListLikeFactory.instance().builder(String.class);
		builder.add("a");
		SettableListLike<String> list = builder.build();
		List<Notice> notices = listen(list);
		list.setItems(ImmutableList.of("b", "c"));
		// The notice carries the new items; setState on a settable list then replaces the items
		// the same way.
		assertEquals(ImmutableList.of("b", "c"), ((SettableListLike.ItemsChangeNotice<?>) notices.get(0)).getItems());
		list.setState(ImmutableList.of("d"));
		assertEquals(ImmutableList.of("d"), list.getItems());
	}

	@Test
	public void singleSelectionStaysValidAndItsStateMayHoldNoSelection() {
		SettableSelectable<Integer> selection = SettableSelectableFactory.instance().of(Integer.class, ImmutableList.of(3, 1, 5), 1);
		List<Notice> notices = listen(selection);
		// Replacing the items keeps a selection that is still offered: 1 is among 0, 1 and 2, so
		// it stays selected.
		selection.setItems(ImmutableList.of(0, 1, 2));
		assertEquals(Integer.valueOf(1), selection.getSelectedItem());
		selection.setSelectedItem(2);
		assertEquals(2, ((Selectable.SelectionChangeNotice<?>) notices.get(notices.size() - 1)).getSelectedItem());
		// State is a map holding the items under items and the selection under chosenItem.
		assertEquals(ImmutableMap.of("items", ImmutableList.of(0, 1, 2), "chosenItem", 2), selection.getState());
		// Selecting an item that is not offered (7) clears the selection to null instead of
		// throwing.
		selection.setSelectedItem(7);
		assertNull(selection.getSelectedItem());
		selection.setItems(ImmutableList.of(4));

		Object state = selection.getState();
		SettableSelectable<Integer> other = SettableSelectableFactory.instance().of(Integer.class, ImmutableList.of(9), 9);
		// State taken with no selection carries over, so other gets the items [4] and no
		// selection.
		other.setState(state);
		assertEquals(ImmutableList.of(4), other.getItems());
		assertNull(other.getSelectedItem());
		// Inside a keyed, the selection's state appears unchanged under its key id s.
		assertEquals(state, ((Map<?, ?>) KeyedFactory.instance().builder().put(SettableSelectableFactory.key("s"), other).build().getState()).get("s"));

		Selectable<Integer> fixed = SelectableFactory.instance().of(Integer.class, ImmutableList.of(1, 2), null);
		// A fixed selection still accepts a new selected item.
		fixed.setSelectedItem(2);
		assertEquals(Integer.valueOf(2), fixed.getSelectedItem());
	}

	@Test
	public void multipleSelectionKeepsOnlyOfferedItems() {
		MultiSelectable<Integer> fixed = MultiSelectableFactory.instance().of(Integer.class, ImmutableList.of(1, 2, 3));
		fixed.setSelectedItems(ImmutableList.of(3, 9, 1));
		// The unoffered 9 is dropped and the rest come back in list order, so 3, 9, 1 gives [1,
		// 3].
		assertEquals(ImmutableList.of(1, 3), fixed.getSelectedItems());

		SettableMultiSelectable<Integer> selection = SettableMultiSelectableFactory.instance().of(Integer.class, ImmutableList.of(1, 2, 3), ImmutableSet.of(1, 2));
		List<Notice> notices = listen(selection);
		selection.setItems(ImmutableList.of(2, 3, 4));
		// The new items 2, 3, 4 no longer offer the selected 1, so the selection shrinks to [2]
		// and a notice reports it.
		assertEquals(ImmutableList.of(2), ((MultiSelectable.MultipleSelectionChangeNotice<?>) notices.get(0)).getSelectedItems());
		assertEquals(ImmutableMap.of("items", ImmutableList.of(2, 3, 4), "chosenItems", ImmutableSet.of(2)), selection.getState());
		// chosenItems may be given as a list; 6 stays selected because it is among 5 and 6.
		selection.setState(ImmutableMap.of("items", ImmutableList.of(5, 6), "chosenItems", ImmutableList.of(6)));
		assertEquals(ImmutableList.of(6), selection.getSelectedItems());
	}
}
