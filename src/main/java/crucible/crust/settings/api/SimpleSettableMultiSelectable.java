/*
 * A multi-selection list whose items can also be replaced.
 */
package crucible.crust.settings.api;

public interface SimpleSettableMultiSelectable<T> extends SimpleMultiSelectable<T>, SimpleSettableListLike<T>{

}
