/*
 * Keeps an ordered list of car binding records in a JSONArray and answers counting and
 * completeness questions over it. The JSONArray constructor reorders its input: unbound unlocked
 * cars first, then bound unlocked cars, then locked cars. The string constructor keeps the parsed
 * order. getBindCarInfo wraps the stored JSONObject itself, so a setSelected call on a returned
 * record changes this list, and every count or check re-reads the array when it is called.
 */
package com.weltero.etc.datatype;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCarList {
    private JSONArray   m_jaData        = null;

    public BindCarList() {
        m_jaData = new JSONArray();
    }

    public BindCarList(final String aStrJson) {
        try {
            m_jaData = new JSONArray(aStrJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BindCarList(final JSONArray aJa) {
        // The array passed in is not stored; sortList builds a new one. A null argument throws
        // NullPointerException from aJa.length().
        m_jaData = sortList(aJa);
    }

    /**
     * 取得 Car 數量
     */
    public int getCarCount() {
        // Zero when the string constructor failed to parse, which makes every loop below run zero
        // times.
        int iResult = 0;
        if ( m_jaData != null )
            iResult = m_jaData.length();

        return iResult;
    }

    /**
     * 是否 [所有的車子] 都已經 bind 了
     * NOTE: 被 停權的車子 會被 排除
     */
    public boolean isAllCarBind() {
        // Locked cars are skipped even when unbound. An empty list returns true. For [bound,
        // locked-unbound, unbound] the third entry makes the result false.
        for (int i = 0; i < getCarCount(); i++) {
            final BindCarInfo info = getBindCarInfo(i);
            if ( !info.isAccountLocked() && !info.isBind() )
                return false;
        }

        return true;
    }

    /**
     * 已被選的車子數量
     */
    public int getSelectedCarCount() {
        // 查詢已被選的車子數量
        int iSelectedCarCount = 0;
        for (int i = 0; i < getCarCount(); i++) {
            final BindCarInfo info = getBindCarInfo(i);
            // Positions holding something other than a JSON object give a null record and are not
            // counted.
            if ( info != null && info.isSelected() ) {
                iSelectedCarCount++;
            }
        }

        return iSelectedCarCount;
    }

    /**
     * 是否已將 [所有的車子] 都選取了
     * NOTE: 下列狀態的車子會被排除 ( 表示不需要進行 bind )
     *      - 已被 Bind
     *      - 已被停權
     */
    public boolean isAllCarSelected() {
        for (int i = 0; i < getCarCount(); i++) {
            final BindCarInfo info = getBindCarInfo(i);
            // A car counts as done if it is locked, already bound, or selected. For example, with
            // [bound, unbound-unselected] the second car makes the result false.
            if ( info != null && !info.isAccountLocked() && !info.isBind() && !info.isSelected() ) {
                return false;
            }
        }

        return true;
    }

    /**
     * 取得 BindCarInfo
     *
     * @param aIndex
     */
    public BindCarInfo getBindCarInfo(final int aIndex) {
        BindCarInfo  iResult = null;
        // Returns null for a negative or too-large index, when parsing failed, or when the entry
        // is not a JSON object.
        if ( m_jaData != null && aIndex >= 0 && aIndex < m_jaData.length() ) {
            final JSONObject jo = m_jaData.optJSONObject(aIndex);
            if ( jo == null )
                return null;

            // Wraps the stored object without copying it, so changes through the record update the
            // list.
            iResult = new BindCarInfo(jo);
        }

        return iResult;
    }

    /**
     * 將 car 的資料做排序:
     * 1: 未進行 bind 且 未被停權 的
     * 2: 已進行 bind 且 未被停權 的
     * 3: 被停權的
     *
     * @param aJa
     */
    private JSONArray sortList(final JSONArray aJa) {
        // Makes three passes and keeps the input order inside each group. A locked car goes to the
        // last group whether bound or not, and entries that are not objects are dropped. For
        // example, [A locked, B bound, C unbound] becomes [C, B, A].
        JSONArray jaResult = new JSONArray();

        // 1. 未進行 bind 且 未被停權 的
        for (int i = 0; i < aJa.length(); i++) {
            final JSONObject joTmp = aJa.optJSONObject(i);
            if ( joTmp != null ) {
                final BindCarInfo bindCarInfo = new BindCarInfo(joTmp);
                if ( !bindCarInfo.isBind() && !bindCarInfo.isAccountLocked() ) {
                    jaResult.put(joTmp);
                }
            }
        }

        // 2. 已進行 bind 且 未被停權 的
        for (int i = 0; i < aJa.length(); i++) {
            final JSONObject joTmp = aJa.optJSONObject(i);
            if ( joTmp != null ) {
                final BindCarInfo bindCarInfo = new BindCarInfo(joTmp);
                if ( bindCarInfo.isBind() && !bindCarInfo.isAccountLocked() ) {
                    jaResult.put(joTmp);
                }
            }
        }

        // 3. 被停權的
        for (int i = 0; i < aJa.length(); i++) {
            final JSONObject joTmp = aJa.optJSONObject(i);
            if ( joTmp != null ) {
                final BindCarInfo bindCarInfo = new BindCarInfo(joTmp);
                if ( bindCarInfo.isAccountLocked() ) {
                    jaResult.put(joTmp);
                }
            }
        }

        return jaResult;
    }

    @Override
    public String toString() {
        if ( m_jaData == null ) {
            return "";
        }

        // Prints the array in its current, possibly sorted, order.
        return m_jaData.toString();
    }
}
