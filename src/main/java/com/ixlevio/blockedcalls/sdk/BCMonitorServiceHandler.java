package com.ixlevio.blockedcalls.sdk;

public abstract class BCMonitorServiceHandler
{
	public abstract void onIncomingCall(String callIdentifier, String phoneNumber);
	public abstract void onCallAnswered(String callIdentifier, String phoneNumber);
	public abstract void onCallNotAnswered(String callIdentifier, String phoneNumber);
}
