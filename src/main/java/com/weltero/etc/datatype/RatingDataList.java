/*
 * Wraps a JSON array of rating records. It counts them, sums their RatingAmt values, returns
 * single entries as new RatingData objects and can remove entries by status code. A constructor
 * string that is not a JSON array leaves the array null, which the methods treat as an empty list.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingDataList
{
    private JSONArray m_jaData = null;

    public RatingDataList(String strData)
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

    public int getDataCnt()
    {
        if(m_jaData == null)
            return 0;

        return m_jaData.length();
    }

    public int getTotalAmount()
    {
        int iTotalAmount = 0;
        int iCnt = getDataCnt();

        // An entry that is not an object, or that has no numeric RatingAmt, adds 0. For example,
        // amounts 100 and 250 plus one missing amount total 350.
        for(int iIndex = 0; iIndex < iCnt; iIndex++)
            iTotalAmount += m_jaData.optJSONObject(iIndex) == null ? 0 : m_jaData.optJSONObject(iIndex).optInt("RatingAmt");

        return iTotalAmount;
    }

    public RatingData getRatingDataByIdx(int iIdx)
    {
        if(iIdx >= 0 && iIdx < getDataCnt())
        {
            JSONObject joData = m_jaData.optJSONObject(iIdx);
            if(joData == null)
                return null;
            else
                return new RatingData(joData.toString());
        }
        else
            return null;
    }

    /**
     * Removes every entry whose status equals the argument and keeps the rest, changing this list
     * in place.
     */
    public void filterDataByStatusCode(int iStatusCode)
    {
        if(m_jaData == null)
            return;

        // The count shrinks as matching entries are removed
        for(int iIndex = 0; iIndex < getDataCnt(); iIndex++)
        {
            if(getRatingDataByIdx(iIndex).getStatusCode() == iStatusCode)
            {
                m_jaData.remove(iIndex);
                // Stepping back makes the loop re-examine the index that the following entry
                // shifted into. For example, filtering [2, 2, 3] by 2 removes index 0, then checks
                // index 0 again and removes the second 2 as well.
                iIndex--;
            }
        }
    }

    public String toString()
    {
        return String.valueOf(m_jaData);
    }
}
