/*
 * Builds a call panel from sized widgets: a destination phone box, a scroller of background-noise
 * audio items, a call button, a footer holding a record checkbox, and a hidden keypad overlay.
 * Tapping the phone box swaps the lower widgets for the keypad. Keypad presses edit the number,
 * save it under "savedPhoneTo" and notify the handler once the number is valid. Placing a call
 * builds one outbound Call whose plugins come from the selected audio item, and a Dialer reports
 * loading, login, access-number, credit, dial and error events back to this panel.
 * selectedPhoneBox is the shared state that decides whether keypad input is applied.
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

public class BackgroundNoise extends Product {
	
	/**
	 * Lets an owner react when keypad input produces a number that passes AppController's validity
	 * check.
	 */
	public interface ProductPanelHandler {
		/* 
		 * Events that occur within ProductPanel can be customized
		 * by attaching callbacks to events
		 */
		public void phoneNumberChanged();
	}
	
	private Context context;
	
	private int widgetHeight;
	
	/* Widgets */
	private PhoneBox phoneBoxTo;
	private AudioScroller audioScroller;
	private ActionButton buttonPlaceCall;
	private RelativeLayout footerPanel;
	private CheckBox checkboxRecord;	
	private RelativeLayout keypadContainer;
	private Keypad keypad;
    private ProductPanelHandler handler;

    /**
     * Phone box the keypad is editing, or null while the keypad is hidden; keypad input is applied
     * only while this equals phoneBoxTo.
     */
    private PhoneBox selectedPhoneBox;
	
	/**
	 * Every size is a fraction of width or height, but the top margins of the scroller, call
	 * button and keypad container come from width: with width 1000 the scroller starts 350 pixels
	 * down and the call button 840.
	 */
	public BackgroundNoise(Context context, int width, int height) {
		super(context, width, height);
		
		this.context = context;
		widgetHeight = height;
		
		// phoneBoxTo
		phoneBoxTo = new PhoneBox(context, (int) (width * 0.88), (int) (height * 0.13));
		RelativeLayout.LayoutParams lpPhoneBoxTo = new RelativeLayout.LayoutParams(phoneBoxTo.getLayoutParams());
		lpPhoneBoxTo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpPhoneBoxTo.setMargins(0, (int) (height * 0.03), 0, 0);
		phoneBoxTo.setPlaceholderText(AppController.singleton.translate("textbox_placeholder_calling"));
		phoneBoxTo.setHandler(new PhoneBoxHandler() {
			public void onSelected(PhoneBox phoneBox) {
				/* Only need to perform an action if the selected phone number input has changed */
				if (selectedPhoneBox != phoneBox) {
					selectedPhoneBox = phoneBox;
					displayKeypadForPhoneBox(true, phoneBox);
				}
			}
		});
		addView(phoneBoxTo, lpPhoneBoxTo);
		
		// Restore saved phone number if applicable
		String number = AppController.singleton.getSetting(Constants.PREFERENCES_USER, "savedPhoneTo");
		// Restores the number saved by keypad edits or by shutdown, so the panel reopens with the
		// last destination.
		phoneBoxTo.setPhoneNumber(number, true);
		
		// audioScroller
		audioScroller = new AudioScroller(context, width, (int) (height * 0.27));
		RelativeLayout.LayoutParams lpAudioScroller = new RelativeLayout.LayoutParams(audioScroller.getLayoutParams());
		lpAudioScroller.setMargins(0, (int)(width * 0.35), 0, 0);
		audioScroller.setBackgroundNoiseAudioItems(AppController.singleton.getBackgroundNoises());
		addView(audioScroller, lpAudioScroller);
		
		// buttonPlaceCall
		buttonPlaceCall = new ActionButton(context, (int) (width * 0.88), (int) (height * 0.14));
		RelativeLayout.LayoutParams lpButtonPlaceCall = new RelativeLayout.LayoutParams(buttonPlaceCall.getLayoutParams());
		lpButtonPlaceCall.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpButtonPlaceCall.setMargins(0, (int)(width * 0.84), 0, 0);
		buttonPlaceCall.setText(AppController.singleton.translate("button_call"));
		buttonPlaceCall.setHandler(new ActionButtonHandler() {
			public void onClick() {
				placeCall();
			}
		});
		addView(buttonPlaceCall, lpButtonPlaceCall);
		
		// footerPanel
		footerPanel = new RelativeLayout(context);
		RelativeLayout.LayoutParams lpFooterPanel = new RelativeLayout.LayoutParams(width, (int)(height * 0.13));
		lpFooterPanel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpFooterPanel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerPanel.setBackgroundResource(R.drawable.background_footer_panel);
		addView(footerPanel, lpFooterPanel);
		
		// checkboxRecord
		checkboxRecord = new CheckBox(context, width, (int) (height * 0.08));
		checkboxRecord.setLabel(AppController.singleton.translate("checkbox_record_call"));
		// Reuses the checkbox's own layout params, which must be RelativeLayout params or this
		// cast throws ClassCastException.
		RelativeLayout.LayoutParams lpCheckboxRecord = (LayoutParams) checkboxRecord.getLayoutParams();
		lpCheckboxRecord.addRule(RelativeLayout.CENTER_IN_PARENT);
		footerPanel.addView(checkboxRecord, lpCheckboxRecord);
		
		// Keypad Container
		keypadContainer = new RelativeLayout(context);
		// The keypad starts hidden; displayKeypadForPhoneBox toggles it.
		keypadContainer.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lpKeypadContainer = new RelativeLayout.LayoutParams(width, (int)(height * 0.79));
		lpKeypadContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpKeypadContainer.setMargins(0, (int)(width * 0.2), 0, 0);
		addView(keypadContainer, lpKeypadContainer);
		
		// Keypad
		keypad = new Keypad(context, (int) (width * 0.88), (int) (height * 0.63));
		keypad.setHandler(new KeypadHandler() {
			public void onClick(ButtonType buttonType) {
				processKeypadButtonClick(buttonType);
			}
		});
		RelativeLayout.LayoutParams lpKeypad = new RelativeLayout.LayoutParams(keypad.getLayoutParams());
		lpKeypad.addRule(RelativeLayout.CENTER_HORIZONTAL);
		keypadContainer.addView(keypad, lpKeypad);
		
		// buttonDone
		ActionButton buttonDone = new ActionButton(context, (int) (width * 0.88), (int) (height * 0.14));
		RelativeLayout.LayoutParams lpButtonDone = new RelativeLayout.LayoutParams(buttonDone.getLayoutParams());
		lpButtonDone.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpButtonDone.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonDone.setText(AppController.singleton.translate("button_done"));
		buttonDone.setHandler(new ActionButtonHandler() {
			public void onClick() {
				/* Hide the keypad and broadcast the contact selected event */
				selectedPhoneBox = null;
				displayKeypadForPhoneBox(false, null);
				// Only receivers registered with LocalBroadcastManager in this process for
				// "phonebox_contact_selected" get this event.
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("phonebox_contact_selected"));
			}
		});
		keypadContainer.addView(buttonDone, lpButtonDone);
	} // constructor
	
	//----------------------------------------------
	// PRIVATE METHODS
	//----------------------------------------------
	
	private void displayKeypadForPhoneBox(boolean display, PhoneBox phoneBox) {
		// Showing fades and grows the keypad over 300 ms and hides the scroller, call button and
		// footer. The phone box stays visible so the number can be seen while typing. Hiding
		// restores all of them.
		if (display) {
			selectedPhoneBox = phoneBox;
			keypadContainer.setVisibility(View.VISIBLE);
			AnimationSet animationKeypad = new AnimationSet(true);
			Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
			// X scale stays 1 while Y grows from 0 to 1 around a pivot at the view's top centre,
			// so the keypad unrolls downward.
			Animation animationScaleIn = new ScaleAnimation(1, 1, 0, 1, 
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
			animationKeypad.addAnimation(animationFadeIn);
			animationKeypad.addAnimation(animationScaleIn);
			animationKeypad.setDuration(300);
			// setAnimation only schedules the animation, which starts the next time the container
			// is drawn.
			keypadContainer.setAnimation(animationKeypad);
			audioScroller.setVisibility(View.INVISIBLE);
			buttonPlaceCall.setVisibility(View.INVISIBLE);
			footerPanel.setVisibility(View.INVISIBLE);
		} else {
			keypadContainer.setVisibility(View.INVISIBLE);
			phoneBoxTo.setVisibility(View.VISIBLE);
			audioScroller.setVisibility(View.VISIBLE);
			buttonPlaceCall.setVisibility(View.VISIBLE);
			footerPanel.setVisibility(View.VISIBLE);
		}
	}
	
	//----------------------------------------------
	// PUBLIC METHODS
	//----------------------------------------------
	
	public void displayLoading(boolean loading) {
		// Blocks input while the dialer is working, and the call button shows its loading state
		// instead of being disabled.
		if (loading) {
			phoneBoxTo.setEnabled(false);
			audioScroller.setEnabled(false);
			buttonPlaceCall.setLoading(true);
			checkboxRecord.setEnabled(false);
		} else {
			phoneBoxTo.setEnabled(true);
			audioScroller.setEnabled(true);
			buttonPlaceCall.setLoading(false);
			checkboxRecord.setEnabled(true);
		}
		
	}
	
	public CallPlugins generateInboundCallPlugins() {
		/* Collect the inbound call plugins from the item selected in the audio scroller */
		CallPlugins callPlugins = new CallPlugins();
		// Any failure, such as no selected audio item, is swallowed; the result then lacks audio
		// plugins but can still carry the recording plugin.
		try {
			ArrayList<CallPlugin> plugins = audioScroller.getSelectedItem().getPlugins().pluginsForEventType("inbound-call");
			for (int x=0; x<plugins.size(); x++) {
				callPlugins.addPlugin("inbound-call", plugins.get(x));
			}
		} catch (Exception e) {}	
		if (checkboxRecord.isChecked) {
			// Create a CallPlugin that records the audio of the call
			CallPlugin plugin = new CallPlugin("recordings");
			plugin.addParameter("public", false);
			callPlugins.addPlugin("inbound-call", plugin);
		}
		return callPlugins;
	}
	
	/**
	 * Result is attached to the outbound Call in placeCall; like the inbound version, errors leave
	 * it empty.
	 */
	public CallPlugins generateOutboundCallPlugins() {
		/* Collects outbound call plugins from the item selected in the audio scroller */
		CallPlugins callPlugins = new CallPlugins();
		try {
			ArrayList<CallPlugin> plugins = audioScroller.getSelectedItem().getPlugins().pluginsForEventType("outbound-call");
			for (int x=0; x<plugins.size(); x++) {
				callPlugins.addPlugin("outbound-call", plugins.get(x));
			}
		} catch (Exception e) {}
		return callPlugins;
	}
	
	/**
	 * The positive button opens the credits screen, and the negative button only dismisses the
	 * dialog.
	 */
	public void promptAddCredits(String message) {
		/* Prompts the user with a confirm add credits dialog */
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            AppController.singleton.displayCreditsScreen();
		            break;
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
	
	private void placeCall() {
		/* Attempts to place a spoofed call */
		
		// Check to see if the phone number is missing
		String phoneTo = phoneBoxTo.getPhoneNumberE164();
		// An empty number opens the keypad on the phone box and shows an error, returning before
		// any dialer work starts.
		if (phoneTo.length() == 0) {
			phoneBoxTo.displayPanel(false);
			displayKeypadForPhoneBox(true, phoneBoxTo);
			AppController.singleton.popupMessage(context, 
					AppController.singleton.translate("error_message_enter_phone_to"), 
					"", 
					AppController.singleton.translate("button_dismiss"));
			return;
		}
		
		/* If the account is a free account assign it a free outbound event type */
		String eventType = (AppController.singleton.accountManager.isDemoAccount()) ? "free-outbound-call" : "outbound-call";

		// Build up the calls which will be used with the dialer
		ArrayList<Call> calls = new ArrayList<Call>();
		Call call = new Call();
		call.setDesinationAddress(phoneTo);
		call.inheritSourceAddress = true;
		call.setEventType(eventType);
		call.setCallPlugins(generateOutboundCallPlugins());
		calls.add(call);

		// Same demo test, passed to createCall as the free-call flag.
		boolean freeCall = AppController.singleton.accountManager.isDemoAccount();

		// Declared final so the handler's access-number retry can call createCall on this same
		// dialer.
		final Dialer dialer = new Dialer(context);
		dialer.setHandler(new DialerHandler() {
			public void onLoading() {
				displayLoading(true);
			}
			
			public void onNeedsLogin() {
				displayLoading(false);
				AppController.singleton.displayLoginScreen();
			}
			
			public void onNeedsAccessNumber() {
				/* Sets the default access number if possible. If an access number can be assigned automatically
				 * proceed to create the call, otherwise prompt the user to choose an access number and stop processing */
				if (AppController.singleton.selectDefaultAccessNumber()) {
					// Retries with the same call list and freshly built inbound plugins once a
					// default access number has been assigned.
					dialer.createCall("inbound-call", generateInboundCallPlugins(), calls, freeCall);
				} else {
					displayLoading(false);
					AppController.singleton.displayAccessNumberPicker();
				}
			}
			
			// freeTrialOver chooses between the free-calls-exceeded message and the
			// insufficient-balance message. A user who is not logged in is sent to login instead
			// of the dialog.
			public void onNeedsCredits(boolean freeTrialOver) {
				displayLoading(false);
				if (AppController.singleton.accountManager.isLoggedIn) {
					String message = (freeTrialOver) ? 
							AppController.singleton.translate("popup_message_free_calls_exceeded", Constants.APP_NAME):
							AppController.singleton.translate("popup_message_insufficient_balance");
					promptAddCredits(message);
				} else {
					AppController.singleton.displayLoginScreen();
				}
				
			}
			public void onDial(String accessNumber, String accessCode, String dtmfAccessCode, String displayName) {
				displayLoading(false);
				AppController.singleton.dialAccessNumber(context, accessNumber, accessCode, dtmfAccessCode, displayName);
			}
			public void onError(String title, String message, int code) {
				displayLoading(false);
				// shutdown nulls context, so an error that arrives after shutdown hides the
				// spinner but shows no popup.
				if (context != null) {
					AppController.singleton.popupMessage(context, message, title, AppController.singleton.translate("button_dismiss"));
				}
			}
		});
		// Starts the flow: the inbound leg uses "inbound-call" plus the checkbox and audio
		// plugins, and the single outbound Call carries the destination.
		dialer.createCall("inbound-call", generateInboundCallPlugins(), calls, freeCall);
	}
	
	private void processKeypadButtonClick(ButtonType buttonType) {
		/* Process various button clicks to the keypad */
		if (selectedPhoneBox == phoneBoxTo) {
			String phoneNumber = phoneBoxTo.getPhoneNumber();
			if (buttonType == ButtonType.PLUS) {
				// Process 'Plus' button clicks
				if (phoneNumber.length() == 0) phoneNumber = "+";
			} else if (buttonType == ButtonType.DELETE) {
				// Process 'Back' button clicks
				if (phoneNumber.length() > 0) phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
			} else {
				// Process numerical button clicks
				String character = "";
				switch (buttonType) {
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
				// Any other button appends "", leaving the number unchanged.
				default:
					break;
				}
				phoneNumber += character;
			}
			
			final String finalPhoneNumber = phoneNumber;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					if (selectedPhoneBox == phoneBoxTo) {
						phoneBoxTo.setPhoneNumber(finalPhoneNumber, true);
						AppController.singleton.setSetting(Constants.PREFERENCES_USER, "savedPhoneTo", finalPhoneNumber);
						// The number is saved on every press, but the handler is told only when it
						// is non-null and AppController accepts the number.
						if (handler != null
						&&	AppController.singleton.isPhoneNumberValid(finalPhoneNumber)) {
							handler.phoneNumberChanged();
						}
					}
				}
			});
		}
	}
	
	//----------------------------------------------
	// ACCESSORS
	//----------------------------------------------
	
	public String getPhoneTo() {
		// Returns the number from getPhoneNumberE164, the same value placeCall checks for
		// emptiness.
		return phoneBoxTo.getPhoneNumberE164();
	}
	
	public String getPhoneFrom() {
		return phoneBoxTo.getPhoneNumberE164();
	}
	
	//----------------------------------------------
	// UTILITY METHODS
	//----------------------------------------------
	
	public void shutdown() {
		/* Saves the phone number and stops any audio preview */
		context = null;
		// Saves the raw typed number that the constructor restores, then stops the selected item's
		// preview if one is selected.
		AppController.singleton.setSetting(Constants.PREFERENCES_USER, "savedPhoneTo", phoneBoxTo.getPhoneNumber());
		AudioScrollerItem item = audioScroller.getSelectedItem();
		if (item != null) {
			item.stopPreview();
		}
	}
	
	/**
	 * The handler may stay null; processKeypadButtonClick checks for null before using it.
	 */
	public void setHandler(ProductPanelHandler handler) {
		this.handler = handler;
	}

}
