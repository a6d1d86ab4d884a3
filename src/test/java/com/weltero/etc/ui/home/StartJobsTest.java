package com.weltero.etc.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.addcars.AddCarFragment;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.ui.apply.ApplySmartIDStep1Fragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that run from the start, each from HomeActivity's launch. */
public class StartJobsTest extends StartHarness {
    @Test
    public void firstRunWelcomePagerLeadsToTheTerms() throws Exception {
        launch();
        top(WelcomeFragment.class);
        click(R.id.btnProceed);
        click(R.id.btnProceed);
        click(R.id.btnProceed);
        top(UserTermFragment.class);
        assertEquals(1, stack().size());
        assertEquals(AppDefine.FETC_WEBSITE_DOMAIN_UAT + "/ContentFiles_UX/HTMLContent/UX04030101/index.html",
                shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl());
        assertNull(dialog());
    }

    @Test
    public void agreeingToTheTermsSendsThePushChoiceAndOpensHome() throws Exception {
        given("SHAREPREF_KEY_READ_NEW_WELCOME", "Y");
        launch();
        top(UserTermFragment.class);
        JSONObject device = thisDevice();   // registered with the push token on the first start
        assertEquals(CommonDataManager.getInstance().getFcmTokenInfo().getToken(), device.getString("FcmToken"));
        WebView page = view(R.id.wvContent);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://route#Intent;scheme=tollmap;package=com.example.map;end"));
        assertEquals("tollmap://route", shadowOf(activity).getNextStartedActivity().getDataString());
        idle();
        top(UserTermFragment.class);   // the terms page is the root: it stays

        click(R.id.tvNotifyOff);
        click(R.id.btnClose);
        assertAlert(R.string.user_term_confirm_agreed);

        assertEquals(Arrays.asList("NewHomeFragment"), stack());
        assertEquals(0, device.getInt("AcceptServicePush"));
        assertEquals(1, device.getInt("AcceptRatingPush"));
        assertTrue(CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_KEY_READ_NEW_USER_TERM"));
    }

    @Test
    public void homeWithNoCarsShowsTheTutorialThenLoginRegisterAndAddCar() throws Exception {
        given("SHAREPREF_KEY_READ_NEW_WELCOME", "Y");
        given("SHAREPREF_KEY_READ_NEW_USER_TERM", "Y");
        launch();
        top(NewHomeFragment.class);
        assertEquals(View.VISIBLE, view(R.id.rlTutorial).getVisibility());

        click(R.id.rlTutorial);
        assertEquals(View.GONE, view(R.id.rlTutorial).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rlNoCar).getVisibility());
        click(R.id.btnLogin);
        top(LoginFragment.class);
        back();
        click(R.id.cvAddCar);
        top(AddCarFragment.class);
        back();
        tapLink(R.id.tvRegister);
        top(ApplySmartIDStep1Fragment.class);
    }

    @Test
    public void theSlideMenuOpensClosesAndLaunchesItsRows() throws Exception {
        launchAtHome();
        click(R.id.ibFuncLeft);
        View menu = activity.findViewById(R.id.lvSlideMenu);
        assertTrue(menu.isShown());
        back();
        assertFalse(menu.isShown());
        assertEquals(Arrays.asList("NewHomeFragment"), stack());

        click(R.id.ibFuncLeft);
        menu(activity.getString(R.string.slidemenu_mainfunc5));
        assertEquals(Arrays.asList("CalculateFragment"), stack());

        click(R.id.ibFuncLeft);
        menu("eTag 升級服務");
        assertEquals(Arrays.asList("WebContentFragment"), stack());
        WebView webView = view(R.id.wvContent);
        assertEquals(server().data().getJSONObject("RefData").getJSONObject("UpCell").getString("Promote_url"),
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anActiveAnnouncementOpensOverHomeOncePerVersion() throws Exception {
        server().data().getJSONObject("Announcement").put("FromDay", -1).put("ToDay", 1);
        launchAtHome();

        assertEquals(Arrays.asList("NewHomeFragment", "BulletinFragment"), stack());
        WebView webView = view(R.id.wvContent);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("系統維護公告"));
        click(R.id.btnClose);
        assertEquals(Arrays.asList("NewHomeFragment"), stack());

        relaunch();
        assertEquals(Arrays.asList("NewHomeFragment"), stack());
    }

    @Test
    public void aForcedUpgradeHasNoCancelAndComesBackOnEveryResume() throws Exception {
        server().data().getJSONObject("AppVersions").put("Latest", "1.2").put("Minimum", "1.1");
        launchAtHome();

        AlertDialog dialog = (AlertDialog) dialog();
        assertTrue(dialogText().contains(activity.getString(R.string.version_upgrade_confirm)));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));

        covered();
        uncovered();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backOnTheRootScreenAsksAndExits() throws Exception {
        launchAtHome();
        back();
        assertTrue(dialogText().contains(activity.getString(R.string.exit_app_confirm)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        back();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(LoginManager.instanceAlive());
    }

    @Test
    public void anObscuredTouchIsDroppedWithAWarning() throws Exception {
        launchAtHome();

        assertFalse(tap(view(R.id.btnLogin), true));
        top(NewHomeFragment.class);
        assertNotNull(dialog().findViewById(R.id.cbRemind));
        assertAlert(R.string.g1_obscured_msg);
        assertNull(dialog());
        tap(view(R.id.btnLogin), false);
        top(LoginFragment.class);
    }
}
