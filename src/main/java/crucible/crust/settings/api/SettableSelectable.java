/*
 * A single-selection list whose items can also be replaced; its notice carries both the selection
 * and the items, and one view lacks setters.
 */
package crucible.crust.settings.api;

public interface SettableSelectable<T> extends SimpleSettableSelectable<T>, Selectable<T>{

	public interface SelectionAndItemsChangeNotice<T> extends SelectionChangeNotice<T>, SettableListLike.ItemsChangeNotice<T>{
		
	}
	
	Selectable<T> getUnsettableView();
	
	@Override
	SettableSelectable<T> getCopy();
	@Override
	SettableSelectable<T> getView();
}
