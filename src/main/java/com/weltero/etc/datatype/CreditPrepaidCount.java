/*
 * Reads a stored count, kept as a string, from the StoredCount field of a JSON reply.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class CreditPrepaidCount
{
    private static final String                 JO_KEY_COUNT = "StoredCount";

    private JSONObject                          m_joData = null;

    public CreditPrepaidCount(String strData)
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

    public CreditPrepaidCount(JSONObject jsonData)
    {
        m_joData = jsonData;
    }

    public String getCount()
    {
        // isNull is true both for a missing key and for a JSON null value, so either case, like
        // unparsed data, returns null rather than an empty string.
        if(m_joData == null || m_joData.isNull(JO_KEY_COUNT))
            return null;

        return m_joData.optString(JO_KEY_COUNT);
    }

    @Override
    public String toString()
    {
        // Returns an empty string, not "null", when no data was parsed.
        if(m_joData == null)
            return "";
        else
            return m_joData.toString();
    }
}
