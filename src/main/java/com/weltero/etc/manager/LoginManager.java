package com.weltero.etc.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.weltero.etc.AppDefine;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The logged-in member: the login reply's Content (SmartToken, SmartAccount, SmartName,
 * SmartPhone, SmartEmail, IdNo, IsPwdModifyNotice, IsRecvOptMsg, WalletAccountID). With auto-login
 * on, the account ID and token are kept under CommonDataManager's LOGIN_* keys and the token logs
 * in again on the next start.
 */
public class LoginManager implements Runnable {
    private static final long ONE_DAY_INTERVAL = 86400000; // 説明: 回到前景時重新以 token 登入的間距
    private static LoginManager m_instance = null;
    private Activity m_activity = null;
    private LoginListener m_listener = null;
    private JSONObject m_joUserInfo = null; // 登入回覆的 Content
    private String m_strAccountID = "";
    private String m_strSmartToken = "";
    private boolean m_bPwdModifyNotice = false;
    private boolean m_bAutoLoginRunning = false; // 是否正在以 token 登入
    private long m_lLastActiveTime = 0; // 上次 activity 活動(或登入)的時間
    private ArrayList<byte[]> m_alMemoryBomb = null;

    public interface LoginListener {
        public abstract void onLoginSuccess();
        public abstract void onLoginFailedWithKnownError(JSONObject jsonErrCodeMsg);
        public abstract void onLoginFailedWithUnKnownError(JSONObject jsonErrCodeMsg);
    }

    public static LoginManager getInstance() {
        if (m_instance == null)
            m_instance = new LoginManager();

        return m_instance;
    }

    public static boolean instanceAlive() {
        return m_instance != null;
    }

    /**
     * Only the first activity is kept. Later calls are ignored until UnInit drops the instance.
     */
    public static void Init(Activity activity) {
        if (m_instance != null)
            return;

        LoginManager.getInstance().init(activity);
    }

    public static void UnInit() {
        if (m_instance == null)
            return;

        m_instance.m_listener = null;
        m_instance.m_activity = null;
        m_instance = null;
    }

    /**
     * A stored token is taken only while auto-login is on (no stored flag counts as on).
     */
    private void init(Activity activity) {
        m_activity = activity;

        if (!hasAutoLoginFlag() || isAutoLoginFlagOn()) {
            m_strAccountID = CommonDataManager.getInstance().getCommonData(CommonDataManager.SHAREPREF_KEY_LOGIN_ACCOUNT_ID);
            m_strSmartToken = CommonDataManager.getInstance().getCommonData(CommonDataManager.SHAREPREF_KEY_LOGIN_SMART_TOKEN);
        }
    }

    public void setListener(LoginListener listener) {
        m_listener = listener;
    }

    public void activityOnPause() {
        m_lLastActiveTime = System.currentTimeMillis();
    }

    /**
     * m_lLastActiveTime starts at 0, so the first resume with a stored token logs in with it. Later
     * resumes log in again only after a day since the last pause, resume or login.
     */
    public void activityOnResume() {
        long lCurrent = System.currentTimeMillis();

        synchronized (this) {
            if (isUserLogin() && !m_bAutoLoginRunning && lCurrent - m_lLastActiveTime >= ONE_DAY_INTERVAL) {
                m_bAutoLoginRunning = true;
                new Thread(this).start();
            }
        }

        m_lLastActiveTime = lCurrent;
    }

    /**
     * Token login. Status 1 keeps the new Content; a reply refusing the token is a known error (the
     * listener logs out); no reply, a timeout, a host check failure or a request limit is an
     * unknown error (the login stays).
     */
    @Override
    public void run() {
        String strToken = m_strSmartToken;
        String strAccountID = m_strAccountID;
        Activity activity = m_activity;
        JSONObject resObj = null;

        try {
            resObj = new JSONObject(JniUtil.native_sendSmartIDAutoLogin(activity.getApplicationContext(), strToken, strAccountID));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        String strRtCode = (resObj == null) ? "" : resObj.optString("RtCode");
        String strErrMsg = (resObj == null) ? "" : resObj.optString("RtMsg");
        boolean bKnownError = false;
        boolean bSuccess = false;

        if (strRtCode.compareToIgnoreCase("0000") == 0) {
            JSONObject joContent = resObj.optJSONObject("Content");
            if (joContent != null && joContent.optInt("Status") == 1 && !TextUtils.isEmpty(joContent.optString("SmartToken"))) {
                // Only a token that is still the current one is replaced; a logout meanwhile wins.
                synchronized (this) {
                    if (strToken.equals(m_strSmartToken))
                        setUserInfo(joContent, !hasAutoLoginFlag() || isAutoLoginFlagOn());
                }
                bSuccess = true;
            }
            else {
                bKnownError = true;
                if (joContent != null && !TextUtils.isEmpty(joContent.optString("ErrorMsg")))
                    strErrMsg = joContent.optString("ErrorMsg");
            }
        }
        else if (!TextUtils.isEmpty(strRtCode) && !AppDefine.isClientException(strRtCode)
                && !AppDefine.isHostVerifyFailed(strRtCode) && !AppDefine.isReqExceedLimit(strRtCode)) {
            bKnownError = true;
        }

        if (!bSuccess && TextUtils.isEmpty(strErrMsg) && activity != null)
            strErrMsg = ((HomeActivity) activity).getConnTimeoutErrMsg();

        m_bAutoLoginRunning = false;
        LogUtil.log("token login RtCode = " + strRtCode);

        final LoginListener listener = m_listener;
        if (listener == null || activity == null || m_instance != this)
            return;

        final JSONObject joErr = new JSONObject();
        try {
            joErr.put("ErrorMsg", strErrMsg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        final boolean bLoginOK = bSuccess;
        final boolean bKnown = bKnownError;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bLoginOK)
                    listener.onLoginSuccess();
                else if (bKnown)
                    listener.onLoginFailedWithKnownError(joErr);
                else
                    listener.onLoginFailedWithUnKnownError(joErr);
            }
        });
    }

    /**
     * joContent is a login reply's Content, or null to clear the user. The account ID and token
     * are stored only with auto-login on; otherwise they are cleared from storage.
     */
    public synchronized void setUserInfo(JSONObject joContent, boolean bAutoLogin) {
        m_joUserInfo = joContent;
        if (joContent != null) {
            m_strAccountID = joContent.optString("SmartAccount");
            m_strSmartToken = joContent.optString("SmartToken");
            m_bPwdModifyNotice = (joContent.optInt("IsPwdModifyNotice") == 1);
            m_lLastActiveTime = System.currentTimeMillis();
        }
        else {
            m_strAccountID = "";
            m_strSmartToken = "";
            m_bPwdModifyNotice = false;
        }

        CommonDataManager mng = CommonDataManager.getInstance();
        mng.setCommonData(CommonDataManager.SHAREPREF_KEY_LOGIN_IS_AUTO_LOGIN, bAutoLogin);
        mng.setCommonData(CommonDataManager.SHAREPREF_KEY_LOGIN_ACCOUNT_ID, bAutoLogin ? m_strAccountID : "");
        mng.setCommonData(CommonDataManager.SHAREPREF_KEY_LOGIN_SMART_TOKEN, bAutoLogin ? m_strSmartToken : "");
    }

    /**
     * Drops the token and the member's data and resets the wallet. The account ID stays, so the
     * login page can offer it again while auto-login is on.
     */
    public synchronized void logoutUser() {
        m_joUserInfo = null;
        m_strSmartToken = "";
        m_bPwdModifyNotice = false;
        CommonDataManager.getInstance().setCommonData(CommonDataManager.SHAREPREF_KEY_LOGIN_SMART_TOKEN, "");
        WalletManager.getInstance().clearWallet();
    }

    /**
     * The server marks this member's app as abnormal (ActionType 1): memory is taken until the
     * process dies.
     */
    public void triggerMemoryBomb() {
        LogUtil.log("triggerMemoryBomb");
        m_alMemoryBomb = new ArrayList<byte[]>();
        while (true) {
            m_alMemoryBomb.add(new byte[1024 * 1024]);
        }
    }

    public boolean isUserLogin() {
        return !TextUtils.isEmpty(m_strSmartToken);
    }

    public boolean hasUserInfo() {
        return m_joUserInfo != null;
    }

    public String getUserAccountID() {
        return m_strAccountID;
    }

    public String getUserSmartToken() {
        return m_strSmartToken;
    }

    public String getWalletUserAccountID() {
        return getUserInfo("WalletAccountID");
    }

    public String getUserIDNo() {
        return getUserInfo("IdNo");
    }

    public String getUserName() {
        return getUserInfo("SmartName");
    }

    public String getUserPhone() {
        return getUserInfo("SmartPhone");
    }

    public String getUserEmail() {
        return getUserInfo("SmartEmail");
    }

    public void setUserName(String strName) {
        setUserInfo("SmartName", strName);
    }

    public void setUserPhone(String strPhone) {
        setUserInfo("SmartPhone", strPhone);
    }

    public void setUserEmail(String strEmail) {
        setUserInfo("SmartEmail", strEmail);
    }

    public boolean isUserRecvOptMsg() {
        return m_joUserInfo != null && m_joUserInfo.optInt("IsRecvOptMsg") == 1;
    }

    public boolean isPwdModifyNotice() {
        return m_bPwdModifyNotice;
    }

    public void setPwdModifyNoticeOff() {
        m_bPwdModifyNotice = false;
    }

    public boolean hasAutoLoginFlag() {
        return !TextUtils.isEmpty(CommonDataManager.getInstance().getCommonData(CommonDataManager.SHAREPREF_KEY_LOGIN_IS_AUTO_LOGIN));
    }

    public boolean isAutoLoginFlagOn() {
        return CommonDataManager.getInstance().getCommonDataAsBool(CommonDataManager.SHAREPREF_KEY_LOGIN_IS_AUTO_LOGIN);
    }

    /**
     * The flag BaseFragment.setBiometricSetting stores.
     */
    public boolean isBiometricLoginFlagOn() {
        return CommonDataManager.getInstance().getCommonDataAsBool(CommonDataManager.SHAREPREF_KEY_LOGIN_IS_AUTO_LOGIN_BIOMETRIC);
    }

    private synchronized String getUserInfo(String strKey) {
        return (m_joUserInfo == null) ? "" : m_joUserInfo.optString(strKey);
    }

    private synchronized void setUserInfo(String strKey, String strValue) {
        if (m_joUserInfo == null)
            return;

        try {
            m_joUserInfo.put(strKey, strValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
