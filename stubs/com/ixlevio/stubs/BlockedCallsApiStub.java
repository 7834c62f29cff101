package com.ixlevio.stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

// TODO: skeleton
public class BlockedCallsApiStub {
	public static void register(HttpServer server, JSONObject data) {
	}
}
