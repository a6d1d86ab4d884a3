/*
 * Shows the confirmation screen after a car has been added. It offers a button that makes a new
 * home screen the root, and a second button whose label, info text and follow-up depend on
 * m_iBankeeType. For type 1, the second button first asks for confirmation in a dialog and then
 * requests a car link check code; for any other type it sends that request at once. The reply
 * comes back through onDataRecovery, which on success opens AddCarLinkFragment with the car
 * number, the ID number, the first mobile number in the reply and the same type.
 */
package com.weltero.etc.ui.addcars;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCarDoneFragment extends BaseFragment {

    private String  m_strCarNo = null;
    private String  m_strIDNo = null;
    /**
     * Defaults to 1; the value 1 selects the first set of labels, page-view names and events
     * throughout this class, and any other value selects the alternate set.
     */
    private int m_iBankeeType = 1;

    /**
     * Values are stored through the setters rather than an arguments Bundle, and must be in place
     * before onCreateView because initLayout reads the type while building the layout.
     */
    public static AddCarDoneFragment newInstance(String strCarNo, String strIDNo, int iBankeeType) {
        AddCarDoneFragment fragment = new AddCarDoneFragment();
        fragment.setCarNo(strCarNo);
        fragment.setIDNo(strIDNo);
        fragment.setBankeeType(iBankeeType);        
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // Returning null leaves the fragment without a view, so the nav bar setup and initLayout
        // below are skipped.
        if (savedInstanceState != null) {
            // Do not rebuild the view when restored from a saved state
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_addcar_done, container, false);

        initNavBar(view);
        // Passes FUNC_ID_NONE here, where the add screen passes FUNC_ID_BACK.
        setNavBarLeftFunc(FUNC_ID_NONE);

        initLayout(view);
        setNavBarTitle(getString(R.string.addcar_done_title));

        return view;
    }

    @Override
    public void onActive() {
        super.onActive();

        // Logs a page view each time the fragment becomes active, with the name chosen by whether
        // the type is 1.
        if (m_iBankeeType == 1) {
            FAUtil.logPageView("\u65b0\u589e\u8eca\u8f1b\u5b8c\u6210");
        } else {
            FAUtil.logPageView("\u65b0\u589e\u8eca\u8f1b\u5b8c\u6210_\u81ea\u52d5\u5132");
        }
    }

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);
        // Logs only when the fragment is shown again, so returning to this screen counts as a new
        // page view, just as in onActive.
        if (!bHidden) {
            if (m_iBankeeType == 1) {
                FAUtil.logPageView("\u65b0\u589e\u8eca\u8f1b\u5b8c\u6210");
            } else {
                FAUtil.logPageView("\u65b0\u589e\u8eca\u8f1b\u5b8c\u6210_\u81ea\u52d5\u5132");
            }
        }
    }

    public void setCarNo(String strCarNo) {
        m_strCarNo = strCarNo;
    }

    public void setIDNo(String strIDNo) {
        m_strIDNo = strIDNo;
    }

    public void setBankeeType(int iBankeeType) {
        m_iBankeeType = iBankeeType;
    }

    private void initLayout(View view) {
        Button btn = (Button) view.findViewById(R.id.btnHome);
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.btnAdvanced);
        // Type 1 gets the advanced label and any other value gets the alternate one; the same rule
        // picks the info text below.
        btn.setText(getString((m_iBankeeType == 1) ? R.string.addcar_done_btn_advanced : R.string.addcar_done_btn_advanced2));
        btn.setOnClickListener(this);

        TextView textView = (TextView)view.findViewById(R.id.tvInfo2);
        textView.setText(getString((m_iBankeeType == 1) ? R.string.addcar_done_info2 : R.string.addcar_done_info3));

        // Both the info text and the second button are hidden when no user is logged in; the link
        // request in sendCarLinkCheckCode is built from the logged-in user's token and account ID.
        if (LoginManager.getInstance().isUserLogin()) {
            textView.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnHome) {
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null) {
                // The home fragment becomes the root first, and the matching finish event is
                // logged only when an activity is attached.
                activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));

                if (m_iBankeeType == 1)
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_FINISH_HOME);
                else
                    FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_FINISH_HOME_FROM_BANKEE);
            }
        } else if (id == R.id.btnAdvanced) {
            // Type 1 shows a dialog whose confirm listener is sendLinkClick and whose other button
            // uses defaultClick from the base class; other types skip the dialog and send the
            // request directly.
            if (m_iBankeeType == 1) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_FINISH_MORE_INFO);
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.addcar_done_advanced_title), getString(R.string.addcar_done_advanced_msg), sendLinkClick, defaultClick);
            } else {
                FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_FINISH_MORE_INFO_FROM_BANKEE);
                sendCarLinkCheckCode();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {
        boolean bRet = super.onDataRecovery(recoveryData);
        // Stops early when the base class rejects the recovery data, so the command is read only
        // after that check passes.
        if (bRet == false)    return false;

        // Only the car link check code reply is handled here; any other command falls through to
        // return true.
        if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_SEND_CAR_LINK_CHECK_CODE") == 0) {
            String strErrID= recoveryData.m_jsonData.optString("RtCode");
            String strErrMsg = recoveryData.m_jsonData.optString("RtMsg");
            // RtCode 8999 shows the connection timeout dialog, any other code except 0000 shows
            // RtMsg in an alert, and only 0000 continues to the link screen.
            if (strErrID.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strErrMsg);
            }
            else if (strErrID.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strErrMsg);
            }
            else {
                String strMobileNo = "";

                JSONObject joContent = recoveryData.m_jsonData.optJSONObject("Content");
                // When Content is missing, nothing is shown and the user stays on this screen.
                if (joContent != null) {
                    JSONArray jaVerifyList = joContent.optJSONArray("VerifyList");
                    JSONObject joVerifyList;
                    // Reads the mobile number from the first VerifyList entry only; a missing or
                    // empty list leaves strMobileNo as "", and the link screen still opens with
                    // it.
                    if (jaVerifyList != null && (joVerifyList = jaVerifyList.optJSONObject(0)) != null) {
                        strMobileNo = joVerifyList.optString("MobileNo");
                    }

                    HomeActivity activity = (HomeActivity)getActivity();
                    if (activity != null) {
                        activity.showFragment(AddCarLinkFragment.newInstance(m_strCarNo, m_strIDNo, strMobileNo, m_iBankeeType));
                    }
                }
            }
        }

        return true;
    }

    private void sendCarLinkCheckCode() {
        // The request always covers exactly one car, the one given to newInstance, and the
        // remaining arguments are fixed.
        CarAndIDNo[] carInfoList = { new CarAndIDNo(m_strCarNo, m_strIDNo) };

        reqCarLinkCheckCode(LoginManager.getInstance().getUserSmartToken(),
            LoginManager.getInstance().getUserAccountID(),
            carInfoList, false, "", "", null);
    }

    /**
     * Confirm listener for the type 1 dialog: it dismisses the dialog before sending, and the
     * reply is handled in onDataRecovery.
     */
    protected DialogInterface.OnClickListener sendLinkClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();

            sendCarLinkCheckCode();
        }
    };

    @Override
    public boolean onProceedWithBackKey() {
        // Returns false for the back key, the same as AddCarLinkDoneFragment.
        return false;
    }

}
