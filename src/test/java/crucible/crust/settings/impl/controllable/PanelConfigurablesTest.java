/*
 * Checks that panels from PanelConfigurables edit a copy of a one-setting payload holding 10. Each
 * test builds a panel, changes the copy through edited, runs a button through press, and checks
 * stored and the panel's status. JUnit creates a fresh instance for each test method, so payload
 * and stored start at 10 in every test.
 */
package crucible.crust.settings.impl.controllable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.SettableStoredFactory;
import crucible.crust.settings.impl.swing.Edt;
import crucible.crust.settings.impl.swing.SwingGUICreator;

import java.awt.Dialog;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * P3 and L15: Apply/Reset and OK/Cancel panels edit a copy of the payload.
 */
public class PanelConfigurablesTest {
	private final ControlKey<SettableStored<Integer>> intKey = SettableStoredFactory.key("Integer parameter");
	private final SettableStored<Integer> stored = SettableStoredFactory.instance().of(10);
	private final Keyed<Object> payload = KeyedFactory.instance().builder().put(intKey, stored).build();

	/**
	 * Reaches the button through the panel's CONTROLS group and runs it, as a click would.
	 */
	private static void press(Configurable panel, ControlKey<Actionable> key) {
		panel.<Configurable>getItem(PanelConfigurables.CONTROLS).<Actionable>getItem(key).act();
	}

	/**
	 * Returns the panel's own copy of the integer setting, not stored. This is why edits made
	 * through it leave stored unchanged until a button writes them back.
	 */
	private SettableStored<Integer> edited(Configurable panel) {
		return panel.<Keyed<?>>getItem(PanelConfigurables.PAYLOAD).getItem(intKey);
	}

	@Test
	public void applyWritesTheEditedCopyAndResetReloadsIt() {
		Configurable panel = PanelConfigurables.instance().ofEmbeddedApplyReset("apply", payload, SwingGUICreator.of());
		assertTrue(panel.createGUI(null) instanceof JPanel);
		edited(panel).setItem(20);
		// The edit touched only the copy, so the original still holds 10.
		assertEquals(Integer.valueOf(10), stored.getItem());
		press(panel, PanelConfigurables.APPLY_CONTROL);
		assertEquals(Integer.valueOf(20), stored.getItem());

		edited(panel).setItem(30);
		press(panel, PanelConfigurables.RESET_CONTROL);
		// Reset reloads the copy from stored, which Apply left at 20, so the unapplied 30 is
		// dropped.
		assertEquals(Integer.valueOf(20), edited(panel).getItem());
	}

	@Test
	public void okAndCancelHideThePopUp() {
		Configurable popup = PanelConfigurables.instance().ofStandaloneOKCancel("ok", payload, SwingGUICreator.of());
		edited(popup).setItem(42);
		press(popup, PanelConfigurables.OK_CONTROL);
		assertEquals(Integer.valueOf(42), stored.getItem());
		assertEquals(Status.HIDDEN, popup.getStatus());

		popup = PanelConfigurables.instance().ofStandaloneOKCancel("cancel", payload, SwingGUICreator.of());
		edited(popup).setItem(7);
		press(popup, PanelConfigurables.CANCEL_CONTROL);
		// This popup copied stored after OK had set it to 42. Cancel therefore brings the copy
		// back to 42, not the 7 typed, and stored keeps 42.
		assertEquals(Integer.valueOf(42), edited(popup).getItem());
		assertEquals(Integer.valueOf(42), stored.getItem());
		assertEquals(Status.HIDDEN, popup.getStatus());
	}

	@Test
	public void closingThePopUpWindowHidesAndDisposesIt() throws Exception {
		Configurable popup = PanelConfigurables.instance().ofStandaloneOKCancel("close", payload, SwingGUICreator.of());
		// The dialog is built and closed on the event dispatch thread through Edt, where Swing
		// window work belongs.
		Edt.run(() -> {
			JDialog dialog = SwingGUICreator.of().getFactory().createDialog(popup, Dialog.ModalityType.MODELESS);
			dialog.pack();
			// Sending WINDOW_CLOSING directly is what a user closing the window triggers.
			// Afterwards the popup reports HIDDEN, and the dialog is no longer displayable because
			// it was disposed.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			assertEquals(Status.HIDDEN, popup.getStatus());
			assertFalse(dialog.isDisplayable());
		});
	}
}
