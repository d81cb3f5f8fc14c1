/*
 * A simple list whose items can be replaced from any Iterable.
 */
package crucible.crust.settings.api;

public interface SimpleSettableListLike<T> extends SimpleListLike<T>{
	void setItems(Iterable<? extends T> item);
}
