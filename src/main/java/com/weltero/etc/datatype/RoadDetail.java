/*
 * Wraps one road transaction record parsed from a JSON object and reads its time, sequence, date,
 * price, status and vendor fields. Text getters return null only when parsing failed, and an empty
 * string for an absent key. Price is returned here as text, while RoadDetailList sums it as an
 * int.
 */
package com.weltero.etc.datatype;

import org.json.JSONObject;

public class RoadDetail
{
    /**
     * These are the codes getStatus() returns. An absent Status key also reads as 0, the pending
     * code.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_DEDUCTED_OK = 1;
    public static final int STATUS_DEDUCTED_FAILED = 2;
    public static final int STATUS_CANCELLED = 3;

    private JSONObject m_joRoadDetail = null;

    public RoadDetail(String strData)
    {
        try
        {
            m_joRoadDetail = new JSONObject(strData);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public String getTransTime()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("TransactionTime");
    }

    public String getTransSeq()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("TransactionSeq");
    }

    public String getExpectedDate()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("ExpectedDate");
    }

    public String getArriveTime()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("ArriveTime");
    }

    public String getDepartTime()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("DepartTime");
    }

    public String getDueDate()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("DueDate");
    }

    public String getPrice()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("Price");
    }

    /**
     * A failed parse returns -1, a value outside the status constants, which keeps it distinct
     * from a missing Status key that gives 0.
     */
    public int getStatus()
    {
        if(m_joRoadDetail == null)
            return -1;

        return m_joRoadDetail.optInt("Status");
    }

    public String getVendor()
    {
        if(m_joRoadDetail == null)
            return null;

        return m_joRoadDetail.optString("Vendor");
    }

    public String toString()
    {
        return String.valueOf(m_joRoadDetail);
    }
}
