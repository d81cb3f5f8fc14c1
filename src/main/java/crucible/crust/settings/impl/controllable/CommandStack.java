package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.Commandable;
import crucible.crust.settings.api.Informable;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.NoticeListener;
import crucible.crust.settings.impl.BasicInformable;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class for helping {@code Controllable} implementations implement {@link Commandable}.
 * <br>
 * <br>{@code CommandStack} also provides a static API for managing the current
 * {@link CommandContext} and a map of contexts to stacks per context.
 */
class CommandStack implements Commandable {
	/**
	 * Sentinel separating undo sequences; it is always compared by identity and does nothing when
	 * done or undone.
	 */
	private static final Command MARK_STACK = createNoOp("MARK");
	/**
	 * Every stack starts with one MARK at index 0. Undo stops at index 1 and truncation stops at
	 * currentIndex, so this entry is never removed.
	 */
	private static final ImmutableList<Command> EMPTY_STACK = ImmutableList.of(MARK_STACK);
	private static final CommandContext DEFAULT_CONTEXT = CommandContext.of("Default context");

	/**
	 * The current context always has a stack in stackMap: DEFAULT_CONTEXT starts mapped, and
	 * setCurrentContext maps a context before making it current.
	 */
	private static final AtomicReference<CommandContext> currentContext = new AtomicReference<>(DEFAULT_CONTEXT);
	private static final AtomicBoolean enabled = new AtomicBoolean(true);
	/**
	 * One Informable shared by all stacks, so a listener added through any stack gets context
	 * changes and stack changes from every context.
	 */
	private static final Informable informable = BasicInformable.of();
	/**
	 * A BiMap lets a stack look up its own context through inverse() when it builds notices. Each
	 * value is a distinct new CommandStack, so the inverse stays one-to-one.
	 */
	private static final BiMap<CommandContext, CommandStack> stackMap =
			HashBiMap.create(ImmutableMap.of(DEFAULT_CONTEXT, new CommandStack()));

	/**
	 * All {@link CommandContext} and {@link Commandable} operations are enabled by default;
	 * setting this to {@code false} makes them return immediately. This is locked on the static
	 * {@code CommandStack} collection.
	 */
	public static void setEnabled(boolean enabled) {
		synchronized(stackMap) {
			CommandStack.enabled.set(enabled);
		}
	}

	/**
	 * The current {@link CommandContext}. This is locked on the static {@code CommandStack} collection.
	 */
	public static CommandContext getCurrentContext() {
		synchronized(stackMap) {
			return currentContext.get();
		}
	}

	/**
	 * Each {@link CommandContext} has a {@link Commandable} assigned to it, so when the
	 * current context is set, any {@link Settable} elements should use the appropriate
	 * {@code Commandable}. This behavior is locked on the static {@code CommandStack} collection.
	 */
	public static void setCurrentContext(CommandContext context) {
		Preconditions.checkNotNull(context);
		synchronized(stackMap) {
			// Stacks are created lazily the first time a context is selected.
			CommandStack stack = stackMap.get(context);
			if (stack == null) {
				stack = new CommandStack();
				stackMap.put(context, stack);
			}
			CommandContext previousContext = currentContext.getAndSet(context);
			// Reselecting the current context sends no notice.
			if (!context.equals(previousContext)) {
				informable.informListeners(
						new CommandContext.ContextChangeNotice(context));
			}
		}
	}

	/**
	 * Each {@link CommandContext} has a {@link Commandable} assigned to it, so when the
	 * current context is set, any {@link Settable} elements should use the appropriate
	 * {@code Commandable}.
	 */
	public static CommandStack getCurrentStack() {
		synchronized(stackMap) {
			return stackMap.get(currentContext.get());
		}
	}

	/**
	 * Performs {@link CommandStack#undoSequence()} for the given {@link CommandContext}.
	 * This is locked on the static {@code CommandStack} collection.
	 */
	public static void undo(CommandContext context) {
		synchronized(stackMap) {
			// The context must already have a stack, which only setCurrentContext creates; an
			// unknown context gives null here.
			stackMap.get(context).undoSequence();
		}
	}

	/**
	 * Performs {@link CommandStack#redoSequence()} for the given {@link CommandContext}.
	 * This is locked on the static {@code CommandStack} collection.
	 */
	public static void redo(CommandContext context) {
		synchronized(stackMap) {
			stackMap.get(context).redoSequence();
		}
	}

	// Non-static members

	private final List<Command> stack = new LinkedList<>(EMPTY_STACK);
	private volatile int currentIndex;
	private volatile int sequenceBeginningIndex = -1;
	private volatile boolean postEnabled;

	protected CommandStack() {
		// Starts at 1, just past the base MARK, so thisCommand() returns MARK and nothing can be
		// undone.
		currentIndex = stack.size();
		postEnabled = true;
	}

	@Override
	public void post(Command command) {
		Preconditions.checkNotNull(command);
		synchronized(stackMap) {
			if (!enabled.get()) {
				return;
			}
		}
		synchronized(stack) {
			// postEnabled is false while undo or redo runs, so commands that post while being
			// undone or redone do not rewrite the stack being walked.
			if (postEnabled) {
				// Truncate the command stack if posting a new command after an undo
				for (int i = stack.size() - 1; i >= currentIndex; i--) {
					stack.remove(i);
				}
				stack.add(command);
				goToNextCommand();
			}
		}
	}

	/**
	 * Returns true only for the call that opened the sequence. Callers pass that result to
	 * endSequence, so in nested begin/end pairs only the outermost pair closes the sequence.
	 */
	public boolean beginSequence() {
		synchronized(stackMap) {
			if (!enabled.get()) {
				return false;
			}
		}
		synchronized(stack) {
			// Start the sequence only if there isn't an unfinished one
			if (postEnabled && sequenceBeginningIndex == -1) {
				// Mark the beginning of the stack if that is not already the case
				if (thisCommand() != MARK_STACK) {
					stack.add(MARK_STACK);
					goToNextCommand();
				}
				// Only whether this value is -1 is read: -1 means no sequence is open.
				sequenceBeginningIndex = currentIndex;
				return true;
			}
			return false;
		}
	}

	public void endSequence(boolean sequenceBegun) {
		final CommandContext context;
		synchronized(stackMap) {
			if (!enabled.get()) {
				return;
			}
			context = stackMap.inverse().get(this);
		}
		if (!sequenceBegun) {
			return;
		}
		synchronized(stack) {
			if (postEnabled && sequenceBeginningIndex != -1) {
				// The two flags report whether the stack is at its base (nothing to undo) and at
				// its top (nothing to redo).
				informable.informListeners(
						new CommandContext.StackChangeNotice(context, "End sequence after " + thisCommand().toString(),
								currentIndex == 1, currentIndex == stack.size()));
				sequenceBeginningIndex = -1;
			}
		}
	}

	public void undoSequence() {
		final CommandContext context;
		synchronized(stackMap) {
			if (!enabled.get()) {
				return;
			}
			context = stackMap.inverse().get(this);
		}
		synchronized(stack) {
			try {
				postEnabled = false;
				int previousIndex = currentIndex;
				Command command = thisCommand();
				// do-while so a MARK at the current position is stepped over first. Undo then runs
				// back to the MARK before the last sequence. At index 1 nothing moves and no
				// notice is sent.
				do {
					command.undoCommand();
					goToPreviousCommand();
					command = thisCommand();
				} while (command != MARK_STACK);
				if (previousIndex != currentIndex) {
					informable.informListeners(
							new CommandContext.StackChangeNotice(context,
									"Undid sequence that started with " + nextCommand().toString(),
									currentIndex == 1, currentIndex == stack.size()));
				}
			} finally {
				postEnabled = true;
			}
		}
	}

	public void redoSequence() {
		final CommandContext context;
		synchronized(stackMap) {
			if (!enabled.get()) {
				return;
			}
			context = stackMap.inverse().get(this);
		}
		synchronized(stack) {
			try {
				postEnabled = false;
				int previousIndex = currentIndex;
				Command command = nextCommand();
				// Mirrors undo: any MARK next is skipped, then commands are redone up to the next
				// MARK or the top of the stack.
				do {
					command.doCommand();
					goToNextCommand();
					command = nextCommand();
				} while (command != MARK_STACK);
				if (previousIndex != currentIndex) {
					informable.informListeners(
							new CommandContext.StackChangeNotice(context,
									"Redid sequence that ended with " + thisCommand().toString(),
									currentIndex == 1, currentIndex == stack.size()));
				}
			} finally {
				postEnabled = true;
			}
		}
	}

	@Override
	public void addListener(NoticeListener listener) {
		synchronized(stackMap) {
			informable.addListener(listener);
		}
	}

	@Override
	public void removeListener(NoticeListener listener) {
		synchronized(stackMap) {
			informable.removeListener(listener);
		}
	}

	/**
	 * @return The {@code Command} at {@link #currentIndex} - 1, but if
	 * that index is -1, then it returns {@link #MARK_STACK}.
	 */
	protected Command thisCommand() {
		synchronized(stack) {
			return currentIndex > 0 && currentIndex <= stack.size() ?
					stack.get(currentIndex - 1) : MARK_STACK;
		}
	}

	/**
	 * @return The {@code Command} at {@link #currentIndex},
	 * but if that index is {@link #stack.size()}, then
	 * it returns {@link #MARK_STACK}.
	 */
	protected Command nextCommand() {
		synchronized(stack) {
			return currentIndex < stack.size() ?
					stack.get(currentIndex) : MARK_STACK;
		}
	}

	protected void goToNextCommand() {
		synchronized(stack) {
			if (currentIndex < stack.size()) {
				currentIndex++;
			}
		}
	}

	protected void goToPreviousCommand() {
		synchronized(stack) {
			// Never moves below 1, which keeps the base MARK out of reach of undo.
			if (currentIndex > 1) {
				currentIndex--;
			}
		}
	}

	private static Command createNoOp(final String toString) {
		return new Command() {
			@Override
			public Notice getNotice() {
				return BasicInformable.noOpNotice();
			}

			@Override
			public void doCommand() {}

			@Override
			public void undoCommand() {}

			@Override
			public String toString() {
				return toString;
			}
		};
	}

	@Override
	public String toString() {
		synchronized(stack) {
			StringBuilder builder = new StringBuilder("[");
			String delimiter = "";
			for (int i = 0; i < stack.size(); i++) {
				builder.append(delimiter);
				delimiter = ", ";
				// " *" is placed before the entry at currentIndex, or at the end when at the top.
				// Example: [MARK, a, b] gives "[MARK, a,  *b]" at index 2 and "[MARK, a, b *]" at
				// index 3.
				if (i == currentIndex) {
					builder.append(" *");
				}
				builder.append(stack.get(i));
			}
			if (currentIndex > 0 && currentIndex == stack.size()) {
				builder.append(" *");
			}
			builder.append("]");
			return builder.toString();
		}
	}
}
