/*
 * Wraps a JSON object holding a car number, an ID number and an integer status for a service
 * setting. The getters read these fields with the same null-safe pattern, falling back to null or
 * -1. toggleStatus writes a new status into the same m_joData that getStatus and toString read.
 * When the wrapper was built from a JSONObject, that object is stored directly, so the caller sees
 * the change too.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class BankeeServiceSetting {
    private final static int BANKEE_STATUS_0 = 0;
    private final static int BANKEE_STATUS_1 = 1;
    private final static int BANKEE_STATUS_2 = 2;
    private final static int BANKEE_STATUS_3 = 3;
    /**
     * Fallback from getStatus for missing data; it equals none of the status constants, so
     * toggleStatus leaves such data untouched.
     */
    private final static int BANKEE_STATUS_NONE = -1;

    private final static String JO_KEY_CAR_NO = "CarNumber";
    private final static String JO_KEY_ID_NO = "IdNo";
    private final static String JO_KEY_STATUS = "Status";

    private JSONObject m_joData = null;

    /**
     * Parse failures are printed and leave m_joData null, after which the getters return null or
     * -1.
     */
    public BankeeServiceSetting(final String aStrJson) {
        try {
            m_joData = new JSONObject(aStrJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BankeeServiceSetting(final JSONObject aJo) {
        m_joData = aJo;
    }

    /**
     * 取得 CarNumber
     */
    public String getCarNo() {
        String strResult = null;
        // isNull guards against both an absent key and a JSON null, returning Java null in either
        // case.
        if (m_joData != null && !m_joData.isNull(JO_KEY_CAR_NO)) {
            strResult = m_joData.optString(JO_KEY_CAR_NO);
        }

        return strResult;
    }


    /**
     * 取得 IdNo
     */
    public String getIDNo() {
        String strResult = null;
        if (m_joData != null && !m_joData.isNull(JO_KEY_ID_NO)) {
            strResult = m_joData.optString(JO_KEY_ID_NO);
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
     * 反轉狀態: 0 -> 2, 1 -> 3
     */
    public void toggleStatus() {
        // Only statuses 0 and 1 move, for example 1 becomes 3. Statuses 2 and 3, -1 and any other
        // value are left as they are, so a second call after a move changes nothing.
        if (isStatus0()) {
            setData(JO_KEY_STATUS, BANKEE_STATUS_2);
        } else if (isStatus1()) {
            setData(JO_KEY_STATUS, BANKEE_STATUS_3);
        }
    }


    /**
     * 取得 Status
     */
    public int getStatus() {
        // Public raw reader: -1 when there is no data or the key is absent or null, otherwise
        // optInt's value, which is 0 for a non-numeric entry.
        int iResult = BANKEE_STATUS_NONE;
        if (m_joData != null && !m_joData.isNull(JO_KEY_STATUS)) {
            iResult = m_joData.optInt(JO_KEY_STATUS);
        }

        return iResult;
    }


    /**
     * 將資料放入 JSONObject 的 Status
     * @param aStrKey
     * @param aValue
     */
    private void setData(final String aStrKey, final Object aValue) {
        // Any exception from put is printed and ignored, so a failed write leaves the previous
        // status in place.
        try {
            m_joData.put(JO_KEY_STATUS, aValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String toString() {
        if (m_joData == null) {
            return "";
        }

        // Serialises the current JSON, so a status changed by toggleStatus shows up here.
        return String.valueOf(m_joData);
    }
}
