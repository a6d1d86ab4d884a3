/*
 * Reads whether a server reply asks for card details, from the NeedCardNo field of a wrapped JSON
 * object.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class CreditCardNeedCardInfo {
    private JSONObject m_joData;

    public CreditCardNeedCardInfo(JSONObject jo) {
        m_joData = jo;
    }

    public boolean isNeedCardInfo() {
        // With no reply at all it defaults to asking; a missing or non-1 NeedCardNo gives false.
        if (m_joData == null) {
            return true;
        }
        return m_joData.optInt("NeedCardNo") == 1;
    }
}
