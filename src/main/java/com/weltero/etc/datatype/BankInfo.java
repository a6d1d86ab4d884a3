/*
 * Wraps a bank description held as a JSON object and reads each field on demand, such as ID, name,
 * URL, promotions and PDF URL. Every getter returns null only when no object is held, which
 * happens when the JSON text fails to parse. A missing key reads as an empty string, because
 * optString is used without a null check.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import org.json.JSONObject;

public class BankInfo {
    private JSONObject m_joData = null;

    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_FAX = "fax";

    public BankInfo() {
        // The no-argument form starts from an empty object, so every getter returns "" instead of
        // null.
        m_joData = new JSONObject();
    }

    public BankInfo(String strJSON) {
        try {
            // A parse failure is only printed and leaves the object null, so all getters then
            // return null.
            m_joData = new JSONObject(strJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BankInfo(JSONObject joData) {
        m_joData = joData;
    }

    public String getBankID() {
        if (m_joData == null) {
            return null;
        }

        // Unlike the balance wrappers there is no isNull check, so a JSON null value comes back
        // from optString as text rather than as null.
        return m_joData.optString("AclBankId");
    }

    public String getBankName() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("AclBankName");
    }

    public String getBankURL() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("AclBankUrl");
    }

    public String getBankPromotion() {
        if (m_joData == null) {
            return null;
        }

        String strPromotion = m_joData.optString("AclBankPromotions");
        if (!TextUtils.isEmpty(strPromotion)) {
            // Turns each two-character backslash-n sequence in the stored text into a real line
            // break, so "A\nB" as escaped text becomes two lines.
            strPromotion = strPromotion.replace("\\n", "\n");
        }

        return strPromotion;
    }

    public String getBankVersion() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("BankVersion");
    }

    public String getBankLink() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("BankLink");
    }

    public String getType() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("Type");
    }

    public String getEmail() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("Email");
    }

    public String getEmailTitle() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("EmailTitle");
    }

    public String getPdfUrl() {
        if (m_joData == null) {
            return null;
        }

        return m_joData.optString("PdfUrl");
    }

    public String toString() {
        // String.valueOf gives the text "null" rather than throwing when nothing is wrapped.
        return String.valueOf(m_joData);
    }
}
