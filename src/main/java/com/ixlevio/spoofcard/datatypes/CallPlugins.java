/*
 * Groups CallPlugin objects by event type, keeping both the key order and each list's insertion
 * order for CallPluginsAdapter.
 */
package com.ixlevio.spoofcard.datatypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Plugins grouped by the event type they run on ("inbound-call", "outbound-call", ...).
 */
public class CallPlugins {
	LinkedHashMap<String, ArrayList<CallPlugin>> plugins = new LinkedHashMap<String, ArrayList<CallPlugin>>();
	
	/**
	 * A list is created with its first plugin, so no key ever maps to an empty list.
	 */
	public void addPlugin(String eventType, CallPlugin plugin) {
		if(!plugins.containsKey(eventType))
			plugins.put(eventType, new ArrayList<CallPlugin>());
		plugins.get(eventType).add(plugin);
	}
	
	/**
	 * An empty list when the event type has no plugins.
	 */
	public ArrayList<CallPlugin> pluginsForEventType(String eventType) {
		ArrayList<CallPlugin> list = plugins.get(eventType);
		// The fresh empty list is not stored, so adding to it changes nothing here; a stored list
		// is returned as is and shares later changes.
		return (list == null) ? new ArrayList<CallPlugin>() : list;
	}
}
