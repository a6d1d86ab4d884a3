/*
 * Runs a credit-card payment inside a WebView. The payment info string passed to newInstance is
 * parsed into a CreditCardOtpInfo, and each time the fragment becomes active its payment string is
 * posted as form data to the payment URL. The WebViewClient sends tel, mailto and intent links to
 * other apps and watches for navigation to the result URL, whose remainder is treated as cipher
 * text and sent for decryption. The reply, handled in onDataRecovery, is copied into the shared
 * CreditCardData from CommonDataManager before the result page replaces this fragment. onActive
 * fills m_creditCardData, so it must run before back-key handling or the reply.
 */
package com.weltero.etc.ui.creditcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CreditCardData;
import com.weltero.etc.datatype.CreditCardOtpInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class CreditCardTransactFragment extends BaseFragment {

    // UI control
    private WebView             m_wvContent         = null;

    // data
    private CreditCardData      m_creditCardData    = null;
    /**
     * Built from the payment string in setViewData; supplies the payment URL, the string posted to
     * it and the result URL that marks the end of the payment flow.
     */
    private CreditCardOtpInfo   m_creditCardOptInfo = null;
    /**
     * The car's link state, request token, car number and ID number choose and fill the decrypt
     * request.
     */
    private CarInfo             m_carInfo           = null;
    private String              m_strTitle          = null;
    /**
     * Name passed to FAUtil.logPageView whenever the page becomes active or visible again.
     */
    private String              m_strPageViewName   = null;

    /**
     * The values go straight into fields through setViewData rather than into a Bundle of
     * arguments.
     */
    public static CreditCardTransactFragment newInstance(String strTitle, String paymentString, CarInfo carInfo, String strPageViewName)
    {
        CreditCardTransactFragment fragment = new CreditCardTransactFragment();
        fragment.setViewData(strTitle, paymentString, carInfo, strPageViewName);
        return fragment;
    }

    private void setViewData(String strTitle, String paymentString, CarInfo carInfo, String strPageViewName)
    {
        m_strTitle              = strTitle;
        m_creditCardOptInfo     = new CreditCardOtpInfo(paymentString);
        m_carInfo               = carInfo;
        m_strPageViewName       = strPageViewName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        if(savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_web_content, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        // An empty title leaves whatever title initNavBar set.
        if(!TextUtils.isEmpty(m_strTitle)){
            setNavBarTitle(m_strTitle);
        }

        initLayout(view);

        return view;
    }

    private void initLayout(View view)
    {
        m_wvContent = view.findViewById(R.id.wvContent);
        m_wvContent.setBackgroundColor(Color.TRANSPARENT);
        m_wvContent.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from loading the URL itself; only URLs that match
            // none of the cases below and carry no cipher text are left for the WebView to load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean bRet = false;
                if(InfoUtil.isTel(url)){
                    Intent tel = new Intent ("android.intent.action.DIAL", Uri.parse(url));
                    try {
                        startActivity(tel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bRet = true;
                }else if(InfoUtil.isMailTo(url)){
                    // The recipient is the text after mailto: up to the first question mark, so
                    // query parts such as a subject are dropped.
                    final String strReceiver = url.replace("mailto:", "").split("\\?")[0];
                    final Intent mail = new Intent(Intent.ACTION_SEND);
                    mail.setType("text/plain");
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{strReceiver});
                    try {
                        startActivity(Intent.createChooser(mail, "Email App"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    bRet = true;
                }else if(InfoUtil.isIntent(url)){
                    boolean bOK = true;
                    Intent localIntent = InfoUtil.parseIntent(url);
                    if(localIntent != null){
                        // Before launch, the parsed intent is limited to browsable targets with no
                        // explicit component or selector.
                        localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        localIntent.setComponent(null);
                        localIntent.setSelector(null);
                        try {
                            startActivity(localIntent);
                        }catch (Exception e){
                            e.printStackTrace();
                            // When no app takes the intent, the browser_fallback_url extra, if
                            // present, is opened instead; bOK becomes false only when nothing
                            // could be launched.
                            if ((localIntent != null) && (!TextUtils.isEmpty(localIntent.getStringExtra("browser_fallback_url")))){
                                String strFallbackUrl = localIntent.getStringExtra("browser_fallback_url");
                                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strFallbackUrl));
                                try {
                                    startActivity(fallbackIntent);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    bOK = false;
                                }
                            }else{
                                bOK = false;
                            }
                        }
                        // After another app or the fallback page opens, this payment screen is
                        // popped; a failed launch leaves it in place, and a null parsed intent is
                        // swallowed without launching or popping.
                        if(bOK){
                            HomeActivity activity = (HomeActivity) getActivity();
                            if(activity != null){
                                activity.popFragment();
                            }
                        }
                    }
                    bRet = true;
                }else{
                    // Any other URL is checked against the result URL; a non-empty remainder means
                    // the payment page has finished, so the remainder is sent for decryption
                    // instead of being loaded.
                    String strCipherText = parseCipherText(url);
                    if(!TextUtils.isEmpty(strCipherText)){
                        decryptCreditResult(strCipherText);
                        bRet = true;
                    }else{
                        bRet = false;
                        // continue loading url
                    }
                }
                LogUtil.log("CreditCardTransact url = " + url);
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

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                String packageName = "";
                if(getActivity() != null) {
                    packageName = getActivity().getPackageName();
                }

                if(packageName.equals("com.softmobile.etc.uat"))
                {
                    handler.proceed();
                }else{
                    handler.cancel();

                    AlertDialogUtil.showAlertDialog(
                            getActivity(),
                            getString(R.string.credit_card_transact_pay_ssl_error),
                            toHomeClick,
                            getString(R.string.credit_card_transact_pay_ssl_error_btn));
                }
                LogUtil.log("onReceivedSslError " + error.toString());

            }
        });
        // A page that opens a new window gets a child WebView placed inside the main one and
        // handed back through the WebViewTransport message; the child's client sends every URL it
        // is asked to load to an external ACTION_VIEW app and never loads it itself.
        m_wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(getActivity());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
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

        // Text is enlarged according to density: for example, a default zoom of 100 becomes 150 on
        // XHDPI and above and 120 otherwise, cast back to int.
        if(InfoUtil.isXHDPIAndAbove(getActivity())) {
            m_wvContent.getSettings().setTextZoom((int) (m_wvContent.getSettings().getTextZoom() * 1.5));
        }else{
            m_wvContent.getSettings().setTextZoom((int)(m_wvContent.getSettings().getTextZoom() * 1.2));
        }

        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        m_wvContent.getSettings().setSupportZoom(true);
        m_wvContent.getSettings().setBuiltInZoomControls(true);
        // Multiple-window support and automatic window opening must be on for the onCreateWindow
        // handler above to be called.
        m_wvContent.getSettings().setSupportMultipleWindows(true);
        m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_wvContent.getSettings().setUseWideViewPort(false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        m_wvContent.getSettings().setDisplayZoomControls(false);

    }

    @Override
    public void onActive()
    {
        super.onActive();
        // The shared credit card data is fetched again on every activation; onProceedWithBackKey
        // reads it and onDataRecovery writes into it.
        m_creditCardData = CommonDataManager.getInstance().getCreditCardData();
        FAUtil.logPageView(m_strPageViewName);

        // Every activation posts the payment form again.
        loadURL();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if(!hidden){
            FAUtil.logPageView(m_strPageViewName);
        }
    }

    @Override
    public boolean onProceedWithBackKey()
    {
        // Only refill and pay transactions ask for confirmation before leaving; any other type
        // shows no dialog.
        String strMsg = null;
        if(m_creditCardData.isRefill()){
            strMsg = getString(R.string.credit_card_transact_refill_exit_prompt);
        }else if(m_creditCardData.isPay()){
            strMsg = getString(R.string.credit_card_transact_pay_exit_prompt);
        }

        if(!TextUtils.isEmpty(strMsg)){
            showAlertDialog(strMsg, finishClick, defaultClick);
        }

        return false;
    }

    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        if(!super.onDataRecovery(recoveryData)){
            return false;
        }

        // Only replies tagged WS_CMD_DECRYPT_CIPHER_TEXT are handled here; any other command still
        // returns true once the base class accepts the data.
        if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_DECRYPT_CIPHER_TEXT") == 0)
        {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // RtCode 0000, compared ignoring case, means success; any other code stores RtMsg as
            // the result message and still opens the result page.
            if(strRtCode.compareToIgnoreCase("0000") == 0)
            {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                // A success reply without a Content object leaves the user on this page.
                if(jsonContent != null){
                    String strCarNumber = jsonContent.optString("CarNumber");
                    String strTradeTime = jsonContent.optString("TradeTime");
                    String strCardNo = jsonContent.optString("CardNo");
                    // A missing Amount or HandlingFee becomes 0 through optInt and overwrites the
                    // stored value, whereas empty car or card numbers keep the old values.
                    int iAmount = jsonContent.optInt("Amount");
                    int iHandlFee = jsonContent.optInt("HandlingFee");

                    if(!TextUtils.isEmpty(strCarNumber)){
                        m_creditCardData.setCarNo(strCarNumber);
                    }

                    if(!TextUtils.isEmpty(strCardNo)){
                        m_creditCardData.setCardNo(strCardNo);
                    }

                    // TradeTime is parsed in the slash-separated year/month/day format; when
                    // parsing yields null, the previous trade date is kept.
                    Calendar cal = CalendarUtil.stringToCalendar(strTradeTime, CalendarUtil.DATE_TYPE_YMD_SLASH);
                    if(cal != null) {
                        m_creditCardData.setTradeDate(cal);
                    }

                    m_creditCardData.setAmount(iAmount);
                    m_creditCardData.setHandleFee(iHandlFee);
                    toResultPage();
                }
            }else {
                m_creditCardData.setTransResultMsg(strRtMsg);
                toResultPage();
            }
        }

        return true;
    }

    private void loadURL()
    {
        // to avoid distort format, we encode payment string in utf-8
        String strURL = m_creditCardOptInfo.getPaymentUrl();
        byte[] postData = null;
        // The body is a single form field, so a payment string P is posted as json=P; the check
        // below stops the load when no payment URL is set.
        String strCombine = "json=" + m_creditCardOptInfo.getPaymentString();

        if(TextUtils.isEmpty(strURL) || TextUtils.isEmpty(strCombine)){
            return;
        }
        LogUtil.log("url = " + strURL + ", string = " + strCombine);

        try {
            // A failed encoding leaves postData null, and the page is then not loaded.
            postData = strCombine.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(postData != null) {
            m_wvContent.postUrl(m_creditCardOptInfo.getPaymentUrl(), postData);
        }
    }

    /**
     * Returns the URL with every occurrence of the result URL removed when the URL contains it,
     * otherwise an empty string; for example, a result URL R and the URL R followed by abc give
     * abc. A URL equal to the result URL, or an empty result URL, gives an empty string, so the
     * WebView keeps loading.
     */
    private String parseCipherText(String strURL)
    {
        String strRet = "";
        String strResultUrl = m_creditCardOptInfo.getResultUrl();
        if(TextUtils.isEmpty(strResultUrl)){
            return strRet;
        }

        if(strURL.contains(strResultUrl)){
            strRet = strURL.replace(strResultUrl, "");
        }

        return strRet;
    }

    /**
     * A logged-in user with a linked car authenticates with the account's smart token and account
     * ID; otherwise the car's request token is used with an empty account ID. onDataRecovery
     * handles a reply tagged WS_CMD_DECRYPT_CIPHER_TEXT.
     */
    private void decryptCreditResult(String strCipherText)
    {
        String strToken = "";
        String strAcctID = "";
        if(LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()){
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAcctID = LoginManager.getInstance().getUserAccountID();
        }else{
            strToken = m_carInfo.getReqToken();
            strAcctID = "";
        }

        reqDecryptCreditResult(
                strToken,
                strAcctID,
                m_carInfo.getCarNo(),
                m_carInfo.getIDNo(),
                strCipherText);
    }

    /**
     * Shows the result screen with the same title as the new root of the home activity; nothing
     * happens when the fragment is detached.
     */
    private void toResultPage()
    {
        HomeActivity activity = (HomeActivity) getActivity();
        if(activity != null){
            activity.showFragmentAsRoot(CreditCardResultFragment.newInstance(m_strTitle));
        }
    }


}
