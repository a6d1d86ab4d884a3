/*
 * Carries a card ID request. The car number, ID number and request token are fixed at
 * construction, and the card ID stays null until setCardID stores one. The getters return the
 * stored references as given, with no JSON parsing involved.
 */
package com.weltero.etc.datatype;

public class ReqCardIDData
{
    private String m_strCarNo = null;
    private String m_strIDNo = null;
    private String m_strCardID = null;
    private String m_strReqToken = null;

    public ReqCardIDData(String strCarNo, String strIDNo, String strReqToken)
    {
        m_strCarNo = strCarNo;
        m_strIDNo = strIDNo;
        m_strReqToken = strReqToken;
    }

    public String getCarNo()
    {
        return m_strCarNo;
    }

    public String getIDNo()
    {
        return m_strIDNo;
    }

    public String getReqToken()
    {
        return m_strReqToken;
    }

    public void setCardID(String strCardID)
    {
        m_strCardID = strCardID;
    }

    public String getCardID()
    {
        return m_strCardID;
    }

    public static void printCarID()
    {
    }
}
