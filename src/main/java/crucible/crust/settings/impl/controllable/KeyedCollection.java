/*
 * Provides a read-only keyed collection where every query is answered from an immutable snapshot.
 * ofFixed freezes a given collection into a new active instance. ofFixedView wraps a source and
 * forwards its snapshot and serialization flag. ofFixedCopy builds a new fixed instance from the
 * source's snapshot and status. Equality, hashing and toString all depend only on the snapshot.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.api.Stateful;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.simple.ImmutableKeyValueCollection;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Partial implementation of {@code Keyed} backed by an immutable snapshot of its items.
 * The snapshot is used as a backing data collection for the implemented methods,
 * so {@link #setState(Object)} is intentionally not supported.
 *
 * @param <V> the item type
 */
public abstract class KeyedCollection<V> extends AbstractControllable implements Keyed<V> {

	public static <V> KeyedCollection<V> ofFixed(SimpleKeyed<V> collection) {
		// The snapshot is taken once here, so every later read of this instance sees the same
		// contents.
		final ImmutableKeyValueCollection<V> immutableCollection = ImmutableKeyValueCollection.of(collection);
		return new KeyedCollection<V>(Status.ACTIVE) {
			@Override
			public ImmutableKeyValueCollection<V> getSnapshot() {
				return immutableCollection;
			}

			@Override
			public boolean isSerializeState() {
				return false;
			}

			@Override
			public KeyedCollection<V> getCopy() {
				return ofFixedCopy(this);
			}

			@Override
			public KeyedCollection<V> getView() {
				return ofFixedView(this);
			}
		};
	}
	public static <V> KeyedCollection<V> ofFixedCopy(KeyedCollection<V> source) {
		Preconditions.checkNotNull(source);
		// The copy is a new fixed instance holding the source's snapshot; only the status is
		// carried over, by the next line.
		KeyedCollection<V> result = ofFixed(source.getSnapshot());
		result.setStatus(source.getStatus());
		return result;
	}
	public static <V> KeyedCollection<V> ofFixedView(KeyedCollection<V> source) {
		Preconditions.checkNotNull(source);
		return new KeyedCollection<V>(source) {
			@Override
			public ImmutableKeyValueCollection<V> getSnapshot() {
				return source.getSnapshot();
			}

			@Override
			public boolean isSerializeState() {
				return source.isSerializeState();
			}

			@Override
			public KeyedCollection<V> getCopy() {
				return ofFixedCopy(this);
			}

			@Override
			public KeyedCollection<V> getView() {
				// The view is built on the original source rather than on this view, so a view of
				// a view forwards straight to the first source.
				return ofFixedView(source);
			}
		};
	}

	protected KeyedCollection(Status status) {
		super(status);
	}

	protected KeyedCollection(KeyedCollection<V> source) {
		super(source);
	}

	@Override
	public boolean containsKey(ControlKey<?> key) {
		return getSnapshot().containsKey(key);
	}

	@Override
	public List<ControlKey<? extends V>> getKeys() {
		return getSnapshot().getKeys();
	}

	@Override
	public Class<V> getItemType() {
		return getSnapshot().getItemType();
	}

	@Override
	public <V1> V1 getItem(ControlKey<V1> key) {
		return getSnapshot().getItem(key);
	}

	@Override
	public SortedMap<String, Object> getState() {
		SortedMap<String, Object> state = new TreeMap<>();
		// Items that are not Stateful are skipped; the TreeMap orders entries by key id, so keys
		// "b" (Stateful, state 2) and "a" (plain) give {b=2}.
		for (ControlKey<? extends V> key : getKeys()) {
			V value = getItem(key);
			if (value instanceof Stateful) {
				state.put(key.getId(), ((Stateful) value).getState());
			}
		}
		return state;
	}

	@Override
	public boolean isStateSettable() {
		return false;
	}

	@Override
	public void setState(Object state) {
		throw new UnsupportedOperationException();
	}

	@Override
	public abstract ImmutableKeyValueCollection<V> getSnapshot();

	@Override
	public abstract KeyedCollection<V> getCopy();

	@Override
	public abstract KeyedCollection<V> getView();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 + the snapshot's hash code, which matches equals comparing only snapshots.
		result = prime * result + getSnapshot().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Any KeyedCollection, a view or a copy included, is equal to this one when their
		// snapshots are equal.
		if (!(obj instanceof KeyedCollection))
			return false;
		KeyedCollection<?> other = (KeyedCollection<?>) obj;
		return getSnapshot().equals(other.getSnapshot());
	}

	@Override
	public String toString() {
		return getSnapshot().toString();
	}
}
