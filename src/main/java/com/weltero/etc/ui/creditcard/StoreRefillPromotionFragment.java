/*
 * Shows the refill promotion web page whose address comes from RefDataManager, with a Next button
 * that opens StoreRefillFragment carrying the same title. initWebView configures the WebView once,
 * during onCreateView. Phone and mail links, and links that InfoUtil recognizes as Play or Line
 * addresses, are handed to outside apps, while all other links load in place. A progress dialog
 * covers each page load. onActive loads the page again each time it runs, and caching is turned
 * off.
 */
package com.weltero.etc.ui.creditcard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

/**
 * 超商儲值專區-說明頁 機制 Fragment
 *
 */
public class StoreRefillPromotionFragment extends BaseFragment {

	/**
	 * Read by getTitle and forwarded under the same key to StoreRefillFragment.
	 */
	public static final String	BUNDLE_KEY_TITLE	= "BUNDLE_KEY_TITLE";
	
	private WebView				m_wvContent			= null;
	
	private String				m_strTitle			= null;
	
	public StoreRefillPromotionFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		// When recreated from saved state no view is built and m_wvContent stays null.
		if(null != savedInstanceState) return null;
		
		View view;
		
		// get title
		m_strTitle = getTitle();
		
		view = inflater.inflate(R.layout.fragment_store_refill_promotion, container, false);
		
		// init navbar view
		initNavBar(view);
		// The left nav button opens the slide view instead of going back, so this page acts as an
		// entry point.
		setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
		setNavBarTitle(m_strTitle);
		
		// init layout
		initLayout(view);
		
		return view;
	}
	
	/**
	 * A missing or empty title argument falls back to the promotion title string.
	 */
	private String getTitle() {
		String strTitle = null;
		Bundle args = getArguments();
		if(null != args) strTitle = args.getString(BUNDLE_KEY_TITLE, null);
		if(TextUtils.isEmpty(strTitle)) return getString(R.string.store_refill_promotion_title);
		return strTitle;
	}
	
	private void initLayout(View view) {
		initWebView(view);
		
		Button btnNext = (Button)view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View view) {
		m_wvContent = (WebView)view.findViewById(R.id.wvContent);
    	// Transparent so the layout's background shows behind the page.
    	m_wvContent.setBackgroundColor(Color.TRANSPARENT);
		m_wvContent.setWebViewClient(new WebViewClient() {
		       @Override
		       public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	   // Returning true keeps the WebView from loading the URL itself; only the last
		    	   // branch lets it load in place.
		    	   boolean ret = true;
		    	   
		   			if(InfoUtil.isTel(url)) {
		   				// ACTION_DIAL only fills the number into the dialer; the user still places
		   				// the call.
		   				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		   				startActivity(intent);
		   			}
		   			else if(InfoUtil.isMailTo(url)) {
		   				// The "mailto:" prefix and any query part are removed from the recipient
		   				// address.
		   				String emailAdr = url.replace("mailto:", "").split("\\?")[0];
		   				// Only the recipient is passed on, and a chooser lets the user pick the
		   				// mail app.
		   				Intent intent = new Intent(Intent.ACTION_SEND);
		   				intent.setType("text/plain");
		   				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAdr});
		   				startActivity(Intent.createChooser(intent, "Email App"));
		   			}
		   			else if(InfoUtil.isGooglePlayURL(url) || InfoUtil.isLineURL(url)) {
		   				// ACTION_VIEW lets the system pick the app that handles these addresses.
		   				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		   				startActivity(browserIntent);
		   			}
		   			else {
		    	    	// open in web view
		    	    	ret = false;
		   			}
		    	   
		   			LogUtil.log("webcontent webview " + url);

		   			return ret;
		       }
		       @Override
		       public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	   // start loading page
		    	   if(isFragmentAttached()) {
		    		   // The dialog is shown only while attached, because getString needs the
		    		   // fragment's context.
		    		   showProgressDlg(getString(R.string.requesting_data));
		    	   }
		       }
		       @Override
		       public void onPageFinished(WebView view, String url) {
		    	   // finish page loading
		    	   closeProgressDlg();
		       }
		});
		m_wvContent.setWebChromeClient(new WebChromeClient() {});
		
		// js support
		m_wvContent.getSettings().setJavaScriptEnabled(true);
		// enable DOM storage
		m_wvContent.getSettings().setDomStorageEnabled(true);
		// disable zoom
		m_wvContent.getSettings().setUseWideViewPort(false);
		// With wide viewport and overview mode off, the page lays out at the WebView's own width
		// rather than a zoomed-out desktop width.
		m_wvContent.getSettings().setLoadWithOverviewMode(false);
		m_wvContent.getSettings().setSupportZoom(false);
		m_wvContent.getSettings().setBuiltInZoomControls(false);
		m_wvContent.getSettings().setDisplayZoomControls(false);
		
		// 禁用 cache
		m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	@Override
	public void onActive() {
		super.onActive();
		
		// The URL is loaded on every activation, and with LOAD_NO_CACHE each load fetches fresh
		// content.
		m_wvContent.loadUrl(RefDataManager.getInstance().getStoreRefillPromoteURL());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing or hiding the page does no extra work, so the page is not reloaded when it
		// becomes visible again.
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		
		if(R.id.btnNext == viewID) {
			HomeActivity homeAct = (HomeActivity)getActivity();
			if(null != homeAct) {
				Bundle args = new Bundle();
				args.putString(BUNDLE_KEY_TITLE, m_strTitle);
				// Fragment.instantiate builds the page through its no-argument constructor and
				// sets args; showFragment is used rather than showFragmentAsRoot, so going back
				// returns here.
				homeAct.showFragment(StoreRefillFragment.instantiate(homeAct, StoreRefillFragment.class.getName(), args));
			}
		}
		else {
			super.onClick(view);
		}
	}
}
