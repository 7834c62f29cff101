package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

// TODO(panels issue): skeleton
public class AudioScrollerItem extends RelativeLayout {
	
	public AudioScrollerItem(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public com.ixlevio.spoofcard.datatypes.CallPlugins getPlugins() {
		return null;
	}
	
	public void stopPreview() {
	}
}
