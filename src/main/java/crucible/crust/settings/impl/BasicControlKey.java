/*
 * Defines a control key made of a value type and a non-blank identifier, plus a label that
 * defaults to the identifier with its first letter upper-cased. Equality, hashing and ordering use
 * only the type and identifier, never the label. Static factories build keys.
 * registerMetadataProxy teaches an InstanceGetter to write a key's type, identifier and label to
 * versioned metadata and to rebuild the key from it.
 */
package crucible.crust.settings.impl;

import com.google.common.base.Preconditions;

import crucible.crust.metadata.api.Key;
import crucible.crust.metadata.api.Metadata;
import crucible.crust.metadata.impl.InstanceGetter;
import crucible.crust.metadata.impl.SettableMetadata;
import crucible.crust.settings.api.ControlKey;

/**
 * A basic {@link ControlKey}, which includes value type, key identifier
 * and label information, and which can be stored as metadata.
 *
 * @param <V> The type of item referenced by the key
 */
public class BasicControlKey<V> implements Comparable<BasicControlKey<?>>, ControlKey<V> {

	public static <V> ControlKey<V> of(Class<?> valueType, String keyId) {
		return new BasicControlKey<V>(valueType, keyId, null);
	}
	
	public static <V> ControlKey<V> of(Class<?> valueType, String keyId, String label) {
		return new BasicControlKey<V>(valueType, keyId, label);
	}
	
	/**
	 * Returns the same key object, cast, when its item type already equals valueType; otherwise
	 * builds a new key with the same identifier and the key's current label, which for a
	 * BasicControlKey may be the derived one.
	 */
	public static <V> ControlKey<V> convert(ControlKey<?> key, Class<?> valueType) {
		return ((key.getItemType().equals(valueType))
							? ((ControlKey<V>) key)	
							: new BasicControlKey<V>(valueType,key.getId(),key.getLabel()));
	}
	
	/**
	 * The label must be non-null; if it equals the key's current label the original key is
	 * returned, otherwise a new key with the same type and identifier is made.
	 */
	public static <V> ControlKey<V> reLabel(ControlKey<V> key, String label) {
		Preconditions.checkNotNull(label);
		if (key.getLabel().equals(label))
			return key;
		return new BasicControlKey<V>(key.getItemType(),key.getId(),label);
	}

	private final Class<V> valueType;
	private final String keyId;
	/**
	 * Not final: a null label is replaced on the first getLabel call.
	 */
	private String label;
	
	/**
	 * Creates a key with the given value type, identifier and label
	 * 
	 * @param valueType
	 * @param keyId
	 * @param label
	 */
	protected BasicControlKey(Class<?> valueType, String keyId, String label) {
		checkNotNull(valueType,		"Cannot create a key with a null value type");
		checkNotNull(keyId,		"Cannot create a key with a null identifier string");
		// Together the two patterns reject empty identifiers and any with leading or trailing
		// whitespace, so keyId is at least one character long, which getLabel relies on.
		checkArgument(keyId.matches("^\\S.*")	,	"Cannot create a key with leading spaces in identifier");
		checkArgument(keyId.matches(".*\\S$")	,	"Cannot create a key with trailing spaces in identifier");
		Class<V> specificValueType = (Class<V>) valueType;
		this.valueType = specificValueType;
		this.keyId = keyId;
		this.label = label;
	}
	
	@Override
	public final String getId() {return keyId;}
	
	@Override
	public String getLabel() {
		// Derived once and then kept: keyId "speed" yields label "Speed".
		if (label == null) {
			label = keyId.substring(0,1).toUpperCase()+keyId.substring(1);
		}
		return label;
	}
	
	@Override
	public final Class<V> getItemType() {return valueType;}

	/**
	 * Orders by identifier first and breaks ties by the item type's class name, so ("size",
	 * Integer) sorts before ("size", String).
	 */
	@Override
	public final int compareTo(BasicControlKey<?> that) {
		checkNotNull(that,null);
		int result = this.getId().compareTo(that.getId());
		if (result == 0) {
			result = this.getItemType().getName().compareTo(that.getItemType().getName());
		}
		return result;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getItemType().hashCode();
		result = prime * result + this.getId().hashCode();
		return result;
	}

	@Override
	public final boolean equals(final Object other) {
		if (this == other)
			return true;
		// Only BasicControlKey instances can be equal; the label is not compared, matching
		// hashCode, which combines only item type and identifier.
		if (other instanceof BasicControlKey<?>) {
			ControlKey<?> that = (ControlKey<?>) other;
			if (!this.getItemType().equals(that.getItemType()))
				return false;
			if (!this.getId().equals(that.getId()))
				return false;
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return getLabel();
	}

	protected static void checkNotNull(Object o, String message) {
		if (o == null) {
			if (message == null)
				throw new NullPointerException();
			throw new NullPointerException(message);
		}
	}


	protected static void checkArgument(boolean test, String failureMessage) {
		if (!test) {
			if (failureMessage == null)
				throw new IllegalArgumentException();
			throw new IllegalArgumentException(failureMessage);
		}
	}
	
	
	protected static final crucible.crust.metadata.api.Version KEY_METADATA_VERSION = crucible.crust.metadata.api.Version.of(1,0); 
	protected static final Key<BasicControlKey<Object>> CONTROL_KEY_PROXY_KRY = Key.of("BasicControlKey");
	protected static final Key<Class<?>> ITEM_TYPE_ID = Key.of("itemType");
	protected static final Key<String> KEY_ID = Key.of("keyId");
	protected static final Key<String> KEY_LABEL = Key.of("label");		
	public static void registerMetadataProxy(InstanceGetter instanceGetter) {
		Preconditions.checkNotNull(instanceGetter);
		// Registration is skipped when a provider for this metadata key already exists, so
		// repeated calls register only once.
		if (!instanceGetter.isProvidableFromMetadata(CONTROL_KEY_PROXY_KRY)) {
			instanceGetter.register(CONTROL_KEY_PROXY_KRY,(Metadata m)-> {
				Class<?> itemType = m.get(ITEM_TYPE_ID);
				String keyId = m.get(KEY_ID);
				String label = m.get(KEY_LABEL);
				return new BasicControlKey<Object>(itemType,keyId,label);
			},BasicControlKey.class,
			ck -> {
				BasicControlKey<?> key = (BasicControlKey<?>) ck;
				SettableMetadata metadata = SettableMetadata.of(KEY_METADATA_VERSION); 
				metadata.put(ITEM_TYPE_ID, key.getItemType());
				metadata.put(KEY_ID, key.getId());
				// Writes the raw field rather than getLabel(), so a derived label is stored only
				// if getLabel already ran; otherwise the rebuilt key derives it again.
				metadata.put(KEY_LABEL, key.label);
				return metadata;
			});
		}
	}
}
