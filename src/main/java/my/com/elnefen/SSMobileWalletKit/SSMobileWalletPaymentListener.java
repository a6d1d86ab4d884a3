package my.com.elnefen.SSMobileWalletKit;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;

/**
 * Callbacks of a payment that goes through the 3-D Secure screen.
 */
public interface SSMobileWalletPaymentListener extends SSMobileWalletKitListener {

    void SSMobileWalletKitDidSubmitOTP(String payload);

    void SSMobileWalletKitDidCancelPaymentOTP();

    void SSMobileWalletKitDidDismissScreen(SSMobileWalletKitPayloadType payloadType, SSError error);
}
