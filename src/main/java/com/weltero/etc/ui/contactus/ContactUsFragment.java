/*
 * Builds the contact page: it inflates the layout, sets up the navigation bar with the slide-view
 * left action, then wires the views in initLayout. Taps on the phone, website and third info row
 * arrive in onClick, which logs one analytics event per row and then hands off to the dialer, the
 * system browser or HomeActivity; any other id falls through to BaseFragment. Long presses are
 * split between two handlers: the contact text shows the client ID through onLongClick, while the
 * version text has its own listener that clears the cars. A page view is logged when the fragment
 * becomes active and again each time it is un-hidden.
 */
package com.weltero.etc.ui.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Locale;

public class ContactUsFragment extends BaseFragment implements View.OnLongClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		View view;
		view = inflater.inflate(R.layout.fragment_contact_us, container, false);
		if ( savedInstanceState != null ) return null;	// restored instance: no view is created
		initNavBar( view );
		setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW );
		setNavBarTitle( getString(R.string.contact_us_title) );
		initLayout( view );
		return view;
	}

	@Override
	public void onActive()
	{
		super.onActive();
		// Same page-view name as in onHiddenChanged, so the page is counted both when it is
		// activated and when it is shown again after being hidden.
		FAUtil.logPageView("\u806f\u7d61\u5ba2\u670d");
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// Only the change to visible is logged; hiding the page records nothing.
		if ( !hidden )
			FAUtil.logPageView("\u806f\u7d61\u5ba2\u670d");
	}

	private void initLayout(View view)
	{
		TextView tvContactUs = (TextView) view.findViewById(R.id.tvContactUs);
		// A long press on the contact text is routed to this fragment's onLongClick, which shows
		// the client ID in a dialog.
		tvContactUs.setOnLongClickListener(this);

		RelativeLayout rlPhone = (RelativeLayout) view.findViewById(R.id.rlPhone);
		// The fragment serves as the click listener through BaseFragment, so short taps on the
		// three rows reach onClick below.
		rlPhone.setOnClickListener(this);
		RelativeLayout rlWebsite = (RelativeLayout) view.findViewById(R.id.rlWebsite);
		rlWebsite.setOnClickListener(this);
		RelativeLayout rlLineInfo = (RelativeLayout) view.findViewById(R.id.rlLineInfo);
		rlLineInfo.setOnClickListener(this);

		// The version name fills the placeholder in the contact_us_version string resource,
		// formatted with the device locale.
		String strVersion = String.format(Locale.getDefault(), getString(R.string.contact_us_version), InfoUtil.getAppVersionName(getActivity()));
		TextView tvVersion = (TextView) view.findViewById(R.id.tvVersion);
		tvVersion.setText(strVersion);
		tvVersion.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view) {
				// Calls removeAllCar on the shared CarInfoManager; returning true consumes the
				// press so no other long-click handling runs.
				CarInfoManager.getInstance().removeAllCar();

				return true;
			}
		});

		TextView tvWebsite = (TextView) view.findViewById(R.id.tvWebsite);
		tvWebsite.setText("https://www.tollservice.example/");

		TextView tvTerms = (TextView)view.findViewById(R.id.tvTerms);
		final String strTerms = getString(R.string.contact_us_terms);
        SpannableString spannableErrMsg = new SpannableString(strTerms);
        ClickableSpan clickSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
            	// AppDefine builds the terms URL from the activity and this content path, and the
            	// page opens inside the app rather than in an external browser.
            	openWebView(AppDefine.getFETCURL( getActivity(), "/ContentFiles_UX/HTMLContent/UX04030101/index.html" ));
            }
        };
        // The span runs from 0 to the full length, so a tap anywhere in the terms label opens the
        // page.
        spannableErrMsg.setSpan(clickSpan, 0, strTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTerms.setText(spannableErrMsg);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void openWebView(String strUrl)
	{
		// getActivity returns null once the fragment is detached, so nothing is shown in that
		// case; the cast expects HomeActivity as the host.
		HomeActivity actHome = (HomeActivity) getActivity();
		if ( actHome != null ) {
			actHome.showFragment(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, strUrl, "", getString(R.string.contact_us_terms)));
		}
	}

	@Override
	public void onClick( View view )
	{
		int iID = view.getId();
		if ( iID == R.id.rlPhone ) {
			FAUtil.logEvent(FAUtil.EVENT_NAME_CONTACT_US_PHONE);
			// ACTION_DIAL only opens the dialer with the number filled in, and the user still
			// places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
			startActivity(intent);
		}
		else if ( iID == R.id.rlWebsite ) {
			FAUtil.logEvent(FAUtil.EVENT_NAME_CONTACT_US_WEBSITE);
			Intent intentSetting = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tollservice.example/"));
			startActivity(intentSetting);
		}
		else if ( iID == R.id.rlLineInfo ) {
			FAUtil.logEvent(FAUtil.EVENT_NAME_CONTACT_US_LINE);
			HomeActivity actHome = (HomeActivity) getActivity();
			if ( actHome != null )
				actHome.openExternalBrowser("https://lin.ee/x6MVhUi");
		}

		else super.onClick( view );
	}

    @Override
    public boolean onLongClick( View view )
    {
		// Returning true consumes the long press on the contact text; any other view gets false,
		// so the event is left unhandled here.
		if ( view.getId() == R.id.tvContactUs ) {
			String              strClientID = CommonDataManager.getInstance().getClientID();
			AlertDialogUtil.showAlertDialog(getActivity(), "Client ID = "+strClientID);
			return true;
		}

        return false;
    }
}
