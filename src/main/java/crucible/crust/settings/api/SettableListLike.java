/*
 * A controllable list whose items can be replaced, with a notice carrying the new items and a
 * ListLike view that has no setter.
 */
package crucible.crust.settings.api;

import java.util.List;

public interface SettableListLike<T> extends SimpleSettableListLike<T>, ListLike<T>, Controllable{
	
	public interface ItemsChangeNotice<T> extends crucible.crust.settings.api.Notice{
		
		public List<T> getItems();
		
	}

	ListLike<T> getUnsettableView();
	
	@Override
	SettableListLike<T> getCopy();
	@Override
	SettableListLike<T> getView();
}
