/*
 * Callback a geocoder uses to report a failed request's exception.
 */
package com.ixlevio.geocoders;

public abstract class GeocoderResponseHandler {
	public abstract void onException(Exception e);
}
