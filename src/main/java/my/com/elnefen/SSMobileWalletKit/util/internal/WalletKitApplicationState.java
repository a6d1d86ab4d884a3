package my.com.elnefen.SSMobileWalletKit.util.internal;

import android.content.Context;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletBindCardListener;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKitListener;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletPaymentListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitValidationListener;
import my.com.elnefen.SSMobileWalletKit.ui.internal.SSActivityListener;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;

/**
 * The state of the kit's current session: the caller's listeners, the screen in front, the design
 * and configuration, and whether init has succeeded. init replaces it with a fresh one.
 */
public class WalletKitApplicationState {

    private static volatile WalletKitApplicationState instance = null;

    private SSMobileWalletKitListener listener;
    private SSMobileWalletBindCardListener bindCardListener;
    private SSMobileWalletPaymentListener paymentListener;
    private SSActivityListener activityListener;
    private WalletKitValidationListener validationListener;
    private Context currentActiveContext;
    private SSDesignVO design;
    private SSConfigVO config;
    private String memberId;
    private SSError lastError;
    private boolean initSuccess = false;
    private boolean allowShowLocationError = false;

    public static final WalletKitApplicationState getInstance() {
        if (instance == null) {
            synchronized (WalletKitApplicationState.class) {
                if (instance == null) {
                    instance = new WalletKitApplicationState();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the session; the next getInstance starts an empty one.
     */
    public static final void resetInstance() {
        synchronized (WalletKitApplicationState.class) {
            instance = null;
        }
    }

    public SSMobileWalletKitListener getListener() {
        return listener;
    }

    public void setListener(SSMobileWalletKitListener listener) {
        this.listener = listener;
    }

    public SSMobileWalletBindCardListener getBindCardListener() {
        return bindCardListener;
    }

    public void setBindCardListener(SSMobileWalletBindCardListener bindCardListener) {
        this.bindCardListener = bindCardListener;
    }

    public SSMobileWalletPaymentListener getPaymentListener() {
        return paymentListener;
    }

    public void setPaymentListener(SSMobileWalletPaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * The kit screen in front, if any.
     */
    public SSActivityListener getActivityListener() {
        return activityListener;
    }

    public void setActivityListener(SSActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    public WalletKitValidationListener getValidationListener() {
        return validationListener;
    }

    public void setValidationListener(WalletKitValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    /**
     * Where dialogs are shown: the kit screen in front or the caller's activity.
     */
    public Context getCurrentActiveContext() {
        return currentActiveContext;
    }

    public void setCurrentActiveContext(Context currentActiveContext) {
        this.currentActiveContext = currentActiveContext;
    }

    public SSDesignVO getDesign() {
        return design;
    }

    public void setDesign(SSDesignVO design) {
        this.design = design;
    }

    public SSConfigVO getConfig() {
        return config;
    }

    public void setConfig(SSConfigVO config) {
        this.config = config;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public SSError getLastError() {
        return lastError;
    }

    public void setLastError(SSError lastError) {
        this.lastError = lastError;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public boolean isAllowShowLocationError() {
        return allowShowLocationError;
    }

    public void setAllowShowLocationError(boolean allowShowLocationError) {
        this.allowShowLocationError = allowShowLocationError;
    }
}
