/*
 * Holds a Status in an atomic reference alongside an Informable, and sends listeners a
 * StatusChangeNotice only when setStatus replaces the status with a different value. The copy
 * constructor takes the source's current status but shares its Informable, so listeners registered
 * on the source also hear status changes made on the copy.
 */
package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Informable;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Viewable;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractViewable implements Viewable{

	/**
	 * Atomic so that concurrent setStatus calls each get back the exact status they replaced.
	 */
	private final AtomicReference<Status> status;
	private final Informable informable;

	protected AbstractViewable(Status status){
		this.status = new AtomicReference<>(Preconditions.checkNotNull(status));
		this.informable = BasicInformable.of();
	}

	protected AbstractViewable(AbstractViewable source) {
		this.status = new AtomicReference<>(source.getStatus());
		this.informable = source.getInformable();
	}

	@Override
	public final Informable getInformable(){
		return informable;
	}

	/**
	 * Identity comparison suffices for enum values: setting ACTIVE on an ACTIVE item sends
	 * nothing, while ACTIVE to HIDDEN sends one notice.
	 */
	protected final void informListeners(Status initialStatus, Status status){
		if(initialStatus != status){
			getInformable().informListeners(statusChange(initialStatus, status));
		}
	}

	@Override
	public final Status getStatus() {
		return status.get();
	}

	@Override
	public void setStatus(Status status) {
		Preconditions.checkNotNull(status);
		Status initialStatus = getAndSetStatus(status);
		informListeners(initialStatus, status);
	}

	/**
	 * Swaps in the new status and returns the old one in one atomic step, without notifying;
	 * setStatus pairs it with informListeners.
	 */
	protected final Status getAndSetStatus(Status status) {
		Preconditions.checkNotNull(status);
		return this.status.getAndSet(status);
	}

	protected final Viewable.StatusChangeNotice statusChange(final Status initialStatus, final Status status){
		return new Viewable.StatusChangeNotice() {
			@Override
			public Status getStatus() {
				return status;
			}
			@Override
			public String toString(){
				// Yields the owner's text followed by the transition, such as "<owner> ACTIVE ->
				// HIDDEN".
				return AbstractViewable.this.toString() + " " + initialStatus + " -> " + status;
			}
		};
	}

	
}
