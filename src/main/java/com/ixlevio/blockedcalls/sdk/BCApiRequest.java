package com.ixlevio.blockedcalls.sdk;

import java.util.HashMap;

// TODO(blockedcalls issue): skeleton
public class BCApiRequest {
	public String apiMethod;
	public HashMap<String, String> requestParams;
	
	public void POSTRequest(String protocol, String url, String apiMethod, HashMap<String, String> params, HashMap<String, String> headers) {
		this.apiMethod = apiMethod;
		this.requestParams = params;
	}
	
	public void connect(BCApiRequestHandler handler) {
	}
}
