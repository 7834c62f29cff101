package com.ixlevio.spoofcard;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The logged-in account: access token, demo flag, the account's access numbers and the one
 * chosen, kept in the user settings so they survive a restart.
 */
public class AccountManager {
	public boolean isLoggedIn;
	
	private String accessToken;
	private boolean demoAccount;
	private JSONArray accessNumbers;
	private String accessNumber;
	
	public AccountManager() {
		accessToken = AppController.singleton.getSetting(Constants.PREFERENCES_USER, "accessToken");
		demoAccount = AppController.singleton.getSetting(Constants.PREFERENCES_USER, "demoAccount").equals("true");
		accessNumber = AppController.singleton.getSetting(Constants.PREFERENCES_USER, "accessNumber");
		try {
			accessNumbers = new JSONArray(AppController.singleton.getSetting(Constants.PREFERENCES_USER, "accessNumbers"));
		} catch(JSONException e) {
			accessNumbers = new JSONArray();
		}
		isLoggedIn = accessToken.length() > 0;
	}
	
	public boolean isDemoAccount() {
		return demoAccount;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * Keeps a new session; the access numbers and the chosen one belong to the last account and
	 * are cleared.
	 */
	public void login(String accessToken, boolean demoAccount) {
		this.accessToken = accessToken;
		this.demoAccount = demoAccount;
		isLoggedIn = true;
		AppController.singleton.setSetting(Constants.PREFERENCES_USER, "accessToken", accessToken);
		AppController.singleton.setSetting(Constants.PREFERENCES_USER, "demoAccount", demoAccount ? "true" : "false");
		setAccessNumbers(new JSONArray());
		setAccessNumber("");
	}
	
	/**
	 * The account's access numbers, each {"number", "name"}.
	 */
	public JSONArray getAccessNumbers() {
		return accessNumbers;
	}
	
	public void setAccessNumbers(JSONArray accessNumbers) {
		this.accessNumbers = accessNumbers;
		AppController.singleton.setSetting(Constants.PREFERENCES_USER, "accessNumbers", accessNumbers.toString());
	}
	
	/**
	 * The chosen access number, "" when none.
	 */
	public String getAccessNumber() {
		return accessNumber;
	}
	
	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
		AppController.singleton.setSetting(Constants.PREFERENCES_USER, "accessNumber", accessNumber);
	}
}
