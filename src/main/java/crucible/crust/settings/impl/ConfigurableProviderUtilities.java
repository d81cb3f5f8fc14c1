package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ConfigurableProvider;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.impl.swing.SwingGUICreator;
import crucible.crust.settings.impl.swing.SwingWidgetFactory;

import java.util.Map;

import javax.swing.JFrame;

/**
 * A utility for access to configurables and configurable providers.
 */
public class ConfigurableProviderUtilities {

	/**
	 * Provides no key: provides() is always false. provide() throws NullPointerException for a
	 * null key and IllegalArgumentException otherwise.
	 */
	private static final ConfigurableProvider EMPTY_PROVIDER = new ConfigurableProvider() {

		@Override
		public boolean provides(ControlKey<? extends Configurable> configurableKey) {
			return false;
		}

		@Override
		public Configurable provide(ControlKey<? extends Configurable> configurableKey,
				Iterable<? extends ConfigurableProvider> others) {
			Preconditions.checkNotNull(configurableKey);
			throw new IllegalArgumentException("Unable to provide any configurable (provider empty)");
		}

		@Override
		public String toString() {
			return "Empty configurable provider";
		}
	};

	private static final ConfigurableProviderUtilities DEFAULT_INSTANCE = new ConfigurableProviderUtilities();

	/**
	 * @return The common instance of this utility
	 */
	public static ConfigurableProviderUtilities instance() { return DEFAULT_INSTANCE; }

	/**
	 * @return An empty provider which doesn't supply any Configurables
	 */
	public ConfigurableProvider of() {return EMPTY_PROVIDER;}

	/**
	 * Creates a {@link ConfigurableProvider} which only provides the indicated configurable
	 * @param configurableKey The key for the indicated configurable
	 * @param singleProvider The provider for the indicated configurable
	 * @return A provider for the indicated configurable
	 */
	public ConfigurableProvider of(final ControlKey<? extends Configurable> configurableKey,
			final SingleConfigurableProvider singleProvider) {
		Preconditions.checkNotNull(configurableKey);
		Preconditions.checkNotNull(singleProvider);
		return new ConfigurableProvider() {
			@Override
			public boolean provides(ControlKey<? extends Configurable> key) {
				// Matches by the key's equals. For BasicControlKey that means identifier and item
				// type, ignoring the label.
				return configurableKey.equals(Preconditions.checkNotNull(key));
			}

			@Override
			public Configurable provide(ControlKey<? extends Configurable> key,
					Iterable<? extends ConfigurableProvider> others) {
				// Any other key is rejected with IllegalArgumentException. The others are handed
				// to the single provider unchanged.
				Preconditions.checkArgument(provides(key),"Unable to provide a configurable for key "+key);
				return singleProvider.provide(others);
			}
			
			@Override public String toString() { return "Provider of "+configurableKey.getLabel();}
		};
	}

	/**
	 * Creates a {@link ConfigurableProvider} which provides the configurables
	 * from the single providers in the provided map.
	 * 
	 * @param singleProviders A mapping of keys to single provider functions
	 * @return A provider for instances of those Configurables specified in the map.
	 */
	public ConfigurableProvider of(Map<ControlKey<? extends Configurable>, SingleConfigurableProvider> singleProviders) {
		// The map is copied, so later changes to the caller's map have no effect.
		// ImmutableMap.copyOf rejects null keys and values.
		ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> providerMap = ImmutableMap.copyOf(singleProviders);
		return new AbstractConfigurableProvider() {

			@Override
			protected ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> createProviders() {
				return providerMap;
			}
		};
	}
	
	/**
	 * ImmutableList.copyOf rejects null providers with NullPointerException.
	 */
	public ConfigurableProvider of(ConfigurableProvider... providers) {return getOrCreate(ImmutableList.copyOf(providers));}
	
	public ConfigurableProvider of(Iterable<? extends ConfigurableProvider> providers) {return getOrCreate(ImmutableList.copyOf(providers));}

	/**
	 * Gets the first provider in the Iterable which can provide for the indicated
	 * {@link ControlKey}.
	 * 
	 * @param configurableKey The key for the configurable
	 * @param providers Available providers
	 * @return The first matching provider
	 */
	public ConfigurableProvider getFirstMatchingProvider(ControlKey<? extends Configurable> configurableKey,
			Iterable<? extends ConfigurableProvider> providers) {
		ConfigurableProvider result = findFirstMatchingProvider(configurableKey, providers);
		// A missing provider becomes IllegalArgumentException naming the key, instead of a null
		// result.
		Preconditions.checkArgument(result != null,"Unable to find provider for configurable with key "+configurableKey);
		return result;
	}
	
	/**
	 * Gets the first Configurable in the Iterable which can be provided for the indicated
	 * {@link ControlKey}.
	 * 
	 * @param configurableKey The key for the configurable
	 * @param others Available providers
	 * @return The first matching configurable
	 */
	public Configurable getFirstMatchingConfigurable(ControlKey<? extends Configurable> configurableKey,
			Iterable<? extends ConfigurableProvider> others) {
		ConfigurableProvider provider = getFirstMatchingProvider(configurableKey,others);
		return provider.provide(configurableKey, others);
	}

	/**
	 * Gets a list of all providers in the provide Iterable which can provide for the indicated
	 * {@link ControlKey}.
	 * 
	 * @param configurableKey The key for the configurable
	 * @param providers Available providers
	 * @return The list of matching providers
	 */

	public ImmutableList<ConfigurableProvider> getAllMatchingProviders(
			ControlKey<? extends Configurable> configurableKey, Iterable<? extends ConfigurableProvider> providers) {
		// The result keeps the iteration order of providers.
		Preconditions.checkNotNull(configurableKey);
		Preconditions.checkNotNull(providers);
		
		ImmutableList.Builder<ConfigurableProvider> builder = ImmutableList.builder();
		for(ConfigurableProvider provider : providers) {
			if (provider.provides(configurableKey)) {
				builder.add(provider);
			}
		}
		return builder.build();
	}

	
	public void launch(ControlKey<? extends Configurable> appConfigKey, Iterable<? extends ConfigurableProvider> providers) {
		// The runtime configuration is resolved first, so a missing runtime provider fails before
		// the application key is looked up. Either failure is IllegalArgumentException.
		Configurable runtimeConfig = getFirstMatchingConfigurable(RuntimeConfigurableProvider.RUNTIME_CONFIG, providers);
		Configurable appConfig = getFirstMatchingConfigurable(appConfigKey, providers);
		
		SwingGUICreator guiCreator = SwingGUICreator.of(runtimeConfig.getItem(RuntimeConfigurableProvider.GUI_CREATOR));
		SwingWidgetFactory factory = guiCreator.getFactory();
		JFrame mainFrame = factory.createMainFrame(appConfig, true, 800, 600);
		factory.launch(appConfigKey.getLabel(), mainFrame, appConfig);
	}

	/**
	 * Returns null when nothing matches; the public getters turn that into an exception.
	 */
	protected ConfigurableProvider findFirstMatchingProvider(ControlKey<? extends Configurable> configurableKey,
			Iterable<? extends ConfigurableProvider> providers) {
		Preconditions.checkNotNull(configurableKey);
		Preconditions.checkNotNull(providers);
		for(ConfigurableProvider provider : providers) {
			if (provider.provides(configurableKey)) {
				return provider;
			}
		}
		return null;
	}
	

	/**
	 * Empty gives the shared empty provider. A single provider is returned as is. Several are
	 * combined and searched in list order.
	 */
	protected ConfigurableProvider getOrCreate(ImmutableList<? extends ConfigurableProvider> providers) {
		ConfigurableProvider result;
		if (providers.isEmpty()) {
			result = of();
		} else if (providers.size() == 1) {
			result = providers.get(0);
		} else {
			result = new ConfigurableProvider() {


				@Override
				public boolean provides(ControlKey<? extends Configurable> configurableKey) {
					// True when any member provides the key.
					ConfigurableProvider provider = findFirstMatchingProvider(configurableKey, providers);
					if (provider != null)
						return true;
					return false;
				}

				@Override
				public Configurable provide(ControlKey<? extends Configurable> configurableKey,
						Iterable<? extends ConfigurableProvider> others) {
					ConfigurableProvider matching = getFirstMatchingProvider(configurableKey, providers);
					// Like every other forwarder, the caller's others are passed on.
					return matching.provide(configurableKey, others);
				}
			};
		}
		return result;
	}
}
