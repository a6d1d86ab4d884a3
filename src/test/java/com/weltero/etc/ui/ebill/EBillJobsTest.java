package com.weltero.etc.ui.ebill;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.github.barteksc.pdfviewer.PDFView;
import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EBillJobsTest extends AppHarness {
    private static final String BILL_PAGE = "https://ebill.toll-service.example/view?pdfLoc=EB-BIL0001-B0003";

    /** demo02 opens the e-bill message of BIL-0001 and asks for its PDF. */
    private void openTheBillsPdf() throws InterruptedException {
        launchAtHome();
        loginFromMenu("demo02", "Demo5678");
        menu(activity.getString(R.string.slidemenu_mainfunc6));
        tapRow(R.id.lvNotification, "BIL-0001 電子帳單通知");
        top(EBillNotificationFragment.class);
        assertEquals(BILL_PAGE, shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl());
        click(R.id.btnOpen);
        top(EBillFragment.class);
    }

    /** Types the password into the password dialog and confirms; waits for the viewer to open the PDF or fail. */
    private void enterPassword(String password) throws InterruptedException {
        ((EditText) dialog().findViewById(R.id.etPwd)).setText(password);
        clickInDialog(R.id.btnConfirm);
        waitForWork();   // the viewer loads the PDF in the background
    }

    @Test
    public void theBillsPdfOpensWithThePasswordAndIsShared() throws Exception {
        openTheBillsPdf();

        enterPassword("B223456782");
        assertEquals(1, ((PDFView) view(R.id.pdfView)).getPageCount());

        click(R.id.btnShare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.softmobile.etc.uat.provider", file.getAuthority());
        assertEquals("files", file.getPathSegments().get(0));
        File saved = new File(activity.getFilesDir(), file.getLastPathSegment());
        assertEquals(saved.getName(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void aWrongPasswordSaysSoAndLeavesTheViewer() throws Exception {
        openTheBillsPdf();

        enterPassword("A123456789");

        assertEquals(activity.getString(R.string.ebill_load_pdf_incorrect_pwd), dialogText().split("\n")[0]);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        top(EBillNotificationFragment.class);
    }
}
