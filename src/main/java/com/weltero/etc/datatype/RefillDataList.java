/*
 * Wraps a JSON array of refill records. It counts them, sums their CreditAmt values and returns
 * single entries as new RefillData objects. A constructor string that is not a JSON array leaves
 * the list null, which every method treats as empty.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefillDataList
{
    private JSONArray m_jaData = null;

    public RefillDataList(String strData)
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

        // Entries that are not objects are skipped, and a missing CreditAmt counts as 0. For
        // example, credits of 500 and 1000 give 1500.
        for(int iIndex = 0; iIndex < iCnt; iIndex++)
        {
            JSONObject joItem = m_jaData.optJSONObject(iIndex);
            if(joItem != null)
                iTotalAmount += joItem.optInt("CreditAmt");
        }

        return iTotalAmount;
    }

    /**
     * Returns null for an index outside 0 to getDataCnt()-1 or for a non-object entry. Otherwise
     * each call parses a fresh RefillData.
     */
    public RefillData getRefillDataByIdx(int iIdx)
    {
        if(iIdx >= 0 && iIdx < getDataCnt())
        {
            JSONObject joData = m_jaData.optJSONObject(iIdx);
            if(joData == null)
                return null;
            else
                return new RefillData(joData.toString());
        }
        else
            return null;
    }

    public String toString()
    {
        return String.valueOf(m_jaData);
    }
}
