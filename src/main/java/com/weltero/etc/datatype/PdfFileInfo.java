/*
 * Turns a car number, an ID number and a bank ID into a PDF file name, and turns such a name back
 * into those values. packPdfFileName joins the three values with underscores, Base64-encodes the
 * UTF-8 bytes without line breaks and appends ".pdf". extractPdfFileName reverses those steps from
 * an existing file's name and also records the file's absolute path. Instances keep every field in
 * one JSONObject, written through setData and read with optString, so an unset field reads as an
 * empty string.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class PdfFileInfo {

    public static final String PDF_FILE_EXTENSION = ".pdf";
    private static final String JSON_KEY_FILE_PATH = "file_path";
    private static final String JSON_KEY_CAR_NO = "car_no";
    private static final String JSON_KEY_ID_NO = "id_no";
    private static final String JSON_KEY_BANK_ID = "bank_info";
    public static final String DELIMITER = "_";

    private JSONObject m_joData = new JSONObject();

    public PdfFileInfo(String strCarNo, String strIDNo, String strBankID) {
        setData(JSON_KEY_CAR_NO, strCarNo);
        setData(JSON_KEY_ID_NO, strIDNo);
        setData(JSON_KEY_BANK_ID, strBankID);
    }

    /**
     * A null argument is formatted as the text "null". If UTF-8 encoding throws, the joined text
     * is used without encoding but still gets the ".pdf" suffix.
     */
    public static String packPdfFileName(String strCarNo, String strIDNo, String strBankID) {

        String strData = String.format(Locale.getDefault(), "%s%s%s%s%s", strCarNo, DELIMITER, strIDNo, DELIMITER, strBankID);
        try {
            strData = Base64.encodeToString(strData.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return String.format(Locale.getDefault(), "%s%s", strData, PDF_FILE_EXTENSION);
    }

    public static PdfFileInfo extractPdfFileName(File file) {
        if (file == null || file.exists() == false) {
            return null;
        }

        String strFileName = file.getName();
        // The first ".pdf" occurrence is used, so only the text before it is decoded and anything
        // after it is ignored.
        int iIndex = strFileName.indexOf(PDF_FILE_EXTENSION);
        if (iIndex < 0) {
            return null;
        }

        byte[] bytes = null;
        try {
            bytes = Base64.decode(strFileName.substring(0, iIndex), Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        if (bytes == null) {
            return null;
        }

        String strData = null;
        try {
            strData = new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(strData)) {
            return null;
        }

        // StringTokenizer drops empty fields, so "A__B" gives two tokens and is rejected. A value
        // that itself contains an underscore gives more than three tokens. Only exactly three
        // tokens are accepted.
        StringTokenizer stringTokenizer = new StringTokenizer(strData, "_");
        if (stringTokenizer.countTokens() != 3) {
            return null;
        } else {
            PdfFileInfo pdfFileInfo = new PdfFileInfo(stringTokenizer.nextToken(), stringTokenizer.nextToken(), stringTokenizer.nextToken());
            pdfFileInfo.setFilePath(file.getAbsolutePath());
            return pdfFileInfo;
        }
    }

    public void setFilePath(String strFilePath) {
        setData(JSON_KEY_FILE_PATH, strFilePath);
    }

    public String getCarNo() {
        return m_joData.optString(JSON_KEY_CAR_NO);
    }

    public String getIDNo() {
        return m_joData.optString(JSON_KEY_ID_NO);
    }

    public String getBankID() {
        return m_joData.optString(JSON_KEY_BANK_ID);
    }

    public String getFilePath() {
        return m_joData.optString(JSON_KEY_FILE_PATH);
    }

    private void setData(String strKey, Object object) {
        try {
            m_joData.put(strKey, object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Re-encodes the stored fields into the file name; the file path is not part of the
        // result.
        return packPdfFileName(getCarNo(), getIDNo(), getBankID());
    }
}
