/*
 * Final step of account application: shows the address the verification mail went to and lets the
 * user resend it, optionally to a corrected address, or go to login. onCreateView reads the
 * arguments into fields that initLayout, the click handlers and the reply handler then use. The
 * email field starts read-only, and enableEmail switches it between editing and read-only. A send
 * click validates the field and issues one of two requests, depending on whether the address
 * changed. onDataRecovery handles each reply by its command name.
 */
package com.weltero.etc.ui.apply;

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
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.LightCustomEditText;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class ApplySmartIDStep4Fragment extends BaseFragment
{
    /**
     * Argument keys read in onCreateView. Every read has a default, so a missing string key yields
     * "" and a missing flag yields false.
     */
    public static final String BUNDLE_KEY_ACCOUNT_ID = "BUNDLE_KEY_ACCOUNT_ID";
    public static final String BUNDLE_KEY_APPLY_EMAIL = "BUNDLE_KEY_APPLY_EMAIL";
    public static final String BUNDLE_KEY_ID_NO = "BUNDLE_KEY_ID_NO";
    public static final String BUNDLE_KEY_FROM_LOGIN = "BUNDLE_KEY_FROM_LOGIN";

    private EditText m_etEmail = null;
    private TextView m_tvEmailAction = null;

    /**
     * Account and ID number come from the arguments. m_strEmail is the last confirmed address:
     * send compares against it and cancel restores it.
     */
    private String m_strAccountID = null;
    private String m_strEmail = null;
    private String m_strIDNo = null;
    /**
     * Chosen by the caller through BUNDLE_KEY_FROM_LOGIN. It only selects which info text
     * initLayout shows.
     */
    private boolean m_bFromLogin = false;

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
                view = inflater.inflate(R.layout.fragment_apply_smart_id_step4, container, false);

        Bundle arg = getArguments();
        // Without arguments these fields keep their initial null/false values.
        if (arg != null)
        {
            m_strAccountID = arg.getString(BUNDLE_KEY_ACCOUNT_ID, "");
            m_strEmail = arg.getString(BUNDLE_KEY_APPLY_EMAIL, "");
            m_strIDNo = arg.getString(BUNDLE_KEY_ID_NO, "");
            m_bFromLogin = arg.getBoolean(BUNDLE_KEY_FROM_LOGIN, false);
        }

        this.initNavBar(view);
        this.setNavBarTitle(this.getString(R.string.apply_smart_id_step1_title));
        this.initLayout(view);

        return view;
    }

    @Override
    public void onActive()
    {
        super.onActive();
        // The same page view is logged again in onHiddenChanged when the fragment becomes visible,
        // so returning to it counts as a new view.
        FAUtil.logPageView("申請會員帳號_信箱驗證");
    }

    @Override
    public void onHiddenChanged(boolean bHidden)
    {
        super.onHiddenChanged(bHidden);

        // Hidden: close any open keyboard through the field's window token. The null check covers
        // the case where initLayout never assigned the field.
        if(bHidden)
        {
            // 取得輸入法的管理器
            InputMethodManager
                    inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // 這個方法使得鍵盤消失
            if (m_etEmail != null)
                inputMethodManager.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
        }
        else
        {
            FAUtil.logPageView("申請會員帳號_信箱驗證");
        }
    }

    private void initLayout(View v)
    {
        // info
        String
                strInfo = null;
        // With the login flag set, info4 is shown; otherwise info2.
        if (m_bFromLogin)
            strInfo = this.getString(R.string.apply_smart_id_step4_info4);
        else
            strInfo = this.getString(R.string.apply_smart_id_step4_info2);
        TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo2);
        tvInfo.setText(strInfo);

        // email
        m_etEmail = (LightCustomEditText) v.findViewById(R.id.etEmail);
        // Read-only until the user taps tvEmailAction. The initial text becomes the baseline that
        // cancel restores.
        m_etEmail.setEnabled(false);
        m_etEmail.setText(m_strEmail);

        m_tvEmailAction = (TextView) v.findViewById(R.id.tvEmailAction);
        // The fragment is the listener for all three views, and onClick dispatches by view id.
        m_tvEmailAction.setOnClickListener(this);

        // buttons
        Button btn = (Button) v.findViewById(R.id.btnSend);
        btn.setOnClickListener(this);

        btn = (Button) v.findViewById(R.id.btnToLogin);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvEmailAction:
            {
                // The field's enabled state is the toggle state, so each tap flips between edit
                // and cancel.
                this.enableEmail(!m_etEmail.isEnabled());
                break;
            }

            case R.id.btnSend:
            {
                if (!this.isDataValid())
                {
                    break;
                }

                String strEmail = m_etEmail.getText().toString();
                if (strEmail.compareToIgnoreCase(m_strEmail) == 0)
                {
                    reqResendSmartIDVerifyMail(m_strAccountID);
                }
                else
                {
                    reqUpdateMailAndResendSmartIDVerifyMail(m_strAccountID, strEmail);
                }

                // Logged as soon as a request is issued, before its reply arrives.
                FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_MEMBER4_RESEND_EMAIL);
                break;
            }

            case R.id.btnToLogin:
            {
                HomeActivity
                        homeActivity = (HomeActivity) this.getActivity();

                if (homeActivity != null)
                {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_MEMBER4_LOGIN);
                    // Login becomes the new root. If the activity is gone, nothing happens and no
                    // event is logged.
                    homeActivity.showFragmentAsRoot(LoginFragment.class.getName());
                }
                break;
            }

            default:
            {
                // Ids not handled here fall through to the base class.
                super.onClick(v);
                break;
            }
        } // switch
    }

    /**
     * Edit mode relabels the action as cancel and shows the keyboard. Read-only mode relabels it
     * as edit and puts m_strEmail back in the field, so any unsent typing is discarded.
     */
    private void enableEmail(boolean bEnable)
    {
        if (bEnable)
        {
            m_tvEmailAction.setText(this.getString(R.string.apply_smart_id_step4_action_cancel));
            m_etEmail.setEnabled(true);
            // The keyboard is requested only if the field actually took focus. Posting defers the
            // request until the view's queue has processed the focus change.
            if (m_etEmail.requestFocus())
            {
                m_etEmail.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 取得輸入法的管理器
                        InputMethodManager
                                inputMethodManager = (InputMethodManager)ApplySmartIDStep4Fragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        // 這個方法使得鍵盤彈出
                        inputMethodManager.showSoftInput(m_etEmail, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
        else
        {
            m_tvEmailAction.setText(this.getString(R.string.apply_smart_id_step4_action_edit));
            m_etEmail.setText(m_strEmail);
            m_etEmail.clearFocus();
            m_etEmail.setEnabled(false);
        }
    }

    /**
     * Rejects an empty field with a dialog, then defers the format check to isValidEmail.
     */
    private boolean isDataValid()
    {
        String strEmail = m_etEmail.getText().toString();
        if(TextUtils.isEmpty(strEmail))
        {
            this.showAlertDialog(this.getString(R.string.apply_smart_id_step4_email_missing));
            return false;
        }

        if(!this.isValidEmail(strEmail))
        {
            return false;
        }

        return true;
    }

    @Override
    protected boolean onDataRecovery(RecoveryData rd)
    {
        if (!super.onDataRecovery(rd)) return false;

        // Reply to the update-and-resend request, matched by its command name without regard to
        // case.
        if (rd.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_MAIL_AND_RESEND_SMART_ID_VERIFY_MAIL") == 0) // 更新 E-mail 信箱後重寄 smartID 申請信函
        {
            String strRtCode = rd.m_jsonData.optString("RtCode");
            String strRtMsg = rd.m_jsonData.optString("RtMsg");

            // "8999" routes to the timeout dialog. Any other code except "0000" shows the server
            // message. Only "0000" with a Content object counts as success.
            if(strRtCode.compareToIgnoreCase("8999") == 0)
            {
                this.showConnTimeoutDlg(strRtMsg);
            }
            else if(strRtCode.compareToIgnoreCase("0000") != 0)
            {
                this.showAlertDialog(strRtMsg);
            }
            else
            {
                JSONObject Content = rd.m_jsonData.optJSONObject("Content");
                if (Content != null)
                {
                    // The new address must be stored before enableEmail(false), because that call
                    // resets the field to m_strEmail. Reversed, the old address would reappear.
                    m_strEmail = m_etEmail.getText().toString();
                    enableEmail(false);
                    this.showAlertDialog(this.getString(R.string.apply_smart_id_step4_resend_email_succeeded));
                }
            }
        }
        else if (rd.m_strCmd.compareToIgnoreCase("WS_CMD_RESEND_SMART_ID_VERIFY_MAIL") == 0) // 重寄 smartID 申請信函
        {
            String strRtCode = rd.m_jsonData.optString("RtCode");
            String strRtMsg = rd.m_jsonData.optString("RtMsg");

            if(strRtCode.compareToIgnoreCase("8999") == 0)
            {
                this.showConnTimeoutDlg(strRtMsg);
            }
            else if(strRtCode.compareToIgnoreCase("0000") != 0)
            {
                this.showAlertDialog(strRtMsg);
            }
            else
            {
                JSONObject Content = rd.m_jsonData.optJSONObject("Content");
                if (Content != null)
                {
                    // A plain resend leaves the address unchanged, so only read-only mode is
                    // restored.
                    enableEmail(false);
                    this.showAlertDialog(this.getString(R.string.apply_smart_id_step4_resend_email_succeeded));
                }
            }
        }

        // Returns true whenever the base class accepted the data, including replies to commands
        // not matched here.
        return true;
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
        // The keyboard is closed while the field still has a window token, before the base class
        // tears the view down.
        super.onDestroyView();
    }

    @Override
    public boolean onProceedWithBackKey()
    {
        return false;
    }
}
