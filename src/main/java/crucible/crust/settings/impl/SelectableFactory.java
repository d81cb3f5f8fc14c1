package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Selectable;
import crucible.crust.settings.impl.controllable.Selection;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

/**
 * Builds single selections over a fixed item list.
 */
public class SelectableFactory {
	public static class Builder<T> extends ListLikeFactory.Builder<T> {
		/**
		 * Null means no item is selected, which builds a select-null collection.
		 */
		private T selection = null;
		
		protected Builder(Class<?> itemType) {
			super(itemType);
		}

		/**
		 * Sets the item to be selected by default.
		 * @param sel The item to be selected.  It must be a member of the collection.  If this parameter is null, then a select-null collection is created.
		 */
		public void setSelectedItem(T sel) {
			// Nothing is checked here, so any item or null is accepted until the selection is
			// built or checked.
			this.selection = sel;
		}
	
		/**
		 * Builds the Selectable instance from the given items.  The collection is immutable.
		 * <p>
		 * This method creates an ordered collection whose state can be serialized.
		 * If serialization is not desired, use {@link #build(boolean)} with false as the parameter.
		 * @return The list like instance.
		 */
		@Override
		public Selectable<T> build() {
			return build(true);
		}

		/**
		 * Builds the Selectable instance from the given items.
		 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
		 * @return The list like instance.
		 */
		@Override
		public Selectable<T> build(boolean isSerializeState) {
			return Selection.ofFixed(buildCollection(),getSelectedItem(),isSerializeState);
		}

		protected T getSelectedItem() {
			return this.selection;
		}
		
		protected void checkSelection(ImmutableOrderedCollection<T> fixedCollection) {
			// Rule: the selection is either null or an item in the collection. Otherwise this
			// throws IllegalArgumentException.
			Preconditions.checkArgument(this.selection == null || fixedCollection.containsItem(this.selection),"When creating a new selection, selected item must be null or one of the items in the collection");
		}
	}

	/**
	 * Shared instance returned by instance(). The constructor is protected, so subclasses can make
	 * their own instances.
	 */
	private static final SelectableFactory DEFAULT_INSTANCE = new SelectableFactory();

	protected static final String SELECTED_ITEM_ID = "chosenItem";
	protected static final String ITEMS_ID = "items";
	
	public static SelectableFactory instance() {
		return DEFAULT_INSTANCE;
	}

	public static <T> ControlKey<Selectable<T>> fixedKey(final String name) {
		return BasicControlKey.<Selectable<T>>of(Selectable.class,name);
	}

	public static <T> ControlKey<Selectable<T>> fixedKey(final String name,final String label) {
		return BasicControlKey.<Selectable<T>>of(Selectable.class,name,label);
	}

	protected SelectableFactory() {}

	/**
	 * Creates an empty builder.
	 * @return New builder instance.
	 */		 
	public <T> SelectableFactory.Builder<T> builder(Class<?> itemType) {
		return new Builder<T>(itemType);
	}

	/**
	 * Builds a selectable from all its items with an initial selection.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @param items The items whose selection is allowed.
	 * @param selection The item to be selected by default.  It must be a member of the collection.  If this parameter is null, then a select-null collection is created.
	 * @return A selectable instance.
	 */
	public <T> Selectable<T> of(Class<?> itemType,Iterable<? extends T> items,T selection) {
		// A null selection gives a select-null collection. Always serializes state.
		return Selection.ofFixed(ImmutableOrderedCollection.of(itemType,items),selection,true);
	}
}
