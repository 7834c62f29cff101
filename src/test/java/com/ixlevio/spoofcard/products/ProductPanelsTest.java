package com.ixlevio.spoofcard.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevio.spoofcard.AppController;
import com.ixlevio.spoofcard.Constants;
import com.ixlevio.spoofcard.datatypes.CallPlugin;
import com.ixlevio.spoofcard.datatypes.CallPluginAdapter;
import com.ixlevio.spoofcard.datatypes.CallPlugins;
import com.ixlevio.spoofcard.datatypes.CallPluginsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ProductPanelsTest {
	private Activity activity;
	private VoiceChanger panel;
	
	// the panels' children: 0 phone box, 1 audio scroller, 2 call button, 3 footer (0 record box), 4 keypad container (0 keypad, 1 done)
	private static View child(View view, int... path) {
		for(int index : path)
			view = ((ViewGroup)view).getChildAt(index);
		return view;
	}
	
	private static String text(View view) {
		return ((TextView)view).getText().toString();
	}
	
	private <T extends View> T show(T view) {
		activity.setContentView(view);
		return view;
	}
	
	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource source) {
				return new MediaInfo(1000, 0);
			}
		});
		activity = Robolectric.setupActivity(Activity.class);
		panel = show(new VoiceChanger(activity, 320, 400));
	}
	
	@Test
	public void keypadEntryIsShownSavedAndRestored() {
		final int[] changes = {0};
		panel.setHandler(new VoiceChanger.ProductPanelHandler() {
			public void phoneNumberChanged() {
				changes[0]++;
			}
		});
		child(panel, 0).performClick();
		assertEquals(View.VISIBLE, child(panel, 4).getVisibility());
		// keys by ButtonType order; a second "+" is ignored; valid after the "4", no longer after the delete ("<")
		for(char key : "+1+5551234<".toCharArray())
			child(panel, 4, 0, (key == '+') ? 10 : (key == '<') ? 11 : key - '0').performClick();
		assertEquals("+1555123", text(child(panel, 0, 0)));
		assertEquals(1, changes[0]);
		assertEquals("+1555123", AppController.singleton.getSetting(Constants.PREFERENCES_USER, "savedPhoneTo"));
		assertEquals("+1555123", new VoiceChanger(activity, 320, 400).getPhoneTo());
	}
	
	@Test
	public void doneBroadcastClosesThePhoneBoxPanel() {
		child(panel, 0).performClick();
		assertEquals(View.VISIBLE, child(panel, 0, 1).getVisibility());
		child(panel, 4, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, child(panel, 0, 1).getVisibility());
		assertEquals(View.INVISIBLE, child(panel, 4).getVisibility());
	}
	
	@Test
	public void selectedItemAndRecordBoxGiveThePlugins() {
		Gson gson = new GsonBuilder().registerTypeAdapter(CallPlugin.class, new CallPluginAdapter())
				.registerTypeAdapter(CallPlugins.class, new CallPluginsAdapter()).create();
		child(panel, 1, 0, 0, 0).performClick();
		child(panel, 3, 0).performClick();
		assertEquals("{\"inbound-call\":[{\"name\":\"voice-changer\",\"parameters\":{\"pitch\":-6}},"
				+ "{\"name\":\"recordings\",\"parameters\":{\"public\":false}}]}", gson.toJson(panel.generateInboundCallPlugins()));
		
		BackgroundNoise noise = show(new BackgroundNoise(activity, 320, 400));
		child(noise, 1, 0, 0, 1).performClick();
		assertEquals("{\"outbound-call\":[{\"name\":\"background-noise\",\"parameters\":{\"sound\":\"office\",\"volume\":0.3}}]}",
				gson.toJson(noise.generateOutboundCallPlugins()));
	}
	
	@Test
	public void callWithEmptyNumberShowsPopupAndKeypad() {
		child(panel, 2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(AppController.singleton.translate("error_message_enter_phone_to"), shadowOf(dialog).getMessage());
		assertEquals(View.VISIBLE, child(panel, 4).getVisibility());
	}
	
	@Test
	public void loadingDisablesTheWidgets() {
		panel.displayLoading(true);
		assertFalse(child(panel, 2).isEnabled());
		assertFalse(child(panel, 1, 0, 0, 0).isEnabled());
		assertEquals("Please wait…", text(child(panel, 2, 0)));
		panel.displayLoading(false);
		assertTrue(child(panel, 1, 0, 0, 0).isEnabled());
		assertEquals("Call", text(child(panel, 2, 0)));
	}
}
