/*
 * Merges several keyed item lists into one multi-selectable list, where a boolean switch per
 * source list decides whether its items are included. The static factory `of` builds one switch
 * per source list through createSwitches and binds the two control keys. createProviders exposes a
 * single configuration whose core publishes the switches and a read-only view of the merged
 * selectable. Once stateful controls are added, listeners rebuild the merged list from the
 * switched-on lists whenever a switch or a viewable source list changes, and selections made in
 * the merged list are pushed back to each source that is itself multi-selectable. Under Swing, the
 * GUI stacks the switch panel above a filtering list panel, and main runs a demo over three
 * integer lists.
 */
package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.core.swing.layout.GBC;
import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.api.NoticeListener;
import crucible.crust.settings.api.SettableListLike;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.api.SimpleListLike;
import crucible.crust.settings.api.SimpleMultiSelectable;
import crucible.crust.settings.api.SimpleSettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Viewable;
import crucible.crust.settings.impl.AbstractConfigurableProvider;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.MultiSelectableFactory;
import crucible.crust.settings.impl.RuntimeConfigurableProvider;
import crucible.crust.settings.impl.SettableMultiSelectableFactory;
import crucible.crust.settings.impl.SettableStoredFactory;
import crucible.crust.settings.impl.SingleConfigurableProvider;
import crucible.crust.settings.impl.Utilities;
import crucible.crust.settings.impl.Version;
import crucible.crust.settings.impl.swing.SwingGUICreator;
import crucible.crust.settings.impl.swing.SwingWidgetFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A ConfigurableProvider that creates for each client a multi-selectable configuration applied to a collection of collections
 * 
 * Clients cannot modify any of the collections provided to this configuration provider
 *
 * @param <T> the type of objects included in the collections
 */
public abstract class CollectionConfigurableProvider<T> extends AbstractConfigurableProvider {
	
//STATICS	
	// Versioning
	private static final Version VERSION = Version.of(1,0);
	// Controllable Keys
	public static final ControlKey<Configurable> MULTI_SWITCH_CONFIGURATION = cKey("multi-switchable configuration");

	
//ABSTRACTS

	public abstract ControlKey<Keyed<SettableStored<Boolean>>> filteringSwitchKey();
	/**
	 * Key under which the core publishes the read-only merged selectable; its label also titles
	 * the list panel in the Swing layout.
	 */
	public abstract ControlKey<MultiSelectable<T>> multiSelectableKey();
	
	/**
	 * Holds the source lists, their shared switches and the merged selectable that provideKeyed,
	 * addStatefulControls and applySwitches all work on; subclasses supply the two keys and the
	 * two factories.
	 */
	public static abstract class MultiSelectableConfigurableCore<T> extends ConfigurableCore {
		private final Class<T> itemType;
		private final SimpleKeyed<? extends SimpleListLike<T>> collectionOfCollections;
		private final Keyed<SettableStored<Boolean>> collectionSwitches;
		private final SettableMultiSelectable<T> settableMultiSelectable;
		
		protected MultiSelectableConfigurableCore(
				Class<?> itemType,
				Keyed<SettableStored<Boolean>> collectionSwitches,
				SimpleKeyed<? extends SimpleListLike<T>> collectionOfCollections) {
			// Unchecked cast: nothing checks at runtime that itemType matches T;
			// getMultiSwitchableConfiguration passes the provider's own Class<T>.
			@SuppressWarnings("unchecked")
			Class<T> specificItemType = (Class<T>) Preconditions.checkNotNull(itemType);
			this.itemType = specificItemType;
			this.collectionOfCollections = Preconditions.checkNotNull(collectionOfCollections);
			this.collectionSwitches = Preconditions.checkNotNull(collectionSwitches);
			// An overridable method is called from the constructor, so an override must not rely
			// on fields of the subclass; the anonymous subclass below only delegates to the
			// enclosing provider.
			this.settableMultiSelectable = settableMultiSelectableFactory().of(this.itemType);
		}

		protected abstract ControlKey<Keyed<SettableStored<Boolean>>> filteringSwitchKey();
		protected abstract ControlKey<MultiSelectable<T>> multiSelectableKey();
		protected SettableMultiSelectable<T> getSettableMultiSelectable() {
			return settableMultiSelectable;
		}
		protected abstract KeyedFactory keyedFactory();
		protected abstract SettableMultiSelectableFactory settableMultiSelectableFactory();
		
		@Override
		public Keyed<Object> provideKeyed() {
			KeyedFactory.Builder<Object> keyedBuilder = keyedFactory().builder();
			keyedBuilder.put(filteringSwitchKey(), collectionSwitches); // Note that we do not make a copy here because part of the contract is that the caller does not modify these
			// Clients receive only the unsettable view, so the merged items are changed only
			// through this core, in applySwitches.
			keyedBuilder.put(multiSelectableKey(), getSettableMultiSelectable().getUnsettableView());
			return keyedBuilder.build();
		}

		@Override
		public void addStatefulControls(Keyed<Object> keyed) {
			Preconditions.checkNotNull(keyed);
			// Switches are read from the keyed argument rather than the field; for a keyed built
			// by provideKeyed both are the same object.
			Keyed<SettableStored<Boolean>> collectionSwitches = keyed.getItem(filteringSwitchKey());
			MultiSelectable<T> itemSelectable = keyed.getItem(multiSelectableKey());
			
			// One listener is shared by all switches and viewable source lists; it rebuilds the
			// merged list only on item-change or items-change notices and ignores every other
			// notice type.
			NoticeListener listener = notice -> {
				if ((notice instanceof SimpleSettableStored.ItemChangeNotice)
						||
					(notice instanceof SettableListLike.ItemsChangeNotice)) {
					applySwitches(keyed);
				}
			};

			for (ControlKey<? extends SettableStored<Boolean>> key : collectionSwitches.getKeys()) {
				// Re-apply the switches when a switch item is changed
				collectionSwitches.getItem(key).getInformable().addListener(listener);
			}
			
			// Only source lists that are Viewable get the listener, so changes to a non-viewable
			// list show up only at the next rebuild caused by a switch or another list.
			for (ControlKey<? extends SimpleListLike<?>> key : collectionOfCollections.getKeys()) {
				SimpleListLike<?> collection = collectionOfCollections.getItem(key);
				if (collection instanceof Viewable) {
					// Re-apply the switches when a collection of items is changed
					Viewable viewable = (Viewable)collection;
					viewable.getInformable().addListener(listener);
				}
			}
			
			// Selections made in the merged list are forwarded to every multi-selectable source,
			// whether or not its switch is on.
			itemSelectable.getInformable().addListener((notice) -> {
				if(notice instanceof MultiSelectable.MultipleSelectionChangeNotice) {
					@SuppressWarnings("unchecked")
					MultiSelectable.MultipleSelectionChangeNotice<Object> selectionChange = (MultiSelectable.MultipleSelectionChangeNotice<Object>)notice;
					List<Object> selectedItems = selectionChange.getSelectedItems();
					propagateSelection(selectedItems, collectionOfCollections);
				}
			});

			// Note on initialization: we turn on the first switch as a default
			List<ControlKey<? extends SettableStored<Boolean>>> switchKeys = collectionSwitches.getKeys();
			// Listeners are registered before this step, so if turning on the first switch sends a
			// change notice, applySwitches fills the merged list at once. The first switch is
			// turned on even when createSwitches marked it INACTIVE for an empty list; with
			// exactly one switch it is also marked INACTIVE, and with no switches nothing is done.
			if (switchKeys.size()>0) {
				SettableStored<Boolean> firstSwitch = collectionSwitches.getItem(switchKeys.get(0));
				firstSwitch.setItem(true);
				if (switchKeys.size()==1) {
					firstSwitch.setStatus(Status.INACTIVE);
				}
			}
		}
		
		/**
		 * Rebuilds the merged list from snapshots taken up front, so switch or list changes made
		 * during the rebuild do not mix states. For example, with the odd and divisible-by-3
		 * switches on, the lists [1,3,5,7] and [3,6,9] become [1,3,5,7,6,9].
		 */
		protected void applySwitches(Keyed<Object> keyed) {
			Keyed<SettableStored<Boolean>> collectionSwitches = keyed.getItem(filteringSwitchKey());
			SettableMultiSelectable<T> itemSelectable = getSettableMultiSelectable();

			// Get a snapshot of keys and whether they are switched on
			ImmutableMap<ControlKey<?>,Boolean> switchSnapshot = getSwitchSnapshot(collectionSwitches);
			
			// Get a snapshot of the current contents of each collection
			ImmutableMap<ControlKey<?>, ImmutableList<T>> collectionsSnapshot = getCollectionsSnapshot();
			
			// Get the collections targeted by the currently selected switches
			ImmutableList.Builder<ControlKey<?>> builder = ImmutableList.builder();
			for (ControlKey<? extends SettableStored<Boolean>> key : collectionSwitches.getKeys()) {
				// Iterates the switch keys in their own order, so the union keeps that order; each
				// switch must hold a non-null value, because the snapshot map rejects nulls.
				if (switchSnapshot.get(key).booleanValue()) {
					builder.add(key);
				}
			}
			// Switch keys are mapped back to source-list keys inside getCollectionsSubset.
			ImmutableList<ImmutableList<T>> collections = getCollectionsSubset(builder.build(), collectionsSnapshot);
			
			// Replace the items with the union of the active collections, keeping the previous selection
			List<T> selectedItems = itemSelectable.getSelectedItems();
			itemSelectable.setItems(union(collections));
			itemSelectable.setSelectedItems(selectedItems);
		}
		
		/**
		 * Uses the list-of-lists parameter rather than the field; the listener above passes the
		 * field.
		 */
		protected void propagateSelection(
			List<?> selectedItems,
			SimpleKeyed<? extends SimpleListLike<T>> collectionOfCollections) {
			for (ControlKey<? extends SimpleListLike<?>> key : collectionOfCollections.getKeys()) {
				SimpleListLike<?> oneCollection = collectionOfCollections.getItem(key);
				if (oneCollection instanceof SimpleMultiSelectable) {
					@SuppressWarnings("unchecked")
					SimpleMultiSelectable<Object> selectable = (SimpleMultiSelectable<Object>)oneCollection;
					selectable.setSelectedItems(selectedItems); // TODO: make a safe version of this cast and of the set call.
				}
			}
		}
		
		/**
		 * ImmutableMap.Builder throws on a null value and on a duplicate key, so every switch must
		 * hold a non-null Boolean.
		 */
		protected ImmutableMap<ControlKey<?>,Boolean> getSwitchSnapshot(SimpleKeyed<SettableStored<Boolean>> collectionSwitches) {
			ImmutableMap.Builder<ControlKey<?>,Boolean> builder = ImmutableMap.builder();
			for (ControlKey<? extends SettableStored<Boolean>> key : collectionSwitches.getKeys()) {
				builder.put(key, collectionSwitches.getItem(key).getItem());
			}
			return builder.build();
		}
		
		/**
		 * Copies each source list so that later changes to a source do not alter this snapshot.
		 */
		protected ImmutableMap<ControlKey<?>, ImmutableList<T>> getCollectionsSnapshot() {
			ImmutableMap.Builder<ControlKey<?>, ImmutableList<T>> builder = ImmutableMap.builder();
			for (ControlKey<? extends SimpleListLike<T>> key : this.collectionOfCollections.getKeys()) {
				builder.put(key,
					ImmutableList.copyOf(
						collectionOfCollections.getItem(key).getItems()
					)
				);
			}
			return builder.build();
		}
		
		protected ImmutableList<ImmutableList<T>> getCollectionsSubset(
			Iterable<ControlKey<?>> keys, ImmutableMap<ControlKey<?>, ImmutableList<T>> collections) {
			ImmutableList.Builder<ImmutableList<T>> builder = ImmutableList.builder();
			for (ControlKey<?> key : keys) {
				// createSwitches stored each switch under its list key converted to the
				// SettableStored type; converting it back to the list type lets containsKey match.
				// This relies on converted keys comparing equal to the originals, and keys with no
				// matching list are skipped.
				ControlKey<SimpleListLike<T>> collectionKey = BasicControlKey.convert(key, collectionOfCollections.getItemType());
				if (collections.containsKey(collectionKey)) {
					builder.add(collections.get(collectionKey));
				}
			}
			return builder.build();
		}
		
		/**
		 * The union of the provided collections without duplicates
		 */
		protected ImmutableList<T> union(Collection<? extends Collection<T>> collections) {
			ImmutableList.Builder<T> builder = ImmutableList.builder();
			Set<T> alreadyAdded = new HashSet<>();
			
			for (Collection<T> collection : collections) {
				for (T item : collection) {
					if (!alreadyAdded.contains(item)) {
						builder.add(item);
						alreadyAdded.add(item);
					}
				}
			}
			
			return builder.build();
		}
		/**
		 * The intersection of the provided collections
		 */
		protected ImmutableList<T> intersection(Collection<? extends Collection<T>> collections) {
			boolean first = true;
			List<T> newCollection = new ArrayList<>();
			for (Collection<T> collection : collections) {
				if (first) {
					newCollection.addAll(collection);
					first = false;
				} else {
					newCollection.retainAll(collection);
				}
			}
			return ImmutableList.copyOf(newCollection);
		}
	}

/** FACTORIES **/
	
	// Filtering key: true means show collection, false means do not show collection
	
	public static <T> CollectionConfigurableProvider<T> of(
			ControlKey<Keyed<SettableStored<Boolean>>> filteringSwitchKey,
			ControlKey<MultiSelectable<T>> multiSelectableKey,
			Class<T> itemType,
			SimpleKeyed<? extends SimpleListLike<T>> collectionOfCollections) {
		// Switches are created once per provider, so every configuration this provider creates
		// shares the same switch objects and source lists.
		Preconditions.checkNotNull(filteringSwitchKey);
		Preconditions.checkNotNull(multiSelectableKey);
		Keyed<SettableStored<Boolean>> collectionSwitches = createSwitches(itemType, collectionOfCollections);
		return new CollectionConfigurableProvider<T>(itemType, collectionSwitches, collectionOfCollections) {

			@Override
			public ControlKey<Keyed<SettableStored<Boolean>>> filteringSwitchKey() {
				return filteringSwitchKey;
			}

			@Override
			public ControlKey<MultiSelectable<T>> multiSelectableKey() {
				return multiSelectableKey;
			}
			
		};
	}
	
	/**
	 * @param itemType the required maximal item type of the entities held by collectionOfCollections
	 * @param collectionOfCollections the collections upon which this creates the switches (which indicate
	 *   whether the sub-collection is activated)
	 */
	public static <T> Keyed<SettableStored<Boolean>> createSwitches(Class<?> itemType, SimpleKeyed<? extends SimpleListLike<T>> collectionOfCollections) {
		// Each source list gets one switch stored under its own key converted to the
		// SettableStored type, which getCollectionsSubset converts back.
		Preconditions.checkNotNull(itemType);
		Preconditions.checkNotNull(collectionOfCollections);
		KeyedFactory.Builder<SettableStored<Boolean>> builder = KeyedFactory.instance().builder(SettableStored.class);
		
		for (ControlKey<? extends SimpleListLike<T>> key : collectionOfCollections.getKeys()) {
			SimpleListLike<T> collection = collectionOfCollections.getItem(key);
			// Every list's item type must be itemType or a subtype; for example, itemType Number
			// accepts Integer lists, but itemType Integer rejects a Number list with
			// IllegalArgumentException.
			Preconditions.checkArgument(itemType.isAssignableFrom(collection.getItemType()),
				"Cannot assign collection of type " + Utilities.simpleName(collection.getItemType())
				+ " to a keyed collection holding type " + Utilities.simpleName(itemType));
			
			// Switches start off; addStatefulControls later turns on the first one.
			SettableStored<Boolean> booleanSwitch = SettableStoredFactory.instance().of(false);
			// We also use the same control key to hold the switches
			builder.put(BasicControlKey.convert(key, SettableStored.class), booleanSwitch);

			// An empty source list gets an INACTIVE switch; this status is set only here and is
			// not updated when the list later gains items.
			if (collection.getItems().isEmpty()) {
				booleanSwitch.setStatus(Status.INACTIVE);
			}
		}

		return builder.build();
	}

/** STRUCTURE **/
	
	private final Class<T> itemType;
	private final Keyed<SettableStored<Boolean>> collectionSwitches;
	private final SimpleKeyed<? extends SimpleListLike<T>> collectionOfCollections;
	
	protected CollectionConfigurableProvider(
			Class<T> itemType,
			Keyed<SettableStored<Boolean>> collectionSwitches,
			SimpleKeyed<? extends SimpleListLike<T>> collectionOfCollections) {
		// Stores the shared state that each configuration created by
		// getMultiSwitchableConfiguration receives.
		this.itemType = Preconditions.checkNotNull(itemType);
		this.collectionSwitches = Preconditions.checkNotNull(collectionSwitches);
		this.collectionOfCollections = Preconditions.checkNotNull(collectionOfCollections);
	}

/** IMPLEMENT STRUCTURE **/

	@Override
	protected ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> createProviders() {
		return ImmutableMap.of(
				MULTI_SWITCH_CONFIGURATION, getMultiSwitchableConfiguration()
			);
	}
	
	protected SingleConfigurableProvider getMultiSwitchableConfiguration() {
		// Each call builds a fresh core with its own merged selectable, while the switches and
		// source lists stay shared across calls.
		return (others) -> {
			ConfigurableCore core = new MultiSelectableConfigurableCore<T>(
					itemType, collectionSwitches, collectionOfCollections
				) {

				@Override
				protected KeyedFactory keyedFactory() {
					return CollectionConfigurableProvider.this.keyedFactory();
				}
				@Override
				protected SettableMultiSelectableFactory settableMultiSelectableFactory() {
					return CollectionConfigurableProvider.this.settableMultiSelectableFactory();
				}
				@Override
				protected ControlKey<Keyed<SettableStored<Boolean>>> filteringSwitchKey() {
					return CollectionConfigurableProvider.this.filteringSwitchKey();
				}
				@Override
				protected ControlKey<MultiSelectable<T>> multiSelectableKey() {
					return CollectionConfigurableProvider.this.multiSelectableKey();
				}
			};
			GUICreator guiCreator = getGUICreator(others);
			// Only a Swing GUI creator is replaced with the custom layout, and it reuses the
			// original creator's widget factory; any other creator is used unchanged.
			if (guiCreator instanceof SwingGUICreator) {
				SwingGUICreator swingGuiCreator = (SwingGUICreator)guiCreator;
				SwingWidgetFactory swingGuiFactory = swingGuiCreator.getFactory();
				guiCreator = SwingGUICreator.of(
					(factory, config, parentViewable) -> {
						// Reads the switches from the configuration's keyed values, which
						// provideKeyed stored under filteringSwitchKey.
						JComponent switchWidget = factory.createMultiSwitchPanel(
							config.getItem(filteringSwitchKey()), parentViewable
						);
						JPanel selectionWidget = factory.createFilteringListPanel(
							multiSelectableKey().getLabel(),
							config.getItem(multiSelectableKey()), parentViewable,
							true, true, true
						);
						
						// Initial layout
						
						JPanel panel = new JPanel( new GridBagLayout() );
						// The switch row has vertical weight 0 and fills only horizontally, so it
						// keeps its height; the list row has weight 1 and takes all extra space.
						panel.add(switchWidget, GBC.create().wx(1.0).wy(0.0).x(0).y(0).fill(GridBagConstraints.HORIZONTAL));
						panel.add(selectionWidget, GBC.create().wx(1.0).wy(1.0).x(0).y(1).fill(GridBagConstraints.BOTH));
						return panel;
					},
					swingGuiFactory);
			}
			// The core, the version and the chosen GUI creator are combined by the configurable
			// factory.
			return configurableFactory().of(
				VERSION,
				core,
				guiCreator
			);
		};
	}
	
/** TESTS **/
	
	public static void main(String[] args) {
		RuntimeConfigurableProvider runtimeProvider = RuntimeConfigurableProvider.of();
		KeyedFactory keyValueCollections = KeyedFactory.instance();
		SettableMultiSelectableFactory multiSelectables = SettableMultiSelectableFactory.instance();
		SwingWidgetFactory widgetFactory = SwingWidgetFactory.of();
		
		// Demo sources: odd numbers with no selection, even numbers and multiples of 3, each with
		// an initial selection.
		SettableMultiSelectable<Integer> oddChoices =
			multiSelectables.of(Integer.class, 
				ImmutableList.<Integer>of(1,3,5,7),
				ImmutableList.of());
		SettableMultiSelectable<Integer> evenChoices =
			multiSelectables.of(Integer.class,
				ImmutableList.<Integer>of(2,4,6,8),
				ImmutableList.<Integer>of(4,6,10));
		SettableMultiSelectable<Integer> divBy3Choices =
			multiSelectables.of(Integer.class,
					ImmutableList.<Integer>of(3,6,9),
					ImmutableList.<Integer>of(6,9));
		KeyedFactory.Builder<SettableMultiSelectable<Integer>> builder = keyValueCollections.builder(SettableMultiSelectable.class);
		builder.put(SettableMultiSelectableFactory.<Integer>key("Show odd integers < 9"), oddChoices);
		builder.put(SettableMultiSelectableFactory.<Integer>key("Show even integers"), evenChoices);
		builder.put(SettableMultiSelectableFactory.<Integer>key("Show integers divisible by 3 through 9"), divBy3Choices);
		// Three source lists give three switches; addStatefulControls turns on the first one, the
		// odd list.
		CollectionConfigurableProvider<Integer> provider =
			CollectionConfigurableProvider.<Integer>of(
				KeyedFactory.fixedKey("Integer filters"),
				MultiSelectableFactory.fixedKey("Choose your integers"), Integer.class,
					builder.build()
					);
		
		// The runtime provider is passed as the other provider, and getGUICreator consults it when
		// the GUI is built.
		Configurable allIntConfig = provider.provide(MULTI_SWITCH_CONFIGURATION, ImmutableList.of(runtimeProvider));
		
		JPanel panel = new JPanel(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane(panel);
		GBC gbc = GBC.create().wx(1.0).y(GridBagConstraints.RELATIVE).fill(GridBagConstraints.BOTH);
		// Each source list is also shown on its own, so selections forwarded from the merged list
		// can be seen in the sources.
		panel.add(widgetFactory.createListPanel("Odd integers < 9", oddChoices, null), gbc);
		panel.add(widgetFactory.createListPanel("Even integers only", evenChoices, null), gbc);
		panel.add(widgetFactory.createListPanel("Divisible by 3 integers through 9", divBy3Choices, null), gbc);
		panel.add((Component) allIntConfig.createGUI(null), gbc.copy().wy(1.0));
		
		// Swapping the odd list's items sends an items-change notice, which makes the core rebuild
		// the merged list if that list is Viewable.
		Actor toggleOdds = Actor.of("Toggle which odd integers are included",
			() -> {
				if(oddChoices.getItems().contains(Integer.valueOf(1))) {
					oddChoices.setItems(
						ImmutableList.<Integer>of(5,7,9,11)
					);
				} else {
					oddChoices.setItems(
						ImmutableList.<Integer>of(1,3,5,7)
					);
				}
			}
		);
		panel.add(SwingWidgetFactory.of().createButton("Toggle odd choices", toggleOdds, null), gbc);
		
		JViewport viewPort = scrollPane.getViewport();
		viewPort.add(panel);
		
		// Binds the menu-shortcut Z and Y keys on the scroll pane to undo and redo in the current
		// command context.
		CommandContext.registerUndoRedoActions(scrollPane);
		JFrame mainFrame = new JFrame("Test collection configurations");
		mainFrame.add(scrollPane);
		
		mainFrame.setVisible(true);
		mainFrame.pack();
	}
	
}
