package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.controllable.SettableStoredItem;
import crucible.crust.settings.impl.simple.ImmutableValue;

/**
 * Every item from this factory starts with Status.ACTIVE.
 */
public class SettableStoredFactory {
	private static final SettableStoredFactory DEFAULT_INSTANCE = new SettableStoredFactory();

	public static SettableStoredFactory instance() {
		return DEFAULT_INSTANCE;
	}

	public static <T> ControlKey<SettableStored<T>> key(String keyId) {
		return BasicControlKey.<SettableStored<T>>of(SettableStored.class, keyId);
	}

	public static <T> ControlKey<SettableStored<T>> key(String keyId,String label) {
		return BasicControlKey.<SettableStored<T>>of(SettableStored.class,keyId,label);
	}
	
	protected SettableStoredFactory() {
	}

	/**
	 * Creates a settable stored item.  The type of the constant is
	 * inferred from the instance.
	 * @param value The value.  This parameter must not be null.
	 * @return The settable stored instance.
	 */
	@SuppressWarnings("unchecked")
	public <T> SettableStored<T> of(T value) {
		// The type is taken from the value, so null cannot be accepted here.
		Preconditions.checkNotNull(value,"Cannot infer type of value from a null pointer");

		// getClass gives the runtime class. For example, of("abc") yields String.class, and an
		// Integer passed where T is Number yields Integer.class, which is narrower than T.
		Class<T> valueType = (Class<T>) value.getClass();
		
		return of(valueType, value, true);
	}
	
	/**
	 * Creates a settable stored item.  The type of the constant is
	 * inferred from the instance.
	 * @param value The value.  This parameter must not be null.
	 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
	 * @return The settable stored instance.
	 */
	@SuppressWarnings("unchecked")
	public <T> SettableStored<T> of(T value,boolean isSerializeState) {
		// The type is taken from the value, so null cannot be accepted here.
		Preconditions.checkNotNull(value,"Cannot infer type of value from a null pointer");

		Class<T> valueType = (Class<T>) value.getClass();
		
		return of(valueType, value, isSerializeState);
	}
	
	/**
	 * Creates a settable stored item. 
	 * @param valueType The type of the provided value.
	 * @param value The value.
	 * @return The settable stored instance.
	 */
	public <T> SettableStored<T> of(Class<?> valueType,T value) {
		// No null check, because the type is given instead of inferred.
		return of(valueType, value, true);
	}
	
	/**
	 * Creates a settable stored item. 
	 * @param valueType The type of the provided value.
	 * @param value The value.
	 * @param isSerializeState Flag indicating whether this collection's state should be included in serialization.  This value will be ignored for immutable collections where it doesn't make any sense.
	 * @return The settable stored instance.
	 */
	public <T> SettableStored<T> of(Class<?> valueType,T value,boolean isSerializeState) {
		// The value is wrapped immutably and starts as Status.ACTIVE.
		return SettableStoredItem.of(ImmutableValue.of(valueType, value),Status.ACTIVE, isSerializeState);
	}
}
