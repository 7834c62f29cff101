package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

// TODO(panels issue): skeleton
public class Keypad extends RelativeLayout {
	
	public Keypad(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public void setHandler(KeypadHandler handler) {
	}
}
