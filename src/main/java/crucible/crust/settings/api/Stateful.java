/*
 * Exposes a state object that may be settable and may be serialized, with equality and hashing
 * redeclared.
 */
package crucible.crust.settings.api;

public interface Stateful{
	public Object getState();
	public boolean isStateSettable();
	public void setState(Object state);
	public boolean isSerializeState();
	
	@Override
	public int hashCode();
	@Override
	public boolean equals(Object obj);
}
