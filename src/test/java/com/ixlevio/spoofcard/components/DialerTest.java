package com.ixlevio.spoofcard.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlevio.spoofcard.AccessNumberPickerActivity;
import com.ixlevio.spoofcard.AccountManager;
import com.ixlevio.spoofcard.AppController;
import com.ixlevio.spoofcard.Constants;
import com.ixlevio.spoofcard.LoginActivity;
import com.ixlevio.spoofcard.MainActivity;
import com.ixlevio.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	private HttpServer server;
	private View panel;
	private final ShadowApplication app = shadowOf(AppController.singleton);
	
	private void startServer() throws Exception {
		server = StubServer.start(0, "stubs/accounts.json");
		Constants.API_URL = "127.0.0.1:" + server.getAddress().getPort() + "/spoofingapi";
	}
	
	@After
	public void stopServer() {
		server.stop(0);
	}
	
	// the launcher's voice-changer panel with the number saved as the panel saves it
	private void openPanel(String number) throws Exception {
		startServer();
		AppController.singleton.setSetting(Constants.PREFERENCES_USER, "savedPhoneTo", number);
		Activity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		panel = ((ViewGroup)main.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	// runs the main looper until the login screen is done or shows a popup, or without one until the Call button is back, up to 10 s
	private void settle(Activity login) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while(System.currentTimeMillis() < end && ((login == null) ? !((ViewGroup)panel).getChildAt(2).isEnabled() : 
				!login.isFinishing() && (dialog() == null || !dialog().isShowing())));
	}
	
	private void callButton() throws InterruptedException {
		((ViewGroup)panel).getChildAt(2).performClick();
		settle(null);
	}
	
	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	
	private Activity started(Class<?> activity) {
		Intent intent = app.getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
	}
	
	private void submit(Activity login, String name, String password) throws InterruptedException {
		ViewGroup form = (ViewGroup)((ViewGroup)login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText)form.getChildAt(0)).setText(name + "@example.com");
		((EditText)form.getChildAt(1)).setText(password);
		form.getChildAt(2).performClick();
		settle(login);
	}
	
	private void logIn(String name) throws InterruptedException {
		callButton();
		submit(started(LoginActivity.class), name, name + "-pass");
	}
	
	@Test
	public void loggedOutCallOpensLoginWhichKeepsTheSession() throws Exception {
		openPanel("+12025550100");
		callButton();
		Activity login = started(LoginActivity.class);
		submit(login, "demo", "wrong");
		assertEquals(AppController.singleton.translateAPIError(Constants.API_ERROR_INVALID_LOGIN), shadowOf(dialog()).getMessage());
		dialog().dismiss();
		submit(login, "demo", "demo-pass");
		assertTrue(login.isFinishing());
		AccountManager account = AppController.singleton.accountManager;
		assertTrue(account.isLoggedIn && account.isDemoAccount());
		assertEquals("+14155550121", account.getAccessNumbers().getJSONObject(0).getString("number"));
		assertEquals(account.getAccessToken(), new AccountManager().getAccessToken());
	}
	
	@Test
	public void pickerKeepsTheAccessNumberPickedForTheCall() throws Exception {
		openPanel("+12025550100");
		logIn("paid");
		callButton();
		Activity picker = started(AccessNumberPickerActivity.class);
		ListView list = (ListView)((ViewGroup)picker.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		callButton();
		assertTrue(app.getNextStartedActivity().getDataString().startsWith("tel:+13125550178,,"));
	}
	
	@Test
	public void demoCallDialsTheOnlyAccessNumberThenTheCode() throws Exception {
		openPanel("+12025550100");
		logIn("demo");
		callButton();
		Intent call = app.getNextStartedActivity();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast.startsWith("Calling +12025550100\n"));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+14155550121,," + toast.substring(toast.length() - 8) + "%23", call.getDataString());
	}
	
	@Test
	public void freeCallsOverPromptsForCreditsInTheBrowser() throws Exception {
		openPanel("+12025550100");
		logIn("demo");
		callButton();
		callButton();
		callButton();
		assertEquals(AppController.singleton.translate("popup_message_free_calls_exceeded", Constants.APP_NAME), shadowOf(dialog()).getMessage());
		app.clearNextStartedActivities();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Constants.API_PROTOCOL + "://" + Constants.CREDITS_URL, browser.getDataString());
	}
	
	@Test
	public void refusedTokenAsksForLoginOtherErrorsShowTheirMessage() throws Exception {
		openPanel("+0123456789");
		logIn("demo");
		callButton();
		assertEquals(AppController.singleton.translateAPIError(Constants.API_ERROR_INVALID_DESTINATION), shadowOf(dialog()).getMessage());
		// a new server knows no session
		server.stop(0);
		startServer();
		callButton();
		started(LoginActivity.class);
	}
}
