/*
 * Wraps a JSON object holding a person's name, phone, email and ID number. Getters return an empty
 * string when the object is null or the key is missing or JSON null. The setters write the name,
 * phone and email into the same object the caller passed in.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class QuerySmartIDInfo {

    /**
     * The setters write to these same keys, so reads and writes use the same fields.
     */
    private static final String JO_KEY_NAME = "SmartName";
    private static final String JO_KEY_PHONE = "SmartPhone";
    private static final String JO_KEY_EMAIL = "SmartEmail";
    private static final String JO_KEY_IDNO = "IdNo";

    private JSONObject m_joCarInfo = null;

    public QuerySmartIDInfo(JSONObject joCarInfo) {
        try {
            m_joCarInfo = joCarInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The isNull check gives the same empty-string result for a missing key and for an explicit
     * JSON null.
     */
    public String getName() {
        if (m_joCarInfo != null && m_joCarInfo.isNull(JO_KEY_NAME) == false) {
            return m_joCarInfo.optString(JO_KEY_NAME);
        }
        return "";
    }

    public String getPhone() {
        if (m_joCarInfo != null && m_joCarInfo.isNull(JO_KEY_PHONE) == false) {
            return m_joCarInfo.optString(JO_KEY_PHONE);
        }
        return "";
    }

    public String getEmail() {
        if (m_joCarInfo != null && m_joCarInfo.isNull(JO_KEY_EMAIL) == false) {
            return m_joCarInfo.optString(JO_KEY_EMAIL);
        }
        return "";
    }

    public String getIDNo() {
        if (m_joCarInfo != null && m_joCarInfo.isNull(JO_KEY_IDNO) == false) {
            return m_joCarInfo.optString(JO_KEY_IDNO);
        }
        return "";
    }

    public void setEmail(String strEmail) {
        try {
            if (m_joCarInfo != null) {
                m_joCarInfo.put(JO_KEY_EMAIL, strEmail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPhone(String strPhone) {
        try {
            if (m_joCarInfo != null) {
                m_joCarInfo.put(JO_KEY_PHONE, strPhone);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setName(String strName) {
        try {
            if (m_joCarInfo != null) {
                m_joCarInfo.put(JO_KEY_NAME, strName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Serializes the wrapped object, including any edits made through the setters.
     */
    @Override
    public String toString() {
        return m_joCarInfo.toString();
    }
}
