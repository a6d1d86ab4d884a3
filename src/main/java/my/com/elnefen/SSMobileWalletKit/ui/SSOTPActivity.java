/*
 * Runs the OTP entry screen of the card-binding flow. It shows the pac value, counts down a
 * ten-minute OTP validity window and a ten-second wait before resend is allowed, validates a
 * six-digit code, and submits it or asks for a new one through OtpModel. reset makes this activity
 * the context and SSActivityListener held by WalletKitApplicationState; results and errors then
 * arrive through the listener methods, and alert clicks return through AlertDialogHandlerDelegate.
 * Two java.util.Timer tasks tick each second and post to the UI thread, sharing timeMiliSec,
 * timeMiliSecForResendButton and isValidOTPCountdownTimeout with the click handlers. onPause
 * snapshots the remaining times, and onCreate/onResume rebuild the screen from them so the
 * countdowns carry on.
 */
package my.com.elnefen.SSMobileWalletKit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import my.com.elnefen.SSMobileAndroidUtilEngine.ui.UIUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKit;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.OtpModel;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandler;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandlerDelegate;
import my.com.elnefen.SSMobileWalletKit.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletKit.ui.internal.PinEntryEditText;
import my.com.elnefen.SSMobileWalletKit.ui.internal.SSActivityListener;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitViewControlManager;
import my.com.elnefen.SSMobileWalletKit.vo.internal.OtpVO;

/**
 * Activity class for OTP UI (OTP Screen).
 * It takes user input (OTP) and submits it to proceed the workflow.
 * The activity also handles resending the OTP once the resend button becomes available
 * or the OTP has expired.
 */
public class SSOTPActivity extends Activity implements SSActivityListener, AlertDialogHandlerDelegate {
    // Timers for the OTP expiry countdown and the resend button countdown
    private Timer otpExpiryTimer, resendButtonTimer;
    /**
     * Remaining OTP validity in milliseconds; 600000 is ten minutes. Each expiry-timer tick lowers
     * it by 1000, and restoring after a long pause can make it negative.
     */
    private long timeMiliSec = 600000;
    /**
     * Milliseconds left before the resend button is enabled; 10000 gives about ten seconds on the
     * resend timer.
     */
    private long timeMiliSecForResendButton = 10000;
    /**
     * Read from the intent extra "BIND_CARD_INTENT_PAC", shown in lblPAC and sent with every OTP
     * request. It is replaced by the value returned after a resend.
     */
    private String pac = null;
    private String time = null;
    /**
     * Text typed before backgrounding, put back into the field when onResume rebuilds the screen.
     */
    private String otp = null;
    /**
     * Becomes true once the expiry countdown reaches zero; while it is true, Next stays disabled
     * and the field gets no focus on rebuild.
     */
    private Boolean isValidOTPCountdownTimeout = false;
    /**
     * Business error from the last failed request, reported to the bind-card listener when its
     * alert is dismissed; reset and each new request clear it.
     */
    private SSError otpError = null;
    /**
     * Set by onPause and cleared at the end of onResume; while it is true,
     * startResendButtonCountDown keeps the current remaining times instead of restarting them.
     */
    private Boolean isEnterBackground = false;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private String isEnterBackgroundParam = "isEnterBackground";
    private String enterBackgroundCurrentTimeParam = "enterBackgroundCurrentTime";
    private String enterBackgroundCurrentTimeForResendButtonParam = "enterBackgroundCurrentTimeForResendButton";
    private String enterBackgroundPausedTimeParam = "enterBackgroundTimeToMinus";
    private String isValidOTPCountdownTimeoutParam = "isValidOTPCountdownTimeout";
    private String pacParam = "pac";

    /**
     * Snapshot taken in onPause: both remaining times plus the wall-clock moment of the pause,
     * used to subtract the time spent away.
     */
    private long currentTimeMiliSec, currentTimeMiliSecForResendButton, pausedTimeMiliSec;

    // UI Elements
    private TextView navigationBarTitle;
    private TextView lblMessage;
    private PinEntryEditText txtOTP;
    private TextView lblPAC;
    private TextView lblExpiredTimer;
    private TextView lblExpiredBefore;
    private TextView lblExpiredAfter;
    private TextView lblAgreement;
    private ImageButton btnBack;
    private Button btnResendOTP;
    private Button btnNext;
    private Button btnMask;
    private ViewGroup detailView;
    private View navigationBar;
    private LinearLayout headerView;
    private View contentView;
    private View divider;
    private ImageView imgBankLogo;

    /**
     * Payload type and error from the latest onSSActivityError, passed to
     * SSMobileWalletKitDidDismissScreen after a successful OTP; until an error arrives they are
     * the OTP type and null.
     */
    private SSMobileWalletKitPayloadType oaePayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP;
    private SSError oaeSSError;

    // Activity Call Back func
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated layout uses the chosen language.
        WalletKitViewControlManager.getInstance().setLocale(this); // handle for multi language
        setContentView(R.layout.activity_ssotp);

        if (savedInstanceState != null) {
            isEnterBackground = savedInstanceState.getBoolean(isEnterBackgroundParam);
            currentTimeMiliSec = savedInstanceState.getLong(enterBackgroundCurrentTimeParam);
            currentTimeMiliSecForResendButton = savedInstanceState.getLong(enterBackgroundCurrentTimeForResendButtonParam);
            pausedTimeMiliSec = savedInstanceState.getLong(enterBackgroundPausedTimeParam);
            pac = savedInstanceState.getString(pacParam);
            isValidOTPCountdownTimeout = savedInstanceState.getBoolean(isValidOTPCountdownTimeoutParam);

            // Restore the millisecond
            Long tempTimeMins = System.currentTimeMillis() - pausedTimeMiliSec;
            timeMiliSec = currentTimeMiliSec - tempTimeMins;
            timeMiliSecForResendButton = currentTimeMiliSecForResendButton - tempTimeMins;
        }

        // reset runs before initUI so pac is known before lblPAC is filled, and this activity is
        // registered before the timers start.
        reset();
        initUI();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves the onPause snapshot rather than the live counters, because onCreate recomputes
        // the live values from it.
        savedInstanceState.putBoolean(isEnterBackgroundParam, isEnterBackground);
        savedInstanceState.putLong(enterBackgroundCurrentTimeParam, currentTimeMiliSec);
        savedInstanceState.putLong(enterBackgroundCurrentTimeForResendButtonParam, currentTimeMiliSecForResendButton);
        savedInstanceState.putLong(enterBackgroundPausedTimeParam, pausedTimeMiliSec);
        savedInstanceState.putString(pacParam, pac);
        savedInstanceState.putBoolean(isValidOTPCountdownTimeoutParam, isValidOTPCountdownTimeout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen comes to the front, this re-registers it as the active context and
        // listener and drops any leftover dialog or loading view.
        reset();

        // Only after a pause: keep the typed text, reapply the locale, and re-run onCreate with no
        // bundle to re-inflate and rebind the views. isEnterBackground is still true during that
        // call, so the timers' running values survive; it is cleared only afterwards.
        if (isEnterBackground) {
            otp = txtOTP.getText().toString();

            WalletKitViewControlManager.getInstance().setLocale(WalletKitApplicationState.getInstance().getCurrentActiveContext());
            this.onCreate(null);

            isEnterBackground = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records remaining times and the pause moment; onCreate uses them if the system recreates
        // the activity with a saved bundle.
        isEnterBackground = true;
        currentTimeMiliSec = timeMiliSec;
        currentTimeMiliSecForResendButton = timeMiliSecForResendButton;
        pausedTimeMiliSec = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Cancels both timers so their tasks stop posting updates to a destroyed screen.
        if (otpExpiryTimer != null) {
            otpExpiryTimer.cancel();
        }
        if (resendButtonTimer != null) {
            resendButtonTimer.cancel();
        }
        super.onDestroy();
    }

    // Reset dialogs, loading view and the SSMobileWalletKit application state
    private void reset() {
        // The intent value is read only while pac is still null, so a restored value, or one
        // replaced after a resend, is not overwritten on later calls.
        if (pac == null) {
            pac = this.getIntent().getStringExtra("BIND_CARD_INTENT_PAC");
        }

        AlertDialogHandler.forceDismissAlertDialog();
        LoadingViewDialog.stopLoadingView();

        // Forgets the previous error so a later alert dismissal does not report it again.
        this.otpError = null;

        //Set current SSMobileWalletKit state.
        this.setSSWalletKitApplicationState();
    }

    /**
     * Sets this activity as the context and SSActivityListener held by WalletKitApplicationState;
     * backToCallerApp undoes both.
     */
    private void setSSWalletKitApplicationState() {
        //Set current active context
        WalletKitApplicationState.getInstance().setCurrentActiveContext(this);
        WalletKitApplicationState.getInstance().setActivityListener(this);
    }

    // Initial UI
    private void initUI() {

        // Must run first, because every later step uses the views it looks up.
        getUIElementVariables();

        // Handle isEnterBackground UI state
        if (otp != null) {
            this.txtOTP.setText(otp);
        }

        // After expiry the field is disabled, so focus is given only while the OTP is still valid.
        if (!isValidOTPCountdownTimeout) {
            txtOTP.focus();
        }

        lblPAC.setText(pac);

        // Disabled resend Button by default, NEXT button disable by default
        WalletKitViewControlManager.getInstance().setBtnEnabled(btnResendOTP, false);
        WalletKitViewControlManager.getInstance().setBtnEnabled(btnNext, false);

        // If reading the hide setting throws, the logo is shown.
        try {
            hideBankLogo(WalletKitUserDataHandler.getInstance().isHideBankLogo());
        } catch (SSError SSError) {
            hideBankLogo(false);
        }
        startCountDown();
        startResendButtonCountDown();
    }

    // Hide the bank logo. By default, show the bank logo image.
    private void hideBankLogo(boolean isHideLogo) {
        if (isHideLogo) {
            imgBankLogo.setVisibility(View.GONE);
        } else {
            imgBankLogo.setVisibility(View.VISIBLE);
            // Used when the stored locale cannot be read, which selects the Traditional Chinese
            // image below.
            String defaultLocale = "zh-Hant";

            try {
                defaultLocale = WalletKitUserDataHandler.getInstance().getUserDefaultLocale();
            } catch (Exception ex) {
            }

            // Any locale other than the two matched below keeps this default image; for example,
            // "en" keeps it and "zh_CN" switches to the _cn image.
            int logoImageResource = R.drawable.logo_cub_eng;

            if (defaultLocale.equals("zh-Hant")) { // "zh-Hant" is Traditional Chinese, otherwise English
                logoImageResource = R.drawable.logo_cub;
            } else if (defaultLocale.equals("zh_CN")) { // zh_CN = Simplified Chinese
                logoImageResource = R.drawable.logo_cub_cn;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), logoImageResource);
            imgBankLogo.setImageBitmap(bitmap);
        }
    }

    // Initial countdown timer
    private void startCountDown() {
        // Cancels any running expiry timer first, so two tasks never lower timeMiliSec at once.
        if (otpExpiryTimer != null) {
            otpExpiryTimer.cancel();
        }
        otpExpiryTimer = new Timer();

        TimerTask otpTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread; field changes and view updates are
                // posted to the UI thread.
                SSOTPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 600000 becomes 599000 on the first tick and shows "09:59" (9
                        // minutes; 599 − 540 = 59 seconds). The tick that reaches 0 shows "00:00",
                        // and the next one runs the expired branch.
                        if (timeMiliSec > 0) {
                            timeMiliSec = timeMiliSec - 1000;
                            time = String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(timeMiliSec),
                                    TimeUnit.MILLISECONDS.toSeconds(timeMiliSec) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMiliSec))
                            );
                            lblExpiredTimer.setText(time);

                            isValidOTPCountdownTimeout = false;
                        } else {
                            // OTP expired: show the resend message and lock the input
                            btnResendOTP.setVisibility(View.VISIBLE);
                            lblExpiredBefore.setText(getResources().getString(R.string.SSMOBILEWALLETKIT_OTP_LBL_RESEND));

                            lblExpiredBefore.setTextColor(ContextCompat.getColor(WalletKitAPI.getApplicationContext(), R.color.ssmobilewalletkit_general_red));
                            lblExpiredTimer.setVisibility(View.GONE);
                            lblExpiredAfter.setVisibility(View.GONE);

                            isValidOTPCountdownTimeout = true;

                            WalletKitViewControlManager.getInstance().setBtnEnabled(btnNext, false);

                            // This branch runs again on every tick after expiry. Because the field
                            // was just cleared, btnMaskOnClicked finds it empty and shows no
                            // alert.
                            clearTextField();
                            btnMaskOnClicked(null);
                            txtOTP.setEnabled(false);
                        }
                    }
                });
            }
        };

        // No initial delay: the first decrement happens immediately, then every 1000 ms.
        otpExpiryTimer.scheduleAtFixedRate(otpTask, 0, 1000);
    }

    /**
     * Also restarts the expiry countdown through startCountDown, so both timers start together.
     */
    private void startResendButtonCountDown() {
        if (resendButtonTimer != null)
            resendButtonTimer.cancel();

        // In the foreground both counters restart at ten minutes and ten seconds; during
        // onResume's rebuild the running values are kept.
        if (!isEnterBackground) {
            timeMiliSec = 600000;
            timeMiliSecForResendButton = 10000;
        }


        startCountDown();
        resendButtonTimer = new Timer();

        TimerTask resendBtnTask = new TimerTask() {
            @Override
            public void run() {
                SSOTPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 10000 drops to 9000 on the immediate first tick and reaches 0
                        // about nine seconds later. The next tick enables resend, about ten
                        // seconds after start, and each later tick enables it again until the
                        // timer is cancelled.
                        if (timeMiliSecForResendButton > 0) {
                            timeMiliSecForResendButton = timeMiliSecForResendButton - 1000;
                        } else {
                            WalletKitViewControlManager.getInstance().setBtnEnabled(btnResendOTP, true);
                        }
                    }
                });
            }
        };
        resendButtonTimer.scheduleAtFixedRate(resendBtnTask, 0, 1000);
    }

    /**
     * Called from initUI after each setContentView, because a re-inflated layout holds new view
     * objects.
     */
    private void getUIElementVariables() {
        //get all the UI elements
        this.lblMessage = (TextView) this.findViewById(R.id.otp_lbl_message);
        this.txtOTP = (PinEntryEditText) this.findViewById(R.id.otp_pin_entry);
        this.lblPAC = (TextView) this.findViewById(R.id.otp_lbl_pac);
        this.lblExpiredTimer = (TextView) this.findViewById(R.id.otp_lbl_expired_timer);
        this.lblExpiredBefore = (TextView) this.findViewById(R.id.otp_lbl_expired_msg_before);
        this.lblExpiredAfter = (TextView) this.findViewById(R.id.otp_lbl_expired_msg_after);
        this.navigationBar = this.findViewById(R.id.otp_navigation_view);
        this.headerView = (LinearLayout) this.findViewById(R.id.otp_header_view);
        this.contentView = this.findViewById(R.id.otp_main_layout);
        this.detailView = (ViewGroup) this.findViewById(R.id.otp_details_linear_layout);
        this.navigationBarTitle = (TextView) this.findViewById(R.id.otp_lbl_nav_title);
        this.lblAgreement = (TextView) this.findViewById(R.id.otp_lbl_agreement);
        this.divider = this.findViewById(R.id.view_divider);
        this.imgBankLogo = (ImageView) this.findViewById(R.id.otp_logo_cub);

        // Override Font - For Labels.
        this.lblPAC.setTag(1002);
        this.lblExpiredBefore.setTag(1002);
        this.lblExpiredAfter.setTag(1002);
        this.lblExpiredTimer.setTag(1002);

        // Override Font - For Text Fields. (Editable).
        this.txtOTP.setTag(1001);
        this.lblAgreement.setTag(1001);

        // Override Font - For Buttons
        this.btnBack = (ImageButton) this.findViewById(R.id.otp_btn_close);
        this.btnResendOTP = (Button) this.findViewById(R.id.otp_btn_resend);
        this.btnNext = (Button) this.findViewById(R.id.otp_btn_otp);
        this.btnMask = (Button) this.findViewById(R.id.bindcard_btn_mask);

        this.btnNext.setTag(1003);
        this.btnResendOTP.setTag(1004);

        // Listeners attach to the newly found txtOTP, so they are set again on every rebuild.
        initEditTextListener();

        //Apply Design elements for all the UI elements based on SSMobileWalletKitDesign
        WalletKitUtil.customized(
                WalletKitApplicationState.getInstance().getDesign(),
                this.navigationBar,
                this.navigationBarTitle,
                this.btnBack,
                this.contentView,
                this.headerView,
                this.detailView,
                this.lblPAC,
                this.lblExpiredTimer);
    }

    private void initEditTextListener() {
        if (txtOTP != null) {
            txtOTP.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // Validates without a popup once the pin field reports entry; a six-digit code
                    // enables Next unless the OTP has expired.
                    inputValidation(false);
                }
            });

            txtOTP.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Re-enables the mask button that btnMaskOnClicked disabled. Returning false
                    // lets the field still handle the touch.
                    btnMask.setEnabled(true);
                    return false;
                }
            });

            txtOTP.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is consumed here: it validates and hides the keyboard instead of
                    // leaving the screen.
                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        btnMaskOnClicked(null);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    // Clear the OTP field
    private void clearTextField() {
        txtOTP.clearText();
    }

    private void backToCallerApp() {
        // Hands the active context back to the design's parent activity and removes this listener
        // before finishing, so later callbacks no longer reach this screen.
        WalletKitApplicationState.getInstance().setCurrentActiveContext(WalletKitApplicationState.getInstance().getDesign().getParentActivity());
        WalletKitApplicationState.getInstance().setActivityListener(null);
        finish();
    }

    /**
     * Callers should check the return value in order to know if the validation has passed or not.
     *
     * @param forceShowAlert <code>boolean</code>Force show the alert dialog popup when the parameter true.
     * @return <code>boolean</code> A flag for the validation, false means some fields do not pass the validation.
     */
    private boolean inputValidation(boolean forceShowAlert) {
        String errorMsg = null;
        int errorMsgTag = 0;

        // An empty field gets tag 1 and never a popup; a non-empty length other than 6 gets tag 0
        // and a popup only when forced. Example: "123" with forceShowAlert true shows the
        // invalid-OTP alert, while "" never does.
        if (StringFormatUtil.isEmptyString(this.txtOTP.getText().toString())) {
            errorMsg = this.getResources().getString(R.string.SSMOBILEWALLETKIT_OTP_ERROR_MSG_EMPTY_OTP);
            errorMsgTag = 1;
        } else if (this.txtOTP.getText().toString().length() != 6) {
            errorMsg = this.getResources().getString(R.string.SSMOBILEWALLETKIT_OTP_ERROR_MSG_INVALID_OTP);
            errorMsgTag = 0;
        }

        if (errorMsg != null) {
            if (errorMsgTag == 0 && forceShowAlert) {
                // Only show the error pop up for an invalid (non-empty) OTP when the alert is forced
                String errorTitle = this.getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE);
                String errorBtnTitle = this.getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK);

                // The delegate is null, so dismissing this alert does not reach
                // alertDialogHandlerButtonDidClicked.
                AlertDialogHandler.showAlert(this,
                        null,
                        AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                        0,
                        errorTitle,
                        errorMsg,
                        errorBtnTitle,
                        null);
            }

            // Any failed check disables Next.
            WalletKitViewControlManager.getInstance().setBtnEnabled(btnNext, false);
        } else {
            UIUtil.dismissKeyboard(this);
            contentView.requestFocus();

            // Even a valid six-digit code cannot be submitted once the countdown has expired.
            if (isValidOTPCountdownTimeout) {
                WalletKitViewControlManager.getInstance().setBtnEnabled(btnNext, false);
            } else {
                WalletKitViewControlManager.getInstance().setBtnEnabled(btnNext, true);
            }
        }

        // True only when neither check set a message.
        return errorMsg == null;
    }

    // Actions
    public void btnMaskOnClicked(View sender) {
        // Hides the keyboard, validates with alerts allowed, then disables itself; touching txtOTP
        // enables it again.
        UIUtil.dismissKeyboard(this);
        contentView.requestFocus();
        inputValidation(true);
        btnMask.setEnabled(false);
    }

    // Navigation bar close btn listener
    public void btnCloseOnClicked(View sender) {
        // Order matters: backToCallerApp makes the parent activity the current context first, so
        // cancelBindCard receives that activity rather than this one.
        this.backToCallerApp();
        SSMobileWalletKit.cancelBindCard((Activity) WalletKitApplicationState.getInstance().getCurrentActiveContext());
    }

    /**
     * Time of the last accepted resend click, used for the 1000 ms debounce.
     */
    private long mResendLastClickTime = 0;
    public void btnResendOTPClicked(View sender) {
        long currentClickTime = System.currentTimeMillis();
        // Example: with a click accepted at 5000 ms, one at 5600 ms is ignored (600 < 1000) and
        // one at 6200 ms is accepted.
        if (currentClickTime - mResendLastClickTime < 1000) {
            return;
        }
        mResendLastClickTime = currentClickTime;

        this.otpError = null;

        WalletKitViewControlManager.getInstance().setBtnEnabled(btnResendOTP, false);

        this.clearTextField();
        lblExpiredBefore.setText(this.getResources().getString(R.string.SSMOBILEWALLETKIT_OTP_LBL_TIMER_BEFORE));
        lblExpiredTimer.setVisibility(View.VISIBLE);
        lblExpiredAfter.setVisibility(View.VISIBLE);
        // Restarts both countdowns; in the foreground they reset to 600000 and 10000 ms.
        // startCountDown runs here and again inside startResendButtonCountDown, each time
        // cancelling the previous timer.
        startCountDown();
        startResendButtonCountDown();

        LoadingViewDialog.startLoadingView(this, R.style.fade_in_out_animation, this.getResources().getString(R.string.SSMOBILEWALLETKIT_LOADING_VIEW_MSG_DEFAULT_MSG));

        OtpVO otpVO = new OtpVO();
        otpVO.setPac(pac);

        // Sends the current pac; onSSActivityResult handles the ResendOTP type by taking the new
        // pac from the returned intent.
        OtpModel.getInstance().performResendOTP(otpVO);

        clearTextField();
        // Re-enables input that expiry or an 8002 alert disabled.
        txtOTP.setEnabled(true);
    }

    /**
     * Separate debounce timestamp for Next, so a resend click does not block a submit.
     */
    private long mNextLastClickTime = 0;
    public void btnNextOnClicked(View sender) {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - mNextLastClickTime < 1000) {
            return;
        }
        mNextLastClickTime = currentClickTime;

        this.otpError = null;

        LoadingViewDialog.startLoadingView(this, R.style.fade_in_out_animation, this.getResources().getString(R.string.SSMOBILEWALLETKIT_LOADING_VIEW_MSG_DEFAULT_MSG));

        OtpVO otpVO = new OtpVO();
        otpVO.setPac(pac);
        // The text is read before clearTextField below empties the field.
        otpVO.setOtp(txtOTP.getText().toString());

        OtpModel.getInstance().performOTP(otpVO, SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP);

        // The field is emptied right after submitting, so a retry needs the code entered again.
        clearTextField();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from an activity launched from here ends this screen.
        finish();
    }

    @Override
    public void alertDialogHandlerButtonDidClicked(int requestCode, int tag) {
        // Alert tag 1003 (codes 8003/8004/8005) closes the screen. Tag 1004 (code 8002) stops the
        // resend countdown, enables resend at once, locks the field and resets the delay for the
        // next restart.
        if (tag == 1003) {
            this.backToCallerApp();
        } else if (tag == 1004) {
            if (resendButtonTimer != null) {
                resendButtonTimer.cancel();
            }

            WalletKitViewControlManager.getInstance().setBtnEnabled(btnResendOTP, true);
            txtOTP.setEnabled(false);
            timeMiliSecForResendButton = 10000;
        }

        // For every alert using this delegate, Next is disabled and any stored business error is
        // reported: onError first, then onErrorDialogDismissed.
        WalletKitViewControlManager.getInstance().setBtnEnabled(btnNext, false);

        if (this.otpError != null) {
            WalletKitApplicationState.getInstance().getBindCardListener().onError(otpError);
            WalletKitApplicationState.getInstance().getBindCardListener().onErrorDialogDismissed(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP, this.otpError);
        }
    }

    @Override
    public void onSSActivityResult(SSMobileWalletKitPayloadType oaePayloadType, Intent data) {
        // OTP success closes the screen and reports dismissal with the last stored payload type
        // and error.
        if (oaePayloadType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP) {
            this.backToCallerApp();

            WalletKitApplicationState.getInstance().getBindCardListener().SSMobileWalletKitDidDismissScreen(this.oaePayloadType, this.oaeSSError);
        } else if (oaePayloadType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeResendOTP) {
            // When data is null, pac and the label stay unchanged.
            if (data != null) {
                pac = data.getStringExtra("BIND_CARD_INTENT_PAC");
                lblPAC.setText(pac);
            }
        }
        // The loading view started by the Next or Resend click is stopped whichever type arrived.
        LoadingViewDialog.stopLoadingView();
    }

    @Override
    public void onSSActivityError(SSMobileWalletKitPayloadType oaePayloadType, SSError SSError) {
        // Stored for every error, including non-business ones, which get no dialog here.
        this.oaePayloadType = oaePayloadType;
        this.oaeSSError = SSError;

        if (SSError != null) {
            // Only business errors are shown, and only they are kept in otpError for reporting
            // when the alert closes.
            if (SSError.getType() == SSErrorType.SSErrorTypeBusiness) {
                this.otpError = SSError;

                //Checking for empty exception String.
                if (StringFormatUtil.isEmptyString(SSError.getMessage())) {
                    String message = WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG);
                    SSError.setMessage(message);
                }

                // Example: message "Service busy" with code "8002" becomes "Service busy[8002]".
                SSError.setMessage(SSError.getMessage() + "[" + SSError.getCode() + "]");

                if (!StringFormatUtil.isEmptyString(SSError.getCode())) {
                    // Codes 8003, 8004 and 8005 use alert tag 1003, and 8002 uses 1004;
                    // alertDialogHandlerButtonDidClicked reads these tags. Any other code uses tag
                    // 0.
                    if (SSError.getCode().equalsIgnoreCase("8004")
                            || SSError.getCode().equalsIgnoreCase("8005")
                            || SSError.getCode().equalsIgnoreCase("8003")) {

                        // Shown on the registered active context rather than directly on this
                        // activity.
                        AlertDialogHandler.showAlert(
                                WalletKitApplicationState.getInstance().getCurrentActiveContext(),
                                this,
                                AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                                1003,
                                WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
                                SSError.getMessage(),
                                WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),
                                null);
                    } else if (SSError.getCode().equalsIgnoreCase("8002")) {

                        AlertDialogHandler.showAlert(
                                WalletKitApplicationState.getInstance().getCurrentActiveContext(),
                                this,
                                AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                                1004,
                                WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
                                SSError.getMessage(),
                                WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),
                                null);
                    } else {

                        String errorTitle = this.getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE);
                        String errorBtnTitle = this.getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK);

                        AlertDialogHandler.showAlert(
                                this,
                                this,
                                AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                                0,
                                errorTitle,
                                SSError.getMessage(),
                                errorBtnTitle,
                                null);
                    }
                } else {
                    // Without a code, the message is shown with tag 0, so closing it only disables
                    // Next and reports the error.
                    String errorMsg = SSError.getMessage();
                    String errorTitle = this.getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE);
                    String errorBtnTitle = this.getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK);

                    AlertDialogHandler.showAlert(
                            this,
                            this,
                            AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                            0,
                            errorTitle,
                            errorMsg,
                            errorBtnTitle,
                            null);
                }
            }
        }

        // Stopped whether or not an alert was shown.
        LoadingViewDialog.stopLoadingView();
    }

    @Override
    public void onSSActivityDismiss() {
        // Closes the screen and returns the active context to the parent before stopping the
        // loading view.
        this.backToCallerApp();
        LoadingViewDialog.stopLoadingView();
    }
}
