/*
 * Runs the app's settings screen: it builds the layout, sends every row and toggle tap to onClick,
 * and keeps four on/off states (rating push, other push, screen capture and biometric login) in
 * boolean fields that are shown by toggle icons. The two push states are loaded and changed
 * through requests whose answers come back in onDataRecovery, which overwrites the fields from the
 * response's Content and redraws the icons. Screen-capture and biometric states are reread from
 * CommonDataManager each time onActive runs. Express refill syncs the wallet through WalletManager
 * and carries on in the wallet callbacks. Turning biometrics on needs vSetBiometric, run in
 * onCreateView, to have built the prompt, and bIsBiometric, run in onClick, to have set
 * biometricManager before the confirm dialog uses it.
 */
package com.weltero.etc.ui.setting;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.WalletManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.creditcard.WalletFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * The nav bar, progress and alert dialogs, push-setting requests, defaultClick and the
 * onClick/onDataRecovery fallbacks used here are inherited from BaseFragment.
 */
public class SettingFragment extends BaseFragment {

    /**
     * Assigned in initLayout; the update*Icon methods dereference these, so they assume initLayout
     * has already run.
     */
    private ImageButton m_ibRatingNotification = null;
    private ImageButton m_ibOtherNotification = null;
    private ImageButton m_ibScreenCapture = null;
    private ImageButton m_ibBiometricSetting = null;

    /**
     * Both push states start as on and keep that value until a push-setting response replaces
     * them.
     */
    private boolean m_bRatingNotification = true;
    private boolean m_bOtherNotification = true;
    /**
     * Replaced from the stored preference on every onActive, so this default only lasts until the
     * fragment first becomes active.
     */
    private boolean m_bAllowScreenCapture = false;
    /**
     * Set only by newInstance and cleared after the first push-setting query response, so the
     * queued express refill runs at most once.
     */
    private boolean m_bToExpressRefillOnLoad = false;

    /**
     * Loaded from the "LOGIN_IS_AUTO_LOGIN_BIOMETRIC" preference in onActive and written back
     * through setBiometricSetting when the user confirms a change.
     */
    private boolean m_bBiometricSetting = false;

    /**
     * biometricPrompt and promptInfo are built in vSetBiometric, while biometricManager is only
     * assigned inside bIsBiometric.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private BiometricManager biometricManager;

    /**
     * Passing true makes the fragment start express refill as soon as its first push-setting query
     * answer arrives.
     */
    public static SettingFragment newInstance(boolean bToExpressRefillOnLoad) {
        SettingFragment fragment = new SettingFragment();
        fragment.setViewInfo(bToExpressRefillOnLoad);
        return fragment;
    }

    private void setViewInfo(boolean bToExpressRefillOnLoad) {
        this .m_bToExpressRefillOnLoad = bToExpressRefillOnLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());
        // On a restore from saved state the method returns no view, so no listeners, icons or
        // biometric prompt are set up for this instance.
        if (savedInstanceState != null) {
            return null;
        }
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        initNavBar(v);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.setting_title));
        initLayout(v);
        // Builds the biometric prompt once the view exists, so that biometricPrompt and promptInfo
        // are ready before the biometric toggle can be tapped.
        vSetBiometric();//生物辨識設定
        return v;
    }

    @Override
    public void onActive() {
        super.onActive();
        // Reloading the states on each activation means values stored elsewhere show up when the
        // screen returns; the push states arrive later, asynchronously.
        initScreenCaptureSetting();
        initBiometricSetting();//取得生物辨識設定
        getPushSetting();
        FAUtil.logPageView("設定");
    }

    /**
     * Without a client ID no query is sent, so the push toggles keep their current values and a
     * pending express refill is not started.
     */
    private void getPushSetting() {
        String strClientId = CommonDataManager.getInstance().getClientID();
        if(!TextUtils.isEmpty(strClientId)) {
            reqQueryPushSetting(strClientId);
        }
    }

    private void initScreenCaptureSetting() {
        m_bAllowScreenCapture = CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_ENABLE_SCREEN_CAPTURE");
        updateScreenCaptureIcon();
    }

    //生物辨識-取值
    private void initBiometricSetting() {
        m_bBiometricSetting = CommonDataManager.getInstance().getCommonDataAsBool("LOGIN_IS_AUTO_LOGIN_BIOMETRIC");
        updateBiometricSettingIcon();
    }

    /**
     * Only the request is sent here; the fields and icons change when the response reaches
     * onDataRecovery, so a failed request leaves the toggles as they were.
     */
    private void updatePushSetting(boolean bOtherOn, boolean bRatingOn) {
        String strClientId = CommonDataManager.getInstance().getClientID();
        if(!TextUtils.isEmpty(strClientId)) {
            reqUpdatePushSetting(strClientId, bOtherOn, bRatingOn);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logs the page view again each time the fragment is shown after being hidden.
        if(!hidden) {
            FAUtil.logPageView("設定");
        }
    }

    private void initLayout(View v) {
        RelativeLayout rlBasicInfo = v.findViewById(R.id.rlUserName);
        rlBasicInfo.setOnClickListener(this);
        RelativeLayout rlModifyPwd = v.findViewById(R.id.rlModifyPwd);
        rlModifyPwd.setOnClickListener(this);
        RelativeLayout rlExpressRefill = v.findViewById(R.id.rlExpressRefill);
        rlExpressRefill.setOnClickListener(this);
        RelativeLayout rlDeleteAccount = v.findViewById(R.id.rlDeleteAccount);
        rlDeleteAccount.setOnClickListener(this);
        // The delete-account row and the biometric row are only visible to a logged-in user.
        rlDeleteAccount.setVisibility(LoginManager.getInstance().isUserLogin() ? View.VISIBLE : View.GONE);
        RelativeLayout rlOtherBiometric = v.findViewById(R.id.rlOtherBiometric);

        rlOtherBiometric.setVisibility(LoginManager.getInstance().isUserLogin() ? View.VISIBLE : View.GONE);

        // A logged-in user sees setting_user_name2 formatted with the account ID; anyone else sees
        // setting_user_name1.
        String strUserName = (LoginManager.getInstance().isUserLogin()) ? String.format(Locale.getDefault(), getString(R.string.setting_user_name2), LoginManager.getInstance().getUserAccountID()) : getString(R.string.setting_user_name1);
        TextView tvUserName = v.findViewById(R.id.tvUserName);
        tvUserName.setText(strUserName);

        m_ibRatingNotification = v.findViewById(R.id.ibRatingNotificationSetting);
        m_ibRatingNotification.setOnClickListener(this);
        m_ibOtherNotification = v.findViewById(R.id.ibOtherNotificationSetting);
        m_ibOtherNotification.setOnClickListener(this);

        m_ibScreenCapture = v.findViewById(R.id.ibScreenCapture);
        m_ibScreenCapture.setOnClickListener(this);

        m_ibBiometricSetting = v.findViewById(R.id.ibOtherBiometricSetting);
        m_ibBiometricSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int nViewId = view.getId();
        // Profile and password rows need user info; without it a dialog offers to go to login
        // through toLoginClick or to cancel through defaultClick.
        if (nViewId == R.id.rlUserName) {
            if (!LoginManager.getInstance().hasUserInfo()) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.credit_card_refill_home_login), toLoginClick, getString(R.string.credit_card_refill_home_login_button),
                        defaultClick, getString(R.string.dialog_cancel));
            } else {
                HomeActivity activity = (HomeActivity)getActivity();
                if (activity != null) {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_EDIT_PROFILE);
                    activity.showFragment(EditProfileFragment.class.getName());
                }
            }
        } else if (nViewId == R.id.rlModifyPwd) {
            if (!LoginManager.getInstance().hasUserInfo()) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.credit_card_refill_home_login), toLoginClick, getString(R.string.credit_card_refill_home_login_button),
                        defaultClick, getString(R.string.dialog_cancel));
            } else {
                HomeActivity activity = (HomeActivity)getActivity();
                if (activity != null) {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_EDIT_PWD);
                    activity.showFragment(EditPwdFragment.class.getName());
                }
            }
        } else if (nViewId == R.id.rlExpressRefill) {
            procExpressRefill();
        } else if (nViewId == R.id.ibRatingNotificationSetting) {
            // Each push toggle flips only its own setting and resends the other unchanged; for
            // example, with both on, tapping rating sends other=true and rating=false.
            updatePushSetting(m_bOtherNotification, !m_bRatingNotification);
        } else if (nViewId == R.id.ibOtherNotificationSetting) {
            updatePushSetting(!m_bOtherNotification, m_bRatingNotification);
        } else if (nViewId == R.id.ibScreenCapture) {
            // The analytics event is chosen from the value before the flip below.
            if(m_bAllowScreenCapture) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_SCREEN_CAPTURE_ENABLE);
            } else {
                FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_SCREEN_CAPTURE_DISABLE);
            }
            // Flips the state, applies and stores it through setAllowScreenCapture, then redraws
            // the icon.
            m_bAllowScreenCapture = !m_bAllowScreenCapture;
            setAllowScreenCapture(m_bAllowScreenCapture);
            updateScreenCaptureIcon();
        } else if (nViewId == R.id.ibOtherBiometricSetting) {
            // When biometrics are on, confirming the dialog turns them off. When they are off, a
            // dialog is shown only if bIsBiometric returns true; otherwise the tap does nothing
            // beyond any alert that bIsBiometric itself shows.
            if(m_bBiometricSetting) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.setting_bionetric_close_title), getString(R.string.setting_bionetric_close_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vBiometricSettingSuccess(false);
                            }
                        }, getString(R.string.setting_bionetric_close_confirm),
                        biometricCancelClick, getString(R.string.setting_bionetric_close_cancel));
            }
            else if(bIsBiometric()){//若支援生物辨識
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.setting_bionetric_open_title), getString(R.string.setting_bionetric_open_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Authenticator flags by API level, matching bIsBiometric and
                                // promptInfo: 30 and up allows strong biometrics or device
                                // credential, 29 adds weak biometrics, and lower levels allow weak
                                // biometrics only.
                                int flag;
                                if (Build.VERSION.SDK_INT >= 30){
                                    flag = BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL;
                                }
                                else if(Build.VERSION.SDK_INT >= 29){
                                    flag = BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL | BiometricManager.Authenticators.BIOMETRIC_STRONG;
                                }
                                else{
                                    flag = BiometricManager.Authenticators.BIOMETRIC_WEAK;
                                }
                                // This check is repeated because bIsBiometric can return true
                                // without BIOMETRIC_SUCCESS, for example when none are enrolled
                                // but a screen lock is set on API 29+; in that case the settings
                                // alert is shown instead of the prompt.
                                if (biometricManager.canAuthenticate(flag) == BiometricManager.BIOMETRIC_SUCCESS) {
                                    // The prompt is shown only while the activity is alive and the
                                    // fragment is not being removed.
                                    if (!(getActivity() == null || getActivity().isFinishing() || isRemoving())) {
                                        biometricPrompt.authenticate(promptInfo);
                                    }
                                } else {
                                    vShowSettingAlert();
                                }
                            }
                        }, getString(R.string.setting_bionetric_open_confirm),
                        biometricCancelClick, getString(R.string.setting_bionetric_open_cancel));
            }
        } else if (nViewId == R.id.rlDeleteAccount) {
            // The confirm button opens the dialer with the contact phone; the account itself is
            // not changed from this screen.
            FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_DELETE_ACCOUNT);
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.setting_delete_account_title), getString(R.string.setting_delete_account_msg),
                    deleteAccountConfirmClick, getString(R.string.setting_delete_account_confirm),
                    deleteAccountCancelClick,getString(R.string.setting_delete_account_cancel));

        } else {
            super.onClick(view);
        }
    }

    /**
     * Continues straight into a wallet sync, so the progress dialog opened by procExpressRefill
     * stays up until a sync callback closes it.
     */
    @Override
    public void onWalletInitSuccess() {
        // The progress dialog stays while the cards are synced.
        try {
            WalletManager.getInstance().syncWallet();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletSyncSuccess() {
        // Closes the progress dialog; if the fragment is hidden nothing else happens. No cards
        // opens WalletFragment; cards on a device without a secure keyguard removes all of them
        // and continues in onWalletRemoveAllCardSuccess; otherwise WalletFragment opens.
        try {
            closeProgressDlg();
            if(!isHidden()) {
                HomeActivity activity = (HomeActivity)getActivity();
                if (WalletManager.getInstance().getWalletCardCount() == 0) {
                    activity.showFragment(WalletFragment.newInstance(null));
                } else if (!activity.isKeyguardSecure()) {
                    showProgressDlg(getString(R.string.requesting_data));
                    WalletManager.getInstance().removeAllCreditCard();
                } else {
                    activity.showFragment(WalletFragment.newInstance(null));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletInitFailed(String strRtCode, String strRtMsg) {
        try {
            closeProgressDlg();
            if(!isHidden()) {
                // Message choice: a client exception with an empty server message uses the
                // activity's connection-timeout text, host-verify and request-limit codes use
                // their own strings, and anything else shows the server's RtMsg.
                String strErrMsg = strRtMsg;
                if (AppDefine.isClientException(strRtCode) && TextUtils.isEmpty(strErrMsg)) {
                    HomeActivity appInstance = (HomeActivity) getActivity();
                    if (appInstance != null) {
                        strErrMsg = appInstance.getConnTimeoutErrMsg();
                    }
                } else if (AppDefine.isHostVerifyFailed(strRtCode)) {
                    strErrMsg = getString(R.string.err_msg_host_verify_failed);
                } else if (AppDefine.isReqExceedLimit(strRtCode)) {
                    strErrMsg = getString(R.string.err_msg_req_exceed_limit);
                }
                AlertDialogUtil.showAlertDialog(getActivity(), strErrMsg);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletSyncFailed(String strRtCode, String strRtMsg) {
        try {
            // Uses the same error-message mapping as onWalletInitFailed, so a sync failure shows
            // the same text for the same code.
            closeProgressDlg();
            if(!isHidden()) {
                String strErrMsg = strRtMsg;
                if (AppDefine.isClientException(strRtCode) && TextUtils.isEmpty(strErrMsg)) {
                    HomeActivity appInstance = (HomeActivity) getActivity();
                    if (appInstance != null) {
                        strErrMsg = appInstance.getConnTimeoutErrMsg();
                    }
                } else if (AppDefine.isHostVerifyFailed(strRtCode)) {
                    strErrMsg = getString(R.string.err_msg_host_verify_failed);
                }  else if (AppDefine.isReqExceedLimit(strRtCode)) {
                    strErrMsg	= getString(R.string.err_msg_req_exceed_limit);
                }
                AlertDialogUtil.showAlertDialog(getActivity(), strErrMsg);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletRemoveAllCardSuccess() {
        try {
            // Reached after cards were removed because the keyguard was not secure; the dialog
            // explains this and offers to bind a card through addCreditCardClick.
            closeProgressDlg();
            if(!isHidden()) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.credit_card_refill_home_keyguard_not_secured_title),
                        getString(R.string.credit_card_refill_home_keyguard_not_secured_msg), addCreditCardClick, getString(R.string.credit_card_refill_home_bind_credit_card),
                        defaultClick, getString(R.string.bulletin_close));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens WalletFragment so the user can add a card again.
     */
    protected DialogInterface.OnClickListener addCreditCardClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.showFragment(WalletFragment.newInstance(null));
            }
        }
    };

    /**
     * Dismisses the dialog and opens LoginFragment; used by every login prompt on this screen.
     */
    protected DialogInterface.OnClickListener toLoginClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.showFragment(LoginFragment.class.getName());
            }
        }
    };

    /**
     * ACTION_DIAL only fills in the number in the dialer, so the user still has to place the call.
     */
    protected DialogInterface.OnClickListener deleteAccountConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
            startActivity(intent);
            FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_DELETE_ACCOUNT_CONFIRM);
        }
    };

    /**
     * Dismisses the dialog and logs the cancel event.
     */
    protected DialogInterface.OnClickListener deleteAccountCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_DELETE_ACCOUNT_CANCEL);
        }
    };

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {
        // When the base class does not accept the data, this returns false without looking at the
        // command.
        if(!super.onDataRecovery(recoveryData)) {
            return false;
        }

        // Command names are compared ignoring case.
        if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_PUSH_SETTING") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // RtCode "8999" shows the connection-timeout dialog, any other code except "0000"
            // shows RtMsg, and only "0000" reads the Content object.
            if(strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            }
            else if(strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            }
            else {
                JSONObject contentObj = recoveryData.m_jsonData.optJSONObject("Content");
                if(contentObj != null) {
                    int nRatingSetting = contentObj.optInt("IsAcceptRatingPush");
                    int nOtherSetting = contentObj.optInt("IsAcceptServicePush");
                    // Any non-zero value means on; because optInt returns 0 for a missing key, a
                    // missing field turns that toggle off.
                    m_bRatingNotification = (nRatingSetting != 0);
                    m_bOtherNotification = (nOtherSetting != 0);
                    updateSettingIcon();
                }
            }

            // The queued express refill runs after the query answer whatever its RtCode, and the
            // flag is cleared first so it cannot run twice.
            if(m_bToExpressRefillOnLoad) {
                m_bToExpressRefillOnLoad = false;
                procExpressRefill();
            }
        }
        else if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_PUSH_SETTING") == 0) {
            // The update answer uses the same code handling as the query answer.
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            if(strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            }
            else if(strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            }
            else {
                JSONObject contentObj = recoveryData.m_jsonData.optJSONObject("Content");
                if(contentObj != null) {
                    int nRatingSetting = contentObj.optInt("IsAcceptRatingPush");
                    int nOtherSetting = contentObj.optInt("IsAcceptServicePush");
                    m_bRatingNotification = (nRatingSetting != 0);
                    m_bOtherNotification = (nOtherSetting != 0);

                    // Logs one analytics event for the new state of each push setting before
                    // redrawing the icons.
                    if (m_bRatingNotification)
                        FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_PERSONAL_ON);
                    else
                        FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_PERSONAL_OFF);

                    if (m_bOtherNotification)
                        FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_GROUP_ON);
                    else
                        FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_GROUP_OFF);
                    updateSettingIcon();
                }
            }
        }
        // Returns true for every command once the base class accepted it, including commands not
        // handled here.
        return true;
    }

    /**
     * Redraws both push toggles from the fields; it must run after initLayout has assigned the
     * buttons.
     */
    private void updateSettingIcon() {
        if(m_bRatingNotification) {
            m_ibRatingNotification.setImageResource(R.drawable.btn_toggle_on);
        }
        else {
            m_ibRatingNotification.setImageResource(R.drawable.btn_toggle_off);
        }

        if(m_bOtherNotification) {
            m_ibOtherNotification.setImageResource(R.drawable.btn_toggle_on);
        }
        else {
            m_ibOtherNotification.setImageResource(R.drawable.btn_toggle_off);
        }
    }

    private void updateScreenCaptureIcon() {
        m_ibScreenCapture.setImageResource(m_bAllowScreenCapture ? R.drawable.btn_toggle_on : R.drawable.btn_toggle_off);
    }

    private void updateBiometricSettingIcon() {
        m_ibBiometricSetting.setImageResource(m_bBiometricSetting ? R.drawable.btn_toggle_on : R.drawable.btn_toggle_off);
    }

    /**
     * Without user info the login dialog is shown instead. Otherwise a progress dialog opens and
     * the result arrives through the onWalletSync callbacks.
     */
    private void procExpressRefill() {
        if (!LoginManager.getInstance().hasUserInfo()) {
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.credit_card_refill_home_login), toLoginClick, getString(R.string.credit_card_refill_home_login_button),
                    defaultClick, getString(R.string.dialog_cancel));
        } else {
            HomeActivity activity = (HomeActivity)getActivity();
            // Only the analytics event depends on the activity being present; the sync below
            // starts either way.
            if (activity != null) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_SETTING_EXPRESS_REFILL);
            }

            showProgressDlg(getString(R.string.requesting_data));
            WalletManager.getInstance().syncWallet();
        }
    }

    /*
    生物辨識設定
    */
    //是否支援生物辨識
    private boolean bIsBiometric(){

        //1.確認裝置是否已設定螢幕鎖定
        boolean isKeyguardSecure = false;
        // A secure keyguard (a PIN, pattern or password is set) is used below when biometrics
        // alone are unavailable.
        KeyguardManager mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null && mKeyguardManager.isKeyguardSecure()) {
            isKeyguardSecure = true;
        }
        //2.底下方法可獲得生物辨識是否可用
        biometricManager = BiometricManager.from(getContext());

        // Uses the same API-level flags as the onClick confirm handler and vSetBiometric.
        int flag;
        if (Build.VERSION.SDK_INT >= 30){
            flag = BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL;
        }
        else if(Build.VERSION.SDK_INT >= 29){
            flag = BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL | BiometricManager.Authenticators.BIOMETRIC_STRONG;
        }
        else{
            flag = BiometricManager.Authenticators.BIOMETRIC_WEAK;
        }
        // SUCCESS gives true. No hardware or hardware unavailable gives true only on API 29+ with
        // a secure keyguard. None enrolled without a keyguard shows the settings alert and gives
        // false; with a keyguard it gives true on API 29+. Any other code falls through to the
        // same rule as no hardware. For example, an API 28 phone with a PIN set but no fingerprint
        // enrolled gets false and no alert.
        switch (biometricManager.canAuthenticate(flag)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return (Build.VERSION.SDK_INT >= 29 && isKeyguardSecure) ;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return (Build.VERSION.SDK_INT >= 29 && isKeyguardSecure) ;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                if(!isKeyguardSecure) {
                    vShowSettingAlert();
                    return false;
                }
                else{
                    return (Build.VERSION.SDK_INT >= 29);
                }
        }
        return (Build.VERSION.SDK_INT >= 29 && isKeyguardSecure);
    }

    //生物辨識設定
    private void vSetBiometric(){
        //初始化
        //3.創建生物識別驗證管理員
        Executor executor = ContextCompat.getMainExecutor(getContext());
        // Callbacks run on the main thread. Only a success changes the setting, through
        // vBiometricSettingSuccess(true); failed attempts and errors are only logged, so the
        // toggle stays off.
        biometricPrompt = new BiometricPrompt(getActivity(), executor, new BiometricPrompt.AuthenticationCallback() {
            /* 驗證結果 */
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                LogUtil.info("AA 驗證成功！");
                vBiometricSettingSuccess(true);//指紋成功
            }

            /* 驗證失敗 (每按一次捺印的感應資訊) */
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                LogUtil.info("AA 驗證失敗！");
            }

            /* 驗證錯誤 */
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                LogUtil.info("AA 錯誤:" + errString);
            }
        });

        /* 建立成員變數, 決定提示內容 */
        if (Build.VERSION.SDK_INT >= 30){
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("請驗證身分")
                    .setSubtitle("使用指紋或裝置解鎖方式")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                    .build();
        }
        else if(Build.VERSION.SDK_INT >= 29){
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("請驗證身分")
                    .setSubtitle("使用指紋或裝置解鎖方式")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL | BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build();
        }
        else{
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("請驗證身分")
                    .setSubtitle("使用指紋驗證")
                    .setNegativeButtonText("取消")
                    .build();
        }
    }

    //生物辨識設定-成功
    private void vBiometricSettingSuccess(boolean bOpen){
        // The stored state changes only when the result dialog's button is pressed, and it flips
        // the current value instead of using bOpen. Because opening is offered only while the
        // toggle is off and closing only while it is on, the flip gives the same result; for
        // example, off becomes true after a successful prompt.
        if(bOpen){
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.setting_bionetric_setting_title), getString(R.string.setting_bionetric_setting_open_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_bBiometricSetting = !m_bBiometricSetting;
                            updateBiometricSettingIcon();
                            setBiometricSetting(m_bBiometricSetting);
                        }
                    });
        }else{
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.setting_bionetric_setting_title), getString(R.string.setting_bionetric_setting_close_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_bBiometricSetting = !m_bBiometricSetting;
                            updateBiometricSettingIcon();
                            setBiometricSetting(m_bBiometricSetting);
                        }
                    });
        }
    }

    //顯示裝置未設定
    private void vShowSettingAlert(){
        // Confirming opens the system security settings through settingConfirmClick; the cancel
        // button has no listener.
        AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.login_biometric_not_service), settingConfirmClick, getString(R.string.login_biometric_not_service_confirm), null, getString(R.string.login_biometric_not_service_cancel));
    }

    /**
     * Dismisses the dialog and leaves the biometric toggle unchanged.
     */
    protected DialogInterface.OnClickListener biometricCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    // 跳轉安全性裝置設定POPUP視窗"確認"鍵
    protected DialogInterface.OnClickListener settingConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Opens the system security settings, where the user can set a screen lock or enroll
            // biometrics before trying again.
            Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
            startActivity(intent);
        }
    };

}
