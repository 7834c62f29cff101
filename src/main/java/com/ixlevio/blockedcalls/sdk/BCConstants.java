package com.ixlevio.blockedcalls.sdk;

public class BCConstants
{
	public static final String DB_NAME = "blockedcalls_cache.db";
	public static final int DB_VERSION = 1;
	public static final String PREFERENCES_FILE = "com.ixlevio.blockedcalls.sdk.Prefs";
	
	// The API: a run or test points API_URL at its own server
	public static String API_PROTOCOL = "http";
	public static String API_URL = "localhost:8080/blockedcalls";
	
	public static final int CACHE_INTERVAL_MINUTES = 15;
}
