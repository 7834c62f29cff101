/*
 * Gson serializer for one CallPlugin that emits its name and its parameter map.
 */
package com.ixlevio.spoofcard.datatypes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a plugin as {"name": ..., "parameters": {...}}.
 */
public class CallPluginAdapter implements JsonSerializer<CallPlugin> {
	@Override
	public JsonElement serialize(CallPlugin plugin, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("name", plugin.name);
		// The map is serialized through the context, so its entries come out in the order they
		// were added.
		json.add("parameters", context.serialize(plugin.parameters));
		return json;
	}
}
