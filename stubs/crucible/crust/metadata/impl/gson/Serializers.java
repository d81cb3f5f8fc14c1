/*
 * Stand-in for the metadata library's gson Serializers, which no package registry serves: only
 * the members this project calls, written from its callers, on the gson package.
 */
package crucible.crust.metadata.impl.gson;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import crucible.crust.metadata.api.Key;
import crucible.crust.metadata.api.Metadata;
import crucible.crust.metadata.api.MetadataManager;
import crucible.crust.metadata.api.Version;
import crucible.crust.metadata.impl.InstanceGetter;
import crucible.crust.metadata.impl.SettableMetadata;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves a MetadataManager's metadata to a JSON file under a name, and reads it back. Every value
 * is written as a one-entry object whose name is its type ({"Integer": 3}, {"Set": [...]}), so it
 * comes back with its Java type; null is written as null.
 */
public final class Serializers {

	private static final InstanceGetter INSTANCE_GETTER = InstanceGetter.of();

	/**
	 * The proxies used for values that are none of the plain types: a value whose class is
	 * registered here is written as its proxy's metadata and read back through the proxy.
	 */
	public static InstanceGetter getInstanceGetter() {
		return INSTANCE_GETTER;
	}

	public static void serialize(String name, MetadataManager manager, File file) throws IOException {
		Preconditions.checkNotNull(name);
		JsonObject root = new JsonObject();
		root.add(name, toJson(manager.store()));
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(root, writer);
		}
	}

	public static void deserialize(File file, String name, MetadataManager manager) throws IOException {
		JsonElement root;
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(reader);
		}
		Preconditions.checkArgument(root.isJsonObject() && root.getAsJsonObject().has(name),
				"No metadata named %s in %s", name, file);
		manager.retrieve(toMetadata(root.getAsJsonObject().getAsJsonObject(name)));
	}

	private static JsonObject toJson(Metadata metadata) {
		JsonObject entries = new JsonObject();
		for (Key<?> key : metadata.getKeys()) {
			entries.add(key.getName(), toJson(metadata.get(key)));
		}
		JsonObject result = new JsonObject();
		result.addProperty("major", metadata.getVersion().getMajor());
		result.addProperty("minor", metadata.getVersion().getMinor());
		result.add("entries", entries);
		return result;
	}

	private static Metadata toMetadata(JsonObject json) {
		SettableMetadata result = SettableMetadata.of(Version.of(json.get("major").getAsInt(), json.get("minor").getAsInt()));
		for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entries").entrySet()) {
			result.put(Key.of(entry.getKey()), fromJson(entry.getValue()));
		}
		return result;
	}

	private static JsonElement toJson(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		JsonObject result = new JsonObject();
		Key<?> proxyKey = INSTANCE_GETTER.getProxyKey(value);
		if (proxyKey != null) {
			JsonObject proxy = new JsonObject();
			proxy.addProperty("key", proxyKey.getName());
			proxy.add("metadata", toJson(INSTANCE_GETTER.toMetadata(proxyKey, value)));
			result.add("Proxy", proxy);
		} else if (value instanceof Integer || value instanceof Long || value instanceof Double) {
			result.addProperty(value.getClass().getSimpleName(), (Number) value);
		} else if (value instanceof Boolean) {
			result.addProperty("Boolean", (Boolean) value);
		} else if (value instanceof String) {
			result.addProperty("String", (String) value);
		} else if (value instanceof Class) {
			result.addProperty("Class", ((Class<?>) value).getName());
		} else if (value instanceof Metadata) {
			result.add("Metadata", toJson((Metadata) value));
		} else if (value instanceof Map) {
			JsonObject map = new JsonObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Preconditions.checkArgument(entry.getKey() instanceof String, "Map key %s is not a String", entry.getKey());
				map.add((String) entry.getKey(), toJson(entry.getValue()));
			}
			result.add("Map", map);
		} else if (value instanceof List || value instanceof Set) {
			JsonArray array = new JsonArray();
			for (Object item : (Collection<?>) value) {
				array.add(toJson(item));
			}
			result.add(value instanceof List ? "List" : "Set", array);
		} else {
			throw new IllegalArgumentException("Cannot serialize a value of type " + value.getClass().getName());
		}
		return result;
	}

	private static Object fromJson(JsonElement json) {
		if (json.isJsonNull()) {
			return null;
		}
		Map.Entry<String, JsonElement> typed = json.getAsJsonObject().entrySet().iterator().next();
		JsonElement value = typed.getValue();
		switch (typed.getKey()) {
			case "Proxy":
				JsonObject proxy = value.getAsJsonObject();
				return INSTANCE_GETTER.fromMetadata(Key.of(proxy.get("key").getAsString()), toMetadata(proxy.getAsJsonObject("metadata")));
			case "Integer":
				return value.getAsInt();
			case "Long":
				return value.getAsLong();
			case "Double":
				return value.getAsDouble();
			case "Boolean":
				return value.getAsBoolean();
			case "String":
				return value.getAsString();
			case "Class":
				try {
					return Class.forName(value.getAsString());
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
			case "Metadata":
				return toMetadata(value.getAsJsonObject());
			case "Map":
				Map<String, Object> map = new LinkedHashMap<>();
				for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
					map.put(entry.getKey(), fromJson(entry.getValue()));
				}
				return map;
			case "List":
			case "Set":
				Collection<Object> items = typed.getKey().equals("List") ? new ArrayList<>() : new LinkedHashSet<>();
				for (JsonElement item : value.getAsJsonArray()) {
					items.add(fromJson(item));
				}
				return items;
			default:
				throw new IllegalArgumentException("Unknown value type " + typed.getKey());
		}
	}

	private Serializers() {
	}
}
