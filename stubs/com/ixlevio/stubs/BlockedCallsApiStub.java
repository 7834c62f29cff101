// Stands in for the blocked-calls API server, which can't be had here.
package com.ixlevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The blocked-calls API under /blockedcalls/: checkin, incoming_call and call_result, each a
 * form-encoded POST. A report passes when its developer token is one of the data file's
 * "developer_tokens", it names an installation, and it has the method's parameters; each accepted
 * report is printed.
 */
public class BlockedCallsApiStub {
	
	public static void register(HttpServer server, JSONObject data) {
		Set<String> tokens = new HashSet<String>();
		JSONArray list = data.optJSONArray("developer_tokens");
		for(int i = 0; list != null && i < list.length(); i++) {
			tokens.add(list.optString(i));
		}
		
		register(server, tokens, "checkin", new String[] { "app_identifier" });
		register(server, tokens, "incoming_call", new String[] { "call_identifier", "phone_number" });
		register(server, tokens, "call_result", new String[] { "call_identifier", "phone_number", "answered" });
	}
	
	private static void register(HttpServer server, final Set<String> tokens, final String method, final String[] required) {
		server.createContext("/blockedcalls/" + method, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String installation = exchange.getRequestHeaders().getFirst("blockedcalls-installation-identifier");
				Map<String, String> params = readForm(exchange.getRequestBody());
				String failure = null;
				int status = 400;
				
				if(!exchange.getRequestMethod().equals("POST")) {
					failure = method + " takes a POST";
					status = 405;
				}
				else if(!tokens.contains(exchange.getRequestHeaders().getFirst("blockedcalls-developer-token"))) {
					failure = "unknown developer token";
					status = 401;
				}
				else if(installation == null || installation.length() == 0) {
					failure = "no installation identifier";
				}
				else {
					for(String name : required) {
						String value = params.get(name);
						// A withheld number arrives as an empty phone_number
						if(value == null || (value.length() == 0 && !name.equals("phone_number"))) {
							failure = "missing parameter " + name;
							break;
						}
					}
					
					String answered = params.get("answered");
					if(failure == null && answered != null && !answered.equals("true") && !answered.equals("false")) {
						failure = "answered must be true or false";
					}
				}
				
				JSONObject reply = new JSONObject();
				try {
					if(failure == null) {
						status = 200;
						reply.put("status", "pass");
						System.out.println("blockedcalls " + method + " from " + installation + ": " + new JSONObject(params));
					}
					else {
						reply.put("status", "fail");
						reply.put("message", failure);
					}
				}
				catch(JSONException e) {
					throw new IOException(e);
				}
				
				SpoofingApiStub.send(exchange, status, reply);
			}
		});
	}
	
	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for(String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if(pair.length() > 0) {
				int equals = pair.indexOf('=');
				String name = (equals < 0) ? pair : pair.substring(0, equals);
				String value = (equals < 0) ? "" : pair.substring(equals + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		
		return params;
	}
}
