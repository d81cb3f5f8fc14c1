/*
 * Keeps an ordered collection's current contents as one immutable snapshot in an atomic reference,
 * and replaces the whole snapshot on each change. setItems and setState build a new snapshot and
 * swap it in through commandSet under the reference's monitor. When the contents differ,
 * commandSet also posts an undoable command, and listeners are informed after the monitor is
 * released. The factories make three kinds: an owner with its own reference, a copy holding the
 * source's snapshot in a new reference, and a view that reads and writes the source's reference,
 * so changes made through either one are seen by both.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.Command;
import crucible.crust.settings.api.SettableListLike;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.AbstractCommand;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SettableOrderedCollection<T> extends OrderedCollection<T>
        implements SettableListLike<T> {

    public static <T> SettableOrderedCollection<T> of(Class<T> itemType, Iterable<? extends T> items) {
        return of(ImmutableOrderedCollection.of(itemType, items), true);
    }

    public static <T> SettableOrderedCollection<T> of(Class<T> itemType, Iterable<? extends T> items,
                                                      boolean isSerializeState) {
        return of(ImmutableOrderedCollection.of(itemType, items), isSerializeState);
    }

    public static <T> SettableOrderedCollection<T> of(SimpleListLike<T> collection) {
        return of(collection, true);
    }

    /**
     * Each call makes a fresh reference seeded with an immutable copy of collection, and the
     * result starts ACTIVE.
     */
    public static <T> SettableOrderedCollection<T> of(SimpleListLike<T> collection, boolean isSerializeState) {
        AtomicReference<ImmutableOrderedCollection<T>> collectionReference = 
                new AtomicReference<ImmutableOrderedCollection<T>>(
                        ImmutableOrderedCollection.of(collection));
        return new SettableOrderedCollection<T>(Status.ACTIVE) {
            @Override
            protected AtomicReference<ImmutableOrderedCollection<T>> getCollectionReference() {
                return collectionReference;
            }

            @Override
            public boolean isSerializeState() {
                return isSerializeState;
            }

            @Override
            public SettableOrderedCollection<T> getCopy() {
                return ofCopy(this);
            }

            @Override
            public SettableOrderedCollection<T> getView() {
                return ofView(this);
            }
        };
    }

    /**
     * Copies the current snapshot and serialize flag into a new owner, then the status; later
     * changes to either side are not seen by the other.
     */
    public static <T> SettableOrderedCollection<T> ofCopy(OrderedCollection<T> source) {
        Preconditions.checkNotNull(source);
        SettableOrderedCollection<T> result = of(source.getSnapshot(), source.isSerializeState());
        result.setStatus(source.getStatus());
        return result;
    }

    /**
     * The view asks source for its reference on every access instead of holding its own, so sets
     * through the view and the source land in one place. Its getView wraps source itself, so views
     * of views don't stack.
     */
    public static <T> SettableOrderedCollection<T> ofView(SettableOrderedCollection<T> source) {
        Preconditions.checkNotNull(source);
        return new SettableOrderedCollection<T>(source) {
            @Override
            protected AtomicReference<ImmutableOrderedCollection<T>> getCollectionReference() {
                return source.getCollectionReference();
            }

            @Override
            public boolean isSerializeState() {
                return source.isSerializeState();
            }

            @Override
            public SettableOrderedCollection<T> getCopy() {
                return ofCopy(this);
            }

            @Override
            public SettableOrderedCollection<T> getView() {
                return ofView(source);
            }
        };
    }

    protected SettableOrderedCollection(Status status) {
        super(status);
    }

    protected SettableOrderedCollection(OrderedCollection<T> collection) {
        super(collection);
    }

    @Override
    public void setItems(Iterable<? extends T> items) {
        // Builds the snapshot with this collection's item type, swaps it in, then notifies only on
        // a real change. For example, replacing [a, b] with an equal [a, b] posts no command and
        // sends no notice.
        Preconditions.checkNotNull(items);
        ImmutableOrderedCollection<T> collection = ImmutableOrderedCollection.of(getItemType(), items);
        ImmutableOrderedCollection<T> previousCollection = commandSet(collection);
        informListeners(previousCollection, collection);
    }

    /**
     * Swaps collection in and returns what it replaced. When the two differ, it posts a command
     * whose do and undo reinstate collection or the previous snapshot through setAndInform. The
     * swap and the post share one monitor, so no other commandSet on this reference can
     * interleave. Listeners are not told here; callers do that after this returns.
     */
    protected ImmutableOrderedCollection<T> commandSet(final ImmutableOrderedCollection<T> collection) {
        final AtomicReference<ImmutableOrderedCollection<T>> reference = getCollectionReference();
        final ImmutableOrderedCollection<T> previousCollection;
        synchronized (reference) {
            previousCollection = reference.getAndSet(collection);
            if (!previousCollection.equals(collection)) {
                Command command = new AbstractCommand(orderedCollectionChangeNotice(previousCollection, collection)) {
                    @Override
                    public void doCommand() {
                        setAndInform(collection);
                    }

                    @Override
                    public void undoCommand() {
                        setAndInform(previousCollection);
                    }
                };
                post(command);
            }
        }
        return previousCollection;
    }
    
    /**
     * Used by the posted commands: it swaps without posting a further command, then informs
     * listeners outside the monitor.
     */
    protected void setAndInform(ImmutableOrderedCollection<T> collection) {
        AtomicReference<ImmutableOrderedCollection<T>> reference = getCollectionReference();
        ImmutableOrderedCollection<T> previousCollection;
        synchronized (reference) {
            previousCollection = reference.getAndSet(collection);
        }
        informListeners(previousCollection, collection);
    }

    protected void informListeners(ImmutableOrderedCollection<T> previousCollection, ImmutableOrderedCollection<T> collection) {
        if (!previousCollection.equals(collection)) {
            getInformable().informListeners(orderedCollectionChangeNotice(previousCollection, collection));
        }
    }
    
    @Override
    public final ImmutableOrderedCollection<T> getSnapshot() {
        // Reading under the writers' monitor means a read waits for any swap-and-post that is in
        // progress.
        AtomicReference<ImmutableOrderedCollection<T>> reference = getCollectionReference();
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
        Preconditions.checkNotNull(state);
        // Only the Iterable check is made here; the cast to Iterable<T> is unchecked, and the
        // items go to ImmutableOrderedCollection.of with this item type.
        Preconditions.checkArgument(state instanceof Iterable);
        ImmutableOrderedCollection<T> collection = 
                ImmutableOrderedCollection.of(getItemType(), (Iterable<T>)state);
        ImmutableOrderedCollection<T> previousCollection = commandSet(collection);
        informListeners(previousCollection, collection);
    }

    @Override
    public OrderedCollection<T> getUnsettableView() {
        return OrderedCollection.ofFixedView(this);
    }

    @Override
    public abstract SettableOrderedCollection<T> getCopy();

    @Override
    public abstract SettableOrderedCollection<T> getView();
    
    /**
     * Every read and write goes through this reference and synchronizes on it, so instances
     * sharing it share both the contents and the lock.
     */
    protected abstract AtomicReference<ImmutableOrderedCollection<T>> getCollectionReference();

    /**
     * Needs only the two snapshots. The notice reports the new items and prints as "previous ->
     * new".
     */
    public static <T> SettableListLike.ItemsChangeNotice<T> orderedCollectionChangeNotice(
            final ImmutableOrderedCollection<T> previousCollection, 
            final ImmutableOrderedCollection<T> newCollection) {
        return new SettableListLike.ItemsChangeNotice<T>() {
            @Override
            public ImmutableList<T> getItems() {
                return newCollection.getItems();
            }

            @Override
            public String toString() {
                return previousCollection + " -> " + newCollection;
            }
        };
    }
}
