/*
 * The simplest read-only holder: one item and its class.
 */
package crucible.crust.settings.api;

public interface SimpleStored<T> {
	Class<T> getItemType();
	T getItem();
}
