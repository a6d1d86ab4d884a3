/*
 * Collects a card number, expiry date and CVV, checks them as they are typed, and sends them as a
 * card-binding request. Three text watchers reformat each field as the user types, and they share
 * the flag isInputValidationRequire with the focus and IME-action handlers so that a field just
 * checked is not checked again on blur. Pressing Next builds a BindCardVO and hands it to
 * BindCardModel. The result comes back through the SSActivityListener callbacks, which open the
 * ACS or OTP screen, call the OTP API directly, or show an error alert. Lifecycle state is kept in
 * WalletKitApplicationState, which this activity sets as the current context and listener, and
 * backToCallerApp restores that state to the parent activity.
 */
package my.com.elnefen.SSMobileWalletKit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.ui.UIUtil;
import my.com.elnefen.SSMobileUtilEngine.common.DateUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKit;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.BindCardModel;
import my.com.elnefen.SSMobileWalletKit.integration.internal.model.OtpModel;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandler;
import my.com.elnefen.SSMobileWalletKit.ui.internal.AlertDialogHandlerDelegate;
import my.com.elnefen.SSMobileWalletKit.ui.internal.CustomClearableEditText;
import my.com.elnefen.SSMobileWalletKit.ui.internal.LoadingViewDialog;
import my.com.elnefen.SSMobileWalletKit.ui.internal.SSActivityListener;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitViewControlManager;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;
import my.com.elnefen.SSMobileWalletKit.vo.internal.BindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.internal.OtpVO;

/**
 * Card entry screen that is registered as the wallet kit's active context and listener while it is
 * shown. One class is the focus listener for the content view and for all three text fields, and
 * the alert delegate for error dialogs.
 */
public class SSBindCardActivity extends Activity
        implements SSActivityListener, CustomClearableEditText.CustomClearableEditTextOnFocusChangeListener, AlertDialogHandlerDelegate, View.OnFocusChangeListener {
    private TextView lblCardNo = null;
    private TextView lblCardExpiredDate = null;
    private TextView lblCardCVV = null;
    private ImageView imgPANValid = null;
    private ImageButton btnBack = null;
    private Button btnMask = null;

    private CustomClearableEditText txtCardNo = null;
    private CustomClearableEditText txtCardExpiredDate = null;
    private CustomClearableEditText txtCardCVV = null;
    private TextView lblCardNoError = null;
    private TextView lblCardExpiredDateError = null;
    private TextView lblCardCVVError = null;

    private TextView lblAgreement = null;
    private TextView lblPoweredBy = null;
    private TextView navigationBarTitle = null;

    private CustomClearableEditText selectedTextView=null;
    /**
     * Holds the card number, expiry and CVV fields in that order, and full-form validation walks
     * them in this order.
     */
    private List<CustomClearableEditText> arrTextFields = null;
    private Button btnNext = null;
    private Button btnCamera = null;

    /**
     * Blur validation in onFocusChange runs only while this is true. The expiry and CVV watchers
     * set it to false after a passing check, and the IME handler sets it to false after
     * validating, so losing focus right afterwards does not validate the same field again.
     */
    private boolean isInputValidationRequire = true;
    /**
     * Set by btnNextOnClicked just before it calls btnMaskOnClicked, so that the mask handler
     * clears the flag and skips its own full validation for that click.
     */
    private boolean isNextOnClicked = false;
    //Flag for getting from ssocrActivity
    private boolean isFirstFromOCR = false;

    /**
     * True from onPause until the next onResume has rebuilt the screen. It is saved in the
     * instance state so that a recreated activity does not apply the launch extras again.
     */
    private boolean isEnterBackground = false;
    /**
     * Bundle key used to save and restore isEnterBackground.
     */
    private String isEnterBackgroundParam = "isEnterBackground";

    /**
     * Business error from the last bind attempt. It is reported to the bind card listener when the
     * user dismisses the alert, and it is cleared by reset and by each Next click.
     */
    private SSError bindCardError=null;

    //Layout
    private View contentView = null;
    private View navigationBar = null;
    private ViewGroup detailView = null;
    private LinearLayout headerView = null;
    private View reminderView=null;
    private View divider = null;

    private ImageView imgBankLogo = null;

    private SSMobileWalletKitPayloadType oaePayloadType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard;
    private SSError oaeSSError=null;

    public SSBindCardActivity() {
        super();
    }

    /**
     * Static, so it is shared by all instances and stays set after this activity finishes. It
     * receives camera button presses.
     */
    private static SSBindCardDelegate delegate = null;
    public static  void setDelegate(SSBindCardDelegate ssOCRDelegate) {
        delegate = ssOCRDelegate;
    }
    /**
     * Returns null while the delegate activity is finishing. The cast requires the delegate to be
     * an Activity.
     */
    private static  SSBindCardDelegate getDelegate() {
        if (delegate!=null&&((Activity)delegate).isFinishing()) {
            return null;
        }
        return delegate;
    }


    /**
     * Builds the screen and, on a fresh launch with extras, prefills the card number and expiry
     * from BIND_CARD_INTENT_PAC and BIND_CARD_INTENT_EXPIRY_DATE. onResume also calls this with a
     * null bundle to rebuild the views after the app returns from the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WalletKitViewControlManager.getInstance().setLocale(this);
        setContentView(R.layout.activity_ssbind_card);

        setSSWalletKitApplicationState();
        getUIElementVariables();

        // Runs after layout so that the CVV label's line count is known. For each line beyond the
        // first, a newline is prepended to the expiry label to keep the two columns level. For
        // example, a CVV label wrapped onto 2 lines gets one "\n" added to the expiry label.
        lblCardCVV.post(new Runnable() {
            @Override
            public void run() {
                int maxLinesAtPortrait = 1;
                for (int i = maxLinesAtPortrait; i < lblCardCVV.getLineCount(); i++) {
                    lblCardExpiredDate.setText("\n" + lblCardExpiredDate.getText());
                }
            }
        });

        // A restored true flag skips the extras block below, so prefilled values are applied only
        // on the first creation.
        if(savedInstanceState != null) {
            isEnterBackground=savedInstanceState.getBoolean(isEnterBackgroundParam);
        }

        if (!isEnterBackground){
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Keeps reset, in this onCreate and in the first onResume, from clearing the
                // prefilled fields. onResume sets the flag back to false, so later resumes clear
                // the fields.
                isFirstFromOCR=true;

                String pan = extras.getString("BIND_CARD_INTENT_PAC");
                if(pan!=null){
                    // Splits the digits into groups of four for display. For example,
                    // "4111111111111111" becomes "4111 1111 1111 1111", and everything after index
                    // 12 goes into the last group. setText runs the card number watcher, which
                    // validates the field.
                    pan=pan.substring(0,4)+" "+pan.substring(4,8)+" "+pan.substring(8,12)+" "+pan.substring(12,pan.length());
                    this.txtCardNo.setText(pan);
                }

                String expiryDate = extras.getString("BIND_CARD_INTENT_EXPIRY_DATE");
                if(expiryDate!=null){
                    // Inserts the slash after the month, so "1225" becomes "12/25" before it
                    // reaches the expiry watcher.
                    expiryDate=expiryDate.substring(0,2)+"/"+expiryDate.substring(2,expiryDate.length());
                    //make date field as first responder for field validation
                    txtCardExpiredDate.requestFocus();
                    txtCardExpiredDate.setText(expiryDate);
                }
                // Shows the valid-PAN tick and hides the camera button once the prefilled number
                // is present and its error label is hidden.
                setImgPanValidAndBtnCameraVisibility();
            }
        }

        // Clears the fields unless they were just prefilled, closes any alert or loading view, and
        // registers this activity again as the active context and listener.
        reset();
    }

    /**
     * Saves only the background flag. The field contents are not put in the bundle.
     */
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putBoolean(isEnterBackgroundParam,isEnterBackground);
    }


    /**
     * The first resume after a prefilled launch keeps the prefilled text, because isFirstFromOCR
     * is still true when reset runs. After that, the flag is cleared so later resumes wipe the
     * fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reset();
        isFirstFromOCR=false;
        // When returning from the background, the locale is applied from the stored active context
        // and onCreate(null) inflates the layout again and binds every view again. The null bundle
        // keeps the flag true, so the extras are skipped and reset clears the new fields. The flag
        // is then cleared.
        if(isEnterBackground) {
            WalletKitViewControlManager.getInstance().setLocale(WalletKitApplicationState.getInstance().getCurrentActiveContext());
            onCreate(null);
            isEnterBackground=false;
        }
    }

    /**
     * Marks that the screen left the foreground, so the next onResume rebuilds it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isEnterBackground=true;
    }


    /**
     * Order matters here: fields are cleared while the old validation state still exists, then
     * open dialogs are closed, the stored error is dropped and this activity is registered again.
     */
    private void reset(){
        if(!this.isFirstFromOCR) {
            clearTextFields();
        }
        // Dismisses any alert and loading view still open from an earlier bind attempt.
        AlertDialogHandler.forceDismissAlertDialog();
        LoadingViewDialog.stopLoadingView();

        bindCardError=null;
        setSSWalletKitApplicationState();
    }

    /**
     * Makes this activity the context and SSActivityListener that the wallet kit reports to, so
     * bind results reach onSSActivityResult and onSSActivityError below.
     */
    private void setSSWalletKitApplicationState(){
        WalletKitApplicationState.getInstance().setCurrentActiveContext(this);
        //Set SSWalletKitApplicationState activity listener to this activity
        WalletKitApplicationState.getInstance().setActivityListener(this);
    }

    /**
     * Looks up every view, tags, orders and wires the text fields, hides the errors, applies the
     * bank logo and reminder settings, and then applies the design. It must run after
     * setContentView, because every field here comes from findViewById.
     */
    private  void getUIElementVariables() {

        lblCardNo = (TextView) findViewById(R.id.bindcard_lbl_card_no);
        lblCardExpiredDate= (TextView) findViewById(R.id.bindcard_lbl_card_expired);
        lblCardCVV= (TextView) findViewById(R.id.bindcard_lbl_card_cvv);
        imgPANValid = (ImageView) findViewById(R.id.bindcard_img_pan_valid);

        txtCardNo = (CustomClearableEditText)findViewById(R.id.bindcard_txt_card_no);
        txtCardExpiredDate = (CustomClearableEditText)findViewById(R.id.bindcard_txt_card_expired);
        txtCardCVV = (CustomClearableEditText)findViewById(R.id.bindcard_txt_card_cvv);

        // Gives each field the clear-button and background drawables used by the custom edit text.
        txtCardNo.setCustomClearableEditTextUI(getResources().getDrawable(R.drawable.btn_clear),getResources().getDrawable(R.drawable.edit_text_bg));
        txtCardExpiredDate.setCustomClearableEditTextUI(getResources().getDrawable(R.drawable.btn_clear),getResources().getDrawable(R.drawable.edit_text_bg));
        txtCardCVV.setCustomClearableEditTextUI(getResources().getDrawable(R.drawable.btn_clear),getResources().getDrawable(R.drawable.edit_text_bg));

        lblCardNoError = (TextView) findViewById(R.id.bindcard_lbl_card_no_error);
        lblCardExpiredDateError =(TextView) findViewById(R.id.bindcard_lbl_card_expired_error);
        lblCardCVVError =(TextView) findViewById(R.id.bindcard_lbl_card_cvv_error);

        navigationBarTitle = (TextView) findViewById(R.id.bindcard_lbl_nav_title);

        lblAgreement = (TextView) findViewById(R.id.bindcard_lbl_agreement);
        lblPoweredBy = (TextView) findViewById(R.id.bindcard_lbl_poweredby);

        //Layout
        navigationBar = findViewById(R.id.bindcard_navigation_view);
        headerView= (LinearLayout) findViewById(R.id.bindcard_header_view);
        contentView = findViewById(R.id.bindcard_main_layout);
        detailView= (ViewGroup) findViewById(R.id.bindcard_details_linear_layout);
        divider = findViewById(R.id.view_divider);
        imgBankLogo= (ImageView) findViewById(R.id.bindcard_logo_cub);
        reminderView= findViewById(R.id.bindcard_reminder_view);

        // When the content view gains focus, onFocusChange validates the whole form. This is how
        // tapping outside the fields, or the CVV IME action, triggers full validation.
        contentView.setOnFocusChangeListener(this);
        btnBack = (ImageButton) findViewById(R.id.bindcard_btn_back);
        btnMask = (Button) findViewById(R.id.bindcard_btn_mask);
        btnNext =(Button) findViewById(R.id.bindcard_btn_next);
        btnCamera =(Button) findViewById(R.id.bindcard_btn_camera);

        //Style tags used when customizing the views
        lblAgreement.setTag(1001);
        lblPoweredBy.setTag(1001);
        lblCardExpiredDateError.setTag(1001);
        lblCardNoError.setTag(1001);
        lblCardCVVError.setTag(1001);
        btnCamera.setTag(1001);
        btnNext.setTag(1003);

        //Add all textfields into a list
        this.arrTextFields = new ArrayList<CustomClearableEditText>();
        this.arrTextFields.add(this.txtCardNo);
        this.arrTextFields.add(this.txtCardExpiredDate);
        this.arrTextFields.add(this.txtCardCVV);

        //Init EditText Listener
        initEditTextListener();
        hideAllErrors();

        // If the user data lookup throws an SSError, the logo is shown.
        try {
            hideBankLogo(WalletKitUserDataHandler.getInstance().isHideBankLogo());
        } catch (SSError ssError) {
            hideBankLogo(false);
        }

        // If the user data lookup throws an SSError, the reminder is hidden. This is the opposite
        // default from the logo.
        try {
            hideReminder(WalletKitUserDataHandler.getInstance().isHideReminder());
        } catch (SSError ssError) {
            hideReminder(true);
        }

        // Applies the stored design's styling to the navigation bar, title, back button and layout
        // containers. The last two view arguments are passed as null.
        WalletKitUtil.customized(WalletKitApplicationState.getInstance().getDesign(), navigationBar, this.navigationBarTitle, btnBack, contentView, headerView, detailView, null, null);
    }

    /**
     * Hides the logo, or shows it and picks the drawable for the user's locale.
     */
    private void hideBankLogo(boolean isHideBankLogo){
        if(isHideBankLogo){
            imgBankLogo.setVisibility(View.GONE);
        }
        else {
            imgBankLogo.setVisibility(View.VISIBLE);
            // Fallback used when the locale lookup throws, so that case gets the zh-Hant logo.
            String currentLanguage = "zh-Hant";
            try {
                currentLanguage = WalletKitUserDataHandler.getInstance().getUserDefaultLocale();
            } catch (Exception ignored) {
            }
            // "zh-Hant" selects logo_cub, "zh_CN" selects logo_cub_cn, and any other value keeps
            // logo_cub_eng.
            int logo = R.drawable.logo_cub_eng;
            if (currentLanguage.equals("zh-Hant"))
                logo = R.drawable.logo_cub;
            else if (currentLanguage.equals("zh_CN"))
                logo = R.drawable.logo_cub_cn;
            Bitmap bMap = BitmapFactory.decodeResource(getResources(), logo);
            imgBankLogo.setImageBitmap(bMap);
        }
    }

    private void hideReminder(boolean isHideReminder){
        if(isHideReminder){
            reminderView.setVisibility(View.GONE);
        }
        else {
            reminderView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllErrors(){
        this.lblCardNoError.setVisibility(View.GONE);
        this.lblCardExpiredDateError.setVisibility(View.GONE);
        this.lblCardCVVError.setVisibility(View.GONE);
    }

    /**
     * clear textfields text
     */
    private void clearTextFields(){
        // Each setText runs that field's text watcher, so clearing also runs validation with
        // errors hidden for the cleared field.
        this.txtCardNo.setText("");
        this.txtCardExpiredDate.setText("");
        this.txtCardCVV.setText("");
        // Next stays disabled until a later validation finds all three fields valid.
        WalletKitViewControlManager.getInstance().setBtnEnabled(this.btnNext,false);
    }

    /**
     * Wires focus, IME-action, text and key listeners for the three fields. Each field gets its
     * own editor-action listener instance, and all of them branch on which view fired.
     */
    private  void initEditTextListener() {
        this.txtCardNo.setCustomClearableEditTextOnFocusChangeListener(this);
        this.txtCardExpiredDate.setCustomClearableEditTextOnFocusChangeListener(this);
        this.txtCardCVV.setCustomClearableEditTextOnFocusChangeListener(this);

        this.txtCardNo.setOnEditorActionListener(editTextOnEditorActionListener());
        this.txtCardExpiredDate.setOnEditorActionListener(editTextOnEditorActionListener());
        this.txtCardCVV.setOnEditorActionListener(editTextOnEditorActionListener());

        // Keeps the card number grouped as four digits and a space, and validates it silently
        // after each edit.
        this.txtCardNo.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //Hide pan valid image
                btnCamera.setVisibility(View.VISIBLE);
                imgPANValid.setVisibility(View.GONE);
                lblCardNoError.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forces a space at every index where (i+1) % 5 == 0, that is at indexes 4, 9 and
                // 14, and deletes any space at any other index. For example, typing "12345" gives
                // the space-free "12345" at index 4, so a space is inserted and the text becomes
                // "1234 5". Editing s calls this watcher again, and that nested pass finds the
                // text already well formed.
                for(int i = 1; i < s.length(); i++) {
                    int nextIndex=i + 1;
                    if (nextIndex % 5 == 0 && s.charAt(i) != space) {
                        s.insert(i, String.valueOf(space));
                    }
                    else if((nextIndex%5) > 0 && s.charAt(i) == space) {
                        s.delete(i, nextIndex);
                    }
                }
                // Re-arms blur validation for the card number. The call passes false so that no
                // error is shown while typing for this field, although the full-form pass inside
                // inputValidation can show errors on the other fields.
                isInputValidationRequire=true;
                inputValidation(txtCardNo, false);
            }
        });

        // When a delete key is released and the character before the cursor is a space, the cursor
        // is moved before that space. The next delete then removes a digit instead of the
        // separator that the watcher would put back.
        txtCardNo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        int e = txtCardNo.getSelectionEnd();
                        Editable text = new SpannableStringBuilder(txtCardNo.getText());
                        if(e >0) {
                            // For example, deleting the 5 in "1234 5" leaves "1234 " with the
                            // cursor at 5. charAt(4) is a space, so the cursor moves to 4.
                            if(text.charAt(e - 1) == ' ') {
                                txtCardNo.setSelection(e - 1);
                            }
                        }
                    }
                }
                // Returns false so that the key event still reaches the edit text and does its
                // normal deletion.
                return false;
            }
        });

        // Adds and removes the MM/yy slash as the user types, and moves focus to the CVV once the
        // date is complete or passes validation.
        this.txtCardExpiredDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String dateInput = s.toString();
                // count > before means characters were added, and any other edit is treated as a
                // deletion. Calling setText inside onTextChanged runs this watcher again with the
                // new text.
                if(count> before) {
                    if(dateInput.length() ==2 ){
                        dateInput += "/";
                        txtCardExpiredDate.setText(dateInput);
                        txtCardExpiredDate.setSelection(txtCardExpiredDate.getText().length());
                    }else if(dateInput.length() >=4 && dateInput.charAt(2) != '/') {
                        dateInput = dateInput.substring(0, 2) + "/" + dateInput.substring(2, 4);
                        txtCardExpiredDate.setText(dateInput);
                    }
                }else{
                    // A deletion starting at index 2 removed the slash. The last remaining
                    // character is removed as well, so for example "12/" after backspace goes from
                    // "12" to "1", and the cursor is placed at the end.
                    if(start==2){
                        dateInput = dateInput.substring(0, dateInput.length() - 1);
                        txtCardExpiredDate.setText(dateInput);
                        txtCardExpiredDate.setSelection(txtCardExpiredDate.getText().length());
                    }
                }
                lblCardExpiredDateError.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // inputValidation returns true when the form or this field is valid, so true here
                // means that the date passed. The check is marked done so that losing focus does
                // not repeat it, and focus moves to the CVV.
                boolean hasError=inputValidation(txtCardExpiredDate,false);
                if(hasError==true) {
                    isInputValidationRequire = false;
                    txtCardCVV.requestFocus();
                }else{
                    // An invalid date that still has four digits, such as "13/25", also moves
                    // focus on. The flag stays true so that blur validation will show its error.
                    if(s.toString().replace("/", "").length()==4){
                        txtCardCVV.requestFocus();
                    }
                    isInputValidationRequire=true;
                }
            }
        });

        // Hides the CVV error while typing. Once the CVV checks out, the keyboard closes and the
        // content view takes focus, which runs full-form validation.
        this.txtCardCVV.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                lblCardCVVError.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // True means valid. Focusing the content view fires onFocusChange, which validates
                // every field with errors shown.
                boolean hasError=inputValidation(txtCardCVV, false);
                if(hasError==true) {
                    isInputValidationRequire = false;
                    UIUtil.dismissKeyboard((Activity)WalletKitApplicationState.getInstance().getCurrentActiveContext());
                    contentView.requestFocus();
                }else{
                    isInputValidationRequire=true;
                }
            }
        });
    }

    /**
     * IME action handler shared by the three fields. It validates the field that fired with errors
     * shown, moves focus card number, expiry, CVV, content view in that order, and always consumes
     * the action.
     */
    private TextView.OnEditorActionListener editTextOnEditorActionListener(){
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.equals(txtCardNo)) {
                    inputValidation(txtCardNo, true);
                    txtCardExpiredDate.requestFocus();
                }else if (v.equals(txtCardExpiredDate)){
                    // Validation is skipped if the text watcher has already validated this field.
                    // The flag is then cleared so the focus change that follows does not repeat
                    // it.
                    if(isInputValidationRequire) {
                        inputValidation(txtCardExpiredDate, true);
                        isInputValidationRequire=false;
                    }
                    txtCardCVV.requestFocus();
                }else if (v.equals(txtCardCVV)){
                    if(isInputValidationRequire) {
                        inputValidation(txtCardCVV, true);
                        isInputValidationRequire=false;
                    }
                    UIUtil.dismissKeyboard((Activity)WalletKitApplicationState.getInstance().getCurrentActiveContext());
                    contentView.requestFocus();
                }
                // Returning true consumes the action, so the keyboard's default next or done
                // behaviour does not also run.
                return true;
            }
        };
    }

    /**
     * With a null field, every field is validated, Next is enabled only when all pass, and the
     * return value is true when all pass. With a field given, every field is first checked with
     * errors shown. If all pass, Next is enabled and true is returned. Otherwise the given field
     * is checked again with isShowError, and if it fails, Next is disabled and false is returned.
     */
    private boolean inputValidation(CustomClearableEditText editText, boolean isShowError) {
        boolean result=false;
        //Run field validation
        if(editText ==null) {
            // Errors are cleared first so that only fields that fail in this pass show one. Here
            // result means that some field failed, and it is inverted on return.
            hideAllErrors();
            for (CustomClearableEditText customClearableEditText: this.arrTextFields){
                boolean curResult=inputValidationImpl(customClearableEditText, isShowError);
                if(curResult==false) result=true;
            }
            if(result==false) {
                WalletKitViewControlManager.getInstance().setBtnEnabled(this.btnNext,true);
            }
            else {
                WalletKitViewControlManager.getInstance().setBtnEnabled(this.btnNext,false);
            }
            return !result;
        }
        else{
            // The error label of the field being checked is hidden first. The all-fields pass
            // below may show it again if that field is invalid and not empty.
            if (editText == this.txtCardNo) {
                this.lblCardNoError.setVisibility(View.GONE);
            }else if (editText == this.txtCardExpiredDate) {
                this.lblCardExpiredDateError.setVisibility(View.GONE);
            }else if (editText == this.txtCardCVV){
                this.lblCardCVVError.setVisibility(View.GONE);
            }

            //Perform validation to all fields first
            boolean hasError=false;
            // This pass always shows errors, even when the caller passed isShowError as false. As
            // a result, typing in one field can reveal errors on the others.
            for (CustomClearableEditText customClearableEditText: this.arrTextFields){
                boolean hasValidatedError = !this.inputValidationImpl(customClearableEditText, true);
                //At least one field is invalid
                if (hasValidatedError) {
                    hasError = true;
                }
            }
            //If no error for all fields...
            if(hasError==false) {
                WalletKitViewControlManager.getInstance().setBtnEnabled(this.btnNext,true);
                return true;
            }
            //If some field has error
            else {
                // Re-checks only the requested field with the caller's flag. With false, its error
                // label is hidden even though the pass above may have shown it.
                result=inputValidationImpl(editText, isShowError);
                //If specified field is valid
                if(result==true) {
                    return result;
                }
                //If there has error, then disable next button
                else{
                    WalletKitViewControlManager.getInstance().setBtnEnabled(this.btnNext,false);
                    return result;
                }
            }
        }
    }

    /**
     * Returns true when the field is valid. An error message is shown only when isShowError is
     * true and the field is not empty, and the card number's failure or success also toggles the
     * tick and the camera button.
     */
    private boolean inputValidationImpl(CustomClearableEditText editText, boolean isShowError) {
        String strValue = editText.getText().toString();
        String strNoSpace;
        TextView outputError= null;
        String errorMessage=null;

        boolean isEmptyField=false;

        if(editText==this.txtCardNo)
        {
            // Spaces are removed before the empty check and the card-number format check, so "4111
            // 1111" is checked as "41111111".
            strNoSpace=strValue.replace(" ", "");
            outputError=this.lblCardNoError;
            if (StringFormatUtil.isEmptyString(strNoSpace)) {
                isEmptyField=true;
                errorMessage=getResources().getString(R.string.SSMOBILEWALLETKIT_BINDCARD_ERROR_MSG_EMPTY_PAN);
            }
            else{
                if(!StringFormatUtil.checkCreditCardNumberFormat(strNoSpace))
                {
                    errorMessage=getResources().getString(R.string.SSMOBILEWALLETKIT_BINDCARD_ERROR_MSG_INVALID_PAN);
                }
            }
        }
        else if(editText==this.txtCardExpiredDate)
        {
            strNoSpace=strValue.replace("/", "");
            outputError=this.lblCardExpiredDateError;
            if (StringFormatUtil.isEmptyString(strNoSpace)) {
                isEmptyField=true;
                errorMessage=getResources().getString(R.string.SSMOBILEWALLETKIT_BINDCARD_ERROR_MSG_EMPTY_EXPIRY_DATE);
            }
            else{
                // After the slash is removed, the date must be exactly four characters, parse as
                // MMyy and not be expired. For example, "12/25" is checked as "1225".
                if(strNoSpace.length()!=4||!DateUtil.checkDateFormat(strNoSpace, "MMyy"))
                {
                    errorMessage=getResources().getString(R.string.SSMOBILEWALLETKIT_BINDCARD_ERROR_MSG_INVALID_EXPIRY_DATE);
                }
                else if(DateUtil.isDateExpired(strNoSpace, "MMyy")){
                    errorMessage=getResources().getString(R.string.SSMOBILEWALLETKIT_BINDCARD_ERROR_MSG_INVALID_EXPIRY_DATE);
                }
            }
        }
        else if(editText==this.txtCardCVV)
        {
            outputError=this.lblCardCVVError;
            // An empty CVV also fails the length check below, so its message is replaced by the
            // invalid-CVV text. isEmptyField stays true, so no message is shown for an empty CVV.
            if (StringFormatUtil.isEmptyString(strValue)) {
                isEmptyField=true;
                errorMessage=getResources().getString(R.string.SSMOBILEWALLETKIT_BINDCARD_ERROR_MSG_EMPTY_CVV);
            }
            // A CVV must be exactly three characters and numeric, so "12" and "12a" both fail.
            if((strValue.length()!=3||!StringFormatUtil.checkNumericFormat(strValue))) {
                errorMessage=getResources().getString(R.string.SSMOBILEWALLETKIT_BINDCARD_ERROR_MSG_INVALID_CVV);
            }
        }

        //Input Invalid
        if(errorMessage !=null) {
            //Show Errors
            if(isShowError==false) {
                outputError.setVisibility(View.GONE);
            }
            //Show error in textfield only when it is not empty
            else if (!isEmptyField) {
                outputError.setText(errorMessage);
                outputError.setVisibility(View.VISIBLE);
            }

            // An invalid card number hides the valid tick and brings back the camera button.
            if(editText==this.txtCardNo){
                imgPANValid.setVisibility(View.GONE);
                btnCamera.setVisibility(View.VISIBLE);
            }
            return false;
        }
        //Hide Errors
        outputError.setVisibility(View.GONE);
        // Runs after any field passes, not only the card number. It shows the PAN tick whenever
        // the card number has text and its error label is not visible.
        setImgPanValidAndBtnCameraVisibility();
        return true;
    }

    /**
     * Gives the active context back to the parent activity from the design, removes this activity
     * as listener, and finishes.
     */
    private void backToCallerApp(){
        WalletKitApplicationState.getInstance().setCurrentActiveContext(WalletKitApplicationState.getInstance().getDesign().getParentActivity());
        WalletKitApplicationState.getInstance().setActivityListener(null);
        finish();
    }

    /**
     * Only ever shows the tick. Hiding it is left to the card number's text watcher and to failed
     * validation.
     */
    private void setImgPanValidAndBtnCameraVisibility(){
        //If no false message appeared, then show the PAN valid and hide camera
        if (txtCardNo.getText().length()!=0&&this.lblCardNoError.getVisibility()!=View.VISIBLE) {
            imgPANValid.setVisibility(View.VISIBLE);
            btnCamera.setVisibility(View.GONE);
        }
    }

    /**
     * backToCallerApp runs first, so the context passed to cancelBindCard is already the parent
     * activity.
     */
    public void btnBackOnClicked(View view){
        backToCallerApp();
        SSMobileWalletKit.cancelBindCard((Activity)WalletKitApplicationState.getInstance().getCurrentActiveContext());
    }

    /**
     * Closes the keyboard and moves focus to the content view. If the content view actually gains
     * focus, onFocusChange also validates the form.
     */
    public void btnMaskOnClicked(View view){
        UIUtil.dismissKeyboard((Activity)WalletKitApplicationState.getInstance().getCurrentActiveContext());
        contentView.requestFocus();
        // The explicit full validation is skipped once for a Next click, and the flag is consumed
        // here.
        if(isNextOnClicked==true) {
            isNextOnClicked=false;
        }
        else {
            inputValidation(null, true);
        }
    }

    //Prevent multi clicks
    private long mLastClickTime = 0;
    /**
     * Debounces clicks using the time of the last accepted click. For example, clicks at 5000 ms
     * and 5600 ms send one request, and a further click at 6100 ms is accepted because 6100 - 5000
     * = 1100, which is not below 1000.
     */
    public void btnNextOnClicked(View view){
        long currentClickTime= System.currentTimeMillis();

        // Threshold==1000 ms, ignore clicks within the threshold of the last accepted click
        if (currentClickTime-mLastClickTime<1000) return;

        // Click event has been accepted
        mLastClickTime=currentClickTime;

        //Reset all, when next button clicked
        bindCardError=null;
        // Set before btnMaskOnClicked so that the mask handler skips its own full validation.
        isNextOnClicked=true;
        btnMaskOnClicked(view);

        // The loading view started here is stopped by the result, error or dismiss callback, or by
        // reset.
        LoadingViewDialog.startLoadingView(this, R.style.fade_in_out_animation, getResources().getString(R.string.SSMOBILEWALLETKIT_LOADING_VIEW_MSG_DEFAULT_MSG));
        BindCardVO bindCardVO=new BindCardVO();
        String pan=txtCardNo.getText().toString();
        // Separators are removed before sending, so "4111 1111 1111 1111" is sent as
        // "4111111111111111" and "12/25" as "1225". The CVV is sent as typed.
        if(!StringFormatUtil.isEmptyString(pan)) pan=pan.replaceAll(" ", "");
        bindCardVO.setPan(pan);

        String expireDate=txtCardExpiredDate.getText().toString();
        if(!StringFormatUtil.isEmptyString(expireDate))expireDate=expireDate.replaceAll("/", "");
        bindCardVO.setExpiryDate(expireDate);

        String cvv=txtCardCVV.getText().toString();
        bindCardVO.setCvv(cvv);
        // The request is sent whether or not the fields passed validation. This method itself does
        // not check them.
        BindCardModel.getInstance().performBindCard(bindCardVO);
    }

    /**
     * Camera permission is checked against the parent activity from the design, not against this
     * activity.
     */
    public void btnCameraOnClicked(View view){
        // Check whether camera permission is granted or not
        if (PermissionUtil.check(WalletKitApplicationState.getInstance().getDesign().getParentActivity(), "android.permission.CAMERA") == PermissionUtil.PermissionState.GRANT) {

            // if same, then permission allow
            if (delegate != null) {
                delegate.ssBindCardDelegateBtnCameraIsPressed();
            }
        } else {
            // Alert id 0 and a null delegate, so this dialog does not go through the 1002
            // back-to-caller path.
            AlertDialogHandler.showAlert(this, null, AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                    0,
                    getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
                    getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_ERROR_MSG_CAMERA_PERMISSION_DENIED),
                    getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),null);
        }

    }

    /**
     * Finishes this screen on any result from an activity started for a result, whatever the
     * request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }

    /**
     * Shared by the content view and the text fields. Gaining focus on the content view validates
     * the whole form. A field losing focus is validated only while isInputValidationRequire is
     * true. The cast assumes that every other view is one of the custom text fields.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // If click on content view, then run validation
        if(v.equals(contentView)){
            if(hasFocus){
                inputValidation(null, true);
            }
        }
        //If a text field loses focus
        else{
            // The flag check prevents a second validation right after a watcher or the IME handler
            // has already validated this field.
            if(!hasFocus && this.isInputValidationRequire==true) {
                inputValidation((CustomClearableEditText)v, true);
            }
        }
    }

    /**
     * Called when an alert button is pressed. The 1002 check matches the number passed to
     * showAlert for the listed error codes, and in that case the user is returned to the caller.
     */
    public void alertDialogHandlerButtonDidClicked(int id,int btnId) {

        if(btnId==1002){
            backToCallerApp();
        }

        // The stored business error is reported to the bind card listener once as an error and
        // once as a dismissed error dialog. This happens after any return to the caller.
        if(bindCardError!=null){
            WalletKitApplicationState.getInstance().getBindCardListener().onError(bindCardError);
            WalletKitApplicationState.getInstance().getBindCardListener().onErrorDialogDismissed(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard, bindCardError);
        }
    }

    /**
     * Only bind-card results are routed. Each branch starts the next step from the parent activity
     * and finishes this screen, and the loading view is stopped on every path.
     */
    @Override
    public void onSSActivityResult(SSMobileWalletKitPayloadType ssMobileWalletKitPayloadType, Intent data) {
        if (ssMobileWalletKitPayloadType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard){
            SSDesignVO design = WalletKitApplicationState.getInstance().getDesign() ;
            if (design != null) {
                Intent intent = new Intent();
                // When data or the design is missing, nothing is started, and only the loading
                // view is stopped.
                if (data != null) {
                    // With no ACS URL but a 3-D reference number, the OTP API is called directly
                    // with the payload type from the intent. If that does not apply, a missing PAC
                    // opens the ACS screen, and otherwise the OTP screen is opened.
                    if (data.getStringExtra("BIND_CARD_INTENT_ACS_URL") == null && data.getStringExtra("BIND_CARD_INTENT_THREE_D_REFERENCE_NO") != null) { //call otp api
                        //perform otp

                        OtpVO otpVO = new OtpVO();
                        otpVO.setSecure3dRefNo(data.getStringExtra("BIND_CARD_INTENT_THREE_D_REFERENCE_NO"));
                        OtpModel.getInstance().performOTP(otpVO,(SSMobileWalletKitPayloadType) data.getSerializableExtra("BIND_CARD_INTENT_CURRENT_TYPE"));

                        finish();

                    } else if (data.getStringExtra("BIND_CARD_INTENT_PAC") == null) { // start ssacs screen
                        //start new activity for ssacs

                        Intent ssACSIntent = new Intent(design.getParentActivity(), SSACSActivity.class);
                        // All ACS parameters and the payload type are copied from the result into
                        // the ACS screen's intent under the same keys.
                        ssACSIntent.putExtra("BIND_CARD_INTENT_THREE_D_REFERENCE_NO", data.getStringExtra("BIND_CARD_INTENT_THREE_D_REFERENCE_NO"));
                        ssACSIntent.putExtra("BIND_CARD_INTENT_ACS_URL", data.getStringExtra("BIND_CARD_INTENT_ACS_URL"));
                        ssACSIntent.putExtra("BIND_CARD_INTENT_ACS_QUERY", data.getStringExtra("BIND_CARD_INTENT_ACS_QUERY"));
                        ssACSIntent.putExtra("BIND_CARD_INTENT_ACS_TERM_URL", data.getStringExtra("BIND_CARD_INTENT_ACS_TERM_URL"));
                        ssACSIntent.putExtra("BIND_CARD_INTENT_CURRENT_TYPE", data.getSerializableExtra("BIND_CARD_INTENT_CURRENT_TYPE"));

                        design.getParentActivity().startActivity(ssACSIntent);

                        finish();
                    } else { // start ssotp screen
                        //start new activity for otp
                        Intent ssOTPIntent = new Intent(design.getParentActivity(), SSOTPActivity.class);
                        // Only the PAC is passed to the OTP screen.
                        ssOTPIntent.putExtra("BIND_CARD_INTENT_PAC", data.getStringExtra("BIND_CARD_INTENT_PAC"));
                        design.getParentActivity().startActivity(ssOTPIntent);

                        finish();
                    }
                }

            }
        }
        LoadingViewDialog.stopLoadingView();
    }


    /**
     * Only business errors are shown. Other error types, and null, only stop the loading view.
     */
    @Override
    public void onSSActivityError(SSMobileWalletKitPayloadType ssMobileWalletKitPayloadType, SSError ssError) {
        // The error is kept so that the alert button handler can report it to the bind card
        // listener.
        if (ssError!=null&&ssError.getType() == SSErrorType.SSErrorTypeBusiness) {

            bindCardError = ssError;

            if (StringFormatUtil.isEmptyString(ssError.getMessage())) {
                ssError.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_SERVICE_CURRENTLY_NOT_AVAILABLE_MSG));
            }

            // The code is appended in brackets. For example, message "X" with code "8003" becomes
            // "X[8003]", and a null code is appended as "[null]".
            ssError.setMessage(ssError.getMessage() + "[" + ssError.getCode() + "]");

            // These error codes return to the caller app once the alert is dismissed
            if (!StringFormatUtil.isEmptyString(ssError.getCode()) && (ssError.getCode().equalsIgnoreCase("8004") ||
                    ssError.getCode().equalsIgnoreCase("8005") || ssError.getCode().equalsIgnoreCase("8003"))) {

                // Uses id 1002, which makes alertDialogHandlerButtonDidClicked return to the
                // caller after the alert. All other business errors use 0 and keep the user on
                // this screen.
                AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(), this, AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction,
                        1002,
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
                        ssError.getMessage(),
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),null);

            } else {

                // Handle any failure
                AlertDialogHandler.showAlert(WalletKitApplicationState.getInstance().getCurrentActiveContext(), this, AlertDialogHandler.AlertDialogType.AlertDialogTypeSingleAction, 0,
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE),
                        ssError.getMessage(),
                        WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_GENERAL_BUTTON_TITLE_OK),null);
            }
        }

        LoadingViewDialog.stopLoadingView();
    }

    /**
     * Returns to the caller and stops any loading view that is still shown.
     */
    @Override
    public void onSSActivityDismiss() {
        backToCallerApp();
        LoadingViewDialog.stopLoadingView();
    }

    /**
     * Implemented by the activity set through setDelegate. getDelegate casts it to Activity.
     */
    public interface SSBindCardDelegate {
        void ssBindCardDelegateBtnCameraIsPressed();
    }
}
