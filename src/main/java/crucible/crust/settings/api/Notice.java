/*
 * A message given to listeners; toString is redeclared so implementations describe the change.
 */
package crucible.crust.settings.api;

public interface Notice{

	@Override
	String toString();
}
