/*
 * Wraps a JSON object holding three barcode strings and returns each one by its key, Barcode1 to
 * Barcode3. After a failed parse every getter returns null, while an absent key gives an empty
 * string instead.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class StoreBarcode
{
    private JSONObject m_joData = null;

    public StoreBarcode(String strData)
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

    public String getBarcode1()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("Barcode1");
    }

    public String getBarcode2()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("Barcode2");
    }

    public String getBarcode3()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("Barcode3");
    }

    public String toString()
    {
        return String.valueOf(m_joData);
    }
}
