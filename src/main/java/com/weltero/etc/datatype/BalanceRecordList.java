/*
 * Wraps a page of balance entries held under the "BalanceRecordList" key and reverses that array
 * once, in the constructor, so indexes count from the far end of the incoming order.
 * getBalanceRecord wraps one entry by index, getDataCount reports the array length, and hasMore
 * reads the "IsMore" flag.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceRecordList {
    private JSONObject m_joData = null;

    /**
     * The object must not be null, because it is read straight after being stored; the reversal
     * writes into this same object, so the caller's copy changes too.
     */
    public BalanceRecordList(JSONObject jodata) {
        m_joData = jodata;

        // reverse the order
        JSONArray jaData = m_joData.optJSONArray("BalanceRecordList");
        JSONArray jaNewData = new JSONArray();

        if (jaData != null) {
            // Copies from the last index down, so [A, B, C] becomes [C, B, A] and
            // getBalanceRecord(0) then returns C.
            for (int i = jaData.length()-1; i >= 0; i--) {
                JSONObject jo = jaData.optJSONObject(i);
                jaNewData.put(jo);
            }

            try {
                // JSONObject.put declares a checked JSONException, so it needs a catch even though
                // the key is a fixed non-null string.
                m_joData.put("BalanceRecordList", jaNewData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getDataCount() {
        if (m_joData == null) {
            return 0;
        }

        int iCount = 0;

        JSONArray jaData = m_joData.optJSONArray("BalanceRecordList");

        if (jaData == null) {
            return 0;
        }

        iCount = jaData.length();

        return iCount;
    }

    public boolean hasMore() {
        if (m_joData == null) {
            return false;
        }

        // optInt gives 0 when IsMore is missing, so only a value of 1, or the text "1", reports
        // more entries.
        int iNewMore = m_joData.optInt("IsMore");
        boolean bMore = (iNewMore == 1);

        return bMore;
    }

    public BalanceRecord getBalanceRecord(int iIndex) {
        if (m_joData == null) {
            return null;
        }

        JSONArray jaData = m_joData.optJSONArray("BalanceRecordList");

        // An index that is negative or past the end, or a slot that is not a JSON object, gives
        // null rather than an exception.
        if (jaData != null && iIndex >= 0 && iIndex < jaData.length()) {
            JSONObject joData = jaData.optJSONObject(iIndex);
            if (joData == null) {
                return null;
            }

            BalanceRecord balanceRecord = new BalanceRecord(joData);
            return balanceRecord;
        }

        return null;
    }

    public String toString() {
        return m_joData.toString();
    }
}
