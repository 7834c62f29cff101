package com.ixlevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the calling API the app talks to through SpoofingAPIRequest: POST sessions, GET access_numbers
 * and POST calls under /spoofingapi/. Accounts come from the data file; logins hand out tokens, and each placed
 * call takes one credit (or one free call) from the account held in memory.
 */
public class SpoofingApiStub {
	private final SecureRandom random = new SecureRandom();
	private final HashMap<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final JSONObject data;
	private final String authorization;
	
	private SpoofingApiStub(JSONObject data) throws JSONException {
		this.data = data;
		String sids = data.getString("service_sid") + ":" + data.getString("application_sid");
		authorization = "Basic " + Base64.getEncoder().encodeToString(sids.getBytes(StandardCharsets.UTF_8));
	}
	
	private abstract class Handler implements HttpHandler {
		final String method;
		
		Handler(String method) {
			this.method = method;
		}
		
		abstract void answer(HttpExchange exchange, JSONObject account) throws IOException, JSONException;
		
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				if(!exchange.getRequestMethod().equals(method))
					send(exchange, 405, new JSONObject());
				else if(!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
					sendError(exchange, 401, 1002, "Wrong service or application SID");
				else
					answer(exchange, tokens.get(exchange.getRequestHeaders().getFirst("spoofingapi-access-token")));
			}
			catch(JSONException e) {
				throw new IOException(e);
			}
			finally {
				exchange.close();
			}
		}
	}
	
	public static void register(HttpServer server, JSONObject data) throws JSONException {
		new SpoofingApiStub(data).createContexts(server);
	}
	
	private void createContexts(HttpServer server) {
		server.createContext("/spoofingapi/sessions", new Handler("POST") {
			void answer(HttpExchange exchange, JSONObject account) throws IOException, JSONException {
				JSONObject body = readBody(exchange);
				JSONArray accounts = data.getJSONArray("accounts");
				for(int i = 0; i < accounts.length(); i++) {
					JSONObject candidate = accounts.getJSONObject(i);
					if(candidate.getString("username").equals(body.optString("username"))
							&& candidate.getString("password").equals(body.optString("password"))) {
						String token = UUID.randomUUID().toString();
						tokens.put(token, candidate);
						send(exchange, 200, new JSONObject().put("access_token", token).put("demo", candidate.getBoolean("demo")));
						return;
					}
				}
				sendError(exchange, 400, 1001, "Invalid username or password");
			}
		});
		
		server.createContext("/spoofingapi/access_numbers", new Handler("GET") {
			void answer(HttpExchange exchange, JSONObject account) throws IOException, JSONException {
				if(account == null)
					sendError(exchange, 401, 1002, "Invalid access token");
				else
					send(exchange, 200, new JSONObject().put("access_numbers", account.getJSONArray("access_numbers")));
			}
		});
		
		server.createContext("/spoofingapi/calls", new Handler("POST") {
			void answer(HttpExchange exchange, JSONObject account) throws IOException, JSONException {
				if(account == null) {
					sendError(exchange, 401, 1002, "Invalid access token");
					return;
				}
				JSONObject body = readBody(exchange);
				JSONArray calls = body.optJSONArray("calls");
				String destination = null;
				for(int i = 0; calls != null && i < calls.length(); i++) {
					String address = calls.getJSONObject(i).optString("destination_address");
					if(!address.matches("\\+[1-9][0-9]{7,14}")) {
						sendError(exchange, 400, 2001, "Invalid destination: " + address);
						return;
					}
					if(destination == null)
						destination = address;
				}
				boolean freeCall = body.optBoolean("free_call");
				String balanceKey = freeCall ? "free_calls" : "credits";
				if(account.getInt(balanceKey) < 1) {
					if(freeCall)
						sendError(exchange, 402, 3002, "No free calls left");
					else
						sendError(exchange, 402, 3001, "Insufficient credits");
					return;
				}
				account.put(balanceKey, account.getInt(balanceKey) - 1);
				
				// the requested access number when it is the account's, else the account's first
				JSONArray numbers = account.getJSONArray("access_numbers");
				JSONObject accessNumber = numbers.getJSONObject(0);
				for(int i = 0; i < numbers.length(); i++) {
					if(numbers.getJSONObject(i).getString("number").equals(body.optString("access_number")))
						accessNumber = numbers.getJSONObject(i);
				}
				String accessCode = String.format("%08d", random.nextInt(100000000));
				send(exchange, 200, new JSONObject()
						.put("access_number", accessNumber.getString("number"))
						.put("access_code", accessCode)
						.put("dtmf_access_code", accessCode + "#")
						.put("display_name", (destination != null) ? destination : accessNumber.getString("name")));
			}
		});
	}
	
	static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
		return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}
	
	static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException, JSONException {
		send(exchange, status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
	}
	
	static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
