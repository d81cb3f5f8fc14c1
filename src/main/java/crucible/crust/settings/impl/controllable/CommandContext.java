package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.NoticeListener;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A context in which commands are executed, and which can be undone/redone
 */
public class CommandContext {
	
	/**
	 * Describes the stack after a change. atBeginning and atEnd tell listeners whether undo or
	 * redo is possible.
	 */
	public static class StackChangeNotice implements Notice {
		private final CommandContext context;
		private final String toString;
		private final boolean atBeginning;
		private final boolean atEnd;
		
		protected StackChangeNotice(CommandContext context, String toString, boolean atBeginning, boolean atEnd) {
			this.context = context;
			this.toString = toString;
			this.atBeginning = atBeginning;
			this.atEnd = atEnd;
		}

		public CommandContext getContext() {
			return context;
		}
		public boolean isAtBeginning() {
			return atBeginning;
		}
		public boolean isAtEnd() {
			return atEnd;
		}
		
		@Override
		public String toString() {
			return toString;
		}
	}
	
	public static class ContextChangeNotice implements Notice {
		private final CommandContext newContext;
		
		public ContextChangeNotice(CommandContext newContext) {
			this.newContext = newContext;
		}
		
		public CommandContext getContext() {
			return newContext;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("New command context: ").append(newContext.toString()).toString();
		}
	}
	
/** STATICS **/
	
	/**
	 * Gets the current context for commands
	 */
	public static CommandContext getCurrentContext() {
		// State is held statically in CommandStack and shared by all callers.
		return CommandStack.getCurrentContext();
	}
	/**
	 * Sets the current context for a set of commands
	 */
	public static void setCurrentContext(CommandContext context) {
		CommandStack.setCurrentContext(context);
	}
	
	public static CommandContext of(String toString) {
		return new CommandContext(toString);
	}
	
	/**
	 * Adds an input map to the provided component to implement the main undo/redo sequences
	 */
	public static void registerUndoRedoActions(JComponent mainComponent) {
		// Looks up the current context when the key is pressed, not when the action is registered.
		Action undo = new AbstractAction() {
			private static final long serialVersionUID = -2184507918512883770L;
			@Override
			public void actionPerformed(ActionEvent e) {
				CommandStack.getCurrentContext().undo();
			}
		};
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS.
		mainComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, 
  		      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),                         
		    undo);
		// The action serves as its own action-map key, which links it to the input-map entry
		// above.
		mainComponent.getActionMap().put(undo, undo);
		
		Action redo = new AbstractAction() {
			private static final long serialVersionUID = -1925645899365871815L;
			@Override
			public void actionPerformed(ActionEvent e) {
				CommandStack.getCurrentContext().redo();
			}
		};
		mainComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, 
	      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),                         
	    redo);
		mainComponent.getActionMap().put(redo, redo);
	}
	
/** INSTANCE **/
	
	private final String toString;
	
	protected CommandContext(String toString) {
		this.toString = Preconditions.checkNotNull(toString);
	}
	
	/**
	 * Controls whether the command stack will actually accept commands.
	 */
	public static void setEnabled(boolean enabled) {
		CommandStack.setEnabled(enabled);
	}
	
	/**
	 * Adds a notice listener to the performed command stack in the current context
	 */
	public static void addListener(NoticeListener listener) {
		CommandStack.getCurrentStack().addListener(listener);
	}
	
	/**
	 * Removes a notice listener on the performed command stack in the current context
	 */
	public static void removeListener(NoticeListener listener) {
		CommandStack.getCurrentStack().removeListener(listener);
	}
	
	/**
	 * Undoes the current top-most sequence on the performed command stack in the current context
	 */
	public void undo() {
		// Acts on the current stack, whichever context this instance is.
		CommandStack.getCurrentStack().undoSequence();
	}
	
	/**
	 * Redoes the current top-most sequence on the performed command stack in the current context
	 */
	public void redo() {
		CommandStack.getCurrentStack().redoSequence();
	}
	
	/**
	 * Identity equality: two contexts with the same name are still distinct.
	 */
	@Override
	public final int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this==obj) { return true; }
		return false;
	}
	
	@Override
	public String toString() {
		return toString;
	}
}
