/*
 * A keyed collection that is stateful, copyable and viewable, with a read-only SimpleKeyed
 * snapshot.
 */
package crucible.crust.settings.api;

public interface Keyed<V> extends SimpleKeyed<V>, Stateful, Copyable, Viewable{
	SimpleKeyed<V> getSnapshot();
	Keyed<V> getCopy();
	Keyed<V> getView();
}
