/*
 * Sends one HTTP request to the API on a background thread and reports the parsed JSON result or
 * an error to a handler. The caller first calls GETRequest, POSTRequest or DELETERequest, which
 * store the method, parameters, protocol and URL in fields, and then calls connect, which starts a
 * thread for that method. Each thread sends an access-token header and a Basic Authorization
 * header built from the two SIDs. It reads the body from the input stream, or from the error
 * stream if that fails, and hands it to processResponse. processResponse filters 401 and 503
 * replies, parses the JSON, turns a nonzero API error code into onError and otherwise calls
 * onLoaded.
 */
package com.ixlevio.spoofingapi;

import android.util.Log;

import android.util.Base64;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevio.spoofcard.AppController;
import com.ixlevio.spoofcard.Constants;
import com.ixlevio.spoofcard.datatypes.Call;
import com.ixlevio.spoofcard.datatypes.CallAdapter;
import com.ixlevio.spoofcard.datatypes.CallPlugin;
import com.ixlevio.spoofcard.datatypes.CallPluginAdapter;
import com.ixlevio.spoofcard.datatypes.CallPlugins;
import com.ixlevio.spoofcard.datatypes.CallPluginsAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpoofingAPIRequest {	
	/**
	 * Chooses which process method connect runs.
	 */
	private enum HttpMethods {
		GET,
		POST,
		DELETE;
	}
	
	/**
	 * Receives the results; connect sets it and cancel clears it, and every callback path checks
	 * it for null first.
	 */
	protected SpoofingAPIRequestHandler handler;
	protected String accessToken;
	protected String serviceSID, applicationSID;
	/**
	 * Must be set by GETRequest, POSTRequest or DELETERequest before connect, because connect
	 * switches on it.
	 */
	private HttpMethods httpMethod;
	/**
	 * When false, a 401 reply is logged and dropped with no callback; when true, its body is
	 * parsed like any other reply.
	 */
	public boolean ignoreUnauthorizedErrors;
	/**
	 * The POST map becomes the JSON request body; the GET map becomes the query string for both
	 * GET and DELETE.
	 */
	protected HashMap<String, Object> requestParamsPOST;
	protected HashMap<String, String> requestParamsGET;
	/**
	 * The scheme without "://" and the host and path without a scheme, joined as protocol + "://"
	 * + url.
	 */
	protected String apiProtocol;
	protected String apiURL;
	
	public void setAccessToken(String access_token) {
		this.accessToken = access_token;
	}
	
	public SpoofingAPIRequest(String serviceSID, String applicationSID) {
		this.serviceSID = serviceSID;
		this.applicationSID = applicationSID;
	}
	
	/**
	 * httpCode 0 means no HTTP status was obtained; local failures use -1 for the URL, -2 for
	 * protocol, -3 for I/O and -4 when no response stream could be opened. Without a handler
	 * nothing is reported.
	 */
	private void raiseError(String message, int code, int httpCode) {
		if(handler != null) {
			SpoofingAPIError error = new SpoofingAPIError(message, code);
			handler.onError(error, httpCode);
		}
	}
	
	/**
	 * Does not stop the running thread or connection; it only clears the handler, so a later
	 * result or error is not delivered.
	 */
	public void cancel() {
		handler = null;
	}
	
	/**
	 * Returns at once; the callbacks arrive on the new worker thread, not the caller's thread.
	 */
	public void connect(SpoofingAPIRequestHandler handler) {
		this.handler = handler;
		
		switch(httpMethod) {
			case GET:
				processGETRequest();
			break;
			case POST:
				processPOSTRequest();
			break;
			case DELETE:
				processDELETERequest();
			break;
		}
	}
	
	/**
	 * Writes app_version and app_identifier into the caller's own map, so params must not be null
	 * and is changed in place; the map is read later, when the thread runs.
	 */
	public void GETRequest(HashMap<String, String> params, String protocol, String url) {
		httpMethod = HttpMethods.GET;
		params.put("app_version", Constants.APP_VERSION);
		params.put("app_identifier", Constants.APP_IDENTIFIER);
		requestParamsGET = params;
		apiProtocol = protocol;
		apiURL = url;
	}
	
	/**
	 * Values stay as objects so that Gson can serialize nested calls and plugins.
	 */
	public void POSTRequest(HashMap<String, Object> params, String protocol, String url) {
		httpMethod = HttpMethods.POST;
		requestParamsPOST = params;
		apiProtocol = protocol;
		apiURL = url;
	}
	
	/**
	 * Reuses the GET parameter field and query building, but does not add the app version fields.
	 */
	public void DELETERequest(HashMap<String, String> params, String protocol, String url) {
		httpMethod = HttpMethods.DELETE;
		requestParamsGET = params;
		apiProtocol = protocol;
		apiURL = url;
	}
	
	private void processGETRequest() {
		Thread runner = new Thread(new Runnable() {
	        public void run() {
				// Adds "?" only when the URL has no query part yet.
				String paramString = (apiURL.contains("?")) ? "" : "?";
				URL url = null;
				
				try {
					url = new URL(apiProtocol + "://" + apiURL + paramString + serializeParams(requestParamsGET));
				}
				catch(MalformedURLException e) {
					raiseError("Failed to generate URL for request", -1, 0);
					return;
				}
				
				try {
					Log.v("DEBUG", "GET: " +url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("spoofingapi-access-token", accessToken);
					
					String username_password = serviceSID + ":" + applicationSID;
					// The service SID is the user and the application SID the password; NO_WRAP
					// keeps the Base64 text free of line breaks, which a header value cannot
					// contain.
					String auth = "Basic " + Base64.encodeToString(username_password.getBytes("UTF-8"), Base64.NO_WRAP);
	  				conn.setRequestProperty("Authorization", auth);
	  				
	  				StringBuilder response = new StringBuilder();
	  		        BufferedReader in = null;
	  		        
	  		        // HttpURLConnection throws here for error statuses, so the error stream is
	  		        // read instead to get the API's error body; if that is missing or cannot be
	  		        // opened, code -4 is reported with the first exception's message.
	  		        try {
	  		        	in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	  		        }
	  		        catch(Exception e) {
	  		        	try {
	  		        		in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
	  		        	}
	  		        	catch(Exception ex) {
	  		        		raiseError(e.getLocalizedMessage(), -4, 0);
	  		        		return;
	  		        	}
	  		        }
	  		        
	  		        String inputLine;
	  		        try {
	  		        	// Each line gets "\n" appended, so the body ends with a newline, which
	  		        	// JSON parsing treats as whitespace.
	  		        	while ((inputLine = in.readLine()) != null)  {
	  		        		response.append(inputLine + "\n");
	  		        	}
	  		        }
	  		        finally {
	  		        	in.close(); /* also when a read fails */
	  		        }
	  		        processResponse(response.toString(), conn.getResponseCode());
				}
				catch (MalformedURLException e) {
					raiseError(e.getLocalizedMessage(), -1, 0);
				}
				catch (ProtocolException e) {
					raiseError(e.getLocalizedMessage(), -2, 0);
				}
				catch (IOException e) {
					raiseError(e.getLocalizedMessage(), -3, 0);
				}
			}
		});
		
		runner.start();
	}
	
	private void processPOSTRequest() {
		Thread runner = new Thread(new Runnable() {
			public void run() {
				URL url = null;
				
				try {
					url = new URL(apiProtocol + "://" + apiURL);
				}
				catch(MalformedURLException e) {
					raiseError("Failed to generate URL for request", -1, 0);
					return;
				}
				
				try {
					// A new Gson is built for each request, with custom adapters for Call,
					// CallPlugin and CallPlugins values in the map.
					GsonBuilder builder = new GsonBuilder();
					
					builder.registerTypeAdapter(CallPlugins.class, new CallPluginsAdapter());
					builder.registerTypeAdapter(CallPlugin.class, new CallPluginAdapter());
					builder.registerTypeAdapter(Call.class, new CallAdapter());
					
					Gson gson = builder.create();
					
					String params = gson.toJson(requestParamsPOST);
					// Content-Length must count UTF-8 bytes, not characters; "é" is one character
					// but two bytes.
					byte[] paramBytes = params.getBytes("UTF-8");
					Log.v("DEBUG", "POST: " +url.toString());
					Log.v("DEBUG", "POST: " +params);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					// setDoOutput is required before a body can be written.
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestProperty("spoofingapi-access-token", accessToken);
					String username_password = serviceSID + ":" + applicationSID;
					String auth = "Basic " + Base64.encodeToString(username_password.getBytes("UTF-8"), Base64.NO_WRAP);
					conn.setRequestProperty("Authorization", auth);
	  				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	  				conn.setRequestProperty("charset", "utf-8");
	  		        conn.setRequestProperty("Content-Length", "" + Integer.toString(paramBytes.length));
	  				conn.setUseCaches(false);
	  				
	  				// The body is written and the stream closed before any response is read, so
	  				// the request is complete first.
	  				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
	  				wr.write(paramBytes);
	  				wr.flush();
	  				wr.close();
					
	  				StringBuilder response = new StringBuilder();
	  		        BufferedReader in = null;
	  		        
	  		        try {
	  		        	in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	  		        }
	  		        catch(Exception e) {
	  		        	try {
	  		        		in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
	  		        	}
	  		        	catch(Exception ex) {
	  		        		raiseError(e.getLocalizedMessage(), -4, 0);
	  		        		return;
	  		        	}
	  		        }
	  		        
	  		        String inputLine;
	  		        try {
	  		        	while ((inputLine = in.readLine()) != null)  {
	  		        		response.append(inputLine + "\n");
	  		        	}
	  		        }
	  		        finally {
	  		        	in.close(); /* also when a read fails */
	  		        }
	  		        processResponse(response.toString(), conn.getResponseCode());
				}
				catch (MalformedURLException e) {
					raiseError(e.getLocalizedMessage(), -1, 0);
				}
				catch (ProtocolException e) {
					raiseError(e.getLocalizedMessage(), -2, 0);
				}
				catch (IOException e) {
					raiseError(e.getLocalizedMessage(), -3, 0);
				}
			}
		});
		
		runner.start();
	}
	
	private void processDELETERequest() {
		Thread runner = new Thread(new Runnable() {
	        public void run() {
				String paramString = (apiURL.contains("?")) ? "" : "?";
				URL url = null;
				
				try {
					url = new URL(apiProtocol + "://" + apiURL + paramString + serializeParams(requestParamsGET));
				}
				catch(MalformedURLException e) {
					raiseError("Failed to generate URL for request", -1, 0);
					return;
				}
				
				try {
					Log.v("DEBUG", "DELETE: " +url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("DELETE");
					// DELETE sends no body; its parameters travel only in the query string.
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("spoofingapi-access-token", accessToken);
	  				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	  				conn.setRequestProperty("charset", "utf-8");

					String username_password = serviceSID + ":" + applicationSID;
					String auth = "Basic " + Base64.encodeToString(username_password.getBytes("UTF-8"), Base64.NO_WRAP);
	  				conn.setRequestProperty("Authorization", auth);
	  				
	  				StringBuilder response = new StringBuilder();
	  		        BufferedReader in = null;
	  		        
	  		        try {
	  		        	in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	  		        }
	  		        catch(Exception e) {
	  		        	try {
	  		        		in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
	  		        	}
	  		        	catch(Exception ex) {
	  		        		raiseError(e.getLocalizedMessage(), -4, 0);
	  		        		return;
	  		        	}
	  		        }
	  		        
	  		        String inputLine;
	  		        try {
	  		        	while ((inputLine = in.readLine()) != null)  {
	  		        		response.append(inputLine + "\n");
	  		        	}
	  		        }
	  		        finally {
	  		        	in.close(); /* also when a read fails */
	  		        }
	  		        processResponse(response.toString(), conn.getResponseCode());
				}
				catch (MalformedURLException e) {
					raiseError(e.getLocalizedMessage(), -1, 0);
				}
				catch (ProtocolException e) {
					raiseError(e.getLocalizedMessage(), -2, 0);
				}
				catch (IOException e) {
					raiseError(e.getLocalizedMessage(), -3, 0);
				}
			}
		});
		
		runner.start();
	}
	
	/**
	 * Joins entries as key=value with "&", encoding values but not keys; the order follows HashMap
	 * iteration, not insertion. {a:"1", b:"x y"} gives "a=1&b=x+y" in either order, and a null or
	 * empty map gives "".
	 */
	private String serializeParams(HashMap<String, String> params) {
		if(params != null) {
			String output = "";
			
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				output += "&" + key + "=" + URLEncode(value);
			}
			
			// Drops the "&" that the first entry brought.
			if(output.startsWith("&")) {
				output = output.substring(1);
			}
			
			return output;
		}
		
		return "";
	}
	
	/**
	 * Uses form encoding, so spaces become "+"; if UTF-8 is reported unsupported, the raw value is
	 * returned.
	 */
	private String URLEncode(String value) {
		try  {
			value = URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
		}
		
		return value;
	}
	
	/**
	 * Runs on the worker thread, so every handler callback starts from here or from raiseError.
	 */
	private void processResponse(String response, int response_code) {
		Log.v("DEBUG", "Response (" + response_code + "): " + response.toString());
		
		// With ignoreUnauthorizedErrors false, a 401 reply ends here and the handler gets no
		// callback at all.
		if(response_code == 401) {
			if(!ignoreUnauthorizedErrors) {
				Log.v("DEBUG", "Session expired");
				return;
			}
		}
		else if(response_code == 503) {
			// A 503 body is not parsed; the status is used as both the error code and the HTTP
			// code.
			raiseError(AppController.singleton.translate("error_message_http_503", Constants.APP_NAME), response_code, response_code);
			return;
		}

		JSONObject jsonOBJ = null;
		
		try {
			jsonOBJ = new JSONObject(response);
		}
		catch(JSONException e) {
			// A body that is not a JSON object, such as an empty or HTML reply, is reported with
			// the status as its code.
			raiseError(AppController.singleton.translate("error_message_json_corrupt", Constants.APP_NAME), response_code, response_code);
			return;
		}
		
		// If the "error" object, its code or its message is missing, the JSONException is
		// swallowed and the reply counts as a success. A code of 0 also counts as success. Code 42
		// gives "(API Error: 42)\n" plus the message, unless translateAPIError(42) returns a
		// replacement.
		try {
			JSONObject objError = jsonOBJ.getJSONObject("error");
			int code = objError.getInt("code");
			String message = "(API Error: " + code + ")\n" + objError.getString("message");
			
			if(code != 0) {
				String usrfriendly_error = AppController.singleton.translateAPIError(code);
				if(usrfriendly_error != null) message = usrfriendly_error;
				raiseError(message, code, response_code);
				return;
			}
		}
		catch(JSONException e) {
		}
		
		// Receives the whole JSON object and the status, which can be non-2xx when the body has no
		// error object.
		if(handler != null) {
			handler.onLoaded(jsonOBJ, response_code);
		}
	}
}
