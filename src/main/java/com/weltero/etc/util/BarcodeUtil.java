/*
 * Renders a string as a one-dimensional barcode bitmap of the exact requested size, in either Code
 * 128 or Code 39; both methods follow the same steps.
 */
package com.weltero.etc.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;

public class BarcodeUtil
{
    /**
     * ZXing encodes into a BitMatrix for the requested size, and each cell is then copied with
     * setPixel, black for bars and transparent elsewhere, so a 400 by 100 request costs 40,000
     * calls. A WriterException yields null; other exceptions from encode are not caught here.
     */
    public static Bitmap genBarcodeWithCode128(String strBarcode, int nWidth, int nHeight)
    {
        Writer writer = new Code128Writer();
        Bitmap result = null;
        try
        {
            BitMatrix bitMatrix = writer.encode(strBarcode, BarcodeFormat.CODE_128, nWidth, nHeight);
            result = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < nWidth; x++)
            {
                for (int y = 0; y < nHeight; y++)
                {
                    int color = bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
                    result.setPixel(x, y, color);
                }
            }
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static Bitmap genBarcodeWithCode39(String strBarcode, int nWidth, int nHeight)
    {
        // Same steps as the Code 128 variant; the input must use only characters that Code 39 can
        // encode.
        Writer writer = new Code39Writer();
        Bitmap result = null;
        try
        {
            BitMatrix bitMatrix = writer.encode(strBarcode, BarcodeFormat.CODE_39, nWidth, nHeight);
            result = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < nWidth; x++)
            {
                for (int y = 0; y < nHeight; y++)
                {
                    int color = bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
                    result.setPixel(x, y, color);
                }
            }
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
