/*
 * Fetches the announcement record on a background thread and reports the result to a listener on
 * the UI thread. activityOnResume, when at least a day has passed since the last pause or resume,
 * sets a request flag and starts the thread if it is not running. run() polls that flag every
 * three seconds and calls reqAnnouceData, which queries through JniUtil and stores the Content
 * object that the getters read. m_activity supplies both the query context and the UI thread for
 * callbacks, so Init must run before the first request; UnInit stops the loop.
 */
package com.weltero.etc.manager;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;

import com.weltero.etc.util.Base64;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

// 公告資料管理
public class AnnouceDataManager implements Runnable {
    public static final String ANNOUCE_TYPE_NONE = "N"; // 沒有公告
    public static final String ANNOUCE_TYPE_URL = "U"; // 連結 url
    public static final String ANNOUCE_TYPE_HTML = "H"; // html 內容
    private static final long TASK_INTERVAL = 3000; // 説明: 背景 working thread cycle (現在是 3 秒)
    private static final long ONE_DAY_INTERVAL = 86400000; // 説明: 檢查公告是否更新的間距
    /**
     * Created lazily; UnInit resets it to null so the next Init builds a fresh instance.
     */
    private static AnnouceDataManager m_instance = null;
    private Activity m_activity = null;
    private AnnouceDataListener m_listener = null;
    private JSONObject m_joAnnouceData = null;
    /**
     * volatile so that UnInit's write from the caller's thread is seen by the polling loop.
     */
    private volatile boolean m_bRun = false; // 是否 run background thread
    private boolean m_bReqData = false; // 是否 request 公告資料
    /**
     * Starts at 0, so the first activityOnResume always finds a gap over a day and requests data.
     */
    private long m_lLastActiveTime = 0; // 上次 activity 活動的時間

    public interface AnnouceDataListener {
        public abstract void onAnnouceDataReady();
        public abstract void onAnnouceDataFailed();
    }

    public static AnnouceDataManager getInstance() {
        if (m_instance == null)
            m_instance = new AnnouceDataManager();

        return m_instance;
    }

    public static void Init(Activity activity) {
        // If getInstance already created the instance, Init returns here without storing the
        // Activity.
        if (m_instance != null)
            return;

        AnnouceDataManager.getInstance().init(activity);
    }

    public static void UnInit() {
        if (m_instance == null)
            return;

        AnnouceDataManager instance = AnnouceDataManager.getInstance();
        instance.uninit();
        m_instance = null;
    }

    private void init(Activity activity) {
        m_activity = activity;
    }

    private void uninit() {
        m_bRun = false;
    }

    private void reqAnnouceData() {
        String response = JniUtil.native_sendQueryAnnouce(m_activity.getApplicationContext());
        JSONObject resObj = null;

        try {
            resObj = new JSONObject(response);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The native call blocks; if UnInit stopped the loop meanwhile, the result is dropped and
        // no callback fires.
        if (!m_bRun)
            return;

        if (resObj != null) {
            String strRtCode = resObj.optString("RtCode");

            // Only RtCode "0000" (any case) with a Content object replaces the stored data and
            // clears m_bReqData; every other outcome leaves the flag set, so the loop retries
            // every three seconds.
            if (strRtCode.compareToIgnoreCase("0000") == 0) {
                JSONObject joContent = resObj.optJSONObject("Content");

                if (joContent != null) {
                    m_joAnnouceData = joContent;
                    m_bReqData = false;
                }
            }
            else {
                String strRtMsg = resObj.optString("RtMsg");
                LogUtil.log(strRtMsg);
            }
        }

        // Success is judged by whether any data is held, so a failed refresh still reports
        // onAnnouceDataReady when earlier data exists.
        if (m_joAnnouceData != null) {
            if (m_listener != null && m_activity != null) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_listener.onAnnouceDataReady();
                    }
                });
            }
        }
        else {
            if (m_listener != null && m_activity != null) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_listener.onAnnouceDataFailed();
                    }
                });
            }
        }

    }

    public void activityOnPause() {
        m_lLastActiveTime = System.currentTimeMillis();
    }

    public void activityOnResume() {
        long lCurrent = System.currentTimeMillis();

        // 距離上次活動超過一天才重新檢查
        if (lCurrent - m_lLastActiveTime >= ONE_DAY_INTERVAL) {
            m_bReqData = true; // 要求送 Query 公告

            // A running loop picks up the flag on its next cycle, so a new thread is started only
            // when none is looping.
            if (!m_bRun) {
                new Thread(this).start();
            }
        }

        // Each resume also counts as activity: a pause followed 23 hours later by a resume gives
        // 82800000 ms, below 86400000, so no request is made.
        m_lLastActiveTime = lCurrent;
    }

    public void setListener(AnnouceDataListener listener) {
        m_listener = listener;
    }

    public boolean hasAnnouce() {
        if (m_joAnnouceData == null)
            return false;

        // Status 0 means an announcement is present; a missing Status also reads as 0 through
        // optInt and counts as present.
        if (m_joAnnouceData.optInt("Status") == 0)
            return true;

        return false;
    }

    public String getAnnouceType() {
        if (m_joAnnouceData == null)
            return ANNOUCE_TYPE_NONE;

        // A missing AnnounceType yields an empty string, which matches none of the three type
        // constants.
        return m_joAnnouceData.optString("AnnounceType");
    }

    public String getAnnouceVersion() {
        if (m_joAnnouceData == null)
            return null;

        return m_joAnnouceData.optString("AnnounceVersion");
    }

    public String getAnnouceURL() {
        if (m_joAnnouceData == null)
            return null;

        return m_joAnnouceData.optString("AnnounceUrl");
    }

    public String getAnnouceHtml() {
        if (m_joAnnouceData == null)
            return null;

        String strContent = m_joAnnouceData.optString("AnnounceContent");

        if (TextUtils.isEmpty(strContent))
            return null;

        // AnnounceContent holds Base64 of UTF-8 HTML; an empty field or a null decode result
        // returns null.
        byte[] bData = Base64.decode(strContent);

        if (bData == null)
            return null;

        String strNoTagContent = null;

        try {
            strNoTagContent = new String(bData, "UTF-8");
            // fromHtml drops tags and converts entities, so the caller receives plain text rather
            // than markup; any failure returns null.
            strNoTagContent = Html.fromHtml(strNoTagContent).toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return strNoTagContent;
    }

    @Override
    public void run() {
        m_bRun = true;
        LogUtil.log("AnnounceDataManager thread started");

        // Every exception, including an interrupt during sleep, is caught, so the loop ends only
        // when m_bRun becomes false.
        while (m_bRun) {
            try {
                if (m_bReqData) {
                    reqAnnouceData();
                }

                Thread.sleep(TASK_INTERVAL);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.log("AnnounceDataManager thread stopped");
    }
}
