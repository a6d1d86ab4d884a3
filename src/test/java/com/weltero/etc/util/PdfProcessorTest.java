package com.weltero.etc.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The receipts' PDF processing: a template that can't be found fails with a reason (the filled receipts are
 * checked through the app in RefillDetailTest and PaymentDetailTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfProcessorTest {

    @Test
    public void missingTemplateFailsWithAReason() {
        PdfProcessor.PdfProcessResult result = PdfProcessor.processPdfWithData(RuntimeEnvironment.getApplication(),
                "none_002.pdf", "refill_002.json", new HashMap<String, Object>());

        assertFalse(result.success);
        assertNotNull(result.errorMessage);
    }
}
