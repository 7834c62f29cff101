/*
 * Abstract callbacks for four outcomes: a loaded Resource, an API error, a required login, or an
 * exception.
 */
package com.ixlevio.spoofingapi;

import com.ixlevio.spoofingapi.resource.Resource;

public abstract class SpoofingAPIResponseHandler {
	public abstract void onSuccess(Resource resource);
	public abstract void onError(SpoofingAPIError error);
	public abstract void onLoginRequired(SpoofingAPIError error);
	public abstract void onException(Exception error);
}
