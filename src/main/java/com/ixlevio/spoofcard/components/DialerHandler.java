/*
 * Callbacks a Dialer posts for one createCall: onLoading first, then one of the others, depending
 * on the outcome.
 */
package com.ixlevio.spoofcard.components;

/**
 * What a Dialer tells its caller. Every callback arrives on the main thread.
 */
public abstract class DialerHandler {
	public abstract void onLoading();
	public abstract void onNeedsLogin();
	public abstract void onNeedsAccessNumber();
	/**
	 * true when the API reported the free calls exceeded, false for insufficient credits.
	 */
	public abstract void onNeedsCredits(boolean freeTrialOver);
	public abstract void onDial(String accessNumber, String accessCode, String dtmfAccessCode, String displayName);
	public abstract void onError(String title, String message, int code);
}
