/*
 * Central navigation helper for the card-binding flow. It is a lazily created singleton that
 * chooses between the card scanner screen and the manual bind card screen, and it receives the
 * callbacks of both screens. proceedToBindCard checks camera permission on the design's parent
 * activity, then opens the scanner if permission is granted and the empty manual form otherwise.
 * Scanner results, manual entry presses and scanner errors all end on the bind card screen, with
 * any scanned number and expiry passed as intent extras. Each activity reaches this object through
 * a static setDelegate call made just before its launch, and the shared application state supplies
 * the parent activity and design.
 */
package my.com.elnefen.SSMobileWalletKit.util.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import io.card.payment.CardIOApplicationState;
import io.card.payment.CreditCard;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;
import my.com.elnefen.SSMobileWalletKit.R;
import my.com.elnefen.SSMobileWalletKit.SSMobileWalletKit;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.ui.SSBindCardActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSCardIOActivity;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;
import my.com.elnefen.SSMobileWalletKit.vo.internal.BindCardVO;

public class WalletKitViewControlManager implements SSCardIOActivity.SSCardIODelegate, SSBindCardActivity.SSBindCardDelegate {
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile WalletKitViewControlManager instance;
    public WalletKitViewControlManager() {
        // Junit's Assert throws AssertionFailedError when an instance already exists, so direct
        // construction succeeds only while the field is null, for example after resetInstance.
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    /**
     * ============================================================================================
     * Singleton instance
     * ============================================================================================
     */
    public final static WalletKitViewControlManager getInstance() {
        if (instance == null) {
            // Double-checked locking. The lock is WalletKitApplicationState's class object, so it
            // is shared with any other code that synchronizes on that class.
            synchronized (WalletKitApplicationState.class) {
                if (instance == null) {
                    instance = new WalletKitViewControlManager();
                }
            }
        }
        return instance;
    }

    public final static void resetInstance() {
        // Clears the singleton without locking. The next getInstance call builds a new object,
        // while references already handed out still point to the old one.
        instance = null;
    }

    public void setLocale(Context applicationContext) {
        String applicationLocale = "";
        // Traditional Chinese is the fallback when the stored locale is missing, unreadable or
        // unmatched.
        Locale locale = Locale.TRADITIONAL_CHINESE;
        // Any exception from the user data handler is swallowed, which leaves the empty string and
        // so the fallback.
        try {
            applicationLocale = WalletKitUserDataHandler.getInstance().getUserDefaultLocale();
        } catch (Exception exception) {
        }
        if (applicationLocale == null) {
            applicationLocale = "";
        }

        // Matches ignore case and compare against Locale.toString(), so "en", "EN", "ja", "ko",
        // "th" and "zh_CN" are recognised. A value such as "zh-Hant" or "en_US" matches none and
        // yields Traditional Chinese.
        if (applicationLocale.equalsIgnoreCase(Locale.ENGLISH.toString())) {
            locale = Locale.ENGLISH;
        } else if (applicationLocale.equalsIgnoreCase(Locale.JAPANESE.toString())) {
            locale = Locale.JAPANESE;
        } else if (applicationLocale.equalsIgnoreCase(Locale.KOREAN.toString())) {
            locale = Locale.KOREAN;
        } else if (applicationLocale.equalsIgnoreCase("th")) {
            locale = new Locale("th");
        } else if (applicationLocale.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }

        // Sets both the JVM default locale and the configuration of the given context's resources,
        // so later resource lookups through that context use the chosen language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        applicationContext.getResources().updateConfiguration(configuration, applicationContext.getResources().getDisplayMetrics());
    }

    public void proceedToBindCard() {
        // Only a GRANT state leads to the scanner; any other state opens the manual form with
        // nothing filled in. No permission is requested here.
        if(PermissionUtil.check(WalletKitApplicationState.getInstance().getDesign().getParentActivity(), android.Manifest.permission.CAMERA) == PermissionUtil.PermissionState.GRANT)
            WalletKitViewControlManager.getInstance().showCardIOScreen();
        else
            WalletKitViewControlManager.getInstance().showBindCardScreen(null);
    }

    public void  setBtnEnabled(Button btn, Boolean isEnabled)
    {
        // isEnabled is unboxed here, so a null value throws NullPointerException before the alpha
        // changes.
        btn.setEnabled(isEnabled);
        // Disabled buttons are drawn at 40% opacity and enabled ones fully opaque, so the state is
        // visible as well as enforced.
        if (isEnabled)
        {
            btn.setAlpha(1f);
        }
        else
        {
            btn.setAlpha(0.4f);
        }
    }


    /**
     * ============================================================================================
     * Navigate to Bind Card screen
     * ============================================================================================
     */
    private void showBindCardScreen(BindCardVO bindCardVO) {
        // The delegate is held statically by the activity, so it must be set before startActivity
        // for the callbacks to reach this object.
        SSBindCardActivity.setDelegate(this);
        Intent intent = new Intent(WalletKitApplicationState.getInstance().getDesign().getParentActivity(), SSBindCardActivity.class);
        // A null value object starts an empty form. Otherwise the pan and expiry travel under
        // these two extra keys.
        if (bindCardVO != null) {
            intent.putExtra("BIND_CARD_INTENT_PAC", bindCardVO.getPan());
            intent.putExtra("BIND_CARD_INTENT_EXPIRY_DATE", bindCardVO.getExpiryDate());
        }
        WalletKitApplicationState.getInstance().getDesign().getParentActivity().startActivity(intent);
    }

    /**
     * Any exception while building or starting the scanner is caught. The user then gets the
     * empty manual entry screen instead.
     */
    private void showCardIOScreen() {
        try {
            SSCardIOActivity.setDelegate(this);

            // The raw stored value is compared below with exact, case-sensitive matches, unlike in
            // setLocale.
            String applicationLocale = WalletKitUserDataHandler.getInstance().getUserDefaultLocale();

            SSDesignVO design = WalletKitApplicationState.getInstance().getDesign();
            // Set custom back button style
            StateListDrawable backBtnSelector = (StateListDrawable) design.getParentActivity().getResources().getDrawable(R.drawable.custom_btn_close);
            // Stored in the scanner's shared state rather than in the intent, so it has to be set
            // before the activity starts.
            CardIOApplicationState.getInstance().setBtnBackStateListDrawable(backBtnSelector);

            // The English logo is the default. Only the exact strings "zh-Hant" and "zh_CN" pick
            // another, so null, "zh_TW" or "ZH_CN" also get the English logo.
            int designImgLogoResourceId = R.drawable.logo_cub_eng;
            if ("zh-Hant".equals(applicationLocale)) {
                designImgLogoResourceId = R.drawable.logo_cub;
            } else if ("zh_CN".equals(applicationLocale)) {
                designImgLogoResourceId = R.drawable.logo_cub_cn;
            }

            // The logo bitmap is PNG-encoded into bytes so it can travel as an intent extra. PNG
            // is lossless, so the quality value of 100 has no effect.
            Bitmap designImgLogoBitmap = BitmapFactory.decodeResource(design.getParentActivity().getResources(), designImgLogoResourceId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            designImgLogoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] designImgLogoByteArray = baos.toByteArray();

            // Fixed scanner options: the expiry is both scanned and required, the confirmation
            // step is suppressed, the card image is returned and the card guide does not rotate
            // freely.
            Intent intent = new Intent(design.getParentActivity(), SSCardIOActivity.class)
                    .putExtra("Intent_Hide_CardIO_Logo", true)
                    .putExtra("Intent_Use_CardIO_Logo", true)
                    .putExtra("Intent_Guide_Color", ContextCompat.getColor(design.getParentActivity(), R.color.ssmobilewalletkit_general_green_text))
                    .putExtra("Intent_Suppress_Confirmation", true)
                    .putExtra("Intent_Require_Expiry", true)
                    .putExtra("Intent_Scan_Expiry", true)
                    .putExtra("Intent_Scan_Instructions", "")
                    .putExtra("Intent_Keep_Application_Theme", true)
                    .putExtra("Intent_Return_Card_Image", true)
                    .putExtra("Intent_Allow_Freely_Rotating_Card_Guide", false)
                    .putExtra("Intent_Design_Img_Logo", designImgLogoByteArray);

            // Top bar extras are optional. Without a top bar design, only the fixed extras above
            // are sent.
            if (design != null && design.getTopBarDesign() != null) {
                intent.putExtra("Intent_Design_Nav_Bar_Bg_Color", design.getTopBarDesign().getColor());

                //Rendering of custom Nav Bar Title take precedence
                if (design.getTopBarDesign().getCustomView() != null) {
                    // The custom view must be a BitmapDrawable. Any other type throws, which the
                    // outer catch handles, so the scanner does not open.
                    Bitmap designNavBarTitleCustomViewBitmap = ((BitmapDrawable) design.getTopBarDesign().getCustomView()).getBitmap();
                    baos = new ByteArrayOutputStream();
                    designNavBarTitleCustomViewBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    intent.putExtra("Intent_Design_Nav_Bar_Title_Custom_View", baos.toByteArray());
                } else if (design.getTopBarDesign().getTitle() != null) {

                    // The title text is sent even when null. Font extras follow only if a font is
                    // set, and size and family are each added only when non-null.
                    intent.putExtra("Intent_Design_Nav_Bar_Title_Text", design.getTopBarDesign().getTitle().getText());

                    if (design.getTopBarDesign().getTitle().getFont() != null) {
                        intent.putExtra("Intent_Design_Nav_Bar_Title_Text_Color", design.getTopBarDesign().getTitle().getFont().getColor());

                        if (design.getTopBarDesign().getTitle().getFont().getSize() != null) {
                            intent.putExtra("Intent_Design_Nav_Bar_Title_Text_Size", design.getTopBarDesign().getTitle().getFont().getSize());
                        }

                        if (design.getTopBarDesign().getTitle().getFont().getFamilyName() != null) {
                            intent.putExtra("Intent_Design_Nav_Bar_Title_Text_Font", design.getTopBarDesign().getTitle().getFont().getFamilyName());

                        }
                    }
                }

                //Render back button
                if (design.getTopBarDesign().getBackButtonImageView() != null) {
                    // This has the same BitmapDrawable requirement as the custom view. Any other
                    // type falls to the catch and opens the manual form.
                    Bitmap designNavBarBtnBackBitmap = ((BitmapDrawable) design.getTopBarDesign().getBackButtonImageView()).getBitmap();
                    baos = new ByteArrayOutputStream();
                    designNavBarBtnBackBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    intent.putExtra("Intent_Design_Nav_Bar_Btn_Back", baos.toByteArray());
                }

            }
            WalletKitApplicationState.getInstance().getDesign().getParentActivity().startActivity(intent);
        } catch (Exception exception) {
            // Fallback for any failure above, including a null bitmap from decodeResource; it
            // opens the empty manual form.
            showBindCardScreen(null);
        }
    }

    /**
     * ============================================================================================
     * CardIO Activity Delegate Methods
     * ============================================================================================
     */

    @Override
    public void ssCardIODelegateManualEntryIsPressed() {
        // The user chose to type the card in, so the empty form opens.
        WalletKitViewControlManager.getInstance().showBindCardScreen(null);
    }

    @Override
    public void ssCardIODelegateBtnBackIsPressed() {
        // Cancels the whole bind flow through the SDK entry point. The current active context must
        // be an Activity, or the cast throws.
        SSMobileWalletKit.cancelBindCard((Activity) WalletKitApplicationState.getInstance().getCurrentActiveContext());
    }

    @Override
    public void ssCardIODelegateDidFinishScanCard(CreditCard resultCard) {
        // The number is copied only if present, and the expiry only if both month and year are
        // nonzero. They are joined as MMyy, so month 3 of 2027 yields "0327".
        BindCardVO bindCardVO = new BindCardVO();
        if (resultCard.cardNumber != null) {
            bindCardVO.setPan(resultCard.cardNumber);
        }

        if (resultCard.expiryMonth != 0 && resultCard.expiryYear != 0) {
            bindCardVO.setExpiryDate(String.format(Locale.ENGLISH, "%02d%02d", resultCard.expiryMonth, resultCard.expiryYear % 100));
        }
        // Fields left unset stay null, so the bind screen may receive a null pan or expiry extra.
        // For example, a scan with no expiry sends only the number.
        WalletKitViewControlManager.getInstance().showBindCardScreen(bindCardVO);
    }

    @Override
    public void ssCardIODelegateDidReceivedError() {
        // Scanner errors fall back to manual entry with nothing filled in.
        WalletKitViewControlManager.getInstance().showBindCardScreen(null);
    }

    @Override
    public void ssBindCardDelegateBtnCameraIsPressed() {
        ((Activity) WalletKitApplicationState.getInstance().getCurrentActiveContext()).finish();
        // The current activity is finished first and then the permission check runs again. If the
        // camera is still not granted, a new empty form opens.
        proceedToBindCard();
    }
}
