/*
 * A list with several selected items that is also stateful, copyable, viewable and controllable;
 * its nested notice carries the selected items.
 */
package crucible.crust.settings.api;

import java.util.List;

public interface MultiSelectable<T>  extends SimpleMultiSelectable<T>, ListLike<T>, Controllable{
	
	public interface MultipleSelectionChangeNotice<T> extends Notice{
		List<T> getSelectedItems();
	}
	
	@Override
	SimpleMultiSelectable<T> getSnapshot();
	@Override
	MultiSelectable<T> getCopy();
	@Override
	MultiSelectable<T> getView();
}
