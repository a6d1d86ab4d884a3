/*
 * Wraps a road service application record: its ApplyStatus and a VendorList array exposed as a
 * count and as VendorData objects by index. A failed parse leaves the object null. The status then
 * reads as 0 (STATUS_UNAPPLIED), the count as 0 and any vendor lookup as null.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoadServiceData
{
    public static final int STATUS_UNAPPLIED = 0;
    public static final int STATUS_VERIFIED = 1;
    public static final int STATUS_VERIFYING = 2;
    public static final int STATUS_CANCELLED = 3;

    private JSONObject m_joData = null;

    public RoadServiceData(String strData)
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

    public int getStatus()
    {
        if(m_joData == null)
            return 0;

        return m_joData.optInt("ApplyStatus");
    }

    public int getVendorCnt()
    {
        if(m_joData == null)
            return 0;

        JSONArray jaData = m_joData.optJSONArray("VendorList");
        if(jaData == null)
            return 0;

        return jaData.length();
    }

    /**
     * Looks up VendorList again on each call. Returns null if the list is absent, the index is
     * outside 0 to getVendorCnt()-1, or the entry is not an object. Otherwise returns a new
     * VendorData parsed from the entry's JSON text.
     */
    public VendorData getVendorByIdx(int iIdx)
    {
        if(m_joData == null)
            return null;

        JSONArray jaData = m_joData.optJSONArray("VendorList");

        if(iIdx >= 0 && jaData != null && iIdx < jaData.length())
        {
            JSONObject joData = jaData.optJSONObject(iIdx);
            if(joData == null)
                return null;
            else
                return new VendorData(joData.toString());
        }
        else
            return null;
    }

    public String toString()
    {
        return String.valueOf(m_joData);
    }
}
