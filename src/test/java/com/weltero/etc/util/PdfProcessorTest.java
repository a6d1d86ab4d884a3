package com.weltero.etc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.weltero.etc.datatype.TransRecordConfig;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The refill and payment receipts: the template filled with the mapped values.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfProcessorTest {

    @Test
    public void receiptTemplatesGetTheMappedValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (TransRecordConfig config : new TransRecordConfig[] {TransRecordConfig.createRefillConfig(), TransRecordConfig.createPaymentConfig()}) {
            String strPrefix = config.getPdfFileName().startsWith("refill") ? "refillRecord" : "paymentRecord";
            HashMap<String, Object> hmData = new HashMap<String, Object>();
            hmData.put(strPrefix + "CarNo", "ABC-1234");
            hmData.put(strPrefix + "PrintDate", "2024/03/05");

            PdfProcessor.PdfProcessResult result = PdfProcessor.processPdfWithData(context,
                    config.getPdfFileName(), config.getConfigFileName(), hmData);

            assertTrue(result.errorMessage, result.success);
            try (PDDocument document = PDDocument.load(result.pdfData)) {
                assertEquals(1, document.getNumberOfPages());
                String strText = new PDFTextStripper().getText(document);
                assertTrue(strText, strText.contains("ABC-1234"));
                assertTrue(strText, strText.contains("2024/03/05"));
            }
        }
    }

    @Test
    public void missingTemplateFailsWithAReason() {
        PdfProcessor.PdfProcessResult result = PdfProcessor.processPdfWithData(RuntimeEnvironment.getApplication(),
                "none_002.pdf", "refill_002.json", new HashMap<String, Object>());

        assertFalse(result.success);
        assertNotNull(result.errorMessage);
    }
}
