/*
 * A keyed settings group with a version, a GUI builder and a command-context hook, whose copies
 * and views stay Configurable.
 */
package crucible.crust.settings.api;

public interface Configurable extends Keyed<Object>{
	Versionable getVersion();
	Object createGUI(Viewable parentViewable);
	void selectCommandContext();
	@Override
	Configurable getCopy();
	@Override
	Configurable getView();
	
}
