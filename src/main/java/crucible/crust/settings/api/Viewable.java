package crucible.crust.settings.api;

/**
 * An item which has a Status and an Informable that tells listeners about changes.
 * */
public interface Viewable{
	
	/**
	 * AbstractViewable sends this only when the status actually changes.
	 */
	public interface StatusChangeNotice extends crucible.crust.settings.api.Notice{
		Status getStatus();
	}
	
	Informable getInformable();
	Viewable getView();
	Status getStatus();
	void setStatus(Status status);
}
