/*
 * A typed key for a control, with an id, a label and an item class; equality, hashing and text are
 * redeclared for implementations to define.
 */
package crucible.crust.settings.api;

public interface ControlKey<V>{
	@Override
	public int hashCode();
	@Override
	public boolean equals(Object obj);
	public String getId();
	public String getLabel();
	public Class<V> getItemType();
	@Override
	public String toString();
}
