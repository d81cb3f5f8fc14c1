/*
 * Joins the plain act() action with the status and listener support of Viewable.
 */
package crucible.crust.settings.api;

public interface Actionable extends SimpleActionable, Viewable{
	
}
