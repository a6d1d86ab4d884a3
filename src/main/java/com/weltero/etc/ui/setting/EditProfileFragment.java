/*
 * Lets the signed-in user view and edit their name, phone and email. Each time the fragment
 * becomes active it requests the current profile. The reply arrives in onDataRecovery, is stored
 * in m_querySmartIDInfo, and updateData shows it masked. The nav edit button turns on m_bEditMode,
 * and enableEditBtn swaps the read-only and editable views. checkBtnStatus enables Confirm only
 * when some field differs from its masked original. Confirm validates the input and sends the
 * update, and the success reply refreshes the stored data and leaves edit mode through okClick.
 */
package com.weltero.etc.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.QuerySmartIDInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.CustomEditTextEx;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import org.json.JSONObject;

public class EditProfileFragment extends BaseFragment
{
    private CustomEditTextEx m_etName = null;
    private CustomEditTextEx m_etPhone = null;
    private CustomEditTextEx m_etEmail = null;
    private TextView m_tvEmail = null;
    private TextView m_tvInfo = null;
    private Button m_btnCancel = null;
    private Button m_btnConfirm = null;

    /**
     * Whether the fields are editable. The nav edit button turns it on and okClick turns it off
     * after a successful update.
     */
    private boolean m_bEditMode = false;
    /**
     * Latest unmasked profile from the server. It stays null until the first query reply arrives
     * and is read by updateData, checkBtnStatus and queryUpdateSmartIDInfo.
     */
    private QuerySmartIDInfo m_querySmartIDInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());
        if(savedInstanceState != null)
            return null;

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        // The right nav button is the edit action, handled in onProcRightFuncBtn under
        // FUNC_ID_EDIT_PROFILE.
        setNavBarRightFunc1(FUNC_ID_EDIT_PROFILE, R.drawable.navbar_func_round_rect, getString(R.string.func_btn_edit_profile), false);
        setNavBarTitle(getString(R.string.edit_profile_title));

        initLayout(view);

        return view;
    }

    @Override
    public void onActive()
    {
        super.onActive();

        FAUtil.logPageView("帳號資料");

        // The profile is queried again every time the fragment becomes active. The reply is
        // handled in onDataRecovery under WS_CMD_QUERY_SMART_ID_INFO.
        reqQuerySmartIDInfo(LoginManager.getInstance().getUserAccountID(), LoginManager.getInstance().getUserSmartToken());
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes the soft keyboard for its window; showing it again logs
        // another page view.
        if(hidden)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
        }
        else
        {
            FAUtil.logPageView("帳號資料");
        }
    }

    private void initLayout(View view)
    {
        TextView tvIDNo = view.findViewById(R.id.tvIDNoData);
        // The ID number (masked) and the account ID come from LoginManager and are display-only on
        // this page.
        tvIDNo.setText(NumberUtil.maskIDNo(LoginManager.getInstance().getUserIDNo()));

        TextView tvAccount = view.findViewById(R.id.tvAccountData);
        tvAccount.setText(LoginManager.getInstance().getUserAccountID());

        m_etName = view.findViewById(R.id.etNameData);
        m_etName.setBlackList("\u300c `~!@#$%^&*()_-+,/<>?;':\"\"'[]\\{}|\u300d=\uff5e\uff01\uff3e\uff08\uff09\uff3f\uff0c/\uff1c\uff1e\u3008\u3009\uff1f\uff1b'\uff1a\u3001\u3002\u2013.", 20);
        // Every change in the name, phone or email field re-runs checkBtnStatus, which keeps the
        // Confirm button in step with the typed text.
        m_etName.setListener(() -> checkBtnStatus());

        m_etPhone = view.findViewById(R.id.etPhoneData);
        m_etPhone.setListener(() -> checkBtnStatus());

        m_etEmail = view.findViewById(R.id.etEmailData);
        m_etEmail.setListener(() -> checkBtnStatus());

        m_tvEmail = view.findViewById(R.id.tvEmailData);
        m_tvInfo = view.findViewById(R.id.tvInfo);

        m_btnCancel = view.findViewById(R.id.btnCancel);
        m_btnCancel.setOnClickListener(this);

        m_btnConfirm = view.findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);

        // Runs with m_bEditMode still false, so the page starts read-only, with Cancel, Confirm,
        // the info text and the email edit box hidden.
        enableEditBtn();
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        // When the base class returns false, this reply is not handled here at all.
        if(!super.onDataRecovery(recoveryData))
            return false;

        if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_SMART_ID_INFO") == 0)
        {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // RtCode 8999 shows the connection-timeout dialog. Any other code except 0000 shows
            // the server message. 0000 applies the returned values.
            if(strRtCode.compareToIgnoreCase("8999") == 0)
            {
                showConnTimeoutDlg(strRtMsg);
            }
            else if(strRtCode.compareToIgnoreCase("0000") != 0)
            {
                showAlertDialog(strRtMsg);
            }
            else
            {
                JSONObject content = recoveryData.m_jsonData.optJSONObject("Content");
                if(content != null)
                {
                    String strName = content.optString("SmartName");
                    String strPhone = content.optString("SmartPhone");
                    String strEmail = content.optString("SmartEmail");

                    // Only non-empty fields in the reply overwrite the cached profile and
                    // LoginManager; empty fields keep their old values. A failing setter is logged
                    // and skipped, and LoginManager is still updated.
                    if(!TextUtils.isEmpty(strName))
                    {
                        try
                        {
                            m_querySmartIDInfo.setName(strName);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        LoginManager.getInstance().setUserName(strName);
                    }

                    if(!TextUtils.isEmpty(strEmail))
                    {
                        try
                        {
                            m_querySmartIDInfo.setEmail(strEmail);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        LoginManager.getInstance().setUserEmail(strEmail);
                    }

                    if(!TextUtils.isEmpty(strPhone))
                    {
                        try
                        {
                            m_querySmartIDInfo.setPhone(strPhone);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        LoginManager.getInstance().setUserPhone(strPhone);
                    }

                    // Shows the new values masked; okClick then leaves edit mode once the success
                    // dialog is confirmed.
                    updateData();

                    showAlertDialog(getString(R.string.edit_profile_edit_succeeded), okClick);
                }
            }
        }
        else if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_SMART_ID_INFO") == 0)
        {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            if(strRtCode.compareToIgnoreCase("0000") != 0)
            {
                // A failed profile query shows the server message, with finishClick as the
                // dialog's button handler.
                showAlertDialog(recoveryData.m_jsonData.optString("RtMsg"), finishClick);
            }
            else
            {
                JSONObject content = recoveryData.m_jsonData.optJSONObject("Content");
                if(content != null)
                {
                    // A success reply without Content leaves the previous profile in place.
                    m_querySmartIDInfo = new QuerySmartIDInfo(content);
                    updateData();
                }
            }
        }

        return true;
    }

    private void updateData()
    {
        // Nothing is shown before the first query reply.
        if(m_querySmartIDInfo == null)
            return;

        String strField = m_querySmartIDInfo.getName();
        if(!TextUtils.isEmpty(strField))
        {
            // Each non-empty field is also pushed to LoginManager and then masked for display. The
            // masked text becomes the field's baseline: checkBtnStatus applies the same masking to
            // the stored value, so a field the user has not touched counts as unchanged.
            LoginManager.getInstance().setUserName(strField);
            strField = NumberUtil.maskName(strField);
            m_etName.setEditMode(false);
            m_etName.setText(strField);
            m_etName.setEditMode(true);
        }

        strField = m_querySmartIDInfo.getPhone();
        if(!TextUtils.isEmpty(strField))
        {
            LoginManager.getInstance().setUserPhone(strField);
            strField = NumberUtil.maskPhone(strField);
            m_etPhone.setEditMode(false);
            m_etPhone.setText(strField);
            m_etPhone.setEditMode(true);
        }

        strField = m_querySmartIDInfo.getEmail();
        if(!TextUtils.isEmpty(strField))
        {
            LoginManager.getInstance().setUserEmail(strField);
            strField = NumberUtil.maskEmail(strField);
            m_etEmail.setEditMode(false);
            m_etEmail.setText(strField);
            m_etEmail.setEditMode(true);

            // The read-only email label shows the same masked value as the email edit box;
            // enableEditBtn decides which of the two is visible.
            m_tvEmail.setText(strField);
        }
    }

    /**
     * Button handler for the update-success dialog. It leaves edit mode, hides the edit controls
     * and puts the nav edit button back.
     */
    protected DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int btnID)
        {
            dialog.dismiss();

            m_bEditMode = false;
            enableEditBtn();
            setNavBarRightFunc1(FUNC_ID_EDIT_PROFILE, R.drawable.navbar_func_round_rect, getString(R.string.func_btn_edit_profile), false);
        }
    };

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            // Cancel pops this whole fragment through HomeActivity rather than only leaving edit
            // mode. When there is no activity, both the logging and the pop are skipped.
            case R.id.btnCancel:
            {
                HomeActivity activity = (HomeActivity)getActivity();
                if(activity != null)
                {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_EDIT_PROFILE_CANCEL);
                    activity.popFragment();
                }
            }
            break;

            case R.id.btnConfirm:
            {
                // Only phone and email are validated here, through base-class checks. The name
                // field's content is limited only by its input blacklist.
                if(isDataValid())
                {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_EDIT_PROFILE_CONFIRM);
                    queryUpdateSmartIDInfo();
                }
            }
            break;

            default:
                // Any other click, such as the nav bar buttons, goes to the base class.
                super.onClick(v);
                break;
        }
    }

    private boolean isDataValid()
    {
        if(!isValidPhone(m_etPhone.getText().toString()))
            return false;

        if(!isValidEmail(m_etEmail.getText().toString()))
            return false;

        return true;
    }

    private void queryUpdateSmartIDInfo()
    {
        // Without a loaded profile there are no originals to compare against, so nothing is sent.
        if(m_querySmartIDInfo == null)
            return;

        String strName = m_etName.getText().toString();
        String strPhone = m_etPhone.getText().toString();
        String strEmail = m_etEmail.getText().toString();

        // A field the user left alone still reads exactly as the masked original. For example, if
        // the phone box still equals maskPhone of the stored phone, the comparison below matches
        // and the real number is sent instead of the masked text.
        String strOrgName = NumberUtil.maskName(m_querySmartIDInfo.getName());
        String strOrgPhone = NumberUtil.maskPhone(m_querySmartIDInfo.getPhone());
        String strOrgEmail = NumberUtil.maskEmail(m_querySmartIDInfo.getEmail());

        // Unchanged (still masked) fields are sent with their original values
        if(strName.compareToIgnoreCase(strOrgName) == 0)
            strName = m_querySmartIDInfo.getName();
        if(strPhone.compareToIgnoreCase(strOrgPhone) == 0)
            strPhone = m_querySmartIDInfo.getPhone();
        if(strEmail.compareToIgnoreCase(strOrgEmail) == 0)
            strEmail = m_querySmartIDInfo.getEmail();

        // The reply returns to onDataRecovery under WS_CMD_UPDATE_SMART_ID_INFO. The opt-message
        // flag is passed through from LoginManager unchanged.
        reqUpdateSmartIDInfo(LoginManager.getInstance().getUserSmartToken(),
                LoginManager.getInstance().getUserAccountID(), strName, strPhone, strEmail,
                LoginManager.getInstance().isUserRecvOptMsg());
    }

    @Override
    protected void onProcRightFuncBtn(int funcID)
    {
        switch(funcID)
        {
            case FUNC_ID_EDIT_PROFILE:
            {
                // Entering edit mode enables the fields and clears the right nav button until
                // okClick restores it.
                m_bEditMode = true;
                enableEditBtn();
                setNavBarRightFunc1(FUNC_ID_NONE, -1, null, false);
            }
            break;
        }
    }

    private void enableEditBtn()
    {
        // Only name and phone have their enabled state tied to m_bEditMode. Email is switched by
        // swapping the visibility of m_etEmail and m_tvEmail.
        m_etName.setEnabled(m_bEditMode);
        m_etPhone.setEnabled(m_bEditMode);

        if(m_bEditMode)
        {
            m_etName.setBackgroundResource(R.drawable.input_box_deselect_round_rect);
            m_etPhone.setBackgroundResource(R.drawable.input_box_deselect_round_rect);

            m_etEmail.setVisibility(View.VISIBLE);
            m_tvEmail.setVisibility(View.GONE);

            m_tvInfo.setVisibility(View.VISIBLE);
            m_btnCancel.setVisibility(View.VISIBLE);
            m_btnConfirm.setVisibility(View.VISIBLE);

            // Recomputes Confirm right away, so it starts in the disabled style when no field has
            // changed yet.
            checkBtnStatus();
        }
        else
        {
            m_etName.setBackgroundResource(android.R.color.transparent);
            m_etPhone.setBackgroundResource(android.R.color.transparent);

            m_etEmail.setVisibility(View.GONE);
            m_tvEmail.setVisibility(View.VISIBLE);

            m_tvInfo.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.GONE);
            m_btnConfirm.setVisibility(View.GONE);
        }
    }

    private void checkBtnStatus()
    {
        String strOrgName = "";
        String strOrgPhone = "";
        String strOrgEmail = "";
        // Before the profile loads, the originals are empty strings, so any non-empty text counts
        // as an edit.
        if(m_querySmartIDInfo != null)
        {
            strOrgName = NumberUtil.maskName(m_querySmartIDInfo.getName());
            strOrgPhone = NumberUtil.maskPhone(m_querySmartIDInfo.getPhone());
            strOrgEmail = NumberUtil.maskEmail(m_querySmartIDInfo.getEmail());
        }

        String strName = m_etName.getText().toString();
        String strPhone = m_etPhone.getText().toString();
        String strEmail = m_etEmail.getText().toString();

        // The comparison ignores case. For example, changing only the letter case of an email does
        // not count as an edit and does not enable Confirm.
        boolean bDataEdited = (strName.compareToIgnoreCase(strOrgName) != 0) || (strPhone.compareToIgnoreCase(strOrgPhone) != 0) ||
                (strEmail.compareToIgnoreCase(strOrgEmail) != 0);

        // Confirm needs both edit mode and at least one changed field. Its background, text colour
        // and enabled state are always set together.
        boolean bEnable = m_bEditMode && bDataEdited;
        if(bEnable)
        {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        }
        else
        {
            m_btnConfirm.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnConfirm.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }

        m_btnConfirm.setEnabled(bEnable);
    }
}
