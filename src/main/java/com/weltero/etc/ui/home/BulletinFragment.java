/*
 * Shows the current announcement from AnnouceDataManager in a WebView, either as inline HTML or by
 * loading its URL, with a checkbox the user toggles to set a remind flag. The flag is saved in
 * CommonDataManager using the announcement version as the key. Each version therefore has its own
 * stored choice, and a version with no stored value starts unchecked. The WebView client hands
 * tel:, mailto: and intent links to other apps, shows a progress dialog while a page loads, and
 * sends pages opened in new windows to an external viewer. The close button pops this fragment
 * from HomeActivity.
 */
package com.weltero.etc.ui.home;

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
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.manager.AnnouceDataManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

public class BulletinFragment extends BaseFragment {
    private WebView m_wvContent 					= null;
	private ImageButton m_ibRemind 					= null;
	private boolean m_bRemind 						= false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + this.getClass().getSimpleName());
    	// When saved state is present, no view is built and nothing is loaded.
    	if (savedInstanceState != null) {
    		return null;
    	}
		
		View view = inflater.inflate(R.layout.fragment_bulletin, container, false);
		
		// init navigation bar
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_NONE);
		setNavBarTitle(getString(R.string.bulletin_title));
		
		initLayout(view);
		
		return view;  
    }
    
    private void initLayout(View view) {
    	Button btnClose = (Button) view.findViewById(R.id.btnClose);
    	btnClose.setOnClickListener(this);
    	
    	// init remind checkbox region
    	m_ibRemind = (ImageButton) view.findViewById(R.id.ibRemind);
    	m_ibRemind.setOnClickListener(this);
    	TextView tvRemind = (TextView) view.findViewById(R.id.tvRemind);
    	tvRemind.setOnClickListener(this);
    	
    	// check if bulletin is reminded in common data
    	String strSaveKey = AnnouceDataManager.getInstance().getAnnouceVersion();
		// A non-empty stored string means the user has toggled the checkbox for this version
		// before, and only then is the flag read back and the image updated. Otherwise the flag
		// stays false and the image is not set here.
		if (!TextUtils.isEmpty(CommonDataManager.getInstance().getCommonData(strSaveKey))) {
			m_bRemind = CommonDataManager.getInstance().getCommonDataAsBool(strSaveKey);
			updateRemindImage();
		}
    	// init webview
    	initWebView(view);
    	// init webview content
    	String strType = AnnouceDataManager.getInstance().getAnnouceType();
    	// Type H loads the HTML with no base URL and type U loads the URL, both compared
    	// case-insensitively. Any other type, or an empty HTML string or URL, loads nothing.
    	if (strType.compareToIgnoreCase("H") == 0) {
    		String strHtml = AnnouceDataManager.getInstance().getAnnouceHtml();
    		if (!TextUtils.isEmpty(strHtml)) {
    			LogUtil.log("open html = " + strHtml);
    			m_wvContent.loadDataWithBaseURL(null, strHtml, "text/html", "UTF-8", null);
    		}
    	} else if (strType.compareToIgnoreCase("U") == 0) {
    		String strUrl = AnnouceDataManager.getInstance().getAnnouceURL();
    		if (!TextUtils.isEmpty(strUrl)) {
    			m_wvContent.loadUrl(strUrl);
    		}
    	}
    }
    
    private void initWebView(View view) {
    	m_wvContent = (WebView) view.findViewById(R.id.wvContent);
    	// A fully transparent background lets the layout behind the WebView show through.
    	m_wvContent.setBackgroundColor(0x00000000);
    	// set webview client to handle accepted urls
    	m_wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            	// Returning true stops the WebView from loading the URL itself. Only links that
            	// match none of the cases below return false and load in place.
            	boolean bRet = true;
            	
                // If url is phone call or mail, open by self.
            	if (InfoUtil.isTel(url)) {
    				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    				try {
    					startActivity(intent);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			} else if (InfoUtil.isMailTo(url)) {
    				String toMail = url.replace("mailto:", "").split("\\?")[0];
    				Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ toMail });
                    try {
                        startActivity(Intent.createChooser(intent, "Email App"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
    			} else if (InfoUtil.isIntent(url)) {
    				Intent intent = InfoUtil.parseIntent(url);
    				if (intent != null) {
        				try {
        					// After an intent link launches, the bulletin is popped. If the launch
        					// throws, the intent's browser_fallback_url extra, when present, is
        					// opened in a viewer instead, and the bulletin is popped if that
        					// succeeds.
        					startActivity(intent);
        	                HomeActivity activity = (HomeActivity) getActivity();
        	                if (activity != null) {
        	                	activity.popFragment();
        	                }
        				} catch (Exception e) {
        					e.printStackTrace();
    	    				if ((intent != null) && !TextUtils.isEmpty(intent.getStringExtra("browser_fallback_url"))) {
    	    					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("browser_fallback_url")));
    	    	    			try {
    	    	    				startActivity(intent);
    	    	    				HomeActivity activity = (HomeActivity) getActivity();
    	    	    				if (activity != null) {
    	    	    					activity.popFragment();
    	    	    				}
    	    	    			} catch (Exception e1) {
    	    	    				e1.printStackTrace();
    	    	    			}
    	    				}
        				}
    				}
    			} else {
    				bRet = false;
    			}
            	
            	LogUtil.log("webcontent webview " + url);
            	return bRet;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// The progress dialog is shown only while the fragment is attached, because
            	// getString needs a context. onPageFinished closes it without any check.
            	if (isFragmentAttached()) {
                    showProgressDlg(getString(R.string.requesting_data));
            	}
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDlg();
            }
        });
        
        // set webview chrome client to handle multiple window open request
    	m_wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // For a window request, a child WebView is added inside this one and handed back
                // through the transport message. Its own client sends every URL it is asked to
                // load to an ACTION_VIEW intent and returns true, so nothing loads inside it.
                WebView newWebVew = new WebView(getActivity());
                view.addView(newWebVew);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebVew);
                resultMsg.sendToTarget();
                
                newWebVew.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                    	// open by other browser
                    	Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                return true;
            }
        });
    	
    	// The initial scale is 300 percent on xhdpi and above and 200 percent otherwise. Zoom,
    	// wide viewport and overview mode are all turned off, so the user cannot change that
    	// scale.
    	if (InfoUtil.isXHDPIAndAbove(getActivity())) {
    		m_wvContent.setInitialScale(300);
    	} else {
    		m_wvContent.setInitialScale(200);
    	}
    	// JavaScript, DOM storage and automatic window opening are enabled so that page scripts
    	// can open windows, which then reach onCreateWindow above.
    	m_wvContent.getSettings().setJavaScriptEnabled(true);
    	m_wvContent.getSettings().setDomStorageEnabled(true);
    	m_wvContent.getSettings().setSupportMultipleWindows(true);
    	m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	m_wvContent.getSettings().setSupportZoom(false);
    	m_wvContent.getSettings().setBuiltInZoomControls(false);
    	m_wvContent.getSettings().setUseWideViewPort(false);
    	m_wvContent.getSettings().setLoadWithOverviewMode(false);
    	m_wvContent.getSettings().setDisplayZoomControls(false);

        // always load content from network
        m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    
    @Override
    public void onActive() {
    	super.onActive();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.ibRemind:
    	case R.id.tvRemind:
    	{
    		// The toggled value is written at once under the current version key, which is the key
    		// initLayout reads back the next time the page opens.
    		toggleRemind();
    		String strSaveKey = AnnouceDataManager.getInstance().getAnnouceVersion();
    		CommonDataManager.getInstance().setCommonData(strSaveKey, m_bRemind);
    	}
    		break;
    	case R.id.btnClose:
    	{
    		HomeActivity activity = (HomeActivity) getActivity();
    		if (activity != null) {
    			activity.popFragment();
    		}
    	}
    		break;
    	default:
    		super.onClick(v);
    		break;
    	}
    }
    
    private void toggleRemind() {
    	// toggleRemind changes only the in-memory flag and the image; onClick is what saves the
    	// value.
    	m_bRemind = !m_bRemind;
    	updateRemindImage();
    }
    
    private void updateRemindImage() {
    	if (m_bRemind) {
			m_ibRemind.setImageResource(R.drawable.btn_checkbox_on);
    	} else {
			m_ibRemind.setImageResource(R.drawable.btn_checkbox_off);
    	}
    }
}
