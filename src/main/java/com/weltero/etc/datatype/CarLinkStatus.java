/*
 * Reads a single integer Status from a JSON object and answers whether it equals 0, 1 or 2. A
 * missing, JSON-null or unparsable status maps to -1, so all three checks then return false.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class CarLinkStatus {
    private static final int BANKEE_STATUS_NONE = -1;   // 無狀態
    private static final int BANKEE_STATUS_0 = 0;
    private static final int BANKEE_STATUS_1 = 1;
    private static final int BANKEE_STATUS_2 = 2;

    private static final String JO_KEY_STATUS = "Status";

    private JSONObject m_joData = null;

    public CarLinkStatus(String strJsonData) {
        try {
            // If parsing fails, m_joData stays null, and getStatus treats that as having no
            // status.
            this.m_joData = new JSONObject(strJsonData);
        } catch (Exception excp) {
            excp.printStackTrace();
        }
    }

    public CarLinkStatus(JSONObject joData) {
        this.m_joData = joData;
    }

    public boolean isStatus0() {
        return (getStatus() == BANKEE_STATUS_0);
    }

    public boolean isStatus1() {
        return (getStatus() == BANKEE_STATUS_1);
    }

    public boolean isStatus2() {
        return (getStatus() == BANKEE_STATUS_2);
    }

    // ====================================
    // private methods
    // ====================================

    private int getStatus() {
        // isNull covers both an absent key and an explicit JSON null value.
        if (m_joData == null || m_joData.isNull(JO_KEY_STATUS))
            return BANKEE_STATUS_NONE;

        return m_joData.optInt(JO_KEY_STATUS);
    }

    public String toString() {
        return (m_joData == null ? "" : m_joData.toString());
    }

}
