/*
 * A list that reports, reads and replaces a set of selected items.
 */
package crucible.crust.settings.api;

import java.util.List;

public interface SimpleMultiSelectable<T> extends SimpleListLike<T>{
	
	boolean isSelected(T item);
	List<T> getSelectedItems();
    void setSelectedItems(Iterable<? extends T> selectedItems);

}
