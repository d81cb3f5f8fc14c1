/*
 * Provides the runtime configuration: a Configurable of version 1.0 holding a GUI creator and a
 * headless flag. createProviders registers one provider under RUNTIME_CONFIG, whose lambda builds
 * the keyed values each time it is invoked; subclasses choose the GUI creator, and of() picks
 * SwingGUICreator.
 */
package crucible.crust.settings.impl;

import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Versionable;
import crucible.crust.settings.impl.controllable.GUICreator;
import crucible.crust.settings.impl.swing.SwingGUICreator;

public abstract class RuntimeConfigurableProvider extends AbstractConfigurableProvider {
	private static final Versionable VERSION = Version.of(1,0);
	/**
	 * Read once at class load; any casing of "true" counts, and an unset property yields false.
	 */
	private static final boolean JAVA_AWT_HEADLESS = "true".equalsIgnoreCase(System.getProperty("java.awt.headless"));
	
	public static final ControlKey<Configurable> RUNTIME_CONFIG = cKey("Runtime configuration");
	public static final ControlKey<GUICreator> GUI_CREATOR = BasicControlKey.of(GUICreator.class, "GUI widget creator");
	public static final ControlKey<Boolean> HEADLESS = BasicControlKey.of(Boolean.class, "Headless"); 

	public static RuntimeConfigurableProvider of() {
		return new RuntimeConfigurableProvider() {
			@Override
			protected GUICreator getGUICreator() {
				return SwingGUICreator.of();
			}
		};
	}
	
	protected RuntimeConfigurableProvider() {
	}
	
	@Override
	protected ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> createProviders() {
		return ImmutableMap.<ControlKey<? extends Configurable>, SingleConfigurableProvider>of(RUNTIME_CONFIG, createRuntimeProvider());
	}

	protected SingleConfigurableProvider createRuntimeProvider() {
		// The other providers passed in are ignored.
		return (others)  -> {
			KeyedFactory.Builder<Object> builder = keyedFactory().builder();
			
			// Fetched once so the same creator is both stored under GUI_CREATOR and passed to the
			// configurable factory.
			GUICreator guiCreator = getGUICreator();
			builder.put(GUI_CREATOR, guiCreator);
			builder.put(HEADLESS, JAVA_AWT_HEADLESS);

			return configurableFactory().of(VERSION, builder.build(), guiCreator);
		};
	}

	protected abstract GUICreator getGUICreator();
}
