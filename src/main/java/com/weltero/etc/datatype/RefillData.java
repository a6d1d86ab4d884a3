/*
 * Wraps one refill record parsed from a JSON object, with its key names kept in private constants
 * and its status codes in public ones. Every getter first calls isNull, which is true both for an
 * absent key and for a JSON null. Such fields therefore come back as 0 or null, whatever optString
 * or optInt would have produced. A failed parse also makes every getter return 0 or null.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class RefillData
{
    private static final String JO_KEY_STATUS = "Status";                   // 儲值狀態
    private static final String JO_KEY_CREDIT_AMOUNT = "CreditAmt";         // 儲值金額
    private static final String JO_KEY_CREDIT_DATE = "CreditDate";          // 儲值日期
    private static final String JO_KEY_CREDIT_TIME = "CreditTime";          // 儲值時間
    private static final String JO_KEY_TX_FORM_NO = "TxFormNo";
    private static final String JO_KEY_REFUND_FROM = "RefundFrom";
    private static final String JO_KEY_PROVIDER_NAME = "ProviderName";
    /**
     * Key read by getRefundItem.
     */
    private static final String JO_KEY_REFUND_TIME = "RefundItem";          // 退款資訊

    /**
     * getStatus() can be compared with these values. It returns 0, which matches none of them,
     * when the record or its Status field is missing.
     */
    public static final int REFILL_STATUS_OK = 1;
    public static final int REFILL_STATUS_CANCELLED = 2;
    public static final int REFILL_STATUS_DECREASE = 3;
    public static final int REFILL_STATUS_INCREASE = 4;
    public static final int REFILL_STATUS_REFUND_ROAD = 5;
    public static final int REFILL_STATUS_REFUND_OTHER = 6;
    public static final int REFILL_STATUS_REFUND_DUPLICATED = 7;
    public static final int REFILL_STATUS_REFUND_ACCOUNT_TERMINATED = 8;
    public static final int REFILL_STATUS_REFUND_SHARED_ACCOUNT_TERMINATED = 9;

    private JSONObject m_joRefillData = null;

    public RefillData(String strData)
    {
        try
        {
            m_joRefillData = new JSONObject(strData);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public int getAmt()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_CREDIT_AMOUNT) == true)
            return 0;

        return m_joRefillData.optInt(JO_KEY_CREDIT_AMOUNT);
    }

    public int getStatus()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_STATUS) == true)
            return 0;

        return m_joRefillData.optInt(JO_KEY_STATUS);
    }

    /**
     * Dates and times are returned as the raw text stored in the record; no parsing or formatting
     * happens here.
     */
    public String getDate()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_CREDIT_DATE) == true)
            return null;

        return m_joRefillData.optString(JO_KEY_CREDIT_DATE);
    }

    public String getTime()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_CREDIT_TIME) == true)
            return null;

        return m_joRefillData.optString(JO_KEY_CREDIT_TIME);
    }

    public String getProviderName()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_PROVIDER_NAME) == true)
            return null;

        return m_joRefillData.optString(JO_KEY_PROVIDER_NAME);
    }

    /**
     * Returns the RefundItem value as text. If the value is a nested object or array, optString
     * gives its JSON text.
     */
    public String getRefundItem()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_REFUND_TIME) == true)
            return null;

        return m_joRefillData.optString(JO_KEY_REFUND_TIME);
    }

    public String getTxFormNo()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_TX_FORM_NO) == true)
            return null;

        return m_joRefillData.optString(JO_KEY_TX_FORM_NO);
    }

    public String getRefundFrom()
    {
        if(m_joRefillData == null || m_joRefillData.isNull(JO_KEY_REFUND_FROM) == true)
            return null;

        return m_joRefillData.optString(JO_KEY_REFUND_FROM);
    }

    public String toString()
    {
        return String.valueOf(m_joRefillData);
    }
}
