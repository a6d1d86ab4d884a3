/*
 * Shows web content in a WebView inside a fragment, using a URL or an HTML string passed as
 * arguments. newInstance packs the content type, URL, HTML, title and analytics page name into a
 * Bundle. onCreateView sets up the navigation bar, calls initLayout to configure the WebView, and
 * then loads the content by type. The WebViewClient sends tel:, mailto: and intent: links to other
 * apps and lets other links load in place. Pop-up windows are passed to an external viewer. A page
 * view is logged on activation and on becoming visible, when an analytics name was supplied.
 */
package com.weltero.etc.ui.common;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

/**
 * 網頁內容的界面
 */
public class WebContentFragment extends BaseFragment
{
    /** 內容類型的 key */
    private static final String BUNDLE_KEY_CONTENT_TYPE = "BUNDLE_KEY_CONTENT_TYPE";
    /** URL 的 key */
    private static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";
    /** HTML 的 key */
    private static final String BUNDLE_KEY_HTML = "BUNDLE_KEY_HTML";
    /** 標題的 key */
    private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    /** FA 統計的 key */
    private static final String BUNDLE_KEY_FA_PAGE_NAME = "BUNDLE_KEY_FA_PAGE_NAME";

    /** 內容類型：URL */
    public static final int CONTENT_TYPE_URL = 0;
    /** 內容類型：HTML */
    public static final int CONTENT_TYPE_HTML = 1;

    /**
     * Assigned in initLayout, which onCreateView calls before loading content into it.
     */
    private WebView m_wvContent = null;
    /**
     * Stays null unless a non-empty name was passed, and it gates every page-view log.
     */
    private String m_strFAPageName = null;

    /**
     * 取得 Web Content 的實例
     *
     * @param nType content 的類型
     * @param strURL URL
     * @param strHTML HTML
     * @param strTitle 標題
     * 
     * @return web content 實例
     */
    public static WebContentFragment newInstance(int nType, String strURL, String strHTML, String strTitle)
    {
        // No analytics name is passed, so this fragment never logs page views.
        return newInstance(nType, strURL, strHTML, strTitle, null);
    }

    /**
     * 取得 Web Content 的實例
     *
     * @param nType content 的類型
     * @param strURL URL
     * @param strHTML HTML
     * @param strTitle 標題
     * @param strFAPageName fa 統計名稱
     *
     * @return web content 實例
     */
    public static WebContentFragment newInstance(int nType, String strURL, String strHTML, String strTitle, String strFAPageName)
    {
        Bundle data = new Bundle();

        // The type is always stored, but each string is stored only when non-empty. Reading it
        // back with a default of "" therefore treats absent and empty the same way.
        data.putInt(BUNDLE_KEY_CONTENT_TYPE, nType);

        if (!TextUtils.isEmpty(strURL))
            data.putString(BUNDLE_KEY_URL, strURL);

        if (!TextUtils.isEmpty(strHTML))
            data.putString(BUNDLE_KEY_HTML, strHTML);

        if (!TextUtils.isEmpty(strTitle))
            data.putString(BUNDLE_KEY_TITLE, strTitle);

        if (!TextUtils.isEmpty(strFAPageName))
            data.putString(BUNDLE_KEY_FA_PAGE_NAME, strFAPageName);

        WebContentFragment fragment = new WebContentFragment();
        // The values travel as fragment arguments, so onCreateView reads them from getArguments.
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // log
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        View view = null;

        // When the fragment is recreated with saved state it returns null, so no view is built and
        // nothing loads.
        if (savedInstanceState != null)
        {
            return view;
        }

        // inflate view
        view = inflater.inflate(R.layout.fragment_web_content, container, false);
        // 初始化 navigation bar
        initNavBar(view);
        // 設定 navigation bar 的左邊 menu icon 類型 (返回)
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        // 初始化界面
        initLayout(view);

        // If the fragment was created without arguments, the title stays as set by initNavBar and
        // nothing is loaded.
        Bundle data = getArguments();

        if (data != null)
        {
            // 標題
            String strTitle = data.getString(BUNDLE_KEY_TITLE, "");

            if (!TextUtils.isEmpty(strTitle))
            {
                // 設定 navigation bar 的標題 text
                setNavBarTitle(strTitle);
            }

            // content 的類型
            int nType = data.getInt(BUNDLE_KEY_CONTENT_TYPE, CONTENT_TYPE_URL);

            // Any type value other than 0 or 1 loads nothing and shows no alert.
            if (nType == CONTENT_TYPE_URL)
            {
                // URL
                String strURL = data.getString(BUNDLE_KEY_URL, "");

                if (!TextUtils.isEmpty(strURL))
                {
                    LogUtil.log("open url = " + strURL);

                    // load URL
                    m_wvContent.loadUrl(strURL);
                }
                else
                {
                    // show alert dialog
                    AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.web_content_no_url));
                }
            }
            else if (nType == CONTENT_TYPE_HTML)
            {
                // HTML
                String strHTML = data.getString(BUNDLE_KEY_HTML, "");

                if (!TextUtils.isEmpty(strHTML))
                {
                    LogUtil.log("open html = " + strHTML);

                    // The HTML is loaded against this base URL, so relative links resolve to it
                    // and the page gets that origin. The MIME type declares UTF-8, and a null
                    // history URL is passed.
                    m_wvContent.loadDataWithBaseURL("http://www.tollservice.example", strHTML, "text/html; charset=utf-8", "UTF-8", null);
                }
                else
                {
                    // show alert dialog
                    AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.web_content_no_url));
                }
            }

            // fa page name
            m_strFAPageName = data.getString(BUNDLE_KEY_FA_PAGE_NAME);
        }

        return view;
    }

    /**
     * 初始化界面
     *
     * @param view 根界面
     */
    private void initLayout(View view)
    {
        // wvContent
        m_wvContent = (WebView) view.findViewById(R.id.wvContent);

        // The transparent background lets the fragment layout show through until the page paints.
        m_wvContent.setBackgroundColor(Color.TRANSPARENT);

        m_wvContent.setWebViewClient(new WebViewClient()
        {
            // Returning true means the link was handled here and the WebView will not load it;
            // returning false lets it load in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // 是否已自行處理此 URL
                boolean bIntent = true;

                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. A missing dialer is only printed.
                if (InfoUtil.isTel(url))
                {
                    // 跳電話界面撥電話
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                    try
                    {
                        startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if (InfoUtil.isMailTo(url))
                {
                    // 跳轉寄信界面寄信
                    String strReceiver = url.replace("mailto:", "");
                    int nQuery = strReceiver.indexOf('?');
                    if (nQuery >= 0)
                        strReceiver = strReceiver.substring(0, nQuery);
                    // The prefix and any query part are removed. "mailto:name@host" becomes the
                    // single recipient "name@host".
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Only the recipient is carried over as EXTRA_EMAIL; any subject or body in
                    // the removed query part is lost. The chooser lets the user pick the mail app.
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strReceiver});

                    try
                    {
                        startActivity(Intent.createChooser(intent, "Email App"));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if (InfoUtil.isIntent(url))
                {
                    // 解析 intent
                    Intent intent = null;

                    // If parsing fails, nothing is launched but true is still returned, so the
                    // intent: URL is not loaded either.
                    if ((intent = InfoUtil.parseIntent(url)) != null)
                    {
                        // 只交由可從瀏覽器開啟的 activity 處理
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector stops the link from naming an exact
                        // target; Android resolves it by action, data and categories instead.
                        intent.setComponent(null);
                        intent.setSelector(null);

                        // 是否返回上一頁
                        boolean bBack = true;

                        // This page is popped only if the app or the browser_fallback_url opened
                        // and it is not the root (a single entry). If both fail, the user stays on
                        // it.
                        try
                        {
                            startActivity(intent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();

                            // scheme 的 app 不存在時 改開 fallback URL
                            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("browser_fallback_url")))
                            {
                                Intent intentRedirect = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("browser_fallback_url")));

                                try
                                {
                                    startActivity(intentRedirect);
                                }
                                catch (Exception exi)
                                {
                                    exi.printStackTrace();
                                    bBack = false;
                                }
                            }
                            else
                            {
                                bBack = false;
                            }
                        }

                        if (bBack)
                        {
                            // back to previous page
                            HomeActivity act = (HomeActivity) getActivity();
                            // This assumes the host activity is a HomeActivity, because the cast
                            // above throws for any other host.
                            if (act != null && act.getFragmentCount() > 1)
                            {
                                act.popFragment();
                            }
                        }
                    }
                }
                else
                {
                    // load original url
                    bIntent = false;
                }

                // Other schemes, such as http and https, reach here with bIntent false and load
                // inside this WebView.
                LogUtil.log("webcontent webview " + url);

                return bIntent;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // getString needs an attached fragment, so the progress dialog is skipped while
                // the fragment is detached.
                if (isFragmentAttached())
                    showProgressDlg(getString(R.string.requesting_data));
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // 關閉 pgoress dlg
                closeProgressDlg();
            }
        });

        m_wvContent.setWebChromeClient(new WebChromeClient()
        {
            // Called when a page opens a new window, which is possible because multiple windows
            // and JavaScript window opening are turned on below. A child WebView is created only
            // to catch the first URL it is asked to load.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                WebView newWebView = new WebView(getActivity());
                // The child is added inside the main WebView and is not removed again in this
                // code.
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                // The transport must hold the child WebView before the message is sent, so that
                // the new window is bound to it.
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent browserIntent = new Intent(
                                Intent.ACTION_VIEW);
                        browserIntent.setData(Uri
                                .parse(url));
                        try
                        {
                            // The pop-up's URL goes to whichever activity handles ACTION_VIEW. If
                            // none exists, the failure is only printed.
                            startActivity(browserIntent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        // Returning true stops the child WebView from loading anything itself.
                        return true;
                    }
                });
                // Returning true tells the WebView that a window was supplied.
                return true;
            }
        });

        // 放大 WebView 的字體
        if (InfoUtil.isXHDPIAndAbove(getActivity()))
        {
            // The current text zoom is scaled and truncated. With the usual default of 100 this
            // gives 150 on XHDPI screens and above.
            WebSettings webSettings = m_wvContent.getSettings();
            m_wvContent.getSettings().setTextZoom((int) (webSettings.getTextZoom() * 1.5));
        }
        else
        {
            WebSettings webSettings = m_wvContent.getSettings();
            // On lower densities the same default of 100 becomes 120.
            m_wvContent.getSettings().setTextZoom((int) (webSettings.getTextZoom() * 1.2));
        }

        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        m_wvContent.getSettings().setSupportZoom(true);
        m_wvContent.getSettings().setBuiltInZoomControls(true);
        // This setting and the next must both be enabled for onCreateWindow above to be called for
        // window.open.
        m_wvContent.getSettings().setSupportMultipleWindows(true);
        m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With the wide viewport and overview mode off, pages lay out at the device width and are
        // not zoomed out to fit.
        m_wvContent.getSettings().setUseWideViewPort(false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        m_wvContent.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void onActive()
    {
        super.onActive();

        // log page view
        if (m_strFAPageName != null)
        {
            // The page view is logged only when an analytics name was given through newInstance.
            FAUtil.logPageView(m_strFAPageName);
        }
    }

    /**
     * Logs a page view each time the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Only the change to shown logs a page view; hiding the fragment logs nothing.
        super.onHiddenChanged(hidden);

        // log page view
        if (!hidden && m_strFAPageName != null)
        {
            FAUtil.logPageView(m_strFAPageName);
        }
    }
}
