/*
 * Anything that can return a copy of itself as a Copyable.
 */
package crucible.crust.settings.api;

public interface Copyable{
	Copyable getCopy();
}
