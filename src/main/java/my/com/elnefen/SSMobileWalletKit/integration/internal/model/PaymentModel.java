/*
 * Runs the wallet kit's payment requests: handing out one stored barcode for a card, sending every
 * stored card to the server, and submitting or voiding an in-app purchase. Each public method
 * checks its input on the caller's thread, then does all its work on a background thread through
 * SharedHandler.runBgThread. That work first sets the inherited currentType, then either delivers
 * a result or error from local data or sends a DAO through WalletKitServiceHandler, whose listener
 * feeds postProcessServiceResult or postProcessServiceError. SharedModel compares the reported
 * type with currentType and passes results and errors to the right listener on the UI thread, so
 * one instance serves one request at a time.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.model;

import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.DateUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandlerListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BarcodeDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.CardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.SyncDataDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.VoidInAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInAppPurchaseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSVoidInAppPurchaseVO;

public class PaymentModel extends SharedModel  {
	
	private static String LOG_TAG = "PaymentModel";
	
	// =========================================================================================
	// MARK: - SINGLETON
	// =========================================================================================

	private static volatile PaymentModel instance = null;

	/**
	 * Fails a JUnit assertion if the singleton already exists. getInstance assigns the field only
	 * after this constructor returns, so its first construction passes, but any direct new
	 * PaymentModel() after that throws.
	 */
	public PaymentModel() {
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	/**
	 * Double-checked locking on the volatile field: the unlocked check skips the lock once the
	 * instance exists, and the second check inside the lock stops two threads that both saw null
	 * from each creating one. This field is separate from SharedModel's, so
	 * SharedModel.getInstance() returns a different object with its own currentType.
	 */
	public final static PaymentModel getInstance()
	{
		if ( instance == null ) {
			synchronized(PaymentModel.class) {
				if ( instance == null ) {
					instance = new PaymentModel();
				}
			}
		}
		return instance;
	}

    // =========================================================================================
    // MARK: - PUBLIC METHODS
    // =========================================================================================

    public void performRequestBarcodeData(final SSCardVO cardVO){
        // Hands the caller the first unused barcode stored for the card and marks it used; no
        // server call is made, and the result is delivered straight from local data.
        WalletKitUtil.addLog(LOG_TAG, "performRequestBarcodeData start");

        // Validation
        try {
            // If the null check throws NullPointerException, the method returns at once: no
            // background work starts and no listener is called, so a null card gets no callback at
            // all.
            WalletKitUtil.checkObjectNullable(cardVO);
        }
        catch (NullPointerException e) {
            return;
        }

        // Run in background thread
        SharedHandler.runBgThread(new Runnable() {
            @Override
            public void run() {
                // Initialize the current payload type
                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeUnknown;

                // currentType is set to Unknown rather than to a barcode type, so SharedModel
                // routes the barcode string to its default branch, the general listener's
                // onRequestCompletion, and any error to the general listener's onError. The error
                // variable collects each failure so that the single block at the end reports it.
                SSError error = null;
                try{
                    //Get card
                    CardDAO card = WalletKitUserDataHandler.getInstance().getCard(cardVO.getCardId());

                    // A null card means no stored card has that id and gives application error
                    // 9200; application errors are shown in an alert first and reach the listener
                    // only once the alert's button is clicked.
                    if(card != null){

                        // Check if the card pending activation
                        if (!StringFormatUtil.isEmptyString(card.getStatus()) && card.getStatus().equals("PENDING_ACTIVATION")) {
                            // Handle status pending activation
                            error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9202", null, null, null, null);
                        } else {
                            //Get the barcode list
                            List<BarcodeDAO> barcodeList = card.getBarcodeList();
                            // The status check above comes first: a card that is
                            // PENDING_ACTIVATION gives 9202 even if it still holds barcodes.
                            // Otherwise the loop takes the first entry whose used date is empty
                            // and whose barcode text is not; entries with an empty barcode are
                            // skipped, not consumed.
                            if(barcodeList != null && barcodeList.size()>0){
                                //Get the barcode string of the unused barcode
                                for(BarcodeDAO barcode : barcodeList){
                                    //Check that the barcode is unused and not empty
                                    if(StringFormatUtil.isEmptyString(barcode.getUsedDate()) && !StringFormatUtil.isEmptyString(barcode.getBarcode())){
                                        //Set current timestamp to used date
                                        barcode.setUsedDate(String.valueOf(DateUtil.todayDatetime()));
                                        //Set the location
                                        barcode.setLongitude(WalletKitUtil.getLocationServiceHandler().getLongitude());
                                        // The used date and both coordinates are written onto the
                                        // barcode held inside the card, so saving the card below
                                        // stores it as used and the next call moves on to the next
                                        // entry. For example, with three entries where only the
                                        // first has a used date, the second is returned and the
                                        // third is kept for later.
                                        barcode.setLatitude(WalletKitUtil.getLocationServiceHandler().getLatitude());
                                        //Save the card data
                                        WalletKitUserDataHandler.getInstance().addCard(card);
                                        //Post process request
                                        postProcessServiceResult(currentType, barcode.getBarcode());
                                        //Inform the sdk consumer needs to sync the data
                                        WalletKitApplicationState.getInstance().getListener().SSMobileWalletKitShouldSyncData();
                                        // Returning from run() skips the error block below, so a
                                        // delivered barcode never also produces an error. Reaching
                                        // the code after the loop means the list was null or empty
                                        // or had no usable entry, which gives business error 9300;
                                        // business errors skip the alert and go straight to the
                                        // listener's onError.
                                        return;
                                    }
                                }
                            }
                            // Handle no more barcode
                            error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeBusiness, "9300", null, null, null, null);
                        }
                    }
                    else{
                        //Handle card not found
                        error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9200", null, null, null, null);
                    }
                }
                catch(SSError e) {

                    // An SSError thrown anywhere in the try block takes the place of the error
                    // codes set above.
                    WalletKitUtil.addLog(LOG_TAG, "performRequestBarcodeData catch errorCode - " + e.getCode());

                    // Update error with the SSError object
                    error = e;
                }

                // Post process request error
                if (error != null) {
                    WalletKitUtil.addLog(LOG_TAG, "performRequestBarcodeData onError code - " + error.getCode());
                    // Only the error itself matters here: SharedModel chooses the listener from
                    // currentType, not from this argument.
                    postProcessServiceError(currentType, error);
                }
            }
        });
    }

    public void performSyncData(){
        // Sends every stored card to the server under payload type SyncData; this request takes no
        // input, so there is nothing to check before starting.
        WalletKitUtil.addLog(LOG_TAG, "performSyncData start");

        // Run in background thread
        SharedHandler.runBgThread(new Runnable() {
            @Override
            public void run() {
                // Set the current payload type
                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSyncData;

                List<CardDAO> cardList = null;
                try{
                    //Get the full card list
                    cardList = WalletKitUserDataHandler.getInstance().getCardList();
                }
                catch(SSError e) {
                    // Log the error
                    WalletKitUtil.addLog(LOG_TAG, "performSyncData catch errorCode - " + e.getCode());

                    // Post process request error
                    postProcessServiceError(currentType, e);
                    // A failed card read is reported and ends the run, so no request is sent with
                    // a null card list.
                    return;
                }

                //Create DAO object
                SyncDataDAO dao = new SyncDataDAO();
                // No size check is made, so an empty list is still sent to the server.
                dao.setCardList(cardList);

                //Send request to server
                WalletKitServiceHandler.getInstance().performService(currentType, dao, new WalletKitServiceHandlerListener() {
                    // The String result goes through SharedModel's type check: it reaches the
                    // listener only if its type still equals currentType, and otherwise becomes
                    // error 9994, for example when another request on this instance has changed
                    // currentType meanwhile.
                    @Override
                    public void onResult(SSMobileWalletKitPayloadType type, String result) {
                        // Post process request result
                        postProcessServiceResult(type, result);
                    }

                    // This form of onResult is left empty, so a result delivered as an Object
                    // reaches no listener.
                    @Override
                    public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                    }

                    // Server errors are passed on with the type the service reports.
                    @Override
                    public void onError(SSMobileWalletKitPayloadType type, SSError error) {

                        // Log the error
                        WalletKitUtil.addLog(LOG_TAG, "performSyncData onError code - " + error.getCode());

                        // Post process request error
                        postProcessServiceError(type, error);
                    }
                });
            }
        });
    }

    public void performInAppPurchase(final SSInAppPurchaseVO inAppPurchaseVO){
        // Checks that the card exists locally and is not pending activation, then sends the
        // purchase to the server; a String result is routed by SharedModel to the payment
        // listener's onRequestCompletion, while errors of this type go to the general listener.
        WalletKitUtil.addLog(LOG_TAG, "performInAppPurchase start");

        // Validation
        try {
            WalletKitUtil.checkObjectNullable(inAppPurchaseVO);
        }
        catch (NullPointerException e) {
            return;
        }

        // Run in background thread
        SharedHandler.runBgThread(new Runnable() {
            @Override
            public void run() {
                // Initialize the current payload type
                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInAppPurchase;

                SSError error = null;
                try{
                    //Get card
                    CardDAO card = WalletKitUserDataHandler.getInstance().getCard(inAppPurchaseVO.getCardId());

                    // A card that is found and not pending leaves error null and leads on to the
                    // server request below; its barcodes are not touched.
                    if(card != null){

                        // Check if the card pending activation
                        if (!StringFormatUtil.isEmptyString(card.getStatus()) && card.getStatus().equals("PENDING_ACTIVATION")) {
                            // Handle status pending activation
                            error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9202", null, null, null, null);
                        }
                    }
                    else{
                        //Handle card not found
                        error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9200", null, null, null, null);
                    }
                }
                catch(SSError e) {

                    // Failures to read the card are reported just as in the barcode request, and
                    // no purchase is sent.
                    WalletKitUtil.addLog(LOG_TAG, "performRequestBarcodeData catch errorCode - " + e.getCode());

                    // Update error with the SSError object
                    error = e;
                }

                if (error != null) {
                    // Post process request error
                    WalletKitUtil.addLog(LOG_TAG, "performRequestBarcodeData onError code - " + error.getCode());
                    postProcessServiceError(currentType, error);
                }
                else{
                    // Create DAO object
                    InAppPurchaseDAO dao = new InAppPurchaseDAO();
                    // Only the card id is shared with the lookup above; amount, charge type, mid,
                    // tid, EPP settings, wallet id and access token are copied from the caller's
                    // VO, and the location is read from the location service at send time.
                    dao.setCardId(inAppPurchaseVO.getCardId());
                    dao.setLatitude(WalletKitUtil.getLocationServiceHandler().getLatitude());
                    dao.setLongitude(WalletKitUtil.getLocationServiceHandler().getLongitude());
                    dao.setAmount(inAppPurchaseVO.getAmount());
                    dao.setChargeType(inAppPurchaseVO.getChargeType());
                    dao.setMid(inAppPurchaseVO.getMid());
                    dao.setTid(inAppPurchaseVO.getTid());
                    // Instrument and method types are always credit card and in-app, turned into
                    // integer codes with toInteger, whatever the VO holds.
                    dao.setPaymentInstrumentType(InAppPurchaseDAO.SSMobileWalletKitPaymentInstrumentType.toInteger(InAppPurchaseDAO.SSMobileWalletKitPaymentInstrumentType.SSMobileWalletKitPaymentInstrumentTypeCreditCard));
                    dao.setPaymentMethodType(InAppPurchaseDAO.SSMobileWalletKitPaymentMethodType.toInteger(InAppPurchaseDAO.SSMobileWalletKitPaymentMethodType.SSMobileWalletKitPaymentMethodTypeInApp));
                    dao.setEpp(inAppPurchaseVO.isEpp());
                    dao.setEppTenure(inAppPurchaseVO.getEppTenure());
                    dao.setWalletId(inAppPurchaseVO.getWalletId());
                    dao.setAccessToken(inAppPurchaseVO.getAccessToken());

                    // Results and errors come back through the same listener pattern as in
                    // performSyncData.
                    WalletKitServiceHandler.getInstance().performService(currentType, dao, new WalletKitServiceHandlerListener() {
                        @Override
                        public void onResult(SSMobileWalletKitPayloadType type, String result) {
                            // Post process request result
                            postProcessServiceResult(type, result);
                        }

                        @Override
                        public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                        }

                        @Override
                        public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                            // Log the error
                            WalletKitUtil.addLog(LOG_TAG, "performInAppPurchase onError code - " + error.getCode());

                            // Post process request error
                            postProcessServiceError(type, error);
                        }
                    });
                }
            }
        });
    }

    public void performVoidInAppPurchase(final SSVoidInAppPurchaseVO voidInAppPurchaseVO){
        // Voids an earlier purchase by its transaction id; no stored card is read, so the request
        // goes straight to the server after the null check.
        WalletKitUtil.addLog(LOG_TAG, "performVoidInAppPurchase start");

        // Validation
        try {
            WalletKitUtil.checkObjectNullable(voidInAppPurchaseVO);
        }
        catch (NullPointerException e) {
            return;
        }

        // Run in background thread
        SharedHandler.runBgThread(new Runnable() {
            @Override
            public void run() {
                // Initialize the current payload type
                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeVoidInAppPurchase;

                //Create DAO object
                VoidInAppPurchaseDAO dao = new VoidInAppPurchaseDAO();
                // VoidInAppPurchase has no case in SharedModel's switches, so its result reaches
                // the general listener's onRequestCompletion and its errors the general listener's
                // onError.
                dao.setLatitude(WalletKitUtil.getLocationServiceHandler().getLatitude());
                dao.setLongitude(WalletKitUtil.getLocationServiceHandler().getLongitude());
                dao.setMid(voidInAppPurchaseVO.getMid());
                dao.setTid(voidInAppPurchaseVO.getTid());
                dao.setTransactionId(voidInAppPurchaseVO.getTransactionId());
                dao.setAccessToken(voidInAppPurchaseVO.getAccessToken());

                WalletKitServiceHandler.getInstance().performService(currentType, dao, new WalletKitServiceHandlerListener() {
                    @Override
                    public void onResult(SSMobileWalletKitPayloadType type, String result) {
                        // Post process request result
                        postProcessServiceResult(type, result);
                    }

                    @Override
                    public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                    }

                    @Override
                    public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                        // Log the error
                        WalletKitUtil.addLog(LOG_TAG, "performVoidInAppPurchase onError code - " + error.getCode());

                        // Post process request error
                        postProcessServiceError(type, error);
                    }
                });
            }
        });
    }

    // =========================================================================================
    // MARK: - HANDLER METHODS
    // =========================================================================================
    @Override
    protected void postProcessServiceResult(SSMobileWalletKitPayloadType type, String result) {
        // Passes straight to SharedModel, which compares type with currentType before delivering.
        super.postProcessServiceResult(type, result);
    }

    @Override
    protected void postProcessServiceError(SSMobileWalletKitPayloadType type, SSError error) {
        // Passes the error to SharedModel unchanged.
        super.postProcessServiceError(type, error);
    }
}
