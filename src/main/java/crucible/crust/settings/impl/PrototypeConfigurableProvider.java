/*
 * Supplies Configurable instances by copying one fixed prototype. The two static of methods wrap
 * either a given Configurable or one built from a version and keyed values, and each anonymous
 * subclass returns that same object from getPrototypeConfigurable.
 */
package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ConfigurableProvider;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.Versionable;
import crucible.crust.settings.api.Viewable;

public abstract class PrototypeConfigurableProvider implements SingleConfigurableProvider {
	public static PrototypeConfigurableProvider of(Configurable prototypeConfigurable) {
		Preconditions.checkNotNull(prototypeConfigurable);
		
		return new PrototypeConfigurableProvider() {
			@Override
			protected Configurable getPrototypeConfigurable() {
				return prototypeConfigurable;
			}
		};
	}
	
	/**
	 * The prototype is built once here, so every later provide call copies the same object.
	 */
	public static PrototypeConfigurableProvider of(Versionable version,Keyed<Viewable> keyed) {
		Configurable prototypeConfigurable = ConfigurableFactory.instance().of(version,keyed);
		
		return new PrototypeConfigurableProvider() {
			@Override
			protected Configurable getPrototypeConfigurable() {
				return prototypeConfigurable;
			}
		};
	}

	protected abstract Configurable getPrototypeConfigurable();

	@Override
	public Configurable provide(Iterable<? extends ConfigurableProvider> others) {
		// The other providers are not consulted; the result is the prototype's getCopy, not the
		// prototype itself.
		return getPrototypeConfigurable().getCopy();
	}

	@Override
	public String toString() {
		return getPrototypeConfigurable().toString();
	}
}
