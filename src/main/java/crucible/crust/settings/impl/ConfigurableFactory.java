package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.Versionable;
import crucible.crust.settings.impl.controllable.ConfigurableCore;
import crucible.crust.settings.impl.controllable.Configuration;
import crucible.crust.settings.impl.controllable.GUICreator;
import crucible.crust.settings.impl.swing.SwingGUICreator;

/**
 * A factory of {@link Configurable} architectural items.
 */
public class ConfigurableFactory {

	/**
	 * Version given to the empty configurable created by of().
	 */
	private static final Version NO_VERSION = Version.of(0, 0);


	/**
	 * Shared factory. The constructor is protected so subclasses can supply another default GUI
	 * creator.
	 */
	private static final ConfigurableFactory DEFAULT_INSTANCE = new ConfigurableFactory();
	
	public static ConfigurableFactory instance() { return DEFAULT_INSTANCE; }
	
	/**
	 * Creates the key for a control without exposing the implementation Class.
	 * 
	 * @param keyId The unique identifier
	 * @return A fixed control
	 */
	public static ControlKey<Configurable> fixedKey(String keyId) {
		// No label is given, so the key's label is derived from keyId.
		return BasicControlKey.of(Configurable.class, keyId);
	}
	
	/**
	 * Creates the key for a control without exposing the implementation Class.
	 * 
	 * @param keyId The unique identifier
	 * @param label The indicated label for the control key
	 * @return A fixed control
	 */
	public static ControlKey<Configurable> fixedKey(String keyId, String label) {
		return BasicControlKey.of(Configurable.class, keyId, label);
	}

	/**
	 * Creates a factory
	 */
	protected ConfigurableFactory() { }
	
	/**
	 * Creates a new {@link Configurable} based on the Swing GUI creator
	 * which configures the provided keyed item.
	 * 
	 * @param version The version of the provided resources
	 * @param keyed The core information source and sink which this configurable controls
	 * @return A new controller configuring the provided item.
	 */
	public Configurable of(Versionable version, Keyed<?> keyed) {
		// Always uses SwingGUICreator.of() directly, so an overridden getDefaultGUICreator() does
		// not apply to this overload.
		return of(version,keyed,SwingGUICreator.of());
	}

	/**
	 * Creates a new {@link Configurable} based on the provided GUI creator
	 * which configures the provided keyed item.
	 * 
	 * @param version The version of the provided resources
	 * @param keyed The core information source and sink which this configurable controls
	 * @param guiCreator The creator of the graphical controls
	 * @return A new controller configuring the provided item.
	 */
	public Configurable of(Versionable version, final Keyed<?> keyed, GUICreator guiCreator) {
		// Only keyed is checked here; version and guiCreator are checked further down the chain.
		Preconditions.checkNotNull(keyed);
		// The core hands back the same keyed item on every call. The cast is unchecked and widens
		// the type to Object.
		ConfigurableCore core = new ConfigurableCore() {
			@SuppressWarnings("unchecked")
			@Override
			public Keyed<Object> provideKeyed() {
				return (Keyed<Object>) keyed;
			}
		};
		return of(version,core,guiCreator);
	}	

	/**
	 * @return An empty, unversioned Configurable using the default GUI creator.
	 */
	public Configurable of() {
		// An Object-typed keyed item from KeyedFactory serves as the empty source, with version
		// 0.0.
		return of(NO_VERSION,KeyedFactory.instance().of(Object.class),getDefaultGUICreator());
	}

	/**
	 * Creates a new {@link Configurable} based on the default GUI creator for this factory
	 * which configures the provided configuration core.
	 * 
	 * @param version The version of the provided resources
	 * @param item The core information source and sink which this configurable controls
	 * @return A new controller configuring the provided core.
	 */
	public Configurable of(Versionable version, ConfigurableCore item) {
		return of(version,item,getDefaultGUICreator());
	}
	
	/**
	 * Creates a new {@link Configurable} based on the provided GUI creator
	 * which configures the provided configuration core.
	 * 
	 * @param version The version of the provided resources
	 * @param core The core information source and sink which this configurable controls
	 * @param guiCreator The creator of the graphical controls
	 * @return A new controller configuring the provided core.
	 */
	public Configurable of(Versionable version, ConfigurableCore core, GUICreator guiCreator) {
		Preconditions.checkNotNull(guiCreator);
		// The Versionable is converted through Version.of. The core is passed on without a null
		// check here.
		return Configuration.of(Version.of(version),core,guiCreator);
	}

	/**
	 * Gets the default GUI creator for this factory. Can be overridden in sub-classes
	 * to provide a unique default.
	 */
	public GUICreator getDefaultGUICreator() {
		return SwingGUICreator.of();
	}
}
