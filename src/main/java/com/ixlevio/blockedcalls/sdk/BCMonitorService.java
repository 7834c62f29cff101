package com.ixlevio.blockedcalls.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Follows the phone's call state and tells the handler of each incoming call: when it rings, then
 * whether it was answered or ended unanswered. Each call gets its own identifier.
 */
public class BCMonitorService extends Service
{
	private BCMonitorServiceHandler handler;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	
	// The incoming call in progress; callIdentifier is null between calls
	private String callIdentifier;
	private String phoneNumber;
	private boolean answered;
	
	public class LocalBinder extends Binder
	{
		public BCMonitorService getService()
		{
			return BCMonitorService.this;
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				callStateChanged(state, incomingNumber);
			}
		};
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	public void onDestroy()
	{
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder();
	}
	
	public void setHandler(BCMonitorServiceHandler handler)
	{
		this.handler = handler;
	}
	
	// RINGING starts a call (a second ring during it is the same call), OFFHOOK after it answers
	// it, IDLE ends it. OFFHOOK without a ring is an outgoing call and is not followed.
	private void callStateChanged(int state, String incomingNumber)
	{
		if(state == TelephonyManager.CALL_STATE_RINGING && callIdentifier == null)
		{
			callIdentifier = UUID.randomUUID().toString();
			// The number comes only with the ring; no number at all is a withheld one
			phoneNumber = (incomingNumber == null) ? "" : incomingNumber;
			answered = false;
			
			if(handler != null)
			{
				handler.onIncomingCall(callIdentifier, phoneNumber);
			}
		}
		else if(state == TelephonyManager.CALL_STATE_OFFHOOK && callIdentifier != null && !answered)
		{
			answered = true;
			
			if(handler != null)
			{
				handler.onCallAnswered(callIdentifier, phoneNumber);
			}
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE && callIdentifier != null)
		{
			if(!answered && handler != null)
			{
				handler.onCallNotAnswered(callIdentifier, phoneNumber);
			}
			
			callIdentifier = null;
		}
	}
}
