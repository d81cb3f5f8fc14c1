/*
 * Takes posted Commands and keeps NoticeListeners that can be added or removed.
 */
package crucible.crust.settings.api;

public interface Commandable{
	void post(Command command);
	void addListener(NoticeListener listener);
	void removeListener(NoticeListener listener);
}
