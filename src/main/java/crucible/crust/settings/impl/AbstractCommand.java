/*
 * Base Command that holds a required, non-null Notice, returns it from getNotice and uses its text
 * as its own; subclasses supply do and undo.
 */
package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.Notice;

public abstract class AbstractCommand implements Command{

	private final Notice notice;
	
	protected AbstractCommand(Notice notice){
		Preconditions.checkNotNull(notice);
		this.notice = notice;
	}

	@Override
	public final Notice getNotice(){
		return notice;
	}
	
	@Override
	public String toString(){
		return notice.toString();
	}
}
