/*
 * Shows a 3-D Secure ACS page in a WebView and starts the OTP step once the browser finishes
 * loading the term URL. Intent extras supply the page URL, the form body posted to it, the term
 * URL, the reference number, the flow type and, for payments, a card id. reset reads these extras
 * and registers the activity as the current context and listener in WalletKitApplicationState.
 * WebView failures and business errors from the listener callbacks end in an alert, and tapping OK
 * forwards the stored error to the bind-card or payment listener before control returns to the
 * parent activity. The close button leaves early and cancels the flow.
 */
package my.com.elnefen.SSMobileWalletKit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKit;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.OtpModel;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandler;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandlerDelegate;
import my.com.elnefen.SSMobileWalletKit.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletKit.ui.internal.SSActivityListener;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitViewControlManager;
import my.com.elnefen.SSMobileWalletKit.vo.internal.OtpVO;

public class SSACSActivity extends Activity implements SSActivityListener, AlertDialogHandlerDelegate{
    private LinearLayout headerView;
    private TextView navigationBarTitle;
    private ImageButton btnBack;

    /**
     * Page posted to by initWebSettings. It is also compared in onReceivedHttpError to decide
     * whether a 404 counts as an error.
     */
    private String acsUrl = null;
    private String acsQuery = null;
    /**
     * When a finished page's URL contains this text, ignoring case, performOTP runs.
     */
    private String acsTermUrl = null;
    private String secure3dRefNo = null;

    /**
     * Flow type from the intent. It decides whether the card id is sent, which listener receives
     * errors and which cancel call the close button makes.
     */
    private SSMobileWalletKitPayloadType currentType = null;
    /**
     * Replaced only when the intent carries the card id extra, so a later reset without that extra
     * keeps the earlier value.
     */
    private String cardId = null;
    /**
     * Error waiting for the alert's OK tap. While it is non-null, the tap forwards it and closes
     * the screen.
     */
    private SSError otpError = null;


    /**
     * These two are what onSSActivityResult's dismiss notification carries, in place of the
     * incoming type.
     */
    private SSError oaeSSError;
    private SSMobileWalletKitPayloadType oaePayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard;

    private View navigationBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WalletKitViewControlManager.getInstance().setLocale(this);
        setContentView(R.layout.activity_ssacs);
        // reset must come before initUI because initWebSettings posts acsQuery to acsUrl, and both
        // are read by reset. initUI in turn needs the layout set just above for findViewById.
        reset();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. If another activity took over the shared state, this
        // one registers again as context and listener, and any open alert or loading view is
        // closed.
        reset();
    }

    private void reset() {
        // A missing string extra gives null, and a missing type extra leaves currentType null.
        acsUrl = getIntent().getStringExtra("BIND_CARD_INTENT_ACS_URL");
        acsQuery = getIntent().getStringExtra("BIND_CARD_INTENT_ACS_QUERY");
        acsTermUrl = getIntent().getStringExtra("BIND_CARD_INTENT_ACS_TERM_URL");
        secure3dRefNo = getIntent().getStringExtra("BIND_CARD_INTENT_THREE_D_REFERENCE_NO");

        currentType = (SSMobileWalletKitPayloadType)getIntent().getSerializableExtra("BIND_CARD_INTENT_CURRENT_TYPE");
        if(getIntent().hasExtra("CHARGE_APP_INTENT_CARD_ID")){
            cardId = getIntent().getStringExtra("CHARGE_APP_INTENT_CARD_ID");
        }

        AlertDialogHandler.forceDismissAlertDialog();
        LoadingViewDialog.stopLoadingView();
        this.setSSWalletKitApplicationState();
    }

    private void setSSWalletKitApplicationState() {
        WalletKitApplicationState.getInstance().setCurrentActiveContext((Activity)this);
        WalletKitApplicationState.getInstance().setActivityListener(this);
    }

    private void initUI() {
        this.getUIElementVariables();
        this.initWebSettings();
    }

    private void getUIElementVariables() {
        webView = (WebView) findViewById(R.id.acs_web_view);
        navigationBar = findViewById(R.id.acs_navigation_view);
        headerView = (LinearLayout) findViewById(R.id.acs_header_view);
        navigationBarTitle = (TextView) findViewById(R.id.acs_lbl_nav_title);
        btnBack = (ImageButton) findViewById(R.id.acs_btn_close);
        WalletKitUtil.customized(WalletKitApplicationState.getInstance().getDesign(), navigationBar, navigationBarTitle, btnBack, null, headerView, null, null, null);
    }

    private void initWebSettings() {
        // The ACS page runs with JavaScript and DOM storage enabled and a default chrome client.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start opens the loading view; onPageFinished or handleErrorReceived
                // closes it.
                LoadingViewDialog.startLoadingView(SSACSActivity.this, R.style.fade_in_out_animation, getResources().getString(R.string.SSMOBILEWALLETKIT_LOADING_VIEW_MSG_DEFAULT_MSG));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingViewDialog.stopLoadingView();
                super.onPageFinished(view, url);
                // This is a case-insensitive substring match, so with acsTermUrl "/Return" a
                // finished URL ending "/return?id=7" still calls performOTP. Progress 100 skips
                // finish events reported before loading completes.
                if (url.toLowerCase().contains(acsTermUrl.toLowerCase()) && view.getProgress() == 100) {
                    SSACSActivity.this.performOTP();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Failures for favicon.ico are ignored. Any other load error is reported by its
                // WebView error code as text, for example -2 becomes "-2".
                if (!failingUrl.toLowerCase().contains("favicon.ico".toLowerCase())) {
                    handleErrorReceived(String.valueOf(errorCode));
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (!request.getUrl().toString().toLowerCase().contains("favicon.ico".toLowerCase())) {
                    // A 404 only counts as an error for the ACS page itself
                    if (String.valueOf(errorResponse.getStatusCode()).equals("404")) {
                        // This is an exact match against acsUrl, ignoring case, so a 404 for that
                        // address with extra query text is ignored. Other statuses, such as 500,
                        // are reported as "500".
                        if(!acsUrl.toLowerCase().equals(request.getUrl().toString().toLowerCase())){
                            return;
                        }
                    }
                    handleErrorReceived(String.valueOf(errorResponse.getStatusCode()));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
                    WalletKitAPI.getLogger().debug("No Bypass SSL");
                }
                // Every SSL error is reported through handleErrorReceived by its primary error
                // number.
                handleErrorReceived(String.valueOf(error.getPrimaryError()));
            }
        });

        // The form body is sent as a POST, as the bytes of acsQuery in the platform default
        // charset.
        webView.postUrl(acsUrl, acsQuery.getBytes());
    }

    private void performOTP(){
        // Clearing the stored error first keeps an earlier WebView error from being forwarded when
        // a later alert is dismissed. The loading view started below stays open until a callback
        // or error handler stops it.
        otpError = null;
        LoadingViewDialog.startLoadingView(this, R.style.fade_in_out_animation, getResources().getString(R.string.SSMOBILEWALLETKIT_LOADING_VIEW_MSG_DEFAULT_MSG));
        OtpVO otpVO = new OtpVO();
        otpVO.setSecure3dRefNo(secure3dRefNo);
        // Only the charge-app status flow sends the card id; other flows send just the reference
        // number.
        if(currentType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus){
            otpVO.setCardId(cardId);
        }
        OtpModel.getInstance().performOTP(otpVO, currentType);
    }

    private void handleErrorReceived(String errorCode) {
        LoadingViewDialog.stopLoadingView();
        if (errorCode != null) {
            SSError error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, errorCode, null, null, null, null);
            // Code 9006 takes the SDK message for that code. Any other code stays as the error
            // code but shows the general unavailable text tagged "[9006]", so status 500 gives
            // code "500" with a message ending "[9006]".
            if (errorCode.equals(String.valueOf("9006"))) {
                error.setMessage(WalletKitUtil.getSdkErrorMessage(error.getCode()));
            } else {
                error.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG) + "[9006]");
            }
            // Stored so that the OK tap in alertDialogHandlerButtonDidClicked forwards it and
            // closes the screen.
            otpError = error;
            AlertDialogHandler.showAlert(SSACSActivity.this, this, AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction, 0, getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE), error.getMessage(), getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK), null);
        }
    }

    private void backToCallerApp(){
        // Hands the shared context back to the parent activity from the design and clears the
        // listener, so later callbacks no longer reach this finishing activity.
        WalletKitApplicationState.getInstance().setCurrentActiveContext(WalletKitApplicationState.getInstance().getDesign().getParentActivity());
        WalletKitApplicationState.getInstance().setActivityListener(null);
        finish();
    }

    public void btnCloseOnClicked(View v){
        // backToCallerApp must run first so that getCurrentActiveContext returns the parent
        // activity, which is what the cancel call receives.
        this.backToCallerApp();
        if(currentType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus){
            SSMobileWalletKit.cancelPaymentOTP((Activity)WalletKitApplicationState.getInstance().getCurrentActiveContext());
        }else{
            SSMobileWalletKit.cancelBindCard((Activity)WalletKitApplicationState.getInstance().getCurrentActiveContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from an activity started from here closes this screen, whatever the request
        // or result code.
        finish();
    }

    @Override
    public void alertDialogHandlerButtonDidClicked(int alertDialogId, int buttonIndex) {
        // The dialog id and button index are not checked, so alerts with ids 0, 1003 and 1004 all
        // take this path. Without a stored error the tap does nothing here. Types other than OTP
        // and charge-app status notify no listener but still return to the caller.
        if(otpError != null){
            switch (currentType) {
                case SSMobileWalletKitPayloadTypeOTP:
                    WalletKitApplicationState.getInstance().getBindCardListener().onError(otpError);
                    WalletKitApplicationState.getInstance().getBindCardListener().onErrorDialogDismissed(currentType, otpError);
                    break;
                case SSMobileWalletKitPayloadTypeChargeAppStatus:
                    WalletKitApplicationState.getInstance().getPaymentListener().onError(otpError);
                    WalletKitApplicationState.getInstance().getPaymentListener().onErrorDialogDismissed(currentType, otpError);
                    break;
            }
            SSACSActivity.this.backToCallerApp();
        }
    }

    @Override
    public void onSSActivityResult(SSMobileWalletKitPayloadType type, Intent data) {
        // Only OTP and charge-app status results close the screen and tell the matching listener
        // it was dismissed. Other types only stop the loading view.
        if(type != null && (type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP || type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus)){
            this.backToCallerApp();
            if(type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP){
                WalletKitApplicationState.getInstance().getBindCardListener().SSMobileWalletKitDidDismissScreen(oaePayloadType, oaeSSError);
            }else if(type == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus){
                WalletKitApplicationState.getInstance().getPaymentListener().SSMobileWalletKitDidDismissScreen(oaePayloadType, oaeSSError);
            }
        }
        LoadingViewDialog.stopLoadingView();
    }

    @Override
    public void onSSActivityError(SSMobileWalletKitPayloadType type, SSError otpError) {
        // Only business errors raise an alert; a null error or any other type just stops the
        // loading view. The argument is kept in the field so that the OK tap forwards it.
        if (otpError != null && otpError.getType() == SSErrorType.SSErrorTypeBusiness) {
            this.otpError = otpError;
            // The passed error object is edited in place. An empty message becomes the unavailable
            // text, then the code is appended, so "Wrong OTP" with code "8004" becomes "Wrong
            // OTP[8004]".
            if (StringFormatUtil.isEmptyString(otpError.getMessage())) {
                otpError.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG));
            }
            otpError.setMessage(otpError.getMessage() + "[" + otpError.getCode() + "]");
            // Codes 8003, 8004 and 8005 use dialog id 1003 and 8002 uses id 1004, both shown on
            // the current active context. Any other code uses id 0 on this activity.
            if (!StringFormatUtil.isEmptyString(otpError.getCode()) &&
                    (otpError.getCode().equalsIgnoreCase("8004") ||
                    otpError.getCode().equalsIgnoreCase("8005") ||
                    otpError.getCode().equalsIgnoreCase("8003"))) {
                AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(),
                        this,
                        AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                        1003,
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
                        otpError.getMessage(),
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),
                        null);
            } else if ("8002".equalsIgnoreCase(otpError.getCode())) {
                AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(),
                        this,
                        AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                        1004,
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
                        otpError.getMessage(),
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),
                        null);
            } else {
                AlertDialogHandler.showAlert(SSACSActivity.this, this, AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction, 0, SSACSActivity.this.getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE), otpError.getMessage(), SSACSActivity.this.getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK), null);
            }
        }
        LoadingViewDialog.stopLoadingView();
    }

    @Override
    public void onSSActivityDismiss() {
        // Returns to the caller without notifying any listener.
        this.backToCallerApp();
        LoadingViewDialog.stopLoadingView();
    }
}
