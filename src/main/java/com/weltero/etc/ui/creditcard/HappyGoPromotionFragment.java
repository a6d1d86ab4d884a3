/*
 * Shows a promotion page in a WebView, with a Next button that opens a fixed external link. The
 * title comes from the BUNDLE_KEY_TITLE argument or a string resource. The page URL comes from
 * RefDataManager each time the fragment becomes active. The WebViewClient sends phone, mail,
 * Google Play and LINE links to other apps, while ordinary pages load in place.
 */
package com.weltero.etc.ui.creditcard;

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
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

public class HappyGoPromotionFragment extends BaseFragment {

    // argument key
    public final static String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    // UI controls
    private WebView m_wvContent = null;

    // data
    private String m_strTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        if(savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_store_refill_promotion, container, false);
        m_strTitle = getTitle();

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(m_strTitle);

        initLayout(view);

        return view;
    }

    /**
     * Reads the title from the arguments; with no arguments, no entry or an empty string it
     * returns the happy_go_promotion_title resource, so the bar always gets a title.
     */
    private String getTitle(){

        String strTitle = null;
        Bundle arg = getArguments();
        if(arg != null){
            strTitle = arg.getString(BUNDLE_KEY_TITLE, null);
        }

        if(TextUtils.isEmpty(strTitle)){
            return getString(R.string.happy_go_promotion_title);
        }

        return strTitle;
    }

    private void initLayout(View view)
    {
        initWebView(view);

        Button btnNext = view.findViewById(R.id.btnNext);
        btnNext.setText(R.string.happy_go_promotion_next);
        // Clicks go to this fragment's onClick, which opens the external link for btnNext and
        // passes any other view to the base class.
        btnNext.setOnClickListener(this);
    }

    private void initWebView(View view)
    {
        m_wvContent = view.findViewById(R.id.wvContent);
        m_wvContent.setBackgroundColor(Color.TRANSPARENT);
        m_wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strURL) {
                // Returning true stops the WebView from loading the URL; only URLs matching none
                // of the cases below load inside the page.
                boolean bRet = false;
                if(InfoUtil.isTel(strURL)){
                    Intent tel = new Intent ("android.intent.action.DIAL", Uri.parse(strURL));
                    startActivity(tel);
                    bRet = true;
                }else if(InfoUtil.isMailTo(strURL)) {
                    // Everything after "mailto:" up to any query becomes the recipient.
                    final String strReceiver = strURL.replace("mailto:", "").split("\\?")[0];
                    final Intent mail = new Intent(Intent.ACTION_SEND);
                    mail.setType("text/plain");
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{strReceiver});
                    startActivity(Intent.createChooser(mail, "Email App"));
                    bRet = true;
                }else if(InfoUtil.isGooglePlayURL(strURL) || InfoUtil.isLineURL(strURL)){
                    Intent idea = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                    startActivity(idea);
                    bRet = true;
                }
                else{
                    bRet = false;
                }

                LogUtil.log("webcontent webview " + strURL);
                return bRet;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress dialog is shown only while attached because getString needs a
                // context; onPageFinished closes it.
                if(isFragmentAttached()){
                    showProgressDlg(getString(R.string.requesting_data));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDlg();
            }
        });

        m_wvContent.setWebChromeClient(new WebChromeClient() {

        });

        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        m_wvContent.getSettings().setUseWideViewPort(false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        m_wvContent.getSettings().setSupportZoom(false);
        m_wvContent.getSettings().setBuiltInZoomControls(false);
        m_wvContent.getSettings().setDisplayZoomControls(false);
        // Zoom is off and the cache is bypassed, so each load fetches the promotion page from the
        // network.
        m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onActive()
    {
        super.onActive();

        // The URL is loaded again on every activation, not only when the view is created.
        m_wvContent.loadUrl(RefDataManager.getInstance().getHappyGOPromoteURL());
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.btnNext){
            Intent idea = new Intent(Intent.ACTION_VIEW, Uri.parse("https://promo-link.example/1GZ7X"));
            startActivity(idea);
        }else{
            super.onClick(v);
        }
    }

}
