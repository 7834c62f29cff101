/*
 * A twelve-key grid placed by absolute margins in a RelativeLayout, four rows of three cells. Each
 * key's cell is looked up in the ROWS and COLUMNS tables by its ButtonType ordinal. A tap passes
 * the key's type to the KeypadHandler, if one is set.
 */
package com.ixlevio.spoofcard.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlevio.spoofcard.widgets.KeypadButton.ButtonType;

/**
 * A phone keypad of four rows (1 2 3, 4 5 6, 7 8 9, + 0 delete); a tap tells the handler the key.
 */
public class Keypad extends RelativeLayout {
	// row and column of each key, in ButtonType order (ZERO..NINE, PLUS, DELETE)
	private static final int[] ROWS = {3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3};
	/**
	 * Must stay parallel to ROWS and to the ButtonType order, e.g. ZERO at index 0 goes to row 3,
	 * column 1, under EIGHT.
	 */
	private static final int[] COLUMNS = {1, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 2};
	
	private KeypadHandler handler;
	
	public Keypad(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		int buttonWidth = width / 3;
		int buttonHeight = height / 4;
		for(final ButtonType buttonType : ButtonType.values()) {
			// Two pixels smaller than the cell, with a 1 px left and top margin, leaving a 1 px
			// border; a 300 px wide pad gives 100 px cells with 98 px keys at x = 1, 101 and 201.
			KeypadButton button = new KeypadButton(context, buttonWidth - 2, buttonHeight - 2);
			button.setButtonType(buttonType);
			RelativeLayout.LayoutParams lpButton = (RelativeLayout.LayoutParams)button.getLayoutParams();
			lpButton.setMargins(COLUMNS[buttonType.ordinal()] * buttonWidth + 1, ROWS[buttonType.ordinal()] * buttonHeight + 1, 0, 0);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(handler != null)
						handler.onClick(buttonType);
				}
			});
			addView(button, lpButton);
		}
	}
	
	public void setHandler(KeypadHandler handler) {
		this.handler = handler;
	}
}
