package com.weltero.etc.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.login.LoginFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the start's jobs rest on: what is shown once, what the server's data decides, the error paths. */
public class StartRulesTest extends StartHarness {
    @Test
    public void theWelcomeShowsOnceAndTheTermsUntilAgreed() throws Exception {
        launch();
        click(R.id.tvSkip);
        top(UserTermFragment.class);

        relaunch();
        assertEquals(Arrays.asList("UserTermFragment"), stack());
    }

    @Test
    public void termsRefusedByTheServerStayOpenUnread() throws Exception {
        given("SHAREPREF_KEY_READ_NEW_WELCOME", "Y");
        launch();
        server().data().put("Devices", new JSONArray());   // the server no longer knows this phone

        click(R.id.btnClose);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("查無此裝置"));
        assertEquals(Arrays.asList("UserTermFragment"), stack());
        assertFalse(CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_KEY_READ_NEW_USER_TERM"));
    }

    @Test
    public void quittingTheTermsExitsTheApp() throws Exception {
        given("SHAREPREF_KEY_READ_NEW_WELCOME", "Y");
        launch();
        click(R.id.btnClose);
        press(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        assertFalse(LoginManager.instanceAlive());
    }

    @Test
    public void theTutorialShowsOnlyOnTheFirstHome() throws Exception {
        given("SHAREPREF_KEY_READ_NEW_WELCOME", "Y");
        given("SHAREPREF_KEY_READ_NEW_USER_TERM", "Y");
        launch();
        assertEquals(View.VISIBLE, view(R.id.rlTutorial).getVisibility());

        relaunch();
        assertEquals(View.GONE, view(R.id.rlTutorial).getVisibility());
    }

    @Test
    public void theAnnouncementWaitsForHomeOnTheFirstRun() throws Exception {
        server().data().getJSONObject("Announcement").put("FromDay", 0).put("ToDay", 0);
        launch();
        assertEquals(Arrays.asList("WelcomeFragment"), stack());
        click(R.id.tvSkip);
        assertEquals(Arrays.asList("UserTermFragment"), stack());

        click(R.id.btnClose);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("NewHomeFragment", "BulletinFragment"), stack());
    }

    @Test
    public void anAddressAnnouncementShowsItsPage() throws Exception {
        JSONObject announcement = server().data().getJSONObject("Announcement");
        announcement.put("FromDay", -1).put("ToDay", 1).put("Type", "U");
        launchAtHome();

        WebView webView = view(R.id.wvContent);
        assertEquals(announcement.getString("Url"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theAnnouncementComesBackWhenItsBoxIsClearedOrItsVersionIsNew() throws Exception {
        JSONObject announcement = server().data().getJSONObject("Announcement");
        announcement.put("FromDay", -1).put("ToDay", 1);
        launchAtHome();
        top(BulletinFragment.class);
        click(R.id.tvRemind);   // the "don't show again" box, ticked once shown, is cleared
        click(R.id.btnClose);

        relaunch();
        top(BulletinFragment.class);
        click(R.id.btnClose);
        relaunch();
        top(NewHomeFragment.class);

        announcement.put("Version", "A-NEXT");
        relaunch();
        top(BulletinFragment.class);
    }

    @Test
    public void anOptionalUpgradeCanBeCancelledAndStaysAway() throws Exception {
        server().data().getJSONObject("AppVersions").put("Latest", "1.0.1");
        launchAtHome();

        AlertDialog dialog = (AlertDialog) dialog();
        assertTrue(dialogText().contains(activity.getString(R.string.version_upgrade_confirm)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        covered();
        uncovered();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnAScreenAboveTheRootGoesBackWithoutAsking() throws Exception {
        launchAtHome();
        click(R.id.btnLogin);
        back();

        assertEquals(Arrays.asList("NewHomeFragment"), stack());
        assertFalse(dialog() != null && dialogText().contains(activity.getString(R.string.exit_app_confirm)));
    }

    @Test
    public void obscuredTouchesAreDroppedUntilTheBoxIsTicked() throws Exception {
        launchAtHome();
        tap(view(R.id.btnLogin), true);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(view(R.id.btnLogin), true);
        top(NewHomeFragment.class);

        CheckBox remind = dialog().findViewById(R.id.cbRemind);
        remind.setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(view(R.id.btnLogin), true);
        top(LoginFragment.class);
        assertTrue(CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_ENABLE_SCREEN_OBSCURED"));
    }
}
