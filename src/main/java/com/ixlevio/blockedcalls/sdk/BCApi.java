package com.ixlevio.blockedcalls.sdk;

import android.content.Context;

import java.util.HashMap;

// TODO(blockedcalls issue): skeleton
public class BCApi {
	public BCApi(Context context, String developerToken, String installationIdentifier) {
	}
	
	public BCApiRequest postCheckin() {
		return new BCApiRequest();
	}
	
	public BCApiRequest postIncomingCall(String callIdentifier, String phoneNumber) {
		return new BCApiRequest();
	}
	
	public BCApiRequest postCallResult(String callIdentifier, String phoneNumber, boolean answered) {
		return new BCApiRequest();
	}
	
	public HashMap<String, String> generateHeaders() {
		return new HashMap<String, String>();
	}
}
