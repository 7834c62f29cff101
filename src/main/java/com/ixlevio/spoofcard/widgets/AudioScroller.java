package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

// TODO(panels issue): skeleton
public class AudioScroller extends RelativeLayout {
	
	public AudioScroller(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public void setVoiceChangerAudioItems(java.util.ArrayList<AudioScrollerItem> items) {
	}
	
	public void setBackgroundNoiseAudioItems(java.util.ArrayList<AudioScrollerItem> items) {
	}
	
	public AudioScrollerItem getSelectedItem() {
		return null;
	}
}
