/*
 * Wraps a rating detail JSON object that holds totals, discounts, write-off figures and a
 * RatingInfoList array of per-segment entries. The scalar getters each read a single key. The list
 * getters reach into RatingInfoList to return a count, a RatingInfo for an index, or a fresh sum
 * of every entry's ListAmt. That sum is separate from the stored TotalListAmt returned by
 * getTotalListAmt. A failed parse leaves the object null, so getters return 0 or null.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingDetail
{
    public static final int BILL_TYPE_BILLED = 0;
    public static final int BILL_TYPE_WAITING = 1;

    private JSONObject m_joDetail = null;

    public RatingDetail(String strData)
    {
        try
        {
            m_joDetail = new JSONObject(strData);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Amounts here are read as doubles, unlike RatingData.getAmt, so fractional values are kept. A
     * missing key gives NaN.
     */
    public double getAmt()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optDouble("RatingAmt");
    }

    public String getDate()
    {
        if(m_joDetail == null)
            return null;

        return m_joDetail.optString("RatingDate");
    }

    public int getIsNotOutOfAccount()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optInt("IsNotOutOfAccount");
    }

    public double getTotalListAmt()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optDouble("TotalListAmt");
    }

    /**
     * Sums ListAmt over RatingInfoList and skips entries that are not objects. For example, 30.5
     * and 19.5 give 50.0. A missing or non-numeric ListAmt reads as NaN and makes the whole sum
     * NaN. A missing list gives 0.
     */
    public double getActualTotalListAmt()
    {
        if(m_joDetail == null)
            return 0;

        JSONArray jaRatingInfoList = m_joDetail.optJSONArray("RatingInfoList");
        if(jaRatingInfoList == null)
            return 0;

        double dTotalListAmt = 0;

        for(int iIndex = 0; iIndex < jaRatingInfoList.length(); iIndex++)
        {
            JSONObject joRatingInfo = jaRatingInfoList.optJSONObject(iIndex);
            if(joRatingInfo == null)
                continue;

            dTotalListAmt += joRatingInfo.optDouble("ListAmt");
        }

        return dTotalListAmt;
    }

    public double getLongDistanceDiscount()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optDouble("LongDistDiscount");
    }

    public double getBasicDistanceDiscount()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optDouble("BasicDistDiscount");
    }

    public double getOffsetDiscount()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optDouble("OffsetDiscount");
    }

    /**
     * WriteOffDiscount and WriteOffAmt are read with optInt, so a fractional value is truncated to
     * its whole part.
     */
    public int getWriteOffDiscount()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optInt("WriteOffDiscount");
    }

    public int getWriteOffAmt()
    {
        if(m_joDetail == null)
            return 0;

        return m_joDetail.optInt("WriteOffAmt");
    }

    public String getRatingIdentityID()
    {
        if(m_joDetail == null)
            return null;

        return m_joDetail.optString("RatingIdentityId");
    }

    public int getRatingInfoListCnt()
    {
        if(m_joDetail == null)
            return 0;

        JSONArray jaRatingInfoList = m_joDetail.optJSONArray("RatingInfoList");
        if(jaRatingInfoList == null)
            return 0;

        return jaRatingInfoList.length();
    }

    /**
     * Reads the list again on each call and builds a new RatingInfo from the entry's JSON text, so
     * changes to the returned object do not reach this detail. A negative or too-large index, a
     * missing list or a non-object entry gives null.
     */
    public RatingInfo getRatingInfoListByIdx(int iIdx)
    {
        if(m_joDetail == null)
            return null;

        JSONArray jaRatingInfoList = m_joDetail.optJSONArray("RatingInfoList");

        if(iIdx >= 0 && jaRatingInfoList != null && iIdx < jaRatingInfoList.length())
        {
            JSONObject joData = jaRatingInfoList.optJSONObject(iIdx);
            if(joData == null)
                return null;
            else
                return new RatingInfo(joData.toString());
        }
        else
            return null;
    }

    public String toString()
    {
        return String.valueOf(m_joDetail);
    }
}
