package crucible.crust.settings.impl.simple;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.SimpleStored;

/**
 * An immutable {@link SimpleStored} implementation.
 * <p>
 * Implementation note: {@link #hashCode()} and {@link #equals(Object)}
 * are both dependent on the value type and on the item returned by {@link #getItem()}.
 *
 * @param <T> the type of the item this storage asset provides
 * @see SimpleStored
 */
public final class ImmutableValue<T> implements SimpleStored<T> {

    /**
     * Construct and return a new instance holding the given value, whose type is the value's runtime class.
     *
     * @param <T> the generic type of the value allowed by this store
     * @param value an immutable value, not null
     * @return a new instance of this class for the given value, not null
     * @throws NullPointerException if the value is null
     */
    public static <T> ImmutableValue<T> of(final T value) {
        Preconditions.checkNotNull(value, "Cannot infer type of value from a null pointer");
        // The stored type is the runtime class, so of("x") and of(Object.class, "x") are not
        // equal: their value types differ.
        final Class<T> valueType = (Class<T>) value.getClass();
        return new ImmutableValue<>(valueType, value);
    }

    /**
     * Construct and return a new instance holding the given value of the given type.
     *
     * @param <T> the generic type of the value allowed by this store
     * @param valueType the type of values to be stored
     * @param value the value to store, or null
     * @return a new instance of this class for the given type and value
     * @throws NullPointerException if the type is null
     * @throws IllegalArgumentException if the value is not of the given type
     */
    public static <T> ImmutableValue<T> of(final Class<?> valueType, final T value) {
        // Unchecked cast; the constructor rejects a null type and a value that is not an instance
        // of it.
        final Class<T> specificValueType = (Class<T>) valueType;
        return new ImmutableValue<>(specificValueType, value);
    }

    /**
     * Return an immutable implementation for the given value, copying if necessary.
     *
     * @param <T> the generic type of the value allowed by this store
     * @param source any implementation of a simple stored, not null
     * @return an immutable implementation of a simple stored, not null
     * @throws IllegalArgumentException if the value is not of the given type
     */
    public static <T> ImmutableValue<T> of(final SimpleStored<T> source) {
        Preconditions.checkNotNull(source);
        // An existing instance is returned as is; any other source is copied, keeping its declared
        // item type.
        return source instanceof ImmutableValue
            ? (ImmutableValue<T>) source
            : of(source.getItemType(), source.getItem());
    }

    private final Class<T> valueType;
    private final T value;

    /**
     * Construct a new instance of this class.
     *
     * @param valueType The type of object which this storage can hold. Not null
     * @param value the value to store, or null
     */
    private ImmutableValue(final Class<T> valueType, final T value) {
        super();
        Preconditions.checkNotNull(valueType);
        // A null value is allowed for any type; only non-null values are checked against the type.
        if (value != null) {
            Preconditions.checkArgument(
                valueType.isAssignableFrom(value.getClass()),
                "Cannot assign value of type " + value.getClass()
                    + " to a parameter of type " + valueType);
        }
        this.valueType = valueType;
        this.value = value;
    }

    /**
     * Return the type of the item returned by {@link #getItem()}.
     *
     * @return the type of the item returned by {@link #getItem()}
     */
    @Override
    public Class<T> getItemType() {
        return this.valueType;
    }

    /**
     * Return the stored value.
     *
     * @return the stored value, or null
     */
    @Override
    public T getItem() {
        return this.value;
    }

    /**
     * Return a hash code calculated from this object's type and this object's value.
     *
     * @return a hash code calculated from this object's type and this object's value
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.valueType.hashCode();
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }

    /**
     * Return whether or not this object's value and type are equal to the parameter.
     *
     * @return whether or not this object's value and type are equal to the parameter
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ImmutableValue))
            return false;
        final ImmutableValue<?> other = (ImmutableValue<?>) obj;
        // Values alone are not enough: the value types must be equal too, matching hashCode().
        if (!this.valueType.equals(other.valueType))
            return false;
        if (this.value == null) {
            if (other.value != null)
                return false;
        } else if (!this.value.equals(other.value))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // A null value gives a null string, not the text "null".
        return this.value != null ? this.value.toString() : null;
    }
}
