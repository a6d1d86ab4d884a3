/*
 * Wraps a JSON array of road transaction records. It counts them, totals their Price values and
 * returns entries by index as new RoadDetail objects. A constructor string that is not a JSON
 * array leaves the array null, which the methods treat as an empty list.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoadDetailList
{
    private JSONArray m_jaData = null;

    public RoadDetailList(String strData)
    {
        try
        {
            m_jaData = new JSONArray(strData);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // 取資料總筆數
    public int getDataCnt()
    {
        if(m_jaData == null)
            return 0;

        return m_jaData.length();
    }

    // 取金額總額
    public int getTotalAmount()
    {
        int iTotalAmount = 0;
        int iCnt = getDataCnt();

        // optInt accepts Price as a number or as a numeric string, so "120" and 80 total 200.
        // Entries that are not objects, or that have no usable Price, add 0.
        for(int iIndex = 0; iIndex < iCnt; iIndex++)
            iTotalAmount += m_jaData.optJSONObject(iIndex) == null ? 0 : m_jaData.optJSONObject(iIndex).optInt("Price");

        return iTotalAmount;
    }

    // 依據index值取資料
    public RoadDetail getRoadDetailByIdx(int iIdx)
    {
        // Returns null for an index outside 0 to getDataCnt()-1 or for an entry that is not an
        // object.
        if(iIdx >= 0 && iIdx < getDataCnt())
        {
            JSONObject joData = m_jaData.optJSONObject(iIdx);
            if(joData == null)
                return null;
            else
                return new RoadDetail(joData.toString());
        }
        else
            return null;
    }

    public String toString()
    {
        return String.valueOf(m_jaData);
    }
}
