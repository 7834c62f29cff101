package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

// TODO(panels issue): skeleton
public class CheckBox extends RelativeLayout {
	
	public CheckBox(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public boolean isChecked;
	
	public void setLabel(String label) {
	}
}
