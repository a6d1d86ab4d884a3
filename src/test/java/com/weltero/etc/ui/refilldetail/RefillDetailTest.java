package com.weltero.etc.ui.refilldetail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.weltero.etc.R;
import com.weltero.etc.ui.home.HomeCarsBase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A top-up's detail and its receipt. */
public class RefillDetailTest extends HomeCarsBase {
    private void openTopUp(JSONObject topUp) throws Exception {
        serverCar("ABC-1234").getJSONArray("TopUps").put(topUp);
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCardButton("小白", 1);
        click(R.id.rlRefill);
        tapRow(R.id.elvContent, R.id.rlRecord, "" + topUp.getInt("Amount"));
        top(RefillDetailFragment.class);
    }

    @Test
    public void aTopUpsDetailAndItsReceiptBuiltFromTheTemplate() throws Exception {
        openTopUp(new JSONObject("{\"Id\":\"R191\",\"Day\":0,\"Time\":\"05:40\",\"Amount\":1234,\"Provider\":\"FamilyMart\",\"Type\":\"2\",\"Status\":1}"));
        String screen = screenText();
        assertTrue(screen, screen.contains(str(R.string.car_detail_credit_status_ok)));
        assertTrue(screen.contains("FamilyMart"));
        assertTrue(screen.contains("1234" + str(R.string.dollar_unit)));

        click(R.id.btnRecipt);
        waitForWork();

        Intent mail = startedChooser();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String name = "ABC-1234" + str(R.string.refill_detail_recipt_file_name) + ".pdf";
        assertEquals(name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        File receipt = new File(activity.getFilesDir(), name);
        try (PDDocument pdf = PDDocument.load(receipt)) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("ABC-1234"));
            assertTrue(text.contains("1234"));
            assertTrue(text.contains("FamilyMart"));
            assertTrue(text.contains("05:40"));
        }
    }

    @Test
    public void aCancelledTopUpHasNoReceipt() throws Exception {
        openTopUp(new JSONObject("{\"Id\":\"R192\",\"Day\":0,\"Time\":\"05:50\",\"Amount\":4321,\"Provider\":\"FamilyMart\",\"Type\":\"2\",\"Status\":2}"));
        assertTrue(screenText(), screenText().contains(str(R.string.car_detail_credit_status_cancelled)));
        assertEquals(View.GONE, view(R.id.btnRecipt).getVisibility());
    }
}
