/*
 * Gives read and edit access to one car's account JSON: contact fields, card ID, query and
 * suggestion values, notice and report flags, e-bill status and several yes/no flags. Getters read
 * the wrapped object directly with optString and optInt. The setters write back into that same
 * object, so the caller's JSONObject changes too and toString shows the edits.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class QueryCarInfo {

    /**
     * Values compared against the result of getEbillStatus.
     */
    public static final int EBILL_STATUS_NOT_APPLY = 0;
    public static final int EBILL_STATUS_PENDING_AUTH = 1;
    public static final int EBILL_STATUS_APPROVED = 2;

    private JSONObject m_joCarInfo = null;

    public QueryCarInfo(JSONObject joCarInfo) {
        try {
            m_joCarInfo = joCarInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no object was given; a missing key also gives an empty string
     * through optString.
     */
    public String getNickName() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optString("NickName");
        }
        return "";
    }

    public String getPhone() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optString("Phone");
        }
        return "";
    }

    public String getEmail() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optString("Email");
        }
        return "";
    }

    public String getEbillEmail() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optString("EbillEmail");
        }
        return "";
    }

    public String getCardID() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optString("CardId");
        }
        return "";
    }

    /**
     * Returns -1 only when the whole object is null. A missing or non-numeric QueryAuth gives 0
     * from optInt.
     */
    public int getQueryAuth() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optInt("QueryAuth");
        }
        return -1;
    }

    public int getSuggestAmt() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optInt("SuggestionAmt");
        }
        return -1;
    }

    public int getNotice() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optInt("IsNotice");
        }
        return 0;
    }

    public int getMonthlyReport() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optInt("IsMonthReport");
        }
        return 0;
    }

    public int getEbillStatus() {
        if (m_joCarInfo != null) {
            return m_joCarInfo.optInt("EbillStatus");
        }
        return 0;
    }

    /**
     * True only for the value 1; any other number, a missing key or no object counts as false.
     */
    public boolean isSpecialCase() {
        return (m_joCarInfo != null ? m_joCarInfo.optInt("IsSpecialCase") : 0) == 1;
    }

    public boolean isRent() {
        return (m_joCarInfo != null ? m_joCarInfo.optInt("IsRent") : 0) == 1;
    }

    /**
     * Unlike the other flags, this one is true only when IsSmsPush equals 2.
     */
    public boolean isSmsPush() {
        return (m_joCarInfo != null ? m_joCarInfo.optInt("IsSmsPush") : 0) == 2;
    }

    public boolean isELetterPush() {
        return (m_joCarInfo != null ? m_joCarInfo.optInt("IsELetterPush") : 0) == 1;
    }

    /**
     * Does nothing when no object was wrapped; an error from put is printed and swallowed.
     */
    public void setEmail(String strEmail) {
        try {
            if (m_joCarInfo != null) {
                m_joCarInfo.put("Email", strEmail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPhone(String strPhone) {
        try {
            if (m_joCarInfo != null) {
                m_joCarInfo.put("Phone", strPhone);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setNickName(String strNickName) {
        try {
            if (m_joCarInfo != null) {
                m_joCarInfo.put("NickName", strNickName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return m_joCarInfo.toString();
    }
}
