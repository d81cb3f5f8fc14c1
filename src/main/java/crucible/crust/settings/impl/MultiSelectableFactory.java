package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.impl.controllable.MultipleSelection;
import crucible.crust.settings.impl.simple.ImmutableOrderedCollection;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds multi-selections over a fixed item list. The selection is kept separately from the items
 * until build.
 */
public class MultiSelectableFactory {
	public static class Builder<T> extends ListLikeFactory.Builder<T> {
		/**
		 * A HashSet collapses duplicate selections and does not keep the order they were added in.
		 * Items need consistent equals and hashCode.
		 */
		private final Set<T> selection = new HashSet<>();
		
		protected Builder(Class<?> itemType) {
			super(itemType);
		}
		
		/**
		 * Sets one of the items to be selected by default.
		 * @param item The item to be selected.
		 */
		public void setSelectedItem(T item) {
			// ImmutableSet.copyOf rejects null elements at build. Checking here reports a null at
			// the call that added it.
			Preconditions.checkNotNull(item);
			this.selection.add(item);
		}
		
		/**
		 * Sets items to be selected by default.
		 * @param selection the selected items.
		 */
		public void setSelectedItems(Iterable<? extends T> selection) {
			Preconditions.checkNotNull(selection);
			
			// Unlike setSelectedItem, this checks each element only through the set. A null
			// element is accepted here and fails only later, in getSelectedItems during build.
			for (T item : selection) this.selection.add(item);
		}

		/**
		 * Builds the multi-selection instance from the given items.  The collection is immutable.
		 * <p>
		 * This method creates an ordered collection whose state can be serialized.
		 * If serialization is not desired, use {@link #build(boolean)} with false as the parameter.
		 * @return The list like instance.
		 */
		@Override
		public MultiSelectable<T> build() {
			return build(true);
		}
		
		/**
		 * Builds the multi-selection instance from the given items.
		 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
		 * @return The list like instance.
		 */
		@Override
		public MultiSelectable<T> build(boolean isSerializeState) {
			return MultipleSelection.ofFixed(buildCollection(),getSelectedItems(),isSerializeState);
		}

		/**
		 * Takes a snapshot, so selections added after build do not reach an instance that is
		 * already built.
		 */
		protected ImmutableSet<T> getSelectedItems() {
			return ImmutableSet.copyOf(this.selection);
		}

		/**
		 * Rule: every selected item must be in the collection. The first missing one throws
		 * IllegalArgumentException.
		 */
		protected void checkSelection(ImmutableOrderedCollection<T> fixedCollection) {
			for (T item : this.selection) {
				Preconditions.checkArgument(fixedCollection.containsItem(item),"When creating a new selection, selected items must be contained in the collection");
			}
		}
	}
	
	/**
	 * Shared instance returned by instance(). The constructor is protected, so subclasses can make
	 * their own instances.
	 */
	private static final MultiSelectableFactory DEFAULT_INSTANCE = new MultiSelectableFactory();

	protected static final String SELECTED_ITEMS_ID = "chosenItems";
	protected static final String ITEMS_ID = "items";
	
	public static MultiSelectableFactory instance() {
		return DEFAULT_INSTANCE;
	}
	
	public static <T> ControlKey<MultiSelectable<T>> fixedKey(final String name) {
		return BasicControlKey.<MultiSelectable<T>>of(MultiSelectable.class,name);
	}

	public static <T> ControlKey<MultiSelectable<T>> fixedKey(final String name,final String label) {
		return BasicControlKey.<MultiSelectable<T>>of(MultiSelectable.class,name,label);
	}

	protected MultiSelectableFactory() {
	}

	/**
	 * Creates an empty builder.
	 * @return New builder instance.
	 */		 
	public <T> Builder<T> builder(Class<?> itemType) {
		return new Builder<T>(itemType);
	}

	/**
	 * Builds a multi selectable with no items and none selected.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @return A multi selectable instance.
	 */
	public <T> MultiSelectable<T> of(Class<?> itemType) {
		// Creates this class's Builder directly rather than calling builder(...). A subclass must
		// override this method itself to change the result, as SettableMultiSelectableFactory
		// does.
		Builder<T> builder = new Builder<T>(itemType);
		
		return builder.build();
	}

	/**
	 * Builds a multi selection from all its items, but none selected.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @param items The items whose selection is allowed.
	 * @return A multi selectable instance.
	 */
	public <T> MultiSelectable<T> of(Class<?> itemType,Iterable<? extends T> items) {
		// An empty list means nothing is selected. Because of(...) is virtual, subclasses get
		// their own three-argument overload here.
		return of(itemType,items,ImmutableList.<T>of());
	}

	/**
	 * Builds a multi selection from all its items.
	 * @param itemType The LCD type of the items and selectable object itself.
	 * @param items The list of items to be part of the collection.
	 * @param chosenItems The list of items that comprise the selection.
	 * @return A multi selectable instance.
	 */
	public <T> MultiSelectable<T> of(Class<?> itemType,Iterable<? extends T> items,Iterable<? extends T> chosenItems) {
		// Always serializes state. The selected items are passed to MultipleSelection as given.
		return MultipleSelection.ofFixed(ImmutableOrderedCollection.of(itemType,items),chosenItems,true);
	}
}
