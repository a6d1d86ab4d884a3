/*
 * Wraps one rating record parsed from a JSON object string and exposes its fields through typed
 * getters. The constructor parses once. If parsing fails, the stack trace is printed, the object
 * stays null, and every getter returns 0 or null instead of throwing. A missing key gives the
 * org.json default: 0 for int fields, NaN for Miles and an empty string for text fields.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class RatingData
{
    /**
     * These codes are compared against getStatusCode(). A failed parse also yields 0, the same
     * value as the pending code.
     */
    public static final int RATING_STATUS_PENDING = 0;
    public static final int RATING_STATUS_OWE = 1;
    public static final int RATING_STATUS_DEDUCTED = 2;
    public static final int RATING_STATUS_PAID = 3;
    public static final int RATING_STATUS_FORCE_EXECUTE = 4;
    public static final int RATING_STATUS_PARTIAL_PAID = 5;

    /**
     * Null when the constructor input was not a valid JSON object.
     */
    private JSONObject m_joRatingData = null;

    public RatingData(String strData)
    {
        try
        {
            m_joRatingData = new JSONObject(strData);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public int getAmt()
    {
        if(m_joRatingData == null)
            return 0;

        return m_joRatingData.optInt("RatingAmt");
    }

    public double getMiles()
    {
        if(m_joRatingData == null)
            return 0;

        return m_joRatingData.optDouble("Miles");
    }

    public int getStatusCode()
    {
        if(m_joRatingData == null)
            return 0;

        return m_joRatingData.optInt("StatusCode");
    }

    public String getStatusMsg()
    {
        if(m_joRatingData == null)
            return null;

        return m_joRatingData.optString("StatusMsg");
    }

    public String getStatusDesc()
    {
        if(m_joRatingData == null)
            return null;

        return m_joRatingData.optString("StatusDesc");
    }

    public String getStatusRemark()
    {
        if(m_joRatingData == null)
            return null;

        return m_joRatingData.optString("StatusRemark");
    }

    public String getSpecialRemark()
    {
        if(m_joRatingData == null)
            return null;

        return m_joRatingData.optString("SpecialRemark");
    }

    public String getDate()
    {
        if(m_joRatingData == null)
            return null;

        return m_joRatingData.optString("RatingDate");
    }

    public String getBatchID()
    {
        if(m_joRatingData == null)
            return null;

        return m_joRatingData.optString("TxBatchId");
    }

    /**
     * String.valueOf prints "null" when parsing failed, and the JSON text otherwise.
     */
    public String toString()
    {
        return String.valueOf(m_joRatingData);
    }
}
