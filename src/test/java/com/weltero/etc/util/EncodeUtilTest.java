package com.weltero.etc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltero.etc.manager.CommonDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's preferences keep keys and values encoded and read them back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodeUtilTest {

    @After
    public void tearDown() {
        CommonDataManager.UnInit();
    }

    @Test
    public void encodingRoundTripsAndIsTheSameEachTime() {
        Context context = RuntimeEnvironment.getApplication();
        String strPlain = "{\"car_no\":\"ABC-1234\",\"nickname\":\"家用車\"}";

        String strEncoded = EncodeUtil.encodeLocalData(context, strPlain);

        assertNotEquals(strPlain, strEncoded);
        assertEquals(strEncoded, EncodeUtil.encodeLocalData(context, strPlain));
        assertEquals(strPlain, EncodeUtil.decodeLocalData(context, strEncoded));
        assertEquals("", EncodeUtil.decodeLocalData(context, "not encoded"));
    }

    @Test
    public void commonDataIsStoredEncodedAndReadBackAfterRestart() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("SECTION_COMMON_DATA", Context.MODE_PRIVATE);
        CommonDataManager.Init(context, prefs);
        CommonDataManager.getInstance().setCommonData(CommonDataManager.SHAREPREF_KEY_CLIENT_ID, "client-42");

        assertFalse(prefs.getAll().containsKey(CommonDataManager.SHAREPREF_KEY_CLIENT_ID));
        assertFalse(prefs.getAll().containsValue("client-42"));

        CommonDataManager.UnInit();
        CommonDataManager.Init(context, prefs);
        assertEquals("client-42", CommonDataManager.getInstance().getClientID());
    }
}
