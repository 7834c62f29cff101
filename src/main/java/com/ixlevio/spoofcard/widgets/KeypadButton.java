/*
 * One grey tile with a centred label; Keypad sets its type right after creating it.
 */
package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevio.spoofcard.AppController;

/**
 * One key of the Keypad, labelled after its type.
 */
public class KeypadButton extends RelativeLayout {
	
	public enum ButtonType {
		ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, PLUS, DELETE
	}
	
	private TextView label;
	
	public KeypadButton(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		setBackgroundColor(0xFFECEFF1);
		
		label = new TextView(context);
		// The label is 40 percent of the key height.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
		label.setGravity(Gravity.CENTER);
		addView(label, new RelativeLayout.LayoutParams(width, height));
	}
	
	/**
	 * Digit keys are labelled with their ordinal, which works only because ZERO to NINE are
	 * declared first and in order, e.g. NINE has ordinal 9.
	 */
	void setButtonType(ButtonType buttonType) {
		if(buttonType == ButtonType.PLUS)
			label.setText("+");
		else if(buttonType == ButtonType.DELETE)
			label.setText(AppController.singleton.translate("keypad_delete"));
		else
			label.setText(String.valueOf(buttonType.ordinal()));
	}
}
