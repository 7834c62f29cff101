/*
 * Callback an ActionButton invokes on a tap, and only while the button is enabled.
 */
package com.ixlevio.spoofcard.widgets;

public abstract class ActionButtonHandler {
	public abstract void onClick();
}
