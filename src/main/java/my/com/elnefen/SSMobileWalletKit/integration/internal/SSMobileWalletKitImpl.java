/*
 * Entry point of the wallet kit: each public static call records which operation is running,
 * checks the caller's activity, listener and required fields, then runs a shared validation chain
 * before handing work to a model singleton. The chain runs configValidation, then an optional
 * location check, then preValidation, and ends in the caller's WalletKitValidationListener, whose
 * onResult stores the listener in WalletKitApplicationState and starts the operation. Every
 * failure goes through the static onError, which either reports to the listener at once or shows
 * an alert first and reports when its button is clicked. init must succeed before the other
 * operations pass validation, because configValidation rejects them with 9001 while the shared
 * state's init-success flag is false.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletBindCardListener;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKitListener;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletPaymentListener;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.BindCardModel;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.InitModel;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.MobileErrorLogModel;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.PaymentModel;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.ProcessPayloadModel;
import my.com.elnefen.SSMobileWalletKit.integration.internal.security.WalletKitKeyHandler;
import my.com.elnefen.SSMobileWalletKit.ui.SSACSActivity;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandler;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandlerDelegate;
import my.com.elnefen.SSMobileWalletKit.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletKit.util.NullArgumentException;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitViewControlManager;
import my.com.elnefen.SSMobileWalletKit.vo.SSBindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardInfoVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInAppPurchaseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSVoidInAppPurchaseVO;

/**
 * Singleton that also receives alert button clicks, so errors shown as a dialog reach the listener
 * only after the user dismisses it.
 */
public class SSMobileWalletKitImpl implements AlertDialogHandlerDelegate{
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object
     * to another thread.
     */
    private static volatile SSMobileWalletKitImpl instance = null;
    private static String LOG_TAG = "SSMobileWalletKitImpl";
    /**
     * Error waiting behind an open alert; onError stores it and alertDialogHandlerButtonDidClicked
     * passes it to the listener.
     */
    private SSError applicationError = null;
    /**
     * True only while init runs; it lets configValidation skip the init-success check and
     * preValidation skip the member id comparison.
     */
    private boolean isInitCall = false;
    /**
     * Set only by processPayload; while true, configValidation skips the optional location check.
     * Every other entry point except the two cancel methods and retrieveMobileErrorLog (which does
     * so only for codes 9994 or 9990) sets it back to false.
     */
    private boolean isProcessPayload = false;
    /**
     * Operation most recently started; reported to the listener in onErrorDialogDismissed so it
     * knows which call the dismissed error belongs to.
     */
    private SSMobileWalletKitPayloadType currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeUnknown;
    /**
     * Guards registration so that repeated init calls add the receiver to LocalBroadcastManager
     * only once.
     */
    private boolean hasRegisteredReceiver = false;

    /**
     * Listens on the local broadcast registered in registerPermissionBroadcastReceiver and
     * forwards each permission result to updatePermissionStatus.
     */
    private BroadcastReceiver permissionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePermissionStatus(intent);
        }
    };

    /**
     * Lazy singleton with double-checked locking: the unsynchronized check keeps the common path
     * lock-free, and the second check inside the lock stops two threads from both constructing.
     */
    public static final SSMobileWalletKitImpl getInstance() {
        if ( instance == null )
        {
            synchronized( SSMobileWalletKitImpl.class )
            {
                if ( instance == null )
                    instance = new SSMobileWalletKitImpl();
            }
        }

        return instance;
    }

    /**
     * Public constructor guarded by a JUnit assertion: building a second object after the
     * singleton exists fails the assertion, and junit's Assert throws an AssertionFailedError.
     */
    public SSMobileWalletKitImpl()
    {
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * Starts a session: clears shared state, validates arguments, configures WalletKitAPI, and on
     * successful validation stores the listener and key, updates user data and runs
     * InitModel.performInit. Errors in required fields give code 9002 with the missing parameter's
     * name.
     */
    public static final void init(Activity activityObj, String applicationKey, String memberId, SSConfigVO ssConfigVO, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        // Reset comes first so every later write to WalletKitApplicationState in this call lands
        // in the fresh state.
        getInstance().resetVariables();
        getInstance().isInitCall = true;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInit;

        // Clearing the flag makes every other operation fail configValidation with 9001 until init
        // success is set again.
        WalletKitApplicationState.getInstance().setInitSuccess(false);
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        // Throws NullArgumentException for a null activity or listener, so those cases reach the
        // caller as an exception rather than through onError.
        validateNullArgument(activityObj, ssMobileWalletKitListener);
        String param = "";
        boolean isNullArgument = false;
        try {
            // A NullPointerException from this null check, or from
            // ssConfigVO.getApplicationContext() on a null config, lands in the catch below and
            // reports "config".
            WalletKitUtil.checkObjectNullable(ssConfigVO);
            // Fields are checked in a fixed order and only the first empty one is named; for
            // example, with an empty applicationKey and an empty memberId, param becomes
            // "applicationKey".
            if (StringFormatUtil.isEmptyString(applicationKey) || StringFormatUtil.isEmptyString(memberId) || ssConfigVO.getApplicationContext() == null) {
                isNullArgument = true;
                if (StringFormatUtil.isEmptyString(applicationKey)) {
                    param = "applicationKey";
                } else if (StringFormatUtil.isEmptyString(memberId)) {
                    param = "memberId";
                }
                else if (ssConfigVO.getApplicationContext() == null) {
                    param = "applicationContext";
                }
            }
        }
        catch (java.lang.NullPointerException e)
        {
            isNullArgument = true;
            param = "config";
        }
        // Argument errors go through onError and return, so WalletKitAPI is never initialized with
        // an incomplete config.
        if (isNullArgument) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter!");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletKitListener);
            return;
        }

        // configValidation fails with 9001 when WalletKitAPI.getApplicationContext() is null, so
        // WalletKitAPI.init must run before the validation below.
        WalletKitAPI.init(ssConfigVO);
        WalletKitApplicationState.getInstance().setConfig(ssConfigVO);
        // Registration needs WalletKitAPI's application context, so it follows WalletKitAPI.init.
        getInstance().registerPermissionBroadcastReceiver();

        // resetLog starts a new log section for this call; the later addLog calls append to it.
        WalletKitUtil.resetLog(LOG_TAG, "init start memberId - (" + memberId + ")");
        // Because isInitCall is true here, validation skips both the init-success check and the
        // member id comparison; user data for this member is written only later in onResult.
        getInstance().configValidation(memberId, new WalletKitValidationListener() {
            @Override
            public void onResult() {
                // Listener and application key are stored before performInit so that the model can
                // reach them through the shared state.
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
                WalletKitKeyHandler.getInstance().setApplicationKey(applicationKey);
                try {
                    WalletKitUserDataHandler.getInstance().updateUserData(applicationKey, memberId);
                    // An SSError thrown by updateUserData or performInit is caught below and
                    // reported through onError, like a validation failure.
                    InitModel.getInstance().performInit();
                } catch (SSError e) {
                    WalletKitUtil.addLog(LOG_TAG, "init catch error");
                    getInstance();
                    SSMobileWalletKitImpl.onError(e, ssMobileWalletKitListener);
                }
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "init onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletKitListener);
            }
        });
    }

    /**
     * Opens the bind-card flow after validation, and shows a loading view while
     * WalletKitViewControlManager starts it. Requires a non-empty memberId and a design with a
     * parent activity.
     */
    public static final void bindCard(Activity activityObj, String memberId, SSDesignVO ssDesignVO, SSMobileWalletBindCardListener ssMobileWalletBindCardListener) throws NullArgumentException {
        WalletKitUtil.resetLog(LOG_TAG, "bindCard start (" + memberId +")");
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard;
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        validateNullArgument(activityObj, ssMobileWalletBindCardListener);

        String param = "";
        boolean isNullArgument = false;
        try {
            WalletKitUtil.checkObjectNullable(ssDesignVO);
            // memberId is checked before the parent activity, so when both are missing the error
            // names "memberId".
            if (StringFormatUtil.isEmptyString(memberId) || ssDesignVO.getParentActivity() == null) {
                isNullArgument = true;
                if (StringFormatUtil.isEmptyString(memberId)) {
                    param = "memberId";
                }
                else if (ssDesignVO.getParentActivity() == null) {
                    param = "parentActivity";
                }
            }
        }
        catch (java.lang.NullPointerException e)
        {
            isNullArgument = true;
            param = "design";
        }

        if (isNullArgument) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletBindCardListener);
            return;
        }

        // Validation compares memberId with the stored member id, so binding fails with 9003 for a
        // member other than the one used in init.
        getInstance().configValidation(memberId, new WalletKitValidationListener() {
            @Override
            public void onResult() {
                // Loading view is shown on the context recorded by validateNullArgument or by an
                // earlier call, and it is stopped right after proceedToBindCard returns.
                LoadingViewDialog.startLoadingView(WalletKitApplicationState.getInstance().getCurrentActiveContext(), R.style.fade_in_out_animation, WalletKitApplicationState.getInstance().getCurrentActiveContext().getResources().getString(R.string.SSMOBILEWALLETKIT_LOADING_VIEW_MSG_DEFAULT_MSG));
                WalletKitApplicationState.getInstance().setDesign(ssDesignVO);
                // Design and bind-card listener are stored before proceedToBindCard so that the
                // flow it starts can read them from the shared state.
                WalletKitApplicationState.getInstance().setBindCardListener(ssMobileWalletBindCardListener);
                WalletKitViewControlManager.getInstance().proceedToBindCard();
                LoadingViewDialog.stopLoadingView();

            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "bindCard onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletBindCardListener);
                // Stops any loading view left open if validation fails.
                LoadingViewDialog.stopLoadingView();
            }
        });
    }

    /**
     * Cancels a bind-card flow without argument checks or validation: clears the active context,
     * dismisses the kit's activity through its listener, then reports the cancel.
     */
    public static final void cancelBindCard(Activity activityObj) {
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeUnknown;
        // Clearing the context means a later onError cannot show an alert on it and reports
        // straight to the listener instead.
        WalletKitApplicationState.getInstance().setCurrentActiveContext(null);
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        // Dismissal is sent before the cancel callback, so the listener is told of the cancel
        // after the kit's activity has been told to close.
        if (WalletKitApplicationState.getInstance().getActivityListener() != null) {
            WalletKitApplicationState.getInstance().getActivityListener().onSSActivityDismiss();
        }
        if (WalletKitApplicationState.getInstance().getBindCardListener() != null) {
            WalletKitApplicationState.getInstance().getBindCardListener().SSMobileWalletKitDidCancelBindCard();
        }
    }

    /**
     * Same sequence as cancelBindCard, but the cancel is reported to the payment listener.
     */
    public static final void cancelPaymentOTP(Activity activityObj) {
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeUnknown;
        WalletKitApplicationState.getInstance().setCurrentActiveContext(null);
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        if (WalletKitApplicationState.getInstance().getActivityListener() != null) {
            WalletKitApplicationState.getInstance().getActivityListener().onSSActivityDismiss();
        }
        if (WalletKitApplicationState.getInstance().getPaymentListener() != null) {
            WalletKitApplicationState.getInstance().getPaymentListener().SSMobileWalletKitDidCancelPaymentOTP();
        }
    }

    /**
     * Asks PaymentModel for barcode data for one card after validation; both the member id and the
     * card's id must be non-empty.
     */
    public static final void requestBarcodeData(Activity activityObj, SSCardInfoVO ssCardInfoVO, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        WalletKitUtil.resetLog(LOG_TAG, "requestBarcodeData (" + (ssCardInfoVO != null ? ssCardInfoVO.getMemberId() : null) +")");
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeUnknown;
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        validateNullArgument(activityObj, ssMobileWalletKitListener);

        String param = "";
        boolean isNullArgument = false;
        try {
            WalletKitUtil.checkObjectNullable(ssCardInfoVO);
            // A null card throws here and is reported as "card", since the card-info object itself
            // was not null.
            WalletKitUtil.checkObjectNullable(ssCardInfoVO.getCard());
            if (StringFormatUtil.isEmptyString(ssCardInfoVO.getMemberId()) || StringFormatUtil.isEmptyString(ssCardInfoVO.getCard().getCardId())) {
                isNullArgument = true;
                if (StringFormatUtil.isEmptyString(ssCardInfoVO.getMemberId())) {
                    param = "memberId";
                }
                else if (StringFormatUtil.isEmptyString(ssCardInfoVO.getCard().getCardId())) {
                    param = "cardId";
                }
            }
        }
        catch (java.lang.NullPointerException e)
        {
            // Tells the two null cases apart: for example, a null ssCardInfoVO gives "cardInfo",
            // while a non-null one whose getCard() is null gives "card".
            isNullArgument = true;
            param = "cardInfo";
            if (ssCardInfoVO != null) {
                param = "card";
            }
        }
        if (isNullArgument) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletKitListener);
            return;
        }

        // Validation uses the member id carried in the card info, so it must match the member
        // stored by init.
        getInstance().configValidation(ssCardInfoVO.getMemberId(), new WalletKitValidationListener() {
            @Override
            public void onResult() {
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
                PaymentModel.getInstance().performRequestBarcodeData(ssCardInfoVO.getCard());
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "requestBarcodeData onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletKitListener);
            }
        });
    }

    /**
     * Runs PaymentModel.performSyncData for the member after validation; only memberId needs
     * checking, so there is no try/catch block.
     */
    public static final void syncData(Activity activityObj, String memberId, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        WalletKitUtil.resetLog(LOG_TAG, "syncData start (" + memberId +")");
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSyncData;
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        validateNullArgument(activityObj, ssMobileWalletKitListener);

        // Null or empty memberId gives error 9002 naming "memberId" and stops before validation.
        if (StringFormatUtil.isEmptyString(memberId)) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, "memberId"), ssMobileWalletKitListener);
            return;
        }

        getInstance().configValidation(memberId, new WalletKitValidationListener() {
            @Override
            public void onResult() {
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
                PaymentModel.getInstance().performSyncData();
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "syncData onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletKitListener);
            }
        });
    }

    /**
     * Starts an in-app purchase through PaymentModel after validation; memberId and cardId in the
     * purchase object must be non-empty, while ssDesignVO is not checked and is simply stored.
     */
    public static final void inAppPurchase(Activity activityObj, SSDesignVO ssDesignVO, SSInAppPurchaseVO ssInAppPurchaseVO, SSMobileWalletPaymentListener ssMobileWalletPaymentListener) throws NullArgumentException {
        WalletKitUtil.resetLog(LOG_TAG, "inAppPurchase start (" + (ssInAppPurchaseVO != null ? ssInAppPurchaseVO.getMemberId() : null) +")");
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInAppPurchase;
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        validateNullArgument(activityObj, ssMobileWalletPaymentListener);

        String param = "";
        boolean isNullArgument = false;
        try {
            WalletKitUtil.checkObjectNullable(ssInAppPurchaseVO);
            // memberId is checked before cardId, so only the first empty field is named in the
            // error.
            if (StringFormatUtil.isEmptyString(ssInAppPurchaseVO.getMemberId()) || StringFormatUtil.isEmptyString(ssInAppPurchaseVO.getCardId())) {
                isNullArgument = true;
                if (StringFormatUtil.isEmptyString(ssInAppPurchaseVO.getMemberId())) {
                    param = "memberId";
                }
                else if (StringFormatUtil.isEmptyString(ssInAppPurchaseVO.getCardId())) {
                    param = "cardId";
                }
            }
        }
        catch (java.lang.NullPointerException e)
        {
            isNullArgument = true;
            param = "inAppPurchase";
            if (ssInAppPurchaseVO != null) {
                param = "design";
            }
        }

        if (isNullArgument) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletPaymentListener);
            return;
        }

        getInstance().configValidation(ssInAppPurchaseVO.getMemberId(), new WalletKitValidationListener() {
            @Override
            public void onResult() {
                // Design and payment listener are stored before performInAppPurchase so that
                // screens the purchase opens can read them from the shared state.
                WalletKitApplicationState.getInstance().setDesign(ssDesignVO);
                WalletKitApplicationState.getInstance().setPaymentListener(ssMobileWalletPaymentListener);
                PaymentModel.getInstance().performInAppPurchase(ssInAppPurchaseVO);
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "inAppPurchase onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletPaymentListener);
            }
        });
    }

    /**
     * Removes a card through BindCardModel after validation, with the same argument checks and
     * error names as requestBarcodeData.
     */
    public static final void removeCard(Activity activityObj, SSCardInfoVO ssCardInfoVO, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        WalletKitUtil.resetLog(LOG_TAG, "removeCard start (" + (ssCardInfoVO != null ? ssCardInfoVO.getMemberId() : null) +")");
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeUnknown;
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        validateNullArgument(activityObj, ssMobileWalletKitListener);

        String param = "";
        boolean isNullArgument = false;
        try {
            WalletKitUtil.checkObjectNullable(ssCardInfoVO);
            // A null card from getCard() throws here; the catch then names "card" because
            // ssCardInfoVO is non-null.
            WalletKitUtil.checkObjectNullable(ssCardInfoVO.getCard());
            if (StringFormatUtil.isEmptyString(ssCardInfoVO.getMemberId()) || StringFormatUtil.isEmptyString(ssCardInfoVO.getCard().getCardId())) {
                isNullArgument = true;
                if (StringFormatUtil.isEmptyString(ssCardInfoVO.getMemberId())) {
                    param = "memberId";
                }
                else if (StringFormatUtil.isEmptyString(ssCardInfoVO.getCard().getCardId())) {
                    param = "cardId";
                }
            }
        }
        catch (java.lang.NullPointerException e)
        {
            isNullArgument = true;
            param = "cardInfo";
            if (ssCardInfoVO != null) {
                param = "card";
            }
        }
        if (isNullArgument) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletKitListener);
            return;
        }

        getInstance().configValidation(ssCardInfoVO.getMemberId(), new WalletKitValidationListener() {
            @Override
            public void onResult() {
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
                BindCardModel.getInstance().performRemoveCard(ssCardInfoVO.getCard());
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "removeCard onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletKitListener);
            }
        });
    }

    /**
     * Voids an earlier in-app purchase through PaymentModel after validation; only the member id
     * is required.
     */
    public static final void voidInAppPurchase(Activity activityObj, SSVoidInAppPurchaseVO ssVoidInAppPurchaseVO, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        WalletKitUtil.resetLog(LOG_TAG, "voidInAppPurchase start (" + (ssVoidInAppPurchaseVO != null ? ssVoidInAppPurchaseVO.getMemberId() : null) +")");
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeVoidInAppPurchase;
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        validateNullArgument(activityObj, ssMobileWalletKitListener);

        String param = "";
        boolean isNullArgument = false;
        try {
            WalletKitUtil.checkObjectNullable(ssVoidInAppPurchaseVO);
            if (StringFormatUtil.isEmptyString(ssVoidInAppPurchaseVO.getMemberId())) {
                isNullArgument = true;
                if (StringFormatUtil.isEmptyString(ssVoidInAppPurchaseVO.getMemberId())) {
                    param = "memberId";
                }
            }
        }
        catch (java.lang.NullPointerException e)
        {
            isNullArgument = true;
            param = "inAppPurchase";
            if (ssVoidInAppPurchaseVO != null) {
                param = "design";
            }
        }

        if (isNullArgument) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletKitListener);
            return;
        }

        getInstance().configValidation(ssVoidInAppPurchaseVO.getMemberId(), new WalletKitValidationListener() {
            @Override
            public void onResult() {
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
                PaymentModel.getInstance().performVoidInAppPurchase(ssVoidInAppPurchaseVO);
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "voidInAppPurchase onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletKitListener);
            }
        });
    }

    /**
     * Sends the stored mobile error log only when the last recorded error has code 9994 or 9990;
     * in every other case, including no recorded error, it completes at once with
     * onRequestCompletion(null). It skips configValidation, so it works even when init has not
     * succeeded.
     */
    public static final void retrieveMobileErrorLog(Activity activityObj, String applicationKey, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        if (WalletKitApplicationState.getInstance().getLastError() != null) {
            String errCode = WalletKitApplicationState.getInstance().getLastError().getCode();
            // 9990 is the code preValidation gives for a rooted device, so a failure from the root
            // check qualifies for upload.
            if (errCode.equals("9994") || errCode.equals("9990")) {
                getInstance().isInitCall = false;
                getInstance().isProcessPayload = false;
                getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSaveMobileErrorLog;
                WalletKitViewControlManager.getInstance().setLocale(activityObj);
                validateNullArgument(activityObj, ssMobileWalletKitListener);

                String param = "";
                boolean isNullArgument = false;
                // Only the application key is checked; errors still pass through onError with code
                // 9002.
                if (StringFormatUtil.isEmptyString(applicationKey)) {
                    isNullArgument = true;
                    param = "applicationKey";
                }

                if (isNullArgument) {
                    if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                        WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

                    onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletKitListener);
                    return;
                }

                // Listener is stored before performSaveMobileErrorLog so that the model can report
                // its result through the shared state.
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
                MobileErrorLogModel.getInstance().performSaveMobileErrorLog(applicationKey);
            }
            else {
                // A null listener is tolerated in these branches, because validateNullArgument
                // runs only in the upload branch.
                if (ssMobileWalletKitListener != null) {
                    ssMobileWalletKitListener.onRequestCompletion(null);
                }
            }
        }
        else {
            if (ssMobileWalletKitListener != null) {
                ssMobileWalletKitListener.onRequestCompletion(null);
            }
        }
    }

    /**
     * Activates a bound card through BindCardModel after validation, storing the design and the
     * bind-card listener first.
     */
    public static final void activateCard(Activity activityObj, SSBindCardVO ssBindCardVO, SSDesignVO ssDesignVO, SSMobileWalletBindCardListener ssMobileWalletBindCardListener) throws NullArgumentException {
        WalletKitUtil.resetLog(LOG_TAG, "activateCard start (" + (ssBindCardVO != null ? ssBindCardVO.getMemberId() : null) +")");
        getInstance().isInitCall = false;
        getInstance().isProcessPayload = false;
        getInstance().currentPayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeActivateCard;
        WalletKitViewControlManager.getInstance().setLocale(activityObj);
        validateNullArgument(activityObj, ssMobileWalletBindCardListener);

        String param = "";
        boolean isNullArgument = false;
        try {
            WalletKitUtil.checkObjectNullable(ssBindCardVO);
            // A null card from getCard() throws inside this condition and is reported as "card";
            // for example, an object with member id set but no card never reaches the cardId
            // check.
            if (StringFormatUtil.isEmptyString(ssBindCardVO.getMemberId()) || StringFormatUtil.isEmptyString(ssBindCardVO.getCard().getCardId())) {
                isNullArgument = true;
                if (StringFormatUtil.isEmptyString(ssBindCardVO.getMemberId())) {
                    param = "memberId";
                }
                else if (StringFormatUtil.isEmptyString(ssBindCardVO.getCard().getCardId())) {
                    param = "cardId";
                }
            }
        }
        catch (java.lang.NullPointerException e)
        {
            // A null ssBindCardVO gives "cardInfo"; a non-null one means the throw came from the
            // card.
            isNullArgument = true;
            param = "cardInfo";
            if (ssBindCardVO != null) {
                param = "card";
            }
        }
        if (isNullArgument) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, param), ssMobileWalletBindCardListener);
            return;
        }

        getInstance().configValidation(ssBindCardVO.getMemberId(), new WalletKitValidationListener() {
            @Override
            public void onResult() {
                WalletKitApplicationState.getInstance().setDesign(ssDesignVO);
                // The same listener is stored both as the general listener and as the bind-card
                // listener, so callbacks sent through either reach the caller.
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletBindCardListener);
                WalletKitApplicationState.getInstance().setBindCardListener(ssMobileWalletBindCardListener);
                BindCardModel.getInstance().performActivateCard(ssBindCardVO);
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "activateCard onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletBindCardListener);
            }
        });
    }

    /**
     * Overload without a transaction key; it passes null for the key.
     */
    public static final void processPayload(Activity activityObj, String responsePayload, String memberID, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        processPayload(activityObj, responsePayload, memberID, null, ssMobileWalletKitListener);
    }

    /**
     * Hands a server response payload to ProcessPayloadModel after validation. It leaves
     * isInitCall and currentPayloadType as earlier calls set them, and does not set the locale.
     */
    public static final void processPayload(Activity activityObj, String responsePayload, String memberID, byte[] transactionKey, SSMobileWalletKitListener ssMobileWalletKitListener) throws NullArgumentException {
        WalletKitUtil.addLog(LOG_TAG, "processPayload start memberId - (" + memberID + ") responsePayload - (" + responsePayload +")");
        // Set before validation so that configValidation skips the location check and goes
        // straight to preValidation.
        getInstance().isProcessPayload = true;
        // Member id is stored before any checks, so it is written even when the call then fails.
        WalletKitApplicationState.getInstance().setMemberId(memberID);
        validateNullArgument(activityObj, ssMobileWalletKitListener);

        // A null payload is reported as business error 9301; because its type is not application,
        // onError calls the listener directly with no alert.
        if (responsePayload == null) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Null response payload, return to client handle! ");

            // Only a null payload triggers this; an empty but non-null payload continues to the
            // memberID check and validation.
            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeBusiness, "9301", null, null, null, null), ssMobileWalletKitListener);
            return;
        }
        else if (StringFormatUtil.isEmptyString(memberID)) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null or empty parameter! ");

            onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, "memberId"), ssMobileWalletKitListener);
            return;
        }
        // Validation still compares memberID with the stored member id, so a payload for a
        // different member fails with 9003.
        getInstance().configValidation(memberID, new WalletKitValidationListener() {
            @Override
            public void onResult() {
                WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
                ProcessPayloadModel.getInstance().performProcessPayload(responsePayload, transactionKey);
            }

            @Override
            public void onError(SSError ssError) {
                WalletKitUtil.addLog(LOG_TAG, "processPayload onError");
                getInstance();
                SSMobileWalletKitImpl.onError(ssError, ssMobileWalletKitListener);
            }
        });
    }

    /**
     * Clears the per-call flags and the shared application state; only init calls this.
     */
    private void resetVariables()
    {
        isInitCall = false;
        isProcessPayload = false;
        WalletKitApplicationState.resetInstance();
    }

    /**
     * Both checks throw rather than report through onError, because without a context and listener
     * there is nowhere to show or send the error.
     */
    private static void validateNullArgument(Context context, SSMobileWalletKitListener ssListener) throws NullArgumentException
    {
        if (context == null) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null Context!");
            throw new NullArgumentException();
        }
        else {
            // The active context is only replaced while no kit activity listener is registered, so
            // a kit activity that is open keeps its role as the context for dialogs.
            if (WalletKitApplicationState.getInstance().getActivityListener() == null){
                WalletKitApplicationState.getInstance().setCurrentActiveContext(context);
            }
        }
        // The context check runs first, so with both arguments null the context is recorded as
        // missing and the listener is never checked.
        if (ssListener == null) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to null SSMobileWalletKitListener!");
            throw new NullArgumentException();
        }
    }

    /**
     * First stage of validation: rejects calls made before init with 9001, stores the member id
     * and listener in the shared state, then runs preValidation, after an optional location check
     * outside processPayload. Every path ends in exactly one call to onResult or onError on
     * validationListener.
     */
    private void configValidation(final String memberID, final WalletKitValidationListener validationListener) throws NullArgumentException
    {
       if (validationListener == null) throw new NullArgumentException();

        boolean isValid = true;
        // Application calls need a configured WalletKitAPI and, unless this is init, a successful
        // init; for example, syncData called after init failed sees isInitSuccess false and gets
        // 9001.
        if (WalletKitAPI.getApplicationContext() == null || (!isInitCall && !WalletKitApplicationState.getInstance().isInitSuccess())) {
            isValid = false;
        }

        if (!isValid) {
            if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                WalletKitAPI.getLogger().error("Error occurred due to invalid initialization!");

            validationListener.onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9001", null, null, null, null));
        }
        else {
            // Stored in the shared state before any asynchronous check, so later stages and models
            // can read the member id and listener.
            WalletKitApplicationState.getInstance().setMemberId(memberID);
            WalletKitApplicationState.getInstance().setValidationListener(validationListener);
            // Payload processing skips the geo-location setting and goes straight to the root and
            // member checks.
            if (isProcessPayload) {
                preValidation(memberID, validationListener);
            }
            else {
                try {
                    // Reading the setting can throw SSError, which is caught below and sent to the
                    // listener.
                    if (Boolean.valueOf(WalletKitUserDataHandler.getInstance().isEnableGeoLocation())) {
                        // Location check is asynchronous; preValidation runs only from its
                        // onResult, and its errors are passed on unchanged.
                        WalletKitUtil.checkLocationEnabled(new WalletKitValidationListener() {
                            @Override
                            public void onResult() {
                                preValidation(memberID, validationListener);
                            }

                            @Override
                            public void onError(SSError ssError) {
                                validationListener.onError(ssError);
                            }
                        });

                    }
                    else {
                        preValidation(memberID, validationListener);
                    }
                } catch (SSError ssError) {
                    validationListener.onError(ssError);
                }
            }
        }
    }

    /**
     * Last validation stage: a rooted device fails with 9990, then every call except init must
     * give the member id stored by WalletKitUserDataHandler, else 9003.
     */
    private void preValidation(String memberId, WalletKitValidationListener validationListener)
    {
        // A rooted device makes the check throw
        try {
            // Any exception from the root check is treated as a rooted device; the error carries
            // the SDK message and the rooted-device text with the code appended.
            AndroidDeviceUtil.checkDeviceRooted(WalletKitAPI.getApplicationContext());
        } catch (Exception e) {
            validationListener.onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9990", WalletKitUtil.getSdkErrorMessage(), WalletKitUtil.getRootedDeviceErrorMessage() + " [9990]", null, null));
            return;
        }
        // init skips the member comparison; its onResult then passes memberId to updateUserData.
        if (!isInitCall) {
            boolean isMemberIdMatched = false;

            // An empty memberId leaves isMemberIdMatched false and ends in 9003; a failed read of
            // the stored id is reported as its own SSError instead.
            if (!StringFormatUtil.isEmptyString(memberId)) {
                try {
                    isMemberIdMatched = memberId.equals(WalletKitUserDataHandler.getInstance().getMemberID());
                } catch (SSError e) {
                    validationListener.onError(e);
                    return;
                }
            }

            // For example, "A" given when "B" is stored fails here with 9003 before onResult runs.
            if (!isMemberIdMatched) {
                if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isErrorEnabled())
                    WalletKitAPI.getLogger().error("Error occurred due to mismatch memberID!");

                validationListener.onError(new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9003", null, null, null, null));
                return;
            }
        }
        // Reached only when every check passed, so the operation starts only after full
        // validation.
        validationListener.onResult();
    }

    /**
     * Central error path: fills in a message when none is set, then either shows an alert and
     * leaves reporting to the button handler, or reports to the listener at once. It returns
     * silently when the error or the listener is null.
     */
    private static void onError(SSError ssError, SSMobileWalletKitListener ssMobileWalletKitListener)
    {
        // With a null listener no one can be told, so the error is dropped without logging or
        // alert.
        if (ssError == null || ssMobileWalletKitListener == null) {
            return;
        }
        WalletKitUtil.addLog(LOG_TAG, "onError code - " + ssError.getCode());
        // A message already on the error is kept; only empty messages are built here.
        if (StringFormatUtil.isEmptyString(ssError.getMessage())) {
            // Without an application context, resources can't be read, so a fixed message and
            // title built into this code are used, followed by "[code]" and any inner message with
            // a fixed null-value suffix.
            if (WalletKitAPI.getApplicationContext() == null) {
                ssError.setMessage("處理中發生錯誤，請連繫客服人員。");
                ssError.setMessage(ssError.getMessage() + "[" + ssError.getCode() + "]");
                if (ssError.getInnerMessage() != null) {
                    ssError.setMessage(ssError.getMessage() + "\n- " + ssError.getInnerMessage() + "欄位不可為空值(Null)");
                }
            }
            else {
                // With a context, the message is looked up by code, and any inner message is
                // appended on a new line with the null-parameter string resource; for example, a
                // 9002 error with inner message "memberId" ends in "\n- memberId" plus that
                // string.
                ssError.setMessage(WalletKitUtil.getSdkErrorMessage(ssError.getCode()));
                if (ssError.getInnerMessage() != null) {
                    ssError.setMessage(ssError.getMessage() + "\n- " + ssError.getInnerMessage() + WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_ERROR_MSG_NULL_PARAMETER));
                }
            }
        }
        // An alert is shown only for application-type errors when an Activity is the active
        // context; business errors, or a cleared or non-Activity context, take the direct path.
        if (WalletKitApplicationState.getInstance().getCurrentActiveContext() instanceof Activity && ssError.getType() == SSErrorType.SSErrorTypeApplication) {
            getInstance().applicationError = ssError;
            WalletKitApplicationState.getInstance().setListener(ssMobileWalletKitListener);
            // The alert uses button tag 1000, which alertDialogHandlerButtonDidClicked turns into
            // onError and onErrorDialogDismissed on the stored listener.
            if (WalletKitAPI.getApplicationContext() == null) {
                AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(), getInstance(), AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction, 1000, "錯誤", ssError.getMessage(), "OK", null);
            }
            else {
                AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(), getInstance(), AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction, 1000, WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE), ssError.getMessage(), WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK), null);
            }
        }
        else {
            // Direct path: closes any loading view first, so the caller's UI is not left blocked
            // when the error arrives.
            LoadingViewDialog.stopLoadingView();
            // When the kit's own SSACSActivity is the context, it is dismissed through the
            // activity listener before the error is reported.
            if(WalletKitApplicationState.getInstance().getCurrentActiveContext() instanceof SSACSActivity) {
                if(WalletKitApplicationState.getInstance().getActivityListener() != null) {
                    WalletKitApplicationState.getInstance().getActivityListener().onSSActivityDismiss();
                }
            }
            // Recording the error here is what lets retrieveMobileErrorLog later decide whether to
            // upload the log.
            WalletKitApplicationState.getInstance().setLastError(ssError);
            ssMobileWalletKitListener.onError(ssError);
        }
    }

    /**
     * Registers on the local broadcast manager of WalletKitAPI's application context; without that
     * context nothing is registered and the flag stays false, so a later init can try again.
     */
    private void registerPermissionBroadcastReceiver() {
        if (!hasRegisteredReceiver && WalletKitAPI.getApplicationContext() != null) {
            LocalBroadcastManager.getInstance(WalletKitAPI.getApplicationContext()).registerReceiver(permissionBroadcastReceiver, new IntentFilter("my.com.elnefen.location.PERMISSION"));
            hasRegisteredReceiver = true;
        }
    }

    /**
     * Mirror of registration: acts only when registered and a context exists, then clears the flag
     * so the receiver can be registered again.
     */
    private void unregisterPermissionBroadcastReceiver() {
        if (hasRegisteredReceiver && WalletKitAPI.getApplicationContext() != null) {
            LocalBroadcastManager.getInstance(WalletKitAPI.getApplicationContext()).unregisterReceiver(permissionBroadcastReceiver);
            hasRegisteredReceiver = false;
        }
    }

    /**
     * Handles permission results: a granted result is ignored, while denials are routed by request
     * code.
     */
    private void updatePermissionStatus(Intent intent) {
        // Missing extras default to request 0, matching neither code, and to NOT_GRANT status, so
        // a bare intent does nothing.
        int requestedPermission = intent.getIntExtra("data", 0);
        int grantStatus = intent.getIntExtra("status", PermissionUtil.PermissionState.NOT_GRANT.value());

        // 10000: location permission, 10001: storage write permission
        if (grantStatus == PermissionUtil.PermissionState.GRANT.value())
            return;
        else if (requestedPermission == 10000)
            WalletKitUtil.postLocationPermissionCheck(false);
        else if (requestedPermission == 10001)
            Log.e("SSMobileWalletKit", "Write permission denied. Please enable Storage permission setting to allow write to storage log file.");
    }

    /**
     * Alert callback; tag 1000 is the tag onError passes when it shows an error alert.
     */
    @Override
    public void alertDialogHandlerButtonDidClicked(int dialogId, int buttonTag) {
        // Reports the error held from onError to the listener stored at the same time; nothing
        // happens if no listener is stored.
        if (buttonTag == 1000) {
            if (WalletKitApplicationState.getInstance().getListener() != null) {
                // The last error is recorded only now, when the dialog closes, matching what the
                // direct path in onError does at once.
                WalletKitApplicationState.getInstance().setLastError(applicationError);
                WalletKitApplicationState.getInstance().getListener().onError(applicationError);
                // onError comes first, then the dismissal, which carries the payload type of the
                // most recently started operation.
                WalletKitApplicationState.getInstance().getListener().onErrorDialogDismissed(getInstance().currentPayloadType, applicationError);
            }
        }
        else if (buttonTag == 1001) {
            // Tag 1001 ends the request with a null completion result instead of an error.
            if (WalletKitApplicationState.getInstance().getListener() != null) {
                WalletKitApplicationState.getInstance().getListener().onRequestCompletion(null);
            }
        }

    }
}
