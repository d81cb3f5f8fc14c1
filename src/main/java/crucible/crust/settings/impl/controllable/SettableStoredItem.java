/*
 * Keeps a single stored value as an immutable snapshot in an atomic reference and replaces it on
 * each set. setItem and setState build a new ImmutableValue of the item's type. commandSet swaps
 * it in under the reference's monitor and posts an undoable command when the value differs, and
 * listeners are told afterwards, outside the monitor. The factories give an owner, a copy with its
 * own reference, and a view sharing the source's reference. getUnsettableView wraps this instance
 * read-only through StoredItem.ofFixedView.
 */
package crucible.crust.settings.impl.controllable;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.SimpleSettableStored;
import crucible.crust.settings.api.SimpleStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.AbstractCommand;
import crucible.crust.settings.impl.simple.ImmutableValue;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SettableStoredItem<T> extends StoredItem<T> implements SettableStored<T> {

    /**
     * Unlike the collection and selection factories, this takes the status from the caller instead
     * of starting ACTIVE.
     */
    public static <T> SettableStoredItem<T> of(SimpleStored<T> value, Status status, boolean isSerializeState) {
        final AtomicReference<ImmutableValue<T>> reference = 
                new AtomicReference<ImmutableValue<T>>(ImmutableValue.of(value));
        return new SettableStoredItem<T>(status) {
            @Override
            protected AtomicReference<ImmutableValue<T>> getValueReference() {
                return reference;
            }

            @Override
            public boolean isSerializeState() {
                return isSerializeState;
            }

            @Override
            public SettableStoredItem<T> getCopy() {
                return ofCopy(this);
            }

            @Override
            public SettableStoredItem<T> getView() {
                return ofView(this);
            }
        };
    }

    /**
     * Passes the source's status straight to of, so no setStatus call follows; the copy's
     * reference is separate from the source's.
     */
    public static <T> SettableStoredItem<T> ofCopy(StoredItem<T> source) {
        return of(source.getSnapshot(), source.getStatus(), source.isSerializeState());
    }

    /**
     * The view fetches source's reference on every call; its own getView wraps source, so views
     * don't nest.
     */
    public static <T> SettableStoredItem<T> ofView(SettableStoredItem<T> source) {
        return new SettableStoredItem<T>(source) {
            @Override
            protected AtomicReference<ImmutableValue<T>> getValueReference() {
                return source.getValueReference();
            }

            @Override
            public boolean isSerializeState() {
                return source.isSerializeState();
            }

            @Override
            public SettableStoredItem<T> getCopy() {
                return ofCopy(this);
            }

            @Override
            public SettableStoredItem<T> getView() {
                return ofView(source);
            }
        };
    }

    protected SettableStoredItem(Status status) {
        super(status);
    }

    protected SettableStoredItem(StoredItem<T> value) {
        super(value);
    }

    @Override
    public void setItem(T value) {
        // For example, setting 5 while the snapshot already holds an equal 5 posts no command and
        // informs nobody; any different value does both.
        ImmutableValue<T> newValue = ImmutableValue.of(getItemType(), value);
        ImmutableValue<T> previousValue = commandSet(newValue);
        informListeners(previousValue, newValue);
    }

    /**
     * Returns the replaced snapshot. When it differs from newValue, a command is posted whose do
     * and undo reinstate newValue or previousValue via setAndInform. Swap and post share the
     * monitor, so no other commandSet on this reference interleaves.
     */
    protected ImmutableValue<T> commandSet(final ImmutableValue<T> newValue) {
        final AtomicReference<ImmutableValue<T>> reference = getValueReference();
        final ImmutableValue<T> previousValue;
        synchronized (reference) {
            previousValue = reference.getAndSet(newValue);
            if (!previousValue.equals(newValue)) {
                Command command = new AbstractCommand(valueSetNotice(previousValue, newValue)) {
                    @Override
                    public void doCommand() {
                        setAndInform(newValue);
                    }

                    @Override
                    public void undoCommand() {
                        setAndInform(previousValue);
                    }
                };
                post(command);
            }
        }
        return previousValue;
    }
    
    /**
     * Used by the commands: it swaps without posting a further command and informs listeners once
     * the monitor is released.
     */
    protected void setAndInform(ImmutableValue<T> value) {
        AtomicReference<ImmutableValue<T>> reference = getValueReference();
        ImmutableValue<T> previousValue;
        synchronized (reference) {
            previousValue = reference.getAndSet(value);
        }
        informListeners(previousValue, value);
    }

    protected void informListeners(ImmutableValue<T> previousValue, ImmutableValue<T> newValue) {
        if (!previousValue.equals(newValue)) {
            getInformable().informListeners(valueSetNotice(previousValue, newValue));
        }
    }
    
    /**
     * Reads under the writers' monitor, so a read waits for any swap-and-post in progress.
     */
    @Override
    public final ImmutableValue<T> getSnapshot() {
        AtomicReference<ImmutableValue<T>> reference = getValueReference();
        synchronized (reference) {
            return reference.get();
        }
    }

    @Override
    public boolean isStateSettable() {
        return true;
    }

    @Override
    public void setState(Object state) {
        Class<T> valueType = getItemType();
        // Class.cast throws ClassCastException when state is not of the item type. A null state
        // passes the cast and goes on to ImmutableValue.of.
        ImmutableValue<T> newValue = ImmutableValue.of(valueType, valueType.cast(state));
        ImmutableValue<T> previousValue = commandSet(newValue);
        informListeners(previousValue, newValue);
    }

    @Override
    public StoredItem<T> getUnsettableView() {
        return StoredItem.ofFixedView(this);
    }

    @Override
    public abstract SettableStoredItem<T> getCopy();

    @Override
    public abstract SettableStoredItem<T> getView();
    
    /**
     * All reads and writes go through this reference and lock on it; views return the source's
     * reference.
     */
    protected abstract AtomicReference<ImmutableValue<T>> getValueReference();

    /**
     * Unlike the collection's static builder, this is an instance method. The notice reports the
     * new item and prints as "previous -> new".
     */
    protected SimpleSettableStored.ItemChangeNotice<T> valueSetNotice(final ImmutableValue<T> previousValue, final ImmutableValue<T> newValue) {
        return new SimpleSettableStored.ItemChangeNotice<T>() {
            @Override
            public T getItem() {
                return newValue.getItem();
            }

            @Override
            public String toString() {
                return previousValue + " -> " + newValue;
            }
        };
    }
}
