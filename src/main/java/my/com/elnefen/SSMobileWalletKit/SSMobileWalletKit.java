/*
 * Public entry point of the wallet kit, made of static methods that each pass their arguments
 * unchanged to the matching method of SSMobileWalletKitImpl. The class keeps no state and does no
 * checks of its own, so validation, ordering between calls and all callback delivery happen in the
 * implementation. Results come back only through the listener passed in. The two cancel calls take
 * no listener.
 */
package my.com.elnefen.SSMobileWalletKit;

import android.app.Activity;

import my.com.elnefen.SSMobileWalletKit.integration.internal.SSMobileWalletKitImpl;
import my.com.elnefen.SSMobileWalletKit.util.NullArgumentException;
import my.com.elnefen.SSMobileWalletKit.vo.SSBindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardInfoVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInAppPurchaseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSVoidInAppPurchaseVO;

public final class SSMobileWalletKit {
    /**
     * This is the only call here that takes an application key and an SSConfigVO.
     */
    public static final void init(Activity activity, String strApplicationKey, String strMemberID, SSConfigVO walletKitConfigVO, SSMobileWalletKitListener walletKitListener) throws NullArgumentException {
        SSMobileWalletKitImpl.init(activity, strApplicationKey, strMemberID, walletKitConfigVO, walletKitListener);
    }

    /**
     * Unlike activateCard, which starts from an SSBindCardVO, this call takes only a member ID and
     * design settings. Both report through an SSMobileWalletBindCardListener.
     */
    public static final void bindCard(Activity activity, String strMemberID, SSDesignVO designVO, SSMobileWalletBindCardListener bindCardListener) throws NullArgumentException {
        SSMobileWalletKitImpl.bindCard(activity, strMemberID, designVO, bindCardListener);
    }

    /**
     * Takes no listener and declares no checked exception, so cancelling gives the caller neither
     * a callback nor a NullArgumentException. The same holds for cancelPaymentOTP.
     */
    public static final void cancelBindCard(Activity activity) {
        SSMobileWalletKitImpl.cancelBindCard(activity);
    }

    public static final void cancelPaymentOTP(Activity activity) {
        SSMobileWalletKitImpl.cancelPaymentOTP(activity);
    }

    /**
     * Shares the SSCardInfoVO input with removeCard. Both report through the general
     * SSMobileWalletKitListener rather than a card-specific one.
     */
    public static final void requestBarcodeData(Activity activity, SSCardInfoVO cardInfoVO, SSMobileWalletKitListener walletKitListener) throws NullArgumentException {
        SSMobileWalletKitImpl.requestBarcodeData(activity, cardInfoVO, walletKitListener);
    }

    public static final void syncData(Activity activity, String strMemberID, SSMobileWalletKitListener walletKitListener) throws NullArgumentException {
        SSMobileWalletKitImpl.syncData(activity, strMemberID, walletKitListener);
    }

    /**
     * The only call that reports through SSMobileWalletPaymentListener. The matching
     * voidInAppPurchase reports through SSMobileWalletKitListener instead.
     */
    public static final void inAppPurchase(Activity activity, SSDesignVO designVO, SSInAppPurchaseVO inAppPurchaseVO, SSMobileWalletPaymentListener paymentListener) throws NullArgumentException {
        SSMobileWalletKitImpl.inAppPurchase(activity, designVO, inAppPurchaseVO, paymentListener);
    }

    public static final void removeCard(Activity activity, SSCardInfoVO cardInfoVO, SSMobileWalletKitListener walletKitListener) throws NullArgumentException {
        SSMobileWalletKitImpl.removeCard(activity, cardInfoVO, walletKitListener);
    }

    public static final void voidInAppPurchase(Activity activity, SSVoidInAppPurchaseVO voidInAppPurchaseVO, SSMobileWalletKitListener walletKitListener) throws NullArgumentException {
        SSMobileWalletKitImpl.voidInAppPurchase(activity, voidInAppPurchaseVO, walletKitListener);
    }

    public static final void retrieveMobileErrorLog(Activity activity, String strApplicationKey, SSMobileWalletKitListener walletKitListener) throws NullArgumentException {
        SSMobileWalletKitImpl.retrieveMobileErrorLog(activity, strApplicationKey, walletKitListener);
    }

    public static final void activateCard(Activity activity, SSBindCardVO bindCardVO, SSDesignVO designVO, SSMobileWalletBindCardListener bindCardListener) throws NullArgumentException {
        SSMobileWalletKitImpl.activateCard(activity, bindCardVO, designVO, bindCardListener);
    }

    /**
     * Takes a raw response payload string together with a member ID, and adds nothing of its own
     * before delegating.
     */
    public final static void processPayload(Activity activity, String strResponsePayload, String strMemberID, SSMobileWalletKitListener walletKitListener) throws NullArgumentException {
        SSMobileWalletKitImpl.processPayload(activity, strResponsePayload, strMemberID, walletKitListener);
    }
}
