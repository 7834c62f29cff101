/*
 * Gson serializer that writes a Call's four fields under snake-case keys and hands the plugins to
 * whatever serializer the context has for CallPlugins.
 */
package com.ixlevio.spoofcard.datatypes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a call as {"destination_address", "inherit_source_address", "event_type", "plugins"}.
 */
public class CallAdapter implements JsonSerializer<Call> {
	@Override
	public JsonElement serialize(Call call, Type type, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("destination_address", call.destinationAddress);
		json.addProperty("inherit_source_address", call.inheritSourceAddress);
		json.addProperty("event_type", call.eventType);
		// A null callPlugins becomes JSON null through the context rather than being left out.
		json.add("plugins", context.serialize(call.callPlugins));
		return json;
	}
}
