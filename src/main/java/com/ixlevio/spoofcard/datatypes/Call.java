/*
 * Holds one call leg's fields for CallAdapter; the fields are package-private so the adapter can
 * read them, and inheritSourceAddress is set directly.
 */
package com.ixlevio.spoofcard.datatypes;

/**
 * One leg of a call request: where it goes, its event type and its plugins.
 */
public class Call {
	String destinationAddress;
	public boolean inheritSourceAddress;
	String eventType;
	CallPlugins callPlugins;
	
	public void setDesinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	public void setCallPlugins(CallPlugins callPlugins) {
		this.callPlugins = callPlugins;
	}
}
