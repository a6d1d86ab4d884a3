/*
 * Pairs an integer message type with an untyped content object in public fields.
 */
package com.weltero.etc.datatype;

public class ManagerRecoveryData {
    public int m_iMsgType;
    public Object m_objContent;

    public ManagerRecoveryData(int iMsgType, Object objContent) {
        m_iMsgType = iMsgType;
        m_objContent = objContent;
    }
}
