/*
 * Wraps a JSON reply listing unpaid e-parking records. EPKOweAmount gives the total owed, and
 * ParkingList holds one object per parking record. getRecordSize and getRecordByIndex let callers
 * walk the list by index, each entry wrapped in an EParkingOweDetailRecord.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class EParkingOweDetail
{
    private static final String JSON_KEY_EPK_OWE_AMOUNT = "EPKOweAmount";
    private static final String JSON_KEY_PARKING_LIST = "ParkingList";

    private JSONObject m_joData = null;

    public EParkingOweDetail()
    {
        m_joData = new JSONObject();
    }

    public EParkingOweDetail(String strData)
    {
        try
        {
            m_joData = new JSONObject(strData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public EParkingOweDetail(JSONObject jsonData)
    {
        m_joData = jsonData;
    }

    /**
     * A missing or JSON-null amount, or unparsed data, gives 0, and optInt also turns a
     * non-numeric value into 0.
     */
    public int getOweAmount()
    {
        if(m_joData == null || m_joData.isNull(JSON_KEY_EPK_OWE_AMOUNT))
            return 0;

        return m_joData.optInt(JSON_KEY_EPK_OWE_AMOUNT);
    }

    public int getRecordSize()
    {
        if(m_joData == null || m_joData.isNull(JSON_KEY_PARKING_LIST))
            return 0;

        JSONArray jaList = m_joData.optJSONArray(JSON_KEY_PARKING_LIST);
        if(jaList == null)
            return 0;

        return jaList.length();
    }

    /**
     * Reads the list again on every call and wraps the entry object itself. It returns null for an
     * index outside 0 to size minus one or for an entry that isn't an object, e.g. with 3 records,
     * index 3 gives null.
     */
    public EParkingOweDetailRecord getRecordByIndex(int idx)
    {
        if(m_joData == null || m_joData.isNull(JSON_KEY_PARKING_LIST))
            return null;

        JSONArray jaList = m_joData.optJSONArray(JSON_KEY_PARKING_LIST);
        if(jaList == null || jaList.length() == 0 || idx < 0 || idx >= jaList.length())
            return null;

        JSONObject joRecord = jaList.optJSONObject(idx);
        if(joRecord == null)
            return null;

        return new EParkingOweDetailRecord(joRecord);
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_joData);
    }
}
