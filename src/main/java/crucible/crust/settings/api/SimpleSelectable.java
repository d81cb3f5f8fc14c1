/*
 * A list that reports, reads and sets one selected item.
 */
package crucible.crust.settings.api;

public interface SimpleSelectable<T> extends SimpleListLike<T> {

	boolean isSelected(T item);
    T getSelectedItem();
    void setSelectedItem(T selectedItem);
}
