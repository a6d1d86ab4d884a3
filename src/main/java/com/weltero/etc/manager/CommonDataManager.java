/*
 * Keeps app settings in an in-memory string table that mirrors a SharedPreferences store, plus a
 * few flags and objects that live only in memory. Init wires in the context and preferences and
 * loads every stored entry through EncodeUtil.decodeLocalData into the table. Each setCommonData
 * write updates the table and rewrites the whole store through EncodeUtil.encodeLocalData. Typed
 * getters turn the stored strings into ints, "Y"/"N" booleans or an FcmTokenInfo, and the FCM
 * helpers use that record to count token fetch failures over the past 24 hours.
 */
package com.weltero.etc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltero.etc.datatype.CreditCardData;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.datatype.FcmTokenInfo;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.EncodeUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class CommonDataManager
{
    /**
     * Callers use these plain key names; only the stored form on disk goes through EncodeUtil, so
     * the names stay readable in code.
     */
    public static final String SHAREPREF_KEY_CLIENT_ID = "SHAREPREF_KEY_CLIENT_ID";

    public static final String SHAREPREF_KEY_LOGIN_ACCOUNT_ID = "LOGIN_ACCOUNT_ID";
    public static final String SHAREPREF_KEY_LOGIN_SMART_TOKEN = "LOGIN_SMART_TOKEN";
    public static final String SHAREPREF_KEY_LOGIN_IS_AUTO_LOGIN = "LOGIN_IS_AUTO_LOGIN";
    public static final String SHAREPREF_KEY_LOGIN_ACCOUNT_ID_BIOMETRIC = "LOGIN_ACCOUNT_ID_BIOMETRIC";
    public static final String SHAREPREF_KEY_LOGIN_SMART_TOKEN_BIOMETRIC = "LOGIN_SMART_TOKEN_BIOMETRIC";
    public static final String SHAREPREF_KEY_LOGIN_IS_AUTO_LOGIN_BIOMETRIC = "LOGIN_IS_AUTO_LOGIN_BIOMETRIC";

    public static final String SHAREPREF_KEY_REF_DATA = "SHAREPREF_KEY_REF_DATA";
    public static final String SHAREPREF_KEY_UPGRADE_DATA = "SHAREPREF_KEY_UPGRADE_DATA";
    public static final String SHAREPREF_KEY_IS_HIGHEST_BRIGHTNESS = "SHAREPREF_KEY_IS_HIGHEST_BRIGHTNESS";
    public static final String SHAREPREF_KEY_PREV_WALLET_REFILL_AMOUNT = "SHAREPREF_KEY_PREV_WALLET_REFILL_AMOUNT";
    public static final String SHAREPREF_KEY_PREV_711_REFILL_AMOUNT = "SHAREPREF_KEY_PREV_711_REFILL_AMOUNT";
    public static final String SHAREPREF_KEY_CAR_INFO = "SHAREPREF_KEY_CAR_INFO";
    public static final String SHAREPREF_KEY_CAR_SEL_INDEX = "SHAREPREF_KEY_CAR_SEL_INDEX";
    public static final String SHAREPREF_KEY_READ_NEW_USER_TERM = "SHAREPREF_KEY_READ_NEW_USER_TERM";
    public static final String SHAREPREF_KEY_READ_NEW_WELCOME = "SHAREPREF_KEY_READ_NEW_WELCOME";
    public static final String SHAREPREF_KEY_READ_CREDIT_CARD_REFILL_INTRO = "SHAREPREF_KEY_READ_CREDIT_CARD_REFILL_INTRO";
    public static final String SHAREPREF_KEY_READ_NEW_HOME_TUTORIAL = "SHAREPREF_KEY_READ_NEW_HOME_TUTORIAL";

    public static final String SHAREPREF_PROMPT_SCREEN_CAPTURE = "SHAREPREF_PROMPT_SCREEN_CAPTURE";
    public static final String SHAREPREF_ENABLE_SCREEN_CAPTURE = "SHAREPREF_ENABLE_SCREEN_CAPTURE";
    public static final String SHAREPREF_ENABLE_SCREEN_OBSCURED = "SHAREPREF_ENABLE_SCREEN_OBSCURED";

    public static final String SHAREPREF_CUSTOMER_LOCATION_X = "SHAREPREF_CUSTOMER_LOCATION_X";
    public static final String SHAREPREF_CUSTOMER_LOCATION_Y = "SHAREPREF_CUSTOMER_LOCATION_Y";

    public static final String SHAREPREF_PROMOTE_DIALOG_UID = "SHAREPREF_PROMOTE_DIALOG_UID";
    public static final String SHAREPREF_FCM_TOKEN_INFO = "SHAREPREF_FCM_TOKEN_INFO";

    private Context m_context = null;
    private SharedPreferences m_prefData = null;
    /**
     * Decoded copy of the preference store; every read is served from here rather than from
     * SharedPreferences.
     */
    private Hashtable<String, String> m_htData = new Hashtable<>();

    /**
     * Fields from here down are never written to preferences, so they reset to their defaults
     * after UnInit or a process restart.
     */
    private boolean m_bExpandEParkingSlideMenu = false;
    private boolean m_bExpandRoadParkingSlidemenu = false;

    private CreditCardData m_creditCardData = null;
    private boolean m_bAnnouceRead = false;
    private boolean m_bUnused = false;
    private EParkingApplyInfo m_applyInfo = null;

    private boolean m_bReloadHome = false;
    //******************* singleton *******************
    private static CommonDataManager m_instance = null;
    /**
     * Creates the instance lazily on first use. An instance made here before Init has null
     * preferences, and Init will then skip setup.
     */
    public static CommonDataManager getInstance()
    {
        if( null==m_instance )
        {
            m_instance = new CommonDataManager();
        }
        return m_instance;
    }

    /**
     * Only the first call does any work: once an instance exists, later calls return without
     * rebinding the context or preferences. Init should therefore run before anything calls
     * getInstance.
     */
    public static void Init(Context ctx, SharedPreferences prefData )
    {
        if( null != m_instance )
        {
            return;
        }

        CommonDataManager mng = CommonDataManager.getInstance();
        mng.init(ctx,prefData);
    }

    public static void UnInit()
    {
        if( null == m_instance )
        {
            return;
        }
        CommonDataManager mng = CommonDataManager.getInstance();
        mng.uninit();
        // Dropping the reference means the next getInstance builds a fresh, empty manager, and
        // Init can then load the store again.
        m_instance = null;
    }
    //******************* singleton *******************

    private void init(Context ctx, SharedPreferences prefData)
    {
        this.m_context = ctx;
        this.m_prefData = prefData;
        // Called only from init, so the table is filled once per instance.
        loadData();
    }

    private void uninit()
    {

    }

    private void loadData()
    {
        if( null == m_prefData )
        {
            return;
        }

        synchronized (this)
        {
            // Clearing and refilling under the lock means a concurrent reader sees either the old
            // table or the full new one, never a mix.
            m_htData.clear();
            Map<String, ?> data = m_prefData.getAll();
            Set<String> keys = data.keySet();
            for (String key : keys)
            {
                String decodeKey = EncodeUtil.decodeLocalData(m_context, key);
                // Values of any preference type are turned into strings with toString before
                // decoding, so the table holds only strings.
                String decodeValue = EncodeUtil.decodeLocalData(m_context,data.get(key).toString());
                m_htData.put(decodeKey, decodeValue);
            }
        }
    }

    private void saveData()
    {
        if( null == m_prefData )
        {
            return;
        }

        SharedPreferences.Editor editor = m_prefData.edit();
        // The store is wiped and rewritten from the table. Any preference entry not in m_htData is
        // dropped on every save.
        editor.clear();

        synchronized (this)
        {
            Enumeration<String> keys = m_htData.keys();
            while (keys.hasMoreElements())
            {
                String key = keys.nextElement();
                String encodeKey = EncodeUtil.encodeLocalData(m_context, key);
                String encodeValue = EncodeUtil.encodeLocalData(m_context,m_htData.get(key));
                editor.putString(encodeKey, encodeValue);
            }
        }

        // apply writes to disk asynchronously, while the in-memory preferences object reflects the
        // change at once.
        editor.apply();
    }

    public void setCommonData(String key, String value)
    {
        synchronized (this)
        {
            // Hashtable rejects null keys and values with a NullPointerException, so a null value
            // cannot be stored. The lock is reentrant, so saveData's own synchronized block does
            // not deadlock here.
            m_htData.put(key, value);
            saveData();
        }
    }

    /**
     * Booleans are stored as "Y" or "N" so they fit the string-only table and getCommonDataAsBool
     * can read them back.
     */
    public void setCommonData(String key, boolean enable)
    {
        if( enable )
        {
            setCommonData(key,"Y");
        }
        else
        {
            setCommonData(key,"N");
        }
    }

    public String getCommonData(String key)
    {
        // A missing key yields "" rather than null, so callers can use the result without a null
        // check.
        String value = "";

        synchronized (this)
        {
            boolean isContain = m_htData.containsKey(key);
            if (isContain)
            {
                value = m_htData.get(key);
            }
        }

        return value;
    }

    public int getCommonDataAsInt(String key)
    {
        String szValue = getCommonData(key);
        // A missing key gives "" and a non-number such as "abc" both fail to parse and return -1,
        // with the stack trace printed. "12" returns 12. A stored "-1" looks the same as a
        // failure.
        int value = -1;
        try
        {
            value = Integer.parseInt(szValue);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return value;
    }

    public boolean getCommonDataAsBool(String key)
    {
        String szValue = getCommonData(key);
        if( null==szValue )
        {
            return false;
        }

        // Only "Y" in either case counts as true. "N", "" for a missing key, or any other text
        // returns false.
        if( 0 == szValue.compareToIgnoreCase("Y"))
        {
            return true;
        }
        return false;
    }

    public String getClientID()
    {
        CommonDataManager mng = CommonDataManager.getInstance();
        return mng.getCommonData(CommonDataManager.SHAREPREF_KEY_CLIENT_ID);
    }

    public void setExpandEParkingSlideMenu(boolean isExpand)
    {
        m_bExpandEParkingSlideMenu = isExpand;
    }

    public boolean isExpandEParkingSlideMenu()
    {
        return m_bExpandEParkingSlideMenu;
    }

    public void setExpandRoadParkingSlideMenu(boolean isExpand)
    {
        m_bExpandRoadParkingSlidemenu = isExpand;
    }

    public boolean isExpandRoadParkingSlideMenu()
    {
        return m_bExpandRoadParkingSlidemenu;
    }

    public void setCreditCardData(CreditCardData data){m_creditCardData = data;}
    public CreditCardData getCreditCardData(){return m_creditCardData;}

    public void setAnnouceRead(boolean isRead){    m_bAnnouceRead = isRead;}
    public boolean isAnnouceRead(){return m_bAnnouceRead;}

    public void setEParkingApplyInfo(EParkingApplyInfo applyInfo){     m_applyInfo = applyInfo;    }
    public EParkingApplyInfo getEParkingApplyInfo(){        return m_applyInfo;    }

    public void setReloadHome(boolean isReload){ m_bReloadHome = isReload;}
    public boolean isReloadHome(){ return  m_bReloadHome;}

    public FcmTokenInfo getFcmTokenInfo(){
        String szInfo = getCommonData(SHAREPREF_FCM_TOKEN_INFO);
        FcmTokenInfo fcmTokenInfo = null;
        // Returns null when nothing is stored, so callers must check before use.
        if( !TextUtils.isEmpty(szInfo) ){
            fcmTokenInfo = new FcmTokenInfo(szInfo);
        }
        return fcmTokenInfo;
    }

    public void setFcmTokenInfo(String szToken){
        // Builds a new record holding the token and replaces whatever string was stored under this
        // key before.
        FcmTokenInfo fcmTokenInfo = new FcmTokenInfo();
        fcmTokenInfo.setToken(szToken);
        setCommonData(SHAREPREF_FCM_TOKEN_INFO, fcmTokenInfo.toString());
        LogUtil.log("setFcmTokenInfo FCM token info = " + fcmTokenInfo.toString());
    }

    public void setFcmTokenRetrieveFailed(){
        FcmTokenInfo fcmTokenInfo = getFcmTokenInfo();
        String szTimestamp = CalendarUtil.calendarToString(Calendar.getInstance(), CalendarUtil.DATE_TYPE_YMDHMS);
        // A failure time is added only when there is no record or the record has no token. If a
        // token is already held, the record is saved again unchanged.
        if( null == fcmTokenInfo ){
            fcmTokenInfo = new FcmTokenInfo();
            fcmTokenInfo.addFailTimestamp(szTimestamp);
        }else if( !fcmTokenInfo.hasToken() ){
            fcmTokenInfo.addFailTimestamp(szTimestamp);
        }
        LogUtil.log("setFcmTokenRetrieveFailed FCM token info = " + fcmTokenInfo.toString());
        setCommonData(SHAREPREF_FCM_TOKEN_INFO, fcmTokenInfo.toString());

    }

    public int getFcmTokenFailCountWithinADay(){
        FcmTokenInfo fcmTokenInfo = getFcmTokenInfo();
        if( fcmTokenInfo == null ){
            return 0;
        }
        // A record without a failure array counts as zero failures.
        JSONArray timestampArray = fcmTokenInfo.getFailTimestampArray();
        if( timestampArray == null ){
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int count = 0;
        for( int i=0; i<timestampArray.length(); i++ ){
            String szTimestamp = timestampArray.optString(i);
            // Each entry is parsed with the same YMDHMS format that setFcmTokenRetrieveFailed
            // writes. optString returns "" for a missing element.
            Calendar calTimestamp = CalendarUtil.stringToCalendar(szTimestamp, CalendarUtil.DATE_TYPE_YMDHMS);
            int hours = CalendarUtil.getHoursInBetween(calTimestamp, now);
            // Counts entries less than 24 hours old according to CalendarUtil.getHoursInBetween.
            // With failures 2 and 30 hours ago, the count is 1.
            if( hours < 24 ){
                count++;
            }
        }
        return count;
    }

    public boolean isLocaleEnglish(){
        Locale currentLocale = Locale.getDefault();
        String szLanguage = currentLocale.getLanguage();
        LogUtil.log("current locale " + szLanguage);
        // getLanguage gives a lowercase code such as "en" for en_US, so any English locale returns
        // true, while "zh" returns false.
        if( szLanguage.startsWith(Locale.ENGLISH.getLanguage())){
            return true;
        }
        return false;
    }
}
