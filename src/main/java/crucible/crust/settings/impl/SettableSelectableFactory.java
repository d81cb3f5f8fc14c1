package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.impl.controllable.SettableSelection;

/**
 * Gives settable single selections. of(Class) is new here because SelectableFactory has no
 * one-argument of.
 */
public class SettableSelectableFactory extends SelectableFactory {
	public static class Builder<T> extends SelectableFactory.Builder<T> {
		protected Builder(Class<?> itemType) {
			super(itemType);
		}
		
		/**
		 * Builds the Selectable instance from the given items and initial selection.
		 * <p>
		 * This method creates an ordered collection whose state can be serialized.
		 * If serialization is not desired, use {@link #build(boolean)} with false as the parameter.
		 * @return The list like instance.
		 */
		@Override
		public SettableSelectable<T> build() {
			return build(true);
		}
		
		/**
		 * Builds the Selectable instance from the given items and initial selection.
		 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
		 * @return The list like instance.
		 */
		@Override
		public SettableSelectable<T> build(boolean isSerializeState) {
			// The selection, possibly null, comes from the parent builder unchanged.
			return SettableSelection.of(buildCollection(),getSelectedItem(),isSerializeState);
		}
	}
	
	private static final SettableSelectableFactory DEFAULT_INSTANCE = new SettableSelectableFactory();

	public static SettableSelectableFactory instance() {
		return DEFAULT_INSTANCE;
	}
	
	public static <T> ControlKey<SettableSelectable<T>> key(final String name) {
		return BasicControlKey.<SettableSelectable<T>>of(SettableSelectable.class,name);
	}

	public static <T> ControlKey<SettableSelectable<T>> key(final String name,final String label) {
		return BasicControlKey.<SettableSelectable<T>>of(SettableSelectable.class,name,label);
	}

	protected SettableSelectableFactory() {}

	/**
	 * Creates an empty builder.
	 * @return New builder instance.
	 */		 
	@Override
	public <T> Builder<T> builder(Class<?> itemType) {
		return new Builder<T>(itemType);
	}

	/**
	 * Builds a selectable with no items and no selection.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @return A selectable instance.
	 */
	public <T> SettableSelectable<T> of(Class<?> itemType) {
		// Calls builder(...), which resolves to this class's override, so the result is settable.
		Builder<T> builder = builder(itemType);
		
		return builder.build();
	}

	/**
	 * Builds a selection from all its items.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @param items The list of items to be part of the collection.
	 * @param chosenItem The item that comprises the selection.
	 * @return A selectable instance.
	 */
	@Override
	public <T> SettableSelectable<T> of(Class<?> itemType,Iterable<? extends T> items,T chosenItem) {
		// A null items argument fails before the builder is created.
		Preconditions.checkNotNull(items);
		
		Builder<T> builder = builder(itemType);

		// Adds items one at a time through the builder instead of using
		// ImmutableOrderedCollection.of as the parent does.
		for (T item : items) builder.add(item);
		
		// A null chosenItem gives a select-null collection.
		builder.setSelectedItem(chosenItem);
		
		return builder.build();
	}
}
