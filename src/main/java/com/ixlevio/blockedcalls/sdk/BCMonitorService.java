package com.ixlevio.blockedcalls.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// TODO(blockedcalls issue): skeleton
public class BCMonitorService extends Service {
	private BCMonitorServiceHandler handler;
	
	public class LocalBinder extends Binder {
		public BCMonitorService getService() {
			return BCMonitorService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}
	
	public void setHandler(BCMonitorServiceHandler handler) {
		this.handler = handler;
	}
}
