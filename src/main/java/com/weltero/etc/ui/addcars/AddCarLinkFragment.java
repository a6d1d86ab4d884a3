/*
 * Links one car, given by its car number and ID number, to the logged-in account by checking an
 * SMS verification code. The caller fills the fields through newInstance before the view is built.
 * Confirm sends the typed code with reqSendVerifyCarLinkCheckCode. Resend first queries an image
 * check code and shows CheckCodeDlg; only when the user enters that code does reqCarLinkCheckCode
 * ask for a new SMS. onDataRecovery handles each reply by its command name, and the query reply
 * fills m_joCheckCode, which the later resend request reads.
 */
package com.weltero.etc.ui.addcars;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.CheckCodeDlg;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCarLinkFragment extends BaseFragment implements CheckCodeDlg.CheckCodeDlgCallback {
    private String m_strCarNo = null;
    private String m_strIDNo = null;
    private String m_strPhone = null;
    /**
     * 1 selects the first title, page name and plain analytics events, and any other value selects
     * the alternates; 3 also makes the done screen get pushed instead of becoming the root.
     */
    private int m_iBankeeType = 1;
    /**
     * Content object of the latest successful check-code query: CheckCodeImage feeds the dialog
     * and CheckCodeSn goes out with the entered code. It stays null until a query succeeds.
     */
    private JSONObject m_joCheckCode = null;

    private TextView m_tvCarNo = null;
    private TextView m_tvPhoneInfo = null;
    private EditText m_etVerifyCode = null;

    /**
     * Kept while the dialog is open so that a refresh puts the new image into the same dialog. It
     * is cleared on cancel or submit, so the next query builds a new dialog.
     */
    private CheckCodeDlg m_dlgCheckCode = null;

    /**
     * The values live only in fields, not in a Bundle, so they must be set here before the view is
     * created.
     */
    public static AddCarLinkFragment newInstance(String strCarNo, String strIDNo, String strPhone, int iBankeeType) {
        AddCarLinkFragment f = new AddCarLinkFragment();
        f.setCarNo(strCarNo);
        f.setIDNo(strIDNo);
        f.setPhoneNo(strPhone);
        f.setBankeeType(iBankeeType);
        return f;
    }

    public void setCarNo(String strCarNo) {
        m_strCarNo = strCarNo;
    }

    public void setIDNo(String strIdNo) {
        m_strIDNo = strIdNo;
    }

    public void setPhoneNo(String strPhone) {
        m_strPhone = strPhone;
    }

    public void setBankeeType(int iBankeeType) {
        m_iBankeeType = iBankeeType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        // When state is being restored, no layout is built at all.
        if (savedInstanceState != null)
            return null;

        View v = inflater.inflate(R.layout.fragment_addcar_link, container, false);

        initNavBar(v);
        setNavBarLeftFunc(FUNC_ID_BACK);
        initLayout(v);

        int iTitleResId = (m_iBankeeType == 1? R.string.addcar_link_title: R.string.addcar_link_title2);
        setNavBarTitle(getString(iTitleResId));

        return v;
    }

    private void initLayout(View v) {
        m_tvCarNo = v.findViewById(R.id.tvCarNo);
        m_tvCarNo.setText(m_strCarNo);

        String strPhoneInfo = null;
        // With a known phone the info line shows it masked; without one it shows the same
        // resend-failed text used when a resend reply carries no MobileNo.
        if (!TextUtils.isEmpty(m_strPhone)) {
            strPhoneInfo = String.format(Locale.getDefault(),
                    getString(R.string.addcar_link_phone_info),
                    NumberUtil.maskPhone(m_strPhone));
        }
        else {
            strPhoneInfo = getString(R.string.addcar_link_resend_failed);
        }

        m_tvPhoneInfo = v.findViewById(R.id.tvPhoneInfo);
        m_tvPhoneInfo.setText(strPhoneInfo);

        m_etVerifyCode = v.findViewById(R.id.etVerifyCode);

        Button btnCancel = v.findViewById(R.id.btnCancel);
        // Both buttons route to this class's onClick, which passes every other id to the base
        // class.
        btnCancel.setOnClickListener(this);

        Button btnConfirm = v.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        TextView tvResend = v.findViewById(R.id.tvResend);

        String strResend = getString(R.string.addcar_link_resend);
        SpannableString ss = new SpannableString(strResend);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                if (m_iBankeeType == 1)
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_RESEND_SMS);
                else
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_RESEND_SMS_FROM_BANKEE);
                // Query a check code first; the SMS is sent after it is entered.
                reqQueryCheckCode();
            }
        };

        // The whole resend text is clickable. LinkMovementMethod is needed for a ClickableSpan in
        // a TextView to receive taps.
        ss.setSpan(clickSpan, 0, strResend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvResend.setText(ss);
        tvResend.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActive() {
        super.onActive();

        //GA
        if (m_iBankeeType == 1)
            FAUtil.logPageView("開通進階資訊");
        else
            FAUtil.logPageView("開啟進階資訊_自動儲");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hide the soft keyboard.
            Activity activity = getActivity();
            // Guards against the fragment being hidden while it is detached or before its layout
            // exists.
            if (activity != null && m_etVerifyCode != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_etVerifyCode.getWindowToken(), 0);
            }
        }
        else {
            //GA
            if (m_iBankeeType == 1)
                FAUtil.logPageView("開通進階資訊");
            else
                FAUtil.logPageView("開啟進階資訊_自動儲");
        }
    }

    private void sendCarLinkCheckCode(String strCheckCode) {
        CarAndIDNo[] aData = {new CarAndIDNo(m_strCarNo, m_strIDNo)};
        // m_joCheckCode is set here, because this runs only from onInputCheckCode and the dialog
        // exists only after a successful query stored the content. A missing serial becomes ""
        // through optString.
        String strCheckCodeSn = m_joCheckCode.optString("CheckCodeSn");

        //Send web service
        reqCarLinkCheckCode(LoginManager.getInstance().getUserSmartToken(),
                LoginManager.getInstance().getUserAccountID(),
                aData,
                true, strCheckCode, strCheckCodeSn, null);
    }

    private void verifyCarLinkCheckCode() {
        CarAndIDNo[] aData = {new CarAndIDNo(m_strCarNo, m_strIDNo)};
        // The code is sent as typed, and onClick has already passed it through isDataValid.
        String strVerifyCode = m_etVerifyCode.getText().toString();

        //Send web service
        reqSendVerifyCarLinkCheckCode(LoginManager.getInstance().getUserSmartToken(),
                LoginManager.getInstance().getUserAccountID(),
                strVerifyCode,
                aData);
    }

    private boolean isDataValid() {
        if (!isValidTextVerifyCode(m_etVerifyCode.getText().toString()))
            return false;

        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm event is logged only when validation passes and the request goes out.
        if (id == R.id.btnConfirm) {
            if (isDataValid()) {
                verifyCarLinkCheckCode();

                //GA
                if (m_iBankeeType == 1)
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_CONFIRM);
                else
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_CONFIRM_FROM_BANKEE);
            }
        } else if (id == R.id.btnCancel) {
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null) {
                // Cancel returns to the previous fragment, and its event is logged only if an
                // activity is attached.
                activity.popFragment();

                //GA
                if (m_iBankeeType == 1)
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_CANCEL);
                else
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_CANCEL_FROM_BANKEE);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        // The base class decides first whether the reply applies. If it refuses, nothing here
        // runs.
        if (!super.onDataRecovery(data)) {
            return false;
        }

        // Resend reply. On "0000" it reads Content.VerifyList[0].MobileNo: a non-empty value
        // replaces m_strPhone, updates the masked info line and shows a success alert; an empty
        // value shows the resend-failed text. If Content, the list or its first entry is missing,
        // nothing changes.
        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_SEND_CAR_LINK_CHECK_CODE") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            // "8999" shows the timeout dialog, and any other code besides "0000" shows the server
            // message. A missing RtCode reads as "", so it takes the message branch.
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                //If user can re-send successfully, check MobileNo.
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (null != joContent) {
                    JSONArray jaVerifyList = joContent.optJSONArray("VerifyList");
                    if (null != jaVerifyList) {
                        JSONObject joVerifyInfo = jaVerifyList.optJSONObject(0);
                        if (null != joVerifyInfo) {
                            String strPhone = joVerifyInfo.optString("MobileNo");
                            if (!TextUtils.isEmpty(strPhone)) {
                                //If MobileNo is from web service.
                                m_strPhone = strPhone;
                                String strPhoneInfo = String.format(Locale.getDefault(),
                                        getString(R.string.addcar_link_phone_info),
                                        NumberUtil.maskPhone(m_strPhone));
                                m_tvPhoneInfo.setText(strPhoneInfo);
                                String strMsg = getString(R.string.add_other_car_send_verify_code_succeeded);
                                showAlertDialog(strMsg);
                            }
                            else {
                                m_tvPhoneInfo.setText(getString(R.string.addcar_link_resend_failed));
                            }
                        }
                    }
                }
            }
        } else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_VERIFY_CAR_LINK_CHECK_CODE") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                // The typed code is cleared on failure, so the user must enter it again.
                m_etVerifyCode.setText("");

                showAlertDialog(strRtMsg);
            } else {
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (null != joContent) {
                    // Marks the cached car as linked, but only if the manager holds an entry for
                    // this car and ID pair.
                    CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(m_strCarNo, m_strIDNo);
                    if (null != carInfo)
                        carInfo.setIsLink(true);

                    HomeActivity activity = (HomeActivity)getActivity();
                    if (activity != null) {
                        // Type 3 pushes the done screen onto the stack. Every other type replaces
                        // the stack so that the done screen becomes the root.
                        if (m_iBankeeType == 3) {
                            activity.showFragment(AddCarLinkDoneFragment.newInstance(m_iBankeeType));
                        } else {
                            activity.showFragmentAsRoot(AddCarLinkDoneFragment.newInstance(m_iBankeeType));
                        }
                    }
                }
            }
        } else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CHECK_CODE") == 0) {
            // This reply serves both the resend link and a refresh from the dialog. On success the
            // content replaces m_joCheckCode, and the dialog is shown or gets its image updated.
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                // Show check code dialog.
                JSONObject joContent = data.m_jsonData.optJSONObject("Content");
                if (null != joContent) {
                    m_joCheckCode = joContent;
                    showCheckCodeDlg();
                }
            }
        }

        // Returns true once the base class accepts the data, even for commands this class does not
        // handle.
        return true;
    }

    private void showCheckCodeDlg() {
        Bitmap bmImage = null;

        // The image arrives as Base64 text. If it is empty or the bytes do not decode to a bitmap,
        // bmImage stays null and no dialog is shown or updated.
        String strImage = m_joCheckCode.optString("CheckCodeImage");
        if (!TextUtils.isEmpty(strImage)) {
            byte[] decodedString = Base64.decode(strImage, Base64.DEFAULT);
            bmImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        if (null != bmImage) {
            if (null != m_dlgCheckCode) {
                m_dlgCheckCode.setCheckCodeImage(bmImage);
            } else {
                m_dlgCheckCode = new CheckCodeDlg(getActivity(), R.style.checkCodeDlg, this, bmImage);
            }

            // After a refresh the dialog is already open, so only its image changes and show is
            // not called again.
            if (!m_dlgCheckCode.isShowing())
                m_dlgCheckCode.show();
        }
    }

    @Override
    public void onCancelCheckCode() {
        m_dlgCheckCode = null;
    }

    @Override
    public void onRefreshCheckCode() {
        // The reply goes through the WS_CMD_QUERY_CHECK_CODE branch, which reuses m_dlgCheckCode
        // and swaps its image.
        reqQueryCheckCode();
    }

    @Override
    public void onInputCheckCode(String strCheckCode) {
        // The reference is dropped before sending, so a later resend builds a fresh dialog.
        m_dlgCheckCode = null;

        sendCarLinkCheckCode(strCheckCode);
    }

    @Override
    public void onUserTouchedCheckCodeDlg() {
    }

    @Override
    public boolean onProceedWithBackKey() {
        return true;
    }
}
