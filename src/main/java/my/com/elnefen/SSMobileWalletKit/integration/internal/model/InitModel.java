/*
 * Sends the wallet kit's initialization request on a background thread and hands the response or
 * error to the shared handling in SharedModel. performInit sets the inherited currentType to the
 * init payload type and sends an empty InitDAO through WalletKitServiceHandler. It forwards the
 * listener callbacks to the two overrides, which only call the superclass.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.model;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandlerListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InitDAO;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;

/**
 * This is the InitModel class, for other information please see
 * SharedModel
 */
public class InitModel extends SharedModel {

    /**
     * Volatile single instance, created lazily by getInstance with double-checked locking.
     */
    private static volatile InitModel instance = null;
    private static String LOG_TAG = "InitModel";

    /**
     * Throws through junit Assert if an instance already exists, so only the first instance, the
     * one getInstance creates, can be built this way.
     */
    public InitModel() {
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    public static final InitModel getInstance() {
        if (instance == null) {
            synchronized (InitModel.class) {
                if (instance == null) {
                    instance = new InitModel();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the other request methods there is no input to check; the method returns at once and
     * the outcome arrives through the listener.
     */
    public void performInit() {
        WalletKitUtil.addLog(LOG_TAG, "performInit start");
        SharedHandler.runBgThread(new Runnable() {

            @Override
            public void run() {
                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInit;
                // The request object is sent with no fields set.
                InitDAO initDAO = new InitDAO();
                WalletKitServiceHandler.getInstance().performService(currentType, initDAO,
                        new WalletKitServiceHandlerListener() {

                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
                                postProcessServiceResult(type, xmlResponse);
                            }

                            @Override
                            public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                                // Logs the error code before the error is passed to SharedModel.
                                WalletKitUtil.addLog(LOG_TAG, "performInit onError code - " + error.getCode());
                                postProcessServiceError(type, error);

                            }

                            // This overload takes no action; only XML results are post-processed.
                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                            }

                        });

            }
        });
    }

    @Override
    protected void postProcessServiceResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
        super.postProcessServiceResult(type, xmlResponse);
    }

    @Override
    protected void postProcessServiceError(SSMobileWalletKitPayloadType type, SSError error) {
        super.postProcessServiceError(type, error);
    }

}
