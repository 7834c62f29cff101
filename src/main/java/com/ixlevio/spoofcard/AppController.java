package com.ixlevio.spoofcard;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.calleridpro.callfromwork.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Scanner;

/**
 * The application: reached everywhere through singleton, set in onCreate.
 */
public class AppController extends Application {
	public static AppController singleton;
	
	public AccountManager accountManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		accountManager = new AccountManager();
	}
	
	/**
	 * The string resource named key, or the key itself when there is none.
	 */
	public String translate(String key) {
		int id = getResources().getIdentifier(key, "string", getPackageName());
		return (id == 0) ? key : getString(id);
	}
	
	/**
	 * As translate(key), with %1$s filled in with arg.
	 */
	public String translate(String key, String arg) {
		return String.format(translate(key), arg);
	}
	
	/**
	 * The message of string api_error_<code>, or null when there is none.
	 */
	public String translateAPIError(int code) {
		int id = getResources().getIdentifier("api_error_" + code, "string", getPackageName());
		return (id == 0) ? null : getString(id);
	}
	
	/**
	 * "" when the setting is missing.
	 */
	public String getSetting(String preferences, String key) {
		return getSharedPreferences(preferences, Context.MODE_PRIVATE).getString(key, "");
	}
	
	public void setSetting(String preferences, String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * An E.164 number: "+", then 8 to 15 digits, the first not 0.
	 */
	public boolean isPhoneNumberValid(String number) {
		return number != null && number.matches("\\+[1-9][0-9]{7,14}");
	}
	
	public void popupMessage(Context context, String message, String title, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		if(title != null && title.length() > 0)
			builder.setTitle(title);
		builder.setPositiveButton(buttonText, null);
		builder.show();
	}
	
	/**
	 * The voices that ship with the app (res/raw/voice_changers.json), each
	 * {"name", "preview": <raw resource name>, "plugins": {<event type>: [{"name", "parameters"}, ...]}}.
	 */
	public JSONArray getVoiceChangers() {
		return readJSONArray(R.raw.voice_changers);
	}
	
	/**
	 * The background noises that ship with the app (res/raw/background_noises.json), items as in getVoiceChangers().
	 */
	public JSONArray getBackgroundNoises() {
		return readJSONArray(R.raw.background_noises);
	}
	
	private JSONArray readJSONArray(int id) {
		Scanner scanner = new Scanner(getResources().openRawResource(id), "UTF-8");
		try {
			return new JSONArray(scanner.useDelimiter("\\A").next());
		} catch(JSONException e) {
			throw new RuntimeException(e);
		} finally {
			scanner.close();
		}
	}
	
	public void displayLoginScreen() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void displayAccessNumberPicker() {
		Intent intent = new Intent(this, AccessNumberPickerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Chooses the account's only access number; false when it has none or several.
	 */
	public boolean selectDefaultAccessNumber() {
		JSONArray accessNumbers = accountManager.getAccessNumbers();
		if(accessNumbers.length() == 1) {
			accountManager.setAccessNumber(accessNumbers.optJSONObject(0).optString("number"));
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the account's add-credits page in the browser; the purchase is the web site's.
	 */
	public void displayCreditsScreen() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.API_PROTOCOL + "://" + Constants.CREDITS_URL));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Calls the access number and, after a pause, sends the access code as tones.
	 */
	public void dialAccessNumber(Context context, String accessNumber, String accessCode, String dtmfAccessCode, String displayName) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + accessNumber + ",," + Uri.encode(dtmfAccessCode)));
		context.startActivity(intent);
		Toast.makeText(context, getString(R.string.toast_dialing, displayName, accessCode), Toast.LENGTH_LONG).show();
	}
}
