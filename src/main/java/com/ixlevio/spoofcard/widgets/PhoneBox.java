package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

// TODO(panels issue): skeleton
public class PhoneBox extends RelativeLayout {
	
	public PhoneBox(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public void setPlaceholderText(String text) {
	}
	
	public void setHandler(PhoneBoxHandler handler) {
	}
	
	public void setPhoneNumber(String number, boolean display) {
	}
	
	public String getPhoneNumber() {
		return "";
	}
	
	public String getPhoneNumberE164() {
		return "";
	}
	
	public void displayPanel(boolean display) {
	}
}
