/*
 * Wraps one message's JSON object and reads each field by a fixed key on demand instead of copying
 * it out. Each string getter returns null, and getID and getSendType return -1, when the object is
 * null or the key is missing or JSON null. The type checks build on getType, and isEtcService
 * builds on getSendType. Nothing is cached, so every call reads the current JSON.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 簡訊內容
 */
public class MessageData {

    private static final String JO_KEY_ID = "MessageID";
    private static final String JO_KEY_CAR_NO = "CarNumber";
    private static final String JO_KEY_ID_NO = "IdNo";
    private static final String JO_KEY_TITLE = "MessageTitle";
    private static final String JO_KEY_DATE = "MessageDate";
    private static final String JO_KEY_TYPE = "MessageType";
    private static final String JO_KEY_URL = "MessageUrl";
    private static final String JO_KEY_SEND_TYPE = "SendType";

    // 額外資料
    private static final String JO_KEY_EXTRA_DATA = "ExtraData";

    private static final String MESSAGE_TYPE_URL = "U";
    private static final String MESSAGE_TYPE_HTML = "H";
    private static final String MESSAGE_TYPE_PERSONAL = "P";

    /**
     * Matched against the SendType value; any other value, including -1 for a missing key, counts
     * as not coming from the ETC service.
     */
    public static final int SEND_TYPE_OTHER_SERVICE = 0;   //非ETC Push 訊息
    public static final int SEND_TYPE_ETC_SERVICE = 1;     //ETC Push 訊息

    private JSONObject m_joData = null;

    public MessageData(JSONObject joData){
        m_joData = joData;
    }

    public int getID(){
        // isNull is true both for an absent key and for an explicit JSON null, so either gives -1;
        // a non-numeric value such as "abc" passes this check, and optInt then returns 0.
        if(m_joData==null || m_joData.isNull(JO_KEY_ID))
            return -1;

        return m_joData.optInt(JO_KEY_ID);
    }

    /** 用戶ID */
    public String getIDNo(){
        if(m_joData==null || m_joData.isNull(JO_KEY_ID_NO))
            return null;

        return m_joData.optString(JO_KEY_ID_NO);
    }

    /** 車號 */
    public String getCarNo(){
        if(m_joData==null || m_joData.isNull(JO_KEY_CAR_NO))
            return null;

        return m_joData.optString(JO_KEY_CAR_NO);
    }

    public String getTitle(){
        if(m_joData==null || m_joData.isNull(JO_KEY_TITLE))
            return null;

        return m_joData.optString(JO_KEY_TITLE);
    }

    public String getDate(){
        if(m_joData==null || m_joData.isNull(JO_KEY_DATE))
            return null;

        return m_joData.optString(JO_KEY_DATE);
    }

    public String getType(){
        if(m_joData==null || m_joData.isNull(JO_KEY_TYPE))
            return null;

        return m_joData.optString(JO_KEY_TYPE);
    }

    public String getUrl(){
        if(m_joData==null || m_joData.isNull(JO_KEY_URL))
            return null;

        return m_joData.optString(JO_KEY_URL);
    }

    /** 額外資料 */
    public PushExtraData getExtraData() {
        // A missing, JSON-null or empty ExtraData value gives null; otherwise each call builds a
        // new PushExtraData from the string.
        if(m_joData==null || m_joData.isNull(JO_KEY_EXTRA_DATA)) {
            return null;
        }

        String strData = m_joData.optString(JO_KEY_EXTRA_DATA);
        if(TextUtils.isEmpty(strData)) {
            return null;
        }

        PushExtraData extraData = new PushExtraData(strData);
        return extraData;
    }

    /** 取得推播來源 */
    public int getSendType() {
        // 若Key 為空直接 return
        if(m_joData==null || m_joData.isNull(JO_KEY_SEND_TYPE))
            return -1;

        return m_joData.optInt(JO_KEY_SEND_TYPE);
    }

    /** 若為ETC 服務推送訊息 */
    public boolean isEtcService() {
        // A SendType of 1 gives true; 0, any other number, or a missing key (-1) gives false.
        return (getSendType() == SEND_TYPE_ETC_SERVICE) ? true : false;
    }

    public boolean isUrl(){
        String type = getType();
        if(TextUtils.isEmpty(type))
            return false;

        // Matching ignores case, so a type of "u" or "U" counts as a URL message; null and empty
        // types were already rejected above.
        return type.compareToIgnoreCase(MESSAGE_TYPE_URL)== 0;
    }

    public boolean isHtml(){
        String type = getType();
        if(TextUtils.isEmpty(type))
            return false;

        return type.compareToIgnoreCase(MESSAGE_TYPE_HTML)== 0;
    }

    public boolean isPersonal(){
        String type = getType();
        if(TextUtils.isEmpty(type))
            return false;

        return type.compareToIgnoreCase(MESSAGE_TYPE_PERSONAL)== 0;
    }

    @Override
    public String toString() {
        if(m_joData==null)
            return "";

        return m_joData.toString();
    }
}
