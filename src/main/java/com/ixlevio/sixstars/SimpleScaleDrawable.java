package com.ixlevio.sixstars;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

// TODO(sixstars issue): skeleton
public class SimpleScaleDrawable extends Drawable {
	public SimpleScaleDrawable(Drawable drawable) {
	}
	
	@Override
	public void draw(Canvas canvas) {
	}
	
	@Override
	public void setAlpha(int alpha) {
	}
	
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
