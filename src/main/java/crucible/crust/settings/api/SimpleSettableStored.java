/*
 * A single stored value that can be set, with a notice carrying the new item.
 */
package crucible.crust.settings.api;

public interface SimpleSettableStored<T> extends SimpleStored<T>{
	public void setItem(T item);
	/**
	 *	@see SettableStored
	 * */
	public interface ItemChangeNotice<T> extends crucible.crust.settings.api.Notice{
		T getItem();
	}
}
