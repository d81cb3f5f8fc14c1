package crucible.crust.settings.impl;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Stored;
import crucible.crust.settings.impl.controllable.StoredItem;
import crucible.crust.settings.impl.simple.ImmutableValue;

public class StoredFactory {
	private static final StoredFactory DEFAULT_INSTANCE = new StoredFactory();

	public static StoredFactory instance() {
		return DEFAULT_INSTANCE;
	}

	public static <T> ControlKey<Stored<T>> key(String keyId) {
		return BasicControlKey.<Stored<T>>of(Stored.class, keyId);
	}

	public static <T> ControlKey<Stored<T>> key(String keyId,String label) {
		return BasicControlKey.<Stored<T>>of(Stored.class,keyId,label);
	}
	
	protected StoredFactory() {
	}

	/**
	 * Creates a fixed stored item.  The type of the constant is
	 * inferred from the instance.
	 * @param value The value.
	 * @return The stored instance.
	 */
	public <T> Stored<T> of(T value) {
		// Unlike SettableStoredFactory, there is no null check here. Inferring the type is left to
		// ImmutableValue.of.
		return StoredItem.<T>ofFixed(ImmutableValue.of(value), true);
	}
	
	/**
	 * Creates a fixed stored item.
	 * @param valueType The type of the provided value.
	 * @param value The value.
	 * @return The stored instance.
	 */
	public <T> Stored<T> of(Class<?> valueType,T value) {
		// The explicit type is passed through unchanged. Always serializes state.
		return StoredItem.<T>ofFixed(ImmutableValue.of(valueType, value), true);
	}
}
