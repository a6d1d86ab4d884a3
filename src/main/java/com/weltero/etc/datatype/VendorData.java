/*
 * Wraps one vendor record parsed from a JSON string and reads its ProviderID, Vendor and Status
 * fields. A string that fails to parse leaves the record empty, so the getters return null or 0
 * instead of throwing.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

// 付費供應商
public class VendorData {
    /**
     * Values compared against getStatus(); that method returns 0 when parsing failed or the Status
     * key is absent, and 0 matches none of these.
     */
    public static final int VENDOR_STATUS_VERIFIED = 1; // 驗證通過
    public static final int VENDOR_STATUS_VERIFYING = 2; // 驗證中
    public static final int VENDOR_STATUS_REJECTED = 3; // 被拒絕
    public static final int VENDOR_STATUS_CANCELLING = 4; // 撤銷中
    public static final int VENDOR_STATUS_CANCELLED = 5; // 已撤銷

    private JSONObject m_joData = null;

    public VendorData(String jsonData) {
        try {
            m_joData = new JSONObject(jsonData);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getProviderID() {
        if (m_joData == null)
            return null;

        // optString gives an empty string for a missing key, so null here comes only from a failed
        // parse.
        return m_joData.optString("ProviderID");
    }

    public String getVendor() {
        if (m_joData == null)
            return null;

        return m_joData.optString("Vendor");
    }

    public int getStatus() {
        if (m_joData == null)
            return 0;

        return m_joData.optInt("Status");
    }

    @Override
    public String toString() {
        return String.valueOf(m_joData);
    }
}
