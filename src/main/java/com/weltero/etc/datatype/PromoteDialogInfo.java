/*
 * Reads one promotion entry from JSON. The top level holds a menu item's title, target, tag, event
 * and an up/down time window, and an optional nested "PromoteDialog" object holds its own window,
 * title, image, action, target and UID. Every getter reads the shared m_joData on demand and falls
 * back to null, 0, false or an empty string when the data or key is absent, so nothing is checked
 * up front. isPublish and isPublishDialog compare the parsed times with the current clock to
 * decide whether the item or its dialog is live.
 */
package com.weltero.etc.datatype;

import android.text.TextUtils;

import com.weltero.etc.util.CalendarUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class PromoteDialogInfo {
    /**
     * 動作屬性：0 = 無動作
     */
    public static final int ACTION_TYPE_NONE = 0;
    /**
     * Codes returned by getActionType and getDialogActionType; ACTION_TYPE_NONE (0) is also what
     * both return when their key is missing.
     */
    public static final int ACTION_TYPE1 = 1;
    public static final int ACTION_TYPE2 = 2;
    public static final int ACTION_TYPE3 = 3;
    public static final int ACTION_TYPE4 = 4;
    public static final int ACTION_TYPE5 = 5;
    public static final int ACTION_TYPE6 = 6;
    public static final int ACTION_TYPE7 = 7;
    public static final int ACTION_TYPE8 = 8;
    public static final int ACTION_TYPE9 = 9;

    private static final String JO_KEY_UPTIME = "UpTime";
    private static final String JO_KEY_DOWNTIME = "DownTime";
    private static final String JO_KEY_TITLE = "Title";
    private static final String JO_KEY_ACTION_TYPE = "ActionType";
    private static final String JO_KEY_TARGET_URL = "TargetURL";
    private static final String JO_KEY_TAG_TYPE = "TagType";
    private static final String JO_KEY_FA_EVENT = "FAEvent";

    /**
     * Keys looked up inside the nested PromoteDialog object, separate from the top-level keys
     * above.
     */
    private static final String JO_KEY_PROMOTE_DIALOG = "PromoteDialog";
    private static final String JO_KEY_DIALOG_UPTIME = "DialogUpTime";
    private static final String JO_KEY_DIALOG_DOWNTIME = "DialogDownTime";
    private static final String JO_KEY_DIALOG_TITLE = "DialogTitle";
    private static final String JO_KEY_DIALOG_IMAGE_URL = "DialogImageURL";
    private static final String JO_KEY_DIALOG_ACTION_TYPE = "DialogActionType";
    private static final String JO_KEY_DIALOG_TARGET_URL = "DialogTargetURL";
    private static final String JO_KEY_DIALOG_UID = "DialogUID";

    /**
     * Compared with TagType ignoring case, so "HOT" also counts as the hot tag.
     */
    private static final String TAG_TYPE_FREE = "free";
    private static final String TAG_TYPE_HOT = "hot";
    private static final String TAG_TYPE_NEW = "new";

    /**
     * Stays null when the string constructor cannot parse its input, and every getter checks for
     * that.
     */
    private JSONObject m_joData = null;

    public PromoteDialogInfo(String strJoData) {
        super();
        try {
            m_joData = new JSONObject(strJoData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the given object directly, so later changes to that object show through the getters.
     */
    public PromoteDialogInfo(JSONObject joData) {
        super();
        m_joData = joData;
    }

    /**
     * isNull covers both a missing key and a JSON null, so only a present value is passed to
     * CalendarUtil in the DATE_TYPE_YMDHM layout.
     */
    public Calendar getUpTime() {
        if (m_joData == null || m_joData.isNull(JO_KEY_UPTIME)) {
            return null;
        }
        return CalendarUtil.stringToCalendar(m_joData.optString(JO_KEY_UPTIME), CalendarUtil.DATE_TYPE_YMDHM);
    }

    public Calendar getDownTime() {
        if (m_joData == null || m_joData.isNull(JO_KEY_DOWNTIME)) {
            return null;
        }
        return CalendarUtil.stringToCalendar(m_joData.optString(JO_KEY_DOWNTIME), CalendarUtil.DATE_TYPE_YMDHM);
    }

    /**
     * Both bounds are exclusive: if now equals the up time or the down time, the item is not
     * published. A missing bound on either side also gives false.
     */
    public boolean isPublish() {
        Calendar calendarUpTime = getUpTime();
        Calendar calendarDownTime = getDownTime();
        if (calendarUpTime == null || calendarDownTime == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        if (calendar.after(calendarUpTime) && calendar.before(calendarDownTime)) {
            return true;
        }
        return false;
    }

    public String getTitle() {
        if (m_joData == null || m_joData.isNull(JO_KEY_TITLE)) {
            return null;
        }
        return m_joData.optString(JO_KEY_TITLE);
    }

    /**
     * Returns 0 (ACTION_TYPE_NONE) when there is no data or the key is absent; optInt also yields
     * 0 for a value it cannot read as a number.
     */
    public int getActionType() {
        if (m_joData == null || m_joData.isNull(JO_KEY_ACTION_TYPE)) {
            return 0;
        }
        return m_joData.optInt(JO_KEY_ACTION_TYPE);
    }

    public String getTargetURL() {
        if (m_joData == null || m_joData.isNull(JO_KEY_TARGET_URL)) {
            return null;
        }
        return m_joData.optString(JO_KEY_TARGET_URL);
    }

    public String getTagType() {
        if (m_joData == null || m_joData.isNull(JO_KEY_TAG_TYPE)) {
            return null;
        }
        return m_joData.optString(JO_KEY_TAG_TYPE);
    }

    public String getFAEvent() {
        if (m_joData == null || m_joData.isNull(JO_KEY_FA_EVENT)) {
            return null;
        }
        return m_joData.optString(JO_KEY_FA_EVENT);
    }

    /**
     * An empty or missing tag returns false before the comparison, so compareToIgnoreCase never
     * receives null.
     */
    public boolean isFreeTag() {
        String strTagType = getTagType();
        if (TextUtils.isEmpty(strTagType)) {
            return false;
        }
        return strTagType.compareToIgnoreCase(TAG_TYPE_FREE) == 0;
    }

    public boolean isHotTag() {
        String strTagType = getTagType();
        if (TextUtils.isEmpty(strTagType)) {
            return false;
        }
        return strTagType.compareToIgnoreCase(TAG_TYPE_HOT) == 0;
    }

    public boolean isNewTag() {
        String strTagType = getTagType();
        if (TextUtils.isEmpty(strTagType)) {
            return false;
        }
        return strTagType.compareToIgnoreCase(TAG_TYPE_NEW) == 0;
    }

    /**
     * Two-step lookup: the PromoteDialog value must be present and be a JSON object, otherwise the
     * result is null. A missing DialogUpTime inside it is passed on as an empty string.
     */
    public Calendar getDialogUpTime() {
        if (m_joData == null || m_joData.isNull(JO_KEY_PROMOTE_DIALOG)) {
            return null;
        }
        JSONObject joPromoteDialog = m_joData.optJSONObject(JO_KEY_PROMOTE_DIALOG);
        if (joPromoteDialog == null) {
            return null;
        }
        return CalendarUtil.stringToCalendar(joPromoteDialog.optString(JO_KEY_DIALOG_UPTIME), CalendarUtil.DATE_TYPE_YMDHM);
    }

    public Calendar getDialogDownTime() {
        if (m_joData == null || m_joData.isNull(JO_KEY_PROMOTE_DIALOG)) {
            return null;
        }
        JSONObject joPromoteDialog = m_joData.optJSONObject(JO_KEY_PROMOTE_DIALOG);
        if (joPromoteDialog == null) {
            return null;
        }
        return CalendarUtil.stringToCalendar(joPromoteDialog.optString(JO_KEY_DIALOG_DOWNTIME), CalendarUtil.DATE_TYPE_YMDHM);
    }

    /**
     * Uses the same exclusive window as isPublish, but with the nested dialog times.
     */
    public boolean isPublishDialog() {
        Calendar calendarUpTime = getDialogUpTime();
        Calendar calendarDownTime = getDialogDownTime();
        if (calendarUpTime == null || calendarDownTime == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        if (calendar.after(calendarUpTime) && calendar.before(calendarDownTime)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike getTitle, a missing key inside the dialog object gives an empty string rather than
     * null, because only the outer object is null-checked.
     */
    public String getDialogTitle() {
        if (m_joData == null || m_joData.isNull(JO_KEY_PROMOTE_DIALOG)) {
            return null;
        }
        JSONObject joPromoteDialog = m_joData.optJSONObject(JO_KEY_PROMOTE_DIALOG);
        if (joPromoteDialog == null) {
            return null;
        }
        return joPromoteDialog.optString(JO_KEY_DIALOG_TITLE);
    }

    public String getDialogImageURL() {
        if (m_joData == null || m_joData.isNull(JO_KEY_PROMOTE_DIALOG)) {
            return null;
        }
        JSONObject joPromoteDialog = m_joData.optJSONObject(JO_KEY_PROMOTE_DIALOG);
        if (joPromoteDialog == null) {
            return null;
        }
        return joPromoteDialog.optString(JO_KEY_DIALOG_IMAGE_URL);
    }

    /**
     * Falls back to ACTION_TYPE_NONE when the dialog object is missing; a missing key inside it
     * also gives 0 through optInt.
     */
    public int getDialogActionType() {
        if (m_joData == null || m_joData.isNull(JO_KEY_PROMOTE_DIALOG)) {
            return ACTION_TYPE_NONE;
        }
        JSONObject joPromoteDialog = m_joData.optJSONObject(JO_KEY_PROMOTE_DIALOG);
        if (joPromoteDialog == null) {
            return ACTION_TYPE_NONE;
        }
        return joPromoteDialog.optInt(JO_KEY_DIALOG_ACTION_TYPE);
    }

    public String getDialogTargetURL() {
        if (m_joData == null || m_joData.isNull(JO_KEY_PROMOTE_DIALOG)) {
            return null;
        }
        JSONObject joPromoteDialog = m_joData.optJSONObject(JO_KEY_PROMOTE_DIALOG);
        if (joPromoteDialog == null) {
            return null;
        }
        return joPromoteDialog.optString(JO_KEY_DIALOG_TARGET_URL);
    }

    /**
     * PromoteDialogInfoList only picks a dialog whose UID is non-empty.
     */
    public String getDialogUID() {
        if (m_joData == null || m_joData.isNull(JO_KEY_PROMOTE_DIALOG)) {
            return null;
        }
        JSONObject joPromoteDialog = m_joData.optJSONObject(JO_KEY_PROMOTE_DIALOG);
        if (joPromoteDialog == null) {
            return null;
        }
        return joPromoteDialog.optString(JO_KEY_DIALOG_UID);
    }

    /**
     * Gives an empty string when parsing failed, and otherwise the JSON text of the held data.
     */
    @Override
    public String toString() {
        if (m_joData == null) {
            return "";
        }
        return m_joData.toString();
    }
}
