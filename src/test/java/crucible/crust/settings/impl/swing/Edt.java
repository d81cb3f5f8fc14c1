package crucible.crust.settings.impl.swing;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs test code on the event dispatch thread, where the widgets' notice listeners run at once
 * instead of being queued.
 */
public final class Edt {
	public interface Task {
		void run() throws Exception;
	}

	public static void run(Task task) throws Exception {
		Exception[] failure = {null};
		try {
			EventQueue.invokeAndWait(() -> {
				try {
					task.run();
				} catch (Exception e) {
					failure[0] = e;
				}
			});
		} catch (InvocationTargetException e) {
			throw (Error) e.getCause();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private Edt() {
	}
}
