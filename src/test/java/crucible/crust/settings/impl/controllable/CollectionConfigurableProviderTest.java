/*
 * Checks the configurable that CollectionConfigurableProvider builds from named integer
 * collections. One boolean switch per collection decides which collections feed a combined
 * multiple selection, and choices made in the combined selection are passed back to the source
 * collections. The odd and even collections are instance fields, so each test starts with new
 * ones, and collections() wraps them in a keyed under the odd and even keys.
 */
package crucible.crust.settings.impl.controllable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.MultiSelectableFactory;
import crucible.crust.settings.impl.RuntimeConfigurableProvider;
import crucible.crust.settings.impl.SettableMultiSelectableFactory;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * P2 and L14: the combined selection as CollectionConfigurableProvider.main builds it.
 */
public class CollectionConfigurableProviderTest {
	private final SettableMultiSelectableFactory multiSelectables = SettableMultiSelectableFactory.instance();
	private final ControlKey<SettableMultiSelectable<Integer>> oddKey = SettableMultiSelectableFactory.key("odd");
	private final ControlKey<SettableMultiSelectable<Integer>> evenKey = SettableMultiSelectableFactory.key("even");
	private final ControlKey<MultiSelectable<Integer>> chosenKey = MultiSelectableFactory.fixedKey("Choose your integers");
	/**
	 * Inside this keyed the switch keys are the collection keys converted to SettableStored, which
	 * is how the tests look each switch up.
	 */
	private final ControlKey<Keyed<SettableStored<Boolean>>> switchesKey = KeyedFactory.fixedKey("Integer filters");
	private final SettableMultiSelectable<Integer> odd = multiSelectables.of(Integer.class, ImmutableList.of(1, 3, 5, 7));
	private final SettableMultiSelectable<Integer> even = multiSelectables.of(Integer.class, ImmutableList.of(2, 4, 6, 8));

	private SimpleKeyed<SettableMultiSelectable<Integer>> collections() {
		KeyedFactory.Builder<SettableMultiSelectable<Integer>> builder = KeyedFactory.instance().builder(SettableMultiSelectable.class);
		builder.put(oddKey, odd);
		builder.put(evenKey, even);
		return builder.build();
	}

	@Test
	public void switchesFilterTheUnionAndSelectionsReachTheSources() {
		CollectionConfigurableProvider<Integer> provider = CollectionConfigurableProvider.of(switchesKey, chosenKey, Integer.class, collections());
		Configurable config = provider.provide(CollectionConfigurableProvider.MULTI_SWITCH_CONFIGURATION, ImmutableList.of(RuntimeConfigurableProvider.of()));
		MultiSelectable<Integer> chosen = config.getItem(chosenKey);
		assertTrue(config.createGUI(null) instanceof JPanel);
		// At the start only the odd items are offered.
		assertEquals(ImmutableList.of(1, 3, 5, 7), chosen.getItems());

		Keyed<SettableStored<Boolean>> switches = config.getItem(switchesKey);
		switches.getItem(BasicControlKey.<SettableStored<Boolean>>convert(evenKey, SettableStored.class)).setItem(true);
		// Turning the even switch on appends even's items after odd's, following the order of the
		// collections.
		assertEquals(ImmutableList.of(1, 3, 5, 7, 2, 4, 6, 8), chosen.getItems());

		chosen.setSelectedItems(ImmutableList.of(3, 4));
		assertEquals(ImmutableList.of(3), odd.getSelectedItems());
		// The combined choice of 3 and 4 is split back to the collection that offers each item.
		assertEquals(ImmutableList.of(4), even.getSelectedItems());

		odd.setItems(ImmutableList.of(5, 7, 9, 11));
		assertEquals(ImmutableList.of(5, 7, 9, 11, 2, 4, 6, 8), chosen.getItems());
		// A change to odd's items reaches the union at once, and the selected 3 drops out because
		// odd no longer offers it, which leaves 4.
		assertEquals(ImmutableList.of(4), chosen.getSelectedItems());
	}

	@Test
	public void createSwitchesStartsOffAndDisablesEmptyCollections() {
		SettableMultiSelectable<Integer> empty = multiSelectables.of(Integer.class);
		KeyedFactory.Builder<SettableMultiSelectable<Integer>> builder = KeyedFactory.instance().builder(SettableMultiSelectable.class);
		builder.put(oddKey, odd);
		builder.put(evenKey, empty);
		// Switches start off; the switch for the empty collection is INACTIVE and the one for the
		// non-empty collection is ACTIVE.
		Keyed<SettableStored<Boolean>> switches = CollectionConfigurableProvider.createSwitches(Integer.class, builder.build());
		SettableStored<Boolean> oddSwitch = switches.getItem(BasicControlKey.<SettableStored<Boolean>>convert(oddKey, SettableStored.class));
		SettableStored<Boolean> emptySwitch = switches.getItem(BasicControlKey.<SettableStored<Boolean>>convert(evenKey, SettableStored.class));
		assertFalse(oddSwitch.getItem());
		assertEquals(Status.ACTIVE, oddSwitch.getStatus());
		assertEquals(Status.INACTIVE, emptySwitch.getStatus());
	}

	@Test(expected = IllegalArgumentException.class)
	public void createSwitchesRejectsCollectionsOfAnotherType() {
		// Integer collections with a String item type are rejected with IllegalArgumentException.
		CollectionConfigurableProvider.createSwitches(String.class, collections());
	}
}
