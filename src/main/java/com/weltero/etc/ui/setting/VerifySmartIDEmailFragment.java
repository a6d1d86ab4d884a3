/*
 * Account-settings screen for resending the mail-verification message, where the user may first
 * correct the address. newInstance or setInfo supplies a QuerySmartIDInfo; it must be set before
 * the view is built, because initLayout and enableEmail read its email. Send validates the field
 * and submits a member-info update made of the stored name and phone plus the field's email.
 * onDataRecovery handles the reply by merging the returned name and phone and storing the new
 * email in both the info object and LoginManager. The navigation bar's right button goes back to a
 * new home screen as root.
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
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.QuerySmartIDInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.LightCustomEditText;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class VerifySmartIDEmailFragment extends BaseFragment
{
    private EditText m_etEmail = null;
    private TextView m_tvEmailAction = null;

    /**
     * Shared state for the screen: its email is the baseline that cancel restores, and its name
     * and phone are resent unchanged with each update.
     */
    private QuerySmartIDInfo m_querySmartIDInfo = null;

    public static VerifySmartIDEmailFragment newInstance(QuerySmartIDInfo queryCarInfo)
    {
        VerifySmartIDEmailFragment fragment = new VerifySmartIDEmailFragment();
        fragment.setInfo(queryCarInfo);
        return fragment;
    }

    public void setInfo(QuerySmartIDInfo queryCarInfo)
    {
        m_querySmartIDInfo = queryCarInfo;
        // Logs the object's toString, so it needs a non-null argument.
        LogUtil.log("userInfo = " + m_querySmartIDInfo.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        if (savedInstanceState != null)
        {
            // restored instance: no view is created
            return null;
        }

        View
                v = inflater.inflate(R.layout.fragment_verify_smart_id_email, container, false);

        this.initNavBar(v);
        // FUNC_ID_CLOSE2 is handled in onProcRightFuncBtn as the home action.
        setNavBarRightFunc1(FUNC_ID_CLOSE2); // home button
        this.setNavBarTitle(this.getString(R.string.edit_profile_title));
        this.initLayout(v);

        return v;
    }

    private void initLayout(View v)
    {
        m_etEmail = (LightCustomEditText) v.findViewById(R.id.etEmail);
        // Read-only until the user taps tvEmailAction. It shows the email currently held in the
        // info object.
        m_etEmail.setEnabled(false);
        m_etEmail.setText(m_querySmartIDInfo.getEmail());

        m_tvEmailAction = (TextView) v.findViewById(R.id.tvEmailAction);
        m_tvEmailAction.setOnClickListener(this);

        Button btn = (Button) v.findViewById(R.id.btnSend);
        btn.setOnClickListener(this);
    }

    @Override
    public void onActive()
    {
        super.onActive();
        FAUtil.logPageView("帳號資料_信箱驗證");
    }

    @Override
    public void onHiddenChanged(boolean bHidden)
    {
        super.onHiddenChanged(bHidden);

        // Becoming visible logs a page view. Becoming hidden closes the keyboard, but only once
        // the field exists.
        if(!bHidden)
        {
            FAUtil.logPageView("帳號資料_信箱驗證");
        }
        else if (m_etEmail != null)
        {
            // 取得輸入法的管理器
            InputMethodManager
                    inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // 這個方法使得鍵盤消失
            inputMethodManager.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvEmailAction:
            {
                // Flips between edit and read-only using the field's enabled state, and logs the
                // tap in both directions.
                this.enableEmail(!m_etEmail.isEnabled());
                FAUtil.logEvent(FAUtil.EVENT_NAME_VERIFY_SMART_ID_EMAIL_EDIT_EMAIL);
                break;
            }

            case R.id.btnSend: // Resend
            {
                if (!this.isDataValid())
                {
                    break;
                }

                // Runs only after both the empty and format checks pass. A failed check has
                // already shown its own dialog.
                this.queryUpdateSmartIDInfo();
                FAUtil.logEvent(FAUtil.EVENT_NAME_VERIFY_SMART_ID_EMAIL_RESEND);
                break;
            }

            default:
            {
                super.onClick(v);
                break;
            }
        } // switch
    }

    @Override
    protected void onProcRightFuncBtn(int iFuncID)
    {
        // Only the home button is handled. Other ids are ignored without reaching the base class.
        if (iFuncID == FUNC_ID_CLOSE2) // home button
        {
            HomeActivity
                    homeActivity = (HomeActivity) this.getActivity();

            if (homeActivity != null)
            {
                homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }
            // The event is logged even if the activity was gone and no navigation happened.
            FAUtil.logEvent(FAUtil.EVENT_NAME_VERIFY_SMART_ID_EMAIL_TO_HOME);
            return;
        }
    }

    @Override
    public void onDestroyView()
    {
        // 取得輸入法的管理器
        InputMethodManager
                inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 這個方法使得鍵盤消失
        if (m_etEmail != null)
            inputMethodManager.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
        // The keyboard is closed before the base class destroys the view, while the field still
        // has a window token.
        super.onDestroyView();
    }

    @Override
    protected boolean onDataRecovery(RecoveryData rd)
    {
        if (!super.onDataRecovery(rd)) return false;

        // 更新 Smart ID 會員資訊
        if (rd.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_SMART_ID_INFO") == 0)
        {
            String strRtCode = rd.m_jsonData.optString("RtCode");
            String strRtMsg = rd.m_jsonData.optString("RtMsg");

            // "8999" routes to the timeout dialog. Any other code except "0000" shows the server
            // message. Success also requires a Content object.
            if(strRtCode.compareToIgnoreCase("8999") == 0)
            {
                this.showConnTimeoutDlg(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("0000") != 0)
            {
                this.showAlertDialog(strRtMsg);
            }
            else
            {
                JSONObject Content = rd.m_jsonData.optJSONObject("Content");
                if (Content != null)
                {
                    // Name and phone come from the response, but email is read from the field the
                    // user submitted. An empty returned value keeps the current one.
                    String strSmartName = Content.optString("SmartName");
                    String strSmartPhone = Content.optString("SmartPhone");
                    String strSmartEmail = m_etEmail.getText().toString();
                    try
                    {
                        if (!TextUtils.isEmpty(strSmartName))
                            m_querySmartIDInfo.setName(strSmartName);

                        if (!TextUtils.isEmpty(strSmartPhone))
                            m_querySmartIDInfo.setPhone(strSmartPhone);

                        if (!TextUtils.isEmpty(strSmartEmail))
                        {
                            // Setting the info email before enableEmail(false) matters, because
                            // that call refills the field from this object. It is also copied to
                            // LoginManager for use outside this screen.
                            m_querySmartIDInfo.setEmail(strSmartEmail);
                            LoginManager.getInstance().setUserEmail(strSmartEmail);
                        }

                        enableEmail(false);
                        this.showAlertDialog(this.getString(R.string.verify_car_email_modify_success));
                    }
                    catch (Exception ex)
                    {
                        // Any exception from the updates is only printed, and the success dialog
                        // is skipped.
                        ex.printStackTrace();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Edit mode changes the label and shows the keyboard after focus is taken. Read-only mode
     * restores the info object's email, which discards unsent edits.
     */
    private void enableEmail(boolean bEnable)
    {
        if (bEnable)
        {
            m_tvEmailAction.setText(this.getString(R.string.apply_ebill_verify_info4));
            m_etEmail.setEnabled(true);
            if (m_etEmail.requestFocus())
            {
                // Posting runs the keyboard request after the focus change has been handled on the
                // view's queue.
                m_etEmail.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 取得輸入法的管理器
                        InputMethodManager
                                inputMethodManager = (InputMethodManager) VerifySmartIDEmailFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        // 這個方法使得鍵盤彈出
                        inputMethodManager.showSoftInput(m_etEmail, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
        else
        {
            m_tvEmailAction.setText(this.getString(R.string.apply_ebill_verify_info3));
            m_etEmail.setText(m_querySmartIDInfo.getEmail());
            m_etEmail.clearFocus();
            m_etEmail.setEnabled(false);
        }
    }

    /**
     * Unlike the base check, each failure here shows its own dialog.
     */
    private boolean isDataValid()
    {
        String strEmail = m_etEmail.getText().toString();
        if (TextUtils.isEmpty(strEmail))
        {
            this.showAlertDialog(this.getString(R.string.apply_ebill_verify_email_missing));
            return false;
        }

        if(!this.isValidEmail(strEmail))
        {
            this.showAlertDialog(this.getString(R.string.invalid_email));
            return false;
        }

        return true;
    }

    private void queryUpdateSmartIDInfo()
    {
        // Token, account ID and message-opt-in come from LoginManager. Name and phone are resent
        // as stored, and only the email comes from the field.
        this.reqUpdateSmartIDInfo(LoginManager.getInstance().getUserSmartToken(),
                LoginManager.getInstance().getUserAccountID(),
                m_querySmartIDInfo.getName(),
                m_querySmartIDInfo.getPhone(),
                m_etEmail.getText().toString(),
                LoginManager.getInstance().isUserRecvOptMsg());
    }

    @Override
    protected boolean isValidEmail(String strEmail)
    {
        // Accepts the address only if it contains every entry of EMAIL_CHECK_STRING. An empty
        // array accepts any string.
        for(int i = 0; i < EMAIL_CHECK_STRING.length; i++)
        {
            if(strEmail.contains(EMAIL_CHECK_STRING[i]) == false)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onProceedWithBackKey()
    {
        return false;
    }
}
