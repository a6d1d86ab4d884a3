/*
 * Holds one JSON object for an e-parking application that carries both the server's reply and the
 * user's input. Reads use the reply's capitalised keys (IsAvailable, Token, AccountStatus,
 * FailTitle, FailDescription, AvailableBanks). The setters write the user's name, ID, email,
 * phone, verification number, signature and chosen bank index under the private snake_case keys
 * into that same object. toString serialises the whole object, so the reply and the input travel
 * together. The no-argument constructor starts from an empty object, so the setters work on a
 * fresh form.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class EParkingApplyInfo
{
    /**
     * Account status codes to compare with getAccountStatus; the only one this class returns
     * itself is ACCT_STATUS_UNKNOWN, when no data was parsed.
     */
    public static final String ACCT_STATUS_NO_ACL = "00";
    public static final String ACCT_STATUS_ACL1 = "01";
    public static final String ACCT_STATUS_ACL2 = "02";
    public static final String ACCT_STATUS_UNKNOWN = "99";

    private static final String                 JSON_KEY_NAME = "name";
    private static final String                 JSON_KEY_ID_NO = "id_no";
    private static final String                 JSON_KEY_EMAIL = "email";
    private static final String                 JSON_KEY_PHONE_NO = "phone_no";
    private static final String                 JSON_KEY_VERIFY_NO = "verify_no";
    private static final String                 JSON_KEY_SIGNATURE = "user_signature";
    private static final String                 JSON_KEY_SEL_BANK_INDEX = "select_bank_index";

    /**
     * Null only when the string constructor fails to parse or a null object is passed in; every
     * getter checks for that first.
     */
    private JSONObject m_joData = null;

    public EParkingApplyInfo()
    {
        m_joData = new JSONObject();
    }

    public EParkingApplyInfo(String strData)
    {
        try
        {
            m_joData = new JSONObject(strData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public EParkingApplyInfo(JSONObject jsonData)
    {
        m_joData = jsonData;
    }

    /**
     * True only when IsAvailable reads as the text "1", in any case, and a numeric 1 also converts
     * to "1"; a missing key gives false.
     */
    public boolean isAvaiable()
    {
        if(m_joData == null)
            return false;

        return (m_joData.optString("IsAvailable").compareToIgnoreCase("1") == 0);
    }

    public String getToken()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("Token");
    }

    /**
     * With no data this returns ACCT_STATUS_UNKNOWN, but a missing AccountStatus key returns an
     * empty string, which matches none of the constants.
     */
    public String getAccountStatus()
    {
        if(m_joData == null)
            return ACCT_STATUS_UNKNOWN;

        return m_joData.optString("AccountStatus");
    }

    public String getFailTitle()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("FailTitle");
    }

    public String getFailDescription()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString("FailDescription");
    }

    public int getBankCount()
    {
        if(m_joData == null)
            return 0;

        JSONArray joBanks = m_joData.optJSONArray("AvailableBanks");
        if(joBanks == null)
            return 0;

        return joBanks.length();
    }

    /**
     * Returns a new BankInfo around the bank at this index in AvailableBanks. It returns null for
     * an index out of range or an entry that isn't an object, e.g. with two banks, index 2 gives
     * null.
     */
    public BankInfo getBankInfo(int index)
    {
        if(m_joData == null)
            return null;

        JSONArray joBanks = m_joData.optJSONArray("AvailableBanks");
        if(joBanks == null || index < 0 || index >= joBanks.length())
            return null;

        JSONObject joBank = joBanks.optJSONObject(index);
        if(joBank == null)
            return null;

        return new BankInfo(joBank);
    }

    /**
     * Defaults to 0 when no index was set, so getSelBankInfo falls back to the first bank.
     */
    public int getSelBankIdx()
    {
        if(m_joData == null)
            return 0;

        return m_joData.optInt(JSON_KEY_SEL_BANK_INDEX);
    }

    public String getUserSignature()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString(JSON_KEY_SIGNATURE);
    }

    public BankInfo getSelBankInfo()
    {
        if(m_joData == null)
            return null;

        return getBankInfo(getSelBankIdx());
    }

    public String getUserName()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString(JSON_KEY_NAME);
    }

    public String getUserIDNo()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString(JSON_KEY_ID_NO);
    }

    public String getUserEmail()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString(JSON_KEY_EMAIL);
    }

    public String getUserPhoneNo()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString(JSON_KEY_PHONE_NO);
    }

    public String getVerifyNo()
    {
        if(m_joData == null)
            return null;

        return m_joData.optString(JSON_KEY_VERIFY_NO);
    }

    public void setSelBankIdx(int index)
    {
        setData(JSON_KEY_SEL_BANK_INDEX, index);
    }

    public void setUserSignature(String signature)
    {
        setData(JSON_KEY_SIGNATURE, signature);
    }

    public void setUserName(String name)
    {
        setData(JSON_KEY_NAME, name);
    }

    public void setUserIDNo(String idNo)
    {
        setData(JSON_KEY_ID_NO, idNo);
    }

    public void setUserEmail(String email)
    {
        setData(JSON_KEY_EMAIL, email);
    }

    public void setUserPhoneNo(String phoneNo)
    {
        setData(JSON_KEY_PHONE_NO, phoneNo);
    }

    public void setVerifyNo(String verifyNo)
    {
        setData(JSON_KEY_VERIFY_NO, verifyNo);
    }

    /**
     * Used by all setters. If parsing failed and the object is null, the put throws, the exception
     * is caught and printed, and the value is dropped; a null value removes the key.
     */
    private void setData(String key, Object data)
    {
        try
        {
            m_joData.put(key, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String toString()
    {
        if(m_joData == null)
            return "";

        return m_joData.toString();
    }
}
