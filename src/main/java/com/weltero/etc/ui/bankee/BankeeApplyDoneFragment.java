/*
 * Shows the final screen of the Bankee application flow, with the left nav-bar function disabled
 * and the back key refused. The only way out is the home button, which replaces the host's
 * fragment stack root with a new home fragment. A page view is logged both when the fragment
 * becomes active and whenever it is shown again after being hidden.
 */
package com.weltero.etc.ui.bankee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

/**
 * Bankee申請完成頁面
 */
public class BankeeApplyDoneFragment extends BaseFragment {

    /**
     * 生命週期回呼
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = null;

        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // A fragment recreated from saved state inflates nothing and returns null, so the layout
        // is built only on a fresh creation.
        if (savedInstanceState != null) {
            return contentView;
        }

        contentView = inflater.inflate(
                R.layout.fragment_bankee_apply_done, container, false);

        // The nav bar is set up from the inflated view first, and only then are its left function
        // and title set.
        initNavBar(contentView);

        //初始化導航列
        setNavBarLeftFunc(FUNC_ID_NONE);

        //初始化元件
        initLayout(contentView);

        // update title
        setNavBarTitle(getString(R.string.bankee_apply_done_title));

        return contentView;
    }

    @Override
    public void onActive() {
        super.onActive();

        // 記錄事件：螢幕瀏覽
        FAUtil.logPageView("\u6578\u4f4d\u5e33\u6236\u81ea\u52d5\u5132_\u5b8c\u6210\u7533\u8acb");
    }

    /**
     * Being shown again after hide does not go through onActive, so the page view is logged here
     * as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // 記錄事件：螢幕瀏覽
            FAUtil.logPageView("\u6578\u4f4d\u5e33\u6236\u81ea\u52d5\u5132_\u5b8c\u6210\u7533\u8acb");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHome) {
            // The cast assumes the host is a HomeActivity. The click event is logged only when the
            // activity is still attached and the navigation was actually done.
            HomeActivity homeActivity = (HomeActivity) getActivity();

            if (homeActivity != null) {
                // show home UI for bankee
                homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));

                // record event: click to homepage button
                FAUtil.logEvent(FAUtil.EVENT_NAME_BANKEE_APPLY_DONE_TO_HOME);
            }
        } else {
            // Any other view id falls back to the base fragment's click handling.
            super.onClick(v);
        }
    }

    /**
     * Private Method
     */

    /**
     * 初始化元件
     */
    private void initLayout(View contentView) {
        Button btnHome = (Button) contentView.findViewById(R.id.btnHome);

        btnHome.setOnClickListener(this);
    }

    @Override
    public boolean onProceedWithBackKey() {
        // disable back key
        return false;
    }
}
