/*
 * Subclasses supply, once, a map from each Configurable key to the SingleConfigurableProvider that
 * builds it; provides is a membership test on that map and provide forwards the other providers to
 * the matching entry. getGUICreator lets a built Configurable take its GUI creator from a runtime
 * configuration found among those other providers, falling back to the Swing one. The remaining
 * protected methods hand shared factory singletons to subclasses, and can be overridden to
 * substitute others.
 */
package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ConfigurableProvider;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.impl.controllable.GUICreator;
import crucible.crust.settings.impl.swing.SwingGUICreator;

/**
 * AbstractConfigurableProvider is a basis for providers of Configurables, each built by a
 * SingleConfigurableProvider registered under its ControlKey. The providers map is created lazily
 * on first use. Other providers are passed along so that a Configurable may depend on them.
 * */
public abstract class AbstractConfigurableProvider implements ConfigurableProvider{
	
	/**
	 * Stays null until the first getProviders call; volatile so a map written by one thread is
	 * seen by others.
	 */
	private volatile ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> providers = null;

	/**
	 * Shorthands for fixed Configurable keys, for use when a subclass builds its providers map.
	 */
	public static ControlKey<Configurable> cKey(String keyId) {
		return ConfigurableFactory.fixedKey(keyId);
	}
	public static ControlKey<Configurable> cKey(String keyId, String label) {
		return ConfigurableFactory.fixedKey(keyId, label);
	}
	
	protected AbstractConfigurableProvider(){
	}
	/**
	 * Synchronized so createProviders runs only once even when several threads ask at the same
	 * time; later calls return the cached map.
	 */
	protected final synchronized ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> getProviders(){
		if(providers == null){
			providers = createProviders();
		}
		return providers;
	}
	/**
	 * Called at most once per instance, from getProviders; the returned map decides both provides
	 * and provide.
	 */
	protected abstract ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> createProviders();

	@Override
	public boolean provides(ControlKey<? extends Configurable> configurableKey) {
		// A null key fails here with a NullPointerException rather than being reported as not
		// provided.
		Preconditions.checkNotNull(configurableKey);
		return getProviders().containsKey(configurableKey);
	}
	@Override
	public Configurable provide(ControlKey<? extends Configurable> configurableKey, Iterable<? extends ConfigurableProvider> others) {
		// An unknown key fails with an IllegalArgumentException, so the map lookup below always
		// finds a provider.
		Preconditions.checkArgument(provides(configurableKey));
		Preconditions.checkNotNull(others);
		return getProviders().get(configurableKey).provide(others);
	}

	/**
	 * @param others
	 * @return  the runtime configuration's GUICreator if one is provided, otherwise the Swing GUICreator
	 */
	protected GUICreator getGUICreator(Iterable<? extends ConfigurableProvider> others){
		// Default used when others is null or offers no runtime configuration.
		GUICreator result = SwingGUICreator.of();
		if(others != null){
			// The provider from utilities().of(others) decides whether a runtime configuration can
			// be built.
			ConfigurableProvider masterConfigurable = utilities().of(others);
			if(masterConfigurable.provides(RuntimeConfigurableProvider.RUNTIME_CONFIG)){
				// The runtime Configurable is built with the same others, and its GUI_CREATOR item
				// replaces the Swing default.
				Configurable runtimeConfig = utilities().of(others).provide(RuntimeConfigurableProvider.RUNTIME_CONFIG, others);
				result = runtimeConfig.getItem(RuntimeConfigurableProvider.GUI_CREATOR);
			}
		}
		return result;
	}
	/**
	 * Factory accessors, each returning that factory's shared instance; a subclass can override
	 * one to build its Configurables with another factory.
	 */
	protected ConfigurableProviderUtilities utilities(){
		return ConfigurableProviderUtilities.instance();
	}
	protected ConfigurableFactory configurableFactory(){
		return ConfigurableFactory.instance();
	}
	protected ActionableFactory actionableFactory(){
		return ActionableFactory.instance();
	}
	protected KeyedFactory keyedFactory(){
		return KeyedFactory.instance();
	}
	protected StoredFactory storedFactory(){
		return StoredFactory.instance();
	}
	protected SettableStoredFactory settableFactory(){
		return SettableStoredFactory.instance();
	}
	protected ListLikeFactory listLikeFactory(){
		return ListLikeFactory.instance();
	}
	protected SettableListLikeFactory settableListLikeFactory(){
		return SettableListLikeFactory.instance();
	}
	protected SettableMultiSelectableFactory settableMultiSelectableFactory(){
		return SettableMultiSelectableFactory.instance();
	}
	protected MultiSelectableFactory multiSelectableFactory(){
		return MultiSelectableFactory.instance();
	}
	protected SettableSelectableFactory settableSelectableFactory(){
		return SettableSelectableFactory.instance();
	}
	protected SelectableFactory selectableFactory(){
		return SelectableFactory.instance();
	}
	
	@Override
	public String toString(){
		// Lists the provided keys; calling it creates the providers map if it does not exist yet.
		return new StringBuilder("Provider of ").append(getProviders().keySet().toString()).toString();
	}

	
}
