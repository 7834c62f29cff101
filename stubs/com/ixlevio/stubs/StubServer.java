package com.ixlevio.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's two API servers, which can't be had here: the calling API under
 * /spoofingapi and the blocked-calls API under /blockedcalls, on 127.0.0.1.
 * Usage: StubServer [port] [data file], by default 8080 and stubs/accounts.json.
 */
public class StubServer {
	
	public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		SpoofingApiStub.register(server, data);
		BlockedCallsApiStub.register(server, data);
		server.start();
		return server;
	}
	
	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
		String dataFile = (args.length > 1) ? args[1] : "stubs/accounts.json";
		HttpServer server = start(port, dataFile);
		System.out.println("Replacement API servers listening on 127.0.0.1:" + server.getAddress().getPort());
	}
}
