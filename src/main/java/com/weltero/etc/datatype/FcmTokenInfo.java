/*
 * Stores a push token and, while no token is held, a short list of timestamps of failed attempts
 * to get one. Both live in one JSON object that toString serialises. Setting a token drops the
 * failure list. addFailTimestamp adds to the list only when no token is present, keeping at most
 * MAX_COUNT entries and dropping the oldest first.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FcmTokenInfo
{
    private static final String                 JO_KEY_TOKEN = "token";
    private static final String                 JO_KEY_RETRIEVE_FAIL_TIMESTAMP = "retrieve_fail_timestamp";

    private static final int                    MAX_COUNT = 3;

    private JSONObject m_joData = null;

    public FcmTokenInfo()
    {
        m_joData = new JSONObject();
    }

    public FcmTokenInfo(String strData)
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

    public FcmTokenInfo(JSONObject jsonData)
    {
        m_joData = jsonData;
    }

    public String getToken()
    {
        if(m_joData == null || m_joData.isNull(JO_KEY_TOKEN))
            return null;

        return m_joData.optString(JO_KEY_TOKEN);
    }

    public boolean hasToken()
    {
        // An empty string counts as no token, as does a missing or JSON-null one.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Putting null removes the timestamp key, so a new token clears the failure history; passing
     * null as the token removes the token too.
     */
    public void setToken(String token)
    {
        setData(JO_KEY_TOKEN, token);
        setData(JO_KEY_RETRIEVE_FAIL_TIMESTAMP, null);
    }

    /**
     * Does nothing while a token is held. The first failure creates the array and stores it in the
     * object, and later ones append to that same array, so no further put is needed.
     */
    public void addFailTimestamp(String timestamp)
    {
        if(m_joData == null || hasToken())
            return;

        JSONArray ja = null;
        if(m_joData.isNull(JO_KEY_RETRIEVE_FAIL_TIMESTAMP))
        {
            ja = new JSONArray();
            setData(JO_KEY_RETRIEVE_FAIL_TIMESTAMP, ja);
        }
        else
        {
            ja = m_joData.optJSONArray(JO_KEY_RETRIEVE_FAIL_TIMESTAMP);
        }

        // Keeps only the newest three: with [t1, t2, t3], adding t4 removes t1 and leaves [t2, t3,
        // t4].
        if(ja.length() >= MAX_COUNT)
            ja.remove(0);

        ja.put(timestamp);
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it alter this object.
     */
    public JSONArray getFailTimestampArray()
    {
        if(m_joData == null || m_joData.isNull(JO_KEY_RETRIEVE_FAIL_TIMESTAMP))
            return null;

        return m_joData.optJSONArray(JO_KEY_RETRIEVE_FAIL_TIMESTAMP);
    }

    private void setData(String key, Object data)
    {
        try
        {
            m_joData.put(key, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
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
