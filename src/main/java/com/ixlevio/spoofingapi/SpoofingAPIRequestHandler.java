/*
 * Callbacks a request calls on its worker thread: parsed JSON, or an error.
 */
package com.ixlevio.spoofingapi;

import org.json.JSONObject;

public abstract class SpoofingAPIRequestHandler {
	public abstract void onLoaded(JSONObject jsonOBJ, int response_code);
	public abstract void onError(SpoofingAPIError error, int response_code);
}
