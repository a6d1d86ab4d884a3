/*
 * Parses a JSON array of payment records, sums their amounts and wraps single entries as
 * PaymentData; a failed parse leaves a null array that reads as zero entries.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentDataList {
    private JSONArray m_jaData = null;

    /** 建構子
     * @param paymentDataRaw String json array string
     */
    public PaymentDataList(String paymentDataRaw){
        try{
            m_jaData = new JSONArray(paymentDataRaw);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads the same PaymentAmt key as PaymentData. Non-object entries add 0, so
     * [{"PaymentAmt":100}, 7, {"PaymentAmt":50}] totals 150.
     */
    public int getTotalAmount(){
        int totalAmount = 0;
        for(int i=0; i< getDataCnt(); i++){
            JSONObject joData = m_jaData.optJSONObject(i);
            totalAmount += joData == null ? 0 : joData.optInt("PaymentAmt");
        }
        return totalAmount;
    }

    public int getDataCnt(){
        return m_jaData == null ? 0: m_jaData.length();
    }

    public PaymentData getPaymentDataByIdx(int i){
        if(i < 0 || i>= getDataCnt())
            return null;

        JSONObject joData = m_jaData.optJSONObject(i);
        if(joData == null)
            return null;

        // The entry is serialized and then reparsed, so the PaymentData holds its own new
        // JSONObject instead of the array's element.
        return new PaymentData(joData.toString());
    }

    @Override
    public String toString() {
        return m_jaData == null ? "[]" : m_jaData.toString();
    }
}
