/*
 * A tile showing a sound's name that also carries what choosing it adds to a call: a preview clip
 * found by name among the raw resources, and the CallPlugins parsed from the item's JSON.
 * AudioScroller calls setItem once when it builds the tile, and calls playPreview or stopPreview
 * as the selection changes.
 */
package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevio.spoofcard.datatypes.CallPlugin;
import com.ixlevio.spoofcard.datatypes.CallPlugins;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One voice or background noise of an AudioScroller: its name, its preview clip (a raw resource) and
 * the call plugins it adds, per event type.
 */
public class AudioScrollerItem extends RelativeLayout {
	private TextView label;
	private int previewId;
	private CallPlugins plugins = new CallPlugins();
	private MediaPlayer player;
	
	public AudioScrollerItem(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.15f);
		label.setGravity(Gravity.CENTER);
		addView(label, new RelativeLayout.LayoutParams(width, height));
	}
	
	/**
	 * item: {"name": ..., "preview": <raw resource name>, "plugins": {<event type>: [{"name": ..., "parameters": {...}}, ...]}}
	 */
	void setItem(JSONObject item) {
		label.setText(item.optString("name"));
		// The resource id is looked up once here, and playPreview reuses it.
		previewId = getResources().getIdentifier(item.optString("preview"), "raw", getContext().getPackageName());
		
		// The plugins object, each of its lists and each parameters object are read without null
		// checks, so every item must carry all of them, even if empty.
		JSONObject eventTypes = item.optJSONObject("plugins");
		Iterator<String> eventTypeKeys = eventTypes.keys();
		while(eventTypeKeys.hasNext()) {
			String eventType = eventTypeKeys.next();
			JSONArray list = eventTypes.optJSONArray(eventType);
			for(int x=0; x<list.length(); x++) {
				JSONObject pluginData = list.optJSONObject(x);
				CallPlugin plugin = new CallPlugin(pluginData.optString("name"));
				JSONObject parameters = pluginData.optJSONObject("parameters");
				Iterator<String> keys = parameters.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					// opt keeps each value's JSON type, such as a number, string or nested object,
					// as it goes into the plugin.
					plugin.addParameter(key, parameters.opt(key));
				}
				// Plugins accumulate, so calling setItem twice on one tile would add the same
				// plugins again.
				plugins.addPlugin(eventType, plugin);
			}
		}
	}
	
	public CallPlugins getPlugins() {
		return plugins;
	}
	
	void playPreview() {
		// Releasing any earlier player first means repeated calls never leave an older clip
		// playing.
		stopPreview();
		player = MediaPlayer.create(getContext(), previewId);
		player.start();
	}
	
	public void stopPreview() {
		if(player != null) {
			// Release frees the player at once; setting the field to null makes a second
			// stopPreview do nothing.
			player.stop();
			player.release();
			player = null;
		}
	}
}
