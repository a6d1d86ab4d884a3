/*
 * Wraps a JSON object describing a member's status and reads two fields from it: an apply URL
 * string and an integer status code. The public status checks each call getStatus and compare the
 * result with one constant. If the string constructor fails to parse, m_joData stays null. Every
 * reader then falls back: the URL is null, the status is -1 so all status checks are false, and
 * toString gives an empty string.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class BankeeMemberStatus {
    private final static int BANKEE_STATUS_0 = 0;
    private final static int BANKEE_STATUS_1 = 1;
    private final static int BANKEE_STATUS_2 = 2;
    private final static int BANKEE_STATUS_3 = 3;
    private final static int BANKEE_STATUS_4 = 4;
    /**
     * Returned by getStatus when there is no data or the key is absent or JSON null, so it matches
     * none of the isStatus checks.
     */
    private final static int BANKEE_STATUS_NONE = -1;

    private final static String JO_KEY_BANKEE_APPLY_URL = "BankeeApplyUrl";
    private final static String JO_KEY_BANKEE_STATUS = "BankeeStatus";

    /**
     * Null only when the string constructor failed to parse; every reader tests for this before
     * touching the object.
     */
    private JSONObject m_joData = null;

    public BankeeMemberStatus(final String aStrJson) {
        try {
            m_joData = new JSONObject(aStrJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BankeeMemberStatus(final JSONObject aJo) {
        m_joData = aJo;
    }

    /**
     * 取得 BankeeApplyUrl
     */
    public String getBankeeApplyUrl() {
        String strResult = null;
        // The isNull test means an absent key or a JSON null yields a Java null rather than a text
        // value from optString.
        if (m_joData != null && !m_joData.isNull(JO_KEY_BANKEE_APPLY_URL)) {
            strResult = m_joData.optString(JO_KEY_BANKEE_APPLY_URL);
        }

        return strResult;
    }

    /**
     * 是否為狀態 0
     */
    public boolean isStatus0() {
        final int bankeeStatus = getStatus();
        return (bankeeStatus == BANKEE_STATUS_0);
    }

    /**
     * 是否為狀態 1
     */
    public boolean isStatus1() {
        final int bankeeStatus = getStatus();
        return (bankeeStatus == BANKEE_STATUS_1);
    }

    /**
     * 是否為狀態 2
     */
    public boolean isStatus2() {
        final int bankeeStatus = getStatus();
        return (bankeeStatus == BANKEE_STATUS_2);
    }

    /**
     * 是否為狀態 3
     */
    public boolean isStatus3() {
        final int bankeeStatus = getStatus();
        return (bankeeStatus == BANKEE_STATUS_3);
    }

    /**
     * 是否為狀態 4
     */
    public boolean isStatus4() {
        final int bankeeStatus = getStatus();
        return (bankeeStatus == BANKEE_STATUS_4);
    }

    /**
     * 取得 BankeeStatus
     */
    private int getStatus() {
        int iResult = BANKEE_STATUS_NONE;
        if (m_joData != null && !m_joData.isNull(JO_KEY_BANKEE_STATUS)) {
            // optInt converts numeric strings and returns 0 for a value it cannot convert. A
            // present but non-numeric status therefore reads as 0, and isStatus0 is true.
            iResult = m_joData.optInt(JO_KEY_BANKEE_STATUS);
        }

        return iResult;
    }

    @Override
    public String toString() {
        // Gives an empty string instead of "null" when parsing failed.
        if (m_joData == null) {
            return "";
        }

        return String.valueOf(m_joData);
    }
}
