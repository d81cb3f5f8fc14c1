/*
 * A multi-selection list whose items can also be replaced; its notice carries both the selected
 * items and the items, and one view lacks setters.
 */
package crucible.crust.settings.api;

public interface SettableMultiSelectable<T> extends SimpleSettableMultiSelectable<T>, MultiSelectable<T>{

	public interface MultipleSelectionAndItemsChangeNotice<T> extends MultipleSelectionChangeNotice<T>, SettableListLike.ItemsChangeNotice<T>{
		
	}
	
	MultiSelectable<T> getUnsettableView();
	
	SettableMultiSelectable<T> getCopy();
	@Override
	SettableMultiSelectable<T> getView();
	
}
