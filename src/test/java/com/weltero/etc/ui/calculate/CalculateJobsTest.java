package com.weltero.etc.ui.calculate;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalculateJobsTest extends AppHarness {
    @Test
    public void theCalculatorPageHandsItsPhoneMailAndAppLinksOn() throws Exception {
        launchAtHome();
        menu(activity.getString(R.string.slidemenu_mainfunc5));
        top(CalculateFragment.class);
        WebView page = view(R.id.wvContent);
        assertEquals("https://toll-calc.example/mobile", shadowOf(page).getLastLoadedUrl());
        WebViewClient links = shadowOf(page).getWebViewClient();

        assertFalse(links.shouldOverrideUrlLoading(page, "https://toll-calc.example/mobile/result"));   // the page's own
        assertTrue(links.shouldOverrideUrlLoading(page, "tel:0800000000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800000000", dial.getDataString());
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:service@toll-service.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"service@toll-service.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(links.shouldOverrideUrlLoading(page, "intent://route#Intent;scheme=tollmap;package=com.example.map;end"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("tollmap://route", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        top(CalculateFragment.class);   // the menu's page is the root: it stays
    }
}
