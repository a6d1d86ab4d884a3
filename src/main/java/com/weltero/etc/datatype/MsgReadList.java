/*
 * Keeps read message IDs in a JSON array: setMsgRead appends an ID, isMsgRead scans for one, and
 * toString gives the array text, or an empty string when parsing failed.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;

/**
 * 簡訊讀取ID 列表
 */
public class MsgReadList {
    private JSONArray m_jaData = null;

    public MsgReadList(){
        m_jaData = new JSONArray();
    }

    /** 建構子
     * @param jsonArrayRaw String json array string
     */
    public MsgReadList(String jsonArrayRaw){
        try{
            m_jaData = new JSONArray(jsonArrayRaw);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /** 建構子
     * @param data JSONArray 已讀訊息ID
     */
    public MsgReadList(JSONArray data){
        m_jaData = data;
    }

    public void setMsgRead(int MsgID){
        if(m_jaData==null)
            m_jaData = new JSONArray();
        // IDs are appended without a duplicate check, so marking 5 twice stores [5,5]; lookups
        // still work because the scan stops at the first match.
        m_jaData.put(MsgID);
    }

    public boolean isMsgRead(int id){
        if( m_jaData==null || m_jaData.length()==0 )
            return false;

        // The lookup is a linear scan, so its cost grows with the number of stored IDs.
        for(int i=0; i<m_jaData.length(); i++){
            int MsgID = m_jaData.optInt(i);
            if(MsgID == id) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        if(m_jaData==null)
            return "";

        return m_jaData.toString();
    }
}
