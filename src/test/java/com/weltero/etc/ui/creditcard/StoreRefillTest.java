package com.weltero.etc.ui.creditcard;

import android.content.DialogInterface;
import android.view.View;

import com.weltero.etc.R;
import com.weltero.etc.ui.home.NewHomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** A refill of the car's account at a convenience store, by three barcodes. */
public class StoreRefillTest extends PayHarness {
    @Test
    public void storeRefillShowsThreeBarcodesForTenMinutes() throws Exception {
        launchAs("demo01");
        openRefillHome();
        refillMenu("超商條碼儲值");
        top(StoreRefillPromotionFragment.class);
        click(R.id.btnNext);
        top(StoreRefillFragment.class);
        click(R.id.rlAmountInfo);
        pick(R.id.itemPicker, "1000");
        clickInDialog(R.id.btnConfirm);
        click(R.id.btnSubmit);

        StoreRefillBarcodeFragment barcodes = top(StoreRefillBarcodeFragment.class);
        JSONArray issued = server().data().getJSONArray("StoreBarcodes");
        JSONObject barcode = issued.getJSONObject(issued.length() - 1);
        assertEquals(1000, barcode.getInt("Amount"));
        assertEquals("超商條碼儲值\n儲值車號\nABC-1234\n儲值金額\n1000元\n條碼有效時間\n10:00\n" + barcode.getString("Barcode1") + "\n"
                + barcode.getString("Barcode2") + "\n" + barcode.getString("Barcode3") + "\n回首頁\n", screenText());

        // the page counts on the phone's wall clock: it was opened ten minutes ago
        Field start = StoreRefillBarcodeFragment.class.getDeclaredField("m_lPageStartTime");
        start.setAccessible(true);
        start.setLong(barcodes, start.getLong(barcodes) - Duration.ofMinutes(10).plusSeconds(1).toMillis());
        passTime(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.store_refill_barcode_timer_expired), text(R.id.tvTimerLabel));
        assertEquals(View.GONE, view(R.id.llBarcode1).getVisibility());
        assertEquals(View.GONE, view(R.id.llBarcode3).getVisibility());

        click(R.id.btnToHome);
        top(NewHomeFragment.class);
        assertEquals(1, stack().size());
    }

    @Test
    public void refillStaysUnderTheCap() throws Exception {
        serverCar("ABC-1234").getJSONArray("TopUps").put(new JSONObject().put("Id", "R900").put("Day", -1).put("Time", "09:00")
                .put("Amount", 7700).put("Provider", "7-ELEVEN").put("Type", "2").put("Way", "Store").put("Status", 1));
        launchAs("demo01");
        openRefillHome();
        refillMenu("超商條碼儲值");
        click(R.id.btnNext);

        click(R.id.rlAmountInfo);
        assertEquals(activity.getString(R.string.store_refill_over_refill_cap), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        click(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.store_refill_over_refill_cap), dialogText().split("\n")[0]);
        assertEquals(0, server().data().getJSONArray("StoreBarcodes").length());
    }
}
