/*
 * Base for wallet kit models that turns finished requests into listener calls on the UI thread.
 * Subclasses set currentType before each request; a result whose type differs from it becomes
 * application error 9994, and a matching one is routed by type to the bind-card, payment or
 * general listener. Each error is first stored as the last error and sent to any activity
 * listener; application-type errors are then shown in an alert and delivered only after its button
 * is clicked, while other types are delivered at once.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.model;

import java.util.Locale;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandler;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandlerDelegate;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.vo.SSResponseVO;

public class SharedModel implements AlertDialogHandlerDelegate {
	
	private static volatile SharedModel instance = null;
	
	/**
	 * Holds the application error shown in the alert until its button is clicked; a later
	 * application error overwrites it.
	 */
	private SSError appError = null;
	
	/**
	 * Set by subclasses at the start of each request and read when results and errors are routed,
	 * so one instance handles one request at a time.
	 */
	protected SSMobileWalletKitPayloadType currentType = null;
	
	private String LOG_TAG = "SharedModel";

	public static SharedModel getInstance()
	{
		if ( instance == null ) {
			synchronized(SharedModel.class) {
				if ( instance == null ) {
					instance = new SharedModel();
				}
			}
		}
		
		return instance;
	}

	protected void postProcessServiceResult(final SSMobileWalletKitPayloadType type, final String result) {
		
		// The types are enum constants, so comparing identity is enough. For example, a SyncData
		// result arriving after performInAppPurchase has set InAppPurchase is logged with both
		// ordinals and turned into error 9994.
		if (type == currentType) {
			// Run in main thread
			backToCallerWithRequest(result);
		}
		else {

			WalletKitUtil.addLog(LOG_TAG, String.format(Locale.ENGLISH, "9994 ReqPayloadType mismatch: current=%d result=%d", currentType.ordinal(), type.ordinal()));

			// Payload mismatch, display App Error
			SSError error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
			
			backToCallerWithError(error);
		}
	}

	/**
	 * Same check for a parsed response, which on a match goes to the general listener's
	 * onResponseCompletion.
	 */
	protected void postProcessServiceResult(final SSMobileWalletKitPayloadType type, final SSResponseVO response) {
		
		if (type == currentType) {
			// Run in main thread
			backToCallerWithResponse(response);
		}
		else {

			WalletKitUtil.addLog(LOG_TAG, String.format(Locale.ENGLISH, "9994 RespPayloadType mismatch: current=%d result=%d", currentType.ordinal(), type.ordinal()));
			// Payload mismatch, display App Error
			SSError error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
			
			backToCallerWithError(error);		
		}
	}

	/**
	 * The type argument is unused; backToCallerWithError routes by currentType.
	 */
	protected void postProcessServiceError(final SSMobileWalletKitPayloadType type, final SSError error) {
		backToCallerWithError(error);
	}
	
	protected void backToCallerWithRequest(final String requestPayload) {
		
		final SSMobileWalletKitPayloadType type = currentType;
		// Run in main thread
		SharedHandler.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// currentType is captured when this runnable is posted, not when it runs on the
				// UI thread.
				switch (type) {
					// BindCard, OTP and ResendOTP go to the bind-card listener, InAppPurchase and
					// ChargeAppStatus to the payment listener, and every other type, including
					// Unknown from the barcode request, to the general listener.
					case SSMobileWalletKitPayloadTypeBindCard:
						WalletKitApplicationState.getInstance().getBindCardListener().SSMobileWalletKitDidSubmitBindCard(requestPayload);
						break;

					case SSMobileWalletKitPayloadTypeOTP:
                        WalletKitApplicationState.getInstance().getBindCardListener().SSMobileWalletKitDidSubmitOTP(requestPayload);
						break;

                    case SSMobileWalletKitPayloadTypeInAppPurchase:
                        WalletKitApplicationState.getInstance().getPaymentListener().onRequestCompletion(requestPayload);
                        break;

                    case SSMobileWalletKitPayloadTypeChargeAppStatus:
                        WalletKitApplicationState.getInstance().getPaymentListener().SSMobileWalletKitDidSubmitOTP(requestPayload);
                        break;

                    case SSMobileWalletKitPayloadTypeResendOTP:
                        WalletKitApplicationState.getInstance().getBindCardListener().SSMobileWalletKitDidResendOTP(requestPayload);
                        break;

					default:
						WalletKitApplicationState.getInstance().getListener().onRequestCompletion(requestPayload);
						break;
				}
			}
		});
		
	}

	protected void backToCallerWithResponse(final SSResponseVO responseVO) {
		// Run in main thread
		SharedHandler.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WalletKitApplicationState.getInstance().getListener().onResponseCompletion(responseVO);
			}
		});
	}
	
	protected void backToCallerWithError(final SSError error) {
		
		// Recorded before the hop to the UI thread, so the last error is set even before any
		// listener runs.
		WalletKitApplicationState.getInstance().setLastError(error);
		
		// Captured now, whereas the alert path later routes with currentType as it stands at the
		// click, which can differ if another request has started since.
		final SSMobileWalletKitPayloadType type = currentType;
		final SharedModel delegate = this;
		// Run in main thread
		SharedHandler.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Handle activity error
				if (WalletKitApplicationState.getInstance().getActivityListener() != null) {
					WalletKitApplicationState.getInstance().getActivityListener().onSSActivityError(type, error);
				}
				
				// A null error still reaches the activity listener above but goes no further.
				if (error != null) {
					
					if (error.getType() == SSErrorType.SSErrorTypeApplication) {
						// App Specific Errors - Show error to the user.
						
						appError = error;
						 
						// An empty message is filled with the SDK's message for the error code,
						// such as 9200, before the alert shows it.
						if (StringFormatUtil.isEmptyString(error.getMessage())) {
							error.setMessage(WalletKitUtil.getSdkErrorMessage(error.getCode()));
						}

						// Request code 1000 ties this alert to alertDialogHandlerButtonDidClicked,
						// which delivers appError to the listener.
						AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(), (AlertDialogHandlerDelegate)delegate, AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction, 1000,
								
								WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
								error.getMessage(),
								
								WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),
								
								null
						);
					}
					else {
						// Errors of any type other than application, such as business error 9300,
						// skip the alert and reach the listener at once.
						backToCallerWithErrorImpl(type, error);
					}
				}
			}
		});
	}

	private void backToCallerWithErrorImpl(SSMobileWalletKitPayloadType type, SSError error) {
		
		// Unlike results, InAppPurchase errors have no case here and go to the general listener,
		// while ChargeAppStatus errors go to the payment listener.
		switch (type) {
			case SSMobileWalletKitPayloadTypeBindCard:
			case SSMobileWalletKitPayloadTypeOTP:
            case SSMobileWalletKitPayloadTypeResendOTP:
                WalletKitApplicationState.getInstance().getBindCardListener().onError(error);
                break;

            case SSMobileWalletKitPayloadTypeChargeAppStatus:
                WalletKitApplicationState.getInstance().getPaymentListener().onError(error);
                break;
			default:
				WalletKitApplicationState.getInstance().getListener().onError(error);
				break;
		}
	}

	@Override
	public void alertDialogHandlerButtonDidClicked(int buttonIndex, int requestCode) {

		// Deliver the stored application error once the alert is dismissed
		if (requestCode == 1000) {
			// Any button index delivers the error; only request code 1000, the one used in
			// backToCallerWithError, is handled.
			backToCallerWithErrorImpl(currentType, appError);
		}
	}

}
