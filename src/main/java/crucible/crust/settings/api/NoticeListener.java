/*
 * A callback that is handed each Notice sent to it.
 */
package crucible.crust.settings.api;

public interface NoticeListener{
	void respond(Notice message);
}
