/*
 * Holds a JSON array of messages and hands out MessageData wrappers by index. If the string
 * constructor fails to parse, the array stays null, the count is 0 and every lookup returns null.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageList {
    private JSONArray m_jaData = null;

    /** 建構子
     * @param jsonArrayRaw String json array string
     */
    public MessageList(String jsonArrayRaw){
        try{
            m_jaData = new JSONArray(jsonArrayRaw);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /** 建構子
     * @param data JSONArray 訊息資料
     */
    public MessageList(JSONArray data){
        m_jaData = data;
    }

    public int getMessageCount(){
        return m_jaData == null ? 0: m_jaData.length();
    }

    public MessageData getMessageData(int i){
        // Out-of-range indexes, and elements that are not JSON objects such as a bare number,
        // return null.
        if(i < 0 || m_jaData == null || i >= m_jaData.length())
            return null;

        JSONObject joData = m_jaData.optJSONObject(i);
        if(joData == null)
            return null;

        return new MessageData(joData);
    }

    @Override
    public String toString() {
        if(m_jaData==null)
            return "";

        return m_jaData.toString();
    }
}
