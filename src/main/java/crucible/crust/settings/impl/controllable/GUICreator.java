/*
 * Declares the callback that builds a user-interface object for a configurable within a parent
 * viewable.
 */
package crucible.crust.settings.impl.controllable;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.Viewable;

public interface GUICreator {
	public Object createGUI(Configurable configurable, Viewable parentViewable);
}
