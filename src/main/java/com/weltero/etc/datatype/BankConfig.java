/*
 * Holds fixed settings for each supported bank, created through one static factory per bank ID.
 * The constructor joins the bank ID and a version into a combined version string. getPdfFileName
 * and getConfigFileName derive their names from that string, so the file names follow the bank and
 * version. Icon resource, field combination ID and PDF page width and height are passed through
 * unchanged.
 */
package com.weltero.etc.datatype;

import com.weltero.etc.R;

import java.util.Locale;

public class BankConfig {
    public static final String BANK_ID_TC           = "812";
    public static final String BANK_ID_CTBC         = "822";
    public static final String BANK_ID_FE           = "805";
    public static final String BANK_ID_ESUN         = "808";
    public static final String BANK_ID_CATHAY       = "013";

    /**
     * Field combination IDs handed to the factories; each bank gets one of these four values
     * through getFieldComboID.
     */
    public static final int FIELD_COMBO1 = 1;
    public static final int FIELD_COMBO2 = 2;
    public static final int FIELD_COMBO3 = 3;
    public static final int FIELD_COMBO4 = 4;

    private String m_strBankID      = null;
    private String m_strPromotionCode = null;
    private String m_strSeedID      = null;
    private String m_strBankVersion  = null;
    /**
     * -1 stays only if the constructor is never reached; every factory passes a real drawable and
     * a combo ID from 1 to 4.
     */
    private int    m_iIconResID     = -1;
    private int    m_iFieldComboID  = -1;
    private int    m_iPdfWidth      = 0;
    private int    m_iPdfHeight     = 0;

    public BankConfig(String strBankID, String strPromotionCode, String strSeedID, String strVersion, int iIconResID, int iFieldComboID, int iPdfWidth, int iPdfHeight) {
        m_strBankID = strBankID;
        m_strPromotionCode = strPromotionCode;
        m_strSeedID = strSeedID;
        // Joins ID and version with an underscore: createTcBank gives "812_001" and createCtbcBank
        // gives "822_003".
        m_strBankVersion = String.format(Locale.getDefault(), "%s_%s", m_strBankID, strVersion);
        m_iIconResID = iIconResID;
        m_iFieldComboID = iFieldComboID;
        m_iPdfWidth = iPdfWidth;
        m_iPdfHeight = iPdfHeight;
    }

    public static BankConfig createTcBank() {
        // This bank alone uses 661 by 832 for the PDF size; the other four pass 595 by 841.
        BankConfig bankConfig = new BankConfig(BankConfig.BANK_ID_TC, "999IAI2999", "", "001", R.drawable.ic_logo_tc_bank, FIELD_COMBO2, 661, 832);
        return bankConfig;
    }

    public static BankConfig createCtbcBank() {
        BankConfig bankConfig = new BankConfig(BankConfig.BANK_ID_CTBC, "60890", "1003", "003", R.drawable.ic_logo_ctbc_bank, FIELD_COMBO1, 595, 841);
        return bankConfig;
    }

    public static BankConfig createFeBank() {
        BankConfig bankConfig = new BankConfig(BankConfig.BANK_ID_FE, "FC2030", "", "004", R.drawable.ic_logo_fe_bank, FIELD_COMBO3, 595, 841);
        return bankConfig;
    }

    public static BankConfig createEsunBank() {
        BankConfig bankConfig = new BankConfig(BankConfig.BANK_ID_ESUN, "N052", "", "002", R.drawable.ic_logo_esun_bank, FIELD_COMBO1, 595, 841);
        return bankConfig;
    }

    public static BankConfig createCathayBank() {
        // Cathay passes empty promotion and seed strings, so getPromotionCode and getSeedID return
        // "" rather than null for it.
        BankConfig bankConfig = new BankConfig(BankConfig.BANK_ID_CATHAY, "", "", "003", R.drawable.ic_logo_cathay_bank, FIELD_COMBO4, 595, 841);
        return bankConfig;
    }

    public String getBankVersion() {
        return m_strBankVersion;
    }

    public String getPromotionCode() {
        return m_strPromotionCode;
    }

    public String getSeedID() {
        return m_strSeedID;
    }

    public String getPdfFileName() {
        // Appends ".pdf" to the combined version, so the Far Eastern factory's config yields
        // "805_004.pdf" here and "805_004.json" from getConfigFileName.
        return String.format(Locale.getDefault(), "%s.pdf", m_strBankVersion);
    }

    public String getConfigFileName() {
        return String.format(Locale.getDefault(), "%s.json", m_strBankVersion);
    }

    public int getIconResID() {
        return m_iIconResID;
    }

    public int getFieldComboID() {
        return m_iFieldComboID;
    }

    public int getPdfWidth() {
        return m_iPdfWidth;
    }

    public int getPdfHeight() {
        return m_iPdfHeight;
    }
}
