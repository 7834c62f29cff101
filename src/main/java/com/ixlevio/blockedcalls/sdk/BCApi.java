package com.ixlevio.blockedcalls.sdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Sets up the SDK's requests to the blocked-calls API. Every request carries the developer token
 * and the installation identifier in its headers.
 */
public class BCApi
{
	private Context context;
	private String developerToken;
	private String installationIdentifier;
	
	public BCApi(Context context, String developerToken, String installationIdentifier)
	{
		this.context = context;
		this.developerToken = developerToken;
		this.installationIdentifier = installationIdentifier;
	}
	
	public BCApiRequest postCheckin()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_identifier", context.getPackageName());
		return post("checkin", params);
	}
	
	public BCApiRequest postIncomingCall(String callIdentifier, String phoneNumber)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("call_identifier", callIdentifier);
		params.put("phone_number", phoneNumber);
		return post("incoming_call", params);
	}
	
	public BCApiRequest postCallResult(String callIdentifier, String phoneNumber, boolean answered)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("call_identifier", callIdentifier);
		params.put("phone_number", phoneNumber);
		params.put("answered", answered ? "true" : "false");
		return post("call_result", params);
	}
	
	public HashMap<String, String> generateHeaders()
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("blockedcalls-developer-token", developerToken);
		headers.put("blockedcalls-installation-identifier", installationIdentifier);
		return headers;
	}
	
	private BCApiRequest post(String apiMethod, HashMap<String, String> params)
	{
		BCApiRequest request = new BCApiRequest();
		request.POSTRequest(BCConstants.API_PROTOCOL, BCConstants.API_URL, apiMethod, params, generateHeaders());
		return request;
	}
}
