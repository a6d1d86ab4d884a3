package com.weltero.etc.ui.paymentdetail;

import android.content.Intent;

import com.github.barteksc.pdfviewer.PDFView;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.weltero.etc.R;
import com.weltero.etc.ui.home.HomeCarsBase;
import com.weltero.etc.util.JniUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A payment's detail and its receipt. */
public class PaymentDetailTest extends HomeCarsBase {
    @Test
    public void aPaymentsDetailAndItsReceiptBuiltFromTheTemplate() throws Exception {
        serverCar("XYZ-5678").getJSONArray("Payments").put(new JSONObject(
                "{\"Id\":\"P291\",\"Day\":0,\"Time\":\"05:30\",\"Provider\":\"Hi-Life\",\"Bills\":[],\"Charges\":[\"T201\"],\"Fee\":0,\"Discount\":0}"));
        Calendar now = Calendar.getInstance();
        JSONArray payments = content(JniUtil.native_sendQueryCarPaymentByCarNumberAndIDNo(RuntimeEnvironment.getApplication(), tokenOf("XYZ-5678"), "",
                "XYZ-5678", "A123456789", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)).getJSONArray("PaymentRecordList");
        int amount = -1;
        for (int i = 0; i < payments.length(); i++) {
            if (payments.getJSONObject(i).getString("BillNumber").equals("P291")) {
                amount = payments.getJSONObject(i).getInt("PaymentAmt");
            }
        }

        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCardButton("家用車", 1);
        click(R.id.rlPayment);
        String unit = activity.getString(R.string.dollar_unit);
        tapRow(R.id.elvContent, R.id.rlRecord, activity.getString(R.string.newhome_amount_prefix, "" + amount) + unit);
        top(PaymentDetailFragment.class);
        // the day's payments: what each paid and where
        String screen = screenText();
        assertTrue(screen, screen.contains("T201"));
        assertTrue(screen.contains("Hi-Life"));

        click(R.id.btnRecipt);
        waitForWork();

        // the receipt is loaded into the page's PDF view, then offered for e-mail
        PDFView pdfView = view(R.id.pdfView);
        for (int i = 0; i < 100 && pdfView.getPageCount() == 0; i++) {
            idle();
        }
        assertEquals(1, pdfView.getPageCount());
        Intent mail = startedChooser();
        assertNotNull(mail);
        String name = "XYZ-5678" + activity.getString(R.string.payment_detail_recipt_file_name) + ".pdf";
        assertEquals(name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        try (PDDocument pdf = PDDocument.load(new File(activity.getFilesDir(), name))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("XYZ-5678"));
            assertTrue(text.contains(amount + ""));
            assertTrue(text.contains("Hi-Life"));
            assertTrue(text.contains("05:30"));
        }
    }
}
