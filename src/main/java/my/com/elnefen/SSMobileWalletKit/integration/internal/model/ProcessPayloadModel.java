/*
 * Turns a server response payload into a typed response value object and routes it to the host
 * app's listeners and to the kit's own screens. performProcessPayload hands the payload and
 * transaction key to WalletKitServiceHandler on a background thread. Its listener switches on the
 * payload type, copies DAO fields into a VO, updates stored user data where the type needs it, and
 * then calls postProcessServiceResult or postProcessServiceError. postProcessServiceResult runs on
 * the UI thread: it builds intents from the PAC and ACS values held in instance fields, notifies
 * onResponseCompletion and then clears the ACS fields. Those fields, initVO and inAppPurchaseVO
 * are written in the background callback and read in the UI runnable, so each case must set them
 * before it posts its result. Business errors from the bind-card, OTP, resend-OTP and
 * charge-status flows go to the activity listener, while other non-null errors go to SharedModel.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.model;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitValidationListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandlerListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BindCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.CardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ChargeAppStatusDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InitDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.RemoveCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.SyncDataDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.VoidInAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.ui.SSACSActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSOTPActivity;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandler;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandlerDelegate;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitViewControlManager;
import my.com.elnefen.SSMobileWalletKit.vo.SSBindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSChargeAppStatusVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInAppPurchaseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInitVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSResponseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSSyncDataVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSVoidInAppPurchaseVO;

/**
 * Singleton model that falls back to SharedModel for errors and alert buttons it does not handle
 * itself. It is also the AlertDialogHandlerDelegate for the location alert raised during init.
 */
public class ProcessPayloadModel extends SharedModel implements AlertDialogHandlerDelegate
{

    /**
     * Tag passed to WalletKitUtil.addLog for every log line this class writes.
     */
    private static String LOG_TAG = "ProcessPayloadModel";
    
    /**
     * Global singleton instance of the ProcessPayloadModel.
     */
    private static volatile ProcessPayloadModel instance;

    /**
     * Get the global singleton instance of ProcessPayloadModel.
     * 
     * @return A global single instance of the ProcessPayloadModel
     */
    public static final ProcessPayloadModel getInstance()
    {
        // The first check runs without the lock, so the class monitor is taken only while the
        // instance is still null. Because instance is volatile, a fully built object becomes
        // visible to other threads.
        if (instance == null)
        {
            synchronized (ProcessPayloadModel.class)
            {
                // Second check under the lock: two threads that both saw null at the first check
                // would otherwise each construct an object, and the constructor's assertion would
                // fail for the second.
                if (instance == null)
                {
                    instance = new ProcessPayloadModel();
                }
            }
        }
        return instance;
    }

    /**
     * PAC from the last bind-card, resend-OTP or activate-card response. postProcessServiceResult
     * reads it for the bind-card and resend-OTP intent. It is set back to null only after a
     * successful OTP result, not after each posted result.
     */
    private String localPac = null;
    /**
     * ACS URL from a bind-card or in-app purchase response. postProcessServiceResult copies it
     * into intent extras and then sets it back to null after notifying the listener.
     */
    private String localAcsUrl = null;
    /**
     * Form-encoded query from getAcsQuery. It is null whenever any of its four inputs was empty or
     * encoding failed.
     */
    private String localAcsQuery = null;
    /**
     * Term URL held with the ACS values. It is cleared together with them at the end of
     * postProcessServiceResult.
     */
    private String localAcsTermUrl = null;
    /**
     * 3-D Secure reference from a bind-card or purchase response. It travels in the
     * BIND_CARD_INTENT_THREE_D_REFERENCE_NO extra.
     */
    private String localSecure3dReferenceNo = null;
    
    // kept for the location alert callback
    private SSInitVO initVO = null;
    // kept for the card id passed to the ACS screen
    private SSInAppPurchaseVO inAppPurchaseVO = null;
    
    /**
     * Constructor; asserts that only one instance is created.
     */
    public ProcessPayloadModel()
    {
        // Assert.assertTrue throws AssertionFailedError if the static instance is already set. A
        // direct construction made before getInstance has ever run therefore passes the check.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * Posts the response payload on a background thread and maps the result to a response VO.
     */
    public void performProcessPayload(final String responsePayload, final byte[] transactionKey)
    {
        WalletKitUtil.addLog(LOG_TAG, "performProcessPayload start");
        // Drops VOs left by an earlier payload. This stops the alert callback or the ACS launch
        // from posting or reading a stale init or purchase object.
        initVO= null;
        inAppPurchaseVO = null;
        // Keeps a reference to the model, because inside the anonymous listeners below this refers
        // to the inner class, not to the delegate that showAlert needs.
        final AlertDialogHandlerDelegate alertDelegate = this;
        // The post runs through SharedHandler.runBgThread. Work that touches the UI is moved back
        // by the SharedHandler.runOnUiThread calls inside the post methods.
        SharedHandler.runBgThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The object onResult receives a DAO whose concrete class depends on type. Each
                // case casts result to its class, so a DAO that does not match its type fails with
                // ClassCastException.
                WalletKitServiceHandler.getInstance().performPostService(responsePayload, transactionKey, new WalletKitServiceHandlerListener()
                {
                    
                    @Override
                    public void onResult(final SSMobileWalletKitPayloadType type, Object result)
                    {
                       // Stores the type on the inherited currentType field before any branch
                       // runs. The error path and SharedModel then see which payload was being
                       // processed.
                       ProcessPayloadModel.this.currentType = type;
                        switch (type)
                        {
                            // Init saves the server parameter list, applies the locale and checks
                            // location before it reports success. The result is posted from the
                            // location callback, not at the end of this case.
                            case SSMobileWalletKitPayloadTypeInit: 
                                final InitDAO initDAO = (InitDAO) result;
                                
                                try
                                {
                                    // If saving the parameters throws SSError, the error is
                                    // reported and the case returns. No locale change, init flag
                                    // or location check happens in that case.
                                    WalletKitUserDataHandler.getInstance().updateUserParamSetting(initDAO.getParameterList());
                                } catch (final SSError error)
                                {
                                    ProcessPayloadModel.this.postProcessServiceError(
                                            type, error);
                                    return;
                                }

                                // The locale is set on both the current activity context and the
                                // application context, so resources loaded through either one
                                // follow the updated setting.
                                WalletKitViewControlManager.getInstance().setLocale(
                                        WalletKitApplicationState.getInstance().getCurrentActiveContext());
                                WalletKitViewControlManager.getInstance().setLocale(
                                        WalletKitAPI.getApplicationContext());

                                // initVO is a field rather than a local because
                                // alertDialogHandlerButtonDidClicked posts it later, after the
                                // user dismisses the location alert.
                                initVO = new SSInitVO();
                                initVO.setPayloadType(type);
                                initVO.setMemberId(initDAO.getMemberId());
                                // The location check decides the outcome. On success, init is
                                // flagged as done and initVO is posted at once.
                                WalletKitUtil.checkLocationEnabled(new WalletKitValidationListener()
                                {
                                    
                                    @Override
                                    public void onResult()
                                    {
                                        WalletKitApplicationState.getInstance().setInitSuccess(true);
                                        ProcessPayloadModel.this.postProcessServiceResult(type, initVO);
                                    }
                                    
                                    @Override
                                    public void onError(SSError error)
                                    {
                                        if (WalletKitAPI.getLogger().isDebugEnabled()) {
                                            WalletKitAPI.getLogger().debug("Error location validation");
                                        }
                                        try
                                        {
                                            // With geolocation enabled in the saved settings, a
                                            // failed location check is fatal: user data is cleared
                                            // and the error is reported. Otherwise init still
                                            // counts as successful, and an OK alert is shown. The
                                            // result is then posted only after the tap, through
                                            // alertDialogHandlerButtonDidClicked.
                                            if (WalletKitUserDataHandler.getInstance().isEnableGeoLocation())
                                            {
                                                WalletKitUserDataHandler.getInstance().clearUserData();
                                                ProcessPayloadModel.this.postProcessServiceError(type, error);
                                            }
                                            else
                                            {
                                                WalletKitApplicationState.getInstance().setInitSuccess(true);
                                                // The value 1001 passed here is the same value that
                                                // alertDialogHandlerButtonDidClicked compares
                                                // buttonId against before it posts initVO.
                                                AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(), (AlertDialogHandlerDelegate)alertDelegate, AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction, 1001, error.getTitle(), 
                                                        error.getMessage(),
                                                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK), null);
                                            }
                                        } catch (SSError e)
                                        {
                                             // isEnableGeoLocation or clearUserData can themselves
                                             // throw SSError. That error is reported in place of
                                             // the location error.
                                             ProcessPayloadModel.this.postProcessServiceError(type, e);
                                        }
                                        
                                    }
                                });
                              
                                
                                break;
                                
                            case SSMobileWalletKitPayloadTypeBindCard: {
                                final BindCardDAO bindCardDAO = (BindCardDAO) result;
                                
                                // The response is rejected with application error 9996 only when
                                // PAC, ACS URL and 3-D Secure reference are all empty. Any single
                                // one being present lets it through. For example, an ACS URL with
                                // an empty PAC still builds a VO.
                                if (StringFormatUtil.isEmptyString(bindCardDAO.getPac()) &&
                                        StringFormatUtil.isEmptyString(bindCardDAO.getAcsUrl()) &&
                                        StringFormatUtil.isEmptyString(bindCardDAO.getSecure3dRefNo()))
                                {
                                    ProcessPayloadModel.this.postProcessServiceError(type, new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null));
                                }
                                else
                                {
                                    final SSBindCardVO bindCardVO = new SSBindCardVO();
                                    bindCardVO.setPayloadType(type);
                                    bindCardVO.setMemberId(bindCardDAO.getMemberId());
                                    bindCardVO.setPac(bindCardDAO.getPac());
                                    bindCardVO.setSecure3dRefNo(bindCardDAO.getSecure3dRefNo());
                                    bindCardVO.setAcsUrl(bindCardDAO.getAcsUrl());
                                    // query stays null when getAcsQuery finds an empty input or
                                    // the encoding throws. The VO and localAcsQuery then carry
                                    // null.
                                    String query = null;
                                    try
                                    {
                                        query = getAcsQuery(bindCardDAO.getTermUrl(), bindCardDAO.getPaReq(), bindCardDAO.getMd(), bindCardDAO.getProgressPage());
                                    }
                                    catch (UnsupportedEncodingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    bindCardVO.setAcsQuery(query);
                                    // The values are copied into fields because
                                    // postProcessServiceResult builds its intent from the fields,
                                    // not from the VO it receives.
                                    localPac = bindCardDAO.getPac();
                                    localAcsUrl = bindCardVO.getAcsUrl();
                                    localAcsQuery = bindCardVO.getAcsQuery();
                                    localAcsTermUrl = bindCardDAO.getTermUrl();
                                    localSecure3dReferenceNo = bindCardVO.getSecure3dRefNo();
                                    ProcessPayloadModel.this.postProcessServiceResult(type, bindCardVO);
                                }
                                break;
                            }
                            
                            case SSMobileWalletKitPayloadTypeOTP: {
                                // OTP requires a card with at least one barcode. If the card is
                                // missing, its barcode list is null or the list is empty, the
                                // result is error 9996.
                                final OtpDAO otpDAO = (OtpDAO) result;

                                // check if card info exist
                                final CardDAO card = otpDAO.getCard();
                                if (card == null || card.getBarcodeList() == null || card.getBarcodeList().size() == 0)
                                {
                                    ProcessPayloadModel.this.postProcessServiceError(type, new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null));
                                }
                                else
                                {
                                    SSCardVO cardVO = null;
                                    if (card != null)
                                    {
                                        cardVO = new SSCardVO();
                                        cardVO.setCardId(card.getCardId());
                                        cardVO.setIssuerName(card.getIssuerName());
                                        cardVO.setMaskedPAN(card.getMaskedPan());
                                        cardVO.setExpiryDate(card.getExpiryDate());
                                        cardVO.setStatus(card.getStatus());
                                    }

                                    final SSBindCardVO bindCardVO = new SSBindCardVO();
                                    bindCardVO.setPayloadType(type);
                                    bindCardVO.setMemberId(otpDAO.getMemberId());
                                    bindCardVO.setCard(cardVO);

                                    try
                                    {
                                        // The card is stored against the member before the result
                                        // is posted. If storing throws, only the error is reported
                                        // and localPac keeps its value.
                                        WalletKitUserDataHandler.getInstance().updateUserCardData(otpDAO.getMemberId(), card);
                                    } catch (final SSError error)
                                    {
                                        ProcessPayloadModel.this.postProcessServiceError(
                                                type, error);
                                        return;
                                    }

                                    ProcessPayloadModel.this.postProcessServiceResult(type, bindCardVO);

                                    // reset
                                    localPac = null;
                                }
                                
                                break;
                            }

                            case SSMobileWalletKitPayloadTypeResendOTP: {
                                // Resend OTP requires a non-empty new PAC. The PAC is stored in
                                // localPac so that the intent built on the UI thread carries it,
                                // and only the PAC extra is filled for this type.
                                final OtpDAO otpDAO = (OtpDAO) result;
                                
                                if (StringFormatUtil.isEmptyString(otpDAO.getPac())) {
                                    ProcessPayloadModel.this.postProcessServiceError(type, new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null));
                                } else {
                                    final SSBindCardVO bindCardVO = new SSBindCardVO();
                                    bindCardVO.setPayloadType(type);
                                    bindCardVO.setMemberId(otpDAO.getMemberId());
                                    bindCardVO.setPac(otpDAO.getPac());
                                    localPac = otpDAO.getPac();
                                    
                                    ProcessPayloadModel.this.postProcessServiceResult(type, bindCardVO);
                                }

                                
                                break;
                            }

                            case SSMobileWalletKitPayloadTypeSyncData: {
                                // Each CardDAO becomes an SSCardVO in the same order. A null list
                                // from the server leaves cardList null rather than empty.
                                final SyncDataDAO syncDataDAO = (SyncDataDAO) result;

                                ArrayList<SSCardVO> cardList = null;
                                if (syncDataDAO.getCardList() != null) {
                                    cardList = new ArrayList<SSCardVO>();
                                    for (final CardDAO cardDAO : syncDataDAO.getCardList()) {
                                        final SSCardVO cardVO = new SSCardVO();
                                        cardVO.setCardId(cardDAO.getCardId());
                                        cardVO.setMaskedPAN(cardDAO.getMaskedPan());
                                        cardVO.setIssuerName(cardDAO.getIssuerName());
                                        cardVO.setExpiryDate(cardDAO.getExpiryDate());
                                        cardVO.setStatus(cardDAO.getStatus());

                                        cardList.add(cardVO);
                                    }
                                }

                                final SSSyncDataVO syncDataVO = new SSSyncDataVO();
                                syncDataVO.setPayloadType(type);
                                syncDataVO.setMemberId(syncDataDAO.getMemberId());
                                syncDataVO.setCardList(cardList);

                                try
                                {
                                    // The stored user data receives the DAO list, not the
                                    // converted VOs. If the save throws, the error is reported and
                                    // no sync result is posted.
                                    WalletKitUserDataHandler.getInstance().setCardList(syncDataDAO.getCardList());
                                } catch (final SSError error)
                                {
                                    ProcessPayloadModel.this.postProcessServiceError(
                                            type, error);
                                    return;
                                }

                                ProcessPayloadModel.this.postProcessServiceResult(type, syncDataVO);
                                break;
                            }
                            
                            case SSMobileWalletKitPayloadTypeInAppPurchase: {
                                // The purchase VO is kept in a field, so the UI step can read its
                                // card id for the CHARGE_APP_INTENT_CARD_ID extra when it opens
                                // SSACSActivity.
                                final InAppPurchaseDAO inAppPurchaseDAO = (InAppPurchaseDAO) result;
                                
                                inAppPurchaseVO = new SSInAppPurchaseVO();
                                inAppPurchaseVO.setPayloadType(type);
                                inAppPurchaseVO.setMemberId(inAppPurchaseDAO.getMemberId());
                                inAppPurchaseVO.setCardId(inAppPurchaseDAO.getCardId());
                                inAppPurchaseVO.setTransactionId(inAppPurchaseDAO.getTransactionId());
                                inAppPurchaseVO.setApprovalCode(inAppPurchaseDAO.getApprovalCode());
                                inAppPurchaseVO.setRedemptionPaidAmount(inAppPurchaseDAO.getRedemptionPaidAmount());
                                inAppPurchaseVO.setRedemptionAmount(inAppPurchaseDAO.getRedemptionAmount());
                                inAppPurchaseVO.setRedemptionPoints(inAppPurchaseDAO.getRedemptionPoints());
                                inAppPurchaseVO.setSecure3dRefNo(inAppPurchaseDAO.getSecure3dRefNo());
                                inAppPurchaseVO.setAcsUrl(inAppPurchaseDAO.getAcsUrl());
                                inAppPurchaseVO.setDownPaymentAmount(inAppPurchaseDAO.getDownPaymentAmount());
                                inAppPurchaseVO.setMonthlyTrxAmount(inAppPurchaseDAO.getMonthlyTrxAmount());
                                inAppPurchaseVO.setWalletId(inAppPurchaseDAO.getWalletId());

                                String query = null;
                                try
                                {
                                    // Uses the same four-part ACS query as bind card. A null query
                                    // is kept as is.
                                    query = getAcsQuery(inAppPurchaseDAO.getTermUrl(), inAppPurchaseDAO.getPaReq(), inAppPurchaseDAO.getMd(), inAppPurchaseDAO.getProgressPage());
                                }
                                catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }
                                inAppPurchaseVO.setAcsQuery(query);
                                // localPac is left untouched here; only the four ACS fields are
                                // refreshed for the purchase flow.
                                localAcsUrl = inAppPurchaseVO.getAcsUrl();
                                localAcsQuery = inAppPurchaseVO.getAcsQuery();
                                localAcsTermUrl = inAppPurchaseDAO.getTermUrl();
                                localSecure3dReferenceNo = inAppPurchaseVO.getSecure3dRefNo();

                                ProcessPayloadModel.this.postProcessServiceResult(type, inAppPurchaseVO);

                                break;
                            }

                            case SSMobileWalletKitPayloadTypeRemoveCard: {
                                // Remove card deletes the card from stored data first. The posted
                                // result carries only the member id and an SSCardVO holding the
                                // removed card id.
                                final RemoveCardDAO removeCardDAO = (RemoveCardDAO) result;

                                try
                                {
                                    WalletKitUserDataHandler.getInstance().removeCard(removeCardDAO.getCardId());
                                } catch (final SSError error)
                                {
                                    ProcessPayloadModel.this.postProcessServiceError(
                                            currentType, error);
                                    return;
                                }

                                final SSBindCardVO bindCardVO = new SSBindCardVO();
                                bindCardVO.setPayloadType(type);
                                bindCardVO.setMemberId(removeCardDAO.getMemberId());
                                final SSCardVO cardVO = new SSCardVO();
                                cardVO.setCardId(removeCardDAO.getCardId());
                                bindCardVO.setCard(cardVO);

                                ProcessPayloadModel.this.postProcessServiceResult(type, bindCardVO);

                                break;
                            }
                            
                            case SSMobileWalletKitPayloadTypeVoidInAppPurchase: {
                                // Void purchase maps the member and transaction ids straight
                                // through and changes no stored data.
                                final VoidInAppPurchaseDAO voidInAppPurchaseDAO = (VoidInAppPurchaseDAO) result;
                                
                                SSVoidInAppPurchaseVO voidInAppPurchaseVO = new SSVoidInAppPurchaseVO();
                                voidInAppPurchaseVO.setPayloadType(type);
                                voidInAppPurchaseVO.setMemberId(voidInAppPurchaseDAO.getMemberId());
                                voidInAppPurchaseVO.setTransactionId(voidInAppPurchaseDAO.getTransactionId());

                                ProcessPayloadModel.this.postProcessServiceResult(type, voidInAppPurchaseVO);
                                
                                break;
                            }
                            
                            case SSMobileWalletKitPayloadTypeChargeAppStatus: {
                                // Charge status copies member, card, transaction and approval code
                                // into the VO. On the UI thread it only notifies the activity
                                // listener.
                                ChargeAppStatusDAO chargeAppStatusDAO = (ChargeAppStatusDAO) result;
                                
                                SSChargeAppStatusVO chargeAppStatusVO = new SSChargeAppStatusVO();
                                chargeAppStatusVO.setPayloadType(type);
                                chargeAppStatusVO.setMemberId(chargeAppStatusDAO.getMemberId());
                                chargeAppStatusVO.setCardId(chargeAppStatusDAO.getCardId());
                                chargeAppStatusVO.setTransactionId(chargeAppStatusDAO.getTransactionId());
                                chargeAppStatusVO.setApprovalCode(chargeAppStatusDAO.getApprovalCode());
                                
                                ProcessPayloadModel.this.postProcessServiceResult(type, chargeAppStatusVO);

                                break;
                            }
                            
                            case SSMobileWalletKitPayloadTypeActivateCard: {
                                // Activate card is parsed as a BindCardDAO. An empty PAC gives
                                // error 9996; otherwise the PAC is posted, and
                                // postProcessServiceResult opens SSOTPActivity with it.
                                final BindCardDAO otpDAO = (BindCardDAO) result;
                                
                                if (StringFormatUtil.isEmptyString(otpDAO.getPac())) {
                                    ProcessPayloadModel.this.postProcessServiceError(type, new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9996", null, null, null, null));
                                } else {
                                    final SSBindCardVO bindCardVO = new SSBindCardVO();
                                    bindCardVO.setPayloadType(type);
                                    bindCardVO.setMemberId(otpDAO.getMemberId());
                                    bindCardVO.setPac(otpDAO.getPac());
                                    localPac = otpDAO.getPac();
                                    
                                    ProcessPayloadModel.this.postProcessServiceResult(type, bindCardVO);
                                }
                                
                                break;
                            }
                            
                            // Types without a case post neither a result nor an error, so the host
                            // listener receives no completion for them.
                            default:
                                break;
                        }
                    }
                    
                    @Override
                    public void onResult(SSMobileWalletKitPayloadType type, String result)
                    {
                        
                    }
                    
                    @Override
                    public void onError(final SSMobileWalletKitPayloadType type, SSError error)
                    {
                        // Service failures record the type as well before they are forwarded,
                        // matching the success path.
                        ProcessPayloadModel.this.currentType = type;
                        ProcessPayloadModel.this.postProcessServiceError(type, error);
                    }
                    
                });
            }
        });
    }

   
    
    /**
     * Everything here runs on the UI thread. Some types first hand an intent to the activity
     * listener or start a kit activity. After that, every type reaches onResponseCompletion, and
     * the ACS fields are cleared.
     */
    @Override
    protected void postProcessServiceResult(final SSMobileWalletKitPayloadType type, final SSResponseVO responseVO)
    {
        SharedHandler.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                switch (type) {
                // Bind card and resend OTP share one intent, and the PAC is always added to it.
                // The ACS extras and a next-step type of OTP are added only for bind card, so a
                // resend intent carries just the PAC.
                case SSMobileWalletKitPayloadTypeBindCard:
                case SSMobileWalletKitPayloadTypeResendOTP:
                    Intent smInputPin = new Intent();
                    smInputPin.putExtra("BIND_CARD_INTENT_PAC", localPac);
                    
                    if (type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard) {
                        smInputPin.putExtra("BIND_CARD_INTENT_ACS_URL", localAcsUrl);
                        smInputPin.putExtra("BIND_CARD_INTENT_ACS_QUERY", localAcsQuery);
                        smInputPin.putExtra("BIND_CARD_INTENT_ACS_TERM_URL", localAcsTermUrl);
                        smInputPin.putExtra("BIND_CARD_INTENT_THREE_D_REFERENCE_NO", localSecure3dReferenceNo);
                        smInputPin.putExtra("BIND_CARD_INTENT_CURRENT_TYPE", SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP);
                    }
                    // The activity listener is optional. When it is null, the intent is not
                    // delivered anywhere and only onResponseCompletion fires.
                    if (WalletKitApplicationState.getInstance().getActivityListener() != null) {
                        WalletKitApplicationState.getInstance().getActivityListener().onSSActivityResult(type, smInputPin);
                    }
                    break;
                // OTP and charge status notify the activity listener with no intent, since their
                // data is already in responseVO.
                case SSMobileWalletKitPayloadTypeOTP:
                case SSMobileWalletKitPayloadTypeChargeAppStatus:
                    if (WalletKitApplicationState.getInstance().getActivityListener() != null) {
                        WalletKitApplicationState.getInstance().getActivityListener().onSSActivityResult(type, null);
                    }
                    break;
                    
                case SSMobileWalletKitPayloadTypeInAppPurchase:
                    // SSACSActivity opens only when the purchase response had a non-empty ACS URL.
                    // Otherwise the purchase completes through onResponseCompletion alone. The
                    // next-step type given to the ACS screen is ChargeAppStatus.
                    if (!StringFormatUtil.isEmptyString(localAcsUrl))
                    {
                        Intent acsActivity = new Intent(WalletKitApplicationState.getInstance().getDesign().getParentActivity(), SSACSActivity.class);
                        acsActivity.putExtra("BIND_CARD_INTENT_ACS_URL", localAcsUrl);
                        acsActivity.putExtra("BIND_CARD_INTENT_ACS_QUERY", localAcsQuery);
                        acsActivity.putExtra("BIND_CARD_INTENT_ACS_TERM_URL", localAcsTermUrl);
                        acsActivity.putExtra("BIND_CARD_INTENT_THREE_D_REFERENCE_NO", localSecure3dReferenceNo);
                        acsActivity.putExtra("BIND_CARD_INTENT_CURRENT_TYPE", SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus);
                        acsActivity.putExtra("CHARGE_APP_INTENT_CARD_ID", inAppPurchaseVO.getCardId());
                        WalletKitApplicationState.getInstance().getDesign().getParentActivity().startActivity(acsActivity);
                    }

                    break;
                case SSMobileWalletKitPayloadTypeActivateCard:
                    Intent intent = new Intent(WalletKitApplicationState.getInstance().getDesign().getParentActivity(), SSOTPActivity.class);
                    // The activate-card case always posts an SSBindCardVO, so the cast holds for
                    // that path. A null VO skips starting SSOTPActivity.
                    final SSBindCardVO vo = (SSBindCardVO) responseVO;
                    if (vo != null) {
                        intent.putExtra("BIND_CARD_INTENT_PAC", vo.getPac());
                        
                        WalletKitApplicationState.getInstance().getDesign().getParentActivity().startActivity(intent);
                    }
                    break;

                default:
                    break;
                }
                
                // Runs for every type after the switch. A listener must already be registered in
                // WalletKitApplicationState for this call to succeed.
                WalletKitApplicationState.getInstance().getListener().onResponseCompletion(responseVO);
                // The ACS values are reset after each result, so a later payload that does not set
                // them finds them null instead of stale. localPac is not reset here.
                localAcsUrl = null;
                localAcsQuery = null;
                localAcsTermUrl = null;
                localSecure3dReferenceNo = null;
            }
        });
    }

    /**
     * A null error is ignored, with no log and no callback. For a non-null error the branch below
     * picks between the activity listener and SharedModel.
     */
    @Override
    protected void postProcessServiceError(final SSMobileWalletKitPayloadType type, final SSError error)
    {
        // Sets currentType again, because this method is also reached from the init location
        // callback and the alert path.
        currentType = type;
        if (error != null)
        {
            WalletKitUtil.addLog(LOG_TAG, "postProcessServiceError (" + type.name() + ") errorCode - " + error.getCode());
            
            // Only SSErrorTypeBusiness errors from bind card, OTP, resend OTP or charge status
            // take this route. For example, a business error during sync or a non-business error
            // during OTP falls through to SharedModel.
            if (error.getType() == SSErrorType.SSErrorTypeBusiness && (type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard || 
                    type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP || 
                            type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeResendOTP || 
                            type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus))
            {
                // The error is saved as lastError before the UI hop, so it is already stored when
                // onSSActivityError runs.
                WalletKitApplicationState.getInstance().setLastError(error);
                SharedHandler.runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        // Without an activity listener, the business error is only kept in
                        // lastError and no callback fires.
                        if (WalletKitApplicationState.getInstance().getActivityListener() != null)
                        {
                            WalletKitApplicationState.getInstance().getActivityListener().onSSActivityError(type, error);
                        }
                    }
                });
            }
            else
            {
                super.postProcessServiceError(type, error);
            }
        }
    }
    
    /**
     * Builds the form body for the ACS screen from four values, each encoded with URLEncoder in
     * UTF-8. For example, termUrl "a/b c", paReq "x", md "1" and progressPage "p" give
     * "TermUrl=a%2Fb+c&PaReq=x&MD=1&progressPage=p".
     */
    private String getAcsQuery(final String termUrl, final String paReq, final String md, final String progressPage) throws UnsupportedEncodingException
    {
        String result = null;
        
        // All four inputs must be non-empty, otherwise the result is null. A response that lacks
        // only progressPage therefore yields no query at all.
        if (!StringFormatUtil.isEmptyString(termUrl) && 
                !StringFormatUtil.isEmptyString(paReq) && 
                !StringFormatUtil.isEmptyString(md) && 
                !StringFormatUtil.isEmptyString(progressPage))
        {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException. UTF-8
            // is a charset every Java platform must support.
            result = String.format("%s=%s&%s=%s&%s=%s&%s=%s", "TermUrl", URLEncoder.encode(termUrl, "UTF-8"), "PaReq", URLEncoder.encode(paReq, "UTF-8"), "MD", URLEncoder.encode(md, "UTF-8"), "progressPage", URLEncoder.encode(progressPage, "UTF-8"));
        }
        return result;
    }

    @Override
    public void alertDialogHandlerButtonDidClicked(int alertType, int buttonId)
    {
        // 1001 matches the value given to showAlert for the init location alert. That button posts
        // the saved initVO as the init result, and any other button is left to SharedModel.
        if (buttonId == 1001)
        {
            postProcessServiceResult(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInit, initVO);
        }
        else
        {
            super.alertDialogHandlerButtonDidClicked(alertType, buttonId);
        }
    }
}
