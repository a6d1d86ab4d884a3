package my.com.elnefen.SSMobileWalletKit.ui.internal;

import android.content.Intent;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;

/**
 * Implemented by the kit screen in front, which the models report to.
 */
public interface SSActivityListener {

    void onSSActivityResult(SSMobileWalletKitPayloadType payloadType, Intent data);

    void onSSActivityError(SSMobileWalletKitPayloadType payloadType, SSError error);

    /**
     * The screen is to close.
     */
    void onSSActivityDismiss();
}
