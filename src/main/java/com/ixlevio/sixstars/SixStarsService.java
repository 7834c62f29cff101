package com.ixlevio.sixstars;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// TODO(sixstars issue): skeleton
public class SixStarsService extends Service {
	public int mScreenWidth;
	public int mScreenHeight;
	
	public class SixStarsServiceBinder extends Binder {
		public SixStarsService getService() {
			return SixStarsService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new SixStarsServiceBinder();
	}
	
	public void showOverlay(Context context) {
	}
	
	public void hideOverlay() {
	}
	
	public void showRatingPrompt(String title, String message, String negativeTitle, String positiveTitle) {
	}
}
