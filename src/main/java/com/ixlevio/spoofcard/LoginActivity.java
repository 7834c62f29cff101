package com.ixlevio.spoofcard;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixlevio.spoofingapi.SpoofingAPIError;
import com.ixlevio.spoofingapi.SpoofingAPIRequest;
import com.ixlevio.spoofingapi.SpoofingAPIRequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The login screen: name, password and a button. Logging in keeps the session and the account's
 * access numbers in AppController.accountManager and returns to the screen before.
 */
public class LoginActivity extends Activity {
	private EditText textUsername;
	private EditText textPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppController.singleton.translate("login_title"));
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		textUsername = new EditText(this);
		textUsername.setHint(AppController.singleton.translate("login_placeholder_username"));
		textUsername.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(textUsername);
		
		textPassword = new EditText(this);
		textPassword.setHint(AppController.singleton.translate("login_placeholder_password"));
		textPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(textPassword);
		
		Button buttonLogin = new Button(this);
		buttonLogin.setText(AppController.singleton.translate("login_button"));
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login(textUsername.getText().toString(), textPassword.getText().toString());
			}
			
		});
		layout.addView(buttonLogin);
		
		setContentView(layout);
	}
	
	private void login(String username, String password) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		
		SpoofingAPIRequest request = new SpoofingAPIRequest(Constants.API_SERVICE_SID, Constants.API_APPLICATION_SID);
		request.POSTRequest(params, Constants.API_PROTOCOL, Constants.API_URL + "/sessions");
		request.connect(new SpoofingAPIRequestHandler() {
			
			@Override
			public void onLoaded(JSONObject jsonOBJ, int response_code) {
				try {
					final String accessToken = jsonOBJ.getString("access_token");
					final boolean demo = jsonOBJ.getBoolean("demo");
					runOnUiThread(new Runnable() { public void run() {
						AppController.singleton.accountManager.login(accessToken, demo);
						loadAccessNumbers();
					} });
				} catch(JSONException e) {
					displayError(AppController.singleton.translate("error_message_json_corrupt", Constants.APP_NAME));
				}
			}
			
			@Override
			public void onError(SpoofingAPIError error, int response_code) {
				displayError(error.getMessage());
			}
			
		});
	}
	
	private void loadAccessNumbers() {
		SpoofingAPIRequest request = new SpoofingAPIRequest(Constants.API_SERVICE_SID, Constants.API_APPLICATION_SID);
		request.setAccessToken(AppController.singleton.accountManager.getAccessToken());
		request.GETRequest(new HashMap<String, String>(), Constants.API_PROTOCOL, Constants.API_URL + "/access_numbers");
		request.connect(new SpoofingAPIRequestHandler() {
			
			@Override
			public void onLoaded(final JSONObject jsonOBJ, int response_code) {
				runOnUiThread(new Runnable() { public void run() {
					try {
						AppController.singleton.accountManager.setAccessNumbers(jsonOBJ.getJSONArray("access_numbers"));
						finish();
					} catch(JSONException e) {
						displayError(AppController.singleton.translate("error_message_json_corrupt", Constants.APP_NAME));
					}
				} });
			}
			
			@Override
			public void onError(SpoofingAPIError error, int response_code) {
				displayError(error.getMessage());
			}
			
		});
	}
	
	private void displayError(final String message) {
		runOnUiThread(new Runnable() { public void run() {
			AppController.singleton.popupMessage(LoginActivity.this, message, 
					AppController.singleton.translate("popup_title_error"), 
					AppController.singleton.translate("button_dismiss"));
		} });
	}
}
