/*
 * Describes one transaction record export type, either payment or refill, together with a file
 * version and a PDF page width and height. The two factory methods build fixed configurations. The
 * name methods combine the type and version into matching PDF and JSON file names.
 */
package com.weltero.etc.datatype;

import java.util.Locale;

public class TransRecordConfig
{
    public static final String TRANS_TYPE_PAYMENT = "payment";
    public static final String TRANS_TYPE_REFILL = "refill";

    private String m_strTransType = null;
    private String m_strFileVersion = null;
    private int m_iPdfWidth = 0;
    private int m_iPdfHeight = 0;

    /**
     * Both factories use version "002" and the same 595 by 841 size, so they differ only in type.
     */
    public static TransRecordConfig createPaymentConfig()
    {
        return new TransRecordConfig(TRANS_TYPE_PAYMENT,
                                     "002", 595, 841);
    }

    public static TransRecordConfig createRefillConfig()
    {
        return new TransRecordConfig(TRANS_TYPE_REFILL,
                                     "002", 595, 841);
    }

    public TransRecordConfig(String strTransType,
                             String strFileVersion,
                             int iPdfWidth, int iPdfHeight)
    {
        m_strTransType = strTransType;
        m_strFileVersion = strFileVersion;
        m_iPdfWidth = iPdfWidth;
        m_iPdfHeight = iPdfHeight;
    }

    public String getPdfFileName()
    {
        // Produces "type_version.pdf". For createPaymentConfig() this is "payment_002.pdf", and
        // getConfigFileName gives "payment_002.json" for the same config.
        return String.format(Locale.getDefault(), "%s_%s.pdf",
                             m_strTransType,
                             m_strFileVersion);
    }

    public String getConfigFileName()
    {
        return String.format(Locale.getDefault(), "%s_%s.json",
                             m_strTransType,
                             m_strFileVersion);
    }

    public int getPdfWidth()
    {
        return m_iPdfWidth;
    }

    public int getPdfHeight()
    {
        return m_iPdfHeight;
    }
}
