/*
 * A horizontally scrolling row of AudioScrollerItem tiles built from a JSON array, each tile slot
 * a third of the width. A tap on a tile stops and recolours the previous selection, colours the
 * new tile and starts its preview, so at most one preview plays at a time. Both public setters
 * build the same tiles, and setEnabled passes the state down to every tile.
 */
package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONArray;

/**
 * A horizontal list of AudioScrollerItems, three to a screen width; a tap selects an item and plays its
 * preview (stopping the one of the item selected before).
 */
public class AudioScroller extends RelativeLayout {
	private static final int COLOR_ITEM = 0xFFCFD8DC;
	private static final int COLOR_SELECTED = 0xFF90CAF9;
	
	private LinearLayout itemList;
	private int itemWidth;
	private int itemHeight;
	private AudioScrollerItem selectedItem;
	
	public AudioScroller(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// Integer division: a 1080 px wide scroller gives 360 px slots; each tile is narrower than
		// its slot by the gap.
		itemWidth = width / 3;
		itemHeight = height;
		
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		itemList = new LinearLayout(context);
		scrollView.addView(itemList);
		addView(scrollView, new RelativeLayout.LayoutParams(width, height));
	}
	
	/**
	 * Items as AppController.getVoiceChangers() gives them.
	 */
	public void setVoiceChangerAudioItems(JSONArray items) {
		setItems(items);
	}
	
	/**
	 * Items as AppController.getBackgroundNoises() gives them.
	 */
	public void setBackgroundNoiseAudioItems(JSONArray items) {
		setItems(items);
	}
	
	/**
	 * null before the user chose an item.
	 */
	public AudioScrollerItem getSelectedItem() {
		return selectedItem;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Each tile is disabled too, since a disabled parent does not stop its children from
		// taking clicks.
		for(int x=0; x<itemList.getChildCount(); x++) {
			itemList.getChildAt(x).setEnabled(enabled);
		}
	}
	
	/**
	 * Tiles are appended, so a second call adds to those already shown.
	 */
	private void setItems(JSONArray items) {
		// A twentieth of the slot: 360 px slots give an 18 px gap and 342 px wide tiles that are
		// itemHeight minus 36 high, and the 18 px left, top and bottom margins fill the slot back
		// to 360 by itemHeight.
		int gap = itemWidth / 20;
		for(int x=0; x<items.length(); x++) {
			final AudioScrollerItem item = new AudioScrollerItem(getContext(), itemWidth - gap, itemHeight - 2 * gap);
			item.setItem(items.optJSONObject(x));
			item.setBackgroundColor(COLOR_ITEM);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					selectItem(item);
				}
			});
			// Copies the width and height the tile set in its constructor, so the tile keeps its
			// size inside the LinearLayout.
			LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(item.getLayoutParams());
			lpItem.setMargins(gap, gap, 0, gap);
			itemList.addView(item, lpItem);
		}
	}
	
	private void selectItem(AudioScrollerItem item) {
		// Tapping the selected tile again stops its preview and starts it over from the beginning.
		if(selectedItem != null) {
			selectedItem.stopPreview();
			selectedItem.setBackgroundColor(COLOR_ITEM);
		}
		selectedItem = item;
		item.setBackgroundColor(COLOR_SELECTED);
		item.playPreview();
	}
}
