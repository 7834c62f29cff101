/*
 * A blue layout with a full-size centred label that acts as a button, forwarding taps to an
 * ActionButtonHandler when one is set. setLoading swaps in the translated loading text and
 * disables the view, then puts the stored text back.
 */
package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevio.spoofcard.AppController;

/**
 * A labelled button; while loading it shows "Please wait…" and takes no taps.
 */
public class ActionButton extends RelativeLayout {
	private TextView label;
	/**
	 * Kept apart from the label so that setLoading(false) can restore it after the loading text.
	 */
	private String text = "";
	private ActionButtonHandler handler;
	
	public ActionButton(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		setBackgroundColor(0xFF1E88E5);
		
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		// The text is 35 percent of the button height, e.g. a 100 px button gets 35 px text.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.35f);
		label.setGravity(Gravity.CENTER);
		addView(label, new RelativeLayout.LayoutParams(width, height));
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(handler != null)
					handler.onClick();
			}
		});
	}

	public void setText(String text) {
		this.text = text;
		label.setText(text);
	}
	
	public void setHandler(ActionButtonHandler handler) {
		this.handler = handler;
	}
	
	public void setLoading(boolean loading) {
		label.setText(loading ? AppController.singleton.translate("button_loading") : text);
		// A disabled view does not fire its OnClickListener, so taps while loading never reach the
		// handler.
		setEnabled(!loading);
	}
}
