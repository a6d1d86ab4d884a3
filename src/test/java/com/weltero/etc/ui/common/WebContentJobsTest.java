package com.weltero.etc.ui.common;

import android.webkit.WebView;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebContentJobsTest extends AppHarness {
    private JSONObject serviceGuide() {
        return server().data().optJSONObject("RefData").optJSONObject("ETCService");
    }

    @Test
    public void aPageWithoutAnAddressSaysSo() throws Exception {
        serviceGuide().put("Promote_url", "");
        launchAtHome();
        menu(serviceGuide().optString("Promote_w"));

        top(WebContentFragment.class);
        assertNull(shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.web_content_no_url), dialogText().split("\n")[0]);
    }

    @Test
    public void theMenusPageHandsAnAppLinkOnAndStays() throws Exception {
        launchAtHome();
        menu(serviceGuide().optString("Promote_w"));
        WebView page = view(R.id.wvContent);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://route#Intent;scheme=tollmap;package=com.example.map;end"));

        assertEquals("tollmap://route", shadowOf(activity).getNextStartedActivity().getDataString());
        top(WebContentFragment.class);
    }
}
