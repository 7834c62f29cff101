/*
 * Callback that Keypad calls with the tapped key's type.
 */
package com.ixlevio.spoofcard.widgets;

public abstract class KeypadHandler {
	public abstract void onClick(KeypadButton.ButtonType buttonType);
}
