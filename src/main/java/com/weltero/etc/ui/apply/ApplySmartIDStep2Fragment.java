/*
 * Second step of an account application: it collects a password and its confirmation, then passes
 * the account ID, ID number and password on to step 3. onCreateView reads the account ID and ID
 * number from the fragment arguments, builds the nav bar and wires the two fields and the Next
 * button. Each text change runs checkBtnStatus through InputTextWatcher, so Next is enabled only
 * while both fields hold text. A click on Next runs isDataValid and, if it passes, shows
 * ApplySmartIDStep3Fragment through HomeActivity. The keyboard is hidden whenever the fragment is
 * hidden or its view is destroyed.
 */
package com.weltero.etc.ui.apply;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

public class ApplySmartIDStep2Fragment extends BaseFragment {
    /**
     * The previous step must put its values under these keys; a missing key becomes an empty
     * string in onCreateView.
     */
    public static final String BUNDLE_KEY_ACCOUNT_ID = "BUNDLE_KEY_ACCOUNT_ID";    //Bundle Key : AccountID
    public static final String BUNDLE_KEY_IDNO = "BUNDLE_KEY_IDNO";    //Bundle Key : IDNo

    private EditText m_etPwd = null;
    private EditText m_etPwdConfirm = null;
    private Button m_btnNext = null;    //下一步按鈕

    /**
     * Both are read from the arguments and forwarded unchanged to step 3; the account ID is also
     * compared with the password in isDataValid.
     */
    private String m_strAccountID = null;
    private String m_strIDNo = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        // When state is being restored, no layout is inflated and null is returned, so none of the
        // view fields are set on that path.
        if (savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_apply_smart_id_step2, container, false);    //取得page layout
        Bundle bundle = getArguments();                                    //取的從父frame傳進來的bundle,裡面放著帳號資料

        if (bundle != null) {                                                            //確認Bundle有資料
            m_strAccountID = bundle.getString(BUNDLE_KEY_ACCOUNT_ID, "");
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

        FAUtil.logPageView("申請會員帳號_密碼設定");
    }


    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        // Hiding the keyboard here keeps it from staying over whatever fragment replaces this one.
        if (isHidden) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_etPwd.getWindowToken(), 0);    //強制隱藏鍵盤
        } else {
            // Becoming visible again counts as a new page view, in addition to the one logged in
            // onActive.
            FAUtil.logPageView("申請會員帳號_密碼設定");
        }
    }


    private void initLayout(View view) {
        m_etPwd = (EditText) view.findViewById(R.id.etPwd);
        m_etPwd.addTextChangedListener(new InputTextWatcher());

        m_etPwdConfirm = (EditText) view.findViewById(R.id.etPwdConfirm);
        m_etPwdConfirm.addTextChangedListener(new InputTextWatcher());

        m_btnNext = (Button) view.findViewById(R.id.btnNext);
        m_btnNext.setOnClickListener(this);
        // Both fields start empty, so Next starts disabled; checkBtnStatus changes it as text
        // arrives.
        enableNext(false);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            // An enabled Next only means both fields are non-empty; format, the clash with the
            // account ID and the match between the fields are checked here, on click.
            if (isDataValid()) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (null != homeActivity) {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_MEMBER2_NEXT_STEP);

                    // Step 3 reads these under its own key constants, whose string values equal
                    // this class's keys.
                    Bundle bundle = new Bundle();
                    bundle.putString(ApplySmartIDStep3Fragment.BUNDLE_KEY_ACCOUNT_ID, m_strAccountID);
                    bundle.putString(ApplySmartIDStep3Fragment.BUNDLE_KEY_IDNO, m_strIDNo);
                    bundle.putString(ApplySmartIDStep3Fragment.BUNDLE_KEY_PWD, m_etPwd.getText().toString());
                    homeActivity.showFragment(ApplySmartIDStep3Fragment.instantiate(
                            homeActivity, ApplySmartIDStep3Fragment.class.getName(), bundle));
                }
            }
        } else {
            super.onClick(v);
        }
    }


    /**
     * The checks run in order and stop at the first failure: inherited isValidPwd, then the
     * account-ID comparison, then isPwdIdentical. For example, with account "Abc123", the password
     * "ABC123" is rejected at the second check because case is ignored.
     */
    private boolean isDataValid() {
        String password = m_etPwd.getText().toString();

        //判斷密碼格式
        if (!isValidPwd(password))
            return false;

        //檢查密碼是否跟帳號相同
        if (password.compareToIgnoreCase(m_strAccountID) == 0) {
            showAlertDialog(getString(R.string.apply_smart_id_step2_invalid_pwd));
            return false;
        }

        //判斷兩次密碼是否一樣
        if (!isPwdIdentical(password, m_etPwdConfirm.getText().toString()))
            return false;

        return true;
    }


    /**
     * Runs on every change to either field; typing a password while the confirmation is still
     * empty leaves Next disabled.
     */
    private void checkBtnStatus() {
        //判斷是否有未輸入空欄
        if (TextUtils.isEmpty(m_etPwd.getText().toString())) {
            enableNext(false);
            return;
        }

        if (TextUtils.isEmpty(m_etPwdConfirm.getText().toString())) {
            enableNext(false);
            return;
        }

        //(全部有輸入資料)
        enableNext(true);
    }


    /**
     * The button's look and its enabled flag are always set together, so its appearance matches
     * whether it accepts clicks.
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


    @Override
    public void onDestroyView() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_etPwd.getWindowToken(), 0);

        super.onDestroyView();
    }


    /**
     * One instance is attached to each field; InputChangeTextWatcher calls notifyTextChanged,
     * which re-evaluates the Next button.
     */
    class InputTextWatcher extends InputChangeTextWatcher {
        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }
}
