/*
 * Posts each command onto the current CommandStack and then tells this instance's own listeners
 * about the command's notice, using a BasicInformable created for each instance.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.Commandable;
import crucible.crust.settings.api.Informable;
import crucible.crust.settings.api.NoticeListener;
import crucible.crust.settings.impl.BasicInformable;

/**
 * Implementation of {@link Commandable}.
 */
public final class BasicCommandable implements Commandable {

	public static BasicCommandable of() {
		return new BasicCommandable();
	}

	
	private BasicCommandable() {
		this.informable = BasicInformable.of();
	}
	

	@Override
	public void post( final Command command) {
		Preconditions.checkNotNull( command);
		// Stacking comes before notifying, so a listener reacting to the notice finds the command
		// already on the stack; a null command is rejected before either step.
		CommandStack.getCurrentStack().post( command);
		this.informable.informListeners( command.getNotice());
	}

	@Override
	public void addListener( final NoticeListener listener) {
		this.informable.addListener( listener);
	}

	@Override
	public void removeListener( final NoticeListener listener) {
		this.informable.removeListener( listener);
	}

	private final Informable informable;
}
