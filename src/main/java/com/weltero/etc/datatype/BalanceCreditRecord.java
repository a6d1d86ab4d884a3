/*
 * Wraps one credit entry held as a JSON object and reads its fields on demand, without copying
 * them. BalanceRecord.getCreditList builds one of these for each object in its CreditNameList
 * array. The string getters return null when no object is wrapped, the key is absent, or the key
 * holds JSON null. The amount getter returns 0 in those cases. The five isTypeN checks read
 * AccTxTypeId through getAccTxTypeID and compare it with a fixed code.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import org.json.JSONObject;

public class BalanceCreditRecord {
	/**
	 * May be null, since the constructor stores whatever it is given; every getter and toString
	 * check for that before reading.
	 */
	private JSONObject m_joData = null;

    /**
     * JSON keys looked up in the wrapped object; JSONObject lookups are case-sensitive, so these
     * must match the incoming names exactly.
     */
    private static final String JO_KEY_CREDIT_DATE 			        = "CreditDate";
    private static final String JO_KEY_PROVIDER_NAME			    = "ProviderName";
    private static final String JO_KEY_CREDIT_WORDING        		= "CreditWording";
    private static final String JO_KEY_CREDIT_AMOUNT       		    = "CreditAmt";
    private static final String JO_KEY_ACC_TX_TYPE_ID        		= "AccTxTypeId";
    private static final String JO_KEY_TX_FORM_NO        		    = "TxFormNo";

    /**
     * Codes that isType1, isType2, isType8, isType10 and isType35 compare against; a record with
     * any other code answers false to all five.
     */
    private static final String TX_TYPE_ID_1        		            = "1";
    private static final String TX_TYPE_ID_2        		            = "2";
    private static final String TX_TYPE_ID_8        		            = "8";
    private static final String TX_TYPE_ID_10        		        = "10";
    private static final String TX_TYPE_ID_35        		        = "35";

	public BalanceCreditRecord(JSONObject joData) {
        m_joData = joData;
	}

	public String getCreditDate() {
        String strValue = null;

        // isNull is true both for a missing key and for JSON null, so either case returns null
        // instead of the empty string optString would give for a missing key.
        if (m_joData == null || m_joData.isNull(JO_KEY_CREDIT_DATE)) {
            return strValue;
        }

        // optString turns non-string values into text, so a numeric value 5 comes back as "5".
        strValue = m_joData.optString(JO_KEY_CREDIT_DATE);

        return strValue;
    }

    public String getProviderName() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_PROVIDER_NAME)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_PROVIDER_NAME);

        return strValue;
    }

    public String getCreditWording() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_CREDIT_WORDING)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_CREDIT_WORDING);

        return strValue;
    }

    public int getCreditAmount() {
        int iValue = 0;

        // A missing or null amount reads as 0, which callers cannot tell apart from a real zero
        // credit.
        if (m_joData == null || m_joData.isNull(JO_KEY_CREDIT_AMOUNT)) {
            return iValue;
        }

        // optInt coerces numeric text and truncates decimals: "150" gives 150, 99.9 gives 99, and
        // non-numeric text gives 0.
        iValue = m_joData.optInt(JO_KEY_CREDIT_AMOUNT);

        return iValue;
    }

    public String getAccTxTypeID() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_ACC_TX_TYPE_ID)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_ACC_TX_TYPE_ID);

        return strValue;
    }

    public boolean isType2() {
        String strAccTxTypeID = getAccTxTypeID();
        // A null or empty type ID, including a record with no AccTxTypeId key, matches no type.
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }

        // compareToIgnoreCase returns 0 only on equal text; for digit-only codes case plays no
        // part, so "02" does not count as type 2.
        return (strAccTxTypeID.compareToIgnoreCase(TX_TYPE_ID_2) == 0);
    }

    public boolean isType8() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(TX_TYPE_ID_8) == 0);        
    }

    public boolean isType10() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(TX_TYPE_ID_10) == 0);        
    }

    public boolean isType35() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(TX_TYPE_ID_35) == 0);        
    }

    public boolean isType1() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(TX_TYPE_ID_1) == 0);        
    }

    public String getTxFormNo() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_TX_FORM_NO)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_TX_FORM_NO);

        return strValue;
    }

    /**
     * Returns the wrapped JSON as text, or an empty string rather than null when nothing is
     * wrapped.
     */
    public String toString() {
        if (m_joData == null) {
            return "";
        }

        return m_joData.toString();
    }
}
