/*
 * Shows the completion screen of the e-parking application, driven by the apply info that
 * CommonDataManager already holds. onCreateView takes the title from the arguments or a resource,
 * sets up the nav bar and calls initLayout, which picks texts by account status and reshapes the
 * buttons when the selected bank's type is "email". The home button and the close function both
 * make NewHomeFragment the root, and the vendor button either logs an email event or opens the
 * e-parking web page as root. Each time the page becomes active or visible again, a page view and
 * a funnel event are logged from the same apply info.
 */
package com.weltero.etc.ui.eparking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BankInfo;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.io.File;

public class EParkingApplyStep7Fragment extends BaseFragment {
    public final static String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    private EParkingApplyInfo m_applyInfo = null;

    private String            m_strTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        // When the fragment is being restored from saved state, no view is built and null is
        // returned.
        if (savedInstanceState != null) return null;

        m_strTitle = getTitle();

        View rootView = inflater.inflate(R.layout.fragment_eparking_apply_step7 , container, false);

        initNavBar(rootView);
        setNavBarTitle(m_strTitle);

        initLayout(rootView);

        return rootView;
    }

    private void initLayout(View rootView) {
        // The apply info and its account status and selected bank info must be non-null here,
        // because their values are dereferenced without checks, as they are again in
        // recordFAFunnelEvent and onClick.
        m_applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
        String strAccountStatus = m_applyInfo.getAccountStatus();

        // Statuses "01", "00" and "02" all pick the same info1 string, while any other status
        // leaves strMsg empty so tvInfo2 shows blank text.
        String strMsg = "";
        if (strAccountStatus.compareToIgnoreCase("01") == 0) {
            strMsg = getString(R.string.eparking_apply_step7_info1);
        }
        else if (strAccountStatus.compareToIgnoreCase("00") == 0 || strAccountStatus.compareToIgnoreCase("02") == 0) {
            strMsg = getString(R.string.eparking_apply_step7_info1);
        }

        //set info text
        TextView tvInfo2 = rootView.findViewById(R.id.tvInfo2);
        tvInfo2.setText(strMsg);

        TextView tvInfo1 = rootView.findViewById(R.id.tvInfo1);

        Button btnHome = rootView.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(this);

        Button btnVendor = rootView.findViewById(R.id.btnVendor);
        btnVendor.setOnClickListener(this);

        // The type match ignores case, so both "Email" and "EMAIL" take this branch and replace
        // the texts set above.
        if (m_applyInfo.getSelBankInfo().getType().compareToIgnoreCase("email") == 0) {
            // FUNC_ID_CLOSE takes over the home button's job; onProcRightFuncBtn opens the home page
            // for it.
            setNavBarRightFunc1(FUNC_ID_CLOSE);
            btnHome.setVisibility(View.GONE);

            ImageView ivSep = rootView.findViewById(R.id.ivSep);
            // The cast requires ivSep to sit inside a RelativeLayout; with the home button gone,
            // the ABOVE rule keeps the separator directly over the vendor button.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivSep.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, btnVendor.getId());
            ivSep.setLayoutParams(layoutParams);

            tvInfo1.setText(R.string.eparking_apply_step7_success2);

            btnVendor.setText(getString(R.string.eparking_apply_step7_resend));

            tvInfo2.setText(getString(R.string.eparking_apply_step7_info3));
        }
    }

    /**
     * A missing argument bundle, a missing key or an empty string all fall back to the step-7
     * title resource.
     */
    private String getTitle() {
        String strTitle = null;

        Bundle args = getArguments();
        if (args != null) {
            strTitle = args.getString(BUNDLE_KEY_TITLE, null);
        }

        if (TextUtils.isEmpty(strTitle)) {
            strTitle = getString(R.string.eparking_apply_step7_title);
        }

        return strTitle;
    }

    @Override
    public void onActive() {
        super.onActive();
        // The page view and funnel event are logged on both activation and un-hiding, so they are
        // sent again on each return to this page.
        FAUtil.logPageView("eTag智慧停車服務申請完成");
        recordFAFunnelEvent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FAUtil.logPageView("eTag智慧停車服務申請完成");
            recordFAFunnelEvent();
        }
    }

    @Override
    protected void onProcRightFuncBtn(int nFuncID) {
        // Only FUNC_ID_CLOSE is handled; any other right-button ID does nothing here.
        if (nFuncID == FUNC_ID_CLOSE) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }
        }
    }

    @Override
    public boolean onProceedWithBackKey() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int nID = v.getId();
        if (nID == R.id.btnHome) {
            //go to home
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP9_TO_HOME);
                // The home fragment replaces the whole stack as root, so the finished application
                // steps cannot be reached with back.
                activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }
        }
        else if (nID == R.id.btnVendor) {
            //go to vendor site
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                // For email-type banks only the analytics event is logged and the screen stays as
                // it is.
                if (m_applyInfo.getSelBankInfo().getType().compareToIgnoreCase("email") == 0) {
                    showProgressDlg(getString(R.string.requesting_data));
                    closeProgressDlg();

                    FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP9_SEND_EMAIL);
                }
                else {
                    FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP9_TO_EPARKING_AREA);
                    // The URL and the page wording both come from RefDataManager, and the web page
                    // becomes the new root.
                    activity.showFragmentAsRoot(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, RefDataManager.getInstance().getEParkingURL(), null, RefDataManager.getInstance().getEParkingWording()));
                }
            }
        }
        else super.onClick(v);
    }

    private void launchEmailApp(File attachmentFile) {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            BankInfo bankInfo = m_applyInfo.getSelBankInfo();

            // The file is exposed through a content URI from the FileProvider whose authority is
            // the package name plus ".provider", so that provider must be declared with a matching
            // authority.
            Uri path = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(attachmentFile.getAbsolutePath()));
            LogUtil.log("attached uri = " + attachmentFile.getAbsolutePath());
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setType("application/pdf");
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{bankInfo.getEmail()});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, bankInfo.getEmailTitle());
            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
            mailIntent.putExtra(Intent.EXTRA_STREAM, path);
            // The read grant lets the chosen mail app open the content URI attached in
            // EXTRA_STREAM.
            mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(mailIntent, "Sending email..."));
        }
    }

    /**
     * Status "01" maps to "EPK" and "00" or "02" to "EPK+ACL"; any other status passes null, and
     * the event is logged only when packEpkEventBundle returns a bundle.
     */
    private void recordFAFunnelEvent() {
        String strAccountStatus = m_applyInfo.getAccountStatus();

        String strPara1 = null;
        if (strAccountStatus.compareToIgnoreCase("01") == 0) {
            strPara1 = "EPK";
        }
        else if (strAccountStatus.compareToIgnoreCase("00") == 0 || strAccountStatus.compareToIgnoreCase("02") == 0) {
            strPara1 = "EPK+ACL";
        }

        Bundle bundle = FAUtil.packEpkEventBundle(strPara1, m_applyInfo.getSelBankInfo().getBankID());
        if (bundle != null) {
            FAUtil.logEvent("eTag智慧停車服務申請完成_瀏覽", bundle);
        }
    }
}
