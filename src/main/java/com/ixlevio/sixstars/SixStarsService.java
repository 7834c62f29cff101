package com.ixlevio.sixstars;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Shows the rating button of SixStars as an overlay window, the delete target while the button is
 * dragged, and the rating prompt. An app declares this service and the SYSTEM_ALERT_WINDOW
 * permission in its manifest.
 */
public class SixStarsService extends Service
{
	public int mScreenWidth;
	public int mScreenHeight;
	private final IBinder mBinder = new SixStarsServiceBinder();
	private WindowManager mWindowManager;
	private View mButtonView;
	private View mDeleteView;
	private WindowManager.LayoutParams mButtonParams;
	private WindowManager.LayoutParams mDeleteParams;
	private boolean mIsOverDelete;
	
	public class SixStarsServiceBinder extends Binder
	{
		public SixStarsService getService()
		{
			return SixStarsService.this;
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	/**
	 * Adds the button at SixStars' button position, and the hidden delete target at the bottom
	 * centre, as overlay windows.
	 */
	public void showOverlay(Context context)
	{
		final SixStars sStars = SixStars.getInstance();
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		sStars.getDeleteDrawable().setScale(sStars.getDeleteButtonScale());
		sStars.getDeleteHighlightDrawable().setScale(sStars.getDeleteButtonScale());
		mIsOverDelete = false;
		mDeleteView = new View(context)
		{
			@Override
			protected void onDraw(Canvas canvas)
			{
				if(mIsOverDelete)
					sStars.getDeleteHighlightDrawable().draw(canvas);
				else
					sStars.getDeleteDrawable().draw(canvas);
			}
		};
		mDeleteView.setVisibility(View.GONE);
		Rect deleteBounds = sStars.getDeleteDrawable().getBounds();
		mDeleteParams = overlayParams(deleteBounds, (mScreenWidth - deleteBounds.width()) / 2, mScreenHeight - deleteBounds.height());
		mDeleteParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mWindowManager.addView(mDeleteView, mDeleteParams);
		
		mButtonView = new View(context)
		{
			@Override
			protected void onDraw(Canvas canvas)
			{
				sStars.getButtonDrawable().draw(canvas);
			}
		};
		Point position = sStars.getButtonPosition();
		mButtonParams = overlayParams(sStars.getButtonDrawable().getBounds(), position.x, position.y);
		mButtonView.setOnTouchListener(new View.OnTouchListener()
		{
			private float mDownX;
			private float mDownY;
			private int mStartX;
			private int mStartY;
			private boolean mIsDragging;
			
			public boolean onTouch(View view, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mStartX = mButtonParams.x;
					mStartY = mButtonParams.y;
					mIsDragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					int deltaX = Math.round(event.getRawX() - mDownX);
					int deltaY = Math.round(event.getRawY() - mDownY);
					// Movement within the touch slop still counts as a tap.
					if(!mIsDragging && Math.hypot(deltaX, deltaY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
					{
						mIsDragging = true;
						mDeleteView.setVisibility(View.VISIBLE);
					}
					if(mIsDragging)
					{
						mButtonParams.x = mStartX + deltaX;
						mButtonParams.y = mStartY + deltaY;
						mWindowManager.updateViewLayout(mButtonView, mButtonParams);
						// The button is over the delete target when its centre is inside it.
						Rect deleteRect = new Rect(mDeleteParams.x, mDeleteParams.y, mDeleteParams.x + mDeleteParams.width, mDeleteParams.y + mDeleteParams.height);
						boolean isOverDelete = deleteRect.contains(mButtonParams.x + mButtonParams.width / 2, mButtonParams.y + mButtonParams.height / 2);
						if(isOverDelete != mIsOverDelete)
						{
							mIsOverDelete = isOverDelete;
							mDeleteView.invalidate();
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					if(!mIsDragging)
						sStars.openRateURL();
					else if(mIsOverDelete)
						sStars.deleteTheButton();
					else
					{
						mDeleteView.setVisibility(View.GONE);
						Point anchor = sStars.getNearestAnchorPoint(new Point(mButtonParams.x, mButtonParams.y));
						mButtonParams.x = anchor.x;
						mButtonParams.y = anchor.y;
						mWindowManager.updateViewLayout(mButtonView, mButtonParams);
						sStars.setButtonPosition(anchor);
					}
					return true;
				}
				return false;
			}
		});
		mWindowManager.addView(mButtonView, mButtonParams);
	}
	
	/**
	 * Removes the overlay windows, if they are shown.
	 */
	public void hideOverlay()
	{
		if(mButtonView != null)
		{
			mWindowManager.removeView(mButtonView);
			mWindowManager.removeView(mDeleteView);
			mButtonView = null;
			mDeleteView = null;
		}
	}
	
	/**
	 * Shows a dialog as an overlay window; its positive button opens the rate URL, its negative
	 * button closes it.
	 */
	public void showRatingPrompt(String title, String message, String negativeTitle, String positiveTitle)
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton(negativeTitle, null)
			.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SixStars.getInstance().openRateURL();
				}
			})
			.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		dialog.show();
	}
	
	private WindowManager.LayoutParams overlayParams(Rect bounds, int x, int y)
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(bounds.width(), bounds.height(),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = x;
		params.y = y;
		return params;
	}
}
