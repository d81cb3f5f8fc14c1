/*
 * An operation that can be done and undone, and that carries a Notice.
 */
package crucible.crust.settings.api;

public interface Command {
	Notice getNotice();
	void doCommand();
	void undoCommand();
}
