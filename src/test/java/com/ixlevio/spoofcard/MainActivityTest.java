package com.ixlevio.spoofcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calleridpro.callfromwork.R;
import com.ixlevio.spoofcard.products.BackgroundNoise;
import com.ixlevio.spoofcard.products.VoiceChanger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final ArrayList<ShadowMediaPlayer> previews = new ArrayList<ShadowMediaPlayer>();
	
	// taps the first item of the panel's audio scroller
	private View tapFirstItem(View panel) {
		View item = ((ViewGroup)((ViewGroup)((ViewGroup)((ViewGroup)panel).getChildAt(1)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		item.performClick();
		return panel;
	}
	
	@Test
	public void showsVoiceChangerFirstSwitchesAndShutsPanelsDown() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource source) {
				return new MediaInfo(1000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				previews.add(shadow);
			}
		});
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(activity.getActionBar().isShowing());
		View panel = tapFirstItem(content.getChildAt(0));
		assertTrue(panel instanceof VoiceChanger);
		// sized to the screen below the action bar: the footer is 0.13 of that height
		assertEquals((int)(content.getHeight() * 0.13), ((ViewGroup)panel).getChildAt(3).getHeight());
		assertEquals(State.STARTED, previews.get(0).getState());
		
		shadowOf(activity).clickMenuItem(R.string.menu_background_noise);
		assertTrue(tapFirstItem(content.getChildAt(0)) instanceof BackgroundNoise);
		assertEquals(State.END, previews.get(0).getState());
		
		shadowOf(activity).clickMenuItem(R.string.menu_voice_changer);
		assertTrue(content.getChildAt(0) instanceof VoiceChanger);
		assertEquals(State.END, previews.get(1).getState());
		
		tapFirstItem(content.getChildAt(0));
		controller.pause().stop().destroy();
		assertEquals(State.END, previews.get(2).getState());
	}
}
