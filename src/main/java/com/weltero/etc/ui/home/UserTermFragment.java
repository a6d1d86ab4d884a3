/*
 * Shows the user terms page in a WebView together with a pair of radio buttons for service push
 * notifications. Each activation queries the push setting by client ID, and the reply sets the
 * personal push flag. The close button asks the user to agree or quit. Agreeing sends both flags
 * to the server, and a successful reply marks the terms as read in CommonDataManager and makes a
 * new home fragment the root. With no client ID the query is skipped and agreeing goes straight to
 * the same outcome. Quitting asks HomeActivity to exit the app.
 */
package com.weltero.etc.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class UserTermFragment extends BaseFragment {

    private WebView m_wvContent = null;
    
    private ImageButton m_ibNotifyOn = null;
    private ImageButton m_ibNotifyOff = null;
    /**
     * Set only from the query reply's IsAcceptRatingPush and sent back unchanged. It stays true if
     * no reply arrives.
     */
    private boolean m_bPersonalPush = true;
    /**
     * Set only by the radio pair and starts as "on". Its value is what updatePushSetting sends.
     */
    private boolean m_bServicePush = true;
    
    public UserTermFragment() {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        
        if (savedInstanceState != null) {
            // Recreated from saved state, no view is built and m_wvContent and the radio buttons
            // stay null.
            return null;
        }
        
        View rootView = inflater.inflate(R.layout.fragment_user_term, container, false);
        
        initNavBar(rootView);        
        setNavBarLeftFunc(FUNC_ID_NONE);
        setNavBarTitle(getString(R.string.user_term_title));
                
        initLayout(rootView);
        
        return rootView;
    }
    
    private void initLayout(View view) {
        Button btnClose = (Button) view.findViewById(R.id.btnClose);
        // The fragment itself is the listener, and onClick tells the views apart by ID.
        btnClose.setOnClickListener(this);
        
        m_ibNotifyOn = (ImageButton) view.findViewById(R.id.ibNotifyOn);
        m_ibNotifyOn.setOnClickListener(this);
        TextView tvNotifyOn = (TextView) view.findViewById(R.id.tvNotifyOn);
        // The label is clickable too and acts the same as its radio image.
        tvNotifyOn.setOnClickListener(this);
        
        m_ibNotifyOff = (ImageButton) view.findViewById(R.id.ibNotifyOff);
        m_ibNotifyOff.setOnClickListener(this);
        TextView tvNotifyOff = (TextView) view.findViewById(R.id.tvNotifyOff);
        tvNotifyOff.setOnClickListener(this);
        
        // The client and settings are set before the URL loads, so the handlers apply to the first
        // page.
        initWebView(view);
        
        //load web content
        String strWebURL = AppDefine.getFETCURL(getActivity(), "/ContentFiles_UX/HTMLContent/UX04030101/index.html");
        // An empty URL shows an alert instead of loading.
        if (!TextUtils.isEmpty(strWebURL)) {
            m_wvContent.loadUrl(strWebURL);
        } else {
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.web_content_no_url));
        }
    }
    
    private void initWebView(View view) {        
        m_wvContent = (WebView) view.findViewById(R.id.wvContent);
        m_wvContent.setBackgroundColor(0);
        m_wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means the app handled the URL and the WebView must not load it. Only the
                // last else branch returns false.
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
                        startActivity(Intent.createChooser(intent, "Email App"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (InfoUtil.isIntent(url)) {
                    Intent intent = InfoUtil.parseIntent(url);
                    if (intent != null) {
                        // Becomes false if the intent fails to start, and true again only when the
                        // browser_fallback_url extra opens.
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
                        
                        //關閉目前的web頁面 (not the root, which the terms page always is at start)
                        if (bClosePage) {
                            HomeActivity homeActivity = (HomeActivity) getActivity();
                            // Pops only when another fragment lies below. A terms page that is the
                            // sole fragment is kept, so the user must still agree or quit.
                            if (homeActivity != null && homeActivity.getFragmentCount() > 1) {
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
                // The dialog and getString need an attached host.
                if (isFragmentAttached()) {                    
                    showProgressDlg(getString(R.string.requesting_data));
                }                
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDlg();
            }
        });
        
        // A default chrome client with no window handling. Zoom is off, and LOAD_NO_CACHE fetches
        // the terms from the network rather than the cache on each load.
        m_wvContent.setWebChromeClient(new WebChromeClient());
        
        m_wvContent.getSettings().setJavaScriptEnabled(true);
        m_wvContent.getSettings().setDomStorageEnabled(true);
        m_wvContent.getSettings().setUseWideViewPort(false);
        m_wvContent.getSettings().setLoadWithOverviewMode(false);
        m_wvContent.getSettings().setSupportZoom(false);
        m_wvContent.getSettings().setBuiltInZoomControls(false);
        m_wvContent.getSettings().setDisplayZoomControls(false);
        m_wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
        
    /**
     * Only the service flag and the two images change; m_bPersonalPush is left as the server gave
     * it.
     */
    private void setNotifyOn() {
        m_bServicePush = true;
        m_ibNotifyOn.setImageResource(R.drawable.btn_radio_on);
        m_ibNotifyOff.setImageResource(R.drawable.btn_radio_off);
    }
    
    private void setNotifyOff() {
        m_bServicePush = false;
        m_ibNotifyOn.setImageResource(R.drawable.btn_radio_off);
        m_ibNotifyOff.setImageResource(R.drawable.btn_radio_on);
    }
    
    private void queryPushSetting() {
        String strClientID = CommonDataManager.getInstance().getClientID();
        // Without a client ID no query is sent, and m_bPersonalPush keeps its default of true.
        if (!TextUtils.isEmpty(strClientID)) {
            reqQueryPushSetting(strClientID);
        } 
    }
    
    private void updatePushSetting() {
        String strClientID = CommonDataManager.getInstance().getClientID();
        if (!TextUtils.isEmpty(strClientID)) {
            // The reply is handled in onDataRecovery under WS_CMD_UPDATE_PUSH_SETTING.
            reqUpdatePushSetting(strClientID, m_bServicePush, m_bPersonalPush);
        } else { //未取得 Client ID 時, 直接進入首頁
            // With no client ID the server is skipped. The terms are still recorded as read and
            // the home screen shown, just as on a successful update.
            CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_READ_NEW_USER_TERM", true);
            
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                // showFragmentAsRoot puts the home fragment in place as the root, so Back does not
                // return to the terms.
                homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }
        }
    }
    
    @Override
    public void onActive() {
        super.onActive();
        
        // The setting is queried again on every activation.
        queryPushSetting();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onClick(View view) {
        int iViewID = view.getId();
        if (iViewID == R.id.btnClose) {
            // Agreeing runs agreeTermClick and the other button runs exitAppClick. No action is
            // taken until one is chosen.
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.user_term_confirm_agreed), agreeTermClick,
                    getString(R.string.user_term_notify_on), exitAppClick,
                    getString(R.string.user_term_quit));
        } else if (iViewID == R.id.ibNotifyOn || iViewID == R.id.tvNotifyOn) {
            setNotifyOn();
        } else if (iViewID == R.id.ibNotifyOff || iViewID == R.id.tvNotifyOff) {
            setNotifyOff();
        } else {
            // Other views, such as the navigation bar, fall through to the base class.
            super.onClick(view);
        }        
    }
    
    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        if (!super.onDataRecovery(data)) {
            return false;
        }
        
        // Both replies share the code rules: "8999" shows a timeout dialog, any code other than
        // "0000" shows the server message, and "0000" means success.
        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_PUSH_SETTING") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            
            if(strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {                
                showAlertDialog(strRtMsg);                
            } else {                
                JSONObject jsonContent = data.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    // optInt gives 0 when the key is missing, so 1 gives true while 0 or a missing
                    // key gives false.
                    int iFlag = jsonContent.optInt("IsAcceptRatingPush");
                    m_bPersonalPush = (iFlag != 0);
                }                
            }
        } else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_PUSH_SETTING") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            
            if(strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {             
                showAlertDialog(strRtMsg);                
            } else {
                // Only a successful update records the terms as read and leaves this page. On any
                // error the user stays here and can agree again.
                CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_READ_NEW_USER_TERM", true);
                
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    homeActivity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
                }
            }
        }
        
        // True for every command once the base class accepts the data, including commands not
        // handled here.
        return true;
    }
    
    protected DialogInterface.OnClickListener agreeTermClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();      
            
            // The dialog is dismissed before the request is sent, and the outcome arrives later
            // through onDataRecovery.
            updatePushSetting();
        }
    };
    
    protected DialogInterface.OnClickListener exitAppClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();                   
            
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                // Skipped if the fragment is no longer attached and getActivity returns null.
                homeActivity.exitApp();
            }
        }
    };
    
}
