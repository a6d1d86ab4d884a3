/*
 * Collects an ID number, a phone number and an optional referrer code for the cars chosen in step
 * 1, then submits a member-registration request with them. Confirm is enabled only while ID and
 * phone are non-empty and the terms box is ticked. On tap, isDataValid checks the ID format, the
 * phone and the referrer length before doSubmit sends the request. The response arrives in
 * onDataRecovery, which branches on RtCode to show a timeout dialog, an existing-member choice or
 * an error, or to open step 3. A QR scan can also fill the referrer, with this fragment passed to
 * the scan screen as its callback.
 */
package com.weltero.etc.ui.utaggo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

public class UpgradeGoStep2Fragment extends BaseFragment implements UpgradeGoStep2ScanFragment.UpgradeGoStep2ScanCallback
{
    /**
     * Required length of a non-empty referrer code; an empty referrer is allowed.
     */
    private static final int REFERRER_LENGTH = 6;

    private RelativeLayout m_rlBG            = null;

    private EditText       m_etID            = null;
    private EditText       m_etPhone         = null;
    private EditText       m_etReferrer      = null;
    private Button         m_btnConfirm      = null;
    private ImageButton    m_ibUserTerm      = null;

    /**
     * Cars selected in step 1, sent unchanged with the registration request.
     */
    private CarAndIDNo[]   m_arReqData       = null;
    /**
     * Whether the terms checkbox is ticked. It starts unticked and flips on each tap.
     */
    private boolean        m_bReadTerm       = false;

    private String         m_strTitle        = null;


    /**
     * Unlike step 1, the cars and title are stored in plain instance fields rather than in
     * arguments.
     */
    public static UpgradeGoStep2Fragment newInstance(CarAndIDNo[] arReqData, String strTitle)
    {
        UpgradeGoStep2Fragment fragment = new UpgradeGoStep2Fragment();
        fragment.setReqData(arReqData);
        fragment.setTitle(strTitle);

        return fragment;
    }

    public void setReqData(CarAndIDNo[] arReqData)
    {
        m_arReqData = arReqData;
    }

    /**
     * A null or empty title falls back to the step-2 resource string when the view is built.
     */
    public void setTitle(String strTitle)
    {
        m_strTitle = strTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // Returns no view when restoring from saved state, since m_arReqData and m_strTitle are
        // plain fields that are not kept in arguments.
        if (savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_upgrade_go_step2, container, false);
        if (TextUtils.isEmpty(m_strTitle)) {
            m_strTitle = getString(R.string.upgrade_go_step2_title);
        }

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(m_strTitle);

        initLayout(view);

        return view;
    }

    @Override
    public void onActive() {
        super.onActive();
        FAUtil.logPageView("\u8a3b\u518auTagGO_\u5efa\u7acb\u5e33\u865f");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FAUtil.logPageView("\u8a3b\u518auTagGO_\u5efa\u7acb\u5e33\u865f");
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // The enable rule only checks that fields are non-empty, so format checks run here on tap.
        // isDataValid shows its own alert for a bad ID or referrer.
        if (id == R.id.btnConfirm) {
            if (isDataValid()) {
                removeFocus();
                doSubmit();
                FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP2_NEXT_STEP);
            }
        }
        else if (id == R.id.ibUserTerm) {
            // Each tap flips the ticked state, then redraws the checkbox and rechecks Confirm.
            m_bReadTerm = !m_bReadTerm;
            removeFocus();
            updateUserTermBtn();
        }
        else if (id == R.id.ibScan) {
            removeFocus();
            HomeActivity homeActivity = (HomeActivity)getActivity();
            if (homeActivity != null) {
                // Passes this fragment as the UpgradeGoStep2ScanCallback, so the scan screen can
                // return its result through onQRCodeScanResult.
                homeActivity.showFragment(UpgradeGoStep2ScanFragment.newInstance(this, m_strTitle));
                FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP2_QRCODE);
            }
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        // Stops with false when the base handling does not accept the data. Responses to other
        // commands fall through and still return true.
        if (super.onDataRecovery(recoveryData) == false) {
            return false;
        }

        if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_REGISTER_UTAG_GO_MEMBER") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            // Codes are compared case-insensitively as strings. 8999 shows the connection-timeout
            // dialog, 1002 offers launchUTagGo or staying, 0000 opens step 3, and any other code
            // logs RtMsg and shows it as an alert.
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("1002") == 0) {
                AlertDialogUtil.showAlertDialog(getActivity(),
                                                getString(R.string.upgrade_go_step2_member_existed),
                                                toUTagGoClick,
                                                getString(R.string.upgrade_go_step2_to_utag_go),
                                                cancelToUTagGoClick,
                                                getString(R.string.upgrade_go_step2_stay_put));
            }
            else if (strRtCode.compareToIgnoreCase("0000") == 0){
                HomeActivity homeActivity = (HomeActivity)getActivity();
                if (homeActivity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", m_strTitle);
                    // Step 3 is built through Fragment.instantiate, with a Bundle that carries the
                    // title under the same key string step 1 uses.
                    homeActivity.showFragment(UpgradeGoStep3Fragment.instantiate(
                            homeActivity,
                            UpgradeGoStep3Fragment.class.getName(),
                            bundle));
                }
            } else {
                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);
            }
        }

        return true;
    }

    /**
     * Positive action of the existing-member dialog: dismisses it, calls launchUTagGo and logs the
     * event.
     */
    protected DialogInterface.OnClickListener toUTagGoClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            launchUTagGo();
            FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP2_TO_UTAGGO);
        }
    };

    // cancel button
    protected DialogInterface.OnClickListener cancelToUTagGoClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP2_CANCEL);
        }
    };

    @Override
    public void onQRCodeScanResult(String strResult)
    {
        // Scanned text replaces anything already typed into the referrer field.
        m_etReferrer.setText(strResult);
        // Places the caret after the last character kept; the field holds at most 6.
        m_etReferrer.setSelection(m_etReferrer.length());
        // Moves focus to the background layout so the referrer field is not left focused.
        m_rlBG.requestFocus();
    }

    private void initLayout(View view)
    {
        m_rlBG = (RelativeLayout) view.findViewById(R.id.rlBG);

        m_etID = (EditText) view.findViewById(R.id.etIDNo);
        // ID and phone get watchers that recheck Confirm on every edit. The referrer has none
        // because it does not affect the enable state.
        m_etID.addTextChangedListener(new InputTextWatcher());

        m_etPhone = (EditText) view.findViewById(R.id.etPhoneNo);
        m_etPhone.addTextChangedListener(new InputTextWatcher());

        m_etReferrer = (EditText) view.findViewById(R.id.etReferrer);

        m_btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);

        m_ibUserTerm = (ImageButton)view.findViewById(R.id.ibUserTerm);
        m_ibUserTerm.setOnClickListener(this);

        ImageButton ibScan = (ImageButton)view.findViewById(R.id.ibScan);
        ibScan.setOnClickListener(this);

        String strUserTerm1 = getString(R.string.upgrade_go_step2_user_term1);
        String strUserTerm2 = getString(R.string.upgrade_go_step2_user_term2);
        // The terms text is the two strings joined, and only the second part is clickable because
        // the span starts at the first string's length. For example, with parts of 5 and 4
        // characters, the span covers indices 5 to 9.
        SpannableString spTerm = new SpannableString(strUserTerm1 + strUserTerm2);
        ClickableSpan term_onClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    // Opens the terms URL from RefDataManager in a web page titled with the
                    // clickable part's text.
                    homeActivity.showFragment(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL,
                            RefDataManager.getInstance().getUpgradeGoUserTermURL(),
                            "",
                            getString(R.string.upgrade_go_step2_user_term2)));
                    FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP2_READ_SA);
                }
            }
        };
        spTerm.setSpan(term_onClick, strUserTerm1.length(), spTerm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvUserTerm = (TextView)view.findViewById(R.id.tvUserTerm);
        tvUserTerm.setText(spTerm);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tvUserTerm.setMovementMethod(LinkMovementMethod.getInstance());

        // Confirm starts disabled because both fields are empty and the terms are unticked.
        enableConfirmBtn(false);
    }

    private void enableConfirmBtn(boolean bEnable)
    {
        if (bEnable) {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }

        m_btnConfirm.setEnabled(bEnable);
    }

    private void updateUserTermBtn()
    {
        m_ibUserTerm.setImageResource(m_bReadTerm ? R.drawable.btn_checkbox_on : R.drawable.btn_checkbox_off);
        checkBtnStatus();
    }

    private void checkBtnStatus()
    {
        // Requires ID and phone to be non-empty and the terms ticked; format checks wait until
        // Confirm is tapped.
        boolean bEnableBtn = (TextUtils.isEmpty(m_etID.getText().toString()) == false) &&
                             (TextUtils.isEmpty(m_etPhone.getText().toString()) == false) &&
                             m_bReadTerm;

        enableConfirmBtn(bEnableBtn);
    }


    private boolean isDataValid()
    {
        String strID = m_etID.getText().toString();
        boolean bValid = false;

        // an ID shorter than two characters is always invalid
        if (strID.length() >= 2) {
            // The second character picks the ID check: '1' or '2' runs the citizen check, a letter
            // runs the V1 resident check, and anything else runs the V2 check. For example, in
            // "AB12" the 'B' is a letter, so the V1 resident check runs.
            String strCheckData = strID.substring(1, 2);
            if (strCheckData.compareToIgnoreCase("1") == 0 ||
                strCheckData.compareToIgnoreCase("2") == 0) {
                bValid = NumberUtil.isValidTaiwanCitizenID(strID);
            } else {
                if (Character.isLetter( strCheckData.charAt(0) )) {
                    bValid = NumberUtil.isValidTaiwanResidentID_V1(strID);
                } else {
                    bValid = NumberUtil.isValidTaiwanResidentID_V2(strID);
                }
            }
        }

        if (bValid == false) {
            showAlertDialog(getString(R.string.upgrade_go_step2_invalid_id));
            return false;
        }

        // The phone is checked only after the ID passes, and the referrer only after both pass.
        if (isValidPhone(m_etPhone.getText().toString()) == false) {
            return false;
        }

        String strReferrer = m_etReferrer.getText().toString();
        if (!TextUtils.isEmpty(strReferrer)) {
            // The referrer is optional, but when present it must be exactly REFERRER_LENGTH
            // characters, so 5 or 7 characters both fail.
            if (strReferrer.length() != REFERRER_LENGTH) {
                showAlertDialog(getString(R.string.upgrade_go_step2_invalid_referrer));
                return false;
            }
        }

        return true;
    }

    private void doSubmit()
    {
        // Sends the raw text of all three fields, so an empty referrer goes as an empty string,
        // together with the cars from step 1.
        reqQueryRegisterUTagGoMember(m_etID.getText().toString(),
                                     m_etPhone.getText().toString(),
                                     m_etReferrer.getText().toString(),
                                     m_arReqData );
    }

    private void removeFocus()
    {
        // Focus moves to the background layout before the keyboard is hidden, so no input field
        // stays focused.
        m_rlBG.requestFocus();
        hideKeyboard(m_etReferrer);
    }


    /**
     * Overrides notifyTextChanged so every edit to the ID or phone field re-evaluates the Confirm
     * button.
     */
    class InputTextWatcher extends InputChangeTextWatcher
    {
        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }
}
