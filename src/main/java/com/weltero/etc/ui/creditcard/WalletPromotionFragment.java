/*
 * Shows a web page promoting card addition, with a button that leads to the add-card flow only
 * when the device has a secure lock screen. The page URL comes from RefDataManager and is reloaded
 * each time the fragment becomes active. A WebViewClient intercepts tel:, mailto: and intent links
 * and hands them to other apps, and all other links load in place. Pages that open new windows get
 * a child WebView whose links go to an external app. Without a secure lock screen, the button
 * instead offers to open system settings.
 */
package com.weltero.etc.ui.creditcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.weltero.etc.R;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

public class WalletPromotionFragment extends BaseFragment {
    /**
     * Created in initWebView during onCreateView; onActive loads into it, so it needs the view to
     * exist first.
     */
    private WebView m_wvContent = null;
    /**
     * Handed on to AddCreditCardFragment; stored as given, with no fallback for empty values.
     */
    private String m_strEntryClass = null;

    public static WalletPromotionFragment newInstance(String strEntryClass) {
        WalletPromotionFragment newFragment = new WalletPromotionFragment();
        newFragment.setEntryClass(strEntryClass);
        return newFragment;
    }

    public void setEntryClass(String strEntryClass) {
        m_strEntryClass = strEntryClass;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When the fragment is recreated from saved state, no view is built and the WebView is not
        // set up.
        if (savedInstanceState != null)
            return null;

        View vRootView = inflater.inflate(R.layout.fragment_wallet_promotion, container, false);

        initNavBar(vRootView);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.wallet_promotion_title));

        initLayout(vRootView);

        return vRootView;
    }

    private void initLayout(@NonNull View vRootView) {
        initWebView(vRootView);

        Button btnAdd = vRootView.findViewById(R.id.btnAddCard);
        btnAdd.setOnClickListener(this);
    }

    private void initWebView(@NonNull View vRootView) {
        m_wvContent = vRootView.findViewById(R.id.wvContent);
        // Colour 0 is fully transparent, so the layout's background shows behind the page.
        m_wvContent.setBackgroundColor(0);
        m_wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
                boolean bHandled = true;

                // check if it's a phone number
                if(InfoUtil.isTel(strUrl) == true) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(strUrl));
                    try {
                        startActivity(callIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.log("webcontent webview " + strUrl);
                    return bHandled;
                }

                // check if it's a mailto link
                if(InfoUtil.isMailTo(strUrl) == true) {
                    // The "mailto:" prefix and any query are removed, so "mailto:x?subject=y"
                    // becomes the recipient "x".
                    String strReceiver = strUrl.replace("mailto:", "").split("\\?")[0];
                    // ACTION_SEND with EXTRA_EMAIL pre-fills the recipient, and the chooser lets
                    // the user pick the mail app; a missing handler is only logged.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{strReceiver});

                    try {
                        startActivity(Intent.createChooser(intent, "Email App"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogUtil.log("webcontent webview " + strUrl);
                    return bHandled;
                }

                // check if it's a intent link
                if (InfoUtil.isIntent(strUrl) == true) {
                    // If parsing gives null, nothing is started, but the link still counts as
                    // handled, so the page does not navigate.
                    Intent intent = InfoUtil.parseIntent(strUrl);

                    if (intent != null) {
                        // With CATEGORY_BROWSABLE added and the component and selector cleared,
                        // the system resolves the intent by action, data and categories among
                        // activities that accept browsable intents, not by a class named in the
                        // link.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When no activity accepts the intent, a non-empty
                            // browser_fallback_url extra is opened with ACTION_VIEW. If that also
                            // fails, or there is no fallback, the method returns and the page
                            // stays open.
                            if (intent != null && intent.getStringExtra("browser_fallback_url") != null && TextUtils.isEmpty(intent.getStringExtra("browser_fallback_url")) == false) {
                                // open the fallback url in a browser
                                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("browser_fallback_url")));
                                try {
                                    startActivity(in);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    LogUtil.log("webcontent webview " + strUrl);
                                    return bHandled;
                                }
                            } else {
                                LogUtil.log("webcontent webview " + strUrl);
                                return bHandled;
                            }
                        }

                        // Reached only after an intent or its fallback started; the promotion page
                        // is popped so going back returns to the previous fragment.
                        HomeActivity act = (HomeActivity)getActivity();
                        if(act != null) {
                            act.popFragment();
                        }
                    }

                    LogUtil.log("webcontent webview " + strUrl);
                    return bHandled;
                }

                bHandled = false;
                LogUtil.log("webcontent webview " + strUrl);

                return bHandled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // getString needs an attached fragment, so the progress dialog is shown only while
                // attached; onPageFinished closes it in every case.
                if (isFragmentAttached() == true) {
                    showProgressDlg(getString(R.string.requesting_data));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDlg();
            }
        });

        // add support for popup window
        m_wvContent.setWebChromeClient(new WebChromeClient() {
            // Handles pages that open a new window: a new WebView is added as a child of the
            // current one and returned through the WebViewTransport in resultMsg, and sending the
            // message lets the page load into it. Its client passes every navigation to an
            // external app through ACTION_VIEW, so popup links open outside this screen.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView webView = new WebView(getActivity());
                view.addView(webView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        try {
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                return true;
            }
        });

        // JavaScript, scripted window opening and multiple-window support are enabled together so
        // onCreateWindow is called. With the cache off, each onActive fetches the page again.
        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        m_wvContent.getSettings().setSupportMultipleWindows(true);
        m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_wvContent.getSettings().setUseWideViewPort (false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        m_wvContent.getSettings().setSupportZoom(false);
        m_wvContent.getSettings().setBuiltInZoomControls(false);
        m_wvContent.getSettings().setDisplayZoomControls(false);
        m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onActive() {
        super.onActive();
        // Reloads the promotion page on every activation, so returning to this fragment shows a
        // fresh copy.
        m_wvContent.loadUrl(RefDataManager.getInstance().getWalletSdkPromoteURL());

        FAUtil.logPageView("\u5feb\u901f\u4ed8_\u65b0\u589e\u4fe1\u7528\u5361_\u5ee3\u5ba3");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(hidden == false) {
            FAUtil.logPageView("\u5feb\u901f\u4ed8_\u65b0\u589e\u4fe1\u7528\u5361_\u5ee3\u5ba3");
        }
    }

    @Override
    public void onClick(View v) {
        // A secure lock screen leads straight to AddCreditCardFragment; otherwise a dialog offers
        // to open settings through toKeyguardSettingClick, or to cancel through defaultClick.
        if (v.getId() == R.id.btnAddCard) {
            HomeActivity act = (HomeActivity)getActivity();
            if(act != null) {
                if( act.isKeyguardSecure() == true) { // keyguard enabled, go to next step to add card
                    FAUtil.logEvent(FAUtil.EVENT_NAME_WALLET_PROMOTION);
                    act.showFragment(AddCreditCardFragment.newInstance(m_strEntryClass));

                    return;
                }

                // make keyguard available before create wallet
                AlertDialogUtil.showAlertDialog(act,
                        getString(R.string.wallet_promotion_addcard_title),
                        getString(R.string.wallet_promotion_addcard_msg),
                        toKeyguardSettingClick,
                        getString(R.string.wallet_promotion_to_keyguard_setting),
                        defaultClick, getString(R.string.dialog_cancel)
                );
            }
            return;
        }

        super.onClick(v);
    }

    /**
     * Opens the general system settings screen rather than a lock-screen page; after setting a
     * lock the user returns and taps the button again, which re-checks isKeyguardSecure.
     */
    protected DialogInterface.OnClickListener toKeyguardSettingClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int idx) {
            // go to keyguard setting
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    };
}
