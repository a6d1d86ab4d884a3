/*
 * Wraps a JSON array of promotion entries and picks entries from it by publish window. Each query
 * walks the array, skips elements that are not JSON objects, wraps each remaining element in a
 * PromoteDialogInfo and filters with its time checks. Results are therefore computed against the
 * clock at the moment of the call.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteDialogInfoList {

    private JSONArray m_jaData = null;

    /**
     * A parse failure leaves m_jaData null, which both queries treat as an empty array.
     */
    public PromoteDialogInfoList(String strJaData) {
        super();
        try {
            m_jaData = new JSONArray(strJaData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public PromoteDialogInfoList(JSONArray jaData) {
        super();
        m_jaData = jaData;
    }

    /**
     * Returns an empty list, not null, when nothing is live or the array is missing.
     */
    public ArrayList<PromoteDialogInfo> getPublishMenuList() {
        ArrayList<PromoteDialogInfo> arrayList = new ArrayList<>();
        for (int inx = 0; m_jaData != null && inx < m_jaData.length(); inx++) {
            JSONObject joData = m_jaData.optJSONObject(inx);
            if (joData == null) {
                continue;
            }

            PromoteDialogInfo promoteDialogInfo = new PromoteDialogInfo(joData);

            if (promoteDialogInfo.isPublish()) {
                arrayList.add(promoteDialogInfo);
            }
        }
        return arrayList;
    }

    /**
     * Only entries whose dialog window is open and whose UID is non-empty are considered, and the
     * latest dialog up time wins. Ties keep the earlier entry because after is strict: for up
     * times 10:00, 12:00 and 12:00, the first 12:00 entry is returned. With no candidate the
     * result is null.
     */
    public PromoteDialogInfo getNewestPublishDialogInfo() {
        PromoteDialogInfo ret = null;

        for (int inx = 0; m_jaData != null && inx < m_jaData.length(); inx++) {
            JSONObject joData = m_jaData.optJSONObject(inx);
            if (joData == null) {
                continue;
            }

            PromoteDialogInfo promoteDialogInfo = new PromoteDialogInfo(joData);

            if (promoteDialogInfo.isPublishDialog() && TextUtils.isEmpty(promoteDialogInfo.getDialogUID()) == false) {


                if (ret == null) {
                    ret = promoteDialogInfo;
                } else {
                    // Both up times are non-null here because isPublishDialog already required
                    // them.
                    Calendar calendarOld = ret.getDialogUpTime();
                    Calendar calendarNew = promoteDialogInfo.getDialogUpTime();

                    if (calendarNew.after(calendarOld)) {
                        ret = promoteDialogInfo;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        if (m_jaData == null) {
            return "";
        }
        return m_jaData.toString();
    }
}
