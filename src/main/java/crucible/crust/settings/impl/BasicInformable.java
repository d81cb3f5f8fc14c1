/*
 * Keeps an ordered list of notice listeners, with each listener at most once, and forwards each
 * notice to them, guarding the list with its own lock. Also offers a shared informable that
 * ignores every call, and a shared no-op notice that informListeners drops without notifying
 * anyone.
 */
package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.Informable;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.NoticeListener;

import java.util.ArrayList;
import java.util.List;

public class BasicInformable implements Informable {

	private static final Informable NON_INFORMABLE = new Informable() {

		@Override
		public void informListeners(Notice notice) {	}

		@Override
		public void addListener(NoticeListener listener) {	}

		@Override
		public void removeListener(NoticeListener listener) {	}
		
		@Override 
		public String toString() {
			return "Non-informing informable (all no-op)";
		}
	};

	private static final Notice NO_OP = new Notice() {
		@Override
		public String toString() {
			return "No change";
		}
	};

	public static BasicInformable of() {return new BasicInformable();}

	public static Informable ofNonInformable() { return NON_INFORMABLE; }

	public static Notice noOpNotice() { return NO_OP; }

	private final List<NoticeListener> listeners;


	protected BasicInformable() {
		listeners = new ArrayList<>();
	}

	/* (non-Javadoc)
	 * @see crucible.crust.settings.api.Informable#informListeners(crucible.crust.settings.api.Notice)
	 */
	@Override
	public void informListeners(Notice notice) {
		Preconditions.checkNotNull(notice);
		// Compared by identity, so only the shared NO_OP instance is skipped.
		if (notice == NO_OP)
			return;
		ImmutableList<NoticeListener> listeners;
		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners while responding without changing this round or blocking other threads.
		synchronized(this.listeners) {
			listeners = ImmutableList.copyOf(this.listeners);
		}
		for(NoticeListener listener : listeners) {
			listener.respond(notice);
		}		
	}

	/* (non-Javadoc)
	 * @see crucible.crust.settings.api.Informable#addListener(crucible.crust.settings.api.NoticeListener)
	 */
	@Override
	public void addListener(NoticeListener listener) {
		Preconditions.checkNotNull(listener);
		synchronized(this.listeners) {
			// Removing first keeps each listener at most once: re-adding an existing listener
			// moves it to the end of the notification order.
			this.listeners.remove(listener);
			this.listeners.add(listener);
		}		
	}


	/* (non-Javadoc)
	 * @see crucible.crust.settings.api.Informable#removeListener(crucible.crust.settings.api.NoticeListener)
	 */

	@Override
	public void removeListener(NoticeListener listener) {
		Preconditions.checkNotNull(listener);
		synchronized(this.listeners) {
			listeners.remove(listener);
		}		
	}

	@Override 
	public String toString() {
		synchronized(this.listeners) {
			return listeners.size()+" listeners";
		}
	}

}
