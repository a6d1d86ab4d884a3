/*
 * Runs the card binding, removal and activation requests of the wallet kit on a background thread
 * and routes their outcome back through the shared result and error handling of SharedModel. Each
 * request method first drops a null argument. On the background thread it then stores its payload
 * type in the inherited currentType, copies the input into a request object and passes both to
 * WalletKitServiceHandler with a listener. Activation also checks the locally stored card before
 * any request is sent. Errors of business type go to the registered activity listener on the UI
 * thread, and all other errors go to SharedModel.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.model;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandlerListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BindCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.CardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.RemoveCardDAO;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.vo.SSBindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.internal.BindCardVO;

/**
 * This is the BindCardModel class, for other information please see
 * SharedModel
 */
public class BindCardModel extends SharedModel {

    /**
     * Single shared instance; volatile so the double-checked locking in getInstance publishes a
     * fully built object to other threads.
     */
    private static volatile BindCardModel  instance  = null;
    private static String         LOG_TAG   = "BindCardModel";

    /**
     * junit Assert throws if an instance already exists, so once getInstance has created one, any
     * further direct construction fails; the first creation passes because instance is assigned
     * only after the constructor returns.
     */
    public BindCardModel() {
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static final BindCardModel getInstance() {
        if (instance == null) {
            synchronized (BindCardModel.class) {
                if (instance == null) {
                    instance = new BindCardModel();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the card number, holder name, expiry date and CVV together with the current location
     * as a bind-card request; the method returns at once and the outcome arrives later through the
     * listener.
     */
    public void performBindCard(final BindCardVO bindCardVO) {

        WalletKitUtil.addLog(LOG_TAG, "performBindCard start");

        // If the null check throws NullPointerException the request is dropped with no callback,
        // so the caller gets neither a result nor an error.
        try {
            WalletKitUtil.checkObjectNullable(bindCardVO);
        } catch (NullPointerException ex) {
            return;
        }

        SharedHandler.runBgThread(new Runnable() {

            @Override
            public void run() {

                // currentType is inherited state written from the background thread; each request
                // method overwrites it with its own payload type before sending.
                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard;

                BindCardDAO bindCardDAO = new BindCardDAO();
                bindCardDAO.setPan(bindCardVO.getPan());
                bindCardDAO.setCardHolderName(bindCardVO.getCardHolderName());
                bindCardDAO.setExpiryDate(bindCardVO.getExpiryDate());
                bindCardDAO.setCvv(bindCardVO.getCvv());
                // Latitude and longitude are read when the background task builds the request, not
                // when performBindCard is called.
                bindCardDAO.setLatitude(WalletKitUtil.getLocationServiceHandler().getLatitude());
                bindCardDAO.setLongitude(WalletKitUtil.getLocationServiceHandler().getLongitude());

                WalletKitServiceHandler.getInstance().performService(currentType, bindCardDAO,
                        new WalletKitServiceHandlerListener() {

                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
                                // The response XML is handled by SharedModel through the override
                                // below, which adds nothing of its own.
                                postProcessServiceResult(type, xmlResponse);
                            }

                            @Override
                            public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                                WalletKitUtil.addLog(LOG_TAG,
                                        "performBindCard onError code -  " + error.getCode());
                                postProcessServiceError(type, error);

                            }

                            // This overload takes no action, so only results delivered as XML are
                            // post-processed.
                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                            }
                        });

            }
        });
    }

    /**
     * Sends only the card id of the given card as a remove-card request; a null card is dropped
     * silently, as in performBindCard.
     */
    public void performRemoveCard(final SSCardVO cardVO) {

        WalletKitUtil.addLog(LOG_TAG, "performRemoveCard start");

        try {
            WalletKitUtil.checkObjectNullable(cardVO);
        } catch (NullPointerException ex) {
            return;
        }

        SharedHandler.runBgThread(new Runnable() {

            @Override
            public void run() {

                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeRemoveCard;

                RemoveCardDAO removeCardDAO = new RemoveCardDAO();
                removeCardDAO.setCardId(cardVO.getCardId());

                WalletKitServiceHandler.getInstance().performService(currentType, removeCardDAO,
                        new WalletKitServiceHandlerListener() {

                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
                                postProcessServiceResult(type, xmlResponse);
                            }

                            @Override
                            public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                                WalletKitUtil.addLog(LOG_TAG,
                                        "performRemoveCard onError code -  " + error.getCode());
                                postProcessServiceError(type, error);

                            }

                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                            }

                        });

            }
        });
    }

    /**
     * Activates a card the kit already holds locally: the card id is looked up in
     * WalletKitUserDataHandler, and the request is sent only when that card exists and its status
     * is not ACTIVE.
     */
    public void performActivateCard(final SSBindCardVO bindCardVO) {

        WalletKitUtil.addLog(LOG_TAG, "performActivateCard start");

        try {
            WalletKitUtil.checkObjectNullable(bindCardVO);
        } catch (NullPointerException ex) {
            return;
        }

        SharedHandler.runBgThread(new Runnable() {

            @Override
            public void run() {

                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeActivateCard;

                SSError error = null;

                try {
                    // Any SSError thrown by the lookup is caught below and reported in the same
                    // way as the local checks, so a failed lookup never reaches the service call.
                    CardDAO tempCardDAO = WalletKitUserDataHandler.getInstance().getCard(
                            bindCardVO.getCard().getCardId());
                    // Example: a stored card with an empty, null or any non-ACTIVE status passes
                    // these checks and goes on to the request.
                    if (tempCardDAO != null) {
                        // a card that is already active cannot be activated again
                        if (!StringFormatUtil.isEmptyString(tempCardDAO.getStatus())
                                && tempCardDAO.getStatus().equals("ACTIVE")) {
                            error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
                                    "9201", null, null,
                                    null, null);
                        }
                    } else {
                        // When no card with this id is stored, code 9200 is raised and activation
                        // is refused before any network call.
                        error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication,
                                "9200", null, null, null, null);
                    }

                } catch (SSError se) {
                    WalletKitUtil.addLog(LOG_TAG,
                            "performActivateCard catch errorCode - " + se.getCode());
                    error = se;
                }

                // The 9200 and 9201 errors are of application type, so the override below hands
                // them to SharedModel rather than to the activity listener.
                if (error != null) {
                    WalletKitUtil.addLog(LOG_TAG, "performActivateCard onError code - " + error.getCode());
                    postProcessServiceError(currentType, error);
                } else {

                    // The activation request carries only the member id and a card object that
                    // holds just the card id.
                    BindCardDAO bindCardDAO = new BindCardDAO();
                    bindCardDAO.setMemberId(bindCardVO.getMemberId());

                    CardDAO cardDAO = new CardDAO();
                    cardDAO.setCardId(bindCardVO.getCard().getCardId());

                    bindCardDAO.setCard(cardDAO);

                    WalletKitServiceHandler.getInstance().performService(currentType, bindCardDAO,
                            new WalletKitServiceHandlerListener() {

                                @Override
                                public void onResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
                                    postProcessServiceResult(type, xmlResponse);
                                }

                                @Override
                                public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                                    WalletKitUtil.addLog(LOG_TAG,
                                            "performActivateCard onError code -  " + error.getCode());
                                    postProcessServiceError(type, error);

                                }

                                @Override
                                public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                                }

                            });
                }

            }
        });
    }

    @Override
    protected void postProcessServiceResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
        super.postProcessServiceResult(type, xmlResponse);
    }

    /**
     * Business errors skip SharedModel: on the UI thread they are saved as the last error in
     * WalletKitApplicationState and passed to the activity listener. A null error is ignored and
     * nothing is reported.
     */
    @Override
    protected void postProcessServiceError(final SSMobileWalletKitPayloadType type, final SSError error) {

        if (error != null) {
            if (error.getType() == SSErrorType.SSErrorTypeBusiness) {
                SharedHandler.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // When no activity listener is registered, the business error is neither
                        // stored nor delivered.
                        if (WalletKitApplicationState.getInstance().getActivityListener() != null) {
                            // MobileErrorLogModel later reads the code of this stored error when
                            // it saves an error log.
                            WalletKitApplicationState.getInstance().setLastError(error);

                            WalletKitApplicationState.getInstance().getActivityListener()
                                    .onSSActivityError(type, error);
                        }
                    }
                });
            } else {
                // Every error type other than business falls through to SharedModel.
                super.postProcessServiceError(type, error);
            }
        }
    }

}
