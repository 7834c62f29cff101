/*
 * A phone number field filled by its owner rather than typed into: setPhoneNumber stores a number
 * and may show it, and the hint shows while no text is displayed. A tap shows the blue bar along
 * the bottom and hands the box to its PhoneBoxHandler. Any local broadcast with the action
 * phonebox_contact_selected hides the bar again, and the receiver is registered only while the
 * view is attached.
 */
package com.ixlevio.spoofcard.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the number as typed, or a placeholder. A tap opens the box's panel (a bar under the number
 * marking the box being edited) and tells the handler; the local broadcast "phonebox_contact_selected"
 * closes the panel.
 */
public class PhoneBox extends RelativeLayout {
	private TextView textNumber;
	private View panel;
	/**
	 * Kept apart from the displayed text, because setPhoneNumber can store a number without
	 * showing it.
	 */
	private String phoneNumber = "";
	private PhoneBoxHandler handler;
	
	private BroadcastReceiver contactSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every attached box registers its own receiver for this action, so one broadcast
			// hides the bar of all of them, not just the box that was tapped.
			displayPanel(false);
		}
	};
	
	public PhoneBox(Context context, int width, int height) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		setBackgroundColor(0xFFECEFF1);
		
		textNumber = new TextView(context);
		textNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
		textNumber.setGravity(Gravity.CENTER);
		addView(textNumber, new RelativeLayout.LayoutParams(width, height));
		
		panel = new View(context);
		panel.setBackgroundColor(0xFF1E88E5);
		panel.setVisibility(View.INVISIBLE);
		// The bar is a tenth of the box height, e.g. an 80 px box gets an 8 px bar.
		RelativeLayout.LayoutParams lpPanel = new RelativeLayout.LayoutParams(width, height / 10);
		lpPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(panel, lpPanel);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				displayPanel(true);
				if(handler != null)
					handler.onSelected(PhoneBox.this);
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering on attach and unregistering on detach keeps the broadcast manager from
		// holding on to a detached view.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(contactSelectedReceiver, 
				new IntentFilter("phonebox_contact_selected"));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contactSelectedReceiver);
		super.onDetachedFromWindow();
	}
	
	public void setPlaceholderText(String text) {
		textNumber.setHint(text);
	}
	
	public void setHandler(PhoneBoxHandler handler) {
		this.handler = handler;
	}
	
	public void setPhoneNumber(String number, boolean display) {
		phoneNumber = number;
		// With display false the old text stays on screen while getPhoneNumber already returns the
		// new number.
		if(display)
			textNumber.setText(number);
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * "+" and the digits of the number as typed; "" when it holds no digit.
	 */
	public String getPhoneNumberE164() {
		// "(555) 010-0100" keeps 5550100100 and returns "+5550100100"; a typed leading + is
		// dropped with the other non-digits and added back.
		String digits = phoneNumber.replaceAll("[^0-9]", "");
		return (digits.length() == 0) ? "" : "+" + digits;
	}
	
	public void displayPanel(boolean display) {
		// INVISIBLE keeps the bar's space in the layout, so showing it does not shift anything.
		panel.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
	}
}
