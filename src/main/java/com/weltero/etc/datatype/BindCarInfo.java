/*
 * Holds one car's binding record as a JSONObject: car number, owner ID, user name, status code, an
 * account-lock flag and a selection flag. It can be built from a JSON string, from a JSONObject
 * that is kept as given rather than copied, or from separate fields. isBind treats a missing or
 * empty status code as bound and otherwise accepts only "0000", ignoring case. setSelected changes
 * the flag only for cars that are unbound and not locked. BindCarList's counts and ordering depend
 * on these rules.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import org.json.JSONObject;

public class BindCarInfo {
    public final static String JO_KEY_CAR_NO            = "CarNo";
    public final static String JO_KEY_ID_NO             = "CarOwnerId";
    public final static String JO_KEY_USER_NAME         = "UserName";
    public final static String JO_KEY_STATUS_CODE       = "StatusCode";
    public final static String JO_KEY_STATUS_MSG        = "StatusMessage";      // 狀態代碼對用的訊息
    public final static String JO_KEY_ACCOUNT_LOCKED    = "IsAccountLock";      // 用於存放是否為 Account 已被停權 ( 停權時無法選取 )
    public final static String JO_KEY_SELECTED          = "Selected";

    public final static String STATUS_BIND_YES          = "0000";
    public final static String STATUS_BIND_NO           = "1007";

    /**
     * Null when the string constructor could not parse its input; the readers then return their
     * fallbacks.
     */
    private JSONObject m_joData = null;

    public BindCarInfo(final String aStrJson) {
        try {
            m_joData = new JSONObject(aStrJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a record with no IsAccountLock key, so isAccountLocked is false. A null argument
     * leaves its key absent, because JSONObject.put with a null value stores nothing.
     */
    public BindCarInfo(final String aCarNo, final String aCarOwnerId, final String aUserName, final String aStatusCode, final boolean aIsSelected) {
        m_joData = new JSONObject();
        try {
            m_joData.put(JO_KEY_CAR_NO, aCarNo);
            m_joData.put(JO_KEY_ID_NO, aCarOwnerId);
            m_joData.put(JO_KEY_USER_NAME, aUserName);
            m_joData.put(JO_KEY_STATUS_CODE, aStatusCode);
            m_joData.put(JO_KEY_SELECTED, aIsSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BindCarInfo(final JSONObject aJo) {
        m_joData = aJo;
    }

    /**
     * 取出 CarNo
     */
    public String getCarNo() {
        String strResult = null;
        if ( m_joData != null && !m_joData.isNull(JO_KEY_CAR_NO) ) {
            strResult = m_joData.optString(JO_KEY_CAR_NO);
        }

        return strResult;
    }

    /**
     * 取出 CarOwnerIDNo
     */
    public String getIDNo() {
        String strResult = null;
        if ( m_joData != null && !m_joData.isNull(JO_KEY_ID_NO) ) {
            strResult = m_joData.optString(JO_KEY_ID_NO);
        }

        return strResult;
    }

    /**
     * 取出 UserName
     */
    public String getUserName() {
        String strResult = null;
        if ( m_joData != null && !m_joData.isNull(JO_KEY_USER_NAME) ) {
            strResult = m_joData.optString(JO_KEY_USER_NAME);
        }

        return strResult;
    }

    /**
     * 是否為 bind 狀態 ( 無狀態代碼時視為已 bind )
     */
    public boolean isBind() {
        // Defaults to bound, which also covers data that failed to parse. For example "0000" gives
        // true, "1007" gives false, and "" or a missing code gives true.
        boolean booResult = true;
        if ( m_joData != null && !m_joData.isNull(JO_KEY_STATUS_CODE) ) {
            final String strStatus = m_joData.optString(JO_KEY_STATUS_CODE);
            if ( TextUtils.isEmpty(strStatus) ) {
                booResult = true;
            } else {
                booResult = (strStatus.compareToIgnoreCase(STATUS_BIND_YES) == 0);
            }
        }

        return booResult;
    }

    public boolean isAccountLocked() {
        boolean booResult = false;
        if ( m_joData != null && !m_joData.isNull(JO_KEY_ACCOUNT_LOCKED) ) {
            // optBoolean accepts a boolean or the strings "true"/"false"; any other value reads as
            // false.
            booResult = m_joData.optBoolean(JO_KEY_ACCOUNT_LOCKED);
        }

        return booResult;
    }


    public boolean isSelected() {
        boolean booResult = false;
        if ( m_joData != null && !m_joData.isNull(JO_KEY_SELECTED) ) {
            booResult = m_joData.optBoolean(JO_KEY_SELECTED);
        }

        return booResult;
    }

    /**
     * Bound or locked cars silently ignore the call and keep their stored flag. When parsing
     * failed, isBind returns true, so put is never reached on a null object.
     */
    public void setSelected(final boolean aIsSelected) {
        try {
            if ( !isBind() && !isAccountLocked() ) {
                m_joData.put(JO_KEY_SELECTED, aIsSelected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object rather than a copy, so edits made through it change this record.
     */
    public JSONObject getJsonObj() {
        return m_joData;
    }

    @Override
    public String toString() {
        if ( m_joData == null ) {
            return "";
        }

        return String.valueOf(m_joData);
    }
}
