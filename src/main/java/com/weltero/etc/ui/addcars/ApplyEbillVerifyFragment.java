/*
 * Lets the user confirm or change the e-mail address for one car's electronic bill and have a
 * verification mail sent to it. The address is shown read-only, and the action text switches
 * editing on and off. Send validates the text. If it equals the stored address, ignoring case, it
 * asks for a resend; otherwise it asks to update the address and send. The credentials are the
 * login token and account when logged in, and otherwise the car's request token with an empty
 * account. onDataRecovery handles the replies by command name; on success the field goes back to
 * read-only and shows the confirmed address.
 */
package com.weltero.etc.ui.addcars;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.LightCustomEditText;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

public class ApplyEbillVerifyFragment extends BaseFragment {
    private EditText m_etEmail = null;
    private TextView m_tvEmailAction = null;

    /**
     * Must be non-null: setEmail logs it, and both requests read its token, car number and ID
     * number.
     */
    private CarInfo m_carInfo = null;
    /**
     * Confirmed address. Input is compared against it, and enableEmail(false) writes it back into
     * the field.
     */
    private String m_strEmail = null;
    private String m_strPendingEmail = null;

    public static ApplyEbillVerifyFragment newInstance(CarInfo carInfo, String strEmail) {
        ApplyEbillVerifyFragment f = new ApplyEbillVerifyFragment();
        f.setEmail(carInfo, strEmail);
        return f;
    }

    public void setEmail(CarInfo carInfo, String strEmail) {
        m_carInfo = carInfo;
        m_strEmail = strEmail;
        LogUtil.log("carInfo = " + m_carInfo.toString() + ", email = " + m_strEmail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        if (savedInstanceState != null)
            return null;

        View v = inflater.inflate(R.layout.fragment_apply_ebill_verify, container, false);

        initNavBar(v);
        setNavBarRightFunc1(FUNC_ID_CLOSE2);
        setNavBarTitle(getString(R.string.apply_ebill_verify_title));
        initLayout(v);
        return v;
    }

    private void initLayout(View v) {
        // The field starts disabled and showing the confirmed address; only the action text
        // enables it.
        m_etEmail = (LightCustomEditText) v.findViewById(R.id.etEmail);
        m_etEmail.setEnabled(false);
        m_etEmail.setText(m_strEmail);

        m_tvEmailAction = v.findViewById(R.id.tvEmailAction);
        m_tvEmailAction.setOnClickListener(this);

        Button btnSend = v.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onActive() {
        super.onActive();

        //GA
        FAUtil.logPageView("高速公路通行費電子帳單_驗證電子信箱");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //GA
            FAUtil.logPageView("高速公路通行費電子帳單_驗證電子信箱");
        }
        else {
            // Hide the soft keyboard.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hiding the fragment also closes the keyboard tied to the e-mail field.
            imm.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.tvEmailAction) {
            // Toggling back to disabled also resets the text to m_strEmail, which throws away any
            // unsent edits.
            enableEmail(!m_etEmail.isEnabled());

            //GA
            FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_EBILL_VERFIY_CHANGE_EMAIL);
        } else if (id == R.id.btnSend) {
            if (!isDataValid())
                return;

            String strNewEmail = m_etEmail.getText().toString();

            // Resend if the email is unchanged, otherwise update it and send.
            if (strNewEmail.compareToIgnoreCase(m_strEmail) == 0) {
                // The address is unchanged, so no e-mail is sent; the request carries only the
                // credentials, car number and ID number.
                resendEbillVerifyMail();
            }
            else {
                // Kept as pending until the reply confirms the update. Only then does it become
                // the baseline for the next comparison and for enableEmail(false).
                m_strPendingEmail = strNewEmail;
                sendUpdateEmailAndSendEbillVerifyMail(strNewEmail);
            }

            //GA
            FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_EBILL_VERIFY_RESEND_EMAIL);

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onProcRightFuncBtn(int iFuncId) {
        // Close discards the flow and makes a new home screen the root.
        if (iFuncId == FUNC_ID_CLOSE2) {
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null) {
                activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }

            //GA
            FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_EBILL_VERIFY_TO_HOME);
        }
    }

    @Override
    public void onDestroyView() {
        // Hide the soft keyboard.
        if (m_etEmail != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        if (!super.onDataRecovery(data)) {
            return false;
        }

        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_EMAIL_AND_SEND_EBILL_VERIFY_MAIL") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                // For example, with m_strEmail "a@x" and typed "b@x", the pending value is "b@x"
                // and becomes confirmed only here on "0000". On failure m_strEmail stays "a@x" and
                // the field keeps "b@x" editable.
                m_strEmail = m_strPendingEmail;
                enableEmail(false);
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.apply_ebill_verify_email_resend_ok));
            }

        } else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_RESEND_EBILL_VERIFY_MAIL") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                // Success resets the field to m_strEmail, so a case-only difference in the typed
                // text is replaced by the stored spelling.
                enableEmail(false);
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.apply_ebill_verify_email_resend_ok));
            }
        }

        return true;
    }

    /**
     * Enabling switches the label, focuses the field and opens the keyboard. Disabling switches
     * the label back and restores the confirmed text.
     */
    private void enableEmail(boolean bEnable) {
        if (bEnable) {
            m_tvEmailAction.setText(getString(R.string.apply_ebill_verify_info4));
            m_etEmail.setEnabled(true);
            // Show the soft keyboard once the field has focus.
            if (m_etEmail.requestFocus()) {
                // The keyboard request is posted so it runs after the focus change is applied. If
                // requestFocus fails, no keyboard is shown.
                m_etEmail.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(m_etEmail, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
        else {
            m_tvEmailAction.setText(getString(R.string.apply_ebill_verify_info3));
            m_etEmail.setText(m_strEmail);
            m_etEmail.clearFocus();
            m_etEmail.setEnabled(false);
        }
    }

    private boolean isDataValid() {
        // Checks run in order, empty text first and then the format check. Each failure shows its
        // own alert and stops the send.
        String strEmail =  m_etEmail.getText().toString();

        if (TextUtils.isEmpty(strEmail)) {
            showAlertDialog(getString(R.string.apply_ebill_verify_email_missing));
            return false;
        }

        if (!isValidEmail(strEmail)) {
            showAlertDialog(getString(R.string.invalid_email));
            return false;
        }

        return true;
    }

    private void resendEbillVerifyMail() {
        String strToken = null;
        String strAccount = null;

        // Logged-in users send their account credentials. Otherwise the car's request token is
        // used with an empty account.
        if (LoginManager.getInstance().isUserLogin()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAccount = LoginManager.getInstance().getUserAccountID();
        } else {
            strToken = m_carInfo.getReqToken();
            strAccount = "";
        }

        //Send web service
        reqResendEbillVerifyMail(strToken, strAccount, m_carInfo.getCarNo(), m_carInfo.getIDNo());
    }
    private void sendUpdateEmailAndSendEbillVerifyMail(String strEmail) {
        String strToken = null;
        String strAccount = null;

        if (LoginManager.getInstance().isUserLogin()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAccount = LoginManager.getInstance().getUserAccountID();
        } else {
            strToken = m_carInfo.getReqToken();
            strAccount = "";
        }

        //Send web service
        reqUpdateEmailAndSendEbillVerifyMail(strToken, strAccount, m_carInfo.getCarNo(), m_carInfo.getIDNo(), strEmail);
    }

    /**
     * Passes only when every entry of EMAIL_CHECK_STRING occurs somewhere in the text; their order
     * and position are not checked. An empty array accepts any text.
     */
    @Override
    protected boolean isValidEmail(String strEmail){
        for (int i = 0; i < EMAIL_CHECK_STRING.length; i++)
            if (!strEmail.contains(EMAIL_CHECK_STRING[i]))
                return false;

        return true;
    }

    @Override
    public boolean onProceedWithBackKey() {
        return false;
    }
}
