package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

// TODO(panels issue): skeleton
public class ActionButton extends RelativeLayout {
	
	public ActionButton(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public void setText(String text) {
	}
	
	public void setHandler(ActionButtonHandler handler) {
	}
	
	public void setLoading(boolean loading) {
	}
}
