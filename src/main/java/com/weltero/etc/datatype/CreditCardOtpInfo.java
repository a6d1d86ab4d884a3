/*
 * Wraps a JSON reply carrying a payment URL, a payment string and a result URL, built from text or
 * from an existing object. If the text can't be parsed, the object stays null and every getter
 * returns null.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class CreditCardOtpInfo
{
    private JSONObject                          m_joData = null;

    public CreditCardOtpInfo(String strData)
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

    public CreditCardOtpInfo(JSONObject jsonData)
    {
        m_joData = jsonData;
    }

    public String getPaymentUrl()
    {
        if(m_joData == null)
            return null;

        // optString gives an empty string for a missing key, so a null result means only that no
        // data was parsed.
        return m_joData.optString("PaymentUrl");
    }

    public String getPaymentString()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("PaymentString");
    }

    public String getResultUrl()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("ResultUrl");
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_joData);
    }
}
