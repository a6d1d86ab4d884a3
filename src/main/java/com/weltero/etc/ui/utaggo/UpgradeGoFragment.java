/*
 * Shows a promotional web page for the upgrade and, when the submit button is tapped, decides
 * whether to call launchUTagGo directly or first query which stored cars are already bound. The
 * page URL is read from RefDataManager each time onActive runs. Links inside the page are routed
 * to the dialer, a mail app, an external app, or an outside viewer for popups. onDataRecovery
 * handles the binding-car query command: it offers a go-or-cancel dialog when all cars are bound,
 * or opens the first upgrade step with the car list and title.
 */
package com.weltero.etc.ui.utaggo;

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

import com.weltero.etc.R;
import com.weltero.etc.datatype.BindCarList;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Title: 升級uTagGO - 廣宣
 * <p>
 */
public class UpgradeGoFragment extends BaseFragment {

    /**
     * Argument key for an optional page title; when it is absent or empty, getTitle falls back to
     * the default title string.
     */
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    private WebView m_wvContent = null;

    // 標題
    private String m_strTitle = null;

    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_viewGroup,
                             Bundle p_bundle) {

        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When the fragment is recreated with saved state, no layout is built and null is
        // returned; the steps below run only on a fresh creation.
        if (p_bundle != null) {
            return null;
        }

        // The title is resolved before the nav bar is set up and kept in m_strTitle, so it can be
        // passed on to the next step fragment.
        m_strTitle = getTitle();

        View rootView = p_inflater
                .inflate(R.layout.fragment_upgrade_go, p_viewGroup, false);

        initNavBar(rootView);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(m_strTitle);

        initLayout(rootView);

        return rootView;
    }

    // 取得標題, 未指定時使用預設標題
    private String getTitle() {
        String strTitle = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            strTitle = bundle.getString(BUNDLE_KEY_TITLE, null);
        }
        // An empty string counts as missing, so a caller passing "" also gets the default title.
        if (TextUtils.isEmpty(strTitle)) {
            strTitle = getString(R.string.upgrade_go_title);
        }

        return strTitle;
    }


    @Override
    public void onActive() {
        super.onActive();

        // Re-read on every activation, so the page reloads with the current URL each time; a null
        // or empty URL leaves the web view as it was. m_wvContent is assigned in initWebView, so
        // this needs the view to have been created.
        String strUpgradeGoURL = RefDataManager.getInstance().getUpgradeGoURL();
        if (!TextUtils.isEmpty(strUpgradeGoURL)) {
            m_wvContent.loadUrl(strUpgradeGoURL);
            LogUtil.log("upgrade go url = " + strUpgradeGoURL);
        }

        FAUtil.logPageView("\u8a3b\u518auTagGO_\u5ee3\u5ba3");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Logs the same page-view name as onActive, but only when the fragment becomes shown, not
        // when it is hidden.
        if (!hidden) {
            FAUtil.logPageView("\u8a3b\u518auTagGO_\u5ee3\u5ba3");
        }
    }

    @Override
    public void onClick(View p_view) {

        // Only the submit button is handled here; clicks on every other view go to the base class.
        if (p_view.getId() == R.id.btnSubmit) {

            doSubmit();

            FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_NEXT_STEP);

        } else {

            super.onClick(p_view);
        }
    }

    /**
     * child java 需要實作的功能 當資料還原時, 會觸發此事件; <br />
     * 回傳值: <br />
     * true 表示此event的是否正確處理 <br />
     * false 表示此event未被處理或是resultJSON是錯誤的
     */
    @Override
    protected boolean onDataRecovery(RecoveryData p_recoveryData) {

        // The base class decides first; if it reports the data as unhandled or invalid, nothing
        // here runs.
        if (!super.onDataRecovery(p_recoveryData)) {
            return false;
        }

        JSONObject contentJSON = null;
        BindCarList bindCarList = null;
        JSONArray bindCarsJSON = null;

        // 查詢會員綁定哪張車牌
        if (p_recoveryData.m_strCmd
                .compareToIgnoreCase("WS_CMD_QUERY_MEMBER_WHO_BINDING_CAR") == 0) {

            // optString returns an empty string for a missing key, so a reply without RtCode does
            // not match "0000" and falls into the plain error alert.
            String rtCode = p_recoveryData.m_jsonData
                    .optString("RtCode");
            String rtMsg = p_recoveryData.m_jsonData.optString("RtMsg");

            // 8999 gets the connection-timeout dialog; any other code except 0000 shows RtMsg in a
            // plain alert.
            if (rtCode.compareToIgnoreCase("8999") == 0) {

                showConnTimeoutDlg(rtMsg);

            } else if (rtCode.compareToIgnoreCase("0000") != 0) {

                showAlertDialog(rtMsg);

            } else {

                // A success reply that lacks Content or BindingCars shows nothing and still
                // returns true.
                contentJSON = p_recoveryData.m_jsonData
                        .optJSONObject("Content");
                if (contentJSON != null) {

                    bindCarsJSON = contentJSON
                            .optJSONArray("BindingCars");
                    if (bindCarsJSON != null) {

                        bindCarList = new BindCarList(bindCarsJSON);

                        // 全綁
                        if (bindCarList.isAllCarBind()) {
                            // When isAllCarBind reports every car bound, no step screen opens; the
                            // dialog's confirm button runs toUTagGoClick and its cancel button
                            // runs cancelToUTagGoClick.
                            AlertDialogUtil.showAlertDialog(getActivity(),
                                    getString(R.string.upgrade_go_all_cars_are_bound),
                                    toUTagGoClick,
                                    getString(R.string.upgrade_go_to_utag_go),
                                    cancelToUTagGoClick,
                                    getString(R.string.dialog_cancel));

                            // 沒有全綁
                        } else {

                            // Otherwise the bind list goes to the next step as its string form,
                            // together with the title; if the activity is already gone, the reply
                            // is dropped.
                            HomeActivity homeActivty = (HomeActivity) getActivity();
                            if (homeActivty != null) {
                                homeActivty.showFragment(UpgradeGoStep1Fragment
                                        .newInstance(bindCarList.toString(), m_strTitle));
                            }
                        }
                    }
                }
            }
        }

        // True is returned for every recovery the base class accepted, including commands this
        // fragment does not recognise.
        return true;
    }

    private void initLayout(View rootView) {

        // listener
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);

        // web view
        initWebView(rootView);
    }

    /**
     * Routes links by scheme in shouldOverrideUrlLoading, shows a progress dialog while a page
     * loads, and lets pages open popup windows through onCreateWindow.
     */
    private void initWebView(View rootView) {

        m_wvContent = (WebView) rootView.findViewById(R.id.wvContent);
        m_wvContent.setBackgroundColor(Color.TRANSPARENT);
        m_wvContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView p_webView,
                                                    String p_strURL) {

                // Starts as handled; only links matching none of the schemes reach the last
                // branch, which returns false so the web view loads them itself.
                boolean isHandled = true;

                Intent intent = null;

                if (InfoUtil.isTel(p_strURL)) {

                    // ACTION_DIAL opens the dialer with the number filled in but places no call; a
                    // failure to start it is caught and only printed.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(p_strURL));
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (InfoUtil.isMailTo(p_strURL)) {

                    // Removes every occurrence of the lowercase text "mailto:"; a query after the
                    // address is dropped.
                    String strMailAddress = p_strURL.replace("mailto:", "").split("\\?")[0];
                    // Sends the address in EXTRA_EMAIL, and the chooser lets the user pick which
                    // mail app handles it.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{strMailAddress});
                    try {
                        startActivity(Intent.createChooser(intent, "Email App"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (InfoUtil.isIntent(p_strURL)) {

                    // If parsing yields null, nothing is launched, yet the link still counts as
                    // handled, so the web view stays on the current page.
                    intent = InfoUtil.parseIntent(p_strURL);
                    if (intent != null) {
                        // Set to false when the first launch throws, and set back to true only if
                        // the fallback page opens.
                        boolean isLaunched = true;
                        try {

                            startActivity(intent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            isLaunched = false;
                            // 如果執行失敗, 判斷是否有 browser_fallback_url
                            String strFallbackURL = intent.getStringExtra("browser_fallback_url");
                            // The fallback is tried only when the parsed intent carries a
                            // non-empty browser_fallback_url string extra, and it opens with
                            // ACTION_VIEW outside this web view.
                            if (!TextUtils.isEmpty(strFallbackURL)) {

                                // 利用Intent.ACTION_VIEW 開啟網頁
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(strFallbackURL));
                                try {
                                    startActivity(viewIntent);
                                    isLaunched = true;
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }
                            }
                        }

                        // 開啟成功後關閉此頁
                        if (isLaunched) {
                            // When either the target app or its fallback page opened, this page is
                            // popped from HomeActivity.
                            HomeActivity homeActivty = (HomeActivity) getActivity();
                            if (homeActivty != null) {
                                homeActivty.popFragment();
                            }
                        }
                    }
                } else {
                    // 同一網頁開啟新URL
                    isHandled = false;
                }

                LogUtil.log("webcontent webview " + p_strURL);
                return (isHandled);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // getString needs the fragment to be attached, so a page that starts loading after
                // detachment shows no dialog.
                if (isFragmentAttached()) {
                    showProgressDlg(getString(R.string.requesting_data));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDlg();
            }
        });

        // 更改彈窗
        m_wvContent.setWebChromeClient(new WebChromeClient() {

            // Reached because multiple windows and automatic window opening are enabled below;
            // each popup gets a new child WebView added to the parent view.
            @Override
            public boolean onCreateWindow(WebView p_webViewParent,
                                          boolean isDialog, boolean isUserGesture, Message p_msg) {

                WebView subView = new WebView(getActivity());
                p_webViewParent.addView(subView);
                // The child view is handed back through the message's transport object, and
                // sendToTarget tells the web view it is ready.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) p_msg.obj;
                transport.setWebView(subView);
                p_msg.sendToTarget();
                // The popup never loads pages itself: every URL it is asked to load goes out as an
                // ACTION_VIEW intent, e.g. a page opened by window.open ends up in whatever app
                // handles that URL.
                subView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView v, String url) {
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

        WebSettings webSettings = m_wvContent.getSettings();
        // JavaScript and DOM storage serve the page's scripts; the two window settings let those
        // scripts open popups that reach onCreateWindow.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport, overview mode and all zoom options are off, so the page is laid out at
        // the view's width with no zooming.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 禁止cache
    }

    /**
     * With no stored cars there is nothing to check, so launchUTagGo runs directly; otherwise the
     * binding query is sent with every stored car.
     */
    private void doSubmit() {

        CarAndIDNo[] reqCarIDNo = getReqCarIDNo();
        if (reqCarIDNo == null || reqCarIDNo.length == 0) {
            launchUTagGo();
        } else {
            reqQueryMemberWhoBindingCar(reqCarIDNo);
        }
    }

    private CarAndIDNo[] getReqCarIDNo() {
        ArrayList<CarInfo> carInfoList = CarInfoManager.getInstance()
                .getCarInfo();
        final int size = carInfoList.size();
        if (size > 0) {
            // Builds one request entry per stored car in list order, pairing its car number with
            // its ID number; e.g. two stored cars give an array of length 2.
            CarAndIDNo[] reqCarIDNo = new CarAndIDNo[size];
            for (int i = 0; i < size; i++) {
                CarInfo carInfo = carInfoList.get(i);
                reqCarIDNo[i] = new CarAndIDNo(carInfo.getCarNo(),
                        carInfo.getIDNo());
            }
            return reqCarIDNo;
        } else {
            // An empty list gives null, which doSubmit treats the same as an empty array.
            return null;
        }
    }

    // 前往uTagGO
    protected DialogInterface.OnClickListener toUTagGoClick = new DialogInterface.OnClickListener() {

        // Confirm button of the all-bound dialog: closes the dialog, launches the upgrade target
        // and records the choice.
        @Override
        public void onClick(DialogInterface dialog, int id) {

            dialog.dismiss();
            launchUTagGo();

            FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_TO_UTAGGO);
        }
    };

    /**
     * Cancel button of the all-bound dialog: it only closes the dialog and records the cancel
     * event, leaving the user on this page.
     */
    protected DialogInterface.OnClickListener cancelToUTagGoClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();

            FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_CANCEL);
        }
    };

}
