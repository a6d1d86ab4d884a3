/*
 * Shows an information web page with an apply button for the road parking service. onCreateView
 * sets up the nav bar and calls initLayout, which configures the WebView and routes the button to
 * onClick; onActive then loads the content URL each time the fragment becomes active. Dial and
 * mail links, and URLs matched by isGooglePlayURL or isLineURL, are handed to other apps, while
 * everything else loads in the WebView. A progress dialog spans each page load. The apply button
 * opens a WebContentFragment in the HomeActivity host.
 */
package com.weltero.etc.ui.parkingroad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

public class ParkingRoadNoServiceFragment extends BaseFragment {

	private WebView m_wvContent = null;
	
	public static ParkingRoadNoServiceFragment newInstance() {
		ParkingRoadNoServiceFragment fragment = new ParkingRoadNoServiceFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        if(savedInstanceState != null) {
            return null;
        }
        
		View view = inflater.inflate(R.layout.fragment_parking_road_no_service, container, false);
		
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
		setNavBarTitle(getString(R.string.parkingroad_no_service_title));

		initLayout(view);

		return view;
	}

	private void initLayout(View viewRoot) {
		initWebView(viewRoot);

		Button btnApply = (Button)viewRoot.findViewById(R.id.btnApply);
		// The fragment itself is the listener; onClick below handles this button and passes other
		// ids to the base class.
		btnApply.setOnClickListener(this);
	}

	private void initWebView(View viewRoot) {
		m_wvContent = (WebView) viewRoot.findViewById(R.id.wvContent);

		// A color value of 0 is fully transparent, so the layout behind the WebView shows through.
		m_wvContent.setBackgroundColor(0);
		m_wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the URL was handled here; false lets the
				// WebView load it itself.
				boolean overrideFlg = false;
				if (InfoUtil.isTel(url)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					overrideFlg = true;

				} else if (InfoUtil.isMailTo(url)) {
					// The address between "mailto:" and any query becomes the single recipient.
					String address = url.replace("mailto:", "").split("\\?")[0];
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
					startActivity(Intent.createChooser(intent, "Email App"));
					overrideFlg = true;

				} else if (InfoUtil.isGooglePlayURL(url)
						|| InfoUtil.isLineURL(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					overrideFlg = true;

				}

                LogUtil.log("webcontent webview " + url);
				return overrideFlg;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// getString needs an attached fragment, so the dialog is only shown then;
				// onPageFinished closes it without that check.
				if (isFragmentAttached() == true) {
					showProgressDlg(getString(R.string.requesting_data));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeProgressDlg();
			}
		});

		m_wvContent.setWebChromeClient(new WebChromeClient() {});

		m_wvContent.getSettings().setJavaScriptEnabled(true);
		// 支援 Local Storage
		m_wvContent.getSettings().setDomStorageEnabled(true);

		m_wvContent.getSettings().setUseWideViewPort(false);
		m_wvContent.getSettings().setLoadWithOverviewMode(false);
		m_wvContent.getSettings().setSupportZoom(false);
		m_wvContent.getSettings().setBuiltInZoomControls(false);
		m_wvContent.getSettings().setDisplayZoomControls(false);
		// With no cache, each load started in onActive fetches the page from the network.
		m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

    @Override
    public void onActive() {
        super.onActive();

		// The page path is appended to the base URL returned by AppDefine.getFETCURL, and the page
		// is reloaded each time the fragment becomes active.
		String url = AppDefine.getFETCURL(
				getApplicationContext(), "/ContentFiles_UX/HTMLContent/EPKimage/index.html");
		m_wvContent.loadUrl(url);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnApply) {
			// 進入申請頁面 (WebContent)
			HomeActivity activity = (HomeActivity)getActivity();
			if (activity != null) {
				WebContentFragment fragment = WebContentFragment.newInstance(
						0, RefDataManager.getInstance().getRoadParkingURL(), null,
						RefDataManager.getInstance().getRoadParkingWording(), null);
				activity.showFragment(fragment);
			}
			
		} else {
			super.onClick(view);
		}
	}	

}
