package com.ixlevio.sixstars;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable and draws it at a scale. Its bounds are the wrapped drawable's intrinsic size
 * times that scale.
 */
public class SimpleScaleDrawable extends Drawable
{
	private Drawable mDrawable;
	private float mScale;
	
	public SimpleScaleDrawable(Drawable drawable)
	{
		mDrawable = drawable;
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		setScale(1.0f);
	}
	
	public void setScale(float scale)
	{
		mScale = scale;
		setBounds(0, 0, Math.round(mDrawable.getIntrinsicWidth() * scale), Math.round(mDrawable.getIntrinsicHeight() * scale));
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.scale(mScale, mScale);
		mDrawable.draw(canvas);
		canvas.restore();
	}
	
	@Override
	public void setAlpha(int alpha)
	{
		mDrawable.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		mDrawable.setColorFilter(colorFilter);
	}
	
	@Override
	public int getOpacity()
	{
		return mDrawable.getOpacity();
	}
}
