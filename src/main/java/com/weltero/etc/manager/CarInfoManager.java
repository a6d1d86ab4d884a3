/*
 * Keeps the user's car list in memory, persists it as a JSON array through CommonDataManager, and
 * pushes it to the server from a background thread. Init loads the saved list and selected index,
 * then starts run(), which every three seconds checks m_bSyncCarList. Once more than a minute has
 * passed since the last sync, it sends every car and ID number pair with the device ID through
 * JniUtil. Adding or removing cars sets that flag and saves the list; merging remote data sets it
 * only when cars are added. The list is mostly read and changed under a lock on the manager
 * instance.
 */
package com.weltero.etc.manager;

import android.content.Context;
import android.text.TextUtils;

import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 車輛資料管理
public class CarInfoManager implements Runnable {
    private static final long TASK_INTERVAL = 3000; // 説明: 背景 working thread cycle (現在是 3 秒)
    /**
     * Checked only by addLocalCarInfo; addRemoteCarInfo appends without this limit.
     */
    private static final long MAX_CAR_COUNT = 10; // 最多車輛的數量
    private static final long SYNC_CAR_LIST_INTERVAL = 60000; // 主動同步車輛列表的間距 (毫秒)
    private static CarInfoManager m_instance = null;
    private Context m_context = null;
    private volatile boolean m_bRun = false; // 是否 run background thread
    private ArrayList<CarInfo> m_alCarInfo = new ArrayList<CarInfo>(); // 目前車輛，包括綁定、未綁定都在這裡
    private int m_iSelIndex = 0; // 目前選擇的車輛索引
    /**
     * Starts at 0 and m_bSyncCarList starts true, so the first loop cycle after login sends the
     * list at once.
     */
    private long m_lLastSyncTime = 0;
    private boolean m_bSyncCarList = true; // 決定是否送出 sendUpdateCarAndIDNumberWithDeviceIDLink

    public static CarInfoManager getInstance() {
        if (m_instance == null) {
            LogUtil.log("CarInfoManager getInstance");
            m_instance = new CarInfoManager();
        }

        return m_instance;
    }

    public static void Init(Context context) {
        if (m_instance != null)
            return;

        CarInfoManager.getInstance().init(context);
    }

    public static void UnInit() {
        if (m_instance == null)
            return;

        CarInfoManager instance = CarInfoManager.getInstance();
        instance.uninit();
        m_instance = null;
    }

    private void init(Context context) {
        m_context = context;
        loadCarData();

        if (!m_bRun) {
            new Thread(this).start();
        }
    }

    private void uninit() {
        m_bRun = false;
    }

    /**
     * m_iSelIndex is not range-checked, so an index past the end gives null here.
     */
    public CarInfo getCurrSelectedCarInfo() {
        return getCarInfo(m_iSelIndex);
    }

    public CarInfo getCarInfo(int index) {
        if (index >= 0 && index < m_alCarInfo.size()) {
            return m_alCarInfo.get(index);
        }

        return null;
    }

    public CarInfo getCarInfo(String strCarNo, String strIDNo) {
        if (TextUtils.isEmpty(strCarNo) || TextUtils.isEmpty(strIDNo))
            return null;

        synchronized (CarInfoManager.this) {
            CarInfo carInfo = null;

            for (int i = 0; i < m_alCarInfo.size(); ++i) {
                CarInfo info = m_alCarInfo.get(i);

                // Both car number and ID number must match ignoring case, so "ab1234" and "AB1234"
                // with the same ID number are one car.
                if (strCarNo.compareToIgnoreCase(info.getCarNo()) == 0 && strIDNo.compareToIgnoreCase(info.getIDNo()) == 0) {
                    carInfo = info;
                    break;
                }
            }
            return carInfo;
        }
    }

    /**
     * Returns the live list itself, so callers iterating it do so outside the lock.
     */
    public ArrayList<CarInfo> getCarInfo() {
        return m_alCarInfo;
    }

    public int getCarSelIndex() {
        return m_iSelIndex;
    }

    public void setCarSelIndex(int index) {
        m_iSelIndex = index;
        // Stored as a decimal string; loadCarData reads it back with getCommonDataAsInt.
        CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_CAR_SEL_INDEX", "" + m_iSelIndex);
    }

    public boolean isExceedLimit() {
        if (getCarCount() >= MAX_CAR_COUNT)
            return true;

        return false;
    }

    public int getCarCount() {
        synchronized (CarInfoManager.this) {
            return m_alCarInfo.size();
        }
    }

    /**
     * Merges the server's car list: every car is first marked unlinked, then each complete entry
     * either relinks and refreshes a matching car or is appended as a new linked car. Cars absent
     * from the array stay in the list but unlinked. Returns the number of new cars.
     */
    public int addRemoteCarInfo(JSONArray jaCarInfo) {
        if (jaCarInfo == null)
            return 0;

        clearCarLink(); // 將所有車輛的連結狀態清為未連結

        int iCount = jaCarInfo.length();
        int iAddCnt = 0;

        for (int i = 0; i < iCount; ++i) {
            JSONObject joCarInfo = (JSONObject)jaCarInfo.optJSONObject(i);
            String strCarNumber = joCarInfo.optString("CarNumber");
            String strIDNumber = joCarInfo.optString("IdNo");
            String strCarToken = joCarInfo.optString("CarToken");
            String strNickName = joCarInfo.optString("NickName");
            String strIdentityID = joCarInfo.optString("IdentityId");

            // Entries lacking token, IdentityId, car number or ID number are skipped and not
            // counted.
            if (TextUtils.isEmpty(strCarToken) || TextUtils.isEmpty(strIdentityID) ||
                    TextUtils.isEmpty(strCarNumber) || TextUtils.isEmpty(strIDNumber)) {
                continue; // 某項車輛資料是空的
            }

            CarInfo carInfo = getCarInfo(strCarNumber, strIDNumber);

            if (carInfo != null) { // 已經有了，要更新資料 (可能連結狀態、nickname)
                carInfo.setIsLink(true);
                carInfo.setReqToken(strCarToken);
                carInfo.setCarData(joCarInfo);

                if (!TextUtils.isEmpty(strNickName)) {
                    carInfo.setNickname(strNickName);
                }
            }
            else { // 還沒有的話，要新增一筆
                carInfo = new CarInfo();
                carInfo.setCarNo(strCarNumber);
                carInfo.setIDNo(strIDNumber);
                carInfo.setIsLink(true);
                carInfo.setReqToken(strCarToken);
                carInfo.setCarData(joCarInfo);

                if (!TextUtils.isEmpty(strNickName)) {
                    carInfo.setNickname(strNickName);
                }

                synchronized (CarInfoManager.this) {
                    m_alCarInfo.add(carInfo);
                    iAddCnt++; // 車輛有新增才計算
                }
            }
        }

        LogUtil.log("total remote car added " + iAddCnt);

        // Only new cars trigger a server sync; relinking or refreshing existing cars is still
        // saved below but does not set the flag.
        if (iAddCnt > 0) {
            synchronized (CarInfoManager.this) {
                m_bSyncCarList = true;
            }
        }

        saveCarData();
        return iAddCnt;
    }

    /**
     * Adds a car entered on the device as unlinked. It returns null when a required field is
     * empty, when the list already holds MAX_CAR_COUNT cars (10 of 10 gives 10 >= 10, so null), or
     * when the same car and ID pair exists; otherwise it saves, flags a sync and returns the new
     * car.
     */
    public CarInfo addLocalCarInfo(String strCarNo, String strIDNo, String strNickName, String strReqToken) {
        if (TextUtils.isEmpty(strCarNo) || TextUtils.isEmpty(strIDNo) || TextUtils.isEmpty(strReqToken))
            return null;

        if (isExceedLimit()) // 超過上限
            return null;

        CarInfo carInfo = getCarInfo(strCarNo, strIDNo);

        if (carInfo != null) // 忽略已經有的車輛
            return null;

        carInfo = new CarInfo();
        carInfo.setCarNo(strCarNo);
        carInfo.setIDNo(strIDNo);
        carInfo.setIsLink(false);
        carInfo.setReqToken(strReqToken);

        if (!TextUtils.isEmpty(strNickName)) {
            carInfo.setNickname(strNickName);
        }

        synchronized (CarInfoManager.this) {
            m_alCarInfo.add(carInfo);
            m_bSyncCarList = true;
        }

        saveCarData();
        return carInfo;
    }

    /**
     * Clears each car's stored data but keeps the entries; nothing is saved and no sync is
     * flagged.
     */
    public void clearCarData() {
        synchronized (CarInfoManager.this) {
            for (int i = 0; i < m_alCarInfo.size(); ++i) {
                CarInfo carInfo = m_alCarInfo.get(i);
                carInfo.clearCarData();
            }

            LogUtil.log("car list data is cleared");
        }
    }

    public void clearCarLink() {
        synchronized (CarInfoManager.this) {
            for (int i = 0; i < m_alCarInfo.size(); ++i) {
                CarInfo carInfo = m_alCarInfo.get(i);
                carInfo.setIsLink(false);
            }
        }
    }

    public boolean removeCar(String strCarNo, String strIDNo) {
        boolean bRemoved = false;

        synchronized (CarInfoManager.this) {
            for (int i = 0; i < m_alCarInfo.size(); ++i) {
                CarInfo carInfo = m_alCarInfo.get(i);

                // Only the first match is removed, and m_iSelIndex is left unchanged, so it may
                // then point at a different car or past the end.
                if (carInfo.getCarNo().compareToIgnoreCase(strCarNo) == 0 && carInfo.getIDNo().compareToIgnoreCase(strIDNo) == 0) {
                    bRemoved = true;
                    m_alCarInfo.remove(i);
                    m_bSyncCarList = true;
                    break;
                }
            }
        }

        if (bRemoved) {
            saveCarData();
        }

        return bRemoved;
    }

    // 移除所有車輛
    public void removeAllCar() {
        synchronized (CarInfoManager.this) {
            m_alCarInfo.clear();
            m_bSyncCarList = true;
        }

        saveCarData();
    }

    private void loadCarData() {
        // Rebuilds the list from the stored JSON array; if parsing fails partway, cars read before
        // the error stay in the list.
        m_alCarInfo.clear();
        CommonDataManager mgr = CommonDataManager.getInstance();
        String strData = mgr.getCommonData("SHAREPREF_KEY_CAR_INFO");

        if (!TextUtils.isEmpty(strData)) {
            try {
                JSONArray jaData = new JSONArray(strData);

                for (int i = 0; i < jaData.length(); ++i) {
                    JSONObject joItem = (JSONObject)jaData.optJSONObject(i);
                    CarInfo carInfo = new CarInfo(joItem.toString());
                    m_alCarInfo.add(carInfo);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 讀取記錄選取的索引
        m_iSelIndex = mgr.getCommonDataAsInt("SHAREPREF_KEY_CAR_SEL_INDEX");

        // A negative stored index becomes 0; an index past the end is kept as is.
        if (m_iSelIndex < 0) {
            m_iSelIndex = 0;
        }

        LogUtil.log("car info load cnt = " + m_alCarInfo.size() + ", sel index = " + m_iSelIndex);
    }

    /**
     * The whole list is serialized under the lock, so the saved snapshot cannot mix with a
     * concurrent add or remove.
     */
    public void saveCarData() {
        // mutex 鎖
        synchronized (CarInfoManager.this) {
            JSONArray jaData = new JSONArray();

            for (int i = 0; i < m_alCarInfo.size(); ++i) {
                CarInfo carInfo = m_alCarInfo.get(i);
                jaData.put(carInfo.getJsonObj());
            }

            CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_CAR_INFO", jaData.toString());
            LogUtil.log("car info saved cnt = " + m_alCarInfo.size());
        }
    }

    /**
     * Returns null for an empty list rather than a zero-length array; order follows the list.
     */
    public CarAndIDNo[] getCarListReqObj() {
        synchronized (CarInfoManager.this) {
            int iSize = m_alCarInfo.size();

            if (iSize == 0) {
                return null;
            }

            CarAndIDNo[] carListObj = new CarAndIDNo[iSize];

            for (int i = 0; i < iSize; ++i) {
                CarInfo carInfo = m_alCarInfo.get(i);
                carListObj[i] = new CarAndIDNo(carInfo.getCarNo(), carInfo.getIDNo());
            }

            return carListObj;
        }
    }

    private void updateCarAndIDNo() {
        // Returns before clearing the flag or the sync time, so while LoginManager.instanceAlive()
        // is false the next cycle tries again.
        if (!LoginManager.instanceAlive())
            return;

        synchronized (CarInfoManager.this) {
            // Cleared before the blocking call so that a change made during the request sets it
            // again and causes another sync; a failed sync leaves it cleared, so the list is
            // resent only after the next change.
            m_bSyncCarList = false;
        }

        // With an empty list getCarListReqObj returns null, and that null is what reaches the
        // native call.
        String reqData = JniUtil.native_sendUpdateCarAndIDNumberWithDeviceIDLink(m_context, InfoUtil.getDeviceID(m_context), getCarListReqObj());
        JSONObject resObj = null;

        // 解析回來的 json 物件
        try {
            resObj = new JSONObject(reqData);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (m_bRun && resObj != null) {
            String strRtCode = resObj.optString("RtCode");
            String strRtMsg = resObj.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("0000") == 0) {
                JSONObject joContent = resObj.optJSONObject("Content");
                if (joContent != null) {
                    int iStatus = joContent.optInt("Status");
                    LogUtil.log("sendUpdateCarAndIDNumberWithDeviceIDLink status = " + iStatus);
                }
            }
        }

        // Set whatever the response, so the next sync waits the full interval from this moment.
        m_lLastSyncTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        m_bRun = true;
        LogUtil.log("CarInfoManager thread started");

        while (m_bRun) {
            try {
                // 超過一定間距自動更新車輛列表
                if (m_bSyncCarList) {
                    long lCurrent = System.currentTimeMillis();

                    // Strict comparison: after a sync at 0 ms and a change at 10000 ms, the next
                    // send happens on the first three-second check past 60000 ms.
                    if (lCurrent - m_lLastSyncTime > SYNC_CAR_LIST_INTERVAL) {
                        updateCarAndIDNo();
                    }
                }

                Thread.sleep(TASK_INTERVAL);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.log("CarInfoManager thread stopped");
    }
}
