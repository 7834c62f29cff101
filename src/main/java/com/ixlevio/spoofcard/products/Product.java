/*
 * Base panel: a RelativeLayout that gives itself layout params of the given width and height in
 * pixels.
 */
package com.ixlevio.spoofcard.products;

import android.content.Context;
import android.widget.RelativeLayout;

public class Product extends RelativeLayout {
	
	public Product(Context context, int width, int height) {
		super(context);
		
		RelativeLayout.LayoutParams lpThis = new RelativeLayout.LayoutParams(width, height);
		setLayoutParams(lpThis);
	}
}
