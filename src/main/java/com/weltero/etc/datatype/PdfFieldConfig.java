/*
 * Builds a PDF field layout (name, page, position, size, font size, element type and alignment)
 * from a JSON object. Absent keys get defaults, and the method returns null if any numeric value
 * fails to parse.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

/**
 * PDF欄位配置類別
 */
public class PdfFieldConfig {

    private static final String ELEMENT_TYPE_TEXT = "TEXT";

    private static final String TEXT_ALIGNMENT_LEFT = "LEFT";

    /** 欄位名稱 */
    public String fieldName;
    /** 欲放置的頁數，預設第1頁，從1開始算 */
    public int pageNumber;
    /** 欄位x offset */
    public float x;
    /** 欄位y offset */
    public float y;
    /** 欄位最大寬度 */
    public float width;
    /** 欄位最大高度 */
    public float height;
    /** 字體大小 */
    public float fontSize;
    /** 元素種類 */
    public String elementType;
    /** 對齊方式 */
    public String textAlignment;

    /**
     * 從JSON物件創建PdfFieldConfig物件
     *
     * @param jsonObject 包含position, fontSize, textAlignment的JSON物件
     * @return PdfFieldConfig物件
     */
    public static PdfFieldConfig fromJson(JSONObject jsonObject) {
        final PdfFieldConfig pdfFieldConfig = new PdfFieldConfig();
        try {
            // Each value is read through optString and then parsed, so numbers given either as
            // JSON numbers or as numeric strings are accepted. A value like "two" throws
            // NumberFormatException, and the catch returns null for the whole config; a null
            // jsonObject also ends in that catch.
            pdfFieldConfig.elementType = jsonObject.optString("elementType", ELEMENT_TYPE_TEXT);
            pdfFieldConfig.pageNumber = Integer.parseInt(jsonObject.optString("pageNumber", "1"));
            pdfFieldConfig.textAlignment = jsonObject.optString("textAlignment", TEXT_ALIGNMENT_LEFT);

            // 解析欄位名稱
            pdfFieldConfig.fieldName = jsonObject.optString("fieldName", "");

            // 解析位置資訊
            final JSONObject positionJson = jsonObject.optJSONObject("position");
            // Without a position object, x, y, width and height stay at the float default 0, not
            // at the 100 and 16 defaults used when a position exists but lacks those keys.
            if (positionJson != null) {
                pdfFieldConfig.x = Float.parseFloat(positionJson.optString("x", "0"));
                pdfFieldConfig.y = Float.parseFloat(positionJson.optString("y", "0"));
                pdfFieldConfig.width = Float.parseFloat(positionJson.optString("width", "100"));
                pdfFieldConfig.height = Float.parseFloat(positionJson.optString("height", "16"));
            }

            // 解析字體大小
            pdfFieldConfig.fontSize = Float.parseFloat(jsonObject.optString("fontSize", "12"));
        } catch (Exception e) {
            return null;
        }

        return pdfFieldConfig;
    }

    @Override
    public String toString() {
        return "PdfFieldConfig{" +
                "fieldName='" + fieldName + '\'' +
                ", pageNumber=" + pageNumber +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", fontSize=" + fontSize +
                ", textAlignment='" + textAlignment + '\'' +
                '}';
    }
}
