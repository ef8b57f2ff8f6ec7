// Stand-in for Minecraft's GsonHelper: JSON reads that fail loudly on the wrong type.
package net.minecraft.util;

import java.io.Reader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
	public static JsonObject parse(Reader reader) { return convertToJsonObject(JsonParser.parseReader(reader), "top element"); }

	public static JsonObject convertToJsonObject(JsonElement element, String name) {
		if (!element.isJsonObject()) {
			// The message quotes the whole element, where Minecraft's GsonHelper names only its
			// JSON type.
			throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + element);
		}
		return element.getAsJsonObject();
	}

	public static String convertToString(JsonElement element, String name) {
		if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
			throw new JsonSyntaxException("Expected " + name + " to be a string, was " + element);
		}
		return element.getAsString();
	}

	public static JsonArray getAsJsonArray(JsonObject object, String name, JsonArray fallback) {
		if (!object.has(name)) {
			return fallback;
		}
		if (!object.get(name).isJsonArray()) {
			throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + object.get(name));
		}
		return object.getAsJsonArray(name);
	}
}
