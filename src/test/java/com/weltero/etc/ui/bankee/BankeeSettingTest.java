package com.weltero.etc.ui.bankee;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weltero.etc.R;
import com.weltero.etc.ui.creditcard.CreditCardRefillHomeFragment;
import com.weltero.etc.ui.creditcard.PayHarness;
import com.weltero.etc.ui.home.NewHomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bankee (digital bank) auto refill of the member's cars, and its application's app link. */
public class BankeeSettingTest extends PayHarness {
    @Test
    public void autoRefillIsTurnedOnForALinkedCar() throws Exception {
        launchAs("demo01");
        menu(activity.getString(R.string.slidemenu_mainfunc2));
        await(this::settled);
        top(BankeeSettingFragment.class);
        assertEquals("自動儲值設定\n查詢數位帳戶資訊\nABC-1234\n自動儲值已啟用\nXYZ-5678\n自動儲值未啟用\n", screenText());

        click(listRow(R.id.lvContent, 1).findViewById(R.id.ibSwitch));
        assertEquals(activity.getString(R.string.bankee_activate_service_msg, "XYZ-5678"), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, serverCar("XYZ-5678").getInt("BankeeSetting"));
        assertTrue(screenText(), screenText().endsWith("XYZ-5678\n設定處理中\n"));

        click(R.id.btnHasCar);
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/Bankee/query.html", browsed());
    }

    @Test
    public void memberStatusDecidesThePage() throws Exception {
        member("demo01").put("BankeeStatus", 1);
        launchAs("demo01");
        openRefillHome();
        refillMenu("Bankee 自動儲值");
        await(this::settled);
        assertEquals(activity.getString(R.string.bankee_setting_application_in_process), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        top(CreditCardRefillHomeFragment.class);

        member("demo01").put("BankeeStatus", 4);
        refillMenu("Bankee 自動儲值");
        await(this::settled);
        assertEquals(activity.getString(R.string.bankee_setting_not_authorized), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        top(CreditCardRefillHomeFragment.class);

        member("demo01").put("BankeeStatus", 0);
        refillMenu("Bankee 自動儲值");
        await(this::settled);
        top(BankeeSettingFragment.class);
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/Bankee/index.html", page(R.id.wvContent).getLastLoadedUrl());
        browsed();
        click(R.id.btnPromote);
        assertEquals("https://bankee.bank-digital.example/apply?account=demo01", browsed());
        top(NewHomeFragment.class);
        assertEquals(1, stack().size());
    }

    @Test
    public void appLinkOpensTheApplyDonePageOnce() throws Exception {
        launchAs("demo01");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.toll-service.example/app/bankee?target=bankeeApplyDone"));
        assertEquals(activity.getComponentName(), link.resolveActivity(activity.getPackageManager()));

        backgroundAndReturn(link);
        top(BankeeApplyDoneFragment.class);
        click(R.id.btnHome);
        top(NewHomeFragment.class);

        backgroundAndReturn(null);
        top(NewHomeFragment.class);
    }

    /** The app goes to the background for a while and comes back (by an app link, if given). */
    private void backgroundAndReturn(Intent link) throws InterruptedException {
        covered();
        // the app tells a return from the background by the wall clock
        Thread.sleep(3100);
        if (link != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, link);
        }
        uncovered();
    }
}
