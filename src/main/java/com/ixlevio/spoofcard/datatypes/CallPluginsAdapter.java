/*
 * Gson serializer that turns each event type into a key whose value is the JSON array of that
 * type's plugins, in insertion order.
 */
package com.ixlevio.spoofcard.datatypes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Writes the plugins as {"<event type>": [plugin, ...], ...}.
 */
public class CallPluginsAdapter implements JsonSerializer<CallPlugins> {
	@Override
	public JsonElement serialize(CallPlugins plugins, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		for(Map.Entry<String, ArrayList<CallPlugin>> entry : plugins.plugins.entrySet()) {
			// Each list goes through the context, which serializes its elements with the
			// CallPlugin serializer when one is registered on the Gson instance.
			json.add(entry.getKey(), context.serialize(entry.getValue()));
		}
		return json;
	}
}
