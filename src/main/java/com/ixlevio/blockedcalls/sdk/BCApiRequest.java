package com.ixlevio.blockedcalls.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One form-encoded POST to <protocol>://<url>/<apiMethod>. connect sends it on a new thread, and
 * the handler's callbacks arrive on that thread.
 */
public class BCApiRequest
{
	public String apiMethod;
	public HashMap<String, String> requestParams;
	private String apiProtocol;
	private String apiURL;
	private HashMap<String, String> requestHeaders;
	
	public void POSTRequest(String protocol, String url, String apiMethod, HashMap<String, String> params, HashMap<String, String> headers)
	{
		this.apiProtocol = protocol;
		this.apiURL = url;
		this.apiMethod = apiMethod;
		this.requestParams = params;
		this.requestHeaders = headers;
	}
	
	public void connect(final BCApiRequestHandler handler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int code = 0;
				JSONObject response;
				
				try
				{
					byte[] body = encodeParams(requestParams).getBytes("UTF-8");
					URL url = new URL(apiProtocol + "://" + apiURL + "/" + apiMethod);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					for(Map.Entry<String, String> header : requestHeaders.entrySet())
					{
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					
					code = conn.getResponseCode();
					// An error status brings the API's JSON reply in the error stream
					InputStream in = (code < 400) ? conn.getInputStream() : conn.getErrorStream();
					if(in == null)
					{
						throw new IOException("HTTP " + code + " without a body");
					}
					
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count;
					try
					{
						while((count = in.read(buffer)) != -1)
						{
							reply.write(buffer, 0, count);
						}
					}
					finally
					{
						in.close(); // also when a read fails
					}
					
					response = new JSONObject(reply.toString("UTF-8"));
				}
				catch(IOException e)
				{
					handler.onError(new BCApiError(e.toString(), code), code);
					return;
				}
				catch(JSONException e)
				{
					handler.onError(new BCApiError("The reply is not JSON: " + e.getMessage(), code), code);
					return;
				}
				
				handler.onLoaded(response, code);
			}
		}).start();
	}
	
	// URL-encoded "name=value&..."; BlockedCallsSDK.deserializeParams reads it back
	static String encodeParams(HashMap<String, String> params)
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for(Map.Entry<String, String> param : params.entrySet())
		{
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		
		return URLEncodedUtils.format(pairs, "UTF-8");
	}
}
