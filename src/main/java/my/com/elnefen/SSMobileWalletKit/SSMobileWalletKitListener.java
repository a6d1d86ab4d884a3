package my.com.elnefen.SSMobileWalletKit;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.vo.SSResponseVO;

/**
 * Callbacks of a kit request, on the UI thread. A request hands its encrypted payload to
 * onRequestCompletion for the caller to send to its server; processPayload of the server's answer
 * ends in onResponseCompletion or onError.
 */
public interface SSMobileWalletKitListener {

    void onRequestCompletion(String payload);

    void onResponseCompletion(SSResponseVO response);

    void onError(SSError error);

    /**
     * The locally held card data has changed and should be synced with the server.
     */
    void SSMobileWalletKitShouldSyncData();

    /**
     * The alert that showed the error has been closed.
     */
    void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error);
}
