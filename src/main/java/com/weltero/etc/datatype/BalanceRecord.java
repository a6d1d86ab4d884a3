/*
 * Wraps one balance entry held as a JSON object and reads its totals and nested lists on demand.
 * Scalar getters return null for the date and 0 for the numbers when the object or key is missing.
 * The list getters walk the CreditNameList or DebitList array and wrap each object entry in a
 * BalanceCreditRecord or BalanceDebitRecord. The debit getters keep only entries whose AccTxTypeId
 * matches a fixed group of codes. Every list call parses afresh and returns a new list, in array
 * order, whose wrappers share the underlying JSON objects.
 */
package com.weltero.etc.datatype;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceRecord {
	/**
	 * Null when no object was given or the JSON text failed to parse; all getters then return
	 * their defaults, and toString returns null.
	 */
	private JSONObject m_joData = null;

    private static final String JO_KEY_BALANCE_DATE 			    = "BalanceDate";
    private static final String JO_KEY_ACCOUNT_BALANCE			    = "AccountBalance";
    private static final String JO_KEY_CREDIT_AMOUNT        		= "CreditAmount";
    private static final String JO_KEY_DEBIT_AMOUNT       		    = "DebitAmount";
    private static final String JO_KEY_CREDIT_COUNT        		    = "CreditCount";
    private static final String JO_KEY_DEBIT_COUNT        		    = "DebitCount";
    private static final String JO_KEY_CREDIT_NAME_LIST        	    = "CreditNameList";
    private static final String JO_KEY_DEBIT_LIST        	        = "DebitList";

	public BalanceRecord(String strJSON) {
        try {
            // A parse failure is only printed, so a bad string leaves a record that reports 0 and
            // empty lists rather than throwing.
            m_joData = new JSONObject(strJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public BalanceRecord(JSONObject joData) {
        m_joData = joData;
	}

	public String getBalanceDate() {
        String strValue = null;

        // isNull is true for a missing key and for JSON null alike, so both give a null date.
        if (m_joData == null || m_joData.isNull(JO_KEY_BALANCE_DATE)) {
            return strValue;
        }

        strValue = m_joData.optString(JO_KEY_BALANCE_DATE);

        return strValue;
    }

    public int getAccountBalance() {
        int iValue = 0;

        if (m_joData == null || m_joData.isNull(JO_KEY_ACCOUNT_BALANCE)) {
            return iValue;
        }

        // optInt truncates decimals and parses numeric text, so 1500.8 and "1500" give 1500 and
        // 1500; anything else gives 0.
        iValue = m_joData.optInt(JO_KEY_ACCOUNT_BALANCE);

        return iValue;
    }

    public int getCreditAmount() {
        int iValue = 0;

        if (m_joData == null || m_joData.isNull(JO_KEY_CREDIT_AMOUNT)) {
            return iValue;
        }

        iValue = m_joData.optInt(JO_KEY_CREDIT_AMOUNT);

        return iValue;
    }

    public int getDebitAmount() {
        int iValue = 0;

        if (m_joData == null || m_joData.isNull(JO_KEY_DEBIT_AMOUNT)) {
            return iValue;
        }

        iValue = m_joData.optInt(JO_KEY_DEBIT_AMOUNT);

        return iValue;
    }

    public int getCreditCount() {
        int iValue = 0;

        if (m_joData == null || m_joData.isNull(JO_KEY_CREDIT_COUNT)) {
            return iValue;
        }

        // The counts are read from the JSON as given and are not derived from the list lengths, so
        // they can differ from getCreditList().size().
        iValue = m_joData.optInt(JO_KEY_CREDIT_COUNT);

        return iValue;
    }

    public int getDebitCount() {
        int iValue = 0;

        if (m_joData == null || m_joData.isNull(JO_KEY_DEBIT_COUNT)) {
            return iValue;
        }

        iValue = m_joData.optInt(JO_KEY_DEBIT_COUNT);

        return iValue;
    }

    public ArrayList<BalanceCreditRecord> getCreditList() {
        ArrayList<BalanceCreditRecord> arrCreditList = new ArrayList<BalanceCreditRecord>();

        // Returns an empty list, never null, so callers can iterate without a check.
        if (m_joData == null || m_joData.isNull(JO_KEY_CREDIT_NAME_LIST)) {
            return arrCreditList;
        }

        // optJSONArray yields null when the value is not an array, for example a string, which is
        // why the next line checks before looping.
        JSONArray jaData = m_joData.optJSONArray(JO_KEY_CREDIT_NAME_LIST);

        if (jaData != null) {
            for (int i = 0; i < jaData.length(); i++) {
                // Entries that are not JSON objects give null from optJSONObject and are skipped
                // rather than wrapped.
                JSONObject joData = jaData.optJSONObject(i);
                if (joData != null) {
                    BalanceCreditRecord balanceCreditRecord = new BalanceCreditRecord(joData);
                    arrCreditList.add(balanceCreditRecord);
                }
            }
        }

        return arrCreditList;
    }

    /**
     * Keeps only debit entries whose AccTxTypeId is "28", in their array order; for a DebitList
     * with types 28, 3, 28 it returns the first and third entries.
     */
    public ArrayList<BalanceDebitRecord> getDebitListOfType28() {
        ArrayList<BalanceDebitRecord> arrDebitList = new ArrayList<BalanceDebitRecord>();

        if (m_joData == null || m_joData.isNull(JO_KEY_DEBIT_LIST)) {
            return arrDebitList;
        }

        // The debit array is parsed again on each call; none of the four filters caches its
        // result.
        JSONArray jaData = m_joData.optJSONArray(JO_KEY_DEBIT_LIST);

        if (jaData != null) {
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject joData = jaData.optJSONObject(i);
                if (joData != null) {
                    BalanceDebitRecord balanceDebitRecord = new BalanceDebitRecord(joData);
                    if (balanceDebitRecord.isType28()) {
                        arrDebitList.add(balanceDebitRecord);
                    }
                }
            }
        }

        return arrDebitList;
    }

    /**
     * Same walk as getDebitListOfType28 but keeping only entries of type "19".
     */
    public ArrayList<BalanceDebitRecord> getDebitListOfType19() {
        ArrayList<BalanceDebitRecord> arrDebitList = new ArrayList<BalanceDebitRecord>();

        if (m_joData == null || m_joData.isNull(JO_KEY_DEBIT_LIST)) {
            return arrDebitList;
        }

        JSONArray jaData = m_joData.optJSONArray(JO_KEY_DEBIT_LIST);

        if (jaData != null) {
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject joData = jaData.optJSONObject(i);
                if (joData != null) {
                    BalanceDebitRecord balanceDebitRecord = new BalanceDebitRecord(joData);
                    if (balanceDebitRecord.isType19()) {
                        arrDebitList.add(balanceDebitRecord);
                    }
                }
            }
        }

        return arrDebitList;
    }

    /**
     * Keeps entries of type 11, 12 or 27; for types 11, 3, 27 it returns the first and third
     * entries. An entry of a code outside every group, such as 5, appears in none of the four
     * debit lists.
     */
    public ArrayList<BalanceDebitRecord> getDebitListOfType11_12_27() {
        ArrayList<BalanceDebitRecord> arrDebitList = new ArrayList<BalanceDebitRecord>();

        if (m_joData == null || m_joData.isNull(JO_KEY_DEBIT_LIST)) {
            return arrDebitList;
        }

        JSONArray jaData = m_joData.optJSONArray(JO_KEY_DEBIT_LIST);

        if (jaData != null) {
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject joData = jaData.optJSONObject(i);
                if (joData != null) {
                    BalanceDebitRecord balanceDebitRecord = new BalanceDebitRecord(joData);
                    // The codes are tested in turn and the first match adds the entry once; a
                    // record has a single type, so no entry is added twice.
                    if (balanceDebitRecord.isType11() || balanceDebitRecord.isType12() || balanceDebitRecord.isType27()) {
                        arrDebitList.add(balanceDebitRecord);
                    }
                }
            }
        }

        return arrDebitList;
    }

    /**
     * Keeps entries of type 3, 9, 24 or 29; for types 11, 3, 27 it returns only the second entry.
     */
    public ArrayList<BalanceDebitRecord> getDebitListOfType3_9_24_29() {
        ArrayList<BalanceDebitRecord> arrDebitList = new ArrayList<BalanceDebitRecord>();

        if (m_joData == null || m_joData.isNull(JO_KEY_DEBIT_LIST)) {
            return arrDebitList;
        }

        JSONArray jaData = m_joData.optJSONArray(JO_KEY_DEBIT_LIST);

        if (jaData != null) {
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject joData = jaData.optJSONObject(i);
                if (joData != null) {
                    BalanceDebitRecord balanceDebitRecord = new BalanceDebitRecord(joData);
                    if (balanceDebitRecord.isType3() || balanceDebitRecord.isType9() || balanceDebitRecord.isType24() || balanceDebitRecord.isType29()) {
                        arrDebitList.add(balanceDebitRecord);
                    }
                }
            }
        }

        return arrDebitList;
    }

    public String toString() {
		// Unlike the credit and debit wrappers, this returns null rather than an empty string when
		// nothing is wrapped.
		return m_joData == null ? null : m_joData.toString();
	}
}
