/*
 * Changes the signed-in user's password. Each of the three password fields has a watcher that
 * re-runs checkBtnStatus, so Confirm is enabled only while all three fields hold text. Tapping
 * Confirm runs isDataValid, then sends the old and new passwords together with the profile values
 * held in LoginManager. On a successful reply the user is logged out, the slide menu is refreshed,
 * and a success dialog appears that uses toHomeClick.
 */
package com.weltero.etc.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class EditPwdFragment extends BaseFragment
{
    private EditText m_etOldPwd = null;
    private EditText m_etNewPwd = null;
    private EditText m_etNewPwdConfirm = null;
    private Button m_btnConfirm = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());
        if(savedInstanceState != null)
            return null;

        View view = inflater.inflate(R.layout.fragment_edit_pwd, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.edit_pwd_title));

        initLayout(view);

        return view;
    }

    @Override
    public void onActive()
    {
        super.onActive();

        FAUtil.logPageView("修改密碼");
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Hiding the fragment closes the soft keyboard; showing it again logs another page view.
        super.onHiddenChanged(hidden);
        if(hidden)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
        }
        else
        {
            FAUtil.logPageView("修改密碼");
        }
    }

    private void initLayout(View view)
    {
        m_etOldPwd = view.findViewById(R.id.etOldPwd);
        m_etOldPwd.addTextChangedListener(new InputTextWatcher());

        m_etNewPwd = view.findViewById(R.id.etNewPwd);
        m_etNewPwd.addTextChangedListener(new InputTextWatcher());

        m_etNewPwdConfirm = view.findViewById(R.id.etNewPwdConfirm);
        m_etNewPwdConfirm.addTextChangedListener(new InputTextWatcher());

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        m_btnConfirm = view.findViewById(R.id.btnConfirm);
        m_btnConfirm.setOnClickListener(this);
        // Confirm starts disabled, and only checkBtnStatus enables it once all three fields have
        // text.
        m_btnConfirm.setEnabled(false);
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        if(!super.onDataRecovery(recoveryData))
            return false;

        if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_SMART_ID_PWD") == 0)
        {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // RtCode 8999 shows the timeout dialog, any other code except 0000 shows the server
            // message, and 0000 continues with the success path.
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
                // Success also needs a Content object; a 0000 reply without one leads to no
                // further action.
                if(content != null)
                {
                    // Logout runs before the menu refresh, so the slide menu is rebuilt from the
                    // logged-out state.
                    LoginManager.getInstance().logoutUser();

                    HomeActivity activity = (HomeActivity)getActivity();
                    if(activity != null)
                        activity.updateSlideMenuData();

                    showAlertDialog(getString(R.string.edit_pwd_succeeded), toHomeClick);
                }
            }
        }

        return true;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            case R.id.btnCancel:
            {
                HomeActivity activity = (HomeActivity)getActivity();
                if(activity != null)
                {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_EDIT_PWD_CANCEL);
                    activity.popFragment();
                }
            }
            break;

            case R.id.btnConfirm:
            {
                if(isDataValid())
                {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_EDIT_PWD_CONFIRM);
                    String strOldPwd = m_etOldPwd.getText().toString();
                    String strNewPwd = m_etNewPwd.getText().toString();

                    // Besides the two passwords, the request resends the name, phone, email and
                    // opt-message flag currently stored in LoginManager.
                    reqUpdateSmartIDPwd(LoginManager.getInstance().getUserSmartToken(), LoginManager.getInstance().getUserAccountID(),
                            LoginManager.getInstance().getUserName(), LoginManager.getInstance().getUserPhone(), LoginManager.getInstance().getUserEmail(),
                            LoginManager.getInstance().isUserRecvOptMsg(), strOldPwd, strNewPwd);
                }
            }
            break;

            default:
                super.onClick(v);
                break;
        }
    }

    private boolean isDataValid()
    {
        String strPwd = m_etNewPwd.getText().toString();
        // The checks run in order and stop at the first failure, each showing its own alert.
        // isValidPwd comes from the base class.
        if(!isValidPwd(strPwd))
            return false;

        // A new password equal to the account ID is rejected. This match is exact and
        // case-sensitive.
        if(strPwd.compareTo(LoginManager.getInstance().getUserAccountID()) == 0)
        {
            showAlertDialog(getString(R.string.edit_pwd_invalid_format1));
            return false;
        }

        String strOldPwd = m_etOldPwd.getText().toString();
        // Old and new passwords are compared ignoring case. For example, "Abc123" entered after
        // "abc123" is rejected as unchanged.
        if(strPwd.compareToIgnoreCase(strOldPwd) == 0)
        {
            showAlertDialog(getString(R.string.edit_pwd_invalid_format2));
            return false;
        }

        String strRePwd = m_etNewPwdConfirm.getText().toString();
        // The confirmation must match the new password exactly, including case.
        if(strPwd.compareTo(strRePwd) != 0)
        {
            showAlertDialog(getString(R.string.edit_pwd_invalid_format3));
            return false;
        }

        return true;
    }

    /**
     * Each password field gets its own instance, and its notifyTextChanged re-evaluates the
     * Confirm button.
     */
    class InputTextWatcher extends InputChangeTextWatcher
    {
        @Override
        protected void notifyTextChanged()
        {
            checkBtnStatus();
        }
    }

    private void checkBtnStatus()
    {
        String strOldPwd = m_etOldPwd.getText().toString();
        String strNewPwd = m_etNewPwd.getText().toString();
        String strRePwd = m_etNewPwdConfirm.getText().toString();
        // Only emptiness is checked here; the format and matching rules are checked in isDataValid
        // when Confirm is tapped.
        boolean bEnable = !TextUtils.isEmpty(strOldPwd) && !TextUtils.isEmpty(strNewPwd) && !TextUtils.isEmpty(strRePwd);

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
