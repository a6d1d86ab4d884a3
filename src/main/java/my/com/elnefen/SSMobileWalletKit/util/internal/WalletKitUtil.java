/*
 * Static helpers for a wallet SDK that run a one-shot location check, apply an SSDesignVO theme to
 * a screen's views and build error text. checkLocationEnabled stores the listener in
 * WalletKitApplicationState, decides from saved user flags whether a location error may be shown,
 * then registers an anonymous delegate on the Google-provider LocationServiceHandler and starts
 * updates. The first error or wait-for-update callback reports to the listener once, with errors
 * going through handleLocationError, which picks a message by code and then calls onError or
 * onResult. customized walks the view tree through three recursive helpers that pick views by
 * Integer tag.
 */
package my.com.elnefen.SSMobileWalletKit.util.internal;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Objects;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationProviderType;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandlerListener;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitValidationListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.ui.SSACSActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSBindCardActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSOTPActivity;
import my.com.elnefen.SSMobileWalletKit.ui.internal.CustomClearableEditText;
import my.com.elnefen.SSMobileWalletKit.vo.SSButton;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;

public class WalletKitUtil {

    /**
     * Shared across all checks: set true by whichever delegate callback reports first, so the
     * listener hears only one error or one result per check; checkLocationEnabled resets it to
     * false before each new check.
     */
    private static boolean isLocationResultReturn;

    /**
     * Each call asks LocationServiceHandler.getInstance for the Google-provider handler;
     * getLocationInBackground calls it twice, once to set the delegate and once to start updates.
     */
    public static final LocationServiceHandler getLocationServiceHandler() {
        return LocationServiceHandler.getInstance(LocationProviderType.LocationProviderTypeGoogle);
    }


    /**
     * Called with the outcome of the location permission request; a grant does nothing here. A
     * denial is logged and, if checkLocationEnabled stored a listener earlier, a code "9950" error
     * is routed through handleLocationError, which gives it the permission-denied message.
     */
    public static final void postLocationPermissionCheck(final boolean granted) {
        if (!granted) {
            if (WalletKitAPI.getLogger().isErrorEnabled()) {
                WalletKitAPI.getLogger().error("Error occurred due to location permission disabled!");
            }
            if (WalletKitApplicationState.getInstance().getValidationListener() != null) {
                SSError error = new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9950", null, null, null, null);
                handleLocationError(error, WalletKitApplicationState.getInstance().getValidationListener());
            }
        }
    }

    /**
     * A null listener makes this a no-op: nothing is stored and no updates start. An SSError
     * thrown by the user data handler is passed to listener.onError instead of propagating.
     */
    public static final void checkLocationEnabled(final WalletKitValidationListener listener) {
        if (listener != null) {
            // store listener globally and will be used in post permission
            WalletKitApplicationState.getInstance().setValidationListener(listener);

            try {
                // Error display is allowed when geolocation is enabled, or when it is disabled but
                // the first reminder has not yet been shown; only the
                // disabled-and-already-reminded case suppresses it.
                if (WalletKitUserDataHandler.getInstance().isEnableGeoLocation()) {
                    WalletKitApplicationState.getInstance().setAllowShowLocationError(true);
                } else {
                    if (WalletKitUserDataHandler.getInstance().isShowFirstLocationReminder()) {
                        // Reminder already shown once, suppress further location errors
                        WalletKitApplicationState.getInstance().setAllowShowLocationError(false);
                    } else {
                        WalletKitApplicationState.getInstance().setAllowShowLocationError(true);
                    }
                }

                // Must be reset before updates start; a stale true from an earlier check would
                // swallow every callback of this one and the listener would never be called.
                isLocationResultReturn = false;
                getLocationInBackground(listener);
            } catch (SSError e) {
                listener.onError(e);
            }
        }
    }

    // applies the custom design to the top bar, background, instruction view, labels, text fields and buttons
    public static final void customized(SSDesignVO ssDesignVO,View topbarView,TextView topBarTitleTextView,ImageButton topBarBackButtonView,View backgroundViews,LinearLayout instructionLayout,ViewGroup rootView, TextView pacLabel, TextView timerLabel){

        // Everything below, including background, instruction, label, field and button styling,
        // depends on a top bar design being present; without one the call changes nothing.
        if(ssDesignVO != null && ssDesignVO.getTopBarDesign() != null){

            //set topbar views
            if(ssDesignVO.getTopBarDesign().getColor() != 0) {
                topbarView.setBackgroundColor(ssDesignVO.getTopBarDesign().getColor());
            }

            // A custom drawable takes precedence over the title; the text is cleared so only the
            // drawable shows.
            if(ssDesignVO.getTopBarDesign().getCustomView() != null){
                topBarTitleTextView.setBackground(ssDesignVO.getTopBarDesign().getCustomView());
                topBarTitleTextView.setText(null);
            }else if(ssDesignVO.getTopBarDesign().getTitle() != null){
                topBarTitleTextView.setText(ssDesignVO.getTopBarDesign().getTitle().getText());

                if(ssDesignVO.getTopBarDesign().getTitle().getFont() != null) {
                    // Text colour is applied whenever a font exists, while size and family are
                    // each applied only when non-null.
                    topBarTitleTextView.setTextColor(ssDesignVO.getTopBarDesign().getTitle().getFont().getColor());
                    if(ssDesignVO.getTopBarDesign().getTitle().getFont().getSize() != null) {
                        topBarTitleTextView.setTextSize(ssDesignVO.getTopBarDesign().getTitle().getFont().getSize());
                    }
                    if(ssDesignVO.getTopBarDesign().getTitle().getFont().getFamilyName() != null) {
                        topBarTitleTextView.setTypeface(Typeface.create(ssDesignVO.getTopBarDesign().getTitle().getFont().getFamilyName(), Typeface.NORMAL));
                    }
                }
            }

            if(ssDesignVO.getTopBarDesign().getBackButtonImageView() != null && topBarBackButtonView != null){
                topBarBackButtonView.setImageDrawable(ssDesignVO.getTopBarDesign().getBackButtonImageView());
            }

            if(ssDesignVO.getBackgroundColor() != 0 && backgroundViews != null) {
                backgroundViews.setBackgroundColor(ssDesignVO.getBackgroundColor());
            }

            // The drawable is chosen by the class of the current active context: index 0 on the
            // bind card screen, index 1 on the OTP or ACS screens if the list has at least two
            // entries. The layout is made visible even when no drawable was set, for example a
            // one-item list on the OTP screen.
            if(ssDesignVO.getInstructionViews() != null&& ssDesignVO.getInstructionViews().size()>0){
                if(WalletKitApplicationState.getInstance().getCurrentActiveContext().getClass().equals(SSBindCardActivity.class)){
                    instructionLayout.setBackground(ssDesignVO.getInstructionViews().get(0));
                }else if(WalletKitApplicationState.getInstance().getCurrentActiveContext().getClass().equals(SSOTPActivity.class)||
                        WalletKitApplicationState.getInstance().getCurrentActiveContext().getClass().equals(SSACSActivity.class)){
                    if(ssDesignVO.getInstructionViews().size()>1) {
                        instructionLayout.setBackground(ssDesignVO.getInstructionViews().get(1));
                    }
                }
                instructionLayout.setVisibility(View.VISIBLE);
            }

            // The recursive passes need a root; labels, text fields and buttons are styled in that
            // order, each only when its design part is present.
            if(rootView!=null) {
                if (ssDesignVO.getLabelFont() != null) {
                    recuriveLabel(ssDesignVO, rootView);
                }
                if (ssDesignVO.getTextFieldDesign() != null) {
                    recuriveTextField(ssDesignVO, rootView);
                }
                if (ssDesignVO.getButtonDesigns() != null && ssDesignVO.getButtonDesigns().size() > 0) {
                    recuriveButton(ssDesignVO, rootView);
                }
            }

            if(ssDesignVO.getCustomOTPUi() != null) {
                if (pacLabel != null) {
                    pacLabel.setTextColor(ssDesignVO.getCustomOTPUi().getLabelPacFontColor());
                }
                if (timerLabel != null) {
                    timerLabel.setTextColor(ssDesignVO.getCustomOTPUi().getLabelTimerFontColor());
                }
            }
        }
    }

    /**
     * Throws NullPointerException when obj is null; otherwise does nothing.
     */
    public static final void checkObjectNullable(final Object obj) {
        Objects.requireNonNull(obj);
    }

    /**
     * Log is cleared before the new entry is added, so only this title and content remain; nothing
     * happens before the application context is set.
     */
    public static void resetLog(final String title, final String content) {
        if (WalletKitAPI.getApplicationContext() != null) {
            AndroidDeviceUtil.clearLog();
            AndroidDeviceUtil.addLog(title, content);
        }
    }

    public static void addLog(final String title, final String content) {
        if (WalletKitAPI.getApplicationContext() != null) {
            AndroidDeviceUtil.addLog(title, content);
        }
    }

    private static void getLocationInBackground(final WalletKitValidationListener validationListener) {

        // Callbacks run on whatever thread the handler uses and write the shared flag without
        // locking.
        LocationServiceHandlerListener locationServiceHandlerListener = new LocationServiceHandlerListener() {
            @Override
            public void locationServiceHandlerDidReceiveError(SSError error, boolean isFatal) {
                // Every error is logged, but only the first report of a check reaches the
                // listener.
                if (WalletKitAPI.getLogger().isDebugEnabled()) {
                    WalletKitAPI.getLogger().debug("Location error received : " + error.getCode());
                }
                // means received before location wait for update
                if (!isLocationResultReturn) {
                    isLocationResultReturn = true;
                    handleLocationError(error, validationListener);
                }
            }

            @Override
            public void locationServiceHandlerDidReceiveLocation(String latitude, String longitude, String distance) {
                if (WalletKitAPI.getLogger().isDebugEnabled()) {
                    WalletKitAPI.getLogger().debug("Location received : latitude = " + latitude + " longitude = " + longitude);
                }
            }

            @Override
            public void locationServiceHandlerDidResetLocation() {
                if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
                    WalletKitAPI.getLogger().debug("Location reset");
                }
            }

            @Override
            public void locationServiceHandlerWaitLocationUpdate() {
                if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
                    WalletKitAPI.getLogger().debug("Location wait for update");
                }
                // Entering the wait state counts as a successful check: the first such callback
                // calls onResult, and later callbacks or errors are ignored until the next check
                // resets the flag.
                if (!isLocationResultReturn) {
                    isLocationResultReturn = true;
                    validationListener.onResult();
                }
            }
        };

        // Delegate is set before updates start so that callbacks fired immediately by
        // startLocationUpdates reach it.
        getLocationServiceHandler().setDelegate(locationServiceHandlerListener);
        getLocationServiceHandler().startLocationUpdates(false);

    }

    /**
     * Sets a general title, then chooses the message by code: "9951", "9950", "9952" and "9953"
     * each map to their own location resource string, and any other code gets the generic SDK
     * error text. The code is then appended without a space, e.g. code "9952" gives
     * "<message>[9952]".
     */
    private static void handleLocationError(final SSError error, final WalletKitValidationListener listener) {

        error.setTitle(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_GENERAL_ERROR_TITLE));
        if(error!=null&&error.getCode()!=null) {
            if (error.getCode().equalsIgnoreCase("9951")) {
                error.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_LOCATION_SERVICE_ANDROID_MSG));
            } else if (error.getCode().equalsIgnoreCase("9950")) {
                error.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_PERMISSION_LOCATION_DENIED_MSG));
            } else if (error.getCode().equalsIgnoreCase("9952")) {
                error.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_LOCATION_SERVICE_LOCATION_GOOGLE_PLAY_SERVICES_UPDATE_MSG));
            } else if (error.getCode().equalsIgnoreCase("9953")) {
                error.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_LOCATION_SERVICE_MOCK_LOCATIONS_ALLOWED_MSG));
            } else {
                error.setMessage(getSdkErrorMessage());
            }
            error.setMessage(error.getMessage() + "[" + error.getCode() + "]");
        }

        try {
            // When display is allowed but geolocation is disabled, the reminder is marked as shown
            // and display is turned off, so this branch is taken only once; for "9950" and "9951"
            // the title and message are swapped for the reminder text, dropping the bracketed
            // code. With geolocation enabled the flag stays on and every error is reported. When
            // display is not allowed, the error is turned into onResult, so the flow continues as
            // if the check passed.
            if (WalletKitApplicationState.getInstance().isAllowShowLocationError()) {
                if (!WalletKitUserDataHandler.getInstance().isEnableGeoLocation()) {
                    // Show the error dialog only once
                    WalletKitUserDataHandler.getInstance().setShowFirstLocationReminder(true);
                    WalletKitApplicationState.getInstance().setAllowShowLocationError(false);

                    if (error.getCode().equalsIgnoreCase("9950") ||
                            error.getCode().equalsIgnoreCase("9951")) {
                        error.setTitle(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_PERMISSION_LOCATION_REMINDER_TITLE));
                        error.setMessage(WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_PERMISSION_LOCATION_REMINDER_MSG));
                    }
                }
                listener.onError(error);
            } else {
                listener.onResult();
            }
        } catch (SSError ex) {
            listener.onError(ex);
        }
    }

    /**
     * Descends only into LinearLayout and RelativeLayout; children of other ViewGroup types are
     * left alone. Tags must be Integer, or the cast throws ClassCastException. Since Button and
     * EditText extend TextView, untagged buttons and fields are also styled as labels here.
     */
    private static void recuriveLabel(SSDesignVO ssDesignVO , ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                // Tag 1002 gets colour and typeface but keeps its own size; an untagged view also
                // gets the label size; any other tag is left untouched.
                if (text.getTag() != null && 1002 == (int) text.getTag()) {
                    text.setTextColor(ssDesignVO.getLabelFont().getColor());
                    text.setTypeface(Typeface.create(ssDesignVO.getLabelFont().getFamilyName(), Typeface.NORMAL));
                }else if(text.getTag() == null) {
                    text.setTextColor(ssDesignVO.getLabelFont().getColor());
                    text.setTextSize(ssDesignVO.getLabelFont().getSize());
                    text.setTypeface(Typeface.create(ssDesignVO.getLabelFont().getFamilyName(), Typeface.NORMAL));
                }
            } else if (child instanceof LinearLayout || child instanceof RelativeLayout) {
                recuriveLabel(ssDesignVO , (ViewGroup) child);
            }
        }
    }

    private static void recuriveTextField(SSDesignVO ssDesignVO, ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            // Text colour is always applied, but size only for tagged fields whose tag is not
            // 1002, so untagged fields keep their size.
            if (child instanceof CustomClearableEditText) {
                CustomClearableEditText editText = (CustomClearableEditText) child;
                if (ssDesignVO != null) {
                    editText.setTextColor(ssDesignVO.getTextFieldDesign().getFont().getColor());
                    if (editText.getTag() != null && 1002 != (int) editText.getTag()) {
                        editText.setTextSize(ssDesignVO.getTextFieldDesign().getFont().getSize());
                    }
                    Drawable d1 = new ColorDrawable(ssDesignVO.getTextFieldDesign().getBackgroundColor());
                    Drawable d2 = new ColorDrawable(ssDesignVO.getTextFieldDesign().getHighlightedBorderColor());
                    // Requires the field's background to be a StateListDrawable whose first two
                    // children are GradientDrawables; any other background makes a cast throw
                    // ClassCastException.
                    StateListDrawable background = (StateListDrawable) editText.getBackground();
                    DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) background.getConstantState();
                    Drawable[] children = drawableContainerState.getChildren();

                    // Child 0 gets the fill colour plus a 1-pixel border in the highlight colour;
                    // child 1 gets only the fill colour.
                    GradientDrawable selectedItem = (GradientDrawable) children[0];
                    GradientDrawable unselectedItem = (GradientDrawable) children[1];
                    unselectedItem.setColor(ssDesignVO.getTextFieldDesign().getBackgroundColor());
                    selectedItem.setColor(ssDesignVO.getTextFieldDesign().getBackgroundColor());
                    selectedItem.setStroke(1, ssDesignVO.getTextFieldDesign().getHighlightedBorderColor());
                    editText.setTypeface(Typeface.create(ssDesignVO.getTextFieldDesign().getFont().getFamilyName(), Typeface.NORMAL));

                } else {
                    editText.setBackgroundColor(Color.WHITE);
                }
            } else if (child instanceof LinearLayout || child instanceof RelativeLayout) {
                recuriveTextField(ssDesignVO, (ViewGroup) child);
            }
        }
    }

    private static void recuriveButton(SSDesignVO ssDesignVO, ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof Button) {
                Button button = (Button) child;
                // Untagged buttons and tag 1001 are skipped. Tag 1004 uses the second design when
                // at least two exist; every other tag, and 1004 with only one design, uses the
                // first.
                if (button.getTag() != null && 1001 != (int) button.getTag()) {
                    ColorDrawable normal = null;
                    ColorDrawable selected = null;
                    SSButton ssButton = new SSButton();
                    if (1004 == (int) button.getTag() && ssDesignVO.getButtonDesigns().size() > 1) {
                        ssButton = ssDesignVO.getButtonDesigns().get(1);
                    } else {
                        ssButton = ssDesignVO.getButtonDesigns().get(0);
                    }

                    if (ssButton.getButtonImageView() != null) {
                        // A new drawable is made from the constant state so that each button gets
                        // its own instance of the image.
                        button.setBackground(ssButton.getButtonImageView().getConstantState().newDrawable());
                    } else {
                        // A colour of -1 means unset. If only one colour is set it is used for
                        // both states, e.g. normal -1 and highlighted set gives the highlighted
                        // colour for both; if both are unset the button keeps its current
                        // background.
                        normal = (ssButton.getBackgroundColor() != -1) ? new ColorDrawable(ssButton.getBackgroundColor()) : null;
                        selected = (ssButton.getHighlightedBackgroundColor() != -1) ? new ColorDrawable(ssButton.getHighlightedBackgroundColor()) : null;
                        if (normal == null && selected != null) {
                            normal = selected;
                        }
                        if (selected == null && normal != null) {
                            selected = normal;
                        }

                        if (normal != null && selected != null) {
                            StateListDrawable buttonSelector = new StateListDrawable();
                            // The empty state set matches every state, so it must be added last or
                            // the pressed and focused entries would never be reached.
                            buttonSelector.addState(new int[]{android.R.attr.state_pressed}, selected);
                            buttonSelector.addState(new int[]{android.R.attr.state_focused}, selected);
                            buttonSelector.addState(new int[]{}, normal);
                            button.setBackground(buttonSelector);
                        }
                    }
                    if (ssButton.getButtonText() != null) {
                        button.setText(ssButton.getButtonText());
                    }

                    if (ssButton.getFont() != null) {
                        // Text colours follow the same state order as the background: highlighted
                        // colour when pressed or focused, normal colour otherwise.
                        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_focused}, new int[]{}};
                        int[] colors = new int[]{ssButton.getFont().getHighlightedColor(), ssButton.getFont().getHighlightedColor(), ssButton.getFont().getColor(),};
                        ColorStateList csl = new ColorStateList(states, colors);
                        button.setTextColor(csl);
                        button.setTypeface(Typeface.create(ssButton.getFont().getFamilyName(), Typeface.NORMAL));
                    }
                }
            } else if (child instanceof LinearLayout || child instanceof RelativeLayout) {
                recuriveButton(ssDesignVO, (ViewGroup) child);
            }
        }
    }

    /**
     * "9994" gets the dedicated resource message; any other code gets the generic SDK text. The
     * code is appended after a space, e.g. "123" gives "<generic> [123]", and a null code gives "
     * [null]".
     */
    public static String getSdkErrorMessage(String errorCode) {

        String message = "9994".equals(errorCode) ?
                WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_ERROR_MSG_SDK_ERROR_FIXING) : getSdkErrorMessage();
        message += " [" + errorCode + "]";
        return message;
    }

    /**
     * Looks up the string through WalletKitAPI's application context, so that context must be set
     * before this is called.
     */
    public static String getSdkErrorMessage() {
        return WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_ERROR_MSG_SDK_ERROR);
    }

    /**
     * Uses WalletKitAPI's application context in the same way, so the same requirement applies.
     */
    public static String getRootedDeviceErrorMessage() {
        return WalletKitAPI.getApplicationContext().getResources().getString(R.string.SSMOBILEWALLETKIT_ALERT_ERROR_MSG_IS_ROOTED_DEVICE);
    }
}
