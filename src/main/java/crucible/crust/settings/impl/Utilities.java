package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Stateful;

/**
 * Utility methods used by other classes in this package.
 */
public class Utilities {


	/** The implementation version of the settings classes. */
	static public final Version SETTINGS_IMPL_VERSION = Version.of( 2,  0);

	/**
	 * Returns true if the passed object is non-null, implements {@link Stateful}
	 * and is in its "state settable" mode.
	 */
	public static boolean isStateSettable( final Object o) {
		// A null argument fails the instanceof test, so it yields false.
		if( o instanceof Stateful && ((Stateful)o).isStateSettable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the state of an object if it implements {@link Stateful} or simply the object itself
	 * if it does not.
	 */
	public static Object getStateOrObject( Object o) {
		if( o instanceof Stateful) {
			final Stateful s = (Stateful)o;
			o = s.getState();
		}
		return o;
	}

	/**
	 * Converts object to some types of numbers, where it makes sense to do so.
	 * Throws RuntimeException if conversion not allowed.
	 */
	static <T> T convert( Object o, Class<T> toType) {
		Preconditions.checkNotNull(toType);
		// Null passes through unchanged and the cast below returns null.
		if(o==null) {
			// nothing to convert
		} else if(toType.isAssignableFrom( o.getClass())) {
			// already of the target type
		} else if (o instanceof Number || o instanceof String) {
			if( Number.class.isAssignableFrom( toType)) {
				// Conversion goes through the string form, so Double 1.5 to Integer throws
				// NumberFormatException instead of truncating to 1.
				String s = o.toString();

				if( Byte.class == toType) {
					o = Byte.valueOf( s);
				} else if( Double.class == toType) {
					o = Double.valueOf( s);
				} else if( Float.class == toType) {
					o = Float.valueOf( s);
				} else if( Integer.class == toType) {
					o = Integer.valueOf( s);
				} else if( Long.class == toType) {
					o = Long.valueOf( s);
				} else if( Short.class == toType) {
					o = Short.valueOf( s);
				} else {
					// Reached for Number targets other than the six boxed types, such as
					// BigDecimal.
					throw new UnsupportedOperationException(
						"Do not know how to convert value of type "
						+ simpleName( o.getClass())+" to "+simpleName( toType));
				}
			}
		}
		// A Number or String bound for a non-Number type is left as is, so this cast throws
		// ClassCastException.
		return toType.cast(o);
	}

	/** Get the class's simple name. If that comes up empty, use the full name instead. */
	public static String simpleName( Class<?> type) {
		if( type==null) {
			return null;
		} else {
			String s = type.getSimpleName();
			// Anonymous classes have an empty simple name.
			if( s.isEmpty()) {
				s = type.getName().replaceAll( ".*//.", "");
			}
			return s;
		}
	}
}
