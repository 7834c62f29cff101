/*
 * Callback PhoneBox calls on a tap; it passes the box itself, so one handler can serve several
 * boxes.
 */
package com.ixlevio.spoofcard.widgets;

public abstract class PhoneBoxHandler {
	public abstract void onSelected(PhoneBox phoneBox);
}
