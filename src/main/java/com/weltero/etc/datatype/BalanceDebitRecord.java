/*
 * Wraps one debit entry held as a JSON object and reads its fields on demand, without copying
 * them. BalanceRecord builds one for each object in its DebitList array and uses the isTypeN
 * checks to sort entries into groups. String getters return null when nothing is wrapped or the
 * key is missing or JSON null. The integer getters (amount, handling fee, one-time discount)
 * return 0 in those cases. The type codes are public, unlike the credit record's.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import org.json.JSONObject;

public class BalanceDebitRecord {
	/**
	 * May be null; each getter tests it first, so a record built from null answers null, 0 or
	 * false everywhere.
	 */
	private JSONObject m_joData = null;

    /**
     * Keys read from the wrapped object; lookups are case-sensitive and must match the incoming
     * JSON names exactly.
     */
    private static final String JO_KEY_TX_TIME 			        = "TxTime";
    private static final String JO_KEY_TX_NUMBER			    = "TxNumber";
    private static final String JO_KEY_START_DATE        		= "StartDate";
    private static final String JO_KEY_END_DATE       		    = "EndDate";
    private static final String JO_KEY_DEBIT_AMOUNT        		= "DebitAmount";
    private static final String JO_KEY_HANDLINGFEE        		= "HandlingFee";
    private static final String JO_KEY_ACC_TX_TYPE_ID        	= "AccTxTypeId";
    /**
     * The key is spelled "OntimeDiscount", so the incoming JSON must use that spelling for
     * getOneTimeDiscount to find a value.
     */
    private static final String JO_KEY_ONE_TIME_DISCOUNT        = "OntimeDiscount";

    /**
     * AccTxTypeId codes matched by the isTypeN methods; BalanceRecord groups them as 3/9/24/29,
     * 11/12/27, 19 and 28.
     */
    public static final String TX_TYPE_ID_3        		        = "3";
    public static final String TX_TYPE_ID_9        		        = "9";
    public static final String TX_TYPE_ID_11        		    = "11";
    public static final String TX_TYPE_ID_12        		    = "12";
    public static final String TX_TYPE_ID_19        		    = "19";
    public static final String TX_TYPE_ID_24        		    = "24";
    public static final String TX_TYPE_ID_27        		    = "27";
    public static final String TX_TYPE_ID_28        		    = "28";
    public static final String TX_TYPE_ID_29        		    = "29";


	public BalanceDebitRecord(JSONObject joData) {
        m_joData = joData;
	}

	public String getTxTime() {
        String strValue = null;

        // isNull covers both an absent key and JSON null, so either case yields null rather than
        // an empty string.
        if (m_joData == null || m_joData.isNull(JO_KEY_TX_TIME)) {
            return strValue;
        }

        // optString returns non-string values as their text, so a numeric time 930 would come back
        // as "930".
        strValue = m_joData.optString(JO_KEY_TX_TIME);

        return strValue;
    }

    public String getTxNumber() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_TX_NUMBER)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_TX_NUMBER);

        return strValue;
    }

    public String getStartDate() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_START_DATE)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_START_DATE);

        return strValue;
    }

    public String getEndDate() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_END_DATE)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_END_DATE);

        return strValue;
    }

    public int getDebitAmount() {
        int iValue = 0;

        // A missing or null amount reads as 0, the same as a real zero debit.
        if (m_joData == null || m_joData.isNull(JO_KEY_DEBIT_AMOUNT)) {
            return iValue;
        }

        // optInt coerces "120" to 120 and truncates 120.9 to 120; text that is not a number gives
        // 0.
        iValue = m_joData.optInt(JO_KEY_DEBIT_AMOUNT);

        return iValue;
    }

    public int getDebitHandlingFee() {
        int iValue = 0;

        if (m_joData == null || m_joData.isNull(JO_KEY_HANDLINGFEE)) {
            return iValue;
        }

        // The fee is read separately and is not folded into getDebitAmount, so a caller wanting a
        // total must add the two.
        iValue = m_joData.optInt(JO_KEY_HANDLINGFEE);

        return iValue;
    }

    public String getAccTxTypeID() {
        String strValue = null;

        if (m_joData == null || m_joData.isNull(JO_KEY_ACC_TX_TYPE_ID)) {
            return strValue;
        }

        // The same code may arrive as a JSON number or a string; optString turns both into text,
        // so 3 and "3" each read as "3".
        strValue = m_joData.optString(JO_KEY_ACC_TX_TYPE_ID);

        return strValue;
    }

    public boolean isType3() {
        String strAccTxTypeID = getAccTxTypeID();
        // Null or empty type IDs, including records with no AccTxTypeId key, match no type.
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }

        // compareToIgnoreCase returns 0 only on equal text; with digit-only codes this is exact,
        // so "03" does not count as type 3.
        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_3) == 0);
    }

    public boolean isType9() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }

        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_9) == 0);
    }

    public boolean isType11() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_11) == 0);
    }

    public boolean isType12() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_12) == 0);
    }

    public boolean isType19() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_19) == 0);
    }

    public boolean isType24() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_24) == 0);
    }

    public boolean isType27() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_27) == 0);
    }

    public boolean isType28() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }
        
        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_28) == 0);
    }

    public boolean isType29() {
        String strAccTxTypeID = getAccTxTypeID();
        if (TextUtils.isEmpty(strAccTxTypeID)) {
            return false;
        }

        return (strAccTxTypeID.compareToIgnoreCase(BalanceDebitRecord.TX_TYPE_ID_29) == 0);
    }

    public int getOneTimeDiscount() {
        int iValue = 0;

        if (m_joData == null || m_joData.isNull(JO_KEY_ONE_TIME_DISCOUNT)) {
            return iValue;
        }

        // Coerced like the other integer fields: a numeric string is parsed, a decimal is
        // truncated, and anything else gives 0.
        iValue = m_joData.optInt(JO_KEY_ONE_TIME_DISCOUNT);

        return iValue;
    }

	/**
	 * Returns the wrapped JSON as text, or an empty string when nothing is wrapped.
	 */
	public String toString() {
        if (m_joData == null) {
            return "";
        }

        return m_joData.toString();
    }
}
