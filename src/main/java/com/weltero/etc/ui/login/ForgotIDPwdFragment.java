/*
 * Lets the user recover a forgotten account by ID number, or a password by account and phone,
 * through two expandable sections. m_iInputMode picks the open section, and updateInputMode
 * toggles the four panels to match. checkBtnStatus runs from a text watcher on each field and
 * enables only the current section's submit button. onClick routes title taps, cancel and submit;
 * submit calls request methods from the base class. onDataRecovery later handles the matching
 * response command by its return code, showing a timeout dialog, an error alert or a success alert
 * with a masked email.
 */
package com.weltero.etc.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.Locale;

import org.json.JSONObject;

public class ForgotIDPwdFragment extends BaseFragment {

    /**
     * Values of m_iInputMode, with account mode first. Because updateInputMode skips work when the
     * mode is unchanged, the inflated layout's starting panel visibility must already match
     * account mode.
     */
    private static final int INPUT_MODE_ACCOUNT = 0;
    private static final int INPUT_MODE_PWD = 1;

    // Layout
    private RelativeLayout m_rlAccountExpand = null;
    /**
     * Each section has an expanded and a collapsed panel; after updateInputMode exactly one panel
     * of each pair is visible.
     */
    private RelativeLayout m_rlAccountCollapse = null;

    private RelativeLayout m_rlPwdExpand = null;
    private RelativeLayout m_rlPwdCollapse = null;

    // Input views
    private EditText m_etIDNo = null;
    /**
     * Account ID and phone feed the password request, while the ID number field above feeds the
     * account request.
     */
    private EditText m_etAccountID = null;
    private EditText m_etPhone = null;

    private Button m_btnAccountSubmit = null;
    private Button m_btnPwdSubmit = null;

    // Data
    private int m_iInputMode = INPUT_MODE_ACCOUNT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView "+this.getClass().getSimpleName());
        
        // Restore from system saved state
        if (savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_forgot_id_pwd, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.forgot_id_pwd_title));

        initLayout(view);
        return view;
    }

    @Override
    public void onActive() {
        super.onActive();
        // Logs a page view under a fixed screen name. The same name is used in onHiddenChanged, so
        // a view is counted on activation and again each time the fragment is un-hidden.
        FAUtil.logPageView("\u5fd8\u8a18\u5e33\u865f\u5bc6\u78bc");
    }

    @Override
    public void onHiddenChanged(boolean bHidden)
    {
        super.onHiddenChanged(bHidden);
        // Only becoming visible is logged; hiding logs nothing.
        if (!bHidden) {
            FAUtil.logPageView("\u5fd8\u8a18\u5e33\u865f\u5bc6\u78bc");
        }
    }

    private void initLayout(View view) {
        m_rlAccountExpand = (RelativeLayout) view.findViewById(R.id.rlAccountExpand);
        m_rlAccountCollapse = (RelativeLayout) view.findViewById(R.id.rlAccountCollpase);

        m_rlPwdExpand = (RelativeLayout) view.findViewById(R.id.rlPwdExpand);
        m_rlPwdCollapse = (RelativeLayout) view.findViewById(R.id.rlPwdCollapse);

        m_etIDNo = (EditText) view.findViewById(R.id.etIDNo);
        // Each field gets its own watcher instance, and all of them end in checkBtnStatus.
        m_etIDNo.addTextChangedListener(new InputTextWatcher());

        m_etAccountID = (EditText) view.findViewById(R.id.etAccountID);
        m_etAccountID.addTextChangedListener(new InputTextWatcher());
        m_etPhone = (EditText) view.findViewById(R.id.etPhone);
        m_etPhone.addTextChangedListener(new InputTextWatcher());

        TextView tvAccountTitle = (TextView) view.findViewById(R.id.tvAccountTitle);
        tvAccountTitle.setOnClickListener(this);

        TextView tvAccountCollapseTitle = (TextView) view.findViewById(R.id.tvAccountCollpaseTitle);
        tvAccountCollapseTitle.setOnClickListener(this);

        TextView tvPwdTitle = (TextView) view.findViewById(R.id.tvPwdTitle);
        tvPwdTitle.setOnClickListener(this);

        TextView tvPwdCollapseTitle = (TextView) view.findViewById(R.id.tvPwdCollapseTitle);
        tvPwdCollapseTitle.setOnClickListener(this);

        Button btnAccountCancel = (Button) view.findViewById(R.id.btnAccountCancel);
        btnAccountCancel.setOnClickListener(this);

        m_btnAccountSubmit = (Button) view.findViewById(R.id.btnAccountSubmit);
        m_btnAccountSubmit.setOnClickListener(this);
        // Both submit buttons start disabled, and only checkBtnStatus enables them, one mode's
        // button at a time.
        m_btnAccountSubmit.setEnabled(false);

        Button btnPwdCancel = (Button) view.findViewById(R.id.btnPwdCancel);
        btnPwdCancel.setOnClickListener(this);

        m_btnPwdSubmit = (Button) view.findViewById(R.id.btnPwdSubmit);
        m_btnPwdSubmit.setOnClickListener(this);
        m_btnPwdSubmit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        // tvAccountTitle and tvPwdCollapseTitle switch to password mode, while
        // tvAccountCollpaseTitle and tvPwdTitle switch to account mode. Only tvAccountTitle and
        // tvPwdTitle log an unfold event.
        if (resId == R.id.tvAccountTitle) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_FORGET_ACCOUNT_UNFOLD);
            updateInputMode(INPUT_MODE_PWD);
        } else if (resId == R.id.tvAccountCollpaseTitle) {
            updateInputMode(INPUT_MODE_ACCOUNT);
        } else if (resId == R.id.tvPwdTitle) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_FORGET_PWD_UNFOLD);
            updateInputMode(INPUT_MODE_ACCOUNT);
        } else if (resId == R.id.tvPwdCollapseTitle) {
            updateInputMode(INPUT_MODE_PWD);
        }  else if (resId == R.id.btnAccountCancel || resId == R.id.btnPwdCancel) {
            // Both cancel buttons share this path. The event logged depends on the current mode,
            // not on which button was tapped, and then the fragment is popped; nothing happens
            // while detached.
            final HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                if (m_iInputMode == INPUT_MODE_ACCOUNT) {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_FORGET_ACCOUNT_CANCEL);
                } else {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_FORGET_PWD_CANCEL);
                }
                homeActivity.popFragment();
            }
        } else if (resId == R.id.btnAccountSubmit) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_FORGET_ACCOUNT_SEND);
            // The account request relies on checkBtnStatus having enabled this button only for a
            // non-empty ID number.
            reqForgotAccountMailByID(m_etIDNo.getText().toString());
        } else if (resId == R.id.btnPwdSubmit) {
            // The phone is checked before the send event is logged and the request issued; if the
            // check fails, nothing is sent from here.
            if (isDataValid()) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_FORGET_PWD_SEND);
                reqForgotPwdMailByAccountAndPhone(m_etAccountID.getText().toString(), m_etPhone.getText().toString());
            }
        } else {
            super.onClick(v);
        }
    }

    private boolean isDataValid() {
        // Only password mode has a check; in account mode this returns true.
        if (m_iInputMode == INPUT_MODE_PWD) {
            if (!isValidPhone(m_etPhone.getText().toString())) {
                return false;
            }
        }
        return true;
    }

    private void updateInputMode(int iInputMode) {
        // A call with the current mode is ignored, so repeated taps do not reapply visibility.
        if (m_iInputMode != iInputMode) {
            m_iInputMode = iInputMode;
            if (m_iInputMode == INPUT_MODE_ACCOUNT) {
                m_rlAccountExpand.setVisibility(View.VISIBLE);
                m_rlAccountCollapse.setVisibility(View.GONE);

                m_rlPwdExpand.setVisibility(View.GONE);
                m_rlPwdCollapse.setVisibility(View.VISIBLE);
            } else if (m_iInputMode == INPUT_MODE_PWD) {
                m_rlAccountExpand.setVisibility(View.GONE);
                m_rlAccountCollapse.setVisibility(View.VISIBLE);

                m_rlPwdExpand.setVisibility(View.VISIBLE);
                m_rlPwdCollapse.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {
        // Whatever the base class rejects is passed up as false without handling here.
        if (!super.onDataRecovery(recoveryData)) {
            return false;
        }

        // Commands are matched ignoring case. optString yields an empty string for a missing
        // RtCode, which falls into the error-alert branch.
        if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_SEND_FORGOT_ACCOUNT_MAIL_BY_ID") == 0) {
            String strRtnCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtnMsg = recoveryData.m_jsonData.optString("RtMsg");

            // Code 8999 gets the connection-timeout dialog, any code other than 0000 shows the
            // server message, and 0000 is treated as success.
            if (strRtnCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtnMsg);
            } else if (strRtnCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtnMsg);
            } else {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                // A success code without a Content object shows no dialog at all.
                if (jsonContent != null) {
                    String smartEmail = jsonContent.optString("SmartEmail");
                    // The server-sent email is masked by NumberUtil.maskEmail before it is
                    // formatted into the success string, and finishClick handles the dialog's
                    // button.
                    String resendMsg = String.format(Locale.getDefault(), getString(R.string.forgot_id_pwd_resend_by_idno_succeeded), NumberUtil.maskEmail(smartEmail));
                    showAlertDialog(resendMsg, finishClick);
                }
            }
        } else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_SEND_FORGOT_PWD_MAIL_BY_ACCOUNT_AND_PHONE") == 0) {
            String strRtnCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtnMsg = recoveryData.m_jsonData.optString("RtMsg");

            // Same code mapping as the account branch, but with the password-success string.
            if (strRtnCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtnMsg);
            } else if (strRtnCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtnMsg);
            } else {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    String smartEmail = jsonContent.optString("SmartEmail");
                    String resendMsg = String.format(Locale.getDefault(), getString(R.string.forgot_id_pwd_resend_by_account_and_phone_succeeded), NumberUtil.maskEmail(smartEmail));
                    showAlertDialog(resendMsg, finishClick);
                }
            }
        }

        // Returns true for every command that passed the base check, including commands matched by
        // neither branch.
        return true;
    }

    /**
     * Adapts the shared watcher so that each text change re-evaluates the submit button.
     */
    class InputTextWatcher extends InputChangeTextWatcher {
        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }

    private void checkBtnStatus() {
        // Only the current mode's button is updated, so the other section's button keeps whatever
        // state it last had.
        if (m_iInputMode == INPUT_MODE_ACCOUNT) {
            // Check Account button status
            boolean isEnable = (!TextUtils.isEmpty(m_etIDNo.getText().toString()));
            // Background and text colour are set alongside setEnabled, so the disabled look is
            // applied explicitly rather than left to the button's state.
            if (isEnable) {
                m_btnAccountSubmit.setBackgroundResource(R.drawable.common_btn_selector);
                m_btnAccountSubmit.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
            } else {
                m_btnAccountSubmit.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
                m_btnAccountSubmit.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
            }
            m_btnAccountSubmit.setEnabled(isEnable);
        } else if (m_iInputMode == INPUT_MODE_PWD) {
            // Check Pwd button status
            String strAccountID = m_etAccountID.getText().toString();
            String strPhone = m_etPhone.getText().toString();

            // Both fields must be non-empty; the phone's format is checked later, at submit, by
            // isDataValid.
            boolean bEnable = (!TextUtils.isEmpty(strAccountID) &&
                !TextUtils.isEmpty(strPhone));

            if (bEnable) {
                m_btnPwdSubmit.setBackgroundResource(R.drawable.common_btn_selector);
                m_btnPwdSubmit.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
            } else {
                m_btnPwdSubmit.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
                m_btnPwdSubmit.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
            }

            // Enable click
            m_btnPwdSubmit.setEnabled(bEnable);
        }
    }
}
