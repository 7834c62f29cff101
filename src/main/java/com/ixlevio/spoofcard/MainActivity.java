/*
 * Shows one product panel at a time as the whole content view, starting with the voice changer,
 * and the options menu switches between the two. The first panel is built only after the content
 * frame has been laid out, because each panel is sized from the frame's width and height. Every
 * switch, and onDestroy, shuts the current panel down first, so at most one of the two panel
 * fields is non-null.
 */
package com.ixlevio.spoofcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.calleridpro.callfromwork.R;
import com.ixlevio.spoofcard.products.BackgroundNoise;
import com.ixlevio.spoofcard.products.VoiceChanger;

/**
 * The launcher: shows one product panel below the action bar, the voice changer first; the options
 * menu switches panels.
 */
public class MainActivity extends Activity {
	private ViewGroup content;
	private VoiceChanger voiceChanger;
	private BackgroundNoise backgroundNoise;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// the panels take the size of the screen below the action bar, known once it is laid out
		content = findViewById(android.R.id.content);
		content.post(new Runnable() {
			@Override
			public void run() {
				showPanel(R.string.menu_voice_changer);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The string resource id serves as both item id and title, and showPanel compares against
		// that id.
		menu.add(Menu.NONE, R.string.menu_voice_changer, Menu.NONE, R.string.menu_voice_changer);
		menu.add(Menu.NONE, R.string.menu_background_noise, Menu.NONE, R.string.menu_background_noise);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showPanel(item.getItemId());
		return true;
	}
	
	@Override
	protected void onDestroy() {
		shutdownPanel();
		super.onDestroy();
	}
	
	private void showPanel(int menuItemId) {
		shutdownPanel();
		// Any id other than the voice changer's, an unknown one included, opens the background
		// noise panel.
		if(menuItemId == R.string.menu_voice_changer) {
			// content stays the activity's content frame after setContentView, so later switches
			// reuse its measured size.
			voiceChanger = new VoiceChanger(this, content.getWidth(), content.getHeight());
			setContentView(voiceChanger);
		}
		else {
			backgroundNoise = new BackgroundNoise(this, content.getWidth(), content.getHeight());
			setContentView(backgroundNoise);
		}
	}
	
	/**
	 * A null field is skipped, so this runs without effect when no panel exists yet, e.g.
	 * onDestroy before the posted first panel ran.
	 */
	private void shutdownPanel() {
		if(voiceChanger != null)
			voiceChanger.shutdown();
		if(backgroundNoise != null)
			backgroundNoise.shutdown();
		voiceChanger = null;
		backgroundNoise = null;
	}
}
