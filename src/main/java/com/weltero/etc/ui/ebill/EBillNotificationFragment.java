/*
 * Shows an e-bill notification web page and, when the open button is pressed, requests the bill
 * PDF and shows it in EBillFragment. newInstance stores the car number, ID number and page URL,
 * and each activation loads that URL into the WebView. The WebViewClient intercepts tel, mailto
 * and intent links and hands them to other activities, while pages opened as new windows are sent
 * to an external ACTION_VIEW activity. queryPdfFile reads the pdfLoc parameter from the page URL,
 * picks credentials from the login state or the stored car info, and calls reqQueryEBillFile.
 * onDataRecovery handles the WS_CMD_QUERY_EBILL_FILE command, and on success passes the returned
 * file content to a new EBillFragment.
 */
package com.weltero.etc.ui.ebill;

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
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.EBillFileInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class EBillNotificationFragment extends BaseFragment {
    /**
     * Name of the query parameter in m_strURL whose value is sent as the PDF location in
     * queryPdfFile.
     */
    private static final String QUERY_PARAM_PDF_LOC = "pdfLoc";

    private WebView m_wvContent = null;
    private String m_strCarNo = null, m_strIDNo = null, m_strURL = null;

    public static EBillNotificationFragment newInstance(String carNo, String idNo, String url) {
        EBillNotificationFragment fragment = new EBillNotificationFragment();
        fragment.setData(carNo, idNo, url);
        return fragment;
    }

    private void setData(String carNo, String idNo, String url) {
        m_strCarNo = carNo;
        m_strIDNo = idNo;
        m_strURL = url;

        LogUtil.log(m_strCarNo + ", " + m_strIDNo + ", " + m_strURL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        if (savedInstanceState != null)
            return null;

        View view = inflater.inflate(R.layout.fragment_ebill_notification, container, false);
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.notification_title));

        initLayout(view);

        return view;
    }

    private void initLayout(View view) {
        ((Button)view.findViewById(R.id.btnOpen)).setOnClickListener(this);

        m_wvContent = view.findViewById(R.id.wvContent);
        m_wvContent.setBackgroundColor(Color.TRANSPARENT);
        m_wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String strURL) {
                boolean bShouldOverrideUrlLoading = true;
                boolean bIsTelLink = InfoUtil.isTel(strURL);

                if (bIsTelLink) {
                    // handle tel links
                    Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(strURL));
                    // Failure to start the dialer is caught so the link does nothing instead of
                    // crashing.
                    try {
                        startActivity(telIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (InfoUtil.isMailTo(strURL)) {
                    // handle mailto links
                    String strSendMailTo = strURL.replace("mailto:", "").split("\\?")[0];
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{strSendMailTo});
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Email App"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (InfoUtil.isIntent(strURL)) {
                    // handle android intent link
                    Intent appIntent = InfoUtil.parseIntent(strURL);
                    // When parseIntent returns null, the link is still consumed and nothing is
                    // launched.
                    if (appIntent != null) {
                        // links from web content may only reach browsable activities
                        appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves only implicit resolution, so
                        // an explicit target in the link cannot bypass the BROWSABLE category.
                        appIntent.setComponent(null);
                        appIntent.setSelector(null);
                        // the fragment is only closed once some activity was started
                        boolean bLaunched = true;
                        try {
                            startActivity(appIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The browser_fallback_url extra is opened only when its scheme is
                            // http or https, compared case-insensitively; any other scheme, or a
                            // missing extra, counts as not launched.
                            String fallbackUrl = appIntent.getStringExtra("browser_fallback_url");
                            String fallbackScheme = TextUtils.isEmpty(fallbackUrl) ? null : Uri.parse(fallbackUrl).getScheme();
                            if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
                                final Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                fallbackIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                try {
                                    startActivity(fallbackIntent);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                    bLaunched = false;
                                }
                            } else {
                                bLaunched = false;
                            }
                        }

                        // The fragment is popped only when the intent or its fallback actually
                        // started, so a failed link leaves the page in place.
                        if (bLaunched) {
                            HomeActivity homeActivity = (HomeActivity)getActivity();
                            if (homeActivity != null) {
                                homeActivity.popFragment();
                            }
                        }
                    }
                } else {
                    bShouldOverrideUrlLoading = false;
                }

                LogUtil.log("webcontent webview " + strURL);

                return bShouldOverrideUrlLoading;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // getString needs an attached fragment, so the progress dialog is skipped when
                // this callback arrives while the fragment is detached.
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
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child WebView is added to the parent and passed through the transport;
                // sendToTarget then delivers it to the parent's window request.
                final WebView newWebView = new WebView(getActivity());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                // The child never loads pages itself: the first URL it would load goes to an
                // external ACTION_VIEW activity, and returning true stops it from loading there.
                newWebView.setWebViewClient(new WebViewClient() {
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
        // Starts at a 200 percent scale; with wide viewport and overview mode off, the page keeps
        // that scale instead of fitting its width.
        m_wvContent.setInitialScale(200);
        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        m_wvContent.getSettings().setSupportZoom(true);
        m_wvContent.getSettings().setBuiltInZoomControls(true);
        // Together with setJavaScriptCanOpenWindowsAutomatically, this lets window.open and target
        // links reach onCreateWindow above.
        m_wvContent.getSettings().setSupportMultipleWindows(true);
        m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_wvContent.getSettings().setUseWideViewPort(false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        m_wvContent.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void onActive() {
        super.onActive();

        // The page reloads from m_strURL on every activation, not just the first.
        loadURL();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOpen) {
            queryPdfFile();

            FAUtil.logEvent(FAUtil.EVENT_NAME_EBILL_OPEN);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        // When the base class rejects the data, this method returns false without looking at the
        // command.
        if (!super.onDataRecovery(data))
            return false;

        // handle ws cmd
        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EBILL_FILE") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");

            // "8999" shows the connection-timeout dialog, any other code except "0000" shows RtMsg
            // in an alert, and only "0000" goes on to parse Content.
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                // show error msg
                showAlertDialog(strRtMsg);
            } else {
                // parse json
                final JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");

                // A success reply without a Content object shows nothing.
                if (jsonContent != null) {
                    // parse json data
                    EBillFileInfo ebillInfo = new EBillFileInfo(jsonContent);
                    String pdfFile = ebillInfo.getFile();

                    final HomeActivity homeActivity = (HomeActivity)getActivity();

                    if (homeActivity != null) {
                        // The file string becomes the content EBillFragment decodes as Base64,
                        // together with this fragment's car number and ID number.
                        homeActivity.showFragment(EBillFragment.newInstance(m_strCarNo, m_strIDNo, pdfFile));
                    }
                }
            }
        }

        return true;
    }

    private void queryPdfFile() {
        Uri uri = Uri.parse(m_strURL);

        if (uri != null) {
            String strPdfLoc = uri.getQueryParameter(QUERY_PARAM_PDF_LOC);
            String strSmartToken = "";
            String strAccountID = "";

            // With no pdfLoc parameter, or an empty one, the button does nothing.
            if (!TextUtils.isEmpty(strPdfLoc)) {
                // request query ebill file
                if (LoginManager.getInstance().isUserLogin()) {
                    strAccountID = LoginManager.getInstance().getUserAccountID();
                    strSmartToken = LoginManager.getInstance().getUserSmartToken();
                } else {
                    CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(m_strCarNo, m_strIDNo);
                    if (carInfo != null) {
                        strSmartToken = carInfo.getReqToken();
                    }
                }

                reqQueryEBillFile(strSmartToken, strAccountID, m_strCarNo, m_strIDNo, strPdfLoc);
            }
        }
    }

    private void loadURL() {
        m_wvContent.loadUrl(m_strURL);
    }
}
