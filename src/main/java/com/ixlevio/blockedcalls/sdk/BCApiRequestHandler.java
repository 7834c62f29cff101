package com.ixlevio.blockedcalls.sdk;

import org.json.JSONObject;

public abstract class BCApiRequestHandler
{
	public abstract void onLoaded(JSONObject response, int code);
	public abstract void onError(BCApiError error, int code);
}
