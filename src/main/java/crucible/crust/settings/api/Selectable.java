/*
 * A list with one selected item that is also stateful, copyable, viewable and controllable; its
 * notice carries the selection.
 */
package crucible.crust.settings.api;

public interface Selectable<T> extends SimpleSelectable<T>, ListLike<T>, Controllable{

	public interface SelectionChangeNotice<T> extends Notice{
		T getSelectedItem();
	}
	
	@Override
	public SimpleSelectable<T> getSnapshot();
	@Override
	public Selectable<T> getCopy();
	@Override
	public Selectable<T> getView();
}
