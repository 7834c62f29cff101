/*
 * A named plugin whose parameters keep insertion order in a LinkedHashMap; adding an existing key
 * replaces its value.
 */
package com.ixlevio.spoofcard.datatypes;

import java.util.LinkedHashMap;

/**
 * One plugin of a call, by name, with its parameters.
 */
public class CallPlugin {
	String name;
	LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
	
	public CallPlugin(String name) {
		this.name = name;
	}
	
	public void addParameter(String key, Object value) {
		parameters.put(key, value);
	}
}
