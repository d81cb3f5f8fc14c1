/*
 * Reports which Configurable keys it can build, and builds one given the other providers it may
 * draw on.
 */
package crucible.crust.settings.api;

public interface ConfigurableProvider{
	
	boolean provides(ControlKey<? extends Configurable> configurableKey);
	Configurable provide(ControlKey<? extends Configurable> configurableKey, Iterable<? extends ConfigurableProvider> others);
}
