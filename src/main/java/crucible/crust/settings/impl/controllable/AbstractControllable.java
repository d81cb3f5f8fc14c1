/*
 * Gives controllable, viewable objects a status that changes through undoable commands. setStatus
 * swaps the status, posts a command whose do and undo reapply the new or old status and notify
 * listeners, then informs listeners itself. post wraps the posting in a sequence on the current
 * CommandStack. An instance copied from another shares that instance's BasicCommandable, so
 * commands posted through either reach the same listeners.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.Controllable;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.AbstractCommand;
import crucible.crust.settings.impl.AbstractViewable;

/**
 * Partial implementation of {@link Controllable}.
 */
public abstract class AbstractControllable
	extends AbstractViewable
	implements Controllable
{

	protected AbstractControllable( final Status status) {
		super( status);
		commandable = BasicCommandable.of();
	}

	protected AbstractControllable( final AbstractControllable source) {
		super( source);
		this.commandable = source.getCommandable();
	}

	@Override
	public BasicCommandable getCommandable() {
		return this.commandable;
	}

	@Override
	public void setStatus( final Status status) {
		Preconditions.checkNotNull( status);
		final Status previousStatus 
			= this.commandSetStatus( status);
		this.informListeners( previousStatus, status);
	}

	/**
	 * Sets status in a self-revertible way.
	 * Returns the previous status.
	 * <p>
	 * Does not inform listeners.
	 */
	protected Status commandSetStatus( final Status status) {
		final Status previousStatus = this.getAndSetStatus( status);
		// No command is posted when the same status instance is set again, so a repeated set
		// leaves nothing to undo.
		if( previousStatus!=status) {
			final Command c = new AbstractCommand(/* notice= */ this.statusChange( previousStatus, status)) {

				@Override
				public void doCommand() {
					// Redo and undo go through setStatusAndInform rather than commandSetStatus, so
					// replaying a change never posts another command.
					AbstractControllable.this.setStatusAndInform( status);
				}
				@Override
				public void undoCommand() {
					AbstractControllable.this.setStatusAndInform( previousStatus);
				}
			};
			this.post( c);
		}
		return previousStatus;
	}

	/** Sets status and informs listeners. */
	protected void setStatusAndInform( final Status status) {
		final Status previousStatus = this.getAndSetStatus( status);
		this.informListeners( previousStatus, status);
	}

	/** Posts a command into the current command stack. */
	protected void post( final Command c) {
		final CommandStack stack = CommandStack.getCurrentStack();
		boolean sequenceBegun = false;
		try {
			// The flag from beginSequence is passed to endSequence in the finally block, which
			// runs even when posting throws.
			sequenceBegun = stack.beginSequence();
			this.getCommandable().post( c);
		} finally {
			stack.endSequence( sequenceBegun);
		}
	}


	private final BasicCommandable commandable;

	@Override
	public abstract int hashCode();
	@Override
	public abstract boolean equals( Object obj);
	@Override
	public abstract String toString();
}
