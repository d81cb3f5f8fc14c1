/*
 * A single-selection list whose items can also be replaced.
 */
package crucible.crust.settings.api;

public interface SimpleSettableSelectable<T> extends SimpleSelectable<T>, SimpleSettableListLike<T>{

}
