/*
 * Parses a JSON string for one gantry transaction and reads its name, time, mileage and regular
 * price.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class GantryData {
    private JSONObject m_joData = null;

    public GantryData(String strData)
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

    public String getGantryName() {
        if(m_joData == null)
            return null;

        return m_joData.optString("GantryName");
    }

    public String getTransTime() {
        if(m_joData == null)
            return null;

        return m_joData.optString("TransactionTime");
    }

    /**
     * Returns 0 when nothing was parsed, but optDouble gives NaN when the key is missing or not a
     * number, so callers may see either value; getPrice works the same way.
     */
    public double getGantryMile() {
        if(m_joData == null)
            return 0;

        return m_joData.optDouble("GantryMileage");
    }

    public double getPrice() {
        if(m_joData == null)
            return 0;

        return m_joData.optDouble("RegularPrice");
    }

    @Override
    public String toString()
    {
        // Gives the text "null" when parsing failed.
        return String.valueOf(m_joData);
    }




}
