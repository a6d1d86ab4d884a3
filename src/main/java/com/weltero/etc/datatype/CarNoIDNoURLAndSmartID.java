/*
 * Holds four strings: car number, ID number, URL and smart ID. parseData splits them out of one
 * delimited string and keeps the delimiter, and toString joins the fields back with that same
 * delimiter.
 */
package com.weltero.etc.datatype;

import java.util.Locale;
import java.util.StringTokenizer;

public class CarNoIDNoURLAndSmartID {
    public static final String DELIMIT_AT_SIGN = "@";   // @符號

    private String m_strCarNo = null;
    private String m_strIDNo = null;
    private String m_strURL = null;
    private String m_strSmartID = null;
    private String m_strDelimiter = null;

    public CarNoIDNoURLAndSmartID(String strCarNo, String strIDNo, String strURL, String strSmartID) {
        this.m_strCarNo = strCarNo;
        this.m_strIDNo = strIDNo;
        this.m_strURL = strURL;
        this.m_strSmartID = strSmartID;
    }

    public static CarNoIDNoURLAndSmartID parseData(String strData, String strDelimiter) {
        // StringTokenizer treats each character of the delimiter as a separator and skips empty
        // tokens, so "A@@B@C@D" split on "@" still gives four fields.
        StringTokenizer st = new StringTokenizer(strData, strDelimiter);
        // Any token count other than four, such as a missing field, makes parseData return null.
        if (st.countTokens() != 4)
            return null;

        CarNoIDNoURLAndSmartID cni = new CarNoIDNoURLAndSmartID(st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken());
        cni.setDelimiter(strDelimiter);

        return cni;
    }

    public void setDelimiter(String strDelimiter) {
        this.m_strDelimiter = strDelimiter;
    }

    public String getCarNo() {
        return m_strCarNo;
    }

    public String getIDNo() {
        return m_strIDNo;
    }

    public String getURL() {
        return m_strURL;
    }

    public String getSmartID() {
        return m_strSmartID;
    }

    /**
     * The delimiter is set only by parseData or setDelimiter; an instance built by the constructor
     * alone prints "null" between its fields.
     */
    public String toString() {
        return String.format(Locale.getDefault(), "%s%s%s%s%s%s%s", m_strCarNo, m_strDelimiter, m_strIDNo, m_strDelimiter, m_strURL, m_strDelimiter, m_strSmartID);
    }

}
