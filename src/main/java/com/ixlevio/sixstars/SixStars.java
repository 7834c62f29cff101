package com.ixlevio.sixstars;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;

/**
 * Process-wide singleton for the rating button. Persistent flags live in SharedPreferences under
 * PREFS_NAME, and the overlay is shown through a bound SixStarsService.
 */
public class SixStars {
	private static SixStars mInstance = new SixStars();
	private Context mContext;
	public static final String PREFS_NAME = "com.ixlevio.sixstars.Prefs";
	private SimpleScaleDrawable mButtonDrawable;
	private SimpleScaleDrawable mDeleteDrawable;
	private SimpleScaleDrawable mDeleteHighlightDrawable;
	private String mAppPackageName;
	private Point mDefaultPosition;
	private Point mButtonPosition;
	private boolean mIsDisplaying;
	private boolean mWantsToDisplay;
	private boolean hasInitialized;
	private float mPaddingTop;
	private float mPaddingLeft;
	private float mPaddingRight;
	private float mPaddingBottom;
	private float mDeleteScale;
	private SixStarsEventHandler mEventHandler;
	private ArrayList<PointF> mAnchorPoints = new ArrayList<PointF>();
	
	public static SixStars getInstance()
	{
		return mInstance;
	}
	
	public void initialize(Context context)
	{
		// The context is replaced on every call, even after the first, because every settings read
		// and write goes through it.
		mContext = context; // Get a context
		// Runs once per process, so anchor points are not added twice.
		if(!hasInitialized)
		{
			hasInitialized = true;
			boolean isNewVersion = false;
			
			// See if this is code is running on a new version of the app
			String version = getSetting("AppVersion");
			String currentVersion = getAppVersion();
			// getSetting returns "" when the key is missing, so a first run also counts as a new
			// version.
			if(!version.equals(currentVersion)) // Doesn't match, it's a new version
			{
				isNewVersion = true;
				setSetting("AppVersion", currentVersion);
				setSetting("IsDeleted", false); // A new version resets the deleted flag
				setSetting("HasRatedCurrentVersion", false); // Presumably it hasn't rated since it's not current
			}
			
			// Get the apps package
			if(mAppPackageName == null)
			{
				mAppPackageName = getSetting("AppPackage");
				// Skipped when the two-argument initialize already set mAppPackageName. On a new
				// version, a stored package is replaced by the context's own.
				if(mAppPackageName.length() == 0 || isNewVersion) // Missing from the settings, or a new version
				{
					mAppPackageName = context.getPackageName();
					setSetting("AppPackage", mAppPackageName);
				}
			}
			
			
			// Anchors are fractions of the usable area: 0 is the left or top edge, 1 is the right
			// or bottom edge. The 16 points run around the border: 5 along the top, 4 down the
			// right, 4 down the left and 3 along the bottom.
			addAnchorPoint(new PointF(0, 0));
			addAnchorPoint(new PointF(0.25f, 0));
			addAnchorPoint(new PointF(0.5f, 0));
			addAnchorPoint(new PointF(0.75f, 0));
			addAnchorPoint(new PointF(1.0f, 0));
			addAnchorPoint(new PointF(1.0f, 0.25f));
			addAnchorPoint(new PointF(1.0f, 0.5f));
			addAnchorPoint(new PointF(1.0f, 0.75f));
			addAnchorPoint(new PointF(1.0f, 1.0f));
			addAnchorPoint(new PointF(0.0f, 0.25f));
			addAnchorPoint(new PointF(0.0f, 0.5f));
			addAnchorPoint(new PointF(0.0f, 0.75f));
			addAnchorPoint(new PointF(0.0f, 1.0f));
			addAnchorPoint(new PointF(0.25f, 1.0f));
			addAnchorPoint(new PointF(0.5f, 1.0f));
			addAnchorPoint(new PointF(0.75f, 1.0f));
			
			setDeleteButtonScale(.75f);
		}
	}
	
	/**
	 * Initializes SixStars with the package of your app
	 * specified, which is used for the rate URL.
	 * @param context
	 * @param appPackageName
	 */
	public void initialize(Context context, String appPackageName)
	{
		// Set before setSetting, which needs a context. It also leaves mAppPackageName non-null,
		// so the one-argument initialize keeps the given package.
		mContext = context; // Get a context
		mAppPackageName = appPackageName;
		setSetting("AppPackage", mAppPackageName);
		
		initialize(context);
	}
	
	/**
	 * Indicates that the rating pop-up should be displayed when possible.
	 * If the service is not bound yet, the pop-up is displayed
	 * as soon as the service is bound.
	 */
	public void display()
	{
		// Bound but not yet connected still counts as not ready, and the display is deferred.
		if(mIsBound && mService != null)
		{
			// The user deleted the button, don't display it again
			if(getBoolSetting("IsDeleted"))
				Log.i("Six Stars", "Unable to display.  User has either deleted the button or already rated the current version of the app.");
			else
			{
				setSetting("HasDisplayed", true);  // Let settings know the button has actually been displayed.
				// Prevents showing twice. A display requested before the connection is handled by
				// onServiceConnected.
				if(!mWantsToDisplay && !mIsDisplaying)
				{
					Log.i("Six Stars", "Displaying normally...");
					mService.showOverlay(mContext);
					mIsDisplaying = true;
				}
			}
		}
		else
		{
			Log.i("Six Stars", "Rating pop-up could not be displayed - service was not connected.");
			// onServiceConnected shows the overlay once the service connects.
			mWantsToDisplay = true;
		}
	}
	
	/**
	 * Sets the "IsDeleted" flag and hides the overlay,
	 * which prevents it from being displayed again.
	 */
	public void deleteTheButton()
	{
		setSetting("IsDeleted",true);
		hideOverlay();
	}
	
	/**
	 * Doesn't display the button, simply unsets the "IsDeleted" flag.
	 * You can then call display() to display the overlay when ready.
	 */
	public void undeleteTheButton()
	{
		setSetting("IsDeleted",false);
	}
	
	/**
	 * Sets a default position (in dp) for the rating button.
	 * 
	 * @param p
	 */
	public void setDefaultPosition(Point p)
	{
		// Changes the caller's Point in place, converting dp to px.
		p.x = dpToPx(p.x);
		p.y = dpToPx(p.y);
		
		mButtonDrawable.getBounds().height();
		
		mDefaultPosition = p;
	}
	
	/**
	 * Returns the anchor point closest to the specified
	 * point with respect to the current screen size.
	 */
	public Point getNearestAnchorPoint(Point point)
	{
		// If there are no anchor points, the input point is returned as a copy.
		float closestDistance = Float.MAX_VALUE;
		Point closestPoint = new Point(point.x, point.y);
		float deltaWidth = mButtonDrawable.getBounds().width();
		float deltaHeight = mButtonDrawable.getBounds().height();
		
		// Needs a connected service, because mService is null until onServiceConnected.
		int appWidth = mService.mScreenWidth;
		int appHeight = mService.mScreenHeight;
		
		float paddingLeft = getPaddingLeft();
		float paddingRight = getPaddingRight();
		float paddingTop = getPaddingTop();
		float paddingBottom = getPaddingBottom();
		
		for(PointF anchor : mAnchorPoints)
		{
			// Maps the anchor fraction into the padded area minus the button size. Example: width
			// 1080, no padding, deltaWidth 100. Anchor 0.5 gives 980 * 0.5 = 490, and anchor 1.0
			// gives 980.
			float newAnchorX = paddingLeft + (appWidth - (paddingLeft + paddingRight + deltaWidth)) * anchor.x;
			float newAnchorY = paddingTop + (appHeight - (paddingTop + paddingBottom + deltaHeight)) * anchor.y;
			float distance = (float)Math.hypot(newAnchorX - point.x, newAnchorY - point.y);
			// The comparison is strict, so on a tie the earlier anchor in the list wins.
			if(distance < closestDistance)
			{
				closestDistance = distance;
				closestPoint.x = (int)newAnchorX;
				closestPoint.y = (int)newAnchorY;
			}
		}
		
		System.out.println("button: " + deltaWidth + " " + deltaHeight);
		System.out.println("Anchor: " + closestPoint.x + " " + closestPoint.y);
		
		return closestPoint;
	}
	
	public Point getDefaultPosition()
	{
		return mDefaultPosition;
	}
	
	/**
	 * Binds the Rating Pop-up Service.
	 * @param context
	 */
	public void bindService(Context context)
	{
		// Binding with a different context releases the old binding first.
		if(mIsBound && context != mContext && mContext != null)
			unbindService();
		
		mContext = context;
		
		Log.i("Six Stars", "Service Bound");
		if (!mIsBound)
		{
			// BIND_AUTO_CREATE creates the service if needed. A false result leaves mIsBound
			// false.
			boolean isBound = mContext.bindService(new Intent(mContext, SixStarsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
			if(isBound)
				mIsBound = true;
			else
			{
				mIsBound = false;
				Log.e("Six Stars", "The service was not bound, be sure the service is declared in your projects mainfest file.");
			}
		}
	}
	
	/**
	 * Performs the proper "unbinding" of the Rating Pop-up Service.  You should call this method
	 * in your activities onDestroy.
	 */
	public void unbindService()
	{
		Log.i("Six Stars", "Service Unbound");
		if (mIsBound)
		{
			// mIsDisplaying stays true, so the next onServiceConnected shows the overlay again.
			if(mIsDisplaying)
				mService.hideOverlay();
			// Detach our existing connection.
			try
			{
				mContext.unbindService(serviceConnection);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
				Log.d("SixStars", "Service was not previously bound.");
			}
			mIsBound = false;
		}
	}
	
	/**
	Bring up the rate dialog / prompt.
	@param title - The title of the dialog.
	@param message - The dialog message (or summary description).
	@param negativeTitle - Text for the close button.
	@param positiveTitle - Text for the button that says "Rate App".
	*/
	public void prompt(String title, String message, String negativeTitle, String positiveTitle)
	{
		// Does nothing until the service has connected.
		if(mService != null)
			mService.showRatingPrompt(title, message, negativeTitle, positiveTitle);
	}
	
	/**
	 * Values are used as pixels by getNearestAnchorPoint, with no dp conversion. The argument
	 * order is top, right, bottom, left.
	 */
	public void setPadding(int top, int right, int bottom, int left)
	{
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		mPaddingLeft = left;
	}
	
	/**
	 * Gets the button's drawable.
	 */
	public SimpleScaleDrawable getButtonDrawable()
	{
		return mButtonDrawable;
	}
	
	/**
	 * Sets the Rating Pop-up's button drawable.
	 * @param buttonDrawable - The button
	 */
	public void setButtonDrawable(Drawable buttonDrawable)
	{
		mButtonDrawable = new SimpleScaleDrawable(buttonDrawable);
	}
	
	/**
	 * Gets the delete drawable.
	 */
	public SimpleScaleDrawable getDeleteDrawable()
	{
		return mDeleteDrawable;
	}
	
	/**
	 * Sets the drawable for the Rating Pop-up's delete button.
	 * @param deleteDrawable - The delete button
	 */
	public void setDeleteDrawable(Drawable deleteDrawable)
	{
		mDeleteDrawable = new SimpleScaleDrawable(deleteDrawable);
	}
	
	/**
	 * Gets the delete highlighted drawable.
	 */
	public SimpleScaleDrawable getDeleteHighlightDrawable()
	{
		return mDeleteHighlightDrawable;
	}
	
	/**
	 * Sets the drawable for the Rating Pop-up's delete button when highlighted.
	 * @param deleteHighlightDrawable - The delete button highlighted
	 */
	public void setDeleteHighlightDrawable(Drawable deleteHighlightDrawable)
	{
		mDeleteHighlightDrawable = new SimpleScaleDrawable(deleteHighlightDrawable);
	}
	
	/**
	 * Gets the current button position.
	 */
	public Point getButtonPosition()
	{
		// The returned Point is the same object as mDefaultPosition when one is set, so changing
		// one moves the other.
		if(mButtonPosition == null)
		{
			if(mDefaultPosition == null)
				mButtonPosition = new Point(0, 100);
			else
				mButtonPosition = mDefaultPosition;
		}
		return mButtonPosition;
	}
	
	/**
	 * Sets the button position.
	 * @param pos - The position.
	 */
	public void setButtonPosition(Point pos)
	{
		mButtonPosition = pos;
	}
	
	/**
	 * Hides the overlay if the service is bound.
	 */
	public void hideOverlay()
	{
		if(mIsBound && mService != null)
		{
			mIsDisplaying = false;
			mService.hideOverlay();
		}
	}
	
	/**
	 * Gets the app's current version (as a string)
	 * @return The current version (string)
	 */
	public String getAppVersion()
	{
		// Returns "" if the package lookup fails, and initialize compares against that value.
		String versionString = "";
		try
		{
		    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
		    		mContext.getPackageName(), 0);
		    versionString = packageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			Log.e("Six Stars", "Could not get app version string.");
		}
		
		return versionString;
	}
	
	/**
	 * Users will be sent to the Google Play Store's rate page.
	 * You should call this method when the user actually
	 * wants to rate the app.
	 */
	public void openRateURL()
	{
		Uri uri = Uri.parse(playStoreRateURL());
		Intent intent = new Intent (Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
		// Both flags are set as soon as the store page is opened, whether or not a rating is
		// submitted.
		setSetting("HasRatedCurrentVersion", true);
		setSetting("HasRatedEver", true);
	}
	
	/**
	 * Gets the url that should be used to open the rate page on the play store.
	 * @return The url ("market://details?id=" followed by the app package)
	 */
	public String playStoreRateURL()
	{
		return "market://details?id=" + mAppPackageName;
	}
	
	/**
	 * Indicates if the user has rated the current version of the app.
	 * @return true if the user has rated the app, false otherwise
	 */
	public boolean hasRatedCurrentVersion()
	{
		return getBoolSetting("HasRatedCurrentVersion");
	}
	
	/**
	 * Indicates if the user has ever rated the app (regardless of
	 * the version of the app.)
	 * @return true if the user has rated the app, false otherwise
	 */
	public boolean hasRatedEver()
	{
		return getBoolSetting("HasRatedEver");
	}
	
	/**
	 * Indicates if the Rating Pop-up button has displayed
	 * at all before.
	 */
	public boolean hasDisplayed()
	{
		return getBoolSetting("HasDisplayed");
	}
	
	
	/**
	 * Indicates if the user has chosen to delete the rate button.
	 */
	public boolean hasBeenDeleted()
	{
		return getBoolSetting("IsDeleted");
	}
	
	public float getPaddingTop()
	{
		return mPaddingTop;
	}
	
	public float getPaddingLeft()
	{
		return mPaddingLeft;
	}
	
	public float getPaddingBottom()
	{
		return mPaddingBottom;
	}
	
	public float getPaddingRight()
	{
		return mPaddingRight;
	}
	
	public SixStarsEventHandler getEventHandler()
	{
		return mEventHandler;
	}
	
	public void setEventHandler(SixStarsEventHandler eventHandler)
	{
		mEventHandler = eventHandler;
	}
	
	public void addAnchorPoint(PointF p)
	{
		mAnchorPoints.add(p);
	}
	
	public ArrayList<PointF> getAnchorPoints()
	{
		return mAnchorPoints;
	}
	
	public void clearAnchorPoints()
	{
		mAnchorPoints.clear();
	}
	
	public void setDeleteButtonScale(float scale)
	{
		mDeleteScale = scale;
	}
	
	public float getDeleteButtonScale()
	{
		return mDeleteScale;
	}

	public void setSetting(String setting, String value)
	{
		// commit() writes synchronously on the calling thread.
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(setting, value);
	    editor.commit();
	}
	
	public void setSetting(String setting, boolean value)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(setting, value);
	    editor.commit();
	}
	
	public String getSetting(String setting)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as "", which initialize relies on to detect a first run.
		return prefs.getString(setting, "");
	}
	
	public boolean getBoolSetting(String setting)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // A missing key reads as false.
	    return settings.getBoolean(setting, false);
	}
	
	public int dpToPx(int dp)
	{
		if(mContext != null)
		{
			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
			// Scales by the logical density, densityDpi against DENSITY_DEFAULT (160). For example,
			// density 2 turns 10 dp into 20 px. Without a context the value is returned unchanged.
			int px = Math.round(dp * displayMetrics.density);       
			return px;
		}
		else
			return dp;
	}
	
	private boolean mIsBound;
	private SixStarsService mService;
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		// Shows the overlay through display() if a display was requested before connecting or was
		// showing before a rebind, so a deleted button stays hidden.
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mService = ((SixStarsService.SixStarsServiceBinder)service).getService();
			
			// If display was requested or the overlay was showing, show it, otherwise, the service is simply bound and we are still waiting.
			if(mWantsToDisplay || mIsDisplaying)
			{
				mIsDisplaying = false;
				mWantsToDisplay = false;
				display();
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};
}
