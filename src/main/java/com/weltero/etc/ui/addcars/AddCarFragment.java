/*
 * Collects a car number, ID number, nickname and mobile number, and adds the car. Typing in the
 * car number, ID number or mobile number runs checkBtnStatus, which enables confirm only while the
 * car number and ID number are both non-empty. Confirm runs isDataValid, then sends a car number
 * and ID login request with the upper-cased car and ID numbers, and the reply is handled in
 * onDataRecovery. On success the car is stored locally with its nickname and the returned
 * SmartToken, and AddCarDoneFragment becomes the root, receiving the same m_iBankeeType. The
 * fields are read again when the reply arrives, so their contents at that moment are what get
 * stored.
 */
package com.weltero.etc.ui.addcars;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class AddCarFragment extends BaseFragment {

    /**
     * Used on this screen only to pass the type on to AddCarDoneFragment after a successful add.
     */
    private int m_iBankeeType = 1;
    /**
     * These view references are assigned in initLayout, so they stay null until onCreateView has
     * inflated the layout.
     */
    private EditText m_etCarNo = null;
    private EditText m_etIDNo = null;
    private EditText m_etNickname = null;
    private EditText m_etMobileNo = null;
    private Button m_btnConfirm = null;

    public static AddCarFragment newInstance(int iBankeeType) {
        AddCarFragment fragment = new AddCarFragment();
        fragment.setBankeeType(iBankeeType);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        if (savedInstanceState != null) {
            // Do not rebuild the view when restored from a saved state
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_addcar, container, false);

        initNavBar(view);
        // Unlike the two done screens, this screen gives the nav bar a back action.
        setNavBarLeftFunc(FUNC_ID_BACK);

        setNavBarTitle(getString(R.string.addcar_title));

        initLayout(view);

        return view;
    }

    public void setBankeeType(int iBankeeType) {
        m_iBankeeType = iBankeeType;
    }

    private void initLayout(View view) {        
        m_etCarNo = (EditText)view.findViewById(R.id.etCarNo);
        // The car number, ID number and mobile number each get their own watcher; the nickname
        // gets none, because checkBtnStatus ignores it.
        m_etCarNo.addTextChangedListener(new InputTextWatcher());
        // The car number field takes at most 8 characters, and any inserted text containing a
        // listed symbol is dropped as a whole.
        m_etCarNo.setFilters(getCardNoInputFilter());

        m_etIDNo = (EditText)view.findViewById(R.id.etIDNo);
        m_etIDNo.addTextChangedListener(new InputTextWatcher());

        m_etNickname = (EditText)view.findViewById(R.id.etNickname);
        // The nickname field takes at most 20 characters and rejects a wider set of symbols than
        // the car number field.
        m_etNickname.setFilters(getCardNameInputFilter());

        m_etMobileNo = (EditText)view.findViewById(R.id.etMobileNo);
        m_etMobileNo.addTextChangedListener(new InputTextWatcher());

        Button btn = (Button) view.findViewById(R.id.btnCancel);
        btn.setOnClickListener(this);

        m_btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);
        // Confirm starts disabled, and only the text watchers can enable it.
        m_btnConfirm.setEnabled(false);
    }

    @Override
    public void onActive() {
        super.onActive();
        FAUtil.logPageView("\u65b0\u589e\u8eca\u8f1b");
    }

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);
        if (!bHidden) {
            FAUtil.logPageView("\u65b0\u589e\u8eca\u8f1b");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnConfirm) {
            // The button only shows that two fields are non-empty, so isDataValid repeats the real
            // checks before anything is sent.
            if (isDataValid()) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_FINISH);
                // The same upper-casing is applied again when saving in onDataRecovery, so the
                // sent values and the stored values agree.
                String strCarNo = m_etCarNo.getText().toString().toUpperCase();
                String strIDNo = m_etIDNo.getText().toString().toUpperCase();
                String strMobileNo = m_etMobileNo.getText().toString();
                LogUtil.info("AA strMobileNo:" + strMobileNo);
                reqCarNumberAndIDNoLogin(strCarNo, strIDNo, strMobileNo);
            }
        }
        else if (id == R.id.btnCancel) {
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null) {
                // Pops back to the previous screen; the cancel event is logged only when an
                // activity is attached.
                activity.popFragment();
                FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_CANCEL);
            }
        }
        else {
            super.onClick(view);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own alert: car count
     * limit, car number, an existing car with the same pair, then mobile number length.
     */
    private boolean isDataValid() {

        if ( CarInfoManager.getInstance().isExceedLimit() ) {
            showAlertDialog(getString(R.string.addcar_exceed_limit));
            return false;
        }

        String strCarNo = m_etCarNo.getText().toString();
        // A false result from isValidCarNo ends validation without any dialog from this method.
        if (!isValidCarNo(strCarNo)) {
            return false;
        }

        String strIDNo = m_etIDNo.getText().toString();
        // Rejects a car number and ID number pair that CarInfoManager already holds.
        if ( CarInfoManager.getInstance().getCarInfo(strCarNo, strIDNo) != null ) {
            showAlertDialog(getString(R.string.addcar_exist));
            return false;
        }

        // AA check mobileNo
        String strMobileNo = m_etMobileNo.getText().toString();
        // Only the length is checked: "091" (3 characters) fails while "0912" (4) passes. An empty
        // field fails here too, since the watcher never requires it.
        if(strMobileNo.length() <= 3){
            AlertDialogUtil.showAlertDialog(getActivity(),  getString(R.string.addcar_error_msg_format_error));
            return  false;
        }

        return true;
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {
        boolean bRet = super.onDataRecovery(recoveryData);
        if (bRet == false)    return false;

        if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_CAR_NUMBER_AND_ID_NO_LOGIN") == 0){
            String errID= recoveryData.m_jsonData.optString("RtCode");
            // Every '|' is removed before comparing, so a returned "0|8" compares as "08".
            errID = errID.replace("|","");
            String errMsg = recoveryData.m_jsonData.optString("RtMsg");

            LogUtil.info("AA errID: " + errID + ", errMsg: " + errMsg);
            // The specific codes 8999, 08, 09, 10 and 11 are tested before the general non-0000
            // branch, which would otherwise catch them; 08, 09 and 11 show local strings, while 10
            // shows the server's RtMsg.
            if (errID.compareToIgnoreCase("8999") == 0){
                showConnTimeoutDlg(errMsg);
            }else if(errID.compareToIgnoreCase("08") == 0){
                AlertDialogUtil.showAlertDialog(getActivity(),  getString(R.string.addcar_error_msg_format_error));
            }else if (errID.compareToIgnoreCase("09") == 0){
                AlertDialogUtil.showAlertDialog(getActivity(),  getString(R.string.addcar_error_msg_not_phone));
            }
            else if (errID.compareToIgnoreCase("10") == 0){
                AlertDialogUtil.showAlertDialog(getActivity(),  errMsg);
            }
            else if (errID.compareToIgnoreCase("11") == 0){
                AlertDialogUtil.showAlertDialog(getActivity(),  getString(R.string.addcar_error_msg_check_error_over));
            }

            else if (errID.compareToIgnoreCase("0000") != 0){
                showAlertDialog(errMsg);
            }else{
                // A 0000 reply without a Content object saves nothing and leaves the user on this
                // screen.
                JSONObject joContent = recoveryData.m_jsonData.optJSONObject("Content");
                if(joContent != null){
                    // The fields are read from the views again, so any edits made while the
                    // request was pending end up in the stored car.
                    String strCarNo = m_etCarNo.getText().toString().toUpperCase();
                    String strIDNo = m_etIDNo.getText().toString().toUpperCase();
                    String strNickName = m_etNickname.getText().toString();
                    String strSmartToken = joContent.optString("SmartToken");

                    // The done screen opens only when addLocalCarInfo returns non-null; otherwise
                    // the user stays here with no message.
                    if (CarInfoManager.getInstance().addLocalCarInfo(strCarNo, strIDNo, strNickName, strSmartToken) != null) {
                        HomeActivity activity = (HomeActivity)getActivity();
                        if (activity != null) {
                            activity.showFragmentAsRoot(AddCarDoneFragment.newInstance(strCarNo, strIDNo, m_iBankeeType));
                        }
                    }
                }
            }
        }

        // Returns true once the base class has accepted the data, whatever the command was.
        return true;
    }

    /**
     * Only the car number and ID number decide the button state; the nickname and mobile number
     * are checked later in isDataValid.
     */
    private void checkBtnStatus() {
        boolean bEnabled = true;

        String strCarNo = m_etCarNo.getText().toString();
        String strIDNo = m_etIDNo.getText().toString();
        if (TextUtils.isEmpty(strCarNo) || TextUtils.isEmpty(strIDNo))
            bEnabled = false;

        // The background and text color are switched along with the enabled state, so the button's
        // look matches it.
        if ( bEnabled ) {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        }
        else {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }
        m_btnConfirm.setEnabled(bEnabled);
    }

    private InputFilter[] getCardNoInputFilter(){
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Every character of the inserted range is checked, and one forbidden character
                // drops the whole insertion: pasting "AB-12" passes because the hyphen isn't
                // listed, but "AB 12" is dropped because space is.
                String makeChat = "「 `~!@#$%^&()_+,/<>?;':\"\"'[]\\{}|」=～！＾（）＿，/＜＞〈〉？；'：、。";
                for (int i = start; i < end; i++) {
                    if (makeChat.contains(Character.toString(source.charAt(i)))) { //禁止輸入以下特殊字元
                        return "";
                    }
                }
                // Returning null keeps the inserted text as typed, while returning "" drops it.
                return null;
            }
        };
        // The symbol filter runs first, then LengthFilter caps the field at 8 characters.
        return new InputFilter[]{inputFilter,new InputFilter.LengthFilter(8)};
    }

    private InputFilter[] getCardNameInputFilter(){
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Compared with the car number list, this one also forbids *, -, – and the period.
                String makeChat = "「 `~!@#$%^&*()_-+,/<>?;':\"\"'[]\\{}|」=～！＾（）＿，/＜＞〈〉？；'：、。–.";
                for (int i = start; i < end; i++) {
                    if (makeChat.contains(Character.toString(source.charAt(i)))) { //禁止輸入以下特殊字元
                        return "";
                    }
                }
                return null;
            }
        };
        // Same pattern as the car number filters, but with a 20-character cap.
        return new InputFilter[]{inputFilter,new InputFilter.LengthFilter(20)};
    }
    /**
     * Forwards text changes to checkBtnStatus; initLayout creates a separate instance for each
     * watched field.
     */
    class InputTextWatcher extends InputChangeTextWatcher {
        @Override
        protected void notifyTextChanged() {
            checkBtnStatus();
        }
    }

    @Override
    public void onDestroyView() {
        // Uses the ID number field's window token to hide the soft keyboard before the view is
        // torn down.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_etIDNo.getWindowToken(), 0);

        super.onDestroyView();
    }
}
