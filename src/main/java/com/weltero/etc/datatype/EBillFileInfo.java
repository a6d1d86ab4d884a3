/*
 * Wraps a JSON object and reads its EbillFile field as a string.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class EBillFileInfo
{
    private static final String                 JO_KEY_EBILL_FILE = "EbillFile";

    private JSONObject                          m_joData = null;

    public EBillFileInfo(JSONObject jsonData)
    {
        m_joData = jsonData;
    }

    public String getFile()
    {
        // Returns null when there is no object or when the field is missing or JSON null;
        // otherwise it returns the field's text.
        if(m_joData == null || m_joData.isNull(JO_KEY_EBILL_FILE))
            return null;

        return m_joData.optString(JO_KEY_EBILL_FILE);
    }

    @Override
    public String toString()
    {
        if(m_joData == null)
            return "";
        else
            return m_joData.toString();
    }
}
