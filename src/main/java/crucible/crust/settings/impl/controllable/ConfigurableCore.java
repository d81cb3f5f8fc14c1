package crucible.crust.settings.impl.controllable;

import crucible.crust.settings.api.Keyed;

/**
 * Core portion of a {@link Configuration} implementation that does the creating of the {@link Keyed} collections.
 * <br>
 * <br>This class is intended to avoid duplication of code when shallow-copying and deep-copying a {@code Configuration}
 * implementation.
 * <br>
 * <br>Many parts of this class are written with the usage of inner classes in mind.
 */
public abstract class ConfigurableCore {
	/**
	 * This method is only called once during the first creation of a {@code Configuration}
	 * implementation, and must return a new {@code Keyed} instance
	 * containing the items that the {@code Configuration} will be configuring over.
	 * @return the {@code Keyed} collection returned by the {@link Configuration#getKeyed()} method.
	 */
	public abstract Keyed<Object> provideKeyed();

	/**
	 * Should add any state-altering controls to the given configuration.
	 * The implementation should use {@code KeyedUtils} methods to add the controls.
	 */
	public void addStatefulControls(Keyed<Object> configuration) {}

	/**
	 * Should add any status-related controls to the given configuration.
	 * The implementation should use {@code KeyedUtils} methods to add the controls.
	 */
	public void addStatusControls(Keyed<Object> configuration) {}

	/**
	 * This method should be invoked in the
	 * {@link Configurable#selectCommandContext()} method of each implementation.
	 */
	public void updateCommandContext() {}
}
