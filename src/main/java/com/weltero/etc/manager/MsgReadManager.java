package com.weltero.etc.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.weltero.etc.datatype.MsgReadList;

import java.util.ArrayList;

/**
 * Read state of the notification centre's messages by message ID, kept across launches in
 * CommonDataManager.
 */
public class MsgReadManager {
    private static final String SHAREPREF_KEY_MSG_READ_LIST = "SHAREPREF_KEY_MSG_READ_LIST";

    private static MsgReadManager m_instance = null;
    private MsgReadList m_msgReadList = new MsgReadList();

    public static MsgReadManager getInstance() {
        if (m_instance == null)
            m_instance = new MsgReadManager();

        return m_instance;
    }

    /**
     * Loads the stored IDs; ignored once an instance exists.
     */
    public static void Init(Activity activity) {
        if (m_instance != null)
            return;

        MsgReadManager.getInstance().loadData();
    }

    public static void UnInit() {
        m_instance = null;
    }

    private void loadData() {
        String strData = CommonDataManager.getInstance().getCommonData(SHAREPREF_KEY_MSG_READ_LIST);
        if (!TextUtils.isEmpty(strData)) {
            MsgReadList list = new MsgReadList(strData);
            // A stored text that is not a JSON array leaves the list empty.
            if (!TextUtils.isEmpty(list.toString()))
                m_msgReadList = list;
        }
    }

    private void saveData() {
        CommonDataManager.getInstance().setCommonData(SHAREPREF_KEY_MSG_READ_LIST, m_msgReadList.toString());
    }

    public synchronized void setMsgRead(int iMsgID) {
        if (!m_msgReadList.isMsgRead(iMsgID)) {
            m_msgReadList.setMsgRead(iMsgID);
            saveData();
        }
    }

    public synchronized void setMsgRead(ArrayList<Integer> alMsgID) {
        boolean bChanged = false;
        for (Integer iMsgID : alMsgID) {
            if (!m_msgReadList.isMsgRead(iMsgID)) {
                m_msgReadList.setMsgRead(iMsgID);
                bChanged = true;
            }
        }

        if (bChanged)
            saveData();
    }

    public synchronized boolean isMsgRead(int iMsgID) {
        return m_msgReadList.isMsgRead(iMsgID);
    }
}
