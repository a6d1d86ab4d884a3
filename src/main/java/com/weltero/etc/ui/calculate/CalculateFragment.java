/*
 * Shows the toll calculation web page in a WebView, with the nav bar's left button opening the
 * slide view. Page links are checked in shouldOverrideUrlLoading. Phone, mailto and intent URLs
 * are passed to other apps, and any other URL loads in the WebView itself. Pop-up windows opened
 * by the page get a child WebView whose navigations are all sent to an external browser. A
 * progress dialog covers the time from page start to page finish, and a page view is logged on
 * activation and on every re-show.
 */
package com.weltero.etc.ui.calculate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

/**
 * 通行費試算
 */

public class CalculateFragment extends BaseFragment {

    // 直接元件參考區
    private WebView m_wvContent = null;     //承載內容的WebView

    /**
     * 生命週期回呼
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = null;
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When restored from saved state, no view is built and null is returned.
        if (savedInstanceState != null) {
            return contentView;
        }

        contentView = inflater.inflate(R.layout.fragment_calculate, container, false);

        initNavBar(contentView);
        //初始化導航列
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);

        setNavBarTitle( getString(R.string.calculate_title) );

        initLayout(contentView);
        return contentView;
    }

    @Override
    public void onActive() {
        super.onActive();

        // 記錄事件：螢幕瀏覽
        FAUtil.logPageView("\u901a\u884c\u8cbb\u8a66\u7b97");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // 記錄事件：螢幕瀏覽
            FAUtil.logPageView("\u901a\u884c\u8cbb\u8a66\u7b97");
        }
    }

    /**
     * Private Method
     */

    /**
     * 初始化元件
     */
    private void initLayout(View contentView){
        // Kept as a field so the configured WebView stays reachable after initLayout returns.
        m_wvContent = (WebView) contentView.findViewById(R.id.wvContent);
        m_wvContent.setBackgroundColor(Color.TRANSPARENT);
        m_wvContent.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Only the final
                // else branch lets it load, so tel, mailto and intent links never replace the
                // current page.
                boolean needUpdateURL = true;
                if( InfoUtil.isTel(url) ) {
                    // ACTION_DIAL only opens the dialer with the number filled in. A device with
                    // no dialer throws, and the error is just printed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if( InfoUtil.isMailTo(url) ){
                    // mailto case
                    String recipient = url.replace("mailto:", "").split("\\?")[0];
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent
                            .putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
                    try {
                        // The chooser lets the user pick any app that handles ACTION_SEND with
                        // text/plain.
                        startActivity(Intent.createChooser(emailIntent, "Email App"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if( InfoUtil.isIntent(url) ) {
                    //For intent url
                    Intent intent = InfoUtil.parseIntent(url);
                    // A URL that cannot be parsed into an intent starts nothing, yet still returns
                    // true, so the WebView does not load it either.
                    if( intent != null ) {
                        // only let the page reach activities that accept links from a browser
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector means the target is chosen by intent
                        // filters only, never by a class named inside the URL.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // the page is left only if an activity was started and it is not the root
                        boolean bOpened = true;
                        try {
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            bOpened = false;
                            //Fallback to open browser
                            if( intent != null )
                            {
                                // When no activity matches, the intent URL's browser_fallback_url
                                // extra is opened instead, if it is present and non-empty. Only a
                                // successful start of that fallback counts as opened.
                                String strFallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if( TextUtils.isEmpty(strFallbackUrl) == false ) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strFallbackUrl));
                                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    try
                                    {
                                        startActivity(browserIntent);
                                        bOpened = true;
                                    }catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            }
                        }
                        if( bOpened ) {
                            HomeActivity homeActivity = (HomeActivity)getActivity();
                            // With only one fragment on the stack, the calculator is the root and
                            // is kept.
                            if( homeActivity != null && homeActivity.getFragmentCount() > 1 ) {
                                homeActivity.popFragment();
                            }
                        }
                    }
                } else {
                    needUpdateURL = false;
                }

                LogUtil.log("webcontent webview " + url);
                return needUpdateURL;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // getString needs an attached fragment, so a page that starts loading after detach
                // shows no dialog.
                if (isFragmentAttached()) {
                    showProgressDlg(getString(R.string.requesting_data));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closing is not guarded, so a page that finishes after the fragment is detached
                // still closes the dialog.
                closeProgressDlg();
            }
        });
        m_wvContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Creates the pop-up as a child WebView and hands it back through the
                // WebViewTransport carried in resultMsg.obj. sendToTarget completes the window
                // creation, and returning true reports that a window was made.
                WebView newWebView = new WebView(getActivity());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // 設定自定義的WebViewClient
                newWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every URL the pop-up tries to open goes to an external app through
                        // ACTION_VIEW. Returning true always means the pop-up WebView itself never
                        // loads a page.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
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
        m_wvContent.getSettings().setSupportZoom(true);
        m_wvContent.getSettings().setBuiltInZoomControls(true);
        m_wvContent.getSettings().setUseWideViewPort(true);
        m_wvContent.getSettings().setLoadWithOverviewMode(true);
        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        // Multiple-window support, together with JavaScript being allowed to open windows, is what
        // makes onCreateWindow get called for pop-ups.
        m_wvContent.getSettings().setSupportMultipleWindows(true);
        m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_wvContent.getSettings().setDisplayZoomControls(false);
        // The page is loaded last, so its first navigation already goes through the clients and
        // settings above.
        m_wvContent.loadUrl( "https://toll-calc.example/mobile" );

    }
}
