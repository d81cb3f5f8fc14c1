/*
 * Read-only stored value whose current state comes from getSnapshot, plus the value equality
 * shared by all stored items. ofFixed freezes one ImmutableValue, while ofFixedView forwards every
 * read to its source, so a fixed view over a settable item follows later sets. Getters, equality,
 * hash and text all delegate to the snapshot, and setState refuses changes unless a subclass
 * overrides it.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.SimpleStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Stored;
import crucible.crust.settings.impl.simple.ImmutableValue;

public abstract class StoredItem<T> extends AbstractControllable 
        implements Stored<T> {

    /**
     * Takes an immutable copy of value once; the result never changes and starts ACTIVE.
     */
    public static <T> StoredItem<T> ofFixed(SimpleStored<T> value, boolean isSerializeState) {
        final ImmutableValue<T> immutableValue = ImmutableValue.of(value);
        return new StoredItem<T>(Status.ACTIVE) {
            @Override
            public ImmutableValue<T> getSnapshot() {
                return immutableValue;
            }

            @Override
            public boolean isSerializeState() {
                return isSerializeState;
            }

            @Override
            public StoredItem<T> getCopy() {
                return ofFixedCopy(this);
            }

            @Override
            public StoredItem<T> getView() {
                return ofFixedView(this);
            }
        };
    }

    /**
     * Freezes the source's current snapshot and copies its serialize flag and status; a copy of a
     * view no longer follows the view's source.
     */
    protected static <T> StoredItem<T> ofFixedCopy(StoredItem<T> source) {
        Preconditions.checkNotNull(source);
        StoredItem<T> result = ofFixed(source.getSnapshot(), source.isSerializeState());
        result.setStatus(source.getStatus());
        return result;
    }

    /**
     * Forwards the snapshot and serialize flag to source on every call; getView wraps source, so
     * views don't nest.
     */
    protected static <T> StoredItem<T> ofFixedView(StoredItem<T> source) {
        return new StoredItem<T>(source) {
            @Override
            public ImmutableValue<T> getSnapshot() {
                return source.getSnapshot();
            }

            @Override
            public boolean isSerializeState() {
                return source.isSerializeState();
            }

            @Override
            public StoredItem<T> getCopy() {
                return ofFixedCopy(this);
            }

            @Override
            public StoredItem<T> getView() {
                return ofFixedView(source);
            }
        };
    }

    protected StoredItem(Status status) {
        super(status);
    }

    protected StoredItem(StoredItem<T> source) {
        super(source);
    }

    @Override
    public Class<T> getItemType() {
        return getSnapshot().getItemType();
    }

    @Override
    public T getItem() {
        return getSnapshot().getItem();
    }

    /**
     * The serialized state is the bare item, which is the form SettableStoredItem.setState casts
     * back.
     */
    @Override
    public T getState() {
        return getSnapshot().getItem();
    }

    @Override
    public boolean isStateSettable() {
        return false;
    }

    /**
     * Fixed items reject state restores; the settable subclass overrides both this and
     * isStateSettable.
     */
    @Override
    public void setState(Object state) {
        throw new IllegalStateException();
    }

    @Override
    public abstract ImmutableValue<T> getSnapshot();

    @Override
    public abstract StoredItem<T> getCopy();

    @Override
    public abstract StoredItem<T> getView();

    /**
     * Final, so every stored item hashes by its snapshot alone: 31 * 1 + the snapshot hash. For
     * example, a snapshot hash of 5 gives 36. A settable item's hash changes whenever its value
     * does.
     */
    @Override
    public final int hashCode() {
        // TODO implicit dependency on ImmutableValue implementation
        final int prime = 31;
        int result = 1;
        result = prime * result + getSnapshot().hashCode();
        return result;
    }

    /**
     * Final and based only on the snapshot, so fixed items, settable items, copies and views are
     * equal whenever their current values are, regardless of status or serialize flag.
     */
    @Override
    public final boolean equals(Object obj) {
        // TODO implicit dependency on ImmutableValue implementation
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoredItem<?>)) {
            return false;
        }
        StoredItem<?> other = (StoredItem<?>) obj;
        return getSnapshot().equals(other.getSnapshot());
    }

    @Override
    public String toString() {
        return getSnapshot().toString();
    }
}
