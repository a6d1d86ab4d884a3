/*
 * Shows the e-parking promotional page in a WebView and offers an apply button that starts the
 * application flow. The page URL comes from RefDataManager, and a progress dialog covers each page
 * load. URLs the page navigates to are checked in turn: tel and mailto links go to dialer and mail
 * apps, intent links are launched directly with an optional browser fallback, and any other URL
 * loads in place. Pages that open new windows get a child WebView whose every navigation is handed
 * to an outside viewer. The apply button needs at least one registered car; without one it offers
 * to add a car instead.
 */
package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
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
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.addcars.AddCarFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

public class EParkingBannerFragment extends BaseFragment {
    public final static String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    private WebView m_wvContent = null;

    private String  m_strTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        // When restoring from saved state, null is returned and no view or WebView is set up.
        if (savedInstanceState != null) return null;

        m_strTitle = getTitle();

        View rootView = inflater.inflate(R.layout.fragment_eparking_banner, container, false);

        initNavBar(rootView);

        // The left nav button opens the slide view, unlike the apply steps, which keep their own
        // left function.
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(m_strTitle);

        initLayout(rootView);

        return rootView;
    }

    private String getTitle() {
        String strTitle = null;

        Bundle args = getArguments();
        if (args != null) {
            strTitle = args.getString(BUNDLE_KEY_TITLE, null);
        }

        // An absent or empty title argument falls back to the banner title resource, and that
        // final title is also passed on to step 1.
        if (TextUtils.isEmpty(strTitle)) {
            strTitle = getString(R.string.eparking_banner_title);
        }

        return strTitle;
    }

    private void initLayout(View rootView) {
        m_wvContent = rootView.findViewById(R.id.wvContent);

        Button btnApply = rootView.findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        initWebView();
    }

    private void initWebView() {
        m_wvContent.setBackgroundColor(Color.TRANSPARENT);

        m_wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // getString needs an attached fragment, and page-start callbacks can arrive after
                // detach, so the dialog is shown only while attached.
                if (isFragmentAttached()) {
                    showProgressDlg(getString(R.string.requesting_data));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDlg();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strURL) {
                // Returning true stops the WebView from loading the URL itself; tel, mailto and
                // intent links always return true, even when no app could be started.
                boolean blProceed = true;
                if (InfoUtil.isTel(strURL)) {
                    // ACTION_DIAL only opens the dialer with the number filled in, and the catch
                    // keeps a device without a dialer from crashing the page.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strURL));
                    try {
                        startActivity(intent);
                    }
                    catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                else if (InfoUtil.isMailTo(strURL)) {
                    // Every "mailto:" in the URL is removed, and the rest up to any query is used as
                    // the recipient.
                    String strRecipient = strURL.replace("mailto:", "").split("\\?")[0];
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { strRecipient });
                    try {
                        startActivity(Intent.createChooser(intent, "Email App"));
                    }
                    catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                else if (InfoUtil.isIntent(strURL)) {
                    boolean blHandled = true;

                    // When parseIntent returns null, nothing is launched, the page is not popped
                    // and the WebView still skips loading the URL.
                    Intent intent = InfoUtil.parseIntent(strURL);
                    if (intent != null) {
                        // Adding the browsable category and clearing the component and selector
                        // means the intent resolves only to activities that accept links, not to a
                        // component named inside the URL.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        try {
                            startActivity(intent);
                        }
                        catch (Exception exc) {
                            blHandled = false;
                            exc.printStackTrace();

                            // The fallback runs only when the intent carries a non-empty
                            // browser_fallback_url extra. It then opens that URL with ACTION_VIEW.
                            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("browser_fallback_url"))) {
                                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("browser_fallback_url")));
                                try {
                                    startActivity(fallbackIntent);
                                    blHandled = true;
                                }
                                catch (Exception exc2) {
                                    exc2.printStackTrace();
                                }
                            }
                        }

                        // Once another app has taken the link, the banner page is popped off the
                        // stack, unless it is the root.
                        if (blHandled) {
                            HomeActivity homeActivity = (HomeActivity) getActivity();
                            // Popping only when more than one fragment is stacked keeps the
                            // activity from being left with no fragment.
                            if (homeActivity != null && homeActivity.getFragmentCount() > 1) {
                                homeActivity.popFragment();
                            }
                        }
                    }
                }
                else {
                    // Any URL that is not tel, mailto or intent, including http and https, loads
                    // inside this WebView.
                    blProceed = false;
                }

                LogUtil.log("webcontent webview " + strURL);
                return blProceed;
            }
        });

        m_wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new WebView is added as a child of the calling view and delivered through
                // the transport message, so that sendToTarget completes the page's window-open
                // request.
                WebView newWebView = new WebView(getActivity());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every URL in the child window is sent to an ACTION_VIEW app, and
                        // returning true means the child WebView never loads pages itself.
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW);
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

        // Screens at XHDPI or denser start at 300 percent scale and others at 200 percent; the
        // wide viewport and overview mode are turned off below so this fixed scale applies.
        if (InfoUtil.isXHDPIAndAbove(getActivity())) {
            m_wvContent.setInitialScale(300);
        }
        else {
            m_wvContent.setInitialScale(200);
        }

        m_wvContent.getSettings().setJavaScriptEnabled(true); // enable javascript
        m_wvContent.getSettings().setDomStorageEnabled(true);

        // Both window settings are needed for window.open calls to reach onCreateWindow above.
        m_wvContent.getSettings().setSupportMultipleWindows(true);
        m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        m_wvContent.getSettings().setSupportZoom(false);
        m_wvContent.getSettings().setBuiltInZoomControls(false);
        m_wvContent.getSettings().setUseWideViewPort(false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        m_wvContent.getSettings().setDisplayZoomControls(false); //hide web zoom controls
        // With LOAD_NO_CACHE the promotion page is fetched from the network on every load.
        m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String strURL = RefDataManager.getInstance().getPromoteURL();
        // When no promotion URL is configured, the WebView stays empty and transparent.
        if (!TextUtils.isEmpty(strURL)) {
            m_wvContent.loadUrl(strURL);
        }
    }

    @Override
    public void onClick(View v) {
        int nID = v.getId();
        if (nID == R.id.btnApply) {
            // With zero cars, a dialog offers adding a car or canceling, and the application is
            // not started.
            if (CarInfoManager.getInstance().getCarCount() == 0) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.eparking_banner_add_car_first), addCarClick, getString(R.string.eparking_banner_proceed_to_add_car), defaultClick, getString(R.string.dialog_cancel));
            }
            else {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    Bundle args = new Bundle();
                    // The banner's title travels in the arguments under the same key name, so step
                    // 1 shows the same title.
                    args.putString(BUNDLE_KEY_TITLE, m_strTitle);
                    //go to e-parking apply
                    activity.showFragment(EParkingApplyStep1Fragment.instantiate(activity, EParkingApplyStep1Fragment.class.getName(), args));
                    FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_BANNER_APPLY);
                }
            }
        }
        else super.onClick(v);
    }

    @Override
    public void onActive() {
        super.onActive();
        FAUtil.logPageView("eTag智慧停車服務申請_廣宣");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FAUtil.logPageView("eTag智慧停車服務申請_廣宣");
        }
    }

    protected DialogInterface.OnClickListener addCarClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed first, then AddCarFragment is pushed onto the stack, so back
            // returns to this banner.
            dialog.dismiss();

            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                AddCarFragment fragment = AddCarFragment.newInstance(1);
                activity.showFragment(fragment);
            }
        }
    };
}
