/*
 * Shows an offers page in a WebView, but first asks a web service for the card IDs of up to five
 * of the user's cars. The request array is built from CarInfoManager when the fragment is
 * constructed. onActive sends the card ID query when the array has entries and otherwise loads the
 * page at once. onDataRecovery takes the reply, writes any returned card IDs into the matching
 * array entries and then loads the page. The WebView client hands tel, mailto and intent URLs to
 * other apps, and pages opened in new windows are passed to an external viewer.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.datatype.ReqCardIDData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumInfoFragment extends BaseFragment {

    private WebView             m_wvContent = null;
    
    /**
     * Filled during construction, before onCreateView runs. It is null when no car qualifies,
     * which onActive checks before querying, and parseData later writes card IDs into these same
     * entries.
     */
    private ReqCardIDData[]     m_arReqData = getReqCardIDData();
    
    private static final String DELIMITER = ".";    //分隔符號    
    
    public PremiumInfoFragment() {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        
        if (savedInstanceState != null) {
            // On recreation from saved state no layout is inflated, so m_wvContent stays null.
            return null;
        }
        
        View rootView = inflater.inflate(R.layout.fragment_web_content, container, false);
        
        initNavBar(rootView);        
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.premium_info_title));
                
        initLayout(rootView);
                
        return rootView;
    }
    
    private void initLayout(View view) {        
        m_wvContent = (WebView) view.findViewById(R.id.wvContent);
        // A colour of 0 is fully transparent ARGB, so the layout behind the page shows through.
        m_wvContent.setBackgroundColor(0);
        m_wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Only the final
                // else branch returns false, which lets ordinary links load in place.
                boolean handled = true;
                
                if (InfoUtil.isTel(url)) {
                    //make phone call
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    try {
                         startActivity(intent);
                    } catch (Exception e)  {
                        e.printStackTrace();                        
                    }   
                } else if (InfoUtil.isMailTo(url)) {
                    //send mail
                    String strEmail = url.replace("mailto:", "").split("\\?")[0];
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { strEmail });
                    try {
                        // The chooser lets the user pick a mail app. Exceptions are caught so that
                        // having no such app does not crash the fragment.
                        startActivity(Intent.createChooser(intent, "Email App"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (InfoUtil.isIntent(url)) {
                    Intent intent = InfoUtil.parseIntent(url);
                    if (intent != null) {
                        // Stays true when the parsed intent starts. It turns false when starting
                        // fails, and becomes true again only if the browser_fallback_url extra
                        // opens.
                        boolean bClosePage = true;
                        try {
                            startActivity(intent);                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            bClosePage = false;
                            
                            if (intent != null) {
                                String strFallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(strFallbackUrl)) {
                                    Intent fallbackIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(strFallbackUrl));
                                    try {
                                         startActivity(fallbackIntent);
                                         bClosePage = true;
                                    } catch (Exception ex)  {
                                        ex.printStackTrace();                        
                                    }   
                                }
                            }
                        }
                        
                        //關閉目前的web頁面
                        if (bClosePage) {
                            // After handing off to another app this web screen is popped. The cast
                            // assumes the host is HomeActivity.
                            HomeActivity homeActivity = (HomeActivity) getActivity();
                            if (homeActivity != null) {
                                homeActivity.popFragment();
                            }
                        }
                    }
                } else {
                    handled = false;
                }
                
                LogUtil.log("webcontent webview " + url);
                
                return handled;
            }    
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {                
                // getString needs an attached host, so the dialog is shown only while the fragment
                // is attached.
                if (isFragmentAttached()) {                    
                    showProgressDlg(getString(R.string.requesting_data));
                }                
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closed on every finished page whether or not the dialog was shown.
                closeProgressDlg();
            }
        });
        m_wvContent.setWebChromeClient(new WebChromeClient() {            
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                    Message resultMsg) {
                // Answers a window.open request with a child WebView. It is added to the parent,
                // handed over through the WebViewTransport in resultMsg, and then sent back to the
                // WebView, which loads the new window into it.
                WebView newWebView = new WebView(getActivity());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj; 
                transport.setWebView(newWebView); 
                resultMsg.sendToTarget();  
  
                newWebView.setWebViewClient(new WebViewClient() {  
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //新視窗開啟的URL，直接用外部app開啟
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Always true, so the child WebView never loads anything itself. Every URL
                        // it gets goes to an ACTION_VIEW intent.
                        return true;
                    }   
                });
                
                // True tells the WebView that a window was supplied through resultMsg.
                return true;
            }
            
        });
        
        // 200 sets the initial scale to 200 percent.
        m_wvContent.setInitialScale(200);        
        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        m_wvContent.getSettings().setSupportZoom(true);
        m_wvContent.getSettings().setBuiltInZoomControls(true);
        // Multiple windows and automatic JavaScript window opening must both be on for
        // onCreateWindow above to be called.
        m_wvContent.getSettings().setSupportMultipleWindows(true);
        m_wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_wvContent.getSettings().setUseWideViewPort(false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        m_wvContent.getSettings().setDisplayZoomControls(false);        
    }

    @Override
    public void onActive() {
        super.onActive();
        
        //查詢 CardID
        if ((m_arReqData != null) && (m_arReqData.length > 0)) {
            //如果已經登入，以會員帳號查詢，否則以第一台車的資料查詢
            ReqCardIDData reqData = m_arReqData[0];
            
            // The unused half stays empty. When logged in the car fields are sent as "", and
            // otherwise the account ID is sent as "".
            String strSmartToken = "";
            String strAccountID = "";
            String strCarNo = "";
            String strIDNo = "";
            
            // A logged-in user is queried by account ID and smart token. Otherwise the first car's
            // token, car number and ID number are used.
            if(LoginManager.getInstance().isUserLogin()) {
                strAccountID = LoginManager.getInstance().getUserAccountID();
                strSmartToken = LoginManager.getInstance().getUserSmartToken();
            } else {
                strSmartToken = reqData.getReqToken();
                strCarNo = reqData.getCarNo();
                strIDNo = reqData.getIDNo();
            }
            
            // The whole array goes with the request, not only entry 0. The page loads only after
            // the reply reaches onDataRecovery.
            reqQueryCardID(strSmartToken, strAccountID, strCarNo, strIDNo, m_arReqData);
        } else {
            // With no qualifying car there is nothing to query, so the page loads directly.
            loadWebContent();
        }
        
        // A page view is logged under a fixed name on each activation. onHiddenChanged logs the
        // same name when the fragment is shown again.
        FAUtil.logPageView("eTag\u512a\u60e0\u8207\u670d\u52d9\u5c08\u5340");
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        
        if (!hidden) {
            FAUtil.logPageView("eTag\u512a\u60e0\u8207\u670d\u52d9\u5c08\u5340");
        }
    }
    
    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        if (!super.onDataRecovery(data)) {
            return false;
        }
        
        // Only the card ID reply is handled here. For it the page is loaded after every result
        // code, so an error dialog and the page can both appear.
        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CARD_ID") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            
            // "8999" shows the connection timeout dialog. Any other code except "0000" shows the
            // server's message, and "0000" parses Content.
            if(strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                
                showAlertDialog(strRtMsg);
                
            } else {
                
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    parseData(jsonContent);
                }
                
            }
            
            //載入網頁
            loadWebContent();
        }
        
        return true;
    }
    
    private void parseData(JSONObject jsonContent) {
        // 解析資料
        JSONArray jsonCardIDList = jsonContent.optJSONArray("CardIdList");
        if (jsonCardIDList != null) {
            // For each item whose CarNumber and CardId are both non-empty, the card ID goes to the
            // first request entry with the same car number, ignoring case. Items that match no
            // entry are skipped.
            for (int i = 0; i < jsonCardIDList.length(); i++) {
                JSONObject jsonItem = jsonCardIDList.optJSONObject(i);
                String strCarNumber = jsonItem.optString("CarNumber");
                String strCardID = jsonItem.optString("CardId");
                
                if ((!TextUtils.isEmpty(strCarNumber)) && (!TextUtils.isEmpty(strCardID))) {
                    for (int j = 0; j < m_arReqData.length; j++) {
                        if (m_arReqData[j].getCarNo().compareToIgnoreCase(strCarNumber) == 0) {
                            m_arReqData[j].setCardID(strCardID);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    private void loadWebContent() {
        // The URL comes from AppDefine alone; the parsed card IDs are not passed in here.
        String strWebURL = AppDefine.getPremiumWebsiteURL(getActivity());
        m_wvContent.loadUrl(strWebURL);
    }
    
    private ReqCardIDData[] getReqCardIDData() {
        // At most five cars are queried at a time.
        final int MAX_CARID_VALUE = 5;  //一次查 5 台車的 CardID
        ReqCardIDData[] reqData = null;
                   
        ArrayList<CarInfo> arCarInfo = CarInfoManager.getInstance().getCarInfo();
                
        //取得第一組資料
        ArrayList<CarInfo> arCarInfoFirstData = new ArrayList<CarInfo>();
        // The cap is applied before filtering, so only the first five cars are ever considered.
        // Example: with seven cars where cars 1 to 3 are excluded, the result holds cars 4 and 5,
        // and cars 6 and 7 are never checked.
        int iMaxCarInfoLen = arCarInfo.size();
        if (iMaxCarInfoLen > MAX_CARID_VALUE)
            iMaxCarInfoLen = MAX_CARID_VALUE;
            
        for (int i = 0; i < iMaxCarInfoLen; i++) {
            arCarInfoFirstData.add(arCarInfo.get(i));
        }
                       
        //將不需要進行查詢 CardID 的車牌移除
        for (int i = 0; i < arCarInfoFirstData.size(); i++) {
            CarInfo carInfo = arCarInfoFirstData.get(i);            
            
            int iCardType = carInfo.getStatus(); //車牌狀態
            String strCarRole = carInfo.getIdentityID(); //車牌角色
            boolean bIsInSharedAccount = carInfo.isInSharedAccount(); //是否在共用戶底下
            boolean bIsBillingUser = carInfo.isBillingUser(); //是否為計費使用者
                        
            // A car is dropped when its status is 1, it is in a shared account, it is a billing
            // user, or its role is "T" in any case.
            if ((iCardType == 1) || (bIsInSharedAccount) || (bIsBillingUser) || (strCarRole.compareToIgnoreCase("T") == 0)) {
                arCarInfoFirstData.remove(i);
                // remove shifts later elements left. Without stepping back, the element that moved
                // into slot i would be skipped.
                i--;
            }
        }  
        
        //最終要提供給 Web Service 的資料
        int iReqDataSize = arCarInfoFirstData.size();
        // The list already has at most five entries after the first cap, so this only repeats the
        // limit.
        if (iReqDataSize > MAX_CARID_VALUE) {
            iReqDataSize = MAX_CARID_VALUE;
        }
        
        // Returns null rather than an empty array when no car is left.
        if (iReqDataSize > 0) {
            reqData = new ReqCardIDData[iReqDataSize];
            for (int i = 0; i < reqData.length; i++) {
                CarInfo carInfo = arCarInfoFirstData.get(i);
                reqData[i] = new ReqCardIDData(carInfo.getCarNo(), carInfo.getIDNo(), carInfo.getReqToken());
            }
        }
        
        return reqData;
    }
    
}
