/*
 * Splits one string into a car number and an ID number and joins them back again. parseCarAndIDNo
 * accepts exactly two tokens and records the delimiter it used, so toString rebuilds the pair with
 * that delimiter.
 */
package com.weltero.etc.datatype;

import java.util.Locale;
import java.util.StringTokenizer;

public class CarAndIDNo {
    public final static String  DELIMIT_AT_SIGN     = "@";

    /**
     * Set only by setDelimiter. A pair built with the constructor alone prints "null" between its
     * parts, for example "ABC" and "X1" give "ABCnull X1" without the space.
     */
    private String              m_strDelimiter      = null;
    private String              m_strCarNo;
    private String              m_strIDNo;

    public CarAndIDNo(final String aCarNo, final String aIDNo) {
        m_strCarNo  = aCarNo;
        m_strIDNo   = aIDNo;
    }

    /**
     * 將 car and id no 由單一字串分別取出,
     * 若字串的 column 數量不對, 則傳回 null
     *
     * @param aStrCarAndIDNo
     * @param aStrDelimit
     */
    public static CarAndIDNo parseCarAndIDNo(final String aStrCarAndIDNo, final String aStrDelimit) {
        CarAndIDNo carAndIDNo = null;
        // StringTokenizer treats each character of the delimiter as a separator and skips empty
        // tokens. So "ABC@@X1" still yields two tokens, while "ABC@X1@Z" yields three and returns
        // null. A null input string throws.
        final StringTokenizer st = new StringTokenizer(aStrCarAndIDNo, aStrDelimit);
        if ( st.countTokens() != 2 )
            return null;

        final String strCarNo = st.nextToken();
        final String strIDNo  = st.nextToken();
        carAndIDNo = new CarAndIDNo(strCarNo, strIDNo);

        // 設定 delimiter
        carAndIDNo.setDelimiter(aStrDelimit);

        return carAndIDNo;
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

    @Override
    public String toString() {
        // Round-trips a parsed value only up to repeated delimiters: "ABC@@X1" comes back as
        // "ABC@X1".
        return String.format(Locale.getDefault(), "%s%s%s", m_strCarNo, m_strDelimiter, m_strIDNo);
    }
}
