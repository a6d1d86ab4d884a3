/*
 * Holds a push notification's action type, action ID and send type, and converts them to and from
 * the comma-separated text "Type,<type>,ID,<id>,SendType,<n>". The string constructor reads the
 * values from fixed token positions, and toString writes them in that same layout.
 */
package com.weltero.etc.datatype;

import com.weltero.etc.util.NumberUtil;

import java.util.Locale;
import java.util.StringTokenizer;

public class PushExtraData {

    public static final int ACTION_TYPE1 = 1;
    public static final int ACTION_TYPE2 = 2;
    public static final int ACTION_TYPE3 = 3;
    public static final int ACTION_TYPE4 = 4;
    public static final int ACTION_TYPE5 = 5;
    public static final int ACTION_TYPE6 = 6;
    public static final int ACTION_TYPE7 = 7;
    public static final int ACTION_TYPE10 = 10;
    public static final int ACTION_TYPE11 = 11;
    public static final int ACTION_TYPE12 = 12;
    public static final int ACTION_TYPE13 = 13;
    public static final int ACTION_TYPE14 = 14;
    public static final int ACTION_TYPE15 = 15;
    public static final int ACTION_TYPE16 = 16;
    public static final int ACTION_TYPE17 = 17;
    public static final int ACTION_TYPE18 = 18;
    public static final int ACTION_TYPE19 = 19;
    public static final int ACTION_TYPE20 = 20;
    public static final int ACTION_TYPE21 = 21;
    public static final int ACTION_TYPE22 = 22;

    public static final int ACTION_TYPE61 = 61;
    public static final int ACTION_TYPE62 = 62;
    public static final int ACTION_TYPE63 = 63;

    private static final String KEY_TYPE = "Type";
    private static final String KEY_ID = "ID";
    private static final String KEY_SEND_TYPE = "SendType";

    private String m_strActionType = null;
    private String m_strActionID = null;
    /**
     * Defaults to 1, the value isEtcService checks for, when no send type is given or parsed.
     */
    private int m_iSendType = 1;

    public PushExtraData(String strType, String strID) {
        m_strActionType = strType;
        m_strActionID = strID;
    }

    public PushExtraData(String strType, String strID, int iSendType) {
        m_strActionType = strType;
        m_strActionID = strID;
        m_iSendType = iSendType;
    }

    public PushExtraData(String strExtra) {
        // Key tokens are skipped by position without checking their text. With four or five tokens
        // only the type and ID are set and the send type stays 1. Exactly six tokens also set the
        // send type. Fewer than four leave the type and ID null. StringTokenizer drops empty
        // fields, so "Type,,ID,9" has three tokens and sets nothing.
        StringTokenizer stringTokenizer = new StringTokenizer(strExtra, ",");
        int iCount = stringTokenizer.countTokens();
        if (iCount >= 4) {
            stringTokenizer.nextToken();    // Type
            m_strActionType = stringTokenizer.nextToken();
            stringTokenizer.nextToken();    // ID
            m_strActionID = stringTokenizer.nextToken();
        }

        if (iCount == 6) {
            stringTokenizer.nextToken();    // SendType
            m_iSendType = NumberUtil.stringToInt(stringTokenizer.nextToken());
        }
    }

    public String getActionType() {
        return m_strActionType;
    }

    public int getActionTypeAsInt() {
        return NumberUtil.stringToInt(m_strActionType);
    }

    public String getActionID() {
        return m_strActionID;
    }

    public int getSendType() {
        return m_iSendType;
    }

    public boolean isEtcService() {
        return getSendType() == 1;
    }

    @Override
    public String toString() {
        // A null type or ID is written as the text "null".
        return String.format(Locale.getDefault(), "%s,%s,%s,%s,%s,%d", KEY_TYPE, m_strActionType, KEY_ID, m_strActionID, KEY_SEND_TYPE, m_iSendType);
    }
}
