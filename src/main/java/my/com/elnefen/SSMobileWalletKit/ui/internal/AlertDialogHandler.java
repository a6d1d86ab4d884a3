/*
 * Shows one tracked alert dialog at a time through a lazily created static instance, and routes
 * its button clicks to an optional delegate according to the chosen AlertDialogType. The static
 * showAlert stores the type, tag, context and delegate on the shared instance. The private
 * showAlert then builds a non-cancelable dialog with one or two buttons, and creates and shows it
 * on the UI thread of the context, which is cast to Activity. Every button uses the same kind of
 * listener, which reads the shared type and tag when clicked, notifies the delegate as the type
 * allows, then dismisses. forceDismissAlertDialog and both isAlertDialogShowing methods act on the
 * last dialog created.
 */
package my.com.elnefen.SSMobileWalletKit.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import junit.framework.Assert;

import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;

/*
 * Singleton Instance for the purpose of encapsulate Alert Dialog Handling.
 * 
 */

public final class AlertDialogHandler {
	
	public enum AlertDialogType {
		AlertDialogTypeNoAction,			/* single button, delegate is never notified */
		AlertDialogTypeSingleAction,		/* single button, delegate notified on click */
		AlertDialogTypeTwoButtonsSingleAction,	/* two buttons, delegate notified on negative button only */
		AlertDialogTypeTwoButtonsTwoActions		/* two buttons, delegate notified on either button */
	};
	
	/************* Singleton Instance *****************/
	
	private static AlertDialogHandler instance	= null;
	/**
	 * Set only inside the UI-thread runnable of the private showAlert, so right after a showAlert
	 * call it still holds the previous dialog, or null, until that runnable has run.
	 * forceDismissAlertDialogImpl resets it to null when dismiss throws.
	 */
	private AlertDialog alertDialog				= null;
	private AlertDialogType showAlertType;
	private Context currentContext				= null;
	private AlertDialogHandlerDelegate delegate	= null;
	/**
	 * Caller-chosen tag that tells dialogs apart; it is handed back to the delegate and compared
	 * by isAlertDialogShowing(int). Each showAlert call replaces it.
	 */
	private int alertDialogTag					= 0;
	
	private AlertDialog.Builder alertDialogBuiler;
	
	/*****************************************************************
	 * 
	 *
	 * - Constructor & Customer Singleton Case
	 * 
	 *****************************************************************/

	private AlertDialogHandler() {
		// Holds because getInstance is the only caller, and it calls this only while instance is
		// null.
		Assert.assertTrue("Duplication of singleton instance", (instance == null));
	}
	
	/*****************************************************************
	 *
	 *
	 * - Unified Public Method to handle Show Alter Dialog
	 *
	 *****************************************************************/
	
	public final static void showAlert(Context uiContext, 
			AlertDialogHandlerDelegate callbackDelegate, 
			AlertDialogType showAlertType,
			int alertTag, 
			String title,
			String msg, 
			String strBtnPositive,
			String strBtnNegative) {
		
		getInstance().showAlertType = showAlertType;
		getInstance().alertDialogTag = alertTag;
		getInstance().currentContext = uiContext;
		
		// For the no-action type no delegate is kept, so a callback passed with it is never
		// retained or called.
		if (showAlertType == AlertDialogHandler.AlertDialogType.AlertDialogTypeNoAction) {
			getInstance().delegate = null;
		}
		else {
			getInstance().delegate = callbackDelegate;
		}
		
		// Single-button types pass null as the negative text, so the private showAlert adds just
		// one button; the two-button types pass both labels. A null type reaches this switch and
		// throws NullPointerException, since switching on an enum calls ordinal().
		switch (getInstance().showAlertType) {
			case AlertDialogTypeSingleAction:
				getInstance().showAlert(uiContext, title,  msg, strBtnPositive, null);
				break;
				
			case AlertDialogTypeNoAction:
				getInstance().showAlert(uiContext, title, msg, strBtnPositive, null);
				break;
				
			case AlertDialogTypeTwoButtonsSingleAction:
			case AlertDialogTypeTwoButtonsTwoActions:
				getInstance().showAlert(uiContext, title, msg, strBtnPositive, strBtnNegative);
				break;
				
			default:
				break;
		}
	}
	
	public final static void forceDismissAlertDialog() {
		forceDismissAlertDialogImpl(); 
	}
	
	/**
	 * Reports the last created dialog; returns false when none has been created yet.
	 */
	public final static boolean isAlertDialogShowing() {
		if (getInstance().alertDialog != null) {
			return getInstance().alertDialog.isShowing();	
		}
		else {
			return false;
		}
	}
	
	/**
	 * True only when the last created dialog carries this tag and is still showing. An older
	 * dialog with the same tag is no longer tracked once a newer one exists.
	 */
	public final static boolean isAlertDialogShowing(int alertDialogTag) {
		if ((getInstance().alertDialog != null) && (getInstance().alertDialogTag == alertDialogTag)) {
			return getInstance().alertDialog.isShowing();	
		}
		else {
			return false;
		}
	}
	
	/*****************************************************************
	 *
	 *
	 * - Singleton Instance Handle
	 *
	 *****************************************************************/
	
	/* Private Singleton Instance */
	private static AlertDialogHandler getInstance() {
		
		if (instance == null) {
			instance = new AlertDialogHandler();
		}
		return instance;
	}
	
	/* Private Dismiss the current Alert Dialog */
	private static void forceDismissAlertDialogImpl() {
		// Nothing is posted when no dialog exists or it is already hidden. The dismiss runs on the
		// UI thread of currentContext, the context of the last showAlert call, cast to Activity.
		if ((getInstance().alertDialog != null) && (getInstance().alertDialog.isShowing())) {
			
			/* Dismiss Alert Dialog in UI Thread */
			((Activity)getInstance().currentContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						getInstance().alertDialog.dismiss();
					}
					catch (Exception ex) {
						// Dropping the reference makes isAlertDialogShowing return false
						// afterwards, even though dismiss failed.
						getInstance().alertDialog = null;
						if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
							WalletKitAPI.getLogger().debug("Dismiss Alert Dialog Caused Exception. ");
						}
					}
				}
			});
			
			
		}
	}

	
	/*****************************************************************
	 *
	 *
	 * - Private Generate Alert Dialog Controls
	 *
	 *****************************************************************/

	/* Show the Alert Dialog but without layout style */
	private void showAlert(final Context context,
			String title,
			String msg,
			String positiveButtonText, 
			String negativeButtonText) {
		
        // A new builder on each call. The dialog it makes replaces the tracked one, and the
        // previous dialog is not dismissed here.
        alertDialogBuiler = new AlertDialog.Builder(context);
        alertDialogBuiler.setTitle(title);
        alertDialogBuiler.setMessage(msg);
        alertDialogBuiler.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so the back key and outside touches don't close it; only a button click
        // or forceDismissAlertDialog does.
        alertDialogBuiler.setCancelable(false);
        
		// Each button gets its own listener from getDialogInterfaceOnClickListener, which decides
		// per type whether to call the delegate.
		switch (getInstance().showAlertType) {
			case AlertDialogTypeSingleAction:
			case AlertDialogTypeNoAction:
				alertDialogBuiler.setPositiveButton(positiveButtonText, getDialogInterfaceOnClickListener());
				break;
				
			case AlertDialogTypeTwoButtonsSingleAction:
			case AlertDialogTypeTwoButtonsTwoActions:
				alertDialogBuiler.setPositiveButton(positiveButtonText, getDialogInterfaceOnClickListener());
				alertDialogBuiler.setNegativeButton(negativeButtonText, getDialogInterfaceOnClickListener());
				break;
				
			default:
				break;
		}
		
		/* Create and Show Alert Dialog in UI Thread */
		final AlertDialog.Builder builder = alertDialogBuiler;
		((Activity)context).runOnUiThread(new Runnable() {
	    	
			@Override
			public void run() {
				// Runs later on the UI thread, so alertDialog changes when this runnable runs, not
				// when showAlert returns.
				alertDialog = builder.create();
				alertDialog.show();
			}
	    });
	}


	/*****************************************************************
	 *
	 *
	 * - Alert Dialog ButtonClick Listener
	 *
	 *****************************************************************/

	/* Alert Dialog ButtonClick Callback Listener */
	private DialogInterface.OnClickListener getDialogInterfaceOnClickListener() {
		return (new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int which) {
            	// Type, delegate and tag are read from the shared instance at click time. If
            	// showAlert was called again before this click, the newer call's values decide
            	// what happens and which tag is reported.
            	switch (getInstance().showAlertType) {
            		case AlertDialogTypeNoAction:
            			/* do nothing here */
            			break;
            			
					case AlertDialogTypeSingleAction:
						if (getInstance().delegate != null) {
							getInstance().delegate.alertDialogHandlerButtonDidClicked(which, alertDialogTag);
						}
						break;
						
					case AlertDialogTypeTwoButtonsSingleAction:
						
						/**
						 * Only the Negative Button notifies the delegate,
						 * the Positive Button action is dismiss only.
						 **/
						
						/* Only Usable for Negative Button Click Here */
						if ((getInstance().delegate != null) && (which == android.content.DialogInterface.BUTTON_NEGATIVE)) {
							// Here which is always BUTTON_NEGATIVE; a positive click only closes
							// the dialog.
							getInstance().delegate.alertDialogHandlerButtonDidClicked(which, alertDialogTag);
						}
						break;
					case AlertDialogTypeTwoButtonsTwoActions:
						if (getInstance().delegate != null) {
							// The delegate tells the buttons apart by which, either
							// BUTTON_POSITIVE or BUTTON_NEGATIVE.
							getInstance().delegate.alertDialogHandlerButtonDidClicked(which, alertDialogTag);
						}
						break;
						
					default:
						break;
            	}
            	
            	/* Always Automatic Dismiss for Any Action*/
            	dialog.dismiss();
            }
        });
	}
}
