/*
 * Shows the add-card terms in a WebView and starts card binding once the user confirms. The page
 * URL comes from RefDataManager and is loaded on each onActive. The WebViewClient hands phone,
 * mail and some external links to other apps, lets the WebView load everything else, and shows a
 * progress dialog while a page loads. The submit button checks for a secure lock screen: if there
 * is one, a dialog leads to WalletManager.bindCreditCard; if not, it leads to system settings. The
 * card count taken at construction is checked again on un-hide, and any change opens
 * AddCreditCardDoneFragment.
 */
package com.weltero.etc.ui.creditcard;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.manager.WalletManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

public class AddCreditCardFragment extends BaseFragment
{
	private static final String[] PERMISSION_STRING = new String[]{Manifest.permission.CAMERA};

	private WebView m_wvContent = null;
	private String m_strEntryClass = null;
	/**
	 * Snapshot of the wallet card count, taken once when the instance is constructed. For example,
	 * 2 cards here and 3 after binding makes onHiddenChanged see 3 != 2 and show the done page.
	 */
	private int m_iCardCount = WalletManager.getInstance().getWalletCardCount();

	public static AddCreditCardFragment newInstance(String strEntryClass)
	{
		AddCreditCardFragment fragment = new AddCreditCardFragment();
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
		view = inflater.inflate(R.layout.fragment_add_credit_card, container, false);
		initNavBar( view );
		setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW );
		setNavBarTitle( getString(R.string.add_credit_card_title) );
		initLayout( view );
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		if ( !hidden )
		{
			// Any change in the count, up or down, is treated as a finished bind. The done page
			// receives the same entry class so it can pop back to it.
			if ( m_iCardCount != WalletManager.getInstance().getWalletCardCount() ) {
				HomeActivity actHome = (HomeActivity) getActivity();
				if ( actHome != null )
					actHome.showFragment( AddCreditCardDoneFragment.newInstance(m_strEntryClass) );
			}
			FAUtil.logPageView("\u5feb\u901f\u4ed8_\u65b0\u589e\u4fe1\u7528\u5361_\u670d\u52d9\u689d\u6b3e");
		}
	}

	private void initLayout(View view)
	{
		initWebView( view );

		Button btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener( this );
	}

	private void initWebView(View view)
	{
		m_wvContent = (WebView) view.findViewById(R.id.wvContent);

		//Background set to transparent
		m_wvContent.setBackgroundColor( Color.TRANSPARENT );
		m_wvContent.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String strURL )
			{
				// true tells the WebView that the URL was handled here and must not be loaded;
				// only the fall-through branch sets false.
				boolean bResult = true;

				//call system phone dial prompt, if the url is phone number
				if ( InfoUtil.isTel(strURL) ) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strURL));
					startActivity(intent);
				//call system mail app option, if the url is email link
				} else if ( InfoUtil.isMailTo(strURL) ) {
					// Strips the scheme and any query, so mailto:x@y?subject=z becomes x@y; the
					// question mark is escaped because split takes a regex.
					String strMail = strURL.replace("mailto:", "").split("\\?")[0];
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strMail});
					startActivity(Intent.createChooser(intent, "Email App"));
					//open google play or line links externally
				} else 	if ( InfoUtil.isGooglePlayURL(strURL) || InfoUtil.isLineURL(strURL) ) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
					startActivity(intent);
				} else {
					//Default is utilize webview to load
					bResult = false;
				}

				LogUtil.log("webcontent webview " + strURL);

				return bResult;
			}

			@Override
			public void onPageStarted(WebView webView, String strURL, Bitmap bitmap)
			{
				// getString needs an attached context, so the dialog is only shown while the
				// fragment is attached; onPageFinished closes it without that check.
				if ( isFragmentAttached() ) {
					showProgressDlg(getString(R.string.requesting_data));
				}
			}

			@Override
			public void onPageFinished(WebView webView, String strURL)
			{
				closeProgressDlg();
			}
		});

		m_wvContent.setWebChromeClient(new WebChromeClient()
		{

		});
		// JavaScript and DOM storage are turned on for the page. Zoom, wide viewport and overview
		// mode are off, so the page lays out at the view's width. LOAD_NO_CACHE makes every load
		// skip the cache.
		m_wvContent.getSettings().setJavaScriptEnabled(true);
		m_wvContent.getSettings().setDomStorageEnabled(true);
		m_wvContent.getSettings().setUseWideViewPort(false);
		m_wvContent.getSettings().setLoadWithOverviewMode(false);
		m_wvContent.getSettings().setSupportZoom(false);
		m_wvContent.getSettings().setBuiltInZoomControls(false);
		m_wvContent.getSettings().setDisplayZoomControls(false);
		m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	public void onActive()
	{
		super.onActive();
		FAUtil.logPageView("\u5feb\u901f\u4ed8_\u65b0\u589e\u4fe1\u7528\u5361_\u670d\u52d9\u689d\u6b3e");

		// Reloads on every activation, which relies on initWebView having set m_wvContent.
		m_wvContent.loadUrl(RefDataManager.getInstance().getWalletSdkSaURL());
	}

	@Override
	public void onClick( View view )
	{
		int iID = view.getId();
		if ( iID == R.id.btnSubmit ) {
			HomeActivity actHome = (HomeActivity) getActivity();
			if ( actHome != null ) {
				// Binding is only offered when the device lock screen is secure; otherwise the
				// dialog offers the system settings.
				if ( actHome.isKeyguardSecure() ) {
					AlertDialogUtil.showAlertDialog(actHome, getString(R.string.add_credit_card_alert_msg), toBindCardClick, getString(R.string.add_credit_card_submit), defaultClick, getString(R.string.dialog_cancel));
				} else {
					AlertDialogUtil.showAlertDialog(actHome, getString(R.string.wallet_promotion_addcard_title), getString(R.string.wallet_promotion_addcard_msg), toKeyguardSettingClick, getString(R.string.wallet_promotion_to_keyguard_setting), defaultClick, getString(R.string.dialog_cancel));
				}
			}
		}
		else super.onClick( view );
	}

	protected DialogInterface.OnClickListener toBindCardClick = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The result of bindCreditCard is not read here; onHiddenChanged detects it through
			// the card count.
			dialog.dismiss();
			FAUtil.logEvent(FAUtil.EVENT_NAME_ADD_CREDIT_CARD);
			WalletManager.getInstance().bindCreditCard();
		}
	};

	protected DialogInterface.OnClickListener toKeyguardSettingClick = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// ACTION_SETTINGS opens the top-level system settings screen.
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
	};
}
