package com.weltero.etc.ui.contactus;

import android.content.Intent;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.common.WebContentFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactUsJobsTest extends AppHarness {
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theRowsDialBrowseAndShowTheTermsAndVersion() throws Exception {
        launchAtHome();
        menu(activity.getString(R.string.slidemenu_mainfunc8));
        top(ContactUsFragment.class);
        assertEquals("版本 1.0", text(R.id.tvVersion));

        click(R.id.rlPhone);
        assertDialsCustomerService();
        click(R.id.rlWebsite);
        assertEquals("https://www.tollservice.example/", started().getDataString());
        click(R.id.rlLineInfo);
        assertEquals("https://lin.ee/x6MVhUi", started().getDataString());

        tapLink(R.id.tvTerms);
        top(WebContentFragment.class);
        assertTrue(screenText().contains(activity.getString(R.string.contact_us_terms)));
    }

    @Test
    public void theLongPressesShowTheClientIDAndRemoveEveryStoredCar() throws Exception {
        launchAtHome();
        loginFromMenu("demo01", "Demo1234");
        assertTrue(CarInfoManager.getInstance().getCarCount() > 0);
        menu(activity.getString(R.string.slidemenu_mainfunc8));

        view(R.id.tvContactUs).performLongClick();
        idle();
        assertTrue(dialogText().contains("Client ID = " + CommonDataManager.getInstance().getClientID()));

        view(R.id.tvVersion).performLongClick();
        idle();
        assertEquals(0, CarInfoManager.getInstance().getCarCount());
        relaunch();
        assertEquals(0, CarInfoManager.getInstance().getCarCount());
    }
}
