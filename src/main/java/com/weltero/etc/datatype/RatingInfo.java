/*
 * Wraps one rating segment JSON object: its begin and end gantries and times, its listed amount,
 * and a GantryList array. That array is exposed as a count and as GantryData objects by index. A
 * failed parse makes every getter return 0 or null.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingInfo
{
    private JSONObject m_joData = null;

    public RatingInfo(String strData)
    {
        try
        {
            m_joData = new JSONObject(strData);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public String getBeginGantry()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("BeginGantry");
    }

    public String getEndGantry()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("EndGantry");
    }

    public String getBeginTime()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("TxBegingTime");
    }

    public String getEndTime()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("TxEndTime");
    }

    /**
     * Reads ListAmt, the same field that RatingDetail.getActualTotalListAmt adds up across
     * entries. A missing value gives NaN.
     */
    public double getAmt()
    {
        if(m_joData == null)
            return 0;

        return m_joData.optDouble("ListAmt");
    }

    public int getGantryCnt()
    {
        if(m_joData == null)
            return 0;

        JSONArray jaData = m_joData.optJSONArray("GantryList");
        if(jaData == null)
            return 0;

        return jaData.length();
    }

    /**
     * Returns null for a missing list or for an index outside 0 to getGantryCnt()-1. Otherwise
     * each call parses a new GantryData from the entry's JSON text.
     */
    public GantryData getGantryByIdx(int iIdx)
    {
        if(m_joData == null)
            return null;

        JSONArray jaData = m_joData.optJSONArray("GantryList");
        if(jaData == null)
            return null;

        if(iIdx < 0 || iIdx >= jaData.length())
            return null;

        return new GantryData(jaData.optJSONObject(iIdx).toString());
    }

    public String toString()
    {
        return String.valueOf(m_joData);
    }
}
