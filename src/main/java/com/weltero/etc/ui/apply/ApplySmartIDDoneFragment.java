/*
 * Final screen of the account application flow: a single button that replaces the back stack root
 * with the login screen, plus page-view logging each time the screen is shown.
 */
package com.weltero.etc.ui.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

public class ApplySmartIDDoneFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		
		if(savedInstanceState != null)
			return null;
		
		View v 			= inflater.inflate(R.layout.fragment_apply_smart_id_done, container, false);
		
		initNavBar(v);
		setNavBarTitle(getString(R.string.apply_smart_id_done_title));
		
		initLayout(v);
		
		return v;
	}

	@Override
	public void onActive()
	{
		super.onActive();
		
		FAUtil.logPageView("\u7533\u8acb\u6703\u54e1\u5e33\u865f_\u5b8c\u6210");
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		// Logs the page view again whenever the fragment becomes visible after being hidden, since
		// onActive does not cover that case.
		if(!hidden)
			FAUtil.logPageView("\u7533\u8acb\u6703\u54e1\u5e33\u865f_\u5b8c\u6210");
	}

	private void initLayout(View root)
	{
		Button btnToLogin = (Button)root.findViewById(R.id.btnToLogin);
		btnToLogin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		final int iId = v.getId();
		// The event is logged and the login screen shown only when an activity is attached. Making
		// login the root means going back cannot return into the finished application flow.
		if(iId == R.id.btnToLogin)
		{
			HomeActivity activity = (HomeActivity)getActivity();
			if(activity != null)
			{
				FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_MEMBER_DONE_LOGIN);
				activity.showFragmentAsRoot(LoginFragment.class.getName());
			}
		}
		else
			super.onClick(v);
	}
	
	@Override
	public boolean onProceedWithBackKey()
	{//Do nothing
		return false;
	}
}
