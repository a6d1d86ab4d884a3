/*
 * A screen showing a title taken from its arguments, a confirm button and a close button in the
 * nav bar. Confirm calls launchUTagGo and then logs an analytics event. Close logs an event and
 * shows a new NewHomeFragment as the root screen. A page view is logged each time the screen
 * becomes active or visible again.
 */
package com.weltero.etc.ui.utaggo;

import android.os.Bundle;
import android.text.TextUtils;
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

public class UpgradeGoStep3Fragment extends BaseFragment
{
    /**
     * Argument key for an optional title string; a missing or empty value falls back to the
     * default title resource.
     */
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());
        if ( savedInstanceState != null )
            return null;

        m_strTitle = getTitle();

        View view = layoutInflater.inflate(R.layout.fragment_upgrade_go_step3, viewGroup, false);
        initNavBar(view);
        setNavBarRightFunc1(FUNC_ID_CLOSE2);
        setNavBarTitle(m_strTitle);

        initLayout(view);

        return view;
    }

    /**
     * Reads BUNDLE_KEY_TITLE from the arguments; null arguments, a missing key or an empty string
     * all yield the default title resource instead.
     */
    private String getTitle()
    {
        Bundle bundle = getArguments();
        String strResult = null;
        if ( bundle != null )
            strResult = bundle.getString(BUNDLE_KEY_TITLE, null);

        if ( TextUtils.isEmpty(strResult) )
            strResult = getString(R.string.upgrade_go_step3_title);
        return strResult;
    }

    @Override
    public void onActive()
    {
        super.onActive();

        FAUtil.logPageView("註冊uTagGO_結果");
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if ( !hidden )
            FAUtil.logPageView("註冊uTagGO_結果");
    }

    @Override
    public void onClick(View v)
    {
        // Only btnConfirm is handled here; every other id goes to the base class.
        int id = v.getId();
        if ( id == R.id.btnConfirm )
        {
            launchUTagGo();
            FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP3_TO_UTAGGO);
        }
        else
            super.onClick(v);
    }

    @Override
    protected void onProcRightFuncBtn(int nFuncId)
    {
        // Only FUNC_ID_CLOSE2 is handled: it goes to a new home fragment through
        // showFragmentAsRoot rather than popping back through the earlier screens.
        switch ( nFuncId )
        {
            case FUNC_ID_CLOSE2:
            {
                FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP3_CLOSE);
                HomeActivity activity = (HomeActivity)getActivity();
                if ( activity != null )
                {
                    NewHomeFragment homeFragment = NewHomeFragment.newInstance(true);
                    activity.showFragmentAsRoot(homeFragment);
                }
            }
            break;
        }
    }

    private String m_strTitle;

    public UpgradeGoStep3Fragment()
    {
        m_strTitle = null;
    }

    /**
     * Routes the confirm button to this fragment's onClick.
     */
    private void initLayout(View view)
    {
        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }
}
