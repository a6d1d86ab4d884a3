/*
 * Bridges the app and a card-wallet SDK for one signed-in user: it starts the SDK session, syncs
 * the card list, binds and removes cards, and runs prepaid top-ups. Most flows follow one pattern.
 * The SDK hands back a request payload, a worker thread sends it to a JniUtil native call with
 * LoginManager's tokens, and the JSON result (RtCode, RtMsg, Content.RespPayload) is fed back
 * through processPayload. The SDK's response callback then updates the shared init status, cached
 * cards, default card ID or tracking number, and results reach the WalletDataListener on the UI
 * thread. Init(activity) must run before any other use.
 */
package com.weltero.etc.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletBindCardListener;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKit;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKitListener;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletPaymentListener;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.vo.SSBindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSButton;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardInfoVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSChargeAppStatusVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSFont;
import my.com.elnefen.SSMobileWalletKit.vo.SSInAppPurchaseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInitVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSResponseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSSyncDataVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSTextField;
import my.com.elnefen.SSMobileWalletKit.vo.SSTopBar;

import org.json.JSONObject;

/**
 * One instance holds the wallet state for the current user. Only initWallet and syncWallet take
 * the instance lock. Every other method and SDK callback reads and writes the card list and
 * default card ID directly, from whichever thread it runs on.
 */
public class WalletManager
{
    // 0: not ready, 1: ready pending, 2: ready
    private static final int WALLET_INIT_STATUS_NOT_READY = 0;
    private static final int WALLET_INIT_STATUS_PENDING = 1;
    private static final int WALLET_INIT_STATUS_READY = 2;

    /**
     * Created lazily by getInstance and dropped by UnInit. It is neither volatile nor guarded by a
     * lock.
     */
    private static WalletManager m_instance = null;
    private Activity m_activity = null;
    /**
     * Written from SDK callbacks and worker threads, and read inside the synchronized blocks of
     * initWallet and syncWallet. The volatile keyword makes a READY or NOT_READY written by a
     * callback visible to the next entry call.
     */
    private volatile int m_iWalletInitStatus = WALLET_INIT_STATUS_NOT_READY;
    /**
     * Cache of the wallet's cards. A successful sync clears and refills it, bind OTP and
     * single-card removal edit it in place, and getWalletCardInfo hands out this same list rather
     * than a copy.
     */
    private ArrayList<SSCardVO> m_alSyncCardInfo = new ArrayList<SSCardVO>();
    /**
     * Card ID of the default card, or null. Every lookup against card IDs compares it
     * case-insensitively.
     */
    private String m_strDefaultCardID = null;
    /**
     * Set by creditPrepaidDidSubmit from the server's TrackingNumber. It is read when the purchase
     * screen submits its OTP, so it always refers to the most recent top-up request.
     */
    private String m_strTrackingNumber = null;

    /**
     * Passed to SDK init as the merchant key. The merchant ID and terminal ID below go on every
     * in-app purchase.
     */
    private String m_strMerchantKey = "YOUR_MERCHANT_KEY";
    private String m_strMerchantID = "YOUR_MERCHANT_ID";
    private String m_strTerminalID = "YOUR_TERMINAL_ID";
    /**
     * Each listener call checks that both this field and m_activity are non-null, then posts the
     * call to the UI thread. Most posted runnables read this field again when they run, not when
     * they are queued.
     */
    private WalletDataListener m_listener = null;

    /**
     * Return values of getIssuerOrganization.
     */
    public static final int ORGANIZATION_VISA = 0;
    public static final int ORGANIZATION_MASTER = 1;
    public static final int ORGANIZATION_JCB = 2;
    public static final int ORGANIZATION_UNKNOWN = -1;

    /**
     * True from the first getInstance or Init until UnInit.
     */
    public static boolean instanceAlive()
    {
        return m_instance!=null;
    }

    /**
     * Creates the instance without storing an activity. Calling this before Init leaves m_activity
     * null for good, because Init then returns early.
     */
    public static WalletManager getInstance()
    {
        if(m_instance==null)
        {
            m_instance = new WalletManager();
        }
        return m_instance;
    }

    /**
     * Does nothing if an instance already exists, whether Init or getInstance created it. For
     * example, getInstance() followed by Init(a) never stores a.
     */
    public static void Init(Activity activity)
    {
        if(m_instance != null)
        {
            return;
        }
        getInstance().init(activity);
    }

    /**
     * Drops the singleton after calling uninit. The next Init builds a fresh instance with status
     * NOT_READY, an empty card list and no listener.
     */
    public static void UnInit()
    {
        if(m_instance == null)
        {
            return;
        }
        getInstance().uninit();
        m_instance = null;
    }

    /**
     * The stored activity supplies the SDK context, colour resources and runOnUiThread for every
     * listener callback and alert.
     */
    private void init(Activity activity)
    {
        m_activity = activity;
    }

    public void setListener(WalletDataListener listener)
    {
        m_listener = listener;
    }


    /**
     * Runs off the caller's thread and holds the instance lock while initWalletSDK runs. Only
     * NOT_READY starts an init, so a call while PENDING or READY does nothing. The SDK callbacks
     * arrive later and change the status outside this lock.
     */
    public void initWallet()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (WalletManager.this)
                {
                    if(m_iWalletInitStatus == WALLET_INIT_STATUS_NOT_READY)
                    {
                        initWalletSDK();
                    }
                }
            }
        }).start();
    }

    /**
     * With status NOT_READY this starts an init and does not sync. The caller must call syncWallet
     * again after onWalletInitSuccess. For example, the first syncWallet on a fresh instance
     * yields only the init callbacks, and a second call with status READY performs the sync. While
     * PENDING nothing happens.
     */
    public void syncWallet()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (WalletManager.this)
                {
                    if(m_iWalletInitStatus == WALLET_INIT_STATUS_NOT_READY)
                    {
                        initWalletSDK();
                    }
                    else if(m_iWalletInitStatus == WALLET_INIT_STATUS_READY)
                    {
                        syncWalletData();
                    }
                }
            }
        }).start();
    }

    /**
     * Accepts null to clear the default.
     */
    public void setDefaultCardID(String strCardID)
    {
        m_strDefaultCardID = strCardID;
        LogUtil.log("default card id " + m_strDefaultCardID);
    }

    public String getDefaultCardID()
    {
        return m_strDefaultCardID;
    }

    /**
     * Linear scan of the cached cards for a case-insensitive ID match. Returns null when no
     * default ID is set, or when the ID (for example one the server sent as DefCardID) is not
     * among the cached cards.
     */
    public SSCardVO getDefaultCardVO()
    {
        if(TextUtils.isEmpty(m_strDefaultCardID)==true)
        {
            return null;
        }

        for(int idx=0;idx<m_alSyncCardInfo.size();idx++)
        {
            SSCardVO cardVO = m_alSyncCardInfo.get(idx);
            if(cardVO.getCardId().compareToIgnoreCase(m_strDefaultCardID)==0)
            {
                return cardVO;
            }
        }

        return null;
    }

    /**
     * Count of cached cards, which is 0 before the first successful sync.
     */
    public int getWalletCardCount()
    {
        return m_alSyncCardInfo.size();
    }

    /**
     * Returns the live cache. A caller that edits it changes what getDefaultCardVO and the removal
     * methods see, and the next sync clears it in place.
     */
    public ArrayList<SSCardVO> getWalletCardInfo()
    {
        return m_alSyncCardInfo;
    }

    /**
     * Resetting to NOT_READY lets the next initWallet or syncWallet start a new SDK init,
     * including after an init left the status PENDING. The tracking number and listener are left
     * as they are.
     */
    public void clearWallet()
    {
        m_iWalletInitStatus = WALLET_INIT_STATUS_NOT_READY;
        m_strDefaultCardID = null;
        m_alSyncCardInfo.clear();
    }

    /**
     * Classifies a card number prefix by checking in order: first digit 4, then the two-digit
     * prefix in 51..55, then the four-digit prefix in 1800..2131 or 3528..3589. Examples: "4111…"
     * gives VISA, "5312…" gives 53 and MASTER, "3530…" gives 35 (no) then 3530 and JCB, "6011…"
     * gives UNKNOWN. strIID must be non-empty, and must hold at least four characters unless it
     * starts with '4', or charAt or substring throws.
     */
    public int getIssuerOrganization(String strIID)
    {
        if(strIID.charAt(0)=='4')
        {
            return ORGANIZATION_VISA;
        }

        int iPrefix = 0;
        // The two-digit check runs before the four-digit one, so "5300" is MASTER before any JCB
        // range is tried.
        iPrefix = NumberUtil.stringToInt(strIID.substring(0, 2));
        if(iPrefix>=51 && iPrefix<=55)
        {
            return ORGANIZATION_MASTER;
        }

        // How NumberUtil.stringToInt treats non-digit text decides which range, if any, such a
        // prefix falls into.
        iPrefix = NumberUtil.stringToInt(strIID.substring(0, 4));
        if((iPrefix>=1800 && iPrefix<=2131)
            || (iPrefix>=3528 && iPrefix<=3589))
        {
            return ORGANIZATION_JCB;
        }

        return ORGANIZATION_UNKNOWN;
    }


    /**
     * Only the synchronous part runs under the caller's lock. The SDK callbacks that follow set
     * the final status: READY on success, NOT_READY on any reported failure.
     */
    private void initWalletSDK()
    {
        try
        {
            // Any language whose code starts with Locale.CHINESE's "zh" is kept, and every other
            // language becomes "en". For example, "ms" gives "en".
            String strLang = Locale.getDefault().getLanguage();
            if(strLang.startsWith(Locale.CHINESE.getLanguage())==false)
                strLang = Locale.ENGLISH.getLanguage();
            SSConfigVO ssConfigVO = new SSConfigVO();
            // m_activity is used here before the status changes. A null activity throws into the
            // catch below and the status stays NOT_READY, so a later call can retry.
            ssConfigVO.setApplicationContext(m_activity.getApplicationContext());
            ssConfigVO.setEnableLogging(AppDefine.ENABLE_LOGGING);
            ssConfigVO.setApplicationLocale(strLang);

            // Set before the SDK call so that initWallet or syncWallet calls queued on the lock
            // see PENDING and skip. If SDK init throws after this point, the catch only prints,
            // and the status stays PENDING until clearWallet.
            m_iWalletInitStatus = WALLET_INIT_STATUS_PENDING;
            LogUtil.log("Wallet: initWalletSDK " + LoginManager.getInstance().getWalletUserAccountID());
            // The SDK is initialised with the merchant key and the wallet member ID. Its request
            // payload comes back through onRequestCompletion.
            SSMobileWalletKit.init(m_activity, m_strMerchantKey, LoginManager.getInstance().getWalletUserAccountID(), ssConfigVO, new SSMobileWalletKitListener() {
                @Override
                public void onRequestCompletion(String payload) {
                    LogUtil.log("Wallet: onRequestCompletion init ok " + payload);
                    // An empty payload means no server round trip takes place. The status goes
                    // straight to READY, but no onWalletInitSuccess is posted, so a caller waiting
                    // on the listener hears nothing in this case.
                    if(TextUtils.isEmpty(payload)==true)
                    {
                        m_iWalletInitStatus = WALLET_INIT_STATUS_READY;
                        return;
                    }
                    // The native exchange runs on a new thread, so the SDK callback returns at
                    // once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The native call gets the user's smart token, the account ID and the
                            // SDK payload, and returns a JSON string that is parsed below.
                            String strRet =  JniUtil.native_initWallet(m_activity, LoginManager.getInstance().getUserSmartToken(),
                                    LoginManager.getInstance().getUserAccountID(), payload);
                            JSONObject retJObj = null;
                            try
                            {
                                retJObj = new JSONObject(strRet);
                            }
                            catch (Exception e)
                            {
                                // A result that is not JSON puts the status back to NOT_READY and
                                // reports "0000" with the exception text. retJObj stays null, so
                                // the block below is skipped.
                                e.printStackTrace();
                                m_iWalletInitStatus = WALLET_INIT_STATUS_NOT_READY;
                                // The listener is copied into a final local here, so the posted
                                // runnable calls the listener present at failure time even if
                                // setListener changes it before the runnable runs.
                                final WalletDataListener listener = m_listener;
                                if(listener!=null && m_activity!=null)
                                {
                                    m_activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onWalletInitFailed("0000", e.toString());
                                        }
                                    });
                                }
                            }
                            // A "0000" answer that has no Content or an empty RespPayload reports
                            // nothing and leaves the status PENDING. Later initWallet and syncWallet
                            // calls then do nothing until clearWallet resets it.
                            if(retJObj!=null)
                            {
                                // optString returns "" for a missing RtCode. That fails the "0000"
                                // test and goes to the rejection branch with an empty code.
                                String strRespCode = retJObj.optString("RtCode");
                                String strRespMsg = retJObj.optString("RtMsg");
                                if(strRespCode.compareToIgnoreCase("0000") == 0)
                                {
                                    JSONObject contentJObj = retJObj.optJSONObject("Content");
                                    if(contentJObj!=null)
                                    {
                                        String strPayload = contentJObj.optString("RespPayload");
                                        if(TextUtils.isEmpty(strPayload)==false)
                                        {
                                            try
                                            {
                                                // Hands the server's payload back to the SDK, which
                                                // answers through onResponseCompletion with an
                                                // SSInitVO, or through onError.
                                                SSMobileWalletKit.processPayload(m_activity, strPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener() {
                                                    @Override
                                                    public void SSMobileWalletKitShouldSyncData() {

                                                    }

                                                    @Override
                                                    public void onResponseCompletion(SSResponseVO response) {
                                                        // A null response casts to null and is ignored,
                                                        // leaving the status PENDING. A response of another
                                                        // type makes this cast throw inside the SDK
                                                        // callback.
                                                        SSInitVO ssInitVO = (SSInitVO)response;
                                                        if(response!=null && ssInitVO!=null)
                                                        {
                                                            LogUtil.log("Wallet: init sdk success with " + ssInitVO.getMemberId());
                                                            // Only this path marks the session READY and tells
                                                            // the listener init succeeded, apart from the
                                                            // empty-payload shortcut above.
                                                            m_iWalletInitStatus = WALLET_INIT_STATUS_READY;
                                                            final WalletDataListener listener = m_listener;
                                                            if(listener!=null && m_activity!=null)
                                                            {
                                                                m_activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        listener.onWalletInitSuccess();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(SSError error) {
                                                        // NOT_READY lets a later initWallet or syncWallet
                                                        // retry the whole init.
                                                        m_iWalletInitStatus = WALLET_INIT_STATUS_NOT_READY;
                                                        if(m_listener!=null && m_activity!=null)
                                                        {
                                                            m_activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Unlike the parse-failure branch, this reads
                                                                    // m_listener when the runnable runs, not when it is
                                                                    // queued.
                                                                    m_listener.onWalletInitFailed("0000", error.toString());
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                                        LogUtil.log("Wallet: onErrorDialogDismissed");
                                                    }

                                                    @Override
                                                    public void onRequestCompletion(String payload) {

                                                    }
                                                });
                                            }
                                            catch(Exception e)
                                            {
                                                // An exception from processPayload is only printed.
                                                // The status stays PENDING and the listener gets no
                                                // callback.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // A rejected init logs RtMsg, returns to NOT_READY and passes
                                    // the server's own code and message to the listener.
                                    LogUtil.log(strRespMsg);
                                    m_iWalletInitStatus = WALLET_INIT_STATUS_NOT_READY;
                                    if(m_listener!=null && m_activity!=null)
                                    {
                                        m_activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_listener.onWalletInitFailed(strRespCode, strRespMsg);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void onResponseCompletion(SSResponseVO response) {
                    // The outer init listener acts only on request completion and errors. Its
                    // response callback just logs.
                    LogUtil.log("Wallet: onResponseCompletion");
                }

                @Override
                public void onError(SSError error) {
                    LogUtil.log("Wallet: onError");
                    m_iWalletInitStatus = WALLET_INIT_STATUS_NOT_READY;
                    if(m_listener!=null && m_activity!=null)
                    {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_listener.onWalletInitFailed("0000", error.toString());
                            }
                        });
                    }
                }

                @Override
                public void SSMobileWalletKitShouldSyncData() {
                    LogUtil.log("Wallet: SSMobileWalletKitShouldSyncData");
                }

                @Override
                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                    LogUtil.log("Wallet: onErrorDialogDismissed");
                }
            });
        }
        catch(Exception e)
        {
            // Swallows anything thrown while building the config or calling SDK init. The status
            // is whatever the code reached, NOT_READY before the SDK call or PENDING after it.
            e.printStackTrace();
        }
    }

    /**
     * Runs without the instance lock when it is reached from an SSMobileWalletKitShouldSyncData
     * callback. Only the call from syncWallet holds the lock. The init status is not read or
     * changed here.
     */
    private void syncWalletData()
    {
        try
        {
            LogUtil.log("Wallet: syncWalletData " + LoginManager.getInstance().getWalletUserAccountID());
            // The SDK produces a sync request payload for the wallet member and returns it through
            // onRequestCompletion.
            SSMobileWalletKit.syncData(m_activity, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener() {
                @Override
                public void onRequestCompletion(String payload) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike init, this native call also receives the wallet user account
                            // ID along with the token, account ID and payload.
                            String strRet =  JniUtil.native_syncWallet(m_activity, LoginManager.getInstance().getUserSmartToken(),
                                    LoginManager.getInstance().getUserAccountID(), LoginManager.getInstance().getWalletUserAccountID(), payload);
                            JSONObject retJObj = null;
                            try
                            {
                                retJObj = new JSONObject(strRet);
                            }
                            catch (Exception e)
                            {
                                // A result that is not JSON is only printed. No sync callback
                                // reaches the listener, and the cache keeps its previous contents.
                                e.printStackTrace();
                            }
                            if(retJObj!=null)
                            {
                                String strRespCode = retJObj.optString("RtCode");
                                String strRespMsg = retJObj.optString("RtMsg");
                                if(strRespCode.compareToIgnoreCase("0000") == 0)
                                {
                                    JSONObject contentJObj = retJObj.optJSONObject("Content");
                                    if(contentJObj!=null)
                                    {
                                        // Only a present, non-null DefCardID becomes the default.
                                        // Otherwise the default is cleared, so the card loop below
                                        // can pick the first card.
                                        if(contentJObj.has("DefCardID")==true
                                                && contentJObj.isNull("DefCardID")==false)
                                        {
                                            // The default is updated before the SDK processes the
                                            // payload, so the card loop sees the server's choice
                                            // and keeps it.
                                            setDefaultCardID(contentJObj.optString("DefCardID"));
                                        }
                                        else
                                        {
                                            setDefaultCardID(null);
                                        }

                                        // Content without a RespPayload, like a missing Content,
                                        // ends the sync with no listener callback. A default card
                                        // ID already set above stays set.
                                        String strPayload = contentJObj.optString("RespPayload");
                                        if (TextUtils.isEmpty(strPayload) == false)
                                        {
                                            try
                                            {
                                                SSMobileWalletKit.processPayload(m_activity, strPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                                {

                                                    @Override
                                                    public void onRequestCompletion(String p) {

                                                    }

                                                    @Override
                                                    public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                                        LogUtil.log("Wallet: onErrorDialogDismissed");
                                                    }

                                                    @Override
                                                    public void SSMobileWalletKitShouldSyncData() {
                                                        // A sync request raised while handling this sync
                                                        // starts a whole new round trip.
                                                        syncWalletData();
                                                    }

                                                    @Override
                                                    public void onResponseCompletion(SSResponseVO response) {
                                                        // The response is treated as SSSyncDataVO. A null
                                                        // response leaves the cache untouched and sends no
                                                        // callback.
                                                        SSSyncDataVO ssSyncDataVO = (SSSyncDataVO)response;
                                                        if(ssSyncDataVO!=null)
                                                        {
                                                            // The cache is cleared in place and refilled, so a
                                                            // reader on another thread can see an empty or
                                                            // partial list during this loop.
                                                            m_alSyncCardInfo.clear();
                                                            List<SSCardVO> alCardList = ssSyncDataVO.getCardList();
                                                            for(SSCardVO cardVO : alCardList)
                                                            {
                                                                // The first card becomes the default only when
                                                                // neither the server nor an earlier step set one.
                                                                // With DefCardID null and cards [A, B], A is the
                                                                // default. With DefCardID "B", B stays the default.
                                                                if((TextUtils.isEmpty(m_strDefaultCardID)==true)
                                                                    && m_alSyncCardInfo.size()==0)
                                                                {
                                                                    setDefaultCardID(cardVO.getCardId());
                                                                }
                                                                m_alSyncCardInfo.add(cardVO);
                                                                LogUtil.log("wallet: card info " + cardVO.getCardId() + ", "
                                                                        + cardVO.getIssuerName() + ", " + cardVO.getMaskedPAN());
                                                            }
                                                            LogUtil.log("Wallet: syncData success with " + m_alSyncCardInfo.size() + " cards");
                                                            // Success is posted after the cache and default card
                                                            // are both final.
                                                            if(m_listener!=null && m_activity!=null)
                                                            {
                                                                m_activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        m_listener.onWalletSyncSuccess();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(SSError error) {
                                                        // Failure to process the server payload reports
                                                        // "0000" with the SDK error text. The cache keeps
                                                        // its old cards, while the default card ID may
                                                        // already have changed above.
                                                        if(m_listener!=null && m_activity!=null)
                                                        {
                                                            m_activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    m_listener.onWalletSyncFailed("0000", error.toString());
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // On a server rejection the server's code and message go to
                                    // the listener, and neither the cache nor the default changes.
                                    LogUtil.log(strRespMsg);
                                    if(m_listener!=null && m_activity!=null)
                                    {
                                        m_activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_listener.onWalletSyncFailed(strRespCode, strRespMsg);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void onResponseCompletion(SSResponseVO response) {

                }

                @Override
                public void onError(SSError error) {
                    // The SDK failed to build the sync request, so no server call was made.
                    if(m_listener!=null && m_activity!=null)
                    {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_listener.onWalletSyncFailed("0000", error.toString());
                            }
                        });
                    }
                }

                @Override
                public void SSMobileWalletKitShouldSyncData() {
                    syncWalletData();
                }

                @Override
                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                    LogUtil.log("Wallet: onErrorDialogDismissed");
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the SDK's card-binding screen. The card form, OTP entry and OTP resend each make a
     * native server call, and the server's payload is fed back into the SDK. Any rejection, empty
     * payload or unparsable result at these steps cancels the binding screen and shows an alert
     * whose button cancels it again.
     */
    public void bindCreditCard()
    {
        try
        {
            SSDesignVO ssDesignVO = createCustomDesignVO();
            // The binding screen uses the app's colours from createCustomDesignVO and the wallet
            // member ID from LoginManager.
            SSMobileWalletKit.bindCard(m_activity, LoginManager.getInstance().getWalletUserAccountID(), ssDesignVO, new SSMobileWalletBindCardListener() {
                @Override
                public void SSMobileWalletKitDidSubmitBindCard(String cardInfo) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the card details the SDK collected, with the user's token and
                            // both account IDs.
                            String strRet =  JniUtil.native_bindCreditCard(m_activity, LoginManager.getInstance().getUserSmartToken(),
                                LoginManager.getInstance().getUserAccountID(), LoginManager.getInstance().getWalletUserAccountID(), cardInfo);
                            JSONObject retJObj = null;
                            try
                            {
                                retJObj = new JSONObject(strRet);
                                String strRespCode = retJObj.optString("RtCode");
                                String strRespMsg  = retJObj.optString("RtMsg");
                                if(strRespCode.compareToIgnoreCase("0000") == 0)
                                {
                                    JSONObject contentJObj = retJObj.optJSONObject("Content");
                                    // A "0000" answer without Content does nothing at all: no
                                    // cancel, no alert, and the binding screen stays open.
                                    if (contentJObj != null)
                                    {
                                        String strPayload = contentJObj.optString("RespPayload");
                                        if (TextUtils.isEmpty(strPayload) == false)
                                        {
                                            SSMobileWalletKit.processPayload(m_activity, strPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                            {

                                                @Override
                                                public void onRequestCompletion(String p) {

                                                }

                                                @Override
                                                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                                    LogUtil.log("Wallet: onErrorDialogDismissed");
                                                }

                                                @Override
                                                public void SSMobileWalletKitShouldSyncData() {
                                                    // Each stage's sync request triggers a full
                                                    // syncWalletData, which also refreshes the cache and
                                                    // default card.
                                                    syncWalletData();
                                                }

                                                @Override
                                                public void onResponseCompletion(SSResponseVO response) {

                                                    // After card submission the response is only logged
                                                    // by its PAC value. The cache changes only after the
                                                    // OTP step.
                                                    SSBindCardVO ssBindCardVO = (SSBindCardVO) response;
                                                    if (ssBindCardVO != null) {
                                                        LogUtil.log("Wallet: Bind Card - Response Payload with PAC = " + ssBindCardVO.getPac());
                                                    }
                                                }

                                                // Errors from processing this payload are ignored,
                                                // so the binding screen stays as the SDK leaves it.
                                                @Override
                                                public void onError(SSError error)
                                                {
                                                }
                                            });
                                        } else
                                        {
                                            // An empty payload cancels the binding screen here,
                                            // and the alert's button calls cancelBindCard once
                                            // more.
                                            SSMobileWalletKit.cancelBindCard(m_activity);
                                            showAlert("Response payload is empty!", cancelBindCardClick);
                                        }
                                    }
                                }
                                else
                                {
                                    LogUtil.log(strRespMsg);
                                    // A rejected card shows the server's RtMsg text in the alert.
                                    SSMobileWalletKit.cancelBindCard(m_activity);
                                    showAlert(strRespMsg, cancelBindCardClick);
                                }
                            }
                            catch (Exception e)
                            {
                                // A result that is not valid JSON cancels the bind screen and
                                // shows an alert.
                                e.printStackTrace();
                                SSMobileWalletKit.cancelBindCard(m_activity);
                                showAlert("Invalid response!", cancelBindCardClick);
                            }
                        }
                    }).start();
                }

                @Override
                public void SSMobileWalletKitDidSubmitOTP(String otp) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK passes the OTP the user typed, and it goes to the server
                            // with the token and both account IDs.
                            String strRet =  JniUtil.native_verifyWalletOTP(m_activity, LoginManager.getInstance().getUserSmartToken(),
                                LoginManager.getInstance().getUserAccountID(),
                                LoginManager.getInstance().getWalletUserAccountID(), otp);
                            JSONObject retJObj = null;
                            try
                            {
                                retJObj = new JSONObject(strRet);
                                String strRespCode = retJObj.optString("RtCode");
                                String strRespMsg = retJObj.optString("RtMsg");
                                if(strRespCode.compareToIgnoreCase("0000") == 0)
                                {
                                    JSONObject contentJObj = retJObj.optJSONObject("Content");
                                    if (contentJObj != null)
                                    {
                                        String strPayload = contentJObj.optString("RespPayload");
                                        if (TextUtils.isEmpty(strPayload) == false)
                                        {
                                            SSMobileWalletKit.processPayload(m_activity, strPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                            {

                                                @Override
                                                public void onRequestCompletion(String p) {

                                                }

                                                @Override
                                                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                                    LogUtil.log("Wallet: onErrorDialogDismissed");
                                                }

                                                @Override
                                                public void SSMobileWalletKitShouldSyncData() {
                                                    syncWalletData();
                                                }

                                                @Override
                                                public void onResponseCompletion(SSResponseVO response) {

                                                    SSBindCardVO ssBindCardVO = (SSBindCardVO) response;
                                                    if (ssBindCardVO != null) {
                                                        SSCardVO ssCardVO = ssBindCardVO.getCard();
                                                        if(ssCardVO!=null)
                                                        {
                                                            LogUtil.log("Wallet: Bind Card OTP - Response Payload with card ID = " + ssCardVO.getCardId());
                                                        }
                                                    }

                                                    // The bound card is added unless SSCardVO.equals
                                                    // already finds it in the cache. It becomes the
                                                    // default only when it is then the sole cached card.
                                                    // For example, an empty cache plus card A gives [A]
                                                    // with default A, and [A] plus B gives [A, B] with
                                                    // the default unchanged.
                                                    SSCardVO ssCardVO = ssBindCardVO.getCard();
                                                    if(ssCardVO!=null)
                                                    {
                                                        if(m_alSyncCardInfo.contains(ssCardVO)==false)
                                                        {
                                                            // No WalletDataListener callback is made for a
                                                            // successful bind.
                                                            m_alSyncCardInfo.add(ssCardVO);
                                                        }
                                                        if(m_alSyncCardInfo.size()==1)
                                                        {
                                                            setDefaultCardID(m_alSyncCardInfo.get(0).getCardId());
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(SSError error)
                                                {
                                                }
                                            });
                                        } else
                                        {
                                            SSMobileWalletKit.cancelBindCard(m_activity);
                                            showAlert("Response payload is empty!", cancelBindCardClick);
                                        }
                                    }
                                }
                                else
                                {
                                    LogUtil.log(strRespMsg);
                                    // An OTP rejection closes the binding screen, so the user
                                    // restarts binding from the beginning.
                                    SSMobileWalletKit.cancelBindCard(m_activity);
                                    showAlert(strRespMsg, cancelBindCardClick);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                SSMobileWalletKit.cancelBindCard(m_activity);
                                showAlert("Invalid response!", cancelBindCardClick);
                            }
                        }
                    }).start();
                }

                @Override
                public void SSMobileWalletKitDidResendOTP(String pac) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String strRet =  JniUtil.native_resendWalletOTP(m_activity, LoginManager.getInstance().getUserSmartToken(),
                                LoginManager.getInstance().getUserAccountID(),
                                LoginManager.getInstance().getWalletUserAccountID(), pac);
                            JSONObject retJObj = null;
                            try
                            {
                                retJObj = new JSONObject(strRet);
                                String strRespCode = retJObj.optString("RtCode");
                                String strRespMsg = retJObj.optString("RtMsg");
                                if(strRespCode.compareToIgnoreCase("0000") == 0)
                                {
                                    JSONObject contentJObj = retJObj.optJSONObject("Content");
                                    if (contentJObj != null)
                                    {
                                        String strPayload = contentJObj.optString("RespPayload");
                                        if (TextUtils.isEmpty(strPayload) == false)
                                        {
                                            SSMobileWalletKit.processPayload(m_activity, strPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                            {

                                                @Override
                                                public void onRequestCompletion(String p) {

                                                }

                                                @Override
                                                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                                    LogUtil.log("Wallet: onErrorDialogDismissed");
                                                }

                                                @Override
                                                public void SSMobileWalletKitShouldSyncData() {
                                                    syncWalletData();
                                                }

                                                @Override
                                                public void onResponseCompletion(SSResponseVO response) {

                                                    SSBindCardVO ssBindCardVO = (SSBindCardVO) response;
                                                    if (ssBindCardVO != null)
                                                    {
                                                        // A resend response is only logged. The SDK keeps
                                                        // showing the OTP step.
                                                        LogUtil.log("Wallet: Bind Card Resend OTP - Response Payload with PAC = " + ssBindCardVO.getPac());
                                                    }
                                                }

                                                @Override
                                                public void onError(SSError error)
                                                {
                                                }
                                            });
                                        } else
                                        {
                                            SSMobileWalletKit.cancelBindCard(m_activity);
                                            showAlert("Response payload is empty!", cancelBindCardClick);
                                        }
                                    }
                                }
                                else
                                {
                                    LogUtil.log(strRespMsg);
                                    // A rejected resend also ends the whole binding flow.
                                    SSMobileWalletKit.cancelBindCard(m_activity);
                                    showAlert(strRespMsg, cancelBindCardClick);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                SSMobileWalletKit.cancelBindCard(m_activity);
                                showAlert("Invalid response!", cancelBindCardClick);
                            }
                        }
                    }).start();
                }

                @Override
                public void SSMobileWalletKitDidCancelBindCard() {

                }

                @Override
                public void SSMobileWalletKitDidDismissScreen(SSMobileWalletKitPayloadType payloadType, SSError error) {
                    LogUtil.log("Wallet: SSMobileWalletKitDidDismissScreen");
                }

                @Override
                public void onRequestCompletion(String payload) {

                }

                @Override
                public void onResponseCompletion(SSResponseVO response) {

                }

                @Override
                public void onError(SSError error) {
                    // SDK-level errors on the binding screen are only logged and are not reported
                    // to the listener.
                    LogUtil.log("Wallet: bindCard onError " + error.toString());
                }

                @Override
                public void SSMobileWalletKitShouldSyncData() {
                    syncWalletData();
                }

                @Override
                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                    LogUtil.log("Wallet: onErrorDialogDismissed");
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes every cached card one at a time, always taking index 0. After each card's round trip
     * the worker thread calls back here until the cache is empty, then clears the default and
     * reports success. For example, [A, B] removes A, leaving [B], then B, leaving [], then calls
     * onWalletRemoveAllCardSuccess. An SDK error on any card stops the chain.
     */
    public void removeAllCreditCard()
    {
        if(m_alSyncCardInfo.size()>0)
        {
            removeCreditCardByIdx(0);
        }
        else
        {
            // Also reached directly when the cache is already empty, so clearing an empty wallet
            // reports success at once.
            setDefaultCardID(null);
            if(m_listener!=null && m_activity!=null)
            {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_listener.onWalletRemoveAllCardSuccess();
                    }
                });
            }
        }
    }

    /**
     * Called only from removeAllCreditCard, always with index 0. The card at iIdx is read again
     * when the error callback runs, so the list must still hold it at that index until then.
     */
    private void removeCreditCardByIdx(final int iIdx)
    {
        // The card object is captured now, so the later removal targets this card even if the list
        // changes in between.
        final SSCardVO ssNeedRemoveCardVO = m_alSyncCardInfo.get(iIdx);
        try
        {
            SSCardInfoVO ssCardInfoVO = new SSCardInfoVO();
            ssCardInfoVO.setCard(ssNeedRemoveCardVO);
            // The SDK request names both the card and the wallet member.
            ssCardInfoVO.setMemberId(LoginManager.getInstance().getWalletUserAccountID());

            SSMobileWalletKit.removeCard(m_activity, ssCardInfoVO, new SSMobileWalletKitListener() {
                @Override
                public void onRequestCompletion(String payload) {
                    LogUtil.log("Wallet: removeAllCard onRequestCompletion " + payload);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The native call receives the captured card's ID along with the SDK's
                            // removal payload.
                            String strRet =  JniUtil.native_removeCreditCard(m_activity, LoginManager.getInstance().getUserSmartToken(),
                                LoginManager.getInstance().getUserAccountID(),
                                LoginManager.getInstance().getWalletUserAccountID(),
                                ssNeedRemoveCardVO.getCardId(), payload);
                            JSONObject retJObj = null;
                            try
                            {
                                retJObj = new JSONObject(strRet);
                            }
                            catch (Exception e)
                            {
                                // A result that is not JSON is only printed. The card is still
                                // dropped from the cache below and the chain continues.
                                e.printStackTrace();
                            }
                            if(retJObj!=null)
                            {
                                String strRespCode = retJObj.optString("RtCode");
                                String strRespMsg = retJObj.optString("RtMsg");
                                if(strRespCode.compareToIgnoreCase("0000") == 0)
                                {
                                    JSONObject contentJObj = retJObj.optJSONObject("Content");
                                    if(contentJObj!=null)
                                    {
                                        String strPayload = contentJObj.optString("RespPayload");
                                        if (TextUtils.isEmpty(strPayload) == false)
                                        {
                                            try
                                            {
                                                // Errors and responses from this processing are
                                                // ignored, and the code below runs as soon as
                                                // processPayload returns, without waiting for its
                                                // listener.
                                                SSMobileWalletKit.processPayload(m_activity, strPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                                {

                                                    @Override
                                                    public void onRequestCompletion(String p) {

                                                    }

                                                    @Override
                                                    public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                                        LogUtil.log("Wallet: onErrorDialogDismissed");
                                                    }

                                                    @Override
                                                    public void SSMobileWalletKitShouldSyncData() {

                                                    }

                                                    @Override
                                                    public void onResponseCompletion(SSResponseVO response) {
                                                        SSBindCardVO ssBindCardVO = (SSBindCardVO) response;
                                                    }

                                                    @Override
                                                    public void onError(SSError error) {

                                                    }
                                                });
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // A server rejection is only logged. The card is still removed
                                    // locally and the next card is tried.
                                    LogUtil.log(strRespMsg);
                                }
                            }

                            // Removal is by object, not index. It runs whatever the server
                            // answered, so each round shrinks the list by one and the chain always
                            // ends.
                            m_alSyncCardInfo.remove(ssNeedRemoveCardVO);
                            // remove next one
                            removeAllCreditCard();
                        }
                    }).start();
                }

                @Override
                public void onResponseCompletion(SSResponseVO response) {

                }

                @Override
                public void onError(SSError error)
                {
                    // An SDK error before the server call stops the chain. The remaining cards
                    // stay cached and no remove-all success is posted.
                    if(m_listener!=null && m_activity!=null)
                    {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SSCardVO cardVO = m_alSyncCardInfo.get(iIdx);
                                m_listener.onWalletRemoveCardFailed(cardVO.getCardId());
                            }
                        });
                    }
                }

                @Override
                public void SSMobileWalletKitShouldSyncData()
                {
                }

                @Override
                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                    LogUtil.log("Wallet: onErrorDialogDismissed");
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes a single card. The cache changes only after the SDK processes the server's answer,
     * and the card taken from that answer, not the argument, decides which entry goes.
     */
    public void removeCreditCard(final SSCardVO ssNeedRemoveCardVO)
    {
        try
        {
            SSCardInfoVO ssCardInfoVO = new SSCardInfoVO();
            ssCardInfoVO.setCard(ssNeedRemoveCardVO);
            ssCardInfoVO.setMemberId(LoginManager.getInstance().getWalletUserAccountID());

            // The SDK builds the removal payload for this card and member, and returns it through
            // onRequestCompletion.
            SSMobileWalletKit.removeCard(m_activity, ssCardInfoVO, new SSMobileWalletKitListener() {
                @Override
                public void onRequestCompletion(String payload) {
                    LogUtil.log("Wallet: removeCard onRequestCompletion " + payload);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The argument's card ID goes to the server along with the SDK payload
                            // and the user's token and account IDs.
                            String strRet =  JniUtil.native_removeCreditCard(m_activity, LoginManager.getInstance().getUserSmartToken(),
                                LoginManager.getInstance().getUserAccountID(),
                                LoginManager.getInstance().getWalletUserAccountID(),
                                ssNeedRemoveCardVO.getCardId(), payload);
                            JSONObject retJObj = null;
                            try
                            {
                                retJObj = new JSONObject(strRet);
                            }
                            catch (Exception e)
                            {
                                // A result that is not JSON is only printed. No success or failure
                                // reaches the listener, and the cache is unchanged.
                                e.printStackTrace();
                            }
                            if(retJObj!=null)
                            {
                                String strRespCode = retJObj.optString("RtCode");
                                String strRespMsg = retJObj.optString("RtMsg");
                                if(strRespCode.compareToIgnoreCase("0000") == 0)
                                {
                                    JSONObject contentJObj = retJObj.optJSONObject("Content");
                                    if(contentJObj!=null)
                                    {
                                        String strPayload = contentJObj.optString("RespPayload");
                                        if (TextUtils.isEmpty(strPayload) == false)
                                        {
                                            try
                                            {
                                                SSMobileWalletKit.processPayload(m_activity, strPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                                {

                                                    @Override
                                                    public void onRequestCompletion(String p) {

                                                    }

                                                    @Override
                                                    public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                                        LogUtil.log("Wallet: onErrorDialogDismissed");
                                                    }

                                                    @Override
                                                    public void SSMobileWalletKitShouldSyncData() {
                                                        syncWalletData();
                                                    }

                                                    @Override
                                                    public void onResponseCompletion(SSResponseVO response) {

                                                        // The response card ID is matched case-insensitively
                                                        // and only the first match is removed. If no cached
                                                        // card matches, no success callback is posted,
                                                        // though the default check below still runs.
                                                        SSBindCardVO ssBindCardVO = (SSBindCardVO)response;
                                                        for(int idx=0;idx<m_alSyncCardInfo.size();idx++)
                                                        {
                                                            SSCardVO cardVO = m_alSyncCardInfo.get(idx);
                                                            if(cardVO.getCardId().compareToIgnoreCase(ssBindCardVO.getCard().getCardId())==0)
                                                            {
                                                                LogUtil.log("removed card " + ssBindCardVO.getCard().getCardId());
                                                                m_alSyncCardInfo.remove(idx);
                                                                if(m_listener!=null && m_activity!=null)
                                                                {
                                                                    m_activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            m_listener.onWalletRemoveCardSuccess(ssBindCardVO.getCard().getCardId());
                                                                        }
                                                                    });
                                                                }
                                                                break;
                                                            }
                                                        }

                                                        // equalsIgnoreCase on a null default ID is false, so
                                                        // with no default nothing changes. Example: [A, B]
                                                        // with default A, removing A leaves [B] and default
                                                        // B. Removing B while A is the default leaves the
                                                        // default alone.
                                                        if(ssBindCardVO.getCard().getCardId().equalsIgnoreCase(m_strDefaultCardID))
                                                        {
                                                            // default card removed: fall back to the first remaining card, if any
                                                            if(m_alSyncCardInfo.size()>0)
                                                            {
                                                                setDefaultCardID(m_alSyncCardInfo.get(0).getCardId());
                                                            }
                                                            else
                                                            {
                                                                setDefaultCardID(null);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(SSError error) {
                                                        if(m_listener!=null && m_activity!=null)
                                                        {
                                                            m_activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Failure after the server accepted the removal
                                                                    // reports the argument's card ID, and the cache
                                                                    // keeps the card.
                                                                    m_listener.onWalletRemoveCardFailed(ssNeedRemoveCardVO.getCardId());
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    LogUtil.log(strRespMsg);
                                    // A server rejection also reports only the card ID. The
                                    // server's code and message are just logged.
                                    if(m_listener!=null && m_activity!=null)
                                    {
                                        m_activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_listener.onWalletRemoveCardFailed(ssNeedRemoveCardVO.getCardId());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void onResponseCompletion(SSResponseVO response) {

                }

                @Override
                public void onError(SSError error)
                {
                    if(m_listener!=null && m_activity!=null)
                    {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The SDK could not build the removal request, so no server call
                                // was made.
                                m_listener.onWalletRemoveCardFailed(ssNeedRemoveCardVO.getCardId());
                            }
                        });
                    }
                }

                @Override
                public void SSMobileWalletKitShouldSyncData()
                {
                    syncWalletData();
                }

                @Override
                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                    LogUtil.log("Wallet: onErrorDialogDismissed");
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a top-up purchase on the chosen card. The flow continues in creditPrepaidDidSubmit
     * and, when the SDK runs its 3-D Secure step, in prepaidResultDidSubmit. cardVO must be
     * non-null.
     */
    public void creditPrepaidByWallet(final SSCardVO cardVO, final String strCarNo, final String strIDNo, final int iAmount)
    {
        try
        {
            SSDesignVO ssDesignVO = createCustomDesignVO();
            // createCustomDesignVO already sets the same parent activity.
            ssDesignVO.setParentActivity(m_activity);
            SSInAppPurchaseVO ssInAppPurchaseVO = new SSInAppPurchaseVO();
            ssInAppPurchaseVO.setCardId(cardVO.getCardId());
            ssInAppPurchaseVO.setMemberId(LoginManager.getInstance().getWalletUserAccountID());
            // The whole-unit amount is sent to the SDK in hundredths. For example, iAmount 500
            // becomes 50000. Values above 21474836 overflow int.
            ssInAppPurchaseVO.setAmount(iAmount * 100);
            ssInAppPurchaseVO.setChargeType(0);
            ssInAppPurchaseVO.setMid(m_strMerchantID);
            ssInAppPurchaseVO.setTid(m_strTerminalID);

            SSMobileWalletKit.inAppPurchase(m_activity, ssDesignVO, ssInAppPurchaseVO, new SSMobileWalletPaymentListener() {
                @Override
                public void SSMobileWalletKitDidSubmitOTP(String otp) {
                    // Uses the tracking number stored by the latest creditPrepaidDidSubmit, so
                    // that call must have finished before the SDK asks for the OTP.
                    prepaidResultDidSubmit(otp, m_strTrackingNumber);
                }

                @Override
                public void SSMobileWalletKitDidCancelPaymentOTP()
                {
                    // Cancelling the payment OTP is reported as a failure with code "0000".
                    if(m_listener!=null && m_activity!=null)
                    {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_listener.onWalletPrepaidFailed("0000", "payment OTP cancelled");
                            }
                        });
                    }
                }

                @Override
                public void onResponseCompletion(SSResponseVO response) {

                }

                @Override
                public void onRequestCompletion(String payload) {
                    // The SDK's purchase payload goes to the server along with the car and ID
                    // numbers and the unscaled amount.
                    creditPrepaidDidSubmit(strCarNo, strIDNo, payload, iAmount);
                }

                @Override
                public void onError(SSError error)
                {
                    if(m_listener!=null && m_activity!=null)
                    {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An SDK error before any server call ends the top-up as a
                                // failure.
                                m_listener.onWalletPrepaidFailed("0000", error.toString());
                            }
                        });
                    }
                }

                @Override
                public void SSMobileWalletKitShouldSyncData() {
                    syncWalletData();
                }

                @Override
                public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                    LogUtil.log("Wallet: onErrorDialogDismissed");
                }

                @Override
                public void SSMobileWalletKitDidDismissScreen(SSMobileWalletKitPayloadType payloadType, SSError error) {

                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A purchase the SDK takes to its 3-D Secure page is reported only after that step, in
     * prepaidResultDidSubmit; one without that page is reported here.
     */
    private void creditPrepaidDidSubmit(final String strCarNo, final String strIDNo, final String strPayload, final int iAmount)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // iAmount arrives here unscaled. Only the SDK purchase object received the ×100
                // value.
                String strRet = JniUtil.native_creditPrepaidByWallet(m_activity, LoginManager.getInstance().getUserSmartToken(),
                    LoginManager.getInstance().getUserAccountID(),
                    LoginManager.getInstance().getWalletUserAccountID(), strCarNo, strIDNo, strPayload, iAmount);
                JSONObject retJObj = null;
                try
                {
                    retJObj = new JSONObject(strRet);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // An unparsable result is reported as a failure with the text "no transaction
                    // id", because both arguments are null.
                    postPrepaidResult(null, null);
                }
                if(retJObj!=null)
                {
                    final String strRespCode = retJObj.optString("RtCode");
                    final String strRespMsg = retJObj.optString("RtMsg");

                    if(strRespCode.compareToIgnoreCase("0000") == 0)
                    {
                        JSONObject contentJObj = retJObj.optJSONObject("Content");
                        // A "0000" answer without Content, or with an empty RespPayload, sends no
                        // result to the listener.
                        if(contentJObj!=null)
                        {
                            String strRespPayload = contentJObj.optString("RespPayload");
                            // Stored before the payload check. optString gives "" when
                            // TrackingNumber is absent, and that empty value then goes to the OTP
                            // step.
                            m_strTrackingNumber = contentJObj.optString("TrackingNumber");

                            if(TextUtils.isEmpty(strRespPayload)==false)
                            {
                                try
                                {
                                    SSMobileWalletKit.processPayload(m_activity, strRespPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                    {

                                        @Override
                                        public void onRequestCompletion(String p) {

                                        }

                                        @Override
                                        public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                            LogUtil.log("Wallet: onErrorDialogDismissed");
                                        }

                                        @Override
                                        public void SSMobileWalletKitShouldSyncData() {
                                            syncWalletData();
                                        }

                                        @Override
                                        public void onResponseCompletion(SSResponseVO response) {
                                            // With an ACS URL the SDK goes on to the 3-D Secure
                                            // page; without one the purchase ends here.
                                            SSInAppPurchaseVO ssInAppPurchaseVO = (SSInAppPurchaseVO)response;
                                            // Examples: no ACS URL with ID "T1" gives success; no
                                            // ACS URL and an empty ID gives failure "no
                                            // transaction id"; an ACS URL present sends nothing
                                            // yet.
                                            if(TextUtils.isEmpty(ssInAppPurchaseVO.getAcsUrl()))
                                            {
                                                postPrepaidResult(ssInAppPurchaseVO.getTransactionId(), null);
                                            }
                                        }

                                        @Override
                                        public void onError(SSError error) {
                                            // Any SDK failure processing the purchase answer ends
                                            // the top-up with that error's text.
                                            postPrepaidResult(null, error);
                                        }
                                    });
                                } catch (Exception e)
                                {
                                    // An exception from processPayload is only printed, and the
                                    // listener gets no result.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        LogUtil.log(strRespMsg);
                        // A server rejection passes on the server's own code and message instead
                        // of going through postPrepaidResult.
                        if(m_listener!=null && m_activity!=null)
                        {
                            m_activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_listener.onWalletPrepaidFailed(strRespCode, strRespMsg);
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Reports the end of a top-up: success with a transaction ID; otherwise a failure with the
     * SDK's error.
     */
    private void postPrepaidResult(final String strTransactionId, final SSError error)
    {
        // Nothing is reported when the listener or activity is null. m_listener is read when the
        // runnable runs on the UI thread.
        if(m_listener!=null && m_activity!=null)
        {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The transaction ID alone decides success. An error is used only for the
                    // failure text, and null, null gives "0000" with "no transaction id".
                    if(TextUtils.isEmpty(strTransactionId)==false)
                    {
                        m_listener.onWalletPrepaidSuccess();
                    }
                    else
                    {
                        m_listener.onWalletPrepaidFailed("0000", error!=null ? error.toString() : "no transaction id");
                    }
                }
            });
        }
    }

    /**
     * strPayload is the value the SDK passed to SSMobileWalletKitDidSubmitOTP. It goes to the
     * server with the tracking number that links it to the earlier purchase request.
     */
    private void prepaidResultDidSubmit(final String strPayload, final String strTrackingNum)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strRet = JniUtil.native_prepaidResultByWallet(m_activity, LoginManager.getInstance().getUserSmartToken(),
                    LoginManager.getInstance().getUserAccountID(),
                    LoginManager.getInstance().getWalletUserAccountID(), strPayload, strTrackingNum);

                JSONObject retJObj = null;
                try
                {
                    retJObj = new JSONObject(strRet);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // An unparsable result ends the top-up as a failure with "no transaction id".
                    postPrepaidResult(null, null);
                }
                if(retJObj!=null)
                {
                    final String strRespCode = retJObj.optString("RtCode");
                    final String strRespMsg = retJObj.optString("RtMsg");
                    // Only an exact "0000", ignoring case, continues. Any other code, including an
                    // empty one, is reported with the server's message.
                    if(strRespCode.compareToIgnoreCase("0000") == 0)
                    {
                        JSONObject contentJObj = retJObj.optJSONObject("Content");
                        // As in creditPrepaidDidSubmit, a missing Content or empty RespPayload
                        // sends no result.
                        if(contentJObj!=null)
                        {
                            String strRespPayload = contentJObj.optString("RespPayload");
                            if(TextUtils.isEmpty(strRespPayload)==false)
                            {
                                try
                                {
                                    SSMobileWalletKit.processPayload(m_activity, strRespPayload, LoginManager.getInstance().getWalletUserAccountID(), new SSMobileWalletKitListener()
                                    {

                                        @Override
                                        public void onRequestCompletion(String p) {

                                        }

                                        @Override
                                        public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
                                            LogUtil.log("Wallet: onErrorDialogDismissed");
                                        }

                                        @Override
                                        public void SSMobileWalletKitShouldSyncData() {
                                            syncWalletData();
                                        }

                                        @Override
                                        public void onResponseCompletion(SSResponseVO response) {
                                            // Success requires a non-empty transaction ID.
                                            postPrepaidResult(((SSChargeAppStatusVO)response).getTransactionId(), null);
                                        }

                                        @Override
                                        public void onError(SSError error) {
                                            // Processing errors end the top-up with the SDK's
                                            // error text.
                                            postPrepaidResult(null, error);
                                        }
                                    });
                                } catch (Exception e)
                                {
                                    // An exception here is only printed, and the listener gets no
                                    // result.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        LogUtil.log(strRespMsg);
                        if(m_listener!=null && m_activity!=null)
                        {
                            m_activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_listener.onWalletPrepaidFailed(strRespCode, strRespMsg);
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the SDK screen theme from the app's colour resources, so m_activity must be non-null.
     * Used by both the binding and purchase screens.
     */
    private SSDesignVO createCustomDesignVO()
    {
        SSDesignVO sSDesignVO = new SSDesignVO();
        sSDesignVO.setParentActivity(m_activity);

        // Customize top bar color of SDK UI screen
        SSTopBar sSTopBar = new SSTopBar();
        // The top bar uses the app's navigation-bar background colour.
        sSTopBar.setColor(m_activity.getResources().getColor(R.color.navbar_bg_color));

        // Customize text field: text color, highlighted text color, border color, font name, font size
        SSFont font = new SSFont();
        font.setColor(m_activity.getResources().getColor(R.color.dark_gray_text_color));
        font.setHighlightedColor(m_activity.getResources().getColor(R.color.dark_gray_text_color));
        // The font family path is passed to the SDK as written, at a fixed size of 19.
        font.setFamilyName("fonts/sans-serif.ttf");
        font.setSize(19.0f);

        SSTextField sSTextField = new SSTextField();
        sSTextField.setFont(font);
        sSTextField.setBackgroundColor(Color.WHITE);
        sSTextField.setHighlightedBorderColor(m_activity.getResources().getColor(R.color.dark_gray_text_color));

        // Customize button color and highlighted button color
        List<SSButton> sSButton = new ArrayList<SSButton>();
        SSButton sSButton1 = new SSButton();
        sSButton1.setBackgroundColor(m_activity.getResources().getColor(R.color.common_btn_enable_bg));
        sSButton1.setHighlightedBackgroundColor(m_activity.getResources().getColor(R.color.common_btn_pressed_bg));
        sSButton.add(sSButton1);

        SSButton sSButton2 = new SSButton();
        sSButton2.setBackgroundColor(m_activity.getResources().getColor(R.color.common_btn_enable_bg));
        sSButton2.setHighlightedBackgroundColor(m_activity.getResources().getColor(R.color.common_btn_pressed_bg));
        sSButton.add(sSButton2);

        sSDesignVO.setTopBarDesign(sSTopBar);

        sSDesignVO.setBackgroundColor(Color.WHITE);
        sSDesignVO.setTextFieldDesign(sSTextField);
        sSDesignVO.setButtonDesigns(sSButton);
        return sSDesignVO;
    }


    /**
     * Used as the button handler of every binding-failure alert. It dismisses the dialog and
     * cancels the binding screen. The failure paths already cancelled it before showing the alert,
     * so the SDK sees a second cancel.
     */
    protected DialogInterface.OnClickListener cancelBindCardClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which)
        {
		    dialog.dismiss();
			SSMobileWalletKit.cancelBindCard(m_activity);
		}
	};

    /**
     * Callers are worker threads, so the dialog is posted to the UI thread. It needs a live
     * m_activity.
     */
    private void showAlert(String strMessage, DialogInterface.OnClickListener clickListener)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtil.showAlertDialog(m_activity, strMessage, clickListener);
            }
        });
    }

    /**
     * Does nothing. UnInit's only cleanup is dropping the singleton.
     */
    private void uninit()
    {
    }


    /**
     * Every call on this interface is posted to the UI thread with runOnUiThread. Failures raised
     * locally or by the SDK use "0000" as strErrID, the same code the server sends for success, so
     * only server rejections carry a distinct code.
     */
    public interface WalletDataListener
    {
        public void onWalletInitSuccess();
        public void onWalletInitFailed(String strErrID, String strPayload);
        public void onWalletSyncSuccess();
        public void onWalletSyncFailed(String strErrID, String strPayload);
        /**
         * Sent by removeCreditCard only. removeAllCreditCard reports through
         * onWalletRemoveAllCardSuccess once the cache is empty.
         */
        public void onWalletRemoveCardSuccess(String strRemoveCardID);
        public void onWalletRemoveAllCardSuccess();
        /**
         * Carries the card ID only, so the failure reason is available only in the log.
         */
        public void onWalletRemoveCardFailed(String strRemoveCardID);
        public void onWalletPrepaidSuccess();
        public void onWalletPrepaidFailed(String strErrID, String strErrMsg);
    }

}
