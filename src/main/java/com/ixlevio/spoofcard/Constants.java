package com.ixlevio.spoofcard;

public class Constants {
	public static final String APP_VERSION = "1.0";
	public static final String APP_IDENTIFIER = "com.calleridpro.callfromwork";
	public static final String APP_NAME = "Calling App";
	
	// SharedPreferences file of the user's settings
	public static final String PREFERENCES_USER = "user_preferences";
	
	// The API: a run or test points API_URL at its own server
	public static String API_PROTOCOL = "http";
	public static String API_URL = "localhost:8080/spoofingapi";
	public static final String API_SERVICE_SID = "SV-calling-app";
	public static final String API_APPLICATION_SID = "AP-calling-app-android";
	
	// The account's add-credits page on the web site, opened with API_PROTOCOL
	public static String CREDITS_URL = "localhost:8080/account/credits";
	
	// API error codes the app tells apart
	public static final int API_ERROR_INVALID_LOGIN = 1001;
	public static final int API_ERROR_INVALID_ACCESS_TOKEN = 1002;
	public static final int API_ERROR_INVALID_DESTINATION = 2001;
	public static final int API_ERROR_INSUFFICIENT_CREDITS = 3001;
	public static final int API_ERROR_FREE_CALLS_EXCEEDED = 3002;
}
