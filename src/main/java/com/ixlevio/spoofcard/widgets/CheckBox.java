/*
 * Wraps a platform check box in a layout that owns the state: the inner box only shows isChecked
 * and never takes taps itself. setEnabled passes the state to the inner box, so it also looks
 * disabled.
 */
package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A labelled check box; a tap anywhere on it toggles isChecked.
 */
public class CheckBox extends RelativeLayout {
	/**
	 * A direct write leaves the drawn box unchanged until the next tap, which flips the new value
	 * and redraws.
	 */
	public boolean isChecked;
	
	private android.widget.CheckBox box;
	
	public CheckBox(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		// shows the state only: the taps go to this layout
		box = new android.widget.CheckBox(context);
		box.setClickable(false);
		box.setTextColor(Color.WHITE);
		// The label is 45 percent of the height, e.g. a 60 px row gets 27 px text.
		box.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.45f);
		RelativeLayout.LayoutParams lpBox = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBox.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(box, lpBox);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A disabled layout gets no click, so the state changes only while the box is
				// enabled.
				isChecked = !isChecked;
				box.setChecked(isChecked);
			}
		});
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		box.setEnabled(enabled);
	}
	
	public void setLabel(String label) {
		box.setText(label);
	}
}
