/*
 * Read access to items by ControlKey, where getItem's return type follows the key's type
 * parameter.
 */
package crucible.crust.settings.api;

import java.util.List;

public interface SimpleKeyed<V>{
	boolean containsKey(ControlKey<?> key);
	List<ControlKey<? extends V>> getKeys();
	Class<V> getItemType();
	<V1> V1 getItem(ControlKey<V1> key);
}
