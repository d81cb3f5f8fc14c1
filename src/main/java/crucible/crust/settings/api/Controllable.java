/*
 * Exposes the Commandable through which commands reach this item.
 */
package crucible.crust.settings.api;

public interface Controllable{
	Commandable getCommandable();
}
