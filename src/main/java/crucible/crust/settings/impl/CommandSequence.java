/*
 * Groups commands into one command that runs them in insertion order and undoes them in reverse.
 * Each pass works over a copy of the list taken under its lock, so commands added meanwhile don't
 * disturb a running pass.
 */
package crucible.crust.settings.impl;

import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.Notice;

import java.util.LinkedList;

/**
 * A command which represents a sequence of commands with an order. This object is mutable
 * and commands can be added
 */
public final class CommandSequence implements Command {
	
	public static CommandSequence of() {
		return new CommandSequence();
	}
	
	private final LinkedList<Command> commands;
	
	protected CommandSequence() {
		commands = new LinkedList<>();
	}
	
	/**
	 * Returns this so additions can be chained.
	 */
	public CommandSequence add(Command command) {
		synchronized(commands) {
			commands.add(command);
		}
		return this;
	}
	
	protected ImmutableList<Command> getSnapshot() {
		ImmutableList<Command> list;
		synchronized(commands) {
			list = ImmutableList.copyOf(commands);
		}
		return list;
	}

	@Override
	public CommandNotice getNotice() {
		// Each call makes a new notice that refers back to this sequence and prints as the
		// sequence does.
		return new CommandNotice() {

			@Override
			public CommandSequence getSequence() {return CommandSequence.this;}

			@Override
			public String toString() {
				return CommandSequence.this.toString();
			}
			
		};
	}
	
	public interface CommandNotice extends Notice {
		public CommandSequence getSequence();
	}
	
	@Override
	public void doCommand() {
		for(Command command : getSnapshot()) {
			command.doCommand();
		}
	}

	@Override
	public void undoCommand() {
		// With A then B added, doCommand runs A, B and undoCommand runs B, A.
		for (Command command : getSnapshot().reverse()) {
			command.undoCommand();
		}
	}
	
	/**
	 * Prints each command's toString joined by commas, e.g. "[A, B]", or "[]" when empty.
	 */
	@Override public String toString() {
		StringBuilder builder = new StringBuilder("[");
		String delim = "";
		for(Command command : getSnapshot()) {
			builder.append(delim);
			builder.append(command);
			delim = ", ";
		}
		builder.append("]");
		return builder.toString();
	}
}
