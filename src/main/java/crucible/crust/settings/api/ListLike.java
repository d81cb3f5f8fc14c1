/*
 * A typed item list that is stateful, copyable and viewable, with a SimpleListLike snapshot.
 */
package crucible.crust.settings.api;

public interface ListLike<T> extends SimpleListLike<T>, Stateful, Copyable, Viewable{
	public SimpleListLike<T> getSnapshot();
	public ListLike<T> getCopy();
	public ListLike<T> getView();
}
