/*
 * Third step of the account application: it collects name, mobile number and email plus two
 * checkboxes, then submits them with the account ID, password and ID number carried over from step
 * 2. Arguments are read in onCreateView. The text watchers and the terms checkbox drive
 * checkBtnStatus, which enables Next only when all three fields hold text and the terms box is
 * ticked. Clicking Next validates phone and email and then calls reqApplySmartID. A
 * WS_CMD_APPLY_SMART_ID result that arrives in onDataRecovery either shows an error or makes
 * ApplySmartIDDoneFragment the root. Clickable ranges in the terms label open the user terms page
 * or the privacy page in WebContentFragment.
 */
package com.weltero.etc.ui.apply;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class ApplySmartIDStep3Fragment extends BaseFragment {
    /**
     * These key values match those of step 2, which fills the arguments Bundle.
     */
    public static final String BUNDLE_KEY_ACCOUNT_ID = "BUNDLE_KEY_ACCOUNT_ID";    //Bundle Key : AccountID
    public static final String BUNDLE_KEY_PWD = "BUNDLE_KEY_PWD";    //Bundle Key : Password
    public static final String BUNDLE_KEY_IDNO = "BUNDLE_KEY_IDNO";    //Bundle Key : IDNo

    /**
     * The clickable spans pass these selectors to openWebView to choose which page and title to
     * show.
     */
    private static final int WEB_URL_TYPE_USER_TERMS = 0;   //服務條款
    private static final int WEB_URL_TYPE_PRIVACY = 1;    //個資條款

    private EditText m_etName = null;
    private EditText m_etPhone = null;
    private EditText m_etEmail = null;
    private ImageButton m_ibCheckRecvInfo = null;
    private ImageButton m_ibCheckReadTerm = null;
    private Button m_btnNext = null;    //下一步按鈕

    /**
     * Toggled by its image button and passed as the last argument of reqApplySmartID; it has no
     * effect on whether Next is enabled.
     */
    private boolean m_bCheckRecvInfo = false;    //是否同意收取ETC個人化資訊
    /**
     * Toggled by its image button; Next stays disabled while this is false.
     */
    private boolean m_bCheckReadTerm = false;    //是否同意閱讀服務條款

    /**
     * Filled from the arguments, using "" when a key is missing, and passed unchanged into
     * reqApplySmartID.
     */
    private String m_strAccountID = null;
    private String m_strPwd = null;
    private String m_strIDNo = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        if (savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_apply_smart_id_step3, container, false);    //取得page layout
        Bundle bundle = getArguments();                                    //取的從父frame傳進來的bundle,裡面放著帳號資料

        if (bundle != null) {                                                            //確認Bundle有資料
            m_strAccountID = bundle.getString(BUNDLE_KEY_ACCOUNT_ID, "");
            m_strPwd = bundle.getString(BUNDLE_KEY_PWD, "");
            m_strIDNo = bundle.getString(BUNDLE_KEY_IDNO, "");
        }

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.apply_smart_id_step1_title));
        initLayout(view);

        return view;
    }


    @Override
    public void onActive() {
        super.onActive();

        FAUtil.logPageView("申請會員帳號_個資設定");
    }


    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        if (isHidden) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_etName.getWindowToken(), 0);    //強制隱藏鍵盤
        } else {
            FAUtil.logPageView("申請會員帳號_個資設定");
        }
    }


    private void initLayout(View view) {
        m_etName = (EditText) view.findViewById(R.id.etName);
        m_etName.addTextChangedListener(new InputTextWatcher());
        // Only the name field gets these filters, which drop insertions containing listed symbol
        // characters and cap the length at 20.
        m_etName.setFilters(getInputFilter());

        m_etPhone = (EditText) view.findViewById(R.id.etPhone);
        m_etPhone.addTextChangedListener(new InputTextWatcher());

        m_etEmail = (EditText) view.findViewById(R.id.etEmail);
        m_etEmail.addTextChangedListener(new InputTextWatcher());

        m_ibCheckRecvInfo = (ImageButton) view.findViewById(R.id.ibCheckRecvInfo);
        m_ibCheckRecvInfo.setOnClickListener(this);

        m_ibCheckReadTerm = (ImageButton) view.findViewById(R.id.ibCheckAgreeTerm);
        m_ibCheckReadTerm.setOnClickListener(this);

        m_btnNext = (Button) view.findViewById(R.id.btnNext);
        m_btnNext.setOnClickListener(this);
        // Next stays disabled until checkBtnStatus finds every input present.
        m_btnNext.setEnabled(false);

        initReadTermEvent(view);
    }


    /**
     * Makes two character ranges of the terms label clickable; the TextView forwards clicks to a
     * ClickableSpan only once LinkMovementMethod is set below.
     */
    private void initReadTermEvent(View view) {
        TextView textView = (TextView) view.findViewById(R.id.tvCheckAgreeTerm);

        String text = getString(R.string.apply_smart_id_step3_read_term);
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickUserTerm = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openWebView(WEB_URL_TYPE_USER_TERMS);
            }
        };

        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openWebView(WEB_URL_TYPE_PRIVACY);
            }
        };

        // The offsets are fixed positions in the string resource, with the end exclusive:
        // characters 10 to 13 open the user terms and 16 to 20 open privacy. Rewording the string
        // does not move these ranges, and a string shorter than 21 characters makes setSpan throw.
        ss.setSpan(clickUserTerm, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickPrivacy, 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Maps the type to a path resolved by AppDefine.getFETCURL and to a title string. Any other
     * type leaves both empty, but a WebContentFragment is still shown.
     */
    private void openWebView(int iType) {
        String strURL = "";
        String strTitle = "";

        if (iType == WEB_URL_TYPE_USER_TERMS) {
            strURL = AppDefine.getFETCURL(getActivity(), "/ContentFiles_UX/HTMLContent/UX04030102/index.html");
            strTitle = getString(R.string.apply_smart_id_step3_user_term);
        } else if (iType == WEB_URL_TYPE_PRIVACY) {
            strURL = AppDefine.getFETCURL(getActivity(), "/ContentFiles_UX/HTMLContent/UX04030103/index.html");
            strTitle = getString(R.string.apply_smart_id_step3_privacy);
        }

        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (null != homeActivity)
            homeActivity.showFragment(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, strURL, "", strTitle));
    }


    @Override
    public void onClick(View v) {
        int iID = v.getId();
        if (iID == R.id.btnNext) {
            // Only phone and email are checked on click; the name is limited by its input filters,
            // and checkBtnStatus has already required all fields to be non-empty.
            if (isDataValid()) {
                String name = m_etName.getText().toString();
                String phone = m_etPhone.getText().toString();
                String email = m_etEmail.getText().toString();

                reqApplySmartID(m_strAccountID, m_strPwd, name, phone, email, m_strIDNo, m_bCheckRecvInfo);
                // The analytics event is logged after reqApplySmartID returns and does not depend
                // on its outcome here.
                FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_MEMBER3_NEXT_STEP);
            }
        } else if (iID == R.id.ibCheckRecvInfo) {
            // Toggling the info consent only swaps the image; Next does not depend on it, so
            // checkBtnStatus is not re-run.
            m_bCheckRecvInfo = !m_bCheckRecvInfo;
            updateRecvAdImg();
        } else if (iID == R.id.ibCheckAgreeTerm) {
            m_bCheckReadTerm = !m_bCheckReadTerm;
            updateReadTermImg();
            // Next depends on the terms flag, so its state must be re-evaluated after each toggle.
            checkBtnStatus();
        } else {
            super.onClick(v);
        }
    }


    private void updateRecvAdImg() {
        if (m_bCheckRecvInfo)
            m_ibCheckRecvInfo.setImageResource(R.drawable.btn_checkbox_on);
        else
            m_ibCheckRecvInfo.setImageResource(R.drawable.btn_checkbox_off);
    }


    private void updateReadTermImg() {
        if (m_bCheckReadTerm)
            m_ibCheckReadTerm.setImageResource(R.drawable.btn_checkbox_on);
        else
            m_ibCheckReadTerm.setImageResource(R.drawable.btn_checkbox_off);
    }


    /**
     * Uses inherited isValidPhone and isValidEmail, stopping at the first one that fails.
     */
    private boolean isDataValid() {
        //判斷手機號碼格式
        String strPhoneNo = m_etPhone.getText().toString();
        if (!isValidPhone(strPhoneNo))
            return false;

        //判斷email地址格式
        String strEmail = m_etEmail.getText().toString();
        if (!isValidEmail(strEmail))
            return false;

        return true;
    }


    /**
     * The parent handler runs first, and false is returned if it declines. Otherwise the method
     * returns true for any command and acts only on WS_CMD_APPLY_SMART_ID, matched ignoring case.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        //呼叫parent的資料recovery
        if (!super.onDataRecovery(data)) {
            return false;
        }

        //呼叫WS_APPLY_SMART_ID後續處理
        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_APPLY_SMART_ID") == 0)
        {
            // optString returns "" for a missing RtCode, which falls into the non-"0000" branch
            // and shows RtMsg (also "" if it is absent).
            String strRtCode = data.m_jsonData.optString("RtCode");

            String strRtMsg = data.m_jsonData.optString("RtMsg");    //錯誤時的錯誤訊息
            // "8999" gets the timeout dialog, and any other code except "0000" gets an alert with
            // RtMsg; only "0000" reaches the success path.
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);    //Timeout 錯誤訊息
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                // Success also needs a Content object; without one, nothing is shown and the user
                // stays on this step.
                if (jsonContent != null) {
                    jsonContent.optString("SmartEmail");
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (null != homeActivity) {
                        // Uses showFragmentAsRoot, unlike the showFragment calls that move between
                        // the earlier steps.
                        homeActivity.showFragmentAsRoot(ApplySmartIDDoneFragment.instantiate
                                (homeActivity, ApplySmartIDDoneFragment.class.getName()));
                    }
                }
            }
        }

        return true;
    }


    /**
     * Checks name, phone, email and then the terms flag; the first missing item disables Next. For
     * example, all three fields filled with the terms box unticked leaves Next disabled.
     */
    private void checkBtnStatus() {
        //判斷是否有未輸入空欄
        if (TextUtils.isEmpty(m_etName.getText().toString())) {
            enableNext(false);
            return;
        }

        if (TextUtils.isEmpty(m_etPhone.getText().toString())) {
            enableNext(false);
            return;
        }

        if (TextUtils.isEmpty(m_etEmail.getText().toString())) {
            enableNext(false);
            return;
        }

        if (!m_bCheckReadTerm) {
            enableNext(false);
            return;
        }

        //(全部有輸入資料)
        enableNext(true);
    }


    /**
     * The background, text colour and enabled flag always change together, so the look matches the
     * clickability.
     */
    private void enableNext(boolean bEnable) {
        if (bEnable) {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }

        m_btnNext.setEnabled(bEnable);
    }


    /**
     * filter1 scans each inserted character and returns "" to drop the whole insertion if any
     * character is in the listed set, or null to accept it unchanged. For example, pasting "Amy!"
     * inserts nothing, while "Amy" is kept. filter2 runs next, on the accepted text, and trims it
     * so the field holds at most 20 characters.
     */
    private InputFilter[] getInputFilter() {
        InputFilter filter1 = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if ("\u300c `~!@#$%^&*()_-+,/<>?;':\"\"'[]\\{}|\u300d=\uff5e\uff01\uff3e\uff08\uff09\uff3f\uff0c/\uff1c\uff1e\u3008\u3009\uff1f\uff1b'\uff1a\u3001\u3002\u2013."
                            .contains(Character.toString(source.charAt(i)))) {
                        return "";
                    }
                }
                return null;
            }
        };

        InputFilter filter2 = new InputFilter.LengthFilter(20);    //最多可輸入長度

        return new InputFilter[]{filter1, filter2};
    }


    @Override
    public void onDestroyView() {
        // Hides the keyboard through the name field's window token before the view is torn down.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_etName.getWindowToken(), 0);

        super.onDestroyView();
    }


    /**
     * Each text field gets its own instance; every change re-evaluates the Next button through
     * checkBtnStatus.
     */
    class InputTextWatcher extends InputChangeTextWatcher {
        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }
}
