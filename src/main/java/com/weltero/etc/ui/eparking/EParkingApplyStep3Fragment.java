/*
 * Third step of the e-parking application: it shows the selected bank's terms page in a WebView
 * and, once the user agrees and confirms, opens the bank's link outside the app. initLayout takes
 * the shared EParkingApplyInfo, and initWebView then reads from it the bank chosen in step 2, so
 * step 2 must store its selection first. The WebView client hands tel, mailto and intent links to
 * other apps, keeps all other links in the page, and shows a progress dialog while each page
 * loads. Popup windows go to a separate WebView that passes each URL to an external viewer.
 */
package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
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
import com.weltero.etc.datatype.BankInfo;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

public class EParkingApplyStep3Fragment extends BaseFragment {

	public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

	private WebView m_wvContent = null;
	private EParkingApplyInfo m_applyInfo = null;
	private BankInfo m_bankInfo = null;
	private String m_strTitle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		// On recreation from saved state no view is built, and initLayout and initWebView do not
		// run.
		if (savedInstanceState != null) {
			return null;
		}
		
		m_strTitle = getTitle();
		View view = inflater.inflate(R.layout.fragment_eparking_apply_step3, container, false);
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_BACK);
		setNavBarTitle(m_strTitle);
		initLayout(view);
		return view;
	}

	private void initLayout(View view) {
		m_applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
		m_wvContent = (WebView) view.findViewById(R.id.wvContent);
		Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(this);
		initWebView();
	}

	private String getTitle() {
		String strTitle = null;
		Bundle args = getArguments();
		if (args != null) {
			strTitle = args.getString(BUNDLE_KEY_TITLE, null);
		}

		if (TextUtils.isEmpty(strTitle)) {
			strTitle = getString(R.string.eparking_apply_step3_title);
		}
		return strTitle;
	}

	private void initWebView() {
		// A colour of 0 is fully transparent, so the layout background shows behind the page.
		m_wvContent.setBackgroundColor(0);

		m_wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A value of true means the link was handled here; only the final else branch sets
				// false and lets the WebView load the URL itself.
				boolean result = true; // false means still can be loaded by
				// webView

				if (InfoUtil.isTel(url)) {
					// Phone Dial, the data is phone number
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					// If no dialer can be started, the error is only printed and the page stays as
					// it is.
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (InfoUtil.isMailTo(url)) {
					// Send Email
					String data = url.replace("mailto:", "").split("\\?")[0];
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{data});
					try {
						startActivity(Intent.createChooser(emailIntent, "Email App"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (InfoUtil.isIntent(url)) {
					// intent url
					Intent intent = InfoUtil.parseIntent(url);
					if (intent != null) {
						// Marking the intent browsable and clearing its component and selector
						// leaves the target app to intent resolution, not to any class the page
						// named.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						try {
							startActivity(intent);
							// After a successful hand-off the terms fragment is popped from
							// HomeActivity.
							HomeActivity activity = (HomeActivity) getActivity();
							if (activity != null) {
								activity.popFragment();
							}
						} catch (Exception e) {
							e.printStackTrace();

							// If the intent cannot be started, its browser_fallback_url extra,
							// when non-empty, is opened as an ACTION_VIEW intent, and the fragment
							// is popped in the same way.
							if (intent != null) {
								if (!TextUtils.isEmpty(intent.getStringExtra("browser_fallback_url"))) {
									Intent intentFallback = new Intent(Intent.ACTION_VIEW,
											Uri.parse(intent.getStringExtra("browser_fallback_url")));
									try {
										startActivity(intentFallback);
										HomeActivity activity = (HomeActivity) getActivity();
										if (activity != null) {
											activity.popFragment();
										}
									} catch (Exception exception) {
										exception.printStackTrace();
									}
								}
							}
						}
					}
				} else {
					result = false;
				}
				LogUtil.log("webcontent webview " + url);
				return result; // false means still can be loaded by webView
			}

			@Override
			public void onPageStarted(WebView view, String url,
									  Bitmap favicon) {
				// getString needs an attached fragment, so the dialog is skipped when the fragment
				// is detached; onPageFinished closes it in every case.
				if (isFragmentAttached()) {
					showProgressDlg(getString(R.string.requesting_data));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				closeProgressDlg();
			}
		});

		m_wvContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message msg) {
				// The transport in the message gives the engine a child WebView as the new window.
				// Its client opens every URL it is asked to load with ACTION_VIEW and returns
				// true, so popup content never loads inside the app.
				WebView newWebView = new WebView(getActivity());
				view.addView(newWebView);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
				transport.setWebView(newWebView);
				msg.sendToTarget();
				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});
				return true;
			}
		});

		// The scale is a percentage: 300 on XHDPI and denser screens and 200 below that, applied
		// with wide viewport and overview mode both turned off.
		if (InfoUtil.isXHDPIAndAbove(getActivity())) {
			m_wvContent.setInitialScale(300);
		} else {
			m_wvContent.setInitialScale(200);
		}
		m_wvContent.getSettings().setJavaScriptEnabled(true);
		m_wvContent.getSettings().setDomStorageEnabled(true);
		// Multiple-window support has to be on for the onCreateWindow handler above to be called.
		m_wvContent.getSettings().setSupportMultipleWindows(true);
		m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		m_wvContent.getSettings().setSupportZoom(false);
		m_wvContent.getSettings().setBuiltInZoomControls(false);
		m_wvContent.getSettings().setUseWideViewPort(false);
		m_wvContent.getSettings().setLoadWithOverviewMode(false);
		m_wvContent.getSettings().setDisplayZoomControls(false);
		// With caching off, the terms page is fetched from the network on each load.
		m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Relies on the index stored by step 2's toNextStep; if the bank's URL is empty, the
		// WebView stays blank.
		m_bankInfo = m_applyInfo.getSelBankInfo();

		String strURL = m_bankInfo.getBankURL(); // 取得銀行的URL
		if (!TextUtils.isEmpty(strURL)) {
			m_wvContent.loadUrl(strURL);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Agree only asks for confirmation. On confirm, the bank link is opened with ACTION_VIEW
		// if it is non-null and non-empty; cancel uses the base defaultClick.
		if (id == R.id.btnAgree) {
			AlertDialogUtil.showAlertDialog(getActivity(), 
					getString(R.string.eparking_apply_step3_alert_title),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(m_bankInfo.getBankLink() != null && m_bankInfo.getBankLink().length() > 0) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_bankInfo.getBankLink()));
								startActivity(intent);
							}
						}
					}, getString(R.string.eparking_apply_step3_alert_confirm),
					defaultClick, getString(R.string.dialog_cancel));
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onActive() {
		super.onActive();
		FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u670d\u52d9\u689d\u6b3e");
		recordFAFunnelEvent();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u670d\u52d9\u689d\u6b3e");
			recordFAFunnelEvent();
		}
	}

	private void recordFAFunnelEvent() {
		String strApplyType = null;
		String status = m_applyInfo.getAccountStatus();
		if (status.compareToIgnoreCase("01") == 0) {
			strApplyType = "EPK";
		} else if (status.compareToIgnoreCase("00") == 0 || 
				status.compareToIgnoreCase("02") == 0) {
			strApplyType = "EPK+ACL";
		}
		
		// Uses the same status mapping as step 2's funnel event, but this bundle also carries the
		// selected bank's ID.
		Bundle bundleEvent = FAUtil.packEpkEventBundle(strApplyType,
				m_applyInfo.getSelBankInfo().getBankID());
		if (bundleEvent != null) {
			FAUtil.logEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u670d\u52d9\u689d\u6b3e_\u700f\u89bd", bundleEvent);
		}
	}
}
