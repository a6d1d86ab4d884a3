package my.com.elnefen.SSMobileWalletKit;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;

/**
 * Callbacks of the card binding screens. Each DidSubmit/DidResend hands over an encrypted payload
 * for the caller to send to its server.
 */
public interface SSMobileWalletBindCardListener extends SSMobileWalletKitListener {

    void SSMobileWalletKitDidSubmitBindCard(String payload);

    void SSMobileWalletKitDidSubmitOTP(String payload);

    void SSMobileWalletKitDidResendOTP(String payload);

    void SSMobileWalletKitDidCancelBindCard();

    void SSMobileWalletKitDidDismissScreen(SSMobileWalletKitPayloadType payloadType, SSError error);
}
