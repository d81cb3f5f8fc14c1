/*
 * Wraps a key-to-value collection whose entries are fixed at creation; changes happen inside the
 * values, which setState updates in place. Copies and views are built entry by entry: a Copyable
 * value is replaced by its copy, or a Viewable value by its view, and other values are shared as
 * they are. The new instance carries the source's serialize flag and status. setState reads a map
 * keyed by each key's id.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Copyable;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.api.Stateful;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Viewable;
import crucible.crust.settings.impl.simple.ImmutableKeyValueCollection;

import java.util.Map;

public abstract class MutableKeyedCollection<V> extends KeyedCollection<V> implements Keyed<V>
{
	/**
	 * The snapshot is made once, and getSnapshot returns that same object on every call.
	 */
	public static <V> MutableKeyedCollection<V> of(SimpleKeyed<V> collection, boolean isSerializeState)
	{
		final ImmutableKeyValueCollection<V> immutableCollection = ImmutableKeyValueCollection.of(collection);
		return new MutableKeyedCollection<V>(Status.ACTIVE)
		{
			@Override
			public ImmutableKeyValueCollection<V> getSnapshot()
			{
				return immutableCollection;
			}

			@Override
			public boolean isSerializeState()
			{
				return isSerializeState;
			}

			@Override
			public MutableKeyedCollection<V> getCopy()
			{
				return ofCopy(this);
			}

			@Override
			public MutableKeyedCollection<V> getView()
			{
				return ofView(this);
			}
		};
	}

	/**
	 * Example: key A holding a Copyable value and key B holding a plain value give a result with a
	 * copy under A and the same object under B. When no value is Copyable, the original snapshot
	 * is reused, because every value would be shared anyway.
	 */
	public static <V> MutableKeyedCollection<V> ofCopy(MutableKeyedCollection<V> source)
	{
		Preconditions.checkNotNull(source);
		ImmutableKeyValueCollection<V> keyed = source.getSnapshot();
		ImmutableKeyValueCollection.Builder<V> builder = ImmutableKeyValueCollection.builder(keyed.getItemType());
		boolean itemChanged = false;
		for (ControlKey<?> key : keyed.getKeys())
		{
			@SuppressWarnings("unchecked")
			ControlKey<V> typedKey = (ControlKey<V>) key;
			Class<V> itemType = typedKey.getItemType();
			V item = keyed.getItem(typedKey);
			if (item instanceof Copyable)
			{
				@SuppressWarnings("rawtypes")
				Copyable copyable = (Copyable) item;
				// The cast uses the key's item type, so a copy of another type throws
				// ClassCastException here.
				item = itemType.cast(copyable.getCopy());
				itemChanged = true;
			}
			builder.put(typedKey, item);
		}
		MutableKeyedCollection<V> result = of(itemChanged ? builder.build() : keyed, source.isSerializeState());
		result.setStatus(source.getStatus());
		return result;
	}

	/**
	 * The result holds views of the Viewable values, so changes made through those values reach
	 * the source's values; values that are not Viewable are the same objects.
	 */
	public static <V> MutableKeyedCollection<V> ofView(MutableKeyedCollection<V> source)
	{
		Preconditions.checkNotNull(source);
		ImmutableKeyValueCollection<V> keyed = source.getSnapshot();
		ImmutableKeyValueCollection.Builder<V> builder = ImmutableKeyValueCollection.<V> builder(keyed.getItemType());
		boolean itemChanged = false;
		for (ControlKey<?> key : keyed.getKeys())
		{
			@SuppressWarnings("unchecked")
			ControlKey<V> typedKey = (ControlKey<V>) key;
			Class<V> itemType = typedKey.getItemType();
			V item = keyed.getItem(typedKey);
			if (item instanceof Viewable)
			{
				@SuppressWarnings("rawtypes")
				Viewable viewable = (Viewable) item;
				item = itemType.cast(viewable.getView());
				itemChanged = true;
			}
			builder.put(typedKey, item);
		}
		MutableKeyedCollection<V> result = of(itemChanged ? builder.build() : keyed, source.isSerializeState());
		result.setStatus(source.getStatus());
		return result;
	}

	protected MutableKeyedCollection(Status status)
	{
		super(status);
	}

	protected MutableKeyedCollection(MutableKeyedCollection<V> source)
	{
		super(source);
	}

	@Override
	public boolean isStateSettable()
	{
		return true;
	}

	/**
	 * Each key's value is updated only if it is Stateful, reports that its state is settable, and
	 * has an entry under its key id. Missing ids and extra map entries are ignored, and the values
	 * themselves are never replaced.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setState(Object state)
	{
		Preconditions.checkNotNull(state);
		Preconditions.checkArgument(state instanceof Map);
		Map<String, Object> map = (Map<String, Object>) state;
		for (ControlKey<? extends V> key : this.getKeys())
		{
			V value = this.getItem(key);
			if (value instanceof Stateful)
			{
				Stateful stateful = (Stateful) value;
				if (stateful.isStateSettable())
				{
					String keyId = key.getId();
					if (map.containsKey(keyId))
					{
						stateful.setState(map.get(keyId));
					}
				}
			}
		}
	}

	@Override
	public abstract MutableKeyedCollection<V> getCopy();

	@Override
	public abstract MutableKeyedCollection<V> getView();
}
