/*
 * Builds a panel for placing a voice-changed call, with one destination phone box, a scroller of
 * voice effects, a call button, a record checkbox in a footer, and a hidden keypad overlay.
 * Selecting the phone box shows the keypad and hides the other controls. Keypad presses edit the
 * number on the UI thread, store it under "savedPhoneTo" and tell the handler when it is valid.
 * Pressing call builds one Call to the E.164 number with outbound plugins from the selected voice
 * item, then asks a Dialer to create the inbound call with inbound plugins. The Dialer's callbacks
 * toggle loading and lead to login, credits, access-number picking or an error popup, while
 * shutdown clears the context, saves the number and stops any preview.
 */
package com.ixlevio.spoofcard.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.calleridpro.callfromwork.R;
import com.ixlevio.spoofcard.AppController;
import com.ixlevio.spoofcard.Constants;
import com.ixlevio.spoofcard.components.Dialer;
import com.ixlevio.spoofcard.components.DialerHandler;
import com.ixlevio.spoofcard.datatypes.Call;
import com.ixlevio.spoofcard.datatypes.CallPlugin;
import com.ixlevio.spoofcard.datatypes.CallPlugins;
import com.ixlevio.spoofcard.widgets.ActionButton;
import com.ixlevio.spoofcard.widgets.ActionButtonHandler;
import com.ixlevio.spoofcard.widgets.AudioScroller;
import com.ixlevio.spoofcard.widgets.AudioScrollerItem;
import com.ixlevio.spoofcard.widgets.CheckBox;
import com.ixlevio.spoofcard.widgets.Keypad;
import com.ixlevio.spoofcard.widgets.KeypadButton.ButtonType;
import com.ixlevio.spoofcard.widgets.KeypadHandler;
import com.ixlevio.spoofcard.widgets.PhoneBox;
import com.ixlevio.spoofcard.widgets.PhoneBoxHandler;

import java.util.ArrayList;

public class VoiceChanger extends Product {

	/**
	 * Used for dialogs, popups and runOnUiThread, and cast to Activity for the latter, so it must
	 * be an Activity; shutdown sets it to null and onError checks for that before use.
	 */
	private Context context;
	private int widgetHeight;
	

	private PhoneBox phoneBoxTo;	
	/**
	 * Phone box the keypad currently edits, null while the keypad is hidden; keypad presses are
	 * applied only when this equals phoneBoxTo.
	 */
	private PhoneBox selectedPhoneBox;
	private AudioScroller audioScroller;
	private ActionButton buttonPlaceCall;
	private RelativeLayout footerPanel;
	private CheckBox checkboxRecord;

	private RelativeLayout keypadContainer;
	private Keypad keypad;
	
	/**
	 * Optional listener, set through setHandler; it is called only after a keypad edit leaves a
	 * valid number.
	 */
	private ProductPanelHandler handler;
	
	
	/**
	 * All sizes are fractions of the widget size, and some top margins use the width rather than
	 * the height; for a 1000x1600 widget the phone box is 880x208 with a 48 px top margin, and the
	 * audio scroller sits 460 px from the top.
	 */
	public VoiceChanger(Context context, int widgetWidth, int widgetHeight) {
		super(context, widgetWidth, widgetHeight);
		
		this.context = context;
		this.widgetHeight = widgetHeight;
		
		// create the phone box
		phoneBoxTo = new PhoneBox(context, (int)(widgetWidth * 0.88), (int)(widgetHeight * 0.13));
		RelativeLayout.LayoutParams lpPhoneBoxTo = new RelativeLayout.LayoutParams(phoneBoxTo.getLayoutParams());
		lpPhoneBoxTo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpPhoneBoxTo.setMargins(0, (int)(widgetHeight * 0.03), 0, 0);
		phoneBoxTo.setPlaceholderText(AppController.singleton.translate("textbox_placeholder_calling"));
		phoneBoxTo.setHandler(new PhoneBoxHandler() {
			
			@Override
			public void onSelected(PhoneBox phoneBox) {
				// Re-tapping the box that is already selected does nothing, so the keypad show
				// animation is not restarted.
				if(selectedPhoneBox != phoneBox) {
					selectedPhoneBox = phoneBox;
					displayKeypadForPhoneBox(true, phoneBox);
				}
			}
			
		});
		addView(phoneBoxTo, lpPhoneBoxTo);
		
		// initialize with the last phonenumber
		String number = AppController.singleton.getSetting(Constants.PREFERENCES_USER, "savedPhoneTo");
		// Restores the number under the same preference key that keypad edits and shutdown write.
		phoneBoxTo.setPhoneNumber(number, true);
		
		// create the audio scroller
		audioScroller = new AudioScroller(context, widgetWidth, (int)(widgetHeight * 0.27));
		RelativeLayout.LayoutParams lpAudioScroller = new RelativeLayout.LayoutParams(audioScroller.getLayoutParams());
		lpAudioScroller.setMargins(0, (int)(widgetWidth * 0.46), 0, 0);
		audioScroller.setVoiceChangerAudioItems(AppController.singleton.getVoiceChangers());
		addView(audioScroller, lpAudioScroller);
		
		// create the place call action button
		buttonPlaceCall = new ActionButton(context, (int)(widgetWidth * 0.88), (int)(widgetHeight * 0.14));
		RelativeLayout.LayoutParams lpButtonPlaceCall = new RelativeLayout.LayoutParams(buttonPlaceCall.getLayoutParams());
		lpButtonPlaceCall.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpButtonPlaceCall.setMargins(0, (int)(widgetWidth * 0.84), 0, 0);
		buttonPlaceCall.setText(AppController.singleton.translate("button_call"));
		buttonPlaceCall.setHandler(new ActionButtonHandler() {

			@Override
			public void onClick() {
				placeCall();
			}
			
		});
		addView(buttonPlaceCall, lpButtonPlaceCall);
		
		// create the footer panel
		footerPanel = new RelativeLayout(context);
		RelativeLayout.LayoutParams lpFooterPanel = new RelativeLayout.LayoutParams(widgetWidth, (int)(widgetHeight * 0.13));
		lpFooterPanel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpFooterPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerPanel.setBackgroundResource(R.drawable.background_footer_panel);
		addView(footerPanel, lpFooterPanel);
		
		// create the record checkbox
		checkboxRecord = new CheckBox(context, widgetWidth, (int)(widgetHeight * 0.08));
		checkboxRecord.setLabel(AppController.singleton.translate("checkbox_record_call"));
		RelativeLayout.LayoutParams lpCheckboxRecord = (RelativeLayout.LayoutParams)checkboxRecord.getLayoutParams();
		lpCheckboxRecord.addRule(RelativeLayout.CENTER_IN_PARENT);
		footerPanel.addView(checkboxRecord, lpCheckboxRecord);
		
		// create keypad container
		keypadContainer = new RelativeLayout(context);
		// The keypad starts hidden and is overlaid on the other controls; displayKeypadForPhoneBox
		// toggles it against them.
		keypadContainer.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lpKeypadContainer = new RelativeLayout.LayoutParams(widgetWidth, (int)(widgetHeight * 0.79));
		lpKeypadContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpKeypadContainer.setMargins(0, (int)(widgetWidth * 0.20), 0, 0);
		addView(keypadContainer, lpKeypadContainer);
		
		// create the keypad
		keypad = new Keypad(context, (int)(widgetWidth * 0.88), (int)(widgetHeight * 0.63));
		keypad.setHandler(new KeypadHandler() {
			
			@Override
			public void onClick(ButtonType buttonType) {
				processKeypadButtonClick(buttonType);
			}
			
		});
		RelativeLayout.LayoutParams lpKeypad = new RelativeLayout.LayoutParams(keypad.getLayoutParams());
		lpKeypad.addRule(RelativeLayout.CENTER_HORIZONTAL);
		keypadContainer.addView(keypad, lpKeypad);
		
		// create the done button
		ActionButton buttonDone = new ActionButton(context, (int)(widgetWidth * 0.88), (int)(widgetHeight * 0.14));
		RelativeLayout.LayoutParams lpButtonDone = new RelativeLayout.LayoutParams(buttonDone.getLayoutParams());
		lpButtonDone.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpButtonDone.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonDone.setText(AppController.singleton.translate("button_done"));
		buttonDone.setHandler(new ActionButtonHandler() {

			@Override
			public void onClick() {
				// Clearing the selection first makes any keypad update still queued on the UI
				// thread skip itself, then the keypad is hidden and a local
				// "phonebox_contact_selected" broadcast is sent for listeners outside this panel.
				selectedPhoneBox = null;
				displayKeypadForPhoneBox(false, null);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("phonebox_contact_selected"));
			}
			
		});
		keypadContainer.addView(buttonDone, lpButtonDone);
	}
	
	
	/**
	 * Showing fades the keypad from alpha 0 to 1 while it grows vertically from 0 to full height,
	 * pivoting on the top centre, over 300 ms; the phone box stays visible on the show path and is
	 * set visible again, with the other controls, on the hide path.
	 */
	private void displayKeypadForPhoneBox(boolean displayKeypad, PhoneBox phoneBox) {
		if(displayKeypad) {
			selectedPhoneBox = phoneBox;
			keypadContainer.setVisibility(View.VISIBLE);
			
			AnimationSet animationKeypad = new AnimationSet(true);
			animationKeypad.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			animationKeypad.addAnimation(new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f));
			animationKeypad.setDuration(300);
			keypadContainer.setAnimation(animationKeypad);
			
			audioScroller.setVisibility(View.INVISIBLE);
			buttonPlaceCall.setVisibility(View.INVISIBLE);
			footerPanel.setVisibility(View.INVISIBLE);
		}
		else {
			keypadContainer.setVisibility(View.INVISIBLE);
			phoneBoxTo.setVisibility(View.VISIBLE);
			audioScroller.setVisibility(View.VISIBLE);
			buttonPlaceCall.setVisibility(View.VISIBLE);
			footerPanel.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Locks the inputs and shows the button's loading state while the Dialer works; every Dialer
	 * callback except onLoading and the retry branch of onNeedsAccessNumber turns it off again.
	 */
	public void displayLoading(boolean isLoading) {
		if(isLoading) {
			phoneBoxTo.setEnabled(false);
			audioScroller.setEnabled(false);
			buttonPlaceCall.setLoading(true);
			checkboxRecord.setEnabled(false);
		}
		else {
			phoneBoxTo.setEnabled(true);
			audioScroller.setEnabled(true);
			buttonPlaceCall.setLoading(false);
			checkboxRecord.setEnabled(true);
		}
	}
	
	
	/**
	 * Voice plugins come first, then the recording plugin; any exception while reading the
	 * selected item, for example when none is selected, is swallowed, so the result may hold only
	 * the recording plugin or nothing.
	 */
	public CallPlugins generateInboundCallPlugins() {
		CallPlugins callPlugins = new CallPlugins();
		
		/* VOICE CHANGER plugins */
		try {
			// get all the plugins for the selected voicechanger
			ArrayList<CallPlugin> plugins = audioScroller.getSelectedItem().getPlugins().pluginsForEventType("inbound-call");
			for(int x=0; x<plugins.size(); x++) {
				callPlugins.addPlugin("inbound-call", plugins.get(x));
			}
		} catch(Exception e) { }

		
		/* RECORDING plugins */
		if(checkboxRecord.isChecked) {
			// Recording is added as an inbound-call plugin with its "public" parameter false, and
			// only when the checkbox is ticked.
			CallPlugin plugin = new CallPlugin("recordings");
			plugin.addParameter("public", false);
			callPlugins.addPlugin("inbound-call", plugin);
		}
		
		
		return callPlugins;
	}
	
	
	/**
	 * Same lookup as the inbound version but for "outbound-call" and without a recording plugin; a
	 * failed lookup returns an empty CallPlugins.
	 */
	public CallPlugins generateOutboundCallPlugins() {
		CallPlugins callPlugins = new CallPlugins();
		
		/* VOICE CHANGER plugins */
		try {
			// get all the plugins for the selected voicechanger
			ArrayList<CallPlugin> plugins = audioScroller.getSelectedItem().getPlugins().pluginsForEventType("outbound-call");
			for(int x=0; x<plugins.size(); x++) {
				callPlugins.addPlugin("outbound-call", plugins.get(x));
			}
		} catch(Exception e) { }
		
		return callPlugins;
	}

	
	/**
	 * The positive button opens the credits screen, and the negative button just lets the dialog
	 * close.
	 */
	public void promptAddCredits(String message) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        
		        // positive button
		        case DialogInterface.BUTTON_POSITIVE:
		        	AppController.singleton.displayCreditsScreen();
		            break;
		
		        // negative button
		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(AppController.singleton.translate("popup_title_add_credits"));
		builder.setPositiveButton(AppController.singleton.translate("popup_button_add_credits"), dialogClickListener);
		builder.setNegativeButton(AppController.singleton.translate("popup_button_cancel"), dialogClickListener);
		builder.show();
	}
	
	
	/**
	 * An empty E.164 number reopens the keypad on the phone box and shows an error popup instead
	 * of dialling; otherwise one outbound Call is built and handed to a new Dialer.
	 */
	private void placeCall() {
		// verify the phone numbers
		String phoneTo = phoneBoxTo.getPhoneNumberE164();
		
		// display error message if any of the phone numbers are empty
		if(phoneTo.length() == 0) {
			phoneBoxTo.displayPanel(false);
			displayKeypadForPhoneBox(true, phoneBoxTo);
			AppController.singleton.popupMessage(context, 
					AppController.singleton.translate("error_message_enter_phone_to"), 
					"", 
					AppController.singleton.translate("button_dismiss"));
		}
		else {
			
			// Demo accounts use "free-outbound-call", and the same check sets the freeCall flag
			// passed to createCall.
			String eventType = "outbound-call";
			if(AppController.singleton.accountManager.isDemoAccount())
				eventType = "free-outbound-call";
			
			// setup the call parameters
			ArrayList<Call> calls = new ArrayList<Call>();
			Call call = new Call();
			call.setDesinationAddress(phoneTo);
			call.inheritSourceAddress = true;
			call.setEventType(eventType);
			call.setCallPlugins(generateOutboundCallPlugins());
			calls.add(call);
			
			// dial now!
			boolean freeCall = AppController.singleton.accountManager.isDemoAccount();
			final Dialer dialer = new Dialer(context);
			dialer.setHandler(new DialerHandler() {

				@Override
				public void onDial(String accessNumber, String accessCode, String dtmfAccessCode, String displayName) {
					displayLoading(false);
					AppController.singleton.dialAccessNumber(context, accessNumber, accessCode, dtmfAccessCode, displayName);
				}

				@Override
				public void onLoading() {
					displayLoading(true);
				}

				@Override
				public void onNeedsAccessNumber() {
					// When a default access number can be chosen, the call is retried with fresh
					// inbound plugins and the same calls list, keeping loading on; otherwise
					// loading stops and the user picks an access number.
					if(AppController.singleton.selectDefaultAccessNumber()) {
						dialer.createCall("inbound-call", generateInboundCallPlugins(), calls, freeCall);
					}
					else {
						displayLoading(false);
						AppController.singleton.displayAccessNumberPicker();
					}
				}

				@Override
				public void onNeedsLogin() {
					displayLoading(false);
					AppController.singleton.displayLoginScreen();
				}

				@Override
				public void onNeedsCredits(boolean freeTrialOver) {
					displayLoading(false);
					
					// A logged-in user gets the credit prompt, its text picked by freeTrialOver; a
					// user who is not logged in is sent to the login screen.
					if(AppController.singleton.accountManager.isLoggedIn) {
						String creditsMessage = freeTrialOver ? AppController.singleton.
								translate("popup_message_free_calls_exceeded", Constants.APP_NAME) : 
								AppController.singleton.translate("popup_message_insufficient_balance");
						promptAddCredits(creditsMessage);
					}
					else {
						AppController.singleton.displayLoginScreen();
					}
					
				}

				@Override
				public void onError(final String title, final String message, int code) {
					displayLoading(false);
					// The popup is posted to the UI thread, and context is checked again inside
					// the Runnable because shutdown can clear it before the Runnable runs.
					if(context != null) {
						((Activity)VoiceChanger.this.context).runOnUiThread(new Runnable() { public void run() {
							if(context != null)
								AppController.singleton.popupMessage(context, message, 
									title, 
									AppController.singleton.translate("button_dismiss"));
						} });
					}
				}

			});
			// First attempt; callbacks above may trigger a second createCall with the same
			// arguments.
			dialer.createCall("inbound-call", generateInboundCallPlugins(), calls, freeCall);
		}
	}
	
	
	/**
	 * Edits the raw, unformatted number; PLUS inserts "+" only into an empty number ("" becomes
	 * "+", "12" stays "12"), DELETE drops the last character and leaves "" unchanged, and digits
	 * are appended ("+1" plus FIVE gives "+15").
	 */
	private void processKeypadButtonClick(ButtonType buttonType) {
		if(selectedPhoneBox == phoneBoxTo) {
			String phoneNumber = phoneBoxTo.getPhoneNumber();
			
			if(buttonType == ButtonType.PLUS) {
				if(phoneNumber.length() == 0)
					phoneNumber = "+";
			}
			else if(buttonType == ButtonType.DELETE) {
				if(phoneNumber.length() > 0)
					phoneNumber = phoneNumber.substring(0, phoneNumber.length()-1);
			}
			else {
				// Button types not listed in the switch leave this empty, so the number is
				// unchanged but is still rewritten and saved below.
				String character = "";
				switch(buttonType) {
					case ZERO:
						character = "0";
						break;
					case ONE:
						character = "1";
						break;
					case TWO:
						character = "2";
						break;
					case THREE:
						character = "3";
						break;
					case FOUR:
						character = "4";
						break;
					case FIVE:
						character = "5";
						break;
					case SIX:
						character = "6";
						break;
					case SEVEN:
						character = "7";
						break;
					case EIGHT:
						character = "8";
						break;
					case NINE:
						character = "9";
						break;
				}
				phoneNumber += character;
			}

			// The update runs on the UI thread and rechecks the selection, since Done may have
			// cleared it in the meantime.
			final String finalPhoneNumber = phoneNumber;
			((Activity)context).runOnUiThread(new Runnable() { public void run() {
				if(selectedPhoneBox == phoneBoxTo) {
					phoneBoxTo.setPhoneNumber(finalPhoneNumber, true);
					AppController.singleton.setSetting(Constants.PREFERENCES_USER, "savedPhoneTo", finalPhoneNumber);
					
					if(handler != null) {
						// Every edit is saved, but the handler hears only about numbers that
						// AppController judges valid.
						if(AppController.singleton.isPhoneNumberValid(finalPhoneNumber))
							handler.phoneNumberChanged();
					}
				}
			}});
		}
	}
	
	
	/**
	 * Returns the E.164 form, which placeCall treats as empty when the number is missing.
	 */
	public String getPhoneTo() {
		return phoneBoxTo.getPhoneNumberE164();
	}
	
	
	public String getPhoneFrom() {
		// for V.C., the "from" and "to" numbers are the same
		return phoneBoxTo.getPhoneNumberE164();
	}
	
	/**
	 * Nulls the context first so pending error popups skip themselves, saves the raw number rather
	 * than the E.164 form, and stops the preview of the selected voice item if there is one.
	 */
	public void shutdown() {
		context = null;
		AppController.singleton.setSetting(Constants.PREFERENCES_USER, "savedPhoneTo", phoneBoxTo.getPhoneNumber());
		
		AudioScrollerItem item = audioScroller.getSelectedItem();
		if(item != null)
			item.stopPreview();
	}
	
	
	public void setHandler(ProductPanelHandler handler) {
		this.handler = handler;
	}
	
	
	public interface ProductPanelHandler {
		public void phoneNumberChanged();
	}
	
	
}
