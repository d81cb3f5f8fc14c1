/*
 * Passes Notices to NoticeListeners that can be added and removed.
 */
package crucible.crust.settings.api;

public interface Informable {
	void informListeners(Notice message);
	void addListener(NoticeListener listener);
	void removeListener(NoticeListener listener);
}
