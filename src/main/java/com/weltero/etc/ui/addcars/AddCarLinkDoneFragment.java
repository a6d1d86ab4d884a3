/*
 * Shows the result screen after a car link step. The layout, nav title and page-view name are
 * chosen by m_iBankeeType. Type 1 uses the success icon and one set of margins and texts, and any
 * other value uses another set. Its single button logs an event, then makes a new home screen the
 * root for types 1 and 2, or pops back up to BankeeSettingFragment for type 3. For any other value
 * it logs the event and does not navigate.
 */
package com.weltero.etc.ui.addcars;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.ui.bankee.BankeeSettingFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

public class AddCarLinkDoneFragment extends BaseFragment {

	/**
	 * Must be set before onCreateView, since initLayout and the nav title both read it.
	 */
	private int m_iBankeeType = 1;

    public static AddCarLinkDoneFragment newInstance(int iBankeeType) {
        AddCarLinkDoneFragment fragment = new AddCarLinkDoneFragment();
		fragment.setBankeeType(iBankeeType);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        if (savedInstanceState != null) {
            // Do not rebuild the view when restored from a saved state
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_addcar_link_done, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_NONE);

        initLayout(view);

        setNavBarTitle(getString((m_iBankeeType == 1) ? R.string.addcar_link_title : R.string.addcar_link_title2));

        return view;
    }

	public void setBankeeType(int iBankeeType) {
		m_iBankeeType = iBankeeType;
	}

    private void initLayout(View view) {
		ImageView ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
		TextView textView1 = (TextView)view.findViewById(R.id.tvInfo1);
		TextView textView2 = (TextView)view.findViewById(R.id.tvInfo2);

		// The casts require both views to have RelativeLayout params. Type 1 uses the padding_40dp
		// and padding_25dp top margins, and other types use padding_20dp and padding_5dp.
		if (m_iBankeeType == 1) {
			((RelativeLayout.LayoutParams)ivIcon.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.padding_40dp);
			((RelativeLayout.LayoutParams)textView2.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.padding_25dp);

			ivIcon.setImageResource(R.drawable.ic_success);
			textView1.setText(getString(R.string.addcar_link_done_info));
			textView2.setText(getString(R.string.addcar_link_done_info1));
		} else {
			((RelativeLayout.LayoutParams)ivIcon.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.padding_20dp);
			((RelativeLayout.LayoutParams)textView2.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.padding_5dp);

			ivIcon.setImageResource(R.drawable.addcar_link_done);
			textView1.setText(getString(R.string.addcar_link_done_info2));
			textView2.setText(getString(R.string.addcar_link_done_info3));
		}

        Button btn = (Button)view.findViewById(R.id.btnHome);
        btn.setOnClickListener(this);
    }

    @Override
    public void onActive() {
        super.onActive();

		if (m_iBankeeType == 1) {
			// The page-view name is chosen by whether the type is 1, and onHiddenChanged repeats
			// the same choice when the screen is shown again.
			FAUtil.logPageView("\u958b\u901a\u9032\u968e\u8cc7\u8a0a\u6210\u529f");
		} else {
			FAUtil.logPageView("\u958b\u555f\u9032\u968e\u8cc7\u8a0a\u6210\u529f_\u81ea\u52d5\u5132");
		}
	}

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);
        if (!bHidden) {
			if (m_iBankeeType == 1) {
				FAUtil.logPageView("\u958b\u901a\u9032\u968e\u8cc7\u8a0a\u6210\u529f");
			} else {
				FAUtil.logPageView("\u958b\u555f\u9032\u968e\u8cc7\u8a0a\u6210\u529f_\u81ea\u52d5\u5132");
			}
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnHome) {
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null) {
				// Type 1 logs its own event and goes home; any other type logs the alternate event
				// first and then branches on 2 or 3.
				if (m_iBankeeType == 1) {
					FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_DONE_TO_HOME);
					activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
				} else {
					FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CAR_LINK_DONE_TO_HOME_FROM_BANKEE);
					if (m_iBankeeType == 2) {
						activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
					} else if (m_iBankeeType == 3) {
						// Type 3 goes back to the existing BankeeSettingFragment instead of
						// building a new home screen; a type other than 1, 2 or 3 logs the event
						// and stays on this screen.
						activity.popFragmentUpTo(BankeeSettingFragment.class.getName());
					}
				}
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public boolean onProceedWithBackKey() {
        // Returns false for the back key, matching the nav bar, which has no left action on this
        // screen.
        return false;
    }

}
