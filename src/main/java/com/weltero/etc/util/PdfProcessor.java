package com.weltero.etc.util;

import android.content.Context;

import com.tom_roush.fontbox.ttf.TTFParser;
import com.tom_roush.fontbox.ttf.TrueTypeFont;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.weltero.etc.datatype.PdfFieldConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Fills a PDF template from the assets with mapped values. The template's JSON config (also an
 * asset) is an array of PdfFieldConfig entries; each TEXT entry writes the value mapped to its
 * fieldName into its box. Boxes are measured in points from the page's top-left corner; the text
 * is centred vertically, aligned LEFT, CENTER or RIGHT, and made smaller when wider than the box.
 */
public class PdfProcessor
{
    private static final String FONT_ASSET = "fonts/sans-serif.ttf";
    private static final String ELEMENT_TYPE_TEXT = "TEXT";
    private static final String TEXT_ALIGNMENT_CENTER = "CENTER";
    private static final String TEXT_ALIGNMENT_RIGHT = "RIGHT";

    /**
     * Cap height of the text as a part of the font size, for centring it in its box.
     */
    private static final float CAP_HEIGHT_RATIO = 0.7f;

    public static class PdfProcessResult
    {
        public boolean success = false;
        public byte[] pdfData = null;
        public String errorMessage = null;
    }

    /**
     * Never returns null: a failure gives success false and the reason in errorMessage.
     */
    public static PdfProcessResult processPdfWithData(Context context, String strPdfFileName, String strConfigFileName,
                                                      HashMap<String, Object> hmData)
    {
        PdfProcessResult result = new PdfProcessResult();
        PDDocument document = null;

        try
        {
            PDFBoxResourceLoader.init(context.getApplicationContext());
            ArrayList<PdfFieldConfig> alConfig = loadFieldConfig(context, strConfigFileName);

            try (InputStream isPdf = context.getAssets().open(strPdfFileName))
            {
                document = PDDocument.load(isPdf);
            }

            TrueTypeFont ttf;
            try (InputStream isFont = context.getAssets().open(FONT_ASSET))
            {
                ttf = new TTFParser(false, true).parse(isFont);
            }
            PDType0Font font = PDType0Font.load(document, ttf, true);

            for (PdfFieldConfig config : alConfig)
            {
                Object value = hmData.get(config.fieldName);
                if (value == null || !ELEMENT_TYPE_TEXT.equalsIgnoreCase(config.elementType))
                    continue;

                if (config.pageNumber < 1 || config.pageNumber > document.getNumberOfPages())
                    throw new IllegalArgumentException(strConfigFileName + ": " + config.fieldName
                            + " is on page " + config.pageNumber + " of " + document.getNumberOfPages());

                String strText = keepGlyphs(ttf, String.valueOf(value));
                if (strText.isEmpty())
                    continue;

                drawText(document, document.getPage(config.pageNumber - 1), font, config, strText);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            document.save(bos);
            result.pdfData = bos.toByteArray();
            result.success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result.errorMessage = e.toString();
        }
        finally
        {
            if (document != null)
            {
                try
                {
                    document.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private static ArrayList<PdfFieldConfig> loadFieldConfig(Context context, String strConfigFileName) throws Exception
    {
        JSONArray jaConfig;
        try (InputStream is = context.getAssets().open(strConfigFileName))
        {
            jaConfig = new JSONArray(IOUtil.readText(is));
        }

        ArrayList<PdfFieldConfig> alConfig = new ArrayList<PdfFieldConfig>();
        for (int i = 0; i < jaConfig.length(); i++)
        {
            PdfFieldConfig config = PdfFieldConfig.fromJson(jaConfig.getJSONObject(i));
            if (config == null)
                throw new IllegalArgumentException(strConfigFileName + ": entry " + i + " does not parse");

            alConfig.add(config);
        }
        return alConfig;
    }

    /**
     * Characters the font has no glyph for are left out (logged), so the rest of the value is still
     * written.
     */
    private static String keepGlyphs(TrueTypeFont ttf, String strText) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strText.length(); )
        {
            int iCodePoint = strText.codePointAt(i);
            if (ttf.getUnicodeCmapLookup().getGlyphId(iCodePoint) != 0)
                sb.appendCodePoint(iCodePoint);
            else
                LogUtil.log("PdfProcessor: no glyph for U+" + Integer.toHexString(iCodePoint));
            i += Character.charCount(iCodePoint);
        }
        return sb.toString();
    }

    private static void drawText(PDDocument document, PDPage page, PDType0Font font, PdfFieldConfig config,
                                 String strText) throws Exception
    {
        float fFontSize = config.fontSize;
        float fTextWidth = font.getStringWidth(strText) / 1000 * fFontSize;
        if (config.width > 0 && fTextWidth > config.width)
        {
            fFontSize = fFontSize * config.width / fTextWidth;
            fTextWidth = config.width;
        }

        float fX = config.x;
        if (TEXT_ALIGNMENT_CENTER.equalsIgnoreCase(config.textAlignment))
            fX += (config.width - fTextWidth) / 2;
        else if (TEXT_ALIGNMENT_RIGHT.equalsIgnoreCase(config.textAlignment))
            fX += config.width - fTextWidth;

        // PDF measures y upwards from the bottom of the page.
        float fBaseline = page.getMediaBox().getHeight()
                - (config.y + (config.height + fFontSize * CAP_HEIGHT_RATIO) / 2);

        try (PDPageContentStream cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true))
        {
            cs.beginText();
            cs.setFont(font, fFontSize);
            cs.newLineAtOffset(fX, fBaseline);
            cs.showText(strText);
            cs.endText();
        }
    }
}
