package crucible.crust.settings.impl;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ConfigurableProvider;

/**
 * An object that generates a Configurable instance from meta-Configurables.
 */
@FunctionalInterface
public interface SingleConfigurableProvider {
	/**
	 * Implementations may ignore the providers. PrototypeConfigurableProvider does.
	 */
	public Configurable provide(Iterable<? extends ConfigurableProvider> providers);
}
