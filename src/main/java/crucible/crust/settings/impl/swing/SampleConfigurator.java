/*
 * Builds a three-level demo settings tree and shows it in a Swing frame. The top configurable
 * holds undo, redo and toggle actions and a control panel. The control panel holds save and load
 * actions and a data panel of stored, settable and selectable values. Each provider returns a
 * lambda that, given the other providers, builds a ConfigurableCore: provideKeyed creates the
 * items, and the other two hooks attach listeners that couple them. Parents build their children
 * directly with the same providers list. When the supplied GUI creator is a SwingGUICreator, the
 * top and control levels swap in custom layouts that reuse its widget factory.
 */
package crucible.crust.settings.impl.swing;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import crucible.core.swing.layout.GBC;
import crucible.crust.metadata.api.MetadataManager;
import crucible.crust.metadata.impl.gson.Serializers;
import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.Selectable;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Stored;
import crucible.crust.settings.impl.AbstractConfigurableProvider;
import crucible.crust.settings.impl.ActionableFactory;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.RuntimeConfigurableProvider;
import crucible.crust.settings.impl.SettableMultiSelectableFactory;
import crucible.crust.settings.impl.SettableSelectableFactory;
import crucible.crust.settings.impl.SettableStoredFactory;
import crucible.crust.settings.impl.SingleConfigurableProvider;
import crucible.crust.settings.impl.StoredFactory;
import crucible.crust.settings.impl.Version;
import crucible.crust.settings.impl.controllable.Actor;
import crucible.crust.settings.impl.controllable.CommandContext;
import crucible.crust.settings.impl.controllable.ConfigurableCore;
import crucible.crust.settings.impl.controllable.GUICreator;
import crucible.crust.settings.impl.metadata.KeyValueCollectionMetadataManager;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SampleConfigurator extends AbstractConfigurableProvider {
	public static final Version VERSION = Version.of(1, 0);
	
	public static final ControlKey<Configurable> SAMPLE_CONFIG_KEY = cKey("Sample Configurable");
	public static final ControlKey<Configurable> CONTROL_PANEL_KEY = cKey("Control Panel");
	public static final ControlKey<Configurable> DATA_PANEL_KEY = cKey("Data Panel");
	
	public static final ControlKey<Actionable> UNDO_KEY = ActionableFactory.key("Undo");
	public static final ControlKey<Actionable> REDO_KEY = ActionableFactory.key("Redo");
	public static final ControlKey<Actionable> TOGGLE_KEY = ActionableFactory.key("Toggle active/inactive");
	
	public static final ControlKey<Actionable> SAVE_KEY = ActionableFactory.key("Save");
	public static final ControlKey<Actionable> LOAD_KEY = ActionableFactory.key("Load");
	
	public static final ControlKey<Stored<Double>> CONSTANT_DOUBLE_KEY = StoredFactory.key("Double Constant");
	
	public static final ControlKey<SettableSelectable<Integer>> SINGLE_SELECTION_KEY = SettableSelectableFactory.key("Single Selection of Integer");
	public static final ControlKey<SettableStored<Double>> SETTABLE_DOUBLE_KEY = SettableStoredFactory.key("Settable Double Value");
	public static final ControlKey<SettableMultiSelectable<Integer>> MULTIPLE_SELECTION_KEY = SettableMultiSelectableFactory.key("Multiple Selection of Integer");
	
	public static final ControlKey<Actionable> EXCLUDED_ACTOR = BasicControlKey.of(Actionable.class, "Excluded Actor");
	
	/**
	 * The folder is taken from the user.home system property when the class loads; both the save
	 * and load listeners use the file below.
	 */
	private static final String testPath = Paths.get(System.getProperty("user.home"), "Downloads").toString();
	private static final File file = Paths.get(testPath, "sampleConfigurator.json").toFile();
	
	protected SampleConfigurator() {}
	
	@Override
	protected ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> createProviders() {
		// Each key gets a freshly created provider, but the top and control providers also build
		// their children themselves rather than looking them up in this map.
		return ImmutableMap.of(SAMPLE_CONFIG_KEY, provideSampleConfig(), CONTROL_PANEL_KEY, createControlPanelConfig(), DATA_PANEL_KEY, createDataPanelConfig());
	}
	
	protected SingleConfigurableProvider provideSampleConfig() {
		return others -> {
			ConfigurableCore core = new ConfigurableCore() {
				@Override
				public Keyed<Object> provideKeyed() {
					KeyedFactory.Builder<Object> builder = KeyedFactory.instance().builder();
					// A new control panel provider is built here with the same others list, so
					// this child is made independently of the CONTROL_PANEL_KEY entry in the map.
					builder.put(CONTROL_PANEL_KEY, createControlPanelConfig().provide(others));
					builder.put(UNDO_KEY, actionableFactory().ofNonCommanding(UNDO_KEY.getLabel(), () -> {
						// The undo is queued on the event dispatch thread, and the current context
						// is looked up when the task runs, not when the action is created.
						EventQueue.invokeLater(() -> {
							CommandContext context = CommandContext.getCurrentContext();
							context.undo();
						});
					}));
					builder.put(REDO_KEY, actionableFactory().ofNonCommanding(REDO_KEY.getLabel(), () -> {
						EventQueue.invokeLater(() -> {
							CommandContext context = CommandContext.getCurrentContext();
							context.redo();
						});
					}));
					// Unlike undo and redo, this is built with of rather than ofNonCommanding; its
					// effect comes only from the listener added in addStatusControls.
					builder.put(TOGGLE_KEY, actionableFactory().of(TOGGLE_KEY.getLabel()));
					return builder.build();
				}
				
				@Override
				public void addStatefulControls(Keyed<Object> items) {
					// Redo starts inactive; from then on the stack-change listener below keeps
					// both undo and redo statuses up to date.
					items.getItem(REDO_KEY).setStatus(Status.INACTIVE);
				}
				
				@Override
				public void addStatusControls(Keyed<Object> items) {
					Configurable controls = items.getItem(CONTROL_PANEL_KEY);
					Actionable toggle = items.getItem(TOGGLE_KEY);
					// Each acted notice flips the control panel: ACTIVE becomes INACTIVE, and any
					// other status, including HIDDEN, becomes ACTIVE.
					toggle.getInformable().addListener(notice -> {
						if (notice instanceof Actor.ActionableActedNotice) {
							Status toggleStatus = controls.getStatus() == Status.ACTIVE
									? Status.INACTIVE
									: Status.ACTIVE;
							controls.setStatus(toggleStatus);
						}
					});
					
					// The listener is registered statically on CommandContext rather than on an
					// item. For example, after one command is done, the stack is not at its
					// beginning but is at its end, so undo becomes active and redo inactive.
					CommandContext.addListener(notice -> {
						if (notice instanceof CommandContext.StackChangeNotice) {
							CommandContext.StackChangeNotice stackChange = (CommandContext.StackChangeNotice) notice;
							items.getItem(UNDO_KEY).setStatus(stackChange.isAtBeginning() ? Status.INACTIVE : Status.ACTIVE);
							items.getItem(REDO_KEY).setStatus(stackChange.isAtEnd() ? Status.INACTIVE : Status.ACTIVE);
						}
					});
				}
			};
			
			GUICreator guiCreator = getGUICreator(others);
			// Any non-Swing creator is passed on unchanged, so the custom layout only replaces the
			// Swing case.
			if (guiCreator instanceof SwingGUICreator) {
				SwingGUICreator swingGuiCreator = (SwingGUICreator) guiCreator;
				SwingWidgetFactory swingGuiFactory = swingGuiCreator.getFactory();
				// The layout has a top row with save and load from the control panel next to undo,
				// redo and toggle from this level, and the data panel underneath, all inside a
				// scroll pane.
				guiCreator = SwingGUICreator.of((factory, config, parentViewable) -> {
					Configurable controls = config.getItem(CONTROL_PANEL_KEY);
					Configurable data = controls.getItem(DATA_PANEL_KEY);
					
					GBC gbc = GBC.create().wx(1).fill(GridBagConstraints.BOTH).anchor(GridBagConstraints.LINE_START);
					
					JPanel topRow = new JPanel(new GridBagLayout());
					topRow.add(factory.createPanel(controls, ImmutableList.of(SAVE_KEY, LOAD_KEY), false, parentViewable));
					topRow.add(factory.createPanel(config, ImmutableList.of(UNDO_KEY, REDO_KEY, TOGGLE_KEY), false, parentViewable));
					
					JPanel mainPanel = new JPanel(new GridBagLayout());
					mainPanel.add(topRow, gbc);
					// The data panel goes in the row below and gets vertical weight, so it takes
					// up the extra height.
					mainPanel.add(factory.createVerticalPanel(data, controls), gbc.down().wy(1));
					return new JScrollPane(mainPanel);
				}, swingGuiFactory);
			}
			return configurableFactory().of(VERSION, core, guiCreator);
		};
	}
	
	protected SingleConfigurableProvider createControlPanelConfig() {
		return others -> {
			ConfigurableCore core = new ConfigurableCore() {
				@Override
				public Keyed<Object> provideKeyed() {
					ActionableFactory actionables = actionableFactory();
					KeyedFactory.Builder<Object> builder = KeyedFactory.instance().builder();
					builder.put(SAVE_KEY, actionables.of(SAVE_KEY.getLabel()));
					builder.put(LOAD_KEY, actionables.of(LOAD_KEY.getLabel()));
					builder.put(DATA_PANEL_KEY, createDataPanelConfig().provide(others));
					
					return builder.build();
				}
				
				@Override
				public void addStatefulControls(Keyed<Object> items) {
					items.getItem(SAVE_KEY).getInformable().addListener(notice -> {
						if (notice instanceof Actor.ActionableActedNotice) {
							// The manager covers the control panel's items, data panel included,
							// and is written under the name sampleConfigurator. Any failure is
							// printed and otherwise ignored.
							MetadataManager metadataManager = KeyValueCollectionMetadataManager.of(VERSION, items);
							try {
								Serializers.serialize("sampleConfigurator", metadataManager, file);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					items.getItem(LOAD_KEY).getInformable().addListener(notice -> {
						if (notice instanceof Actor.ActionableActedNotice) {
							MetadataManager metadataManager = KeyValueCollectionMetadataManager.of(VERSION, items);
							try {
								// If the file is missing, load does nothing rather than failing,
								// so loading before any save leaves the values unchanged.
								if (file.exists()) {
									Serializers.deserialize(file, "sampleConfigurator", metadataManager);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			};
			
			GUICreator guiCreator = getGUICreator(others);
			if (guiCreator instanceof SwingGUICreator) {
				SwingGUICreator swingGuiCreator = (SwingGUICreator) guiCreator;
				SwingWidgetFactory swingGuiFactory = swingGuiCreator.getFactory();
				guiCreator = SwingGUICreator.of((factory, config, parentViewable) -> {
					// The control panel keeps the widget factory but lays its items out in a
					// single horizontal panel.
					return factory.createHorizontalPanel(config, parentViewable);
				}, swingGuiFactory);
			}
			return configurableFactory().of(VERSION, core, guiCreator);
		};
	}
	
	protected SingleConfigurableProvider createDataPanelConfig() {
		// The factories are fetched once per call and shared by every configurable that the
		// returned provider builds.
		StoredFactory constants = storedFactory();
		SettableStoredFactory settables = settableFactory();
		SettableSelectableFactory singleSelections = settableSelectableFactory();
		SettableMultiSelectableFactory multipleSelections = settableMultiSelectableFactory();
		
		return others -> {
			ConfigurableCore core = new ConfigurableCore() {
				@Override
				public Keyed<Object> provideKeyed() {
					KeyedFactory.Builder<Object> builder = KeyedFactory.instance().builder();
					
					builder.put(CONSTANT_DOUBLE_KEY, constants.of(123D));
					// Offers the choices 3, 1 and 5 with 1 passed as the starting value;
					// addStatefulControls replaces these choices.
					builder.put(SINGLE_SELECTION_KEY, singleSelections.of(Integer.class, ImmutableList.of(3, 1, 5), 1));
					builder.put(SETTABLE_DOUBLE_KEY, settables.of(Double.class, 7D));
					
					// All three choices start selected, and the item is hidden until main sets it
					// active.
					SettableMultiSelectable<Integer> multipleSelection = multipleSelections.of(Integer.class, ImmutableList.of(12, 1, 4), ImmutableSet.of(12, 1, 4));
					multipleSelection.setStatus(Status.HIDDEN);
					builder.put(MULTIPLE_SELECTION_KEY, multipleSelection);
					
					// Unlike the other actions, this one is labelled with the key's toString and
					// built from ActionableFactory.instance() rather than actionableFactory(). It
					// is then marked EXCLUDED.
					Actionable excludedAction = ActionableFactory.instance().of(EXCLUDED_ACTOR.toString());
					excludedAction.setStatus(Status.EXCLUDED);
					builder.put(EXCLUDED_ACTOR, excludedAction);
					
					return builder.build();
				}
				
				@Override
				public void addStatefulControls(Keyed<Object> items) {
					SettableMultiSelectable<Integer> multipleSelection = items.getItem(MULTIPLE_SELECTION_KEY);
					// The choice list is replaced with six values; 4, which was selected at
					// creation, is not among them.
					multipleSelection.setItems(ImmutableList.of(10, 11, 12, 1, 2, 3));
					
					SettableSelectable<Integer> selection = items.getItem(SINGLE_SELECTION_KEY);
					// The choice list becomes 0 to 3, so 5 is no longer offered, while 1 and 3
					// remain.
					selection.setItems(ImmutableList.of(0, 1, 2, 3));
					
					// This listener is on the commandable, and choosing 3 pushes 3.0 into the
					// settable double.
					selection.getCommandable().addListener(notice -> {
						if (notice instanceof Selectable.SelectionChangeNotice) {
							Integer selected = ((Selectable.SelectionChangeNotice<Integer>) notice).getSelectedItem();
							if (selected != null && selected.equals(3)) {
								items.getItem(SETTABLE_DOUBLE_KEY).setItem(3D);
							}
						}
					});
				}
				
				@Override
				public void addStatusControls(Keyed<Object> items) {
					Selectable<Integer> selection = items.getItem(SINGLE_SELECTION_KEY);
					SettableStored<Double> settableDouble = items.getItem(SETTABLE_DOUBLE_KEY);
					
					// Choosing 2 disables the double, and any other selection, null included,
					// re-enables it. For example, choosing 2 makes it INACTIVE, then choosing 3
					// makes it ACTIVE and sets it to 3.0 through the other listener.
					selection.getCommandable().addListener(notice -> {
						if (notice instanceof Selectable.SelectionChangeNotice) {
							Integer selected = ((Selectable.SelectionChangeNotice<Integer>) notice).getSelectedItem();
							if (selected != null && selected.equals(2)) {
								settableDouble.setStatus(Status.INACTIVE);
							} else {
								settableDouble.setStatus(Status.ACTIVE);
							}
						}
					});
				}
			};
			return configurableFactory().of(VERSION, core);
		};
	}
	
	public static void main(String[] args) {
		RuntimeConfigurableProvider runtimeConfigurableProvider = RuntimeConfigurableProvider.of();
		
		SampleConfigurator configurator = new SampleConfigurator();
		
		// The runtime provider is the only entry in the others list that every nested provider
		// receives.
		Configurable configuration = configurator.provide(SAMPLE_CONFIG_KEY, ImmutableList.of(runtimeConfigurableProvider));
		
		// This reference comes from the configuration before getView, so the listener below reads
		// the original item.
		SettableStored<Double> settableDouble = configuration.<Configurable>getItem(CONTROL_PANEL_KEY).<Configurable>getItem(DATA_PANEL_KEY).getItem(SETTABLE_DOUBLE_KEY);
		
		JPanel panel = new JPanel(new GridBagLayout());
		// Undo and redo actions are registered on the panel that hosts the whole GUI.
		CommandContext.registerUndoRedoActions(panel);
		
		configuration = configuration.getView();
		
		// Whenever the view's double notifies, this prints the original's value and status.
		configuration.<Configurable>getItem(CONTROL_PANEL_KEY).<Configurable>getItem(DATA_PANEL_KEY).getItem(SETTABLE_DOUBLE_KEY).getInformable().addListener(notice -> {
			System.err.println("original settable double is now " + settableDouble.getItem() + " with status " + settableDouble.getStatus());
		});
		
		// A null parent viewable is passed; the cast holds because the Swing creator returns a
		// Component.
		panel.add((Component) configuration.createGUI(null), GBC.create().wx(1).wy(1).fill(GridBagConstraints.BOTH));
		
		JFrame frame = new JFrame("Sample Configurator");
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
		
		// After the frame is visible, the hidden multiple selection and the excluded action are
		// set active through the view.
		configuration.<Configurable>getItem(CONTROL_PANEL_KEY).<Configurable>getItem(DATA_PANEL_KEY).<SettableMultiSelectable<Integer>>getItem(MULTIPLE_SELECTION_KEY).setStatus(Status.ACTIVE);
		configuration.<Configurable>getItem(CONTROL_PANEL_KEY).<Configurable>getItem(DATA_PANEL_KEY).<Actionable>getItem(EXCLUDED_ACTOR).setStatus(Status.ACTIVE);
	}
}
