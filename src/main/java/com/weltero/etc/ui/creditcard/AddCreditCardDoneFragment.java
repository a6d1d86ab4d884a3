/*
 * Confirms that a credit card was added and sends the user back to the screen where the flow
 * began. The entry class name passed to newInstance is kept in m_strEntryClass and read in two
 * places: initLayout picks the button label from it, and onClick picks the analytics event and
 * pops the back stack up to that class. A page view is logged on activation and whenever the
 * fragment is un-hidden.
 */
package com.weltero.etc.ui.creditcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

public class AddCreditCardDoneFragment extends BaseFragment
{
	/**
	 * Class name of the fragment the add-card flow started from. It must be set before
	 * onCreateView, because initLayout calls compareToIgnoreCase on it and a null value would
	 * throw.
	 */
	private String m_strEntryClass = null;

	public static AddCreditCardDoneFragment newInstance(String strEntryClass)
	{
		AddCreditCardDoneFragment fragment = new AddCreditCardDoneFragment();
		fragment.setEntryClass(strEntryClass);
		return fragment;
	}

	public void setEntryClass(String strClass)
	{
		m_strEntryClass = strClass;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		View view;

		if ( savedInstanceState != null ) return null;	// restored instance: no view is created
		view = inflater.inflate(R.layout.fragment_add_credit_card_done, container, false);
		initNavBar( view );
		setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW );
		setNavBarTitle( getString(R.string.add_credit_card_done_title) );
		// This call comes after setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW), so FUNC_ID_NONE is the value left in effect.
		setNavBarLeftFunc(FUNC_ID_NONE );
		initLayout( view );
		return view;
	}

	private void initLayout(View view)
	{
		String strBtnLabel;
		// Case-insensitive match on the refill home fragment's full class name. An entry of
		// com.weltero.etc.ui.creditcard.CreditCardRefillHomeFragment gets the refill label, and
		// any other name gets the edit-card label.
		if ( m_strEntryClass.compareToIgnoreCase(CreditCardRefillHomeFragment.class.getName()) == 0 ) {
			strBtnLabel = getString(R.string.add_credit_card_done_to_wallet_refill);
		} else {
			strBtnLabel = getString(R.string.add_credit_card_done_to_edit_card);
		}

		Button btnAction = (Button) view.findViewById(R.id.btnAction);
		btnAction.setText(strBtnLabel);
		btnAction.setOnClickListener(this);
	}

	@Override
	public void onActive()
	{
		super.onActive();
		FAUtil.logPageView("\u5feb\u901f\u4ed8_\u65b0\u589e\u4fe1\u7528\u5361_\u65b0\u589e\u6210\u529f");
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		if ( !hidden )
			FAUtil.logPageView("\u5feb\u901f\u4ed8_\u65b0\u589e\u4fe1\u7528\u5361_\u65b0\u589e\u6210\u529f");
	}

	@Override
	public boolean onProceedWithBackKey()
	{
		// Returns false on every call, whatever state the page is in.
		return false;
	}

	@Override
	public void onClick( View view )
	{
		int iID = view.getId();
		if ( iID == R.id.btnAction ) {
			HomeActivity actHome = (HomeActivity) getActivity();
			if ( actHome != null ) {
				// Uses the same test as initLayout, so the logged event always matches the label
				// that was shown.
				if ( m_strEntryClass.compareToIgnoreCase(CreditCardRefillHomeFragment.class.getName()) == 0 ) {
					FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CREDIT_CARD_DONE_TO_REFILL_HOME);
				} else {
					FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CREDIT_CARD_DONE_TO_WALLET);
				}
				// Pops fragments until the one named by m_strEntryClass is on top, returning the
				// user to where the flow began.
				actHome.popFragmentUpTo(m_strEntryClass);
			}

		}
		else super.onClick( view );
	}
}
