/*
 * Parses one payment record from a JSON string and exposes its amount, date, time, provider name,
 * amount message and bill number through getters that read the parsed object on each call. If
 * parsing fails, the object stays null, so getAmt returns 0 and every string getter returns null.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class PaymentData {
    private static final String JO_KEY_PAYMENT_AMOUNT = "PaymentAmt";
    private static final String JO_KEY_PAYMENT_TIME = "PaymentTime";
    private static final String JO_KEY_PAYMENT_DATE = "PaymentDate";
    private static final String JO_KEY_PROVIDER_NAME = "ProviderName";
    private static final String JO_KEY_PAYMENT_AMOUNT_MSG = "PaymentAmtMsg";
    private static final String JO_KEY_BILL_NO = "BillNumber";

    private JSONObject m_joPaymentData = null;

    /** 建構子
     * @param paymentDataRaw String JO string
     */
    public PaymentData(String paymentDataRaw){
        try{
            m_joPaymentData = new JSONObject(paymentDataRaw);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Missing, JSON-null or unparsed data all give 0, so a zero amount cannot be told apart from
     * an absent one; a value stored as the text "120" still reads as 120 through optInt.
     */
    public int getAmt(){
        if(m_joPaymentData==null || m_joPaymentData.isNull(JO_KEY_PAYMENT_AMOUNT))
            return 0;

        return m_joPaymentData.optInt(JO_KEY_PAYMENT_AMOUNT);
    }

    public String getDate(){
        if(m_joPaymentData==null || m_joPaymentData.isNull(JO_KEY_PAYMENT_DATE))
            return null;

        return m_joPaymentData.optString(JO_KEY_PAYMENT_DATE);
    }

    public String getTime(){
        if(m_joPaymentData==null || m_joPaymentData.isNull(JO_KEY_PAYMENT_TIME))
            return null;

        return m_joPaymentData.optString(JO_KEY_PAYMENT_TIME);
    }

    public String getProviderName(){
        if(m_joPaymentData==null || m_joPaymentData.isNull(JO_KEY_PROVIDER_NAME))
            return null;

        return m_joPaymentData.optString(JO_KEY_PROVIDER_NAME);
    }

    public String getAmountMsg(){
        if(m_joPaymentData==null || m_joPaymentData.isNull(JO_KEY_PAYMENT_AMOUNT_MSG))
            return null;

        return m_joPaymentData.optString(JO_KEY_PAYMENT_AMOUNT_MSG);
    }

    public String getBillNo(){
        if(m_joPaymentData==null || m_joPaymentData.isNull(JO_KEY_BILL_NO))
            return null;

        return m_joPaymentData.optString(JO_KEY_BILL_NO);
    }

    @Override
    public String toString() {
        // String.valueOf gives the text "null" when parsing failed, unlike the list classes, which
        // return an empty string or [].
        return String.valueOf(m_joPaymentData);
    }
}
