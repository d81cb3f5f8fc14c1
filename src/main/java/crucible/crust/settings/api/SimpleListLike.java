/*
 * The simplest read-only list: its item class and its items.
 */
package crucible.crust.settings.api;

import java.util.List;

public interface SimpleListLike<T>{
	Class<T> getItemType();
	List<T> getItems();
}
