/*
 * Holds a selection, meaning an immutable collection plus its selected item, in an atomic
 * reference and replaces it whole on each change. The factories mirror those of the ordered
 * collection: an owner with a new reference, a copy of the current snapshot and status, and a view
 * sharing the source's reference. Writers build a new ImmutableSelection, pass it to commandSet
 * and then inform listeners with the previous and new selections.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;
import crucible.crust.settings.impl.simple.ImmutableSelection;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SettableSelection<T> extends Selection<T>
        implements SettableSelectable<T> {

    public static <T> SettableSelection<T> of(SimpleListLike<T> items, T selectedItem) {
        return of(items, selectedItem, true);
    }

    /**
     * Seeds a new reference from an immutable copy of items and selectedItem; the result starts
     * ACTIVE.
     */
    public static <T> SettableSelection<T> of(SimpleListLike<T> items, T selectedItem, boolean isSerializeState) {
        ImmutableOrderedCollection<T> immutableCollection = ImmutableOrderedCollection.of(items);
        final AtomicReference<ImmutableSelection<T>> reference = 
                new AtomicReference<ImmutableSelection<T>>(ImmutableSelection.of(immutableCollection, selectedItem));
        return new SettableSelection<T>(Status.ACTIVE) {
            @Override
            protected AtomicReference<ImmutableSelection<T>> getSelectionReference() {
                return reference;
            }

            @Override
            public boolean isSerializeState() {
                return isSerializeState;
            }

            @Override
            public SettableSelection<T> getCopy() {
                return ofCopy(this);
            }

            @Override
            public SettableSelection<T> getView() {
                return ofView(this);
            }
        };
    }

    /**
     * Rebuilds the selection from the snapshot's collection and selected item, then copies the
     * status; the copy owns a separate reference.
     */
    public static <T> SettableSelection<T> ofCopy(Selection<T> source) {
        Preconditions.checkNotNull(source);
        ImmutableSelection<T> immutableSelection = source.getSnapshot();
        SettableSelection<T> result = of(immutableSelection.getCollection(), immutableSelection.getSelectedItem(), source.isSerializeState());
        result.setStatus(source.getStatus());
        return result;
    }

    public static <T> SettableSelection<T> ofView(SettableSelection<T> source) {
        Preconditions.checkNotNull(source);
        // The reference is fetched once, when the view is made; from then on the view and source
        // share it.
        final AtomicReference<ImmutableSelection<T>> reference = source.getSelectionReference();
        return new SettableSelection<T>(source) {
            @Override
            protected AtomicReference<ImmutableSelection<T>> getSelectionReference() {
                return reference;
            }

            @Override
            public boolean isSerializeState() {
                return source.isSerializeState();
            }

            @Override
            public SettableSelection<T> getCopy() {
                return ofCopy(this);
            }

            @Override
            public SettableSelection<T> getView() {
                return ofView(source);
            }
        };
    }

    protected SettableSelection(Status status) {
        super(status);
    }

    protected SettableSelection(Selection<? extends T> source) {
        super(source);
    }

    @Override
    public void setItems(Iterable<? extends T> items) {
        Preconditions.checkNotNull(items);
        // Reading the previous selection, building the new one and calling commandSet all happen
        // inside the reference's monitor, so the selected item carried over is the one current at
        // the swap. The new collection keeps the previous item type, and getValidSelection derives
        // the selection from it and the old selected item.
        final AtomicReference<ImmutableSelection<T>> reference = getSelectionReference();
        ImmutableSelection<T> previousSelection;
        ImmutableSelection<T> selection;
        synchronized (reference) {
            previousSelection = reference.get();
            ImmutableOrderedCollection<T> collection = 
                    ImmutableOrderedCollection.of(previousSelection.getItemType(), items);
            selection = 
                    getValidSelection(collection, previousSelection.getSelectedItem());
            commandSet(selection);
        }
        // Listeners are informed only after the monitor is released.
        informListeners(previousSelection, selection);
    }

    @Override
    public void setState(Object state) {
        Preconditions.checkNotNull(state);
        // Serialized state must be a Map. Its String-keyed cast is unchecked, and
        // ImmutableSelection.of reads it with this item type.
        Preconditions.checkArgument(state instanceof Map);
        Map<String, ?> map = (Map<String,?>)state;
        ImmutableSelection<T> selection = ImmutableSelection.of(getItemType(), map);
        ImmutableSelection<T> previousSelection = commandSet(selection);
        informListeners(previousSelection, selection);
    }

    /**
     * Hands out Selection.ofFixedView over this instance rather than a copy.
     */
    @Override
    public Selection<T> getUnsettableView() {
        return Selection.ofFixedView(this);
    }

    @Override
    public abstract SettableSelection<T> getCopy();

    @Override
    public abstract SettableSelection<T> getView();
}
