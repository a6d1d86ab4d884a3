/*
 * Splits one string into a car number, an ID number and a URL, and joins them back with the same
 * delimiter. parseData requires exactly three tokens and records the delimiter, so toString
 * rebuilds the string from the three parts.
 */
package com.weltero.etc.datatype;

import java.util.Locale;
import java.util.StringTokenizer;

public class CarAndIDNoAndURL {
    public final static String  DELIMIT_AT_SIGN     = "@";

    /**
     * Null unless setDelimiter is called; toString then prints "null" in both separator positions.
     */
    private String              m_strDelimiter      = null;
    private String              m_strCarNo;
    private String              m_strIDNo;
    private String              m_strURL;

    public CarAndIDNoAndURL(final String aCarNo, final String aIDNo, final String aURL) {
        m_strCarNo  = aCarNo;
        m_strIDNo   = aIDNo;
        m_strURL    = aURL;
    }

    /**
     * 將 car, id no and url 由單一字串分別取出,
     * 若字串的 column 數量不對, 則傳回 null
     *
     * @param aStrCarAndIDNoAndURL
     * @param aStrDelimit
     */
    public static CarAndIDNoAndURL parseData(final String aStrCarAndIDNoAndURL, final String aStrDelimit) {
        CarAndIDNoAndURL carAndIDNoAndURL = null;
        final StringTokenizer st = new StringTokenizer(aStrCarAndIDNoAndURL, aStrDelimit);
        if ( st.countTokens() != 3 )
            return null;

        final String strCarNo   = st.nextToken();
        final String strIDNo    = st.nextToken();
        final String strURL     = st.nextToken();
        carAndIDNoAndURL = new CarAndIDNoAndURL(strCarNo, strIDNo, strURL);

        // 設定 delimiter
        carAndIDNoAndURL.setDelimiter(aStrDelimit);

        return carAndIDNoAndURL;
    }

    public void setDelimiter(final String aStrDelimiter) {
        m_strDelimiter = aStrDelimiter;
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

    @Override
    public String toString() {
        // Empty tokens collapsed by the tokenizer are not restored, so the output uses exactly one
        // delimiter between parts.
        return String.format(Locale.getDefault(), "%s%s%s%s%s", m_strCarNo, m_strDelimiter, m_strIDNo, m_strDelimiter, m_strURL);
    }
}
