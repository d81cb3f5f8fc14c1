/*
 * Builds the sample configuration the way its main does and drives it through its model objects.
 * The home folder is redirected to a temporary directory, so Save writes there. One test checks
 * that the single selection drives the double setting and that Save then Load restores typed
 * values. The other checks that Toggle switches the control panel's status and that Undo and Redo
 * move that change back and forth.
 */
package crucible.crust.settings.impl.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.RuntimeConfigurableProvider;
import crucible.crust.settings.impl.controllable.CommandContext;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JScrollPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P1: the sample configuration as SampleConfigurator.main builds it.
 */
public class SampleConfiguratorTest {
	private static File home;

	@BeforeClass
	public static void useTemporaryHome() throws Exception {
		// Read once when SampleConfigurator loads, so Save and Load use this folder.
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
	}

	private static Configurable provide() {
		// Makes a "sample" command context current before each configuration is provided.
		CommandContext.setCurrentContext(CommandContext.of("sample"));
		return new SampleConfigurator().provide(SampleConfigurator.SAMPLE_CONFIG_KEY, ImmutableList.of(RuntimeConfigurableProvider.of())).getView();
	}

	@Test
	public void choicesDriveTheDoubleAndSaveThenLoadRestoresTypedValues() throws Exception {
		Configurable configuration = provide();
		Configurable controls = configuration.getItem(SampleConfigurator.CONTROL_PANEL_KEY);
		Configurable data = controls.getItem(SampleConfigurator.DATA_PANEL_KEY);
		SettableSelectable<Integer> selection = data.getItem(SampleConfigurator.SINGLE_SELECTION_KEY);
		SettableStored<Double> settableDouble = data.getItem(SampleConfigurator.SETTABLE_DOUBLE_KEY);
		SettableMultiSelectable<Integer> multiple = data.getItem(SampleConfigurator.MULTIPLE_SELECTION_KEY);
		assertEquals(ImmutableList.of(0, 1, 2, 3), selection.getItems());
		assertEquals(ImmutableList.of(10, 11, 12, 1, 2, 3), multiple.getItems());
		// Nothing has been undone yet, so Redo starts inactive.
		assertEquals(Status.INACTIVE, configuration.<Actionable>getItem(SampleConfigurator.REDO_KEY).getStatus());
		assertTrue(configuration.createGUI(null) instanceof JScrollPane);

		// The selected integer controls the double: with 2 the double is INACTIVE, and with 3 it
		// becomes ACTIVE with value 3.0.
		selection.setSelectedItem(2);
		assertEquals(Status.INACTIVE, settableDouble.getStatus());
		selection.setSelectedItem(3);
		assertEquals(Double.valueOf(3.0), settableDouble.getItem());
		assertEquals(Status.ACTIVE, settableDouble.getStatus());
		multiple.setSelectedItems(ImmutableList.of(11, 2));

		controls.<Actionable>getItem(SampleConfigurator.SAVE_KEY).act();
		// Save wrote under the temporary home set in useTemporaryHome.
		assertTrue(new File(home, "Downloads/sampleConfigurator.json").isFile());

		// The values are changed before Load so the assertions show they came from the file: 0,
		// 9.5 and an empty selection must return to 3, 3.0 and [11, 2].
		selection.setSelectedItem(0);
		settableDouble.setItem(9.5);
		multiple.setSelectedItems(ImmutableList.of());
		controls.<Actionable>getItem(SampleConfigurator.LOAD_KEY).act();

		assertEquals(Integer.valueOf(3), selection.getSelectedItem());
		assertEquals(Double.valueOf(3.0), settableDouble.getItem());
		assertEquals(ImmutableList.of(11, 2), multiple.getSelectedItems());
	}

	@Test
	public void toggleSwitchesTheControlPanelAndUndoRedoFollowTheStack() throws Exception {
		Configurable configuration = provide();
		Configurable controls = configuration.getItem(SampleConfigurator.CONTROL_PANEL_KEY);
		Actionable undo = configuration.getItem(SampleConfigurator.UNDO_KEY);
		Actionable redo = configuration.getItem(SampleConfigurator.REDO_KEY);

		// The first Toggle makes the control panel INACTIVE and gives Undo something to reverse;
		// the second Toggle makes the panel ACTIVE again.
		configuration.<Actionable>getItem(SampleConfigurator.TOGGLE_KEY).act();
		assertEquals(Status.INACTIVE, controls.getStatus());
		assertEquals(Status.ACTIVE, undo.getStatus());
		configuration.<Actionable>getItem(SampleConfigurator.TOGGLE_KEY).act();
		assertEquals(Status.ACTIVE, controls.getStatus());

		// Undo and Redo run later on the event queue; waiting on it lets them finish.
		undo.act();
		Edt.run(() -> { });
		// Undo reversed the latest Toggle, so the panel is INACTIVE again and Redo becomes
		// available.
		assertEquals(Status.INACTIVE, controls.getStatus());
		assertEquals(Status.ACTIVE, redo.getStatus());
		redo.act();
		Edt.run(() -> { });
		assertEquals(Status.ACTIVE, controls.getStatus());
		// Redo reapplied that Toggle, and with nothing left to redo it goes inactive.
		assertEquals(Status.INACTIVE, redo.getStatus());
	}
}
