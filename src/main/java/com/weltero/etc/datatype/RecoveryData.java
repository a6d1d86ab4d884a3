/*
 * Holds a command name, its JSON payload, a blocking flag and an optional extra object in public
 * fields that callers read and change directly.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class RecoveryData
{
    public JSONObject m_jsonData = null;
    public boolean m_bBlocking = false;
    public String m_strCmd = null;
    public Object m_object = null;

    public RecoveryData(String strCmd, JSONObject jsonData, boolean bBlocking)
    {
        // The three-argument form leaves the extra object null.
        this(strCmd, jsonData, bBlocking, null);
    }

    public RecoveryData(String strCmd, JSONObject jsonData, boolean bBlocking, Object object)
    {
        this.m_strCmd = strCmd;
        this.m_jsonData = jsonData;
        this.m_bBlocking = bBlocking;
        this.m_object = object;
    }
}
