package crucible.crust.settings.impl;

import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.impl.controllable.SettableMultipleSelection;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

/**
 * Overrides every builder and of(...) method, so each one returns a settable multi-selection.
 */
public class SettableMultiSelectableFactory extends MultiSelectableFactory {
	public static class Builder<T> extends MultiSelectableFactory.Builder<T> {
		protected Builder(Class<?> itemType) {
			super(itemType);
		}
		
		/**
		 * Builds the multi-selection instance from the given items.
		 * <p>
		 * This method creates an ordered collection whose state can be serialized.
		 * If serialization is not desired, use {@link #build(boolean)} with false as the parameter.
		 * @return The list like instance.
		 */
		@Override
		public SettableMultiSelectable<T> build() {
			return build(true);
		}
		
		/**
		 * Builds the multi-selection instance from the given items.
		 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
		 * @return The list like instance.
		 */
		@Override
		public SettableMultiSelectable<T> build(boolean isSerializeState) {
			// The selection snapshot comes from the parent, so its duplicate and null rules still
			// apply.
			return SettableMultipleSelection.of(buildCollection(),getSelectedItems(),isSerializeState);
		}
	}
	
	private static final SettableMultiSelectableFactory DEFAULT_INSTANCE = new SettableMultiSelectableFactory();

	public static SettableMultiSelectableFactory instance() {
		return DEFAULT_INSTANCE;
	}
	
	public static <T> ControlKey<SettableMultiSelectable<T>> key(final String name) {
		return BasicControlKey.<SettableMultiSelectable<T>>of(SettableMultiSelectable.class,name);
	}

	public static <T> ControlKey<SettableMultiSelectable<T>> key(final String name,final String label) {
		return BasicControlKey.<SettableMultiSelectable<T>>of(SettableMultiSelectable.class,name,label);
	}

	protected SettableMultiSelectableFactory() {
	}

	/**
	 * Creates an empty builder.
	 * @return New builder instance.
	 */		 
	@Override
	public <T> Builder<T> builder(Class<?> itemType) {
		return new Builder<T>(itemType);
	}

	/**
	 * Builds a multi selectable with no items and none selected.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @return A multi selectable instance.
	 */
	@Override
	public <T> SettableMultiSelectable<T> of(Class<?> itemType) {
		// Needed because the parent's of(Class) creates its own Builder directly and would return
		// a non-settable instance.
		SettableMultiSelectableFactory.Builder<T> builder = new Builder<T>(itemType);
		
		return builder.build();
	}

	/**
	 * Builds a multi selection from all its items, but none selected.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @param items The items whose selection is allowed.
	 * @return A multi selectable instance.
	 */
	@Override
	public <T> SettableMultiSelectable<T> of(Class<?> itemType,Iterable<? extends T> items) {
		// Narrows the return type. The empty list means nothing is selected.
		return of(itemType,items,ImmutableList.<T>of());
	}

	/**
	 * Builds a multi selection from all its items.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @param items The list of items to be part of the collection.
	 * @param chosenItems The list of items that comprise the selection.
	 * @return A multi selectable instance.
	 */
	@Override
	public <T> SettableMultiSelectable<T> of(Class<?> itemType,Iterable<? extends T> items,Iterable<? extends T> chosenItems) {
		// Always serializes state. The chosen items go to SettableMultipleSelection as given.
		return SettableMultipleSelection.of(ImmutableOrderedCollection.of(itemType,items),chosenItems, true);
	}
}
