/*
 * Requests a call from the API and reports the outcome to a DialerHandler, always by posting to a
 * Handler on the main looper. createCall first posts onLoading, then stops early with onNeedsLogin
 * or onNeedsAccessNumber when the AccountManager has no login or no access number. Otherwise it
 * POSTs the event type, access number, plugins, calls and free-call flag to /calls. The request
 * callbacks turn the reply into onDial, or map a 401, the two credit errors and anything else onto
 * the matching callbacks. setHandler must come before createCall, because every posted runnable
 * reads the handler field.
 */
package com.ixlevio.spoofcard.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlevio.spoofcard.AccountManager;
import com.ixlevio.spoofcard.AppController;
import com.ixlevio.spoofcard.Constants;
import com.ixlevio.spoofcard.datatypes.Call;
import com.ixlevio.spoofcard.datatypes.CallPlugins;
import com.ixlevio.spoofingapi.SpoofingAPIError;
import com.ixlevio.spoofingapi.SpoofingAPIRequest;
import com.ixlevio.spoofingapi.SpoofingAPIRequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks the API for a call and tells its handler, on the main thread, what comes of it: the
 * access number and codes to dial, or what the user must do first.
 */
public class Dialer {
	private Context context;
	private DialerHandler handler;
	/**
	 * Every callback goes through here, so handler code runs on the main thread whichever thread
	 * calls createCall or the request callbacks.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public Dialer(Context context) {
		this.context = context;
	}
	
	public void setHandler(DialerHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * The runnables read handler when they run, not when they are posted, so a handler replaced in
	 * between receives the later callbacks.
	 */
	public void createCall(String eventType, CallPlugins plugins, ArrayList<Call> calls, boolean freeCall) {
		post(new Runnable() { public void run() {
			handler.onLoading();
		} });
		
		AccountManager accountManager = AppController.singleton.accountManager;
		if(!accountManager.isLoggedIn) {
			post(new Runnable() { public void run() {
				handler.onNeedsLogin();
			} });
			return;
		}
		// An empty stored access number stops here; the same value is sent as access_number below.
		if(accountManager.getAccessNumber().length() == 0) {
			post(new Runnable() { public void run() {
				handler.onNeedsAccessNumber();
			} });
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_type", eventType);
		params.put("access_number", accountManager.getAccessNumber());
		params.put("plugins", plugins);
		params.put("calls", calls);
		params.put("free_call", freeCall);
		
		SpoofingAPIRequest request = new SpoofingAPIRequest(Constants.API_SERVICE_SID, Constants.API_APPLICATION_SID);
		request.ignoreUnauthorizedErrors = true;
		request.setAccessToken(accountManager.getAccessToken());
		request.POSTRequest(params, Constants.API_PROTOCOL, Constants.API_URL + "/calls");
		request.connect(new SpoofingAPIRequestHandler() {
			
			@Override
			public void onLoaded(JSONObject jsonOBJ, final int response_code) {
				// All four fields must be present; a missing one throws, and the handler gets the
				// corrupt-JSON error instead of a partial onDial.
				try {
					final String accessNumber = jsonOBJ.getString("access_number");
					final String accessCode = jsonOBJ.getString("access_code");
					final String dtmfAccessCode = jsonOBJ.getString("dtmf_access_code");
					final String displayName = jsonOBJ.getString("display_name");
					post(new Runnable() { public void run() {
						handler.onDial(accessNumber, accessCode, dtmfAccessCode, displayName);
					} });
				} catch(JSONException e) {
					post(new Runnable() { public void run() {
						handler.onError(AppController.singleton.translate("popup_title_error"), 
								AppController.singleton.translate("error_message_json_corrupt", Constants.APP_NAME), 
								response_code);
					} });
				}
			}
			
			@Override
			public void onError(final SpoofingAPIError error, int response_code) {
				final int code = error.getCode();
				// The HTTP status is checked before the API code, so a 401 always asks for login
				// whatever error code came with it.
				if(response_code == 401) {
					post(new Runnable() { public void run() {
						handler.onNeedsLogin();
					} });
				}
				else if(code == Constants.API_ERROR_INSUFFICIENT_CREDITS || code == Constants.API_ERROR_FREE_CALLS_EXCEEDED) {
					post(new Runnable() { public void run() {
						// The flag tells the handler whether the free calls ran out rather than
						// the credits.
						handler.onNeedsCredits(code == Constants.API_ERROR_FREE_CALLS_EXCEEDED);
					} });
				}
				else {
					post(new Runnable() { public void run() {
						// This passes the API's error code, while the JSON failure above passes
						// the HTTP status as its code.
						handler.onError(AppController.singleton.translate("popup_title_error"), error.getMessage(), code);
					} });
				}
			}
			
		});
	}
	
	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
