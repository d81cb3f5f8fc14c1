/*
 * A stored value that can be set and controlled, with a Stored view that has no setter.
 */
package crucible.crust.settings.api;

public interface SettableStored<T> extends SimpleSettableStored<T>, Stored<T>, Controllable{
	Stored<T> getUnsettableView();
	@Override
	SettableStored<T> getCopy();
	@Override
	SettableStored<T> getView();
}
