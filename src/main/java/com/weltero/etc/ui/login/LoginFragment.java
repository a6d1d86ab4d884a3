/*
 * Runs the member login screen: it collects an account ID and password, keeps the submit button
 * enabled only while the required fields are filled, sends a login request, and handles every
 * server reply in onDataRecovery. A successful password or stored-token login saves the returned
 * content in m_joLoginInfo and then asks for the car list. Only when that list arrives are user
 * info and cars stored and the home screen shown. m_iLoginFailedCnt counts failed password logins,
 * and from the third one on a check-code image must be fetched and its code typed. A biometric
 * button, prepared by vSetBiometric, unlocks a login with a previously stored token.
 */
package com.weltero.etc.ui.login;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.apply.ApplySmartIDDoneFragment;
import com.weltero.etc.ui.apply.ApplySmartIDStep1Fragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 會員帳號登入
 */
public class LoginFragment extends BaseFragment {

    private EditText m_etLoginID = null;
    private EditText m_etLoginPwd = null;
    private Button m_btnLoginSubmit = null;
    private ImageButton m_ibLoginAutoLogin = null;
    private EditText m_etCheckCode = null;
    private ImageView m_ivCheckCode = null;
    private ImageButton m_ibRefresh = null;

    /**
     * Starts as true and is overridden in initData only when LoginManager holds a saved flag. It
     * is flipped by the checkbox and passed to setUserInfo when a login completes.
     */
    private boolean m_bLoginAutoLogin = true;

    /**
     * Raised on each failed password-login reply and never lowered in this class, so once it
     * reaches 3 the check code stays required for the life of this fragment instance.
     */
    private int m_iLoginFailedCnt = 0;

    /**
     * Content of the latest successful check-code reply, holding CheckCodeImage and CheckCodeSn.
     * It is null until the first image arrives, and a login sent before then carries an empty
     * serial.
     */
    private JSONObject m_joCheckCode = null;

    // 臨時儲存登入成功資訊
    private JSONObject m_joLoginInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When the fragment is being restored from saved state, no layout is inflated and no
        // fields are initialised, so this instance has no view.
        if (savedInstanceState != null) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_login, container, false);
        initNavBar(v);
        setNavBarTitleImageResID(R.drawable.ic_navbar_etag_logo);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);

        // initLayout must run first, because initData writes into m_etLoginID and
        // m_ibLoginAutoLogin, which initLayout looks up.
        initLayout(v);
        initData();

        // Builds biometricPrompt and promptInfo once per created view, before the biometric button
        // can be tapped.
        vSetBiometric();

        return v;
    }

    @Override
    public void onActive() {
        super.onActive();

        FAUtil.logPageView("會員帳號登入");

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On becoming visible again, showCheckCode requests a fresh image, but only if the failure
        // threshold has already been reached.
        if (!hidden) {
            showCheckCode();

            FAUtil.logPageView("會員帳號登入");
        }
        else {
            // Closes the soft keyboard through the window token of the ID field when the screen is
            // hidden. This is skipped if the fragment is detached.
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_etLoginID.getWindowToken(), 0);
            }
        }
    }

    // 初始化 Layout
    private void initLayout(View view) {
        m_etLoginID = view.findViewById(R.id.etLoginID);
        // Each of the three inputs gets its own watcher, so checkBtnStatus re-runs on every edit
        // of any field.
        m_etLoginID.addTextChangedListener(new InputTextWatcher());

        m_etLoginPwd = view.findViewById(R.id.etLoginPwd);
        m_etLoginPwd.setTypeface(Typeface.DEFAULT);
        m_etLoginPwd.setTransformationMethod(new PasswordTransformationMethod());
        m_etLoginPwd.addTextChangedListener(new InputTextWatcher());

        m_etCheckCode = view.findViewById(R.id.etCheckCode);
        m_etCheckCode.addTextChangedListener(new InputTextWatcher());
        // The check-code input, image and refresh button start hidden, and only showCheckCode
        // makes them visible.
        m_etCheckCode.setVisibility(View.GONE);

        m_ivCheckCode = view.findViewById(R.id.ivCheckCode);
        m_ivCheckCode.setVisibility(View.GONE);

        m_ibLoginAutoLogin = view.findViewById(R.id.ibLoginAutoLogin);
        m_ibLoginAutoLogin.setOnClickListener(this);

        m_ibRefresh = view.findViewById(R.id.ibRefresh);
        m_ibRefresh.setOnClickListener(this);
        m_ibRefresh.setVisibility(View.GONE);

        m_btnLoginSubmit = view.findViewById(R.id.btnLoginSubmit);
        m_btnLoginSubmit.setOnClickListener(this);
        // Starts disabled. For example, initData may prefill the ID, which fires the watcher, but
        // the button stays disabled until a password is typed as well.
        m_btnLoginSubmit.setEnabled(false);

        TextView tvLoginForgotIDPwd = view.findViewById(R.id.tvLoginForgotIDPwd);
        tvLoginForgotIDPwd.setOnClickListener(this);

        TextView tvLoginRegister = view.findViewById(R.id.tvLoginRegister);
        String registerText = getString(R.string.login_register);
        // The clickable span covers the whole registration text, from 0 to its length. The
        // LinkMovementMethod set below is what lets the TextView deliver clicks to that span.
        SpannableString spannableRegister = new SpannableString(registerText);
        spannableRegister.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_LOGIN_APPLY_MEMBER);
                    homeActivity.showFragment(ApplySmartIDStep1Fragment.class.getName());
                }
            }
        }, 0, registerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLoginRegister.setText(spannableRegister);
        tvLoginRegister.setMovementMethod(LinkMovementMethod.getInstance());

        // The biometric button goes through this fragment's onClick, like the other buttons.
        view.findViewById(R.id.ibBiometric).setOnClickListener(this);
    }

    /**
     * Does nothing below the threshold. Otherwise it shows the check-code widgets and re-checks
     * the button, which now also requires the code field, so it becomes disabled if that field is
     * empty. It then requests a new image on every call.
     */
    private void showCheckCode() {
        if (isShowCheckCode()) {
            m_etCheckCode.setVisibility(View.VISIBLE);
            m_ivCheckCode.setVisibility(View.VISIBLE);
            m_ibRefresh.setVisibility(View.VISIBLE);

            checkBtnStatus();

            reqQueryCheckCode();
        }
    }

    /**
     * The check code is required from the third failure on. For example, after two failed replies
     * the count is 2 and this returns false; after the third it is 3 and it returns true.
     */
    private boolean isShowCheckCode() {
        return (m_iLoginFailedCnt >= 3);
    }

    /**
     * 取得預設資訊
     */
    private void initData() {
        // Without a saved flag the default of true is kept.
        if (LoginManager.getInstance().hasAutoLoginFlag()) {
            m_bLoginAutoLogin = LoginManager.getInstance().isAutoLoginFlagOn();
        }

        LogUtil.log("login auto login = " + m_bLoginAutoLogin);

        // The stored account ID is prefilled only when auto-login is on and the ID is not empty.
        if (m_bLoginAutoLogin) {
            String strID = LoginManager.getInstance().getUserAccountID();
            if (!TextUtils.isEmpty(strID)) {
                m_etLoginID.setText(strID);
            }
        }
        updateLoginAutoKeepImg();
    }

    /**
     * 更新自動登入選項
     */
    private void updateLoginAutoKeepImg() {
        if (m_bLoginAutoLogin) {
            m_ibLoginAutoLogin.setImageResource(R.drawable.btn_checkbox_on);
        }
        else {
            m_ibLoginAutoLogin.setImageResource(R.drawable.btn_checkbox_off);
        }
    }

    /**
     * 執行登入
     */
    private void doLogin() {
        // The fields are read before any dialog appears. These final copies are what the dialog
        // callback sends, even if the fields change while it is open.
        final String strLoginID = m_etLoginID.getText().toString();
        final String strLoginPwd = m_etLoginPwd.getText().toString();

        LogUtil.info("AA bIsBiometricSetting:" + bIsBiometricSetting(strLoginID));

        // When an existing biometric setup is found for this ID, the request is sent only from the
        // reminder's confirm listener, after vClearBiometricSetting has run. Otherwise it is sent
        // right away.
        if (bIsBiometricSetting(strLoginID)) {
            showAlertDialog(getString(R.string.login_biometric_remind), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    vClearBiometricSetting();

                    String strCheckCode = "";
                    String strCheckCodeSn = "";
                    // The code and its serial are sent only once the threshold is reached, and as
                    // empty strings before then. If no image reply has arrived yet, the serial is
                    // empty.
                    if (isShowCheckCode()) {
                        strCheckCode = m_etCheckCode.getText().toString();
                        strCheckCodeSn = (m_joCheckCode == null) ? "" : m_joCheckCode.optString("CheckCodeSn");
                    }
                    vReqSmartIDLogin(strLoginID, strLoginPwd, strCheckCode, strCheckCodeSn);
                }
            });
        }
        else {
            String strCheckCode = "";
            String strCheckCodeSn = "";
            if (isShowCheckCode()) {
                strCheckCode = m_etCheckCode.getText().toString();
                strCheckCodeSn = (m_joCheckCode == null) ? "" : m_joCheckCode.optString("CheckCodeSn");
            }
            vReqSmartIDLogin(strLoginID, strLoginPwd, strCheckCode, strCheckCodeSn);
        }
    }

    /**
     * Adds the client ID from CommonDataManager to the user's credentials before calling the
     * inherited request method.
     */
    private void vReqSmartIDLogin(String strLoginID, String strLoginPwd, String strCheckCode, String strCheckCodeSn) {
        reqSmartIDLogin(strLoginID, strLoginPwd, CommonDataManager.getInstance().getClientID(),
                strCheckCode, strCheckCodeSn);
    }

    /**
     * The enabling rule is that the ID and password are non-empty, plus the check code once it is
     * required. For example, with 3 failures and an empty code field the button is disabled even
     * when the ID and password are filled.
     */
    private void checkBtnStatus() {
        final String strLoginID = m_etLoginID.getText().toString();
        final String strLoginPwd = m_etLoginPwd.getText().toString();

        boolean bEnable = false;
        if (isShowCheckCode()) {
            String strCheckCode = m_etCheckCode.getText().toString();
            bEnable = (!TextUtils.isEmpty(strLoginID) && !TextUtils.isEmpty(strLoginPwd) && !TextUtils.isEmpty(strCheckCode));
        }
        else {
            bEnable = (!TextUtils.isEmpty(strLoginID) && !TextUtils.isEmpty(strLoginPwd));
        }

        m_btnLoginSubmit.setEnabled(bEnable);
        // Besides the enabled state, the background and text colour are swapped so the button
        // looks active or inactive.
        if (bEnable) {
            m_btnLoginSubmit.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnLoginSubmit.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        }
        else {
            m_btnLoginSubmit.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnLoginSubmit.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }
    }

    private void doBiometricLogin() {
        // The token and account saved under the biometric keys are used. If either is empty, no
        // request is sent and no message is shown.
        String strLoginSmartToken = CommonDataManager.getInstance().getCommonData("LOGIN_SMART_TOKEN_BIOMETRIC");
        String strAccountID = CommonDataManager.getInstance().getCommonData("LOGIN_ACCOUNT_ID_BIOMETRIC");
        if (!TextUtils.isEmpty(strLoginSmartToken) && !TextUtils.isEmpty(strAccountID)) {
            reqSmartTokenLogin(strLoginSmartToken, strAccountID);
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.ibLoginAutoLogin) {
            m_bLoginAutoLogin = !m_bLoginAutoLogin;

            // Turning auto-login off clears the saved user info at once. Turning it back on
            // restores nothing, and the info is saved again only when the next login finishes.
            if (!m_bLoginAutoLogin) {
                // 取消自動登入後清除使用者預設資訊
                LoginManager.getInstance().setUserInfo(null, m_bLoginAutoLogin);
            }

            updateLoginAutoKeepImg();
        }
        else if (id == R.id.tvLoginForgotIDPwd) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_LOGIN_FORGET_PWD);
                homeActivity.showFragment(ForgotIDPwdFragment.class.getName());
            }
        }
        else if (id == R.id.btnLoginSubmit) {
            // Beyond the button's enabled state, this adds a check-code validation, and only once
            // the check code is required.
            if (!isDataValid()) return;

            FAUtil.logEvent(FAUtil.EVENT_NAME_LOGIN_LOGIN_BTN);

            doLogin();
        }
        else if (id == R.id.ibRefresh) {
            reqQueryCheckCode();
        }
        else if (id == R.id.ibBiometric) {
            LogUtil.info("AA onClick");
            // bIsBiometric also assigns biometricManager, which the capability check below relies
            // on, so it must run first.
            if (bIsBiometric()) {
                // The user must have turned on biometric login earlier. If not, an alert explains
                // this and no prompt is shown.
                if (!LoginManager.getInstance().isBiometricLoginFlagOn()) {
                    showAlertDialog(getString(R.string.login_biometric_not_setting));
                    return;
                }

                int authenticators;
                // The authenticator set mirrors the one that vSetBiometric gives to promptInfo for
                // the same API level: strong biometrics or device credential from 30, weak
                // biometrics or device credential on 29, and weak biometrics alone below 29.
                if (Build.VERSION.SDK_INT >= 30) {
                    authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL;
                } else if (Build.VERSION.SDK_INT >= 29) {
                    authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL;
                } else {
                    authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK;
                }

                // Unlike bIsBiometric, which can accept some error results when a secure screen
                // lock exists, this step proceeds only on BIOMETRIC_SUCCESS. Any other result ends
                // the click with just a log entry.
                switch (biometricManager.canAuthenticate(authenticators)) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        break;
                    default:
                        LogUtil.info("AA 無法使用生物辨識或 PIN 驗證");
                        return;
                }

                // No prompt is shown when the activity is gone or finishing, or when this fragment
                // is being removed.
                if (getActivity() == null || getActivity().isFinishing() || this.isRemoving()) {
                    return;
                }
                biometricPrompt.authenticate(promptInfo);
            }
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * Without the check code any input passes. With it, the verdict is whatever isValidCheckCode
     * returns for the typed code.
     */
    private boolean isDataValid() {

        if (!isShowCheckCode()) return true;

        // 檢查驗證碼
        final String strCheckCode = m_etCheckCode.getText().toString();
        boolean bValidCheckCode = isValidCheckCode(strCheckCode);

        return (bValidCheckCode);
    }

    private void loadCheckCode() {
        // Flags 0 selects the default Base64 mode. If the image string is empty or does not decode
        // into a bitmap, the previous image stays on screen.
        String strCheckCodeImage = m_joCheckCode.optString("CheckCodeImage");
        if (!TextUtils.isEmpty(strCheckCodeImage)) {
            byte[] decodedBytes = Base64.decode(strCheckCodeImage, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            if (bitmap != null) {
                m_ivCheckCode.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        // Replies that the base class rejects stop here. Otherwise the command name, matched
        // case-insensitively, selects the branch.
        if (!super.onDataRecovery(data)) return false;

        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_SMART_ID_LOGIN") == 0) {

            String rtCode = data.m_jsonData.optString("RtCode");
            String rtMsg = data.m_jsonData.optString("RtMsg");
            // RtCode 8999 shows the timeout dialog without counting a failure. Any other code
            // except 0000 counts a failure, which may reveal the check code, and then shows RtMsg.
            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            }
            else if (rtCode.compareToIgnoreCase("0000") != 0) {
                m_iLoginFailedCnt++;
                showCheckCode();

                showAlertDialog(rtMsg);
            }
            else {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (joContent != null) {
                    int iStatus = joContent.optInt("Status");
                    // Status 1 needs both a token and an account. When either is empty, nothing
                    // happens and no message is shown. When both are present, the content is kept
                    // in m_joLoginInfo until the car-list reply.
                    if (iStatus == 1) {
                        String strLoginSmartToken = joContent.optString("SmartToken");
                        String strAccountID = joContent.optString("SmartAccount");

                        if (!TextUtils.isEmpty(strLoginSmartToken) && !TextUtils.isEmpty(strAccountID)) {
                            m_joLoginInfo = joContent;

                            reqQueryCarListBySmartID(strLoginSmartToken, strAccountID, true);
                        }
                    }
                    else if (iStatus == 2) {
                        // 顯示智能身分申請流程申請送出頁面
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        // Status 2 replaces the back stack root with the application-submitted
                        // page instead of logging in.
                        if (homeActivity != null) {
                            homeActivity.showFragmentAsRoot(ApplySmartIDDoneFragment.instantiate(homeActivity, ApplySmartIDDoneFragment.class.getName()));
                        }
                    }
                    else {
                        // Any other status shows ErrorMsg and counts as a failure. The increment
                        // comes before showCheckCode, so the third failure reveals the check code
                        // at once.
                        showAlertDialog(joContent.optString("ErrorMsg"));

                        // 顯示驗證碼
                        m_iLoginFailedCnt++;
                        showCheckCode();
                    }
                }
            }
        }
        else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_SMART_TOKEN_LOGIN") == 0) {
            String rtCode = data.m_jsonData.optString("RtCode");
            String rtMsg = data.m_jsonData.optString("RtMsg");
            // Only RtCode 0000 is handled here. Any other code, including 8999, ends without a
            // message, and failures on this path never raise the counter.
            if (rtCode.compareToIgnoreCase("0000") == 0) {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (joContent != null) {
                    int iStatus = joContent.optInt("Status");
                    if (iStatus == 1) {
                        String strLoginSmartToken = joContent.optString("SmartToken");
                        String strAccountID = joContent.optString("SmartAccount");

                        if (!TextUtils.isEmpty(strLoginSmartToken) && !TextUtils.isEmpty(strAccountID)) {
                            m_joLoginInfo = joContent;

                            reqQueryCarListBySmartID(strLoginSmartToken, strAccountID, true);
                        }
                    }
                    else {
                        showAlertDialog(joContent.optString("ErrorMsg"));
                    }
                }
            }
        }
        else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CAR_LIST_BY_SMART_ID") == 0) {
            // This reply finishes both the password and the token logins, since each one queries
            // the car list after success.
            String rtCode = data.m_jsonData.optString("RtCode");
            String rtMsg = data.m_jsonData.optString("RtMsg");
            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            }
            else if (rtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(rtMsg);
            }
            else {
                // 建立登入
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (joContent != null) {

                    // Login is completed only if a login content is waiting. Then user info is
                    // saved with the current auto-login choice, the slide menu is refreshed, and
                    // NewHomeFragment becomes the root.
                    if (m_joLoginInfo != null) {
                        LoginManager.getInstance().setUserInfo(m_joLoginInfo, m_bLoginAutoLogin);

                        // A reply without CarNumberList still completes the login. Only the car
                        // import is skipped.
                        JSONArray jaCarInfo = joContent.optJSONArray("CarNumberList");
                        if (jaCarInfo != null) {
                            CarInfoManager.getInstance().addRemoteCarInfo(jaCarInfo);
                        }

                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (homeActivity != null) {
                            homeActivity.updateSlideMenuData();
                            homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(false));
                        }
                    }
                }
            }
        }
        else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CHECK_CODE") == 0) {

            // The same three-way RtCode handling is used. On failure m_joCheckCode keeps its old
            // value, so the previous serial is still sent with the next login.
            String rtCode = data.m_jsonData.optString("RtCode");
            String rtMsg = data.m_jsonData.optString("RtMsg");
            if (rtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(rtMsg);
            }
            else if (rtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(rtMsg);
            }
            else {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (joContent != null) {
                    // The serial is replaced before the image loads, so the next login pairs the
                    // typed code with this image.
                    m_joCheckCode = joContent;
                    loadCheckCode();
                }
            }
        }

        // Once the base class accepts a reply, true is returned for every command, including ones
        // with no branch here.
        return true;
    }

    // 生物辨識
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Created in vSetBiometric and used by the biometric button.
     */
    private BiometricPrompt biometricPrompt;
    /**
     * Reassigned on each call to bIsBiometric.
     */
    private BiometricManager biometricManager;

    // 是否裝置有使用生物辨識或 PIN 鎖
    private boolean bIsBiometric() {
        // 使用 KeyguardManager 檢查螢幕解鎖方式是否為 PIN 鎖
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A secure keyguard means a PIN, pattern or password screen lock is set.
        boolean bIsDevicePINKeyguardSecure = (keyguardManager != null && keyguardManager.isKeyguardSecure());

        biometricManager = BiometricManager.from(getContext());
        int authenticators;

        if (Build.VERSION.SDK_INT >= 30) {
            authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG |
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL;
        } else if (Build.VERSION.SDK_INT >= 29) {
            authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK |
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL;
        } else {
            authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK;
        }

        // BIOMETRIC_SUCCESS returns true. Missing or unavailable hardware, and any unlisted
        // result, return true only on API 29 or later with a secure lock. For example, an API 28
        // phone with a PIN but no fingerprint sensor gets false.
        switch (biometricManager.canAuthenticate(authenticators)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return (Build.VERSION.SDK_INT >= 29 && bIsDevicePINKeyguardSecure);

            // With nothing enrolled and no secure lock, a dialog offers the security settings and
            // false is returned. With a secure lock, the result is true only on API 29 or later.
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED: // 沒有登記的生物辨識
                if (bIsDevicePINKeyguardSecure == false) {
                    AlertDialogUtil.showAlertDialog(getActivity(),
                            getString(R.string.login_biometric_not_service),
                            settingConfirmClick, getString(R.string.login_biometric_not_service_confirm),
                            null, getString(R.string.login_biometric_not_service_cancel));
                } else {
                    return (Build.VERSION.SDK_INT >= 29);
                }
                return false;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE: // 裝置無生物辨識硬體
                return (Build.VERSION.SDK_INT >= 29 && bIsDevicePINKeyguardSecure);

            default:
                return (Build.VERSION.SDK_INT >= 29 && bIsDevicePINKeyguardSecure);
        }
    }

    /**
     * The confirm action of the not-enrolled dialog in bIsBiometric, which opens the system
     * security settings. The cancel button there has no listener.
     */
    protected DialogInterface.OnClickListener settingConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            startActivity(intent);
        }
    };

    // 設定生物辨識驗證
    private void vSetBiometric() {
        // The main-thread executor delivers the callbacks on the UI thread, where doBiometricLogin
        // sends its request.
        Executor executor = ContextCompat.getMainExecutor(getContext());
        biometricPrompt = new BiometricPrompt(getActivity(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                LogUtil.info("AA 驗證成功！");
                // Only a successful check logs in. Failed attempts and errors are merely logged,
                // so the user can retry from the button.
                doBiometricLogin();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                LogUtil.info("AA 驗證失敗！");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                LogUtil.info("AA 錯誤:" + errString);
            }
        });

        // On API 29 and later the device credential is allowed, so no negative button is set. The
        // biometric-only prompt below 29 must have negative button text, which the builder
        // requires when the device credential is not allowed.
        if (Build.VERSION.SDK_INT >= 30) {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("請驗證身分")
                    .setSubtitle("使用指紋或裝置解鎖方式")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                    .build();
        } else if (Build.VERSION.SDK_INT >= 29) {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("請驗證身分")
                    .setSubtitle("使用指紋或裝置解鎖方式")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK |
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                    .build();
        } else {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("請驗證身分")
                    .setSubtitle("使用指紋驗證")
                    .setNegativeButtonText("取消")
                    .build();
        }

    }

    /**
     * Whenever its base watcher calls notifyTextChanged, the submit button is re-evaluated through
     * checkBtnStatus.
     */
    class InputTextWatcher extends InputChangeTextWatcher {

        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }
}
