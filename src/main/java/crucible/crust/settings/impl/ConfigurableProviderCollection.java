package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ConfigurableProvider;
import crucible.crust.settings.api.ControlKey;

import java.util.ArrayList;
import java.util.List;

public class ConfigurableProviderCollection {
	
	/**
	 * Shared collection. Providers added through it are visible to every caller of instance().
	 */
	private static final ConfigurableProviderCollection DEFAULT_INSTANCE = new ConfigurableProviderCollection();

	public static ConfigurableProviderCollection instance() { return DEFAULT_INSTANCE; }

	/**
	 * Creates the key for a control without exposing the implementation Class.
	 * 
	 * @param keyId The unique identifier
	 * @return A fixed control
	 */
	public static ControlKey<ConfigurableProvider> fixedKey(String keyId) {
		return BasicControlKey.of(ConfigurableProvider.class, keyId);
	}
	
	/**
	 * Creates the key for a control without exposing the implementation Class.
	 * 
	 * @param keyId The unique identifier
	 * @param label The indicated label for the control key
	 * @return A fixed control
	 */
	public static ControlKey<ConfigurableProvider> fixedKey(String keyId, String label) {
		return BasicControlKey.of(ConfigurableProvider.class, keyId, label);
	}
	
	private final List<ConfigurableProvider> providers;
	
	protected ConfigurableProviderCollection() {
		this.providers = new ArrayList<>();
	}

	/**
	 * Adds a provider to the list. If the provider already exists, it will not be added.
	 * 
	 * @param provider The new configurable provider
	 */
	public void addProvider(ConfigurableProvider provider) {
		Preconditions.checkNotNull(provider);
		// The duplicate test uses equals. Addition order is the search order used later. The list
		// is not synchronized.
		if (!providers.contains(provider)) {
			providers.add(provider);
		}
	}

	/**
	 * Returns a copy, so later additions do not appear in an earlier result.
	 */
	public ImmutableList<ConfigurableProvider> getProviders() { return ImmutableList.copyOf(providers); }

	/**
	 * Gets the first instance of the configurable for the provided key
	 * 
	 * @param configKey The key for the configurable
	 */
	public Configurable getFirstMatchingConfigurable(ControlKey<Configurable> configKey) {
		// With no providers this is the empty provider, which throws IllegalArgumentException.
		// With one provider it is that provider itself. The whole list is passed on as others.
		ConfigurableProvider mainProvider = ConfigurableProviderUtilities.instance().of(providers);
		return mainProvider.provide(configKey, providers);
	}

}
