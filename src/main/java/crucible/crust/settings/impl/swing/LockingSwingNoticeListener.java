package crucible.crust.settings.impl.swing;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.NoticeListener;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * An implementation of the controlling logic that manages conversion between any possible notice and the correct
 * {@link EventListener} type. This implements several swing listener (or listener derivative) interfaces, including
 * {@link ActionListener}, {@link ChangeListener}, {@link DocumentListener}, {@link ItemListener}, {@link ListDataListener},
 * {@link ListSelectionListener}, {@link PropertyChangeListener}, {@link TableModelListener}, {@link WindowListener}
 * ,{@link WindowStateListener}, and {@link WindowFocusListener}.
 *
 *
 */
public final class LockingSwingNoticeListener
implements NoticeListener, ActionListener, ChangeListener, DocumentListener, ItemListener, ListDataListener,
    ListSelectionListener, PropertyChangeListener, TableModelListener, WindowListener, WindowStateListener,
    WindowFocusListener {

    /**
     * Sentinel compared by reference in every event method. With it, swing events are dropped, and
     * no handler interface check is made.
     */
    private static final EventListener KILL_LISTENER = new EventListener() {};

    /**
     * Return a listener that forwards notices and ignores all swing events.
     *
     * @param noticeListener the listener to forward notices to, not null
     * @return a new listener, not null
     * @throws NullPointerException if the parameter is null
     */
    public static LockingSwingNoticeListener of(final NoticeListener noticeListener) {
        // Each instance gets its own switch, so suppression applies only to tasks of this
        // listener.
        return new LockingSwingNoticeListener(noticeListener, KILL_LISTENER, new AtomicBoolean(false));
    }

    /**
     * Return a listener that forwards notices, and forwards swing events to the given event listener.
     *
     * @param noticeListener the listener to forward notices to, not null
     * @param handler the listener to forward swing events to, not null
     * @return a new listener, not null
     * @throws NullPointerException if either parameter is null
     */
    public static LockingSwingNoticeListener of(
        final NoticeListener noticeListener,
        final EventListener handler) {

        return new LockingSwingNoticeListener(noticeListener, handler, new AtomicBoolean(false));
    }

    /**
     * The listener that notices are forwarded to, not null.
     */
    private final NoticeListener noticeListener;
    /**
     * Must implement the listener interface of each event it will receive. This is checked only
     * when an event arrives, as an IllegalStateException.
     */
    private final EventListener handler;
    private final AtomicBoolean locked;

    /**
     * Construct and return a new listener of the given handler and switch.
     *
     * @param noticeListener the listener to forward notices to, not null
     * @param handler the listener to forward swing events to, not null
     * @param locked the switch that suppresses nested calls, not null.
     * @throws NullPointerException if any parameter is null
     */
    private LockingSwingNoticeListener(final NoticeListener noticeListener, final EventListener handler,
        final AtomicBoolean locked) {
        super();
        Preconditions.checkNotNull(noticeListener);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(locked);
        this.noticeListener = noticeListener;
        this.handler = handler;
        this.locked = locked;
    }

    @Override
    public void respond(final Notice n) {
        // Notices go through the same switch as swing events, so a notice raised while a swing
        // handler runs on this listener is dropped, and the reverse.
        invoke(() -> this.noticeListener.respond(n));
    }

    /** Run a task on the dispatch thread unless another task of this listener is already running.
     * 
     * @param task A task to run while holding the lock
     */
    protected void invoke(final Runnable task) {
        // IF we're not running on the dispatch thread:
        if (!EventQueue.isDispatchThread()) {
            // THEN enqueue to the dispatch thread:
            EventQueue.invokeLater(() -> invoke(task));
        } else {
            // Java monitors are reentrant. A nested call on the dispatch thread gets the monitor,
            // sees the switch set, and skips its task instead of deadlocking. The task is dropped,
            // not queued.
            synchronized (this.locked) {
                // Skip the task if it was triggered while another task is running
                if (!this.locked.get()) {
                    // The finally block clears the switch even if the task throws, so one failure
                    // does not silence later events; the exception still propagates.
                    try {
                        // Lock the main switch
                        this.locked.set(true);
                        // Run the report or task
                        task.run();
                    } finally {
                        // Release the main switch
                        this.locked.set(false);
                    }
                }
            }
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        // A handler lacking this interface fails here, before anything is queued or run.
        Preconditions.checkState(this.handler instanceof ActionListener);
        invoke(() -> ((ActionListener) this.handler).actionPerformed(e));
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof ChangeListener);
        invoke(() -> ((ChangeListener) this.handler).stateChanged(e));
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof DocumentListener);
        invoke(() -> ((DocumentListener) this.handler).insertUpdate(e));
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof DocumentListener);
        invoke(() -> ((DocumentListener) this.handler).removeUpdate(e));
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof DocumentListener);
        invoke(() -> ((DocumentListener) this.handler).changedUpdate(e));
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof ItemListener);
        invoke(() -> ((ItemListener) this.handler).itemStateChanged(e));
    }

    @Override
    public void intervalAdded(final ListDataEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof ListDataListener);
        invoke(() -> ((ListDataListener) this.handler).intervalAdded(e));

    }

    @Override
    public void intervalRemoved(final ListDataEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof ListDataListener);
        invoke(() -> ((ListDataListener) this.handler).intervalRemoved(e));
    }

    @Override
    public void contentsChanged(final ListDataEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof ListDataListener);
        invoke(() -> ((ListDataListener) this.handler).contentsChanged(e));
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof ListSelectionListener);
        invoke(() -> ((ListSelectionListener) this.handler).valueChanged(e));
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof PropertyChangeListener);
        invoke(() -> ((PropertyChangeListener) this.handler).propertyChange(evt));
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof TableModelListener);
        invoke(() -> ((TableModelListener) this.handler).tableChanged(e));
    }

    @Override
    public void windowOpened(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowListener);
        invoke(() -> ((WindowListener) this.handler).windowOpened(e));
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowListener);
        invoke(() -> ((WindowListener) this.handler).windowClosing(e));
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowListener);
        invoke(() -> ((WindowListener) this.handler).windowClosed(e));
    }

    @Override
    public void windowIconified(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowListener);
        invoke(() -> ((WindowListener) this.handler).windowIconified(e));
    }

    @Override
    public void windowDeiconified(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowListener);
        invoke(() -> ((WindowListener) this.handler).windowDeiconified(e));
    }

    @Override
    public void windowActivated(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowListener);
        invoke(() -> ((WindowListener) this.handler).windowActivated(e));
    }

    @Override
    public void windowDeactivated(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowListener);
        invoke(() -> ((WindowListener) this.handler).windowDeactivated(e));
    }

    @Override
    public void windowStateChanged(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowStateListener);
        invoke(() -> ((WindowStateListener) this.handler).windowStateChanged(e));
    }

    @Override
    public void windowGainedFocus(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowFocusListener);
        invoke(() -> ((WindowFocusListener) this.handler).windowGainedFocus(e));
    }

    @Override
    public void windowLostFocus(final WindowEvent e) {
        if (this.handler == KILL_LISTENER) {
            return;
        }
        Preconditions.checkState(this.handler instanceof WindowFocusListener);
        invoke(() -> ((WindowFocusListener) this.handler).windowLostFocus(e));
    }
}
