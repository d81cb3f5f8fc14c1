/*
 * Turns a SwingGUIAdaptor and a SwingWidgetFactory into a GUICreator: createGUI hands the factory,
 * the configurable and the parent to the adaptor. The default adaptor just asks the factory to
 * build the GUI for the configurable. Callers can keep the widget factory of an existing creator
 * with getFactory and pair it with their own layout adaptor.
 */
package crucible.crust.settings.impl.swing;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.Viewable;
import crucible.crust.settings.impl.controllable.GUICreator;

import java.awt.Component;

public final class SwingGUICreator implements GUICreator {
	private static final SwingGUIAdaptor DEFAULT_ADAPTOR = new SwingGUIAdaptor() {
		@Override
		public Component createGUI(SwingWidgetFactory factory, Configurable configurable, Viewable parentViewable) {
			return factory.createGUI(configurable, parentViewable);
		}
		
		@Override
		public String toString() {
			return "Default SwingGUIAdaptor";
		}
	};
	
	/**
	 * A single shared instance pairs the default adaptor with the default widget factory, and of()
	 * returns it.
	 */
	private static final SwingGUICreator INSTANCE = new SwingGUICreator(DEFAULT_ADAPTOR, SwingWidgetFactory.of());
	
	public static SwingGUICreator of() {
		return INSTANCE;
	}
	
	public static SwingGUICreator of(SwingGUIAdaptor adaptor) {
		return of(adaptor, SwingWidgetFactory.of());
	}
	
	public static SwingGUICreator of(SwingWidgetFactory factory) {
		return of(DEFAULT_ADAPTOR, factory);
	}
	
	public static <F extends SwingWidgetFactory> SwingGUICreator of(SwingGUIAdaptor adaptor, F factory) {
		return new SwingGUICreator(adaptor, factory);
	}
	
	public static SwingGUICreator of(GUICreator guiCreator) {
		// Anything that is not a SwingGUICreator, including null, gets the shared default
		// instance.
		return guiCreator instanceof SwingGUICreator ? (SwingGUICreator) guiCreator : of();
	}
	
	public interface SwingGUIAdaptor {
		public Component createGUI(SwingWidgetFactory factory, Configurable configurable, Viewable parentViewable);
	}
	
	private final SwingGUIAdaptor adaptor;
	private final SwingWidgetFactory factory;
	
	private SwingGUICreator(SwingGUIAdaptor adaptor, SwingWidgetFactory factory) {
		// A null adaptor or factory throws NullPointerException here, so createGUI can rely on
		// both being present.
		this.adaptor = Preconditions.checkNotNull(adaptor);
		this.factory = Preconditions.checkNotNull(factory);
	}
	
	@Override
	public Component createGUI(Configurable config, Viewable parentViewable) {
		return adaptor.createGUI(factory, config, parentViewable);
	}
	
	public SwingWidgetFactory getFactory() {
		return factory;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
				.append("SwingGUICreator [")
				.append("adaptor=").append(adaptor)
				.append(", factory=").append(factory)
				.append("]")
				.toString();
	}
}
