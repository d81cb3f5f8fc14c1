/*
 * A stored value that is stateful, copyable and viewable, with a SimpleStored snapshot.
 */
package crucible.crust.settings.api;

public interface Stored<T> extends SimpleStored<T>, Stateful, Copyable, Viewable{
	SimpleStored<T> getSnapshot();
	
	Stored<T> getCopy();
	
	Stored<T> getView();
}
