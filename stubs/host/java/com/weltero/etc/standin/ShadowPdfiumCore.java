// Stand-in for the native part of pdfium (com.github.mhiew:pdfium-android), whose libraries load only
// on a phone: a Robolectric shadow of com.shockwave.pdfium.PdfiumCore (listed under shadows= in
// robolectric.properties) that opens a document (from memory or from a file) with pdfbox-android instead. It does the
// password check (a wrong or missing password throws PdfPasswordException, as pdfium does), the page
// count and the page sizes; it renders nothing (the other natives stay Robolectric's empty ones).
package com.weltero.etc.standin;

import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    private static final AtomicLong s_lastDocPtr = new AtomicLong();
    /** The open documents by the handle pdfium would give: each page's width and height in points, as shown (rotation applied). */
    private static final Map<Long, float[][]> s_mapDocs = new ConcurrentHashMap<>();

    @Implementation
    protected long nativeOpenMemDocument(byte[] arData, String strPassword) throws IOException {
        try (PDDocument doc = PDDocument.load(arData, strPassword == null ? "" : strPassword)) {
            float[][] arSizes = new float[doc.getNumberOfPages()][];
            for (int i = 0; i < arSizes.length; i++) {
                PDPage page = doc.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean bTurned = page.getRotation() % 180 != 0;
                arSizes[i] = new float[]{bTurned ? box.getHeight() : box.getWidth(), bTurned ? box.getWidth() : box.getHeight()};
            }
            long lDocPtr = s_lastDocPtr.incrementAndGet();
            s_mapDocs.put(lDocPtr, arSizes);
            return lDocPtr;
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException("Password required or incorrect password.");
        }
    }

    @RealObject
    private PdfiumCore m_core;

    /** A document from a file: read from its descriptor (which pdfium would hand its native part) and opened as above. */
    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor pfd, String strPassword) throws IOException {
        return m_core.newDocument(new FileInputStream(pfd.getFileDescriptor()).readAllBytes(), strPassword);
    }

    @Implementation
    protected int nativeGetPageCount(long lDocPtr) {
        return s_mapDocs.get(lDocPtr).length;
    }

    /** The page's size in pixels at the given dpi (a point is 1/72 inch). */
    @Implementation
    protected Size nativeGetPageSizeByIndex(long lDocPtr, int iPage, int iDpi) {
        float[] arSize = s_mapDocs.get(lDocPtr)[iPage];
        return new Size((int) (arSize[0] * iDpi / 72), (int) (arSize[1] * iDpi / 72));
    }

    @Implementation
    protected void nativeCloseDocument(long lDocPtr) {
        s_mapDocs.remove(lDocPtr);
    }
}
