package crucible.crust.settings.impl;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Versionable;
import crucible.crust.settings.api.Viewable;
import crucible.crust.settings.impl.controllable.GUICreator;

import java.util.List;

/**
 * AbstractConfigurable provides essential methods for implementing the Configurable interface
 * by keeping local references to Versionable, Keyed and GUICreator
 * constructor instances.  Other fields must be maintained in subclasses.
 * <p>
 * 
 * */
public abstract class AbstractConfigurable extends AbstractViewable implements Configurable{

	private final Versionable versionable;
	private final Keyed<Object> keyed;
	private final GUICreator guiCreator;
	
	/**
	 * New instances start as ACTIVE and get their own listener set.
	 */
	protected AbstractConfigurable(Versionable versionable, Keyed<Object> keyed, GUICreator guiCreator){
		super(Status.ACTIVE);
		this.versionable = versionable;
		this.keyed = keyed;
		this.guiCreator  = guiCreator;
	}

	/**
	 * The copy shares the source's Keyed, GUICreator and Informable, but holds its status in a
	 * separate reference.
	 */
	protected AbstractConfigurable(AbstractConfigurable source){
		super(source);
		this.versionable = source.versionable;
		this.keyed = source.keyed;
		this.guiCreator = source.guiCreator;
	}

	@Override
	public Versionable getVersion() {
		return versionable;
	}
	
	@Override
	public Object createGUI(Viewable parentViewable) {
		// Goes through getGUICreator, so a subclass override changes which creator builds the GUI.
		return getGUICreator().createGUI(this, parentViewable);
	}
	
	/**
	 * Hook for context specific command setting; does nothing by default.
	 */
	@Override
	public void selectCommandContext() {
	}
	
	@Override
	public AbstractConfigurable getCopy() {
		// The subclass builds the instance, then addStatefulControls runs before
		// addStatusControls.
		AbstractConfigurable result = createCopy();
		result.addStatefulControls();
		result.addStatusControls();
		return result;
	}
	

	@Override
	public AbstractConfigurable getView() {
		// Views skip addStatefulControls and run only the status hook.
		AbstractConfigurable result = createView();
		result.addStatusControls();
		return result;
	}

	protected Keyed<Object> getKeyed(){
		return keyed;
	}
	
	protected GUICreator getGUICreator(){
		return guiCreator;
	}
	

	/**
	 * Creates the subclass instance returned by getCopy.
	 */
	protected abstract AbstractConfigurable createCopy();
	/**
	 * Creates the subclass instance returned by getView.
	 */
	protected abstract AbstractConfigurable createView();

	/**
	 * Hook called by getCopy (but not getView) to add state controls; does nothing by default.
	 */
	protected void addStatefulControls(){		
	}

	/**
	 * Hook called by getCopy and getView to add status controls; does nothing by default.
	 */
	protected void addStatusControls() {		
	}

	////////////Simple keyed delegations/////////////////
	
	@Override
	public boolean containsKey(ControlKey<?> key) {
		// Every key and state call routes through getKeyed, so overriding it redirects all of
		// these delegates.
		return getKeyed().containsKey(key);
	}

	@Override
	public List<ControlKey<? extends Object>> getKeys() {
		return getKeyed().getKeys();
	}

	@Override
	public Class<Object> getItemType() {
		return getKeyed().getItemType();
	}

	@Override
	public <V1> V1 getItem(ControlKey<V1> key) {
		return getKeyed().getItem(key);
	}

	@Override
	public SimpleKeyed<Object> getSnapshot() {
		return getKeyed().getSnapshot();
	}

	/////////Stateful Delegations /////////////

	@Override
	public Object getState() {
		return getKeyed().getState();
	}

	@Override
	public boolean isStateSettable() {
		return getKeyed().isStateSettable();
	}

	@Override
	public void setState(Object state) {
		getKeyed().setState(state);
	}

	@Override
	public boolean isSerializeState() {
		return getKeyed().isSerializeState();
	}
	
	@Override
	public String toString(){
		// Two instances that share one Keyed print the same text.
		return getKeyed().toString();
	}
	
	
}
