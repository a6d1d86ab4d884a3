package com.weltero.etc.ui.creditcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.common.PromoteDialog;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.eparking.EParkingBannerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The refill home of a car (its barcode, brightness and menu), and the HappyGo page of its menu. */
public class RefillHomeTest extends PayHarness {
    @Test
    public void refillHomeShowsTheCarsBarcodeAndTheServersMenu() throws Exception {
        launchAs("demo01");
        openRefillHome();

        assertEquals("6300000012345678", text(R.id.tvBarcode));
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        click(R.id.ibBrightness);
        assertEquals(-1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_KEY_IS_HIGHEST_BRIGHTNESS"));

        assertEquals(Arrays.asList("儲值說明", "儲值據點查詢", "eTag 智慧停車|最新", "升級 uTagGO|熱門", "HAPPY GO 點數兌換",
                "快速付自動儲值|免手續費", "信用卡單筆儲值|免手續費", "超商條碼儲值", "Bankee 自動儲值|最新"), refillMenuRows());
        refillMenu("儲值據點查詢");
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/Topup/stores.html", browsed());
        refillMenu("儲值說明");
        top(WebContentFragment.class);
        back();
        refillMenu("eTag 智慧停車");
        top(EParkingBannerFragment.class);
    }

    /** The first-ad dialog, if it shows (the refill home's own requests may show their progress after it). */
    private Dialog firstAdDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof PromoteDialog && shown.isShowing()) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void theWebsitesNewestFirstAdDialogOpensWithTheRefillHomeUntilTurnedOff() throws Exception {
        launchAs("demo01");   // two cars
        openRefillHome();
        assertEquals("申辦智慧停車", ((Button) firstAdDialog().findViewById(R.id.btnConfirm)).getText().toString());
        click(firstAdDialog().findViewById(R.id.btnConfirm));   // the dialog's own action
        top(WebContentFragment.class);
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/EParking/index.html",
                shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl());

        back();
        back();
        openRefillHome();
        click(firstAdDialog().findViewById(R.id.ibRemind));
        click(firstAdDialog().findViewById(R.id.btnClose));   // the entry's menu action
        top(EParkingBannerFragment.class);
        back();
        back();
        openRefillHome();
        assertNull(firstAdDialog());
    }

    @Test
    public void promotionComesBeforeItsRowsActionUntilTurnedOff() throws Exception {
        launchAs("demo01");
        secureLockScreen(true);
        openRefillHome();

        refillMenu("快速付自動儲值");
        assertTrue(dialogText().contains("快速付限時優惠"));
        clickInDialog(R.id.ibRemind);
        clickInDialog(R.id.btnConfirm);
        awaitWallet();
        top(WalletRefillFragment.class);

        back();
        refillMenu("快速付自動儲值");
        assertFalse(dialog() != null && dialogText().contains("快速付限時優惠"));
        awaitWallet();
        top(WalletRefillFragment.class);
    }

    @Test
    public void unreachableServerLeavesTheAppsOwnMenu() throws Exception {
        launchAs("demo01");
        CommonDataManager.getInstance().setCommonData("SHAREPREF_PROMOTE_DIALOG_UID_AD20240601", true);   // the website's first-ad dialog turned off
        server().data().getJSONObject("Library").put("Online", false);
        openRefillHome();

        while (dialog() != null) {
            assertEquals(activity.getString(R.string.err_msg_connection_timeout), dialogText().split("\n")[0]);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(Arrays.asList("信用卡單筆儲值|免手續費", "快速付自動儲值|熱門", "超商條碼儲值", "Bankee 自動儲值", "eTag 智慧停車|最新",
                "升級 uTagGO", "HAPPY GO 點數兌換", "儲值說明", "儲值據點查詢"), refillMenuRows());
        assertEquals("", text(R.id.tvBarcode));
    }

    @Test
    public void happyGoPageLeadsToItsRedeemSite() throws Exception {
        launchAs("demo01");
        openRefillHome();

        refillMenu("HAPPY GO 點數兌換");
        top(HappyGoPromotionFragment.class);
        assertTrue(screenText().startsWith("HAPPY GO 點數兌換"));
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/HappyGo/index.html", page(R.id.wvContent).getLastLoadedUrl());
        browsed();
        click(R.id.btnNext);
        assertEquals("https://promo-link.example/1GZ7X", browsed());
    }
}
