/*
 * Geocodes an address by sending an HTTP GET to the configured endpoint on a worker thread.
 * geocodeAddress only builds that thread and hands it to submitNetworkThread, whose dispatcher
 * starts the newest request and interrupts a running one once another arrives. Network failures
 * reach the handler's onException; a response is only logged.
 */
package com.ixlevio.geocoders;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleGeocoder extends BaseGeocoder {
	
	public GoogleGeocoder(String api_endpoint) {
		super(api_endpoint);
	}

	@Override
	public void geocodeAddress(final String raw_address,final GeocoderResponseHandler response_handler) {
		final Thread raw_network_thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				DefaultHttpClient http_client = new DefaultHttpClient();
				// Uri.encode percent-encodes the address, so spaces or ampersands cannot break the
				// query string.
				HttpRequestBase request = new HttpGet(api_endpoint + "?address=" + Uri.encode(raw_address) + "&sensor=true");
				HttpResponse response = null;
				
				// A request superseded before reaching here sends nothing.
				if (!Thread.interrupted()) {
					try {
						Log.v("geocoder",this + " is executing the network request");
						response = http_client.execute(request);
					} catch (ClientProtocolException e) {
						response_handler.onException(e);
						return;
					} catch (IOException e) {
						response_handler.onException(e);
						return;
					}
					
					// Checked again after the blocking call, since a newer request may have
					// arrived meanwhile.
					if (Thread.interrupted()) {
						Log.v("geocoder",this + " was interrupted!");
					}
					else {
						if (response != null) {
							try {
								
								// read() returns just the body's first byte, so only that is
								// logged.
								Log.v("geocoder",this + " responded! "+response.getEntity().getContent().read());
							} catch (IllegalStateException e) {
								
								e.printStackTrace();
							} catch (IOException e) {

								e.printStackTrace();
							}
						}
					}
					http_client.getConnectionManager().shutdown(); /* Closes the connection, read or not */
				}
			}
		});
		
		submitNetworkThread(raw_network_thread);
	}
}
