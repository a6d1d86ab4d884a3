package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.weltero.etc.R;
import com.weltero.etc.manager.BankConfigManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.addcars.AddCarFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the e-parking promotion and the application (car, qualification, bank, the bank's terms and site). */
public class EParkingApplyTest extends ParkingHarness {
    private void openPromotion() throws Exception {
        launchAtHome();
        menu(activity.getString(R.string.slidemenu_mainfunc4), "eTag 智慧停車");
        top(EParkingBannerFragment.class);
    }

    private void applyWith(String carNo) throws Exception {
        click(R.id.btnApply);
        top(EParkingApplyStep1Fragment.class);
        click(row(R.id.lvContent, carNo).findViewById(R.id.cvContent));
        click(R.id.btnNext);
    }

    @Test
    public void applicationRunsFromThePromotionThroughQualificationAndBankToTheBanksSite() throws Exception {
        givenCars("KLM-8899", "D223344556");
        openPromotion();
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/EParking/index.html",
                shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl());

        applyWith("KLM-8899");
        top(EParkingApplyStep2Fragment.class);
        View esun = row(R.id.lvContent, "玉山銀行");
        assertTrue(texts(esun).contains("綁定帳戶自動扣繳"));
        assertEquals(BankConfigManager.getInstance().getBankConfigByID("808").getIconResID(),
                shadowOf(((ImageView) esun.findViewById(R.id.ivLogo)).getDrawable()).getCreatedFromResId());
        click(esun.findViewById(R.id.cvContent));
        click(R.id.btnNext);

        top(EParkingApplyStep3Fragment.class);
        assertEquals("https://www.bank808.example/epk/terms.html", shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl());
        click(R.id.btnAgree);
        assertAlert(R.string.eparking_apply_step3_alert_title);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.bank808.example/epk/apply", intent.getDataString());
    }

    @Test
    public void withNoCarThePromotionOffersToAddOneFirst() throws Exception {
        openPromotion();
        click(R.id.btnApply);
        assertAlert(R.string.eparking_banner_add_car_first);
        top(AddCarFragment.class);
    }

    @Test
    public void blacklistedCarGetsTheCallUsDialogInsteadOfTheQualification() throws Exception {
        givenCars("KLM-8899", "D223344556", "NOP-0003", "E112233443");
        serverCar("NOP-0003").put("IsBlacklistOfO", 1);
        openPromotion();
        applyWith("NOP-0003");
        assertAlert(R.string.eparking_apply_step2_blacklist_msg);
        assertDialsCustomerService();
        top(EParkingApplyStep1Fragment.class);
        assertEquals(0, server().data().getJSONArray("EParkingApplies").length());
    }

    @Test
    public void refusedQualificationStaysOnTheCarStep() throws Exception {
        givenCars("XYZ-5678", "A123456789", "KLM-8899", "D223344556");
        openPromotion();
        applyWith("XYZ-5678");
        String text = dialogText();
        assertTrue(text, text.contains("不符合申辦資格") && text.contains("此車輛尚有欠費，請繳清後再申辦"));
        press(DialogInterface.BUTTON_POSITIVE);
        top(EParkingApplyStep1Fragment.class);
        assertNull(CommonDataManager.getInstance().getEParkingApplyInfo());

        // blacklisted after the app loaded the car: the server refuses it
        serverCar("KLM-8899").put("IsBlacklistOfO", 1);
        click(row(R.id.lvContent, "KLM-8899").findViewById(R.id.cvContent));
        click(R.id.btnNext);
        assertTrue(dialogText().contains("不符合申辦資格"));
        press(DialogInterface.BUTTON_POSITIVE);
        top(EParkingApplyStep1Fragment.class);

        // the server no longer knows the car's token: its error message
        serverCar("KLM-8899").getJSONArray("Tokens").remove(0);
        click(row(R.id.lvContent, "KLM-8899").findViewById(R.id.cvContent));
        click(R.id.btnNext);
        assertTrue(dialogText().contains("車輛驗證失敗，請重新新增車輛"));
        top(EParkingApplyStep1Fragment.class);
        assertNull(CommonDataManager.getInstance().getEParkingApplyInfo());
    }

    @Test
    public void changingTheCarsBankAccountAsksFirst() throws Exception {
        givenCars("KLM-8899", "D223344556");
        serverCar("KLM-8899").put("AclBank", "812").put("BankeeSetting", 2);
        openPromotion();
        applyWith("KLM-8899");
        top(EParkingApplyStep2Fragment.class);
        click(R.id.btnNext);
        assertTrue(dialogText().contains(activity.getString(R.string.eparking_apply_step2_status_change_msg)));
        press(DialogInterface.BUTTON_NEGATIVE);
        top(EParkingApplyStep2Fragment.class);
        click(R.id.btnNext);
        press(DialogInterface.BUTTON_POSITIVE);
        top(EParkingApplyStep3Fragment.class);
    }

    @Test
    public void resendRowOpensTheResendPage() throws Exception {
        givenCars("KLM-8899", "D223344556");
        openPromotion();
        click(R.id.btnApply);
        click(R.id.rlHeader);
        top(EParkingApplyResendFragment.class);
    }

    @Test
    public void anAppLinkWhoseAppIsMissingOpensItsFallbackPage() throws Exception {
        openPromotion();
        WebView page = view(R.id.wvContent);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://park.example/app")), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "intent://pay#Intent;scheme=tollpark;S.browser_fallback_url=https%3A%2F%2Fpark.example%2Fapp;end");
        assertEquals("https://park.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
        idle();
        top(EParkingBannerFragment.class);   // the menu's page is the root: it stays
    }
}
