/*
 * Wraps a provider so each configurable key is built once and the same instance is returned
 * afterwards; provides() is passed straight through without caching.
 */
package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ConfigurableProvider;
import crucible.crust.settings.api.ControlKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A caching {@link ConfigurableProvider} which creates the configurables
 * from the indicated provider and stores the results in a map.
 */
public final class CachingConfigurableProvider implements ConfigurableProvider {
	
	public static CachingConfigurableProvider of(ConfigurableProvider provider) { return new CachingConfigurableProvider(provider); }
	
	private final ConfigurableProvider provider;
	/**
	 * Keyed by ControlKey equality, so for BasicControlKey two keys with the same type and
	 * identifier share one entry regardless of label.
	 */
	private final Map<ControlKey<? extends Configurable>, Configurable> cachedConfigurables;
	
	protected CachingConfigurableProvider(ConfigurableProvider provider) {
		this.provider = Preconditions.checkNotNull(provider);
		this.cachedConfigurables = new LinkedHashMap<>();
	}

	@Override
	public boolean provides(ControlKey<? extends Configurable> configurableKey) {
		Preconditions.checkNotNull(configurableKey);
		return provider.provides(configurableKey);
	}

	@Override
	public Configurable provide(ControlKey<? extends Configurable> configurableKey,
			Iterable<? extends ConfigurableProvider> others) {
		Preconditions.checkNotNull(configurableKey);
		Configurable result;
		// Lookup and creation happen under one lock, so concurrent first requests for a key make a
		// single call to the wrapped provider; the others argument only matters on that first
		// call.
		synchronized(cachedConfigurables) {
			result = cachedConfigurables.get(configurableKey);
			if (result == null) {
				result = provider.provide(configurableKey, others);
				cachedConfigurables.put(configurableKey,result);
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return provider.toString();
	}
}
