/*
 * Exposes a fixed, read-only ordered item list as a controllable whose state is that list and
 * cannot be set. ofFixed freezes the list once. Views delegate every snapshot read to their
 * source, and copies build a new fixed instance from the source's snapshot and carry over its
 * status. Equality and hash depend only on the snapshot and are final.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.ListLike;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

public abstract class OrderedCollection<T> extends AbstractControllable implements ListLike<T>
{
	public static <T> OrderedCollection<T> ofFixed(SimpleListLike<T> collection, boolean isSerializeState)
	{
		final ImmutableOrderedCollection<T> immutableCollection = ImmutableOrderedCollection.of(collection);
		return new OrderedCollection<T>(Status.ACTIVE)
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public ImmutableOrderedCollection<T> getSnapshot()
			{
				return immutableCollection;
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public boolean isSerializeState()
			{
				return isSerializeState;
			}

			@Override
			public OrderedCollection<T> getCopy()
			{
				return ofFixedCopy(this);
			}

			@Override
			public OrderedCollection<T> getView()
			{
				return ofFixedView(this);
			}
		};
	}

	/**
	 * The source's immutable snapshot is handed to ofFixed, so the copy holds the same items and
	 * carries over the source's status and serialize flag.
	 */
	public static <T> OrderedCollection<T> ofFixedCopy(OrderedCollection<T> source)
	{
		Preconditions.checkNotNull(source);
		OrderedCollection<T> result = ofFixed(source.getSnapshot(), source.isSerializeState());
		result.setStatus(source.getStatus());
		return result;
	}

	public static <T> OrderedCollection<T> ofFixedView(final OrderedCollection<T> source)
	{
		return new OrderedCollection<T>(source)
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public ImmutableOrderedCollection<T> getSnapshot()
			{
				return source.getSnapshot();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public boolean isSerializeState()
			{
				return source.isSerializeState();
			}

			@Override
			public OrderedCollection<T> getCopy()
			{
				return ofFixedCopy(this);
			}

			@Override
			public OrderedCollection<T> getView()
			{
				// A view of a view is built on the original source rather than chained through
				// this view.
				return ofFixedView(source);
			}
		};
	}

	protected OrderedCollection(Status status)
	{
		super(status);
	}

	protected OrderedCollection(OrderedCollection<? extends T> source)
	{
		super(source);
	}

	@Override
	public Class<T> getItemType()
	{
		return this.getSnapshot().getItemType();
	}

	@Override
	public ImmutableList<T> getItems()
	{
		return this.getSnapshot().getItems();
	}

	/**
	 * The state is simply the item list, because nothing else here can vary.
	 */
	@Override
	public ImmutableList<T> getState()
	{
		return this.getItems();
	}

	@Override
	public boolean isStateSettable()
	{
		return false;
	}

	/**
	 * Any argument throws IllegalStateException, in line with isStateSettable returning false.
	 */
	@Override
	public void setState(Object state)
	{
		throw new IllegalStateException();
	}

	@Override
	public abstract ImmutableOrderedCollection<T> getSnapshot();

	@Override
	public abstract OrderedCollection<T> getCopy();

	@Override
	public abstract OrderedCollection<T> getView();

	/**
	 * Both methods are final so subclasses cannot change them; any two OrderedCollections with
	 * equal snapshots are equal, so a view equals its source.
	 */
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getSnapshot().hashCode();
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj instanceof OrderedCollection == false)
			return false;
		OrderedCollection<?> other = (OrderedCollection<?>) obj;
		return this.getSnapshot().equals(other.getSnapshot());
	}

	@Override
	public String toString()
	{
		return this.getSnapshot().toString();
	}
}
