/*
 * Wraps one parking record's JSON object and reads its price and its arrival and departure times,
 * the times kept as the strings given.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class EParkingOweDetailRecord
{
    private static final String JSON_KEY_PRICE = "Price";
    private static final String JSON_KEY_ARRIVE_TIME = "ArriveTime";
    private static final String JSON_KEY_DEPART_TIME = "DepartTime";

    private JSONObject m_joData = null;

    public EParkingOweDetailRecord()
    {
        m_joData = new JSONObject();
    }

    public EParkingOweDetailRecord(String strData)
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

    public EParkingOweDetailRecord(JSONObject jsonData)
    {
        m_joData = jsonData;
    }

    /**
     * A missing or JSON-null price, or unparsed data, all give 0, so a free record and an absent
     * price look the same.
     */
    public int getPrice()
    {
        if(m_joData == null || m_joData.isNull(JSON_KEY_PRICE))
            return 0;

        return m_joData.optInt(JSON_KEY_PRICE);
    }

    /**
     * Returns null, not an empty string, when the time is absent or JSON null; getDepartTime works
     * the same way.
     */
    public String getArriveTime()
    {
        if(m_joData == null || m_joData.isNull(JSON_KEY_ARRIVE_TIME))
            return null;

        return m_joData.optString(JSON_KEY_ARRIVE_TIME);
    }

    public String getDepartTime()
    {
        if(m_joData == null || m_joData.isNull(JSON_KEY_DEPART_TIME))
            return null;

        return m_joData.optString(JSON_KEY_DEPART_TIME);
    }

    @Override
    public String toString()
    {
        // With no data this gives the text "null".
        if(m_joData == null)
            return String.valueOf(m_joData);

        return m_joData.toString();
    }
}
