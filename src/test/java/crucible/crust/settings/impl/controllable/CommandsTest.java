/*
 * Checks undo and redo through CommandContext and the actions that record commands. Before each
 * test a new current context is set and a listener records its stack change notices. After each
 * test the listener is removed and recording is enabled again, so a test that turns recording off
 * does not affect the next one. Setting a or b in a test is expected to become an undoable step in
 * the current context.
 */
package crucible.crust.settings.impl.controllable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.NoticeListener;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.ActionableFactory;
import crucible.crust.settings.impl.BasicInformable;
import crucible.crust.settings.impl.CommandSequence;
import crucible.crust.settings.impl.SettableStoredFactory;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * L8 actions and L9 undo/redo, each test in a context of its own.
 */
public class CommandsTest {
	private final List<CommandContext.StackChangeNotice> stackChanges = new ArrayList<>();
	/**
	 * Keeps only stack change notices; lastStackChange reads the newest one to see whether the
	 * stack is at its beginning or its end.
	 */
	private final NoticeListener listener = n -> {
		if (n instanceof CommandContext.StackChangeNotice) {
			stackChanges.add((CommandContext.StackChangeNotice) n);
		}
	};
	private final SettableStored<Integer> a = SettableStoredFactory.instance().of(0);
	private final SettableStored<Integer> b = SettableStoredFactory.instance().of(0);

	@Before
	public void newContext() {
		CommandContext.setCurrentContext(CommandContext.of("test"));
		CommandContext.addListener(listener);
	}

	@After
	public void removeListener() {
		CommandContext.removeListener(listener);
		// setEnabled is static, so recording is turned back on even when a test stopped while it
		// was off.
		CommandContext.setEnabled(true);
	}

	private CommandContext.StackChangeNotice lastStackChange() {
		return stackChanges.get(stackChanges.size() - 1);
	}

	@Test
	public void undoAndRedoStepThroughTheStack() {
		a.setItem(1);
		// After one change there is something to undo, so the stack is not at its beginning but is
		// at its end.
		assertFalse(lastStackChange().isAtBeginning());
		assertTrue(lastStackChange().isAtEnd());
		a.setItem(2);
		CommandContext.getCurrentContext().undo();
		assertEquals(Integer.valueOf(1), a.getItem());
		CommandContext.getCurrentContext().undo();
		assertEquals(Integer.valueOf(0), a.getItem());
		// Two undos reach the beginning, leaving two steps to redo.
		assertTrue(lastStackChange().isAtBeginning());
		assertFalse(lastStackChange().isAtEnd());
		CommandContext.getCurrentContext().redo();
		assertEquals(Integer.valueOf(1), a.getItem());

		// A new change after an undo drops what could have been redone.
		b.setItem(5);
		CommandContext.getCurrentContext().redo();
		assertEquals(Integer.valueOf(1), a.getItem());
		assertTrue(lastStackChange().isAtEnd());
	}

	@Test
	public void contextsKeepSeparateStacksAndADisabledStackTakesNothing() {
		a.setItem(1);
		CommandContext first = CommandContext.getCurrentContext();
		CommandContext.setCurrentContext(CommandContext.of("other"));
		b.setItem(1);
		CommandContext.setCurrentContext(first);
		first.undo();
		assertEquals(Integer.valueOf(0), a.getItem());
		// b's change went to the other context, so undoing first reverts a to 0 and leaves b at 1.
		assertEquals(Integer.valueOf(1), b.getItem());

		CommandContext.setEnabled(false);
		a.setItem(7);
		CommandContext.setEnabled(true);
		first.undo();
		// Setting 7 while recording was off added no step, so this undo does not bring a back and
		// it stays at 7.
		assertEquals(Integer.valueOf(7), a.getItem());
	}

	@Test
	public void aCommandingActionIsOneUndoStep() {
		List<Notice> notices = new ArrayList<>();
		Actionable both = ActionableFactory.instance().of("Both", () -> {
			a.setItem(1);
			b.setItem(1);
		});
		both.getInformable().addListener(notices::add);
		// Both sets inside a commanding action form one step, and the first notice is the action's
		// own acted notice.
		both.act();
		assertTrue(notices.get(0) instanceof Actor.ActionableActedNotice);
		CommandContext.getCurrentContext().undo();
		assertEquals(Integer.valueOf(0), a.getItem());
		// One undo reverts a and b together.
		assertEquals(Integer.valueOf(0), b.getItem());

		// A non-commanding action records each set separately, so one undo reverts only the last
		// one, b.
		ActionableFactory.instance().ofNonCommanding("Each", () -> {
			a.setItem(1);
			b.setItem(1);
		}).act();
		CommandContext.getCurrentContext().undo();
		assertEquals(Integer.valueOf(1), a.getItem());
		assertEquals(Integer.valueOf(0), b.getItem());

		both.setStatus(Status.INACTIVE);
		// An inactive action shows its name in parentheses.
		assertEquals("(Both)", both.toString());
	}

	@Test
	public void commandSequencesUndoInReverse() {
		List<String> steps = new ArrayList<>();
		CommandSequence sequence = CommandSequence.of().add(step(steps, "1")).add(step(steps, "2"));
		sequence.doCommand();
		sequence.undoCommand();
		// Doing runs the steps in order and undoing runs them in reverse.
		assertEquals(List.of("do 1", "do 2", "undo 2", "undo 1"), steps);
	}

	/**
	 * Makes a command that only logs do or undo with its name and gives a no-op notice.
	 */
	private static Command step(List<String> steps, String name) {
		return new Command() {
			@Override
			public Notice getNotice() {
				return BasicInformable.noOpNotice();
			}

			@Override
			public void doCommand() {
				steps.add("do " + name);
			}

			@Override
			public void undoCommand() {
				steps.add("undo " + name);
			}
		};
	}

	@Test
	@SuppressWarnings("deprecation")
	public void undoAndRedoKeysAreRegistered() {
		JPanel panel = new JPanel();
		CommandContext.registerUndoRedoActions(panel);
		// The keys use the platform menu shortcut mask with Z for undo and Y for redo, looked up
		// in the panel's ancestor-of-focused-component input map.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		Object undo = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask));
		assertNotNull(panel.getActionMap().get(undo));
		a.setItem(3);
		// Calling the bound action directly with a null event undoes the change of a to 3; the
		// redo action below puts it back.
		panel.getActionMap().get(undo).actionPerformed(null);
		assertEquals(Integer.valueOf(0), a.getItem());
		Object redo = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask));
		panel.getActionMap().get(redo).actionPerformed(null);
		assertEquals(Integer.valueOf(3), a.getItem());
	}
}
