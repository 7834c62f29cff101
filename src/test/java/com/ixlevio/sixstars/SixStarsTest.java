package com.ixlevio.sixstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SixStarsTest {
	private Activity activity;
	private SixStars stars;
	private SixStarsService service;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).create().get();
		service = Robolectric.setupService(SixStarsService.class);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, SixStarsService.class), service.onBind(null));
		launch();
	}

	// The README's order in an Activity's onCreate, in a new process with the same preferences.
	private void launch() throws Exception {
		fresh();
		stars.setButtonDrawable(shape(100, 40));
		stars.setDeleteDrawable(shape(60, 60));
		stars.setDeleteHighlightDrawable(shape(60, 60));
		stars.bindService(activity);
	}

	// SixStars is a static singleton that outlives a test in a reused sandbox.
	private void fresh() throws Exception {
		Field instance = SixStars.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, stars = new SixStars());
		stars.initialize(activity);
	}

	private static ShapeDrawable shape(int width, int height) {
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(width);
		drawable.setIntrinsicHeight(height);
		return drawable;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> views() {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private WindowManager.LayoutParams button() {
		return (WindowManager.LayoutParams) views().get(1).getLayoutParams();
	}

	private void touch(int action, int x, int y) {
		views().get(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void show() {
		stars.display();
		idle();
	}

	private void assertRateOpened() {
		assertEquals("market://details?id=com.calleridpro.callfromwork",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(stars.hasRatedCurrentVersion());
	}

	@Test
	public void displaysThroughServiceBeforeAndAfterConnecting() {
		stars.display();
		assertTrue(views().isEmpty());
		idle();
		assertEquals(new Point(0, 100), new Point(button().x, button().y));
		stars.hideOverlay();
		assertTrue(views().isEmpty());
		stars.display();
		assertEquals(2, views().size());
		stars.deleteTheButton();
		stars.display();
		assertTrue(views().isEmpty());
	}

	@Test
	public void dragReleaseSnapsToNearestAnchor() {
		show();
		int right = service.mScreenWidth - 100;
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, right - 10, -95);
		assertEquals(right - 10, button().x);
		assertEquals(View.VISIBLE, views().get(0).getVisibility());
		touch(MotionEvent.ACTION_UP, right - 10, -95);
		assertEquals(new Point(right, 0), stars.getButtonPosition());
		assertEquals(right, button().x);
		assertEquals(View.GONE, views().get(0).getVisibility());
	}

	@Test
	public void releaseOverDeleteTargetDeletesForTheNextLaunchToo() throws Exception {
		show();
		assertTrue(stars.hasDisplayed());
		int x = service.mScreenWidth / 2 - 50;
		int y = service.mScreenHeight - 140;
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertTrue(stars.hasBeenDeleted());
		assertTrue(views().isEmpty());
		stars.unbindService();
		launch();
		show();
		assertTrue(views().isEmpty());
	}

	@Test
	public void tapOpensRateUrl() {
		show();
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 6, 6);
		touch(MotionEvent.ACTION_UP, 6, 6);
		assertRateOpened();
		assertEquals(new Point(0, 100), new Point(button().x, button().y));
	}

	@Test
	public void promptPositiveButtonOpensRateUrl() {
		idle();
		stars.prompt("Rate us", "Enjoying the app?", "Later", "Rate");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertRateOpened();
	}

	@Test
	public void newVersionResetsFlags() throws Exception {
		SharedPreferences prefs = activity.getSharedPreferences(SixStars.PREFS_NAME, 0);
		prefs.edit().putBoolean("IsDeleted", true).putBoolean("HasRatedCurrentVersion", true).commit();
		fresh();
		assertTrue(stars.hasBeenDeleted());
		prefs.edit().putString("AppVersion", "0.9").putString("AppPackage", "old.app").commit();
		fresh();
		assertFalse(stars.hasBeenDeleted());
		assertFalse(stars.hasRatedCurrentVersion());
		assertEquals("market://details?id=com.calleridpro.callfromwork", stars.playStoreRateURL());
	}
}
