package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.core.swing.layout.GBC;
import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Versionable;
import crucible.crust.settings.api.Viewable;
import crucible.crust.settings.impl.ActionableFactory;
import crucible.crust.settings.impl.BasicControlKey;
import crucible.crust.settings.impl.ConfigurableFactory;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.SettableStoredFactory;
import crucible.crust.settings.impl.Version;
import crucible.crust.settings.impl.swing.SwingGUICreator;
import crucible.crust.settings.impl.swing.SwingWidgetFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class is the base class for the creation of panel Configurable objects.
 * While panel configurable objects may be created without a utility class,
 * using this class obligates the panel to conform to a particular GUI layout:
 * The (final) panel will consist of the payload panel on top and a control
 * panel displaying the buttons beneath the payload panel.
 */
public class PanelConfigurables {
	/**
	 * Both the control row and the outer panel Configurable are created with this version.
	 */
	static private final Versionable DEFAULT_VERSION = Version.of(1, 0);
	static private final PanelConfigurables DEFAULT_INSTANCE = new PanelConfigurables();

	/**
	 * Converted to a Keyed-typed key so that getItem(PAYLOAD) yields a Keyed whose state can be
	 * read and set by the control listeners.
	 */
	static public final ControlKey<Keyed<?>> PAYLOAD = BasicControlKey.convert(KeyedFactory.fixedKey("Payload"), Keyed.class);
	static public final ControlKey<Configurable> CONTROLS = ConfigurableFactory.fixedKey("Controls");
	
	static public final ControlKey<Actionable> APPLY_CONTROL = ActionableFactory.key("Apply");
	static public final ControlKey<Actionable> RESET_CONTROL = ActionableFactory.key("Reset");

	static public final ControlKey<Actionable> OK_CONTROL = ActionableFactory.key("OK");
	static public final ControlKey<Actionable> CANCEL_CONTROL = ActionableFactory.key("Cancel");

	static public PanelConfigurables instance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * For use by subclasses
	 */
	protected PanelConfigurables() {}

	/**
	 * Create a Configurable that has two control buttons, "Apply" and "Reset".
	 * "Apply" is used to transmit the user input in the configurable to the backing settable.
	 * "Reset" is used to change the user input in the configurable to the state of the backing settable.
	 * 
	 * The given payload object will be copied as the payload part of the Configurable returned by this method rather than
	 * being used directly.  Thus, any user actions on the panel will not affect the given object.  Putting the payload
	 * object's state into the payload component of the returned Configurable as well as the setting of the given object's
	 * state requires execution of either the apply or reset functions.
	 * 
	 * @param contextString a label for the Configurable that is returned
	 * @param payload the Keyed to use as a payload
	 * @param guiCreator the GUICreator to use to create the window corresponding to the returned Configurable
	 * @return the returned Configurable
	 */
	public Configurable ofEmbeddedApplyReset(final String contextString, final Keyed<?> payload, final GUICreator guiCreator) {
		Preconditions.checkNotNull(contextString);
		Preconditions.checkNotNull(payload);
		Preconditions.checkNotNull(guiCreator);
		
		// provideKeyed builds the item tree, addStatefulControls wires the buttons to that tree,
		// and updateCommandContext names the context for its commands. The context is created once
		// per core, so every command from this Configurable shares the same label.
		ConfigurableCore core = new ConfigurableCore() {
			CommandContext commandContext  = CommandContext.of(contextString);

			@Override
			public Keyed<Object> provideKeyed() {
				Actionable apply = actionableFactory().of(APPLY_CONTROL.getId());
				Actionable reset = actionableFactory().of(RESET_CONTROL.getId());
				KeyedFactory.Builder<Object> builder = keyedFactory().builder();
				builder.put(APPLY_CONTROL, apply);
				builder.put(RESET_CONTROL, reset);
				// With a Swing creator, the two buttons are laid out as one horizontal row. Any
				// other creator falls back to its own createGUI.
				Configurable controlConfig = configurableFactory().of(DEFAULT_VERSION, builder.build(), (config, parentViewable) -> {
					if (guiCreator instanceof SwingGUICreator) {
						SwingWidgetFactory factory = ((SwingGUICreator)guiCreator).getFactory();
						return factory.createHorizontalPanel(config, parentViewable);
					}
					return guiCreator.createGUI(config , parentViewable); });
				
				builder = keyedFactory().builder();
				// Only a copy goes into the panel, so edits never reach the caller's payload until
				// Apply is pressed. Reset goes the other way.
				builder.put(PAYLOAD, payload.getCopy());
				builder.put(CONTROLS, controlConfig);

				return builder.build();
			}

			@Override
			public void addStatefulControls(Keyed<Object> keyed) {
				keyed.getItem(CONTROLS).getItem(APPLY_CONTROL).getInformable()
						.addListener((n) -> {
							// Only ActionableActedNotice moves state. Any other notice from the
							// button is ignored. Apply copies the panel's state into the caller's
							// payload.
							if (n instanceof Actor.ActionableActedNotice) {
								Object state = keyed.getItem(PAYLOAD).getState();
								payload.setState(state);
							}});

				keyed.getItem(CONTROLS).getItem(RESET_CONTROL).getInformable()
						.addListener((n) -> {
							// Reset overwrites the panel's unapplied edits with the caller's
							// payload state.
							if (n instanceof Actor.ActionableActedNotice) {
								Object state = payload.getState();
								keyed.getItem(PAYLOAD).setState(state);
							}});
			}

			@Override
			public void updateCommandContext() {CommandContext.setCurrentContext(commandContext);}};
			
		// Wrapping the creator with customizeGUICreator gives Swing the payload-above-controls
		// layout described on the class.
		return configurableFactory().of(DEFAULT_VERSION, core, customizeGUICreator(guiCreator));
	}
	
	/**
	 * Create a Configurable to house a Configurable or Settable that has two control buttons, "OK" and "Cancel".
	 * "OK" is used to transmit the user input in the payload panel to the given payload and then hide the
	 * Configurable.
	 * "Cancel" is used to set the payload panel to the state of the given payload and then hide the Configurable.
	 * 
	 * The given payload object will be copied as the payload part of the Configurable returned by this method rather than
	 * being used directly.  Thus, any user actions on the panel will not affect the given object.  Putting the payload
	 * object's state into the payload component of the returned Configurable as well as the setting of the given object's
	 * state requires execution of either the OK or cancel functions.
	 * 
	 * @param contextString a label for the Configurable that is returned
	 * @param payload the Keyed to use as a payload
	 * @param guiCreator the GUICreator to use to create the window corresponding to the returned Configurable
	 * @return the returned Configurable
	 */
	public Configurable ofStandaloneOKCancel(final String contextString, final Keyed<?> payload, final GUICreator guiCreator) {
		Preconditions.checkNotNull(contextString);
		Preconditions.checkNotNull(payload);
		Preconditions.checkNotNull(guiCreator);
		
		ConfigurableCore core = new ConfigurableCore() {
			CommandContext commandContext  = CommandContext.of(contextString);

			@Override
			public Keyed<Object> provideKeyed() {
				Actionable ok = actionableFactory().of(OK_CONTROL.getId());
				Actionable cancel = actionableFactory().of(CANCEL_CONTROL.getId());
				KeyedFactory.Builder<Object> builder = keyedFactory().builder();
				builder.put(OK_CONTROL, ok);
				builder.put(CANCEL_CONTROL, cancel);
				Configurable controlConfig = configurableFactory().of(DEFAULT_VERSION, builder.build(), (config, parentViewable) -> {
					if (guiCreator instanceof SwingGUICreator) {
						SwingWidgetFactory factory = ((SwingGUICreator)guiCreator).getFactory();
						return factory.createHorizontalPanel(config, parentViewable);
					}
					return guiCreator.createGUI(config , parentViewable); });
				
				builder = keyedFactory().builder();
				// As with Apply/Reset, the panel edits a copy, and the caller's payload changes
				// only on OK.
				builder.put(PAYLOAD, payload.getCopy());
				builder.put(CONTROLS, controlConfig);

				return builder.build();
			}

			@Override
			public void addStatefulControls(Keyed<Object> keyed) {
				keyed.getItem(CONTROLS).getItem(OK_CONTROL).getInformable()
						.addListener((n) -> {
							if (n instanceof Actor.ActionableActedNotice) {
								Object state = keyed.getItem(PAYLOAD).getState();
								payload.setState(state);
								// The state is transferred before the status becomes HIDDEN.
								// Listeners reacting to the hide therefore already see the updated
								// payload.
								keyed.setStatus(Status.HIDDEN);
							}});

				keyed.getItem(CONTROLS).getItem(CANCEL_CONTROL).getInformable()
						.addListener((n) -> {
							if (n instanceof Actor.ActionableActedNotice) {
								Object state = payload.getState();
								keyed.getItem(PAYLOAD).setState(state);
								// Cancel discards edits by reloading the panel from the caller's
								// payload, then hides the panel.
								keyed.setStatus(Status.HIDDEN);
							}});
			}

			@Override
			public void updateCommandContext() {CommandContext.setCurrentContext(commandContext);}};
			
		return configurableFactory().of(DEFAULT_VERSION, core, customizeGUICreator(guiCreator));
	}
	
	/**
	 * Subclasses may override this to lay out the payload and control parts differently. Non-Swing
	 * creators are used unchanged.
	 */
	protected GUICreator customizeGUICreator(GUICreator guiCreator) {
		return (config, parentViewable) -> {
			if (guiCreator instanceof SwingGUICreator) {
				SwingWidgetFactory factory = SwingWidgetFactory.of(guiCreator);
				
				// Both child widgets are parented to this Configurable, not to the parent passed
				// in by the caller.
				parentViewable = config;
				
				Keyed<?> thePayload = config.getItem(PAYLOAD);
				// A Configurable payload builds its own GUI. A plain Keyed has its items stacked
				// vertically.
				Component payloadWidget = (thePayload instanceof Configurable) ? 
						factory.createGUI((Configurable)thePayload, parentViewable) :
						factory.createVerticalPanel(thePayload, parentViewable);
				
				Component controlWidget = factory.createHorizontalPanel(config.getItem(CONTROLS), parentViewable);
				JPanel panel = new JPanel(new GridBagLayout());
				GBC gbc = GBC.create();
				// The payload takes all extra width and height, and the control row is placed in
				// the next row below it.
				panel.add(payloadWidget, gbc.copy().wx(1.0).wy(1.0).fill(GridBagConstraints.BOTH));
				panel.add(controlWidget, gbc.down().copy().anchor(GridBagConstraints.LINE_END).fill(GridBagConstraints.BOTH));
				
				return panel;
			}
			else {
				return guiCreator.createGUI(config, parentViewable);
			}};
	}

	protected ConfigurableFactory configurableFactory() {
		return ConfigurableFactory.instance();
	}
	
	protected KeyedFactory keyedFactory() {
		return KeyedFactory.instance();
	}

	protected ActionableFactory actionableFactory() {
		return ActionableFactory.instance();
	}

	protected SettableStoredFactory settableFactory() {
		return SettableStoredFactory.instance();
	}
	
	
	/**
	 * Demo: an Apply/Reset panel holding an integer and a button. The button opens an OK/Cancel
	 * pop-up for that integer.
	 */
	static public void main(String[] args) {
		SwingGUICreator guiCreator = SwingGUICreator.of();
		SwingWidgetFactory factory = guiCreator.getFactory();
		
		PanelConfigurables configurables = new PanelConfigurables();
		KeyedFactory.Builder<Object> builder = configurables.keyedFactory().builder();

		ControlKey<SettableStored<Integer>> storedIntKey = SettableStoredFactory.key("Integer parameter");
		SettableStored<Integer> storedInt = configurables.settableFactory().of(Integer.valueOf(10));
		builder.put(storedIntKey, storedInt);

		// This is built before the pop-up button is put into the builder, so the pop-up edits only
		// the integer.
		Keyed<Object> intOnlyConfig = builder.build();

		ControlKey<Actionable> activatePopupKey = ActionableFactory.key("Activate pop-up");
		builder.put(activatePopupKey, configurables.actionableFactory().ofNonCommanding(activatePopupKey.getLabel()));
		// The returned panel holds a copy of the payload. The button listener below must therefore
		// be attached to the panel's own button, not the one put into the builder.
		Configurable panelConfig = configurables.ofEmbeddedApplyReset("My Integer Entry Panel", builder.build(), guiCreator);

		panelConfig.getItem(PAYLOAD).getItem(activatePopupKey).getInformable()
				.addListener((n) -> {
					if (n instanceof Actor.ActionableActedNotice) {
						// A fresh pop-up is made on each press. Its OK writes to intOnlyConfig,
						// not to the main panel.
						Configurable popupConfig = configurables.ofStandaloneOKCancel("Pop-up context", intOnlyConfig, guiCreator);
						popupConfig.getInformable()
								.addListener((thisNotice) -> {
									// When the pop-up hides, through OK or Cancel, the button gets
									// back the panel's overall status, undoing the INACTIVE set
									// below.
									if (thisNotice instanceof Viewable.StatusChangeNotice) {
										if (Status.HIDDEN.equals(((Viewable.StatusChangeNotice)thisNotice).getStatus())) {
											Status overallStatus = panelConfig.getStatus();
											panelConfig.getItem(PAYLOAD).getItem(activatePopupKey).setStatus(overallStatus);
										}}});

						// The pop-up is seeded with the panel's current, possibly unapplied,
						// entries. The button is then made inactive so it cannot open a second
						// pop-up while this one is showing.
						popupConfig.getItem(PAYLOAD).setState(panelConfig.getItem(PAYLOAD).getState());
						panelConfig.getItem(PAYLOAD).getItem(activatePopupKey).setStatus(Status.INACTIVE);
						JDialog dialog = factory.createDialog(popupConfig, Dialog.ModalityType.MODELESS);
						factory.launch("Pop-up", dialog, popupConfig);
					}});
		
		JFrame mainFrame = factory.createMainFrame(panelConfig, true, 800, 600);
		factory.launch("Panel Configurables", mainFrame, panelConfig);
	}
}
