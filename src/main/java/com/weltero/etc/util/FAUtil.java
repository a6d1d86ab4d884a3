/*
 * Holds the analytics event names, parameter keys and values the app reports, and sends every
 * event through one shared static FirebaseAnalytics reference. setAnalytics has to run first:
 * until it does, that reference is null and each logging method returns without sending anything.
 * Page views go through logPageView, which puts the page name into a Bundle under one shared
 * page-view event. Button clicks are described by String arrays of {event name, parameter key,
 * parameter value}: logEvent(String[]) unpacks them, and the three-argument overload turns the key
 * and value into a Bundle. Every logging path ends in logEvent(String, Bundle), which hands the
 * event to Firebase and echoes it to LogUtil.
 */
package com.weltero.etc.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FAUtil {
    /**
     * Process-wide instance read by every logging method and written only by setAnalytics. While
     * it is null, logEvent(String, Bundle) returns at once, so all logging silently does nothing
     * rather than failing.
     */
    private static FirebaseAnalytics s_fbAnalytics = null;

    /**
     * Stores the instance that all later calls use. A second call replaces the first, and passing
     * null turns logging off again. The argument is kept as passed, with no check.
     */
    public static void setAnalytics(FirebaseAnalytics fbAnalytics) {
        s_fbAnalytics = fbAnalytics;
    }

    /**
     * Bundle keys and the single page-view event name. logPageView reads PARAM_KEY_PAGE_NAME and
     * EVENT_NAME_PAGE_VIEW. PARAM_KEY_TYPE and PARAM_KEY_BANK_ID are the only keys
     * packEpkEventBundle writes.
     */
    public static final String PARAM_KEY_PAGE_NAME = "頁面名稱";
    public static final String PARAM_KEY_TYPE = "申請項目";
    public static final String PARAM_KEY_BANK_ID = "銀行代碼";
    public static final String EVENT_NAME_PAGE_VIEW = "頁面瀏覽";

    /**
     * Page names go into a page-view event as the value of PARAM_KEY_PAGE_NAME, so screens are
     * told apart by that value, not by the event name. Each _FROM_BANKEE variant adds one common
     * suffix to its base page's text, so the two ways into the same screen are reported as
     * separate pages.
     */
    public static final String PAGE_NAME_ADD_CAR = "新增車輛";
    public static final String PAGE_NAME_ADD_CAR_FINISH = "新增車輛完成";
    public static final String PAGE_NAME_ADD_CAR_FINISH_FROM_BANKEE = "新增車輛完成_自動儲";
    public static final String PAGE_NAME_ADD_CAR_LINK = "開通進階資訊";
    public static final String PAGE_NAME_ADD_CAR_LINK_FROM_BANKEE = "開啟進階資訊_自動儲";
    public static final String PAGE_NAME_ADD_CAR_LINK_DONE = "開通進階資訊成功";
    public static final String PAGE_NAME_ADD_CAR_LINK_DONE_FROM_BANKEE = "開啟進階資訊成功_自動儲";
    public static final String PAGE_NAME_ADD_CAR_VERIFY_CAR_EMAIL = "車輛資訊_信箱驗證";
    public static final String PAGE_NAME_ADD_CREDIT_CARD = "快速付_新增信用卡_服務條款";
    public static final String PAGE_NAME_ADD_CREDIT_CARD_DONE = "快速付_新增信用卡_新增成功";

    public static final String PAGE_NAME_APPLY_DONE = "申請會員帳號_完成";
    public static final String PAGE_NAME_APPLY_EBILL_VERIFY = "高速公路通行費電子帳單_驗證電子信箱";
    public static final String PAGE_NAME_APPLY_MEMBER1 = "申請會員帳號_帳號設定";
    public static final String PAGE_NAME_APPLY_MEMBER2 = "申請會員帳號_密碼設定";
    public static final String PAGE_NAME_APPLY_MEMBER3 = "申請會員帳號_個資設定";

    public static final String PAGE_NAME_BALANCE_DETAIL = "儲值及扣款明細";
    public static final String PAGE_NAME_BANKEE_APPLY_DONE = "數位帳戶自動儲_完成申請";
    public static final String PAGE_NAME_BANKEE_SETTING_HAS_CAR = "自動儲車輛設定";
    public static final String PAGE_NAME_BANKEE_SETTING_NO_CAR = "新增綁定車輛";
    public static final String PAGE_NAME_BANKEE_SETTING_PROMOTE = "數位帳戶自動儲";

    /**
     * The credit-card payment pages and the single top-up pages follow one pattern: numbered steps
     * 1, 21 or 22, 3 and 4, then an _OK and a _FAIL result page. Steps 21 and 22 are two
     * alternative data-entry pages for the same step, not two steps in a row.
     */
    public static final String PAGE_NAME_CALCULATE = "通行費試算";
    public static final String PAGE_NAME_CAR_DETAIL = "查看紀錄";
    public static final String PAGE_NAME_CAR_DETAIL_BALANCE_TAB = "餘額紀錄";
    public static final String PAGE_NAME_CAR_DETAIL_PAYMENT_TAB = "欠費補繳紀錄";
    public static final String PAGE_NAME_CAR_DETAIL_RATING_TAB = "通行紀錄";
    public static final String PAGE_NAME_CAR_DETAIL_REFILL_TAB = "儲值紀錄";
    public static final String PAGE_NAME_CAR_INFO = "車輛資訊";
    public static final String PAGE_NAME_CONTACT_US = "聯絡客服";
    public static final String PAGE_NAME_CREDIT_CARD_PAY1 = "信用卡繳費_選擇銀行";
    public static final String PAGE_NAME_CREDIT_CARD_PAY21 = "信用卡繳費_於收單頁面輸入資料";
    public static final String PAGE_NAME_CREDIT_CARD_PAY22 = "信用卡繳費_於APP輸入資料";
    public static final String PAGE_NAME_CREDIT_CARD_PAY3 = "信用卡繳費_交易確認";
    public static final String PAGE_NAME_CREDIT_CARD_PAY4 = "信用卡繳費_3D驗證";
    public static final String PAGE_NAME_CREDIT_CARD_PAY_OK = "信用卡繳費成功";
    public static final String PAGE_NAME_CREDIT_CARD_PAY_FAIL = "信用卡繳費失敗";
    public static final String PAGE_NAME_CREDIT_CARD_REFILL1 = "信用卡單筆儲值_選擇銀行";
    public static final String PAGE_NAME_CREDIT_CARD_REFILL21 = "信用卡單筆儲值_於收單頁面輸入資料";
    public static final String PAGE_NAME_CREDIT_CARD_REFILL22 = "信用卡單筆儲值_於APP輸入資料";
    public static final String PAGE_NAME_CREDIT_CARD_REFILL3 = "信用卡單筆儲值_交易確認";
    public static final String PAGE_NAME_CREDIT_CARD_REFILL4 = "信用卡單筆儲值_3D驗證";
    public static final String PAGE_NAME_CREDIT_CARD_REFILL_OK = "信用卡單筆儲值成功";
    public static final String PAGE_NAME_CREDIT_CARD_REFILL_FAIL = "信用卡單筆儲值失敗";

    /**
     * EPARKING_APPLY1 to EPARKING_APPLY9 form a numbered sequence. For steps 3 to 9, the event
     * name EVENT_NAME_APPLY_EPK with the same number is this page text plus one extra suffix. For
     * example, EPARKING_APPLY3 and EVENT_NAME_APPLY_EPK3 differ only by that suffix.
     */
    public static final String PAGE_NAME_EDIT_PROFILE = "帳號資料";
    public static final String PAGE_NAME_EDIT_PWD = "修改密碼";
    public static final String PAGE_NAME_EPARKING_APPLY1 = "eTag智慧停車服務申請_廣宣";
    public static final String PAGE_NAME_EPARKING_APPLY2 = "eTag智慧停車服務申請_選擇申請車輛";
    public static final String PAGE_NAME_EPARKING_APPLY3 = "eTag智慧停車服務申請_選擇銀行";
    public static final String PAGE_NAME_EPARKING_APPLY4 = "eTag智慧停車服務申請_服務條款";
    public static final String PAGE_NAME_EPARKING_APPLY5 = "eTag智慧停車服務申請_填寫資料";
    public static final String PAGE_NAME_EPARKING_APPLY6 = "eTag智慧停車服務申請_簽名";
    public static final String PAGE_NAME_EPARKING_APPLY7 = "eTag智慧停車服務申請_確認簽名";
    public static final String PAGE_NAME_EPARKING_APPLY8 = "eTag智慧停車服務申請_預覽";
    public static final String PAGE_NAME_EPARKING_APPLY9 = "eTag智慧停車服務申請完成";
    public static final String PAGE_NAME_EPARKING_APPLY_RESEND_EMAIL = "eTag智慧停車服務申請_選擇欲開通車輛";
    public static final String PAGE_NAME_NOTIFICATION_ACCOUNT = "通知中心_ETC服務通知";
    public static final String PAGE_NAME_NOTIFICATION_SERVICE = "通知中心_優惠訊息通知";
    public static final String PAGE_NAME_EPARKING_CAR_LIST = "停車費紀錄_選擇車輛";
    public static final String PAGE_NAME_EPARKING_OWE_DETAIL = "路外停車欠費明細";
    public static final String PAGE_NAME_EPARKING_PARKING_AREA = "合作停車場";
    public static final String PAGE_NAME_EPARKING_RECORD_DETAIL = "停車費明細";
    public static final String PAGE_NAME_EPARKING_RECORD_LIST = "停車費紀錄_紀錄列表";
    public static final String PAGE_NAME_EPARKING_RECORD_RENTAL = "停車費紀錄_月租";
    public static final String PAGE_NAME_EPARKING_RECORD_TEMP = "停車費紀錄_臨停";

    public static final String PAGE_NAME_FORGET_PWD = "忘記帳號密碼";
    public static final String PAGE_NAME_GANTRY_ROUTE = "門架明細與起迄路徑";
    public static final String PAGE_NAME_HOME = "首頁";
    public static final String PAGE_NAME_LOGIN = "會員帳號登入";
    public static final String PAGE_NAME_NOTIFICATION = "通知中心";
    public static final String PAGE_NAME_OWE_DETAIL = "欠費明細";
    public static final String PAGE_NAME_PAYMENT_DETAIL = "繳費明細";
    public static final String PAGE_NAME_PAYMENT_STORE_LOC = "實體門市繳費地點";
    public static final String PAGE_NAME_PREMIUM_INFO = "eTag優惠與服務專區";
    public static final String PAGE_NAME_RATING_DETAIL = "通行明細";
    public static final String PAGE_NAME_REFILL_DETAIL = "儲值明細";
    public static final String PAGE_NAME_REFILL_HOME = "立即儲值";
    public static final String PAGE_NAME_SERVICE_CENTER = "服務據點";
    /**
     * Built by joining strings. Every operand is a constant, so the result is still a compile-time
     * constant. Its value is PAGE_NAME_SERVICE_CENTER followed by a suffix, so changing the base
     * text changes both sub-page names with it.
     */
    public static final String PAGE_NAME_SERVICE_CENTER_NEARBY = PAGE_NAME_SERVICE_CENTER + "_最近據點";
    public static final String PAGE_NAME_SERVICE_CENTER_LIST = PAGE_NAME_SERVICE_CENTER + "_縣市列表";
    public static final String PAGE_NAME_SETTING = "設定";
    public static final String PAGE_NAME_SLIDE_MENU_OPEN = "側邊選單";
    public static final String PAGE_NAME_STORE_REFILL = "統一超商儲值專區_選擇儲值金額";
    public static final String PAGE_NAME_STORE_REFILL_BARCODE = "統一超商儲值專區_條碼";
    public static final String PAGE_NAME_UPCELL = "路況資訊";
    public static final String PAGE_NAME_USER_GUIDE = "服務指南";
    public static final String PAGE_NAME_UTAGGO = "註冊uTagGO_廣宣";
    public static final String PAGE_NAME_UTAGGO_STEP1 = "註冊uTagGO_選擇車號";
    public static final String PAGE_NAME_UTAGGO_STEP2 = "註冊uTagGO_建立帳號";
    public static final String PAGE_NAME_UTAGGO_STEP2_SCAN = "註冊uTagGO_掃描推薦碼";
    public static final String PAGE_NAME_UTAGGO_STEP3 = "註冊uTagGO_結果";
    public static final String PAGE_NAME_VERIFY_SMART_ID_EMAIL = "帳號資料_信箱驗證";
    public static final String PAGE_NAME_WALLET = "快速付信用卡";
    public static final String PAGE_NAME_WALLET_PROMOTION = "快速付_新增信用卡_廣宣";
    public static final String PAGE_NAME_WALLET_REFILL = "快速付信用卡儲值";
    public static final String PAGE_NAME_WALLET_REFILL_OK = "快速付儲值成功";
    public static final String PAGE_NAME_WALLET_REFILL_FAIL = "快速付儲值失敗";

    /**
     * These are bare event names, not arrays. They fit the logEvent(String, Bundle) overload, and
     * packEpkEventBundle can build that Bundle from an application type and a bank id. The text
     * matches the EPARKING_APPLY page names plus a suffix, as noted at the page constants.
     */
    public static final String EVENT_NAME_APPLY_EPK3 = "eTag智慧停車服務申請_選擇銀行_瀏覽";
    public static final String EVENT_NAME_APPLY_EPK4 = "eTag智慧停車服務申請_服務條款_瀏覽";
    public static final String EVENT_NAME_APPLY_EPK5 = "eTag智慧停車服務申請_填寫資料_瀏覽";
    public static final String EVENT_NAME_APPLY_EPK6 = "eTag智慧停車服務申請_簽名_瀏覽";
    public static final String EVENT_NAME_APPLY_EPK7 = "eTag智慧停車服務申請_確認簽名_瀏覽";
    public static final String EVENT_NAME_APPLY_EPK8 = "eTag智慧停車服務申請_預覽_瀏覽";
    public static final String EVENT_NAME_APPLY_EPK9 = "eTag智慧停車服務申請完成_瀏覽";
    public static final String EVENT_NAME_APPLY_FAIL = "eTag智慧停車服務申請_送出申請失敗";

    /**
     * Click events are arrays read by logEvent(String[]). Index 0 is the event name, index 1 the
     * parameter key and index 2 the parameter value. Every array here uses the same key at index
     * 1, and the buttons of one screen share index 0, so a screen logs one event name and each
     * button shows up as a different index 2. For example, EVENT_NAME_SLIDEMENU_HOME sends event
     * 側邊選單_new_點擊 with a Bundle holding 按鈕名稱 = 返回首頁.
     */
    public static final String[] EVENT_NAME_SLIDEMENU_HOME = new String[] {"側邊選單_new_點擊", "按鈕名稱", "返回首頁"};
    public static final String[] EVENT_NAME_SLIDEMENU_BANKEE = new String[] {"側邊選單_new_點擊", "按鈕名稱", "數位帳戶自動儲"};
    public static final String[] EVENT_NAME_SLIDEMENU_VISA_AUTO_REFILL= new String[] {"側邊選單_new_點擊", "按鈕名稱", "信用卡自動儲值"};
    public static final String[] EVENT_NAME_SLIDEMENU_APPLY_EPK = new String[] {"側邊選單_new_點擊", "按鈕名稱", "服務申請"};
    public static final String[] EVENT_NAME_SLIDEMENU_EPK_RECORD = new String[] {"側邊選單_new_點擊", "按鈕名稱", "停車費紀錄"};
    public static final String[] EVENT_NAME_SLIDEMENU_EPARKING_AREA = new String[] {"側邊選單_new_點擊", "按鈕名稱", "合作停車場"};
    public static final String[] EVENT_NAME_SLIDEMENU_CALCULATE = new String[] {"側邊選單_new_點擊", "按鈕名稱", "通行費試算"};
    public static final String[] EVENT_NAME_SLIDEMENU_UPCELL = new String[] {"側邊選單_new_點擊", "按鈕名稱", "路況資訊"};
    public static final String[] EVENT_NAME_SLIDEMENU_NOTIFICATION = new String[] {"側邊選單_new_點擊", "按鈕名稱", "通知中心"};
    public static final String[] EVENT_NAME_SLIDEMENU_SERVICE_LOCATION = new String[] {"側邊選單_new_點擊", "按鈕名稱", "服務據點"};
    public static final String[] EVENT_NAME_SLIDEMENU_USER_GUIDE = new String[] {"側邊選單_new_點擊", "按鈕名稱", "服務指南"};
    public static final String[] EVENT_NAME_SLIDEMENU_CONTACT_US = new String[] {"側邊選單_new_點擊", "按鈕名稱", "聯絡客服"};
    public static final String[] EVENT_NAME_SLIDEMENU_SETTING = new String[] {"側邊選單_new_點擊", "按鈕名稱", "設定"};
    public static final String[] EVENT_NAME_SLIDEMENU_LOGIN = new String[] {"側邊選單_new_點擊", "按鈕名稱", "登入會員"};
    public static final String[] EVENT_NAME_SLIDEMENU_LOGOUT = new String[] {"側邊選單_new_點擊", "按鈕名稱", "登出會員"};

    /**
     * Home-screen clicks. Index 2 often repeats a page name's text: EVENT_NAME_HOME_CAR_INFO ends
     * in the same string as PAGE_NAME_CAR_INFO, and EVENT_NAME_HOME_CHECK_STATEMENT ends in the
     * same string as PAGE_NAME_CAR_DETAIL.
     */
    public static final String[] EVENT_NAME_HOME_SLIDEMENU = new String[] {"首頁_點擊", "按鈕名稱", "側邊選單"};
    public static final String[] EVENT_NAME_HOME_REFRESH = new String[] {"首頁_點擊", "按鈕名稱", "重新整理"};
    public static final String[] EVENT_NAME_HOME_PREMIUM = new String[] {"首頁_點擊", "按鈕名稱", "eTag優惠與服務專區"};
    public static final String[] EVENT_NAME_HOME_CAR_INFO = new String[] {"首頁_點擊", "按鈕名稱", "車輛資訊"};
    public static final String[] EVENT_NAME_HOME_CHECK_STATEMENT = new String[] {"首頁_點擊", "按鈕名稱", "查看紀錄"};
    public static final String[] EVENT_NAME_HOME_TO_REFILL = new String[] {"首頁_點擊", "按鈕名稱", "前往儲值"};
    public static final String[] EVENT_NAME_HOME_TO_PAY = new String[] {"首頁_點擊", "按鈕名稱", "前往繳費"};
    public static final String[] EVENT_NAME_HOME_ADD_CAR = new String[] {"首頁_點擊", "按鈕名稱", "新增車輛"};
    public static final String[] EVENT_NAME_HOME_LOGIN = new String[] {"首頁_點擊", "按鈕名稱", "登入會員"};
    public static final String[] EVENT_NAME_HOME_APPLY_MEMBER = new String[] {"首頁_點擊", "按鈕名稱", "申請會員帳號"};
    public static final String[] EVENT_NAME_HOME_APPLY_EPK = new String[] {"首頁_點擊", "按鈕名稱", "eTag優惠與服務專區"};
    /**
     * Holds only an event name and a key, with no value. logEvent(String[]) ignores any array
     * whose length is not three, so passing this array to it logs nothing. Its two elements can go
     * to the three-argument overload together with a value supplied by the caller.
     */
    public static final String[] EVENT_NAME_HOME_AD = new String[] {"首頁_點擊", "按鈕名稱"};

    /**
     * The same on/off choice is recorded under two event names: this prompt's, and the settings
     * screen's EVENT_NAME_SETTING_SCREEN_CAPTURE_* arrays. Reports can therefore tell which screen
     * the choice was made on.
     */
    public static final String[] EVENT_NAME_PROMPT_SCREEN_CAPTURE_ENABLE = new String[] {"螢幕截圖設定_點擊", "按鈕名稱", "開啟"};
    public static final String[] EVENT_NAME_PROMPT_SCREEN_CAPTURE_DISABLE = new String[] {"螢幕截圖設定_點擊", "按鈕名稱", "關閉"};

    /**
     * The receipt buttons on the top-up detail and payment detail screens. Each uses its own
     * screen's event name, so the two never merge into one event.
     */
    public static final String[] EVENT_NAME_REFILL_DETAIL_BUILD_RECIPT = new String[] {"儲值明細_點擊", "按鈕名稱", "儲值證明聯"};
    public static final String[] EVENT_NAME_PAYMENT_DETAIL_BUILD_RECIPT = new String[] {"繳費明細_點擊", "按鈕名稱", "繳費證明聯"};

    /**
     * Add-car flow. Each *_FROM_BANKEE array differs from its partner at index 0, where the screen
     * text matches the _FROM_BANKEE page names, so the two flows count as separate events. In most
     * pairs index 2 is the same. EVENT_NAME_ADD_CAR_FINISH_MORE_INFO_FROM_BANKEE is the exception:
     * it also has its own button value.
     */
    public static final String[] EVENT_NAME_ADD_CAR_CANCEL = new String[] {"新增車輛_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_ADD_CAR_FINISH = new String[] {"新增車輛_點擊", "按鈕名稱", "完成"};
    public static final String[] EVENT_NAME_ADD_CAR_FINISH_MORE_INFO = new String[] {"新增車輛完成_點擊", "按鈕名稱", "開通進階資訊"};
    public static final String[] EVENT_NAME_ADD_CAR_FINISH_MORE_INFO_FROM_BANKEE = new String[] {"新增車輛完成_自動儲_點擊", "按鈕名稱", "前往認證"};
    public static final String[] EVENT_NAME_ADD_CAR_FINISH_HOME = new String[] {"新增車輛完成_點擊", "按鈕名稱", "前往首頁"};
    public static final String[] EVENT_NAME_ADD_CAR_FINISH_HOME_FROM_BANKEE = new String[] {"新增車輛完成_自動儲_點擊", "按鈕名稱", "前往首頁"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_RESEND_SMS = new String[] {"開通進階資訊_點擊", "按鈕名稱", "重新發送驗證碼"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_RESEND_SMS_FROM_BANKEE = new String[] {"開啟進階資訊_自動儲_點擊", "按鈕名稱", "重新發送驗證碼"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_CONFIRM = new String[] {"開通進階資訊_點擊", "按鈕名稱", "確認"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_CONFIRM_FROM_BANKEE = new String[] {"開啟進階資訊_自動儲_點擊", "按鈕名稱", "確認"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_CANCEL = new String[] {"開通進階資訊_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_CANCEL_FROM_BANKEE = new String[] {"開啟進階資訊_自動儲_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_DONE_TO_HOME = new String[] {"開通進階資訊成功_點擊", "按鈕名稱", "前往首頁"};
    public static final String[] EVENT_NAME_ADD_CAR_LINK_DONE_TO_HOME_FROM_BANKEE = new String[] {"開啟進階資訊成功_自動儲_點擊", "按鈕名稱", "前往首頁"};

    /**
     * Login screen. EVENT_NAME_LOGIN_LOGIN_BTN has the same index 2 value as EVENT_NAME_HOME_LOGIN
     * and EVENT_NAME_SLIDEMENU_LOGIN. Only index 0 shows which screen the login started from.
     */
    public static final String[] EVENT_NAME_LOGIN_FORGET_PWD = new String[] {"會員帳號登入_點擊", "按鈕名稱", "忘記帳號密碼"};
    public static final String[] EVENT_NAME_LOGIN_LOGIN_BTN = new String[] {"會員帳號登入_點擊", "按鈕名稱", "登入會員"};
    public static final String[] EVENT_NAME_LOGIN_APPLY_MEMBER = new String[] {"會員帳號登入_點擊", "按鈕名稱", "申請會員帳號"};

    /**
     * All car-info clicks, including dialog buttons such as EVENT_NAME_CAR_INFO_CANCEL and
     * EVENT_NAME_CAR_INFO_FCM_TOKEN_ERR_CLOSE_APP, share one event name. They are told apart only
     * by their index 2 values.
     */
    public static final String[] EVENT_NAME_CAR_INFO_EDIT = new String[] {"車輛資訊_點擊", "按鈕名稱", "編輯車輛"};
    public static final String[] EVENT_NAME_CAR_INFO_DELETE = new String[] {"車輛資訊_點擊", "按鈕名稱", "刪除車輛"};
    public static final String[] EVENT_NAME_CAR_INFO_MORE_INFO = new String[] {"車輛資訊_點擊", "按鈕名稱", "開通進階資訊"};
    public static final String[] EVENT_NAME_CAR_INFO_EDIT_INFO = new String[] {"車輛資訊_點擊", "按鈕名稱", "修改車輛資訊"};
    public static final String[] EVENT_NAME_CAR_INFO_CANCEL = new String[] {"車輛資訊_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_CAR_INFO_RESEND_EMAIL = new String[] {"車輛資訊_點擊", "按鈕名稱", "重發驗證信"};
    public static final String[] EVENT_NAME_CAR_INFO_REVISE_EMAIL = new String[] {"車輛資訊_點擊", "按鈕名稱", "修改Email"};
    public static final String[] EVENT_NAME_CAR_INFO_SEND_EMAIL = new String[] {"車輛資訊_點擊", "按鈕名稱", "寄送驗證信"};
    public static final String[] EVENT_NAME_CAR_INFO_MODIFY_EMAIL_CONFIRM = new String[] {"車輛資訊_點擊", "按鈕名稱", "確認修改"};
    public static final String[] EVENT_NAME_CAR_INFO_APPLY_ETC_NOTIFICATION = new String[] {"車輛資訊_點擊", "按鈕名稱", "ETC服務推播通知申請"};
    public static final String[] EVENT_NAME_CAR_INFO_CONTACT_US = new String[] {"車輛資訊_點擊", "按鈕名稱", "聯絡客服"};
    public static final String[] EVENT_NAME_CAR_INFO_CONFIRM_APPLY_WITH_EXISTING_EMAIL = new String[] {"車輛資訊_點擊", "按鈕名稱", "確認申請_已留存電子信箱"};
    public static final String[] EVENT_NAME_CAR_INFO_CONFIRM_APPLY_WITHOUT_EMAIL = new String[] {"車輛資訊_點擊", "按鈕名稱", "確認申請_未留存電子信箱"};
    public static final String[] EVENT_NAME_CAR_INFO_FCM_TOKEN_ERR_CLOSE_APP = new String[] {"車輛資訊_點擊", "按鈕名稱", "確定"};
    public static final String[] EVENT_NAME_CAR_INFO_FCM_TOKEN_ERR_CONTACT_US = new String[] {"車輛資訊_點擊", "按鈕名稱", "申請失敗_聯絡客服"};

    /**
     * Three e-mail verification screens (car info, e-bill, account data) use the same three button
     * values at index 2. Only index 0 differs, and it follows each screen's page-name text.
     */
    public static final String[] EVENT_NAME_VERIFY_CAR_EMAIL_TO_HOME = new String[] {"車輛資訊_信箱驗證_點擊", "按鈕名稱", "返回首頁"};
    public static final String[] EVENT_NAME_VERIFY_CAR_EMAIL_EDIT_EMAIL = new String[] {"車輛資訊_信箱驗證_點擊", "按鈕名稱", "變更電子信箱"};
    public static final String[] EVENT_NAME_VERIFY_CAR_EMAIL_RESEND = new String[] {"車輛資訊_信箱驗證_點擊", "按鈕名稱", "重新寄送"};

    public static final String[] EVENT_NAME_APPLY_EBILL_VERIFY_TO_HOME = new String[] {"高速公路通行費電子帳單_驗證電子信箱_點擊", "按鈕名稱", "返回首頁"};
    public static final String[] EVENT_NAME_APPLY_EBILL_VERFIY_CHANGE_EMAIL = new String[] {"高速公路通行費電子帳單_驗證電子信箱_點擊", "按鈕名稱", "變更電子信箱"};
    public static final String[] EVENT_NAME_APPLY_EBILL_VERIFY_RESEND_EMAIL = new String[] {"高速公路通行費電子帳單_驗證電子信箱_點擊", "按鈕名稱", "重新寄送"};

    /**
     * Member sign-up steps. The three next-step arrays share index 2 and differ at index 0, which
     * follows the matching PAGE_NAME_APPLY_MEMBER page text plus the click suffix.
     */
    public static final String[] EVENT_NAME_APPLY_MEMBER1_SERVICE_LOC = new String[] {"申請會員帳號_帳號設定_點擊", "按鈕名稱", "查詢服務據點"};
    public static final String[] EVENT_NAME_APPLY_MEMBER1_NEXT_STEP = new String[] {"申請會員帳號_帳號設定_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_APPLY_MEMBER2_NEXT_STEP = new String[] {"申請會員帳號_密碼設定_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_APPLY_MEMBER3_NEXT_STEP = new String[] {"申請會員帳號_個資設定_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_APPLY_MEMBER4_RESEND_EMAIL = new String[] {"申請會員帳號_信箱驗證_點擊", "按鈕名稱", "重新寄送"};
    public static final String[] EVENT_NAME_APPLY_MEMBER4_LOGIN = new String[] {"申請會員帳號_信箱驗證_點擊", "按鈕名稱", "登入會員"};
    public static final String[] EVENT_NAME_APPLY_MEMBER_DONE_LOGIN = new String[] {"申請會員帳號_完成_點擊", "按鈕名稱", "登入會員"};

    /**
     * The account and password sections share one event name. Their cancel and send values carry
     * the section's text as a prefix, so the same button in the two sections still gives different
     * index 2 values.
     */
    public static final String[] EVENT_NAME_FORGET_ACCOUNT_UNFOLD = new String[] {"忘記帳號密碼_點擊", "按鈕名稱", "忘記帳號"};
    public static final String[] EVENT_NAME_FORGET_ACCOUNT_CANCEL = new String[] {"忘記帳號密碼_點擊", "按鈕名稱", "忘記帳號_取消"};
    public static final String[] EVENT_NAME_FORGET_ACCOUNT_SEND = new String[] {"忘記帳號密碼_點擊", "按鈕名稱", "忘記帳號_送出"};
    public static final String[] EVENT_NAME_FORGET_PWD_UNFOLD = new String[] {"忘記帳號密碼_點擊", "按鈕名稱", "忘記密碼"};
    public static final String[] EVENT_NAME_FORGET_PWD_CANCEL = new String[] {"忘記帳號密碼_點擊", "按鈕名稱", "忘記密碼_取消"};
    public static final String[] EVENT_NAME_FORGET_PWD_SEND = new String[] {"忘記帳號密碼_點擊", "按鈕名稱", "忘記密碼_送出"};

    /**
     * Tab clicks on the record screen. Each index 2 value is the same text as the matching
     * PAGE_NAME_CAR_DETAIL_*_TAB constant, so a tab click and the tab's page view carry the same
     * string.
     */
    public static final String[] EVENT_NAME_CAR_DETAIL_RATING_TAB = new String[] {"查看紀錄_點擊", "按鈕名稱", "通行紀錄"};
    public static final String[] EVENT_NAME_CAR_DETAIL_BALANCE_TAB = new String[] {"查看紀錄_點擊", "按鈕名稱", "餘額紀錄"};
    public static final String[] EVENT_NAME_CAR_DETAIL_REFILL_TAB = new String[] {"查看紀錄_點擊", "按鈕名稱", "儲值紀錄"};
    public static final String[] EVENT_NAME_CAR_DETAIL_PAYMENT_TAB = new String[] {"查看紀錄_點擊", "按鈕名稱", "欠費補繳紀錄"};

    /**
     * "See more" and follow-up buttons inside the tabs. Index 0 is the tab's page text plus the
     * click suffix, so each tab logs its own event name even though the button value repeats.
     */
    public static final String[] EVENT_NAME_CAR_DETAIL_RATING_MORE = new String[] {"通行紀錄_點擊", "按鈕名稱", "查看更多"};
    public static final String[] EVENT_NAME_CAR_DETAIL_RATING_TO_PAY = new String[] {"通行紀錄_點擊", "按鈕名稱", "查看欠費"};
    public static final String[] EVENT_NAME_CAR_DETAIL_RATING_TO_REFILL = new String[] {"通行紀錄_點擊", "按鈕名稱", "前往儲值"};
    public static final String[] EVENT_NAME_CAR_DETAIL_BALANCE_MORE = new String[] {"餘額紀錄_點擊", "按鈕名稱", "查看更多"};
    public static final String[] EVENT_NAME_CAR_DETAIL_REFILL_MORE = new String[] {"儲值紀錄_點擊", "按鈕名稱", "查看更多"};
    public static final String[] EVENT_NAME_CAR_DETAIL_PAYMENT_MORE = new String[] {"欠費補繳紀錄_點擊", "按鈕名稱", "查看更多"};

    /**
     * The button on the pass-detail screen opens the gantry and route screen. The two arrays after
     * it log that screen's own tab clicks under its page text.
     */
    public static final String[] EVENT_NAME_RATING_DETAIL_GANTRY_AND_ROUTE = new String[] {"通行明細_點擊", "按鈕名稱", "查看門架明細與起迄路徑"};
    public static final String[] EVENT_NAME_RATING_CONTENT_GANTRY = new String[] {"門架明細與起迄路徑_點擊", "按鈕名稱", "門架明細"};
    public static final String[] EVENT_NAME_RATING_CONTENT_ROUTE = new String[] {"門架明細與起迄路徑_點擊", "按鈕名稱", "起訖路徑參考"};

    /**
     * The two payment routes offered from the arrears detail screen. One leads into the
     * credit-card payment steps below, the other into the store-location page.
     */
    public static final String[] EVENT_NAME_OWE_DETAIL_CREDIT_CARD_PAY = new String[] {"欠費明細_點擊", "按鈕名稱", "信用卡繳清"};
    public static final String[] EVENT_NAME_OWE_DETAIL_STORE_LOC = new String[] {"欠費明細_點擊", "按鈕名稱", "查詢繳費地點"};

    /**
     * The step numbers follow the PAGE_NAME_CREDIT_CARD_PAY* pages. The step 2 arrays use the
     * in-app entry page text (the 22 page) at index 0. The OK and FAIL arrays share the same index
     * 2 value and are told apart by index 0.
     */
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY1_BANK = new String[] {"信用卡繳費_選擇銀行_點擊", "按鈕名稱", "選擇信用卡銀行"};
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY1_NEXT_STEP = new String[] {"信用卡繳費_選擇銀行_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY2_CANCEL = new String[] {"信用卡繳費_於APP輸入資料_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY2_NEXT_STEP = new String[] {"信用卡繳費_於APP輸入資料_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY3_CANCEL = new String[] {"信用卡繳費_交易確認_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY3_NEXT_STEP = new String[] {"信用卡繳費_交易確認_點擊", "按鈕名稱", "確定繳費"};
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY4_OK_TO_HOME = new String[] {"信用卡繳費成功_點擊", "按鈕名稱", "前往首頁"};
    public static final String[] EVENT_NAME_CREDIT_CARD_PAY4_FAIL_TO_HOME = new String[] {"信用卡繳費失敗_點擊", "按鈕名稱", "前往首頁"};

    /**
     * Top-up home clicks: brightness toggle, menu item, and the two buttons shown when a limit is
     * exceeded. All four share one event name.
     */
    public static final String[] EVENT_NAME_REFILL_HOME_BRIGHTNESS = new String[] {"立即儲值_點擊", "按鈕名稱", "切換螢幕亮度"};
    /**
     * Index 2 is empty. The three-argument overload leaves out the parameter when the value is
     * empty, so passing this array unchanged sends the event with an empty Bundle. A menu item's
     * text is recorded only if it is given as a non-empty value through the three-argument
     * overload.
     */
    public static final String[] EVENT_NAME_REFILL_MENU_ITEM = new String[] {"立即儲值_點擊", "按鈕名稱", ""};
    public static final String[] EVENT_NAME_REFILL_HOME_EXCEED_LIMIT_CLOSE = new String[] {"立即儲值_點擊", "按鈕名稱", "關閉"};
    public static final String[] EVENT_NAME_REFILL_HOME_EXCEED_LIMIT_CONTACT_CUSTOMER_SERVICE = new String[] {"立即儲值_點擊", "按鈕名稱", "聯絡客服"};


    /**
     * Adding a card to the quick-pay wallet: the promotion, agreeing to the terms, and the two
     * exits from the success screen. Index 0 of each array follows the matching
     * PAGE_NAME_WALLET_PROMOTION or PAGE_NAME_ADD_CREDIT_CARD* text.
     */
    public static final String[] EVENT_NAME_WALLET_PROMOTION = new String[] {"快速付_新增信用卡_廣宣_點擊", "按鈕名稱", "新增信用卡"};
    public static final String[] EVENT_NAME_ADD_CREDIT_CARD = new String[] {"快速付_新增信用卡_服務條款_點擊", "按鈕名稱", "同意"};
    public static final String[] EVENT_NAME_ADD_CREDIT_CARD_DONE_TO_REFILL_HOME = new String[] {"快速付_新增信用卡_新增成功_點擊", "按鈕名稱", "立即儲值"};
    public static final String[] EVENT_NAME_ADD_CREDIT_CARD_DONE_TO_WALLET = new String[] {"快速付_新增信用卡_新增成功_點擊", "按鈕名稱", "信用卡管理"};

    /**
     * Wallet management. Setting, adding, deleting, making a card the default and cancelling all
     * share one event name.
     */
    public static final String[] EVENT_NAME_WALLET_SETTING = new String[] {"快速付信用卡_點擊", "按鈕名稱", "設定"};
    public static final String[] EVENT_NAME_WALLET_ADD = new String[] {"快速付信用卡_點擊", "按鈕名稱", "新增信用卡"};
    public static final String[] EVENT_NAME_WALLET_DELETE = new String[] {"快速付信用卡_點擊", "按鈕名稱", "刪除信用卡"};
    public static final String[] EVENT_NAME_WALLET_DEFAULT = new String[] {"快速付信用卡_點擊", "按鈕名稱", "設為預設"};
    public static final String[] EVENT_NAME_WALLET_CANCEL = new String[] {"快速付信用卡_點擊", "按鈕名稱", "取消"};

    /**
     * Quick-pay top-up. Choosing an amount and paying share the top-up screen's event name, while
     * the OK and FAIL screens each have their own event name with the same index 2 value.
     */
    public static final String[] EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_SEL_AMOUNT = new String[] {"快速付信用卡儲值_點擊", "按鈕名稱", "選擇儲值金額"};
    public static final String[] EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_NEXT_STEP = new String[] {"快速付信用卡儲值_點擊", "按鈕名稱", "立即付款"};
    public static final String[] EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_OK_TO_HOME = new String[] {"快速付儲值成功_點擊", "按鈕名稱", "前往首頁"};
    public static final String[] EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_FAIL_TO_HOME = new String[] {"快速付儲值失敗_點擊", "按鈕名稱", "前往首頁"};

    /**
     * Single credit-card top-up. It mirrors the payment arrays above, and step 1 has an extra
     * amount-selection button.
     */
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL1_BANK = new String[] {"信用卡單筆儲值_選擇銀行_點擊", "按鈕名稱", "選擇信用卡銀行"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL1_VALUE = new String[] {"信用卡單筆儲值_選擇銀行_點擊", "按鈕名稱", "選擇儲值金額"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL1_NEXT_STEP = new String[] {"信用卡單筆儲值_選擇銀行_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL2_CANCEL = new String[] {"信用卡單筆儲值_於APP輸入資料_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL2_NEXT_STEP = new String[] {"信用卡單筆儲值_於APP輸入資料_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL3_CANCEL = new String[] {"信用卡單筆儲值_交易確認_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL3_NEXT_STEP = new String[] {"信用卡單筆儲值_交易確認_點擊", "按鈕名稱", "確定儲值"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL4_OK_TO_HOME = new String[] {"信用卡單筆儲值成功_點擊", "按鈕名稱", "前往首頁"};
    public static final String[] EVENT_NAME_CREDIT_CARD_REFILL4_FAIL_TO_HOME = new String[] {"信用卡單筆儲值失敗_點擊", "按鈕名稱", "前往首頁"};

    /**
     * Convenience-store top-up: choosing an amount, showing the barcode, and leaving the barcode
     * screen.
     */
    public static final String[] EVENT_NAME_STORE_REFILL_SEL_AMOUNT = new String[] {"統一超商儲值專區_選擇儲值金額_點擊", "按鈕名稱", "選擇儲值金額"};
    public static final String[] EVENT_NAME_STORE_REFILL_NEXT_STEP = new String[] {"統一超商儲值專區_選擇儲值金額_點擊", "按鈕名稱", "展開儲值條碼"};
    public static final String[] EVENT_NAME_STORE_REFILL_BARCODE_TO_HOME = new String[] {"統一超商儲值專區_條碼_點擊", "按鈕名稱", "前往首頁"};

    /**
     * Parking-service application. The STEP numbers match the EPARKING_APPLY pages. STEP2 includes
     * two blacklist dialog buttons, and STEP8 records the chosen confirmation (EPK alone, or
     * EPK+ACL) as two different index 2 values.
     */
    public static final String[] EVENT_NAME_EPK_BANNER_APPLY = new String[] {"eTag智慧停車服務申請_廣宣_點擊", "按鈕名稱", "立即申請"};
    public static final String[] EVENT_NAME_EPK_STEP2_RESEND_EMAIL = new String[] {"eTag智慧停車服務申請_選擇申請車輛_點擊", "按鈕名稱", "補寄申請書"};
    public static final String[] EVENT_NAME_EPK_STEP2_NEXT = new String[] {"eTag智慧停車服務申請_選擇申請車輛_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_EPK_STEP2_BLACKLIST_CANCEL = new String[] {"eTag智慧停車服務申請_選擇申請車輛_點擊", "按鈕名稱", "確認"};
    public static final String[] EVENT_NAME_EPK_STEP2_BLACKLIST_CALL_SERVICE = new String[] {"eTag智慧停車服務申請_選擇申請車輛_點擊", "按鈕名稱", "聯絡客服"};
    public static final String[] EVENT_NAME_EPK_STEP3 = new String[] {"eTag智慧停車服務申請_選擇銀行_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_EPK_STEP4_AGREE = new String[] {"eTag智慧停車服務申請_服務條款_點擊", "按鈕名稱", "同意"};
    public static final String[] EVENT_NAME_EPK_STEP5_NEXT_STEP = new String[] {"eTag智慧停車服務申請_填寫資料_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_EPK_STEP6_REFRESH = new String[] {"eTag智慧停車服務申請_簽名_點擊", "按鈕名稱", "清除重簽"};
    public static final String[] EVENT_NAME_EPK_STEP6_CONFIRM = new String[] {"eTag智慧停車服務申請_簽名_點擊", "按鈕名稱", "確認"};
    public static final String[] EVENT_NAME_EPK_STEP7_EDIT = new String[] {"eTag智慧停車服務申請_確認簽名_點擊", "按鈕名稱", "編輯簽名"};
    public static final String[] EVENT_NAME_EPK_STEP7_NEXT_STEP = new String[] {"eTag智慧停車服務申請_確認簽名_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_EPK_STEP8_EPK = new String[] {"eTag智慧停車服務申請_預覽_點擊", "按鈕名稱", "確認_EPK"};
    public static final String[] EVENT_NAME_EPK_STEP8_EPK_ACL = new String[] {"eTag智慧停車服務申請_預覽_點擊", "按鈕名稱", "確認_EPK+ACL"};
    public static final String[] EVENT_NAME_EPK_STEP9_TO_HOME = new String[] {"eTag智慧停車服務申請完成_點擊", "按鈕名稱", "前往首頁"};
    public static final String[] EVENT_NAME_EPK_STEP9_TO_EPARKING_AREA = new String[] {"eTag智慧停車服務申請完成_點擊", "按鈕名稱", "查看合作停車場"};
    public static final String[] EVENT_NAME_EPK_STEP9_SEND_EMAIL = new String[] {"eTag智慧停車服務申請完成_點擊", "按鈕名稱", "寄送申請書"};
    public static final String[] EVENT_NAME_EPK_RESEND_EMAIL = new String[] {"eTag智慧停車服務申請_選擇欲開通車輛_點擊", "按鈕名稱", "寄送申請書"};

    /**
     * Parking-record clicks. The tab values at index 2 match the text that ends
     * PAGE_NAME_EPARKING_RECORD_TEMP and PAGE_NAME_EPARKING_RECORD_RENTAL.
     */
    public static final String[] EVENT_NAME_EPK_REC_TEMP_TAB = new String[] {"停車費紀錄_紀錄列表_點擊", "按鈕名稱", "臨停"};
    public static final String[] EVENT_NAME_EPK_REC_RENTAL_TAB = new String[] {"停車費紀錄_紀錄列表_點擊", "按鈕名稱", "月租"};
    public static final String[] EVENT_NAME_EPK_REC_OWE_NOTICE = new String[] {"停車費紀錄_紀錄列表_點擊", "按鈕名稱", "欠費明細"};
    public static final String[] EVENT_NAME_EPK_REC_LIST_CALL_SERVICE = new String[] {"停車費紀錄_選擇車輛_點擊", "按鈕名稱", "聯絡客服"};
    public static final String[] EVENT_NAME_EPK_REC_LIST_CONFIRM = new String[] {"停車費紀錄_選擇車輛_點擊", "按鈕名稱", "確認"};
    public static final String[] EVENT_NAME_EPK_OWE_DETAIL_PAY = new String[] {"路外停車欠費明細_點擊", "按鈕名稱", "立即補繳"};
    public static final String[] EVENT_NAME_EPK_OWE_DETAIL_CALL_SERVICE = new String[] {"路外停車欠費明細_點擊", "按鈕名稱", "聯絡客服"};
    public static final String[] EVENT_NAME_EPK_OWE_DETAIL_CANCEL = new String[] {"路外停車欠費明細_點擊", "按鈕名稱", "取消"};

    /**
     * Notification-center tabs, service-location tabs and contact channels. Each group shares one
     * event name per screen.
     */
    public static final String[] EVENT_NAME_NOTIFICATION_ACCOUNT_TAB = new String[] {"通知中心_點擊", "按鈕名稱", "ETC服務通知"};
    public static final String[] EVENT_NAME_NOTIFICATION_SERVICE_TAB = new String[] {"通知中心_點擊", "按鈕名稱", "優惠訊息通知"};
    public static final String[] EVENT_NAME_SERVICE_CENTER_NEARBY = new String[] {"服務據點_點擊", "按鈕名稱", "最近據點"};
    public static final String[] EVENT_NAME_SERVICE_CENTER_LIST = new String[] {"服務據點_點擊", "按鈕名稱", "縣市列表"};
    public static final String[] EVENT_NAME_CONTACT_US_PHONE = new String[] {"聯絡客服_點擊", "按鈕名稱", "撥打電話"};
    public static final String[] EVENT_NAME_CONTACT_US_WEBSITE = new String[] {"聯絡客服_點擊", "按鈕名稱", "點選網址"};
    public static final String[] EVENT_NAME_CONTACT_US_LINE = new String[] {"聯絡客服_點擊", "按鈕名稱", "LINE客服"};
    /**
     * Each settings switch gets one array per state, so the chosen state travels in index 2 rather
     * than in a separate parameter.
     */
    public static final String[] EVENT_NAME_SETTING_PERSONAL_ON = new String[] {"設定_點擊", "按鈕名稱", "ETC服務通知_開"};
    public static final String[] EVENT_NAME_SETTING_PERSONAL_OFF = new String[] {"設定_點擊", "按鈕名稱", "ETC服務通知_關"};
    public static final String[] EVENT_NAME_SETTING_GROUP_ON = new String[] {"設定_點擊", "按鈕名稱", "優惠訊息通知_開"};
    public static final String[] EVENT_NAME_SETTING_GROUP_OFF = new String[] {"設定_點擊", "按鈕名稱", "優惠訊息通知_關"};
    public static final String[] EVENT_NAME_SETTING_EDIT_PROFILE = new String[] {"設定_點擊", "按鈕名稱", "帳號資料"};
    public static final String[] EVENT_NAME_SETTING_EDIT_PWD = new String[] {"設定_點擊", "按鈕名稱", "修改密碼"};
    public static final String[] EVENT_NAME_SETTING_EXPRESS_REFILL = new String[] {"設定_點擊", "按鈕名稱", "快速付信用卡"};
    public static final String[] EVENT_NAME_SETTING_SCREEN_CAPTURE_ENABLE = new String[] {"設定_點擊", "按鈕名稱", "螢幕截圖_開"};
    public static final String[] EVENT_NAME_SETTING_SCREEN_CAPTURE_DISABLE = new String[] {"設定_點擊", "按鈕名稱", "螢幕截圖_關"};
    public static final String[] EVENT_NAME_SETTING_DELETE_ACCOUNT = new String[] {"設定_點擊", "按鈕名稱", "刪除帳號"};
    public static final String[] EVENT_NAME_SETTING_DELETE_ACCOUNT_CONFIRM = new String[] {"設定_點擊", "按鈕名稱", "通話"};
    public static final String[] EVENT_NAME_SETTING_DELETE_ACCOUNT_CANCEL = new String[] {"設定_點擊", "按鈕名稱", "取消"};

    public static final String[] EVENT_NAME_VERIFY_SMART_ID_EMAIL_TO_HOME = new String[] {"帳號資料_信箱驗證_點擊", "按鈕名稱", "返回首頁"};
    public static final String[] EVENT_NAME_VERIFY_SMART_ID_EMAIL_EDIT_EMAIL = new String[] {"帳號資料_信箱驗證_點擊", "按鈕名稱", "變更電子信箱"};
    public static final String[] EVENT_NAME_VERIFY_SMART_ID_EMAIL_RESEND = new String[] {"帳號資料_信箱驗證_點擊", "按鈕名稱", "重新寄送"};

    /**
     * Cancel and confirm on the profile and password edit screens. The two pairs have the same
     * index 2 values and differ only at index 0.
     */
    public static final String[] EVENT_NAME_EDIT_PROFILE_CANCEL = new String[] {"帳號資料_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_EDIT_PROFILE_CONFIRM = new String[] {"帳號資料_點擊", "按鈕名稱", "確定"};
    public static final String[] EVENT_NAME_EDIT_PWD_CANCEL = new String[] {"修改密碼_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_EDIT_PWD_CONFIRM = new String[] {"修改密碼_點擊", "按鈕名稱", "確定"};

    /**
     * uTagGO sign-up. Three screens (promotion, account creation, result) each have a button to go
     * to uTagGO, kept apart by index 0.
     */
    public static final String[] EVENT_NAME_UTAGGO_CANCEL = new String[] {"註冊uTagGO_廣宣_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_UTAGGO_TO_UTAGGO = new String[] {"註冊uTagGO_廣宣_點擊", "按鈕名稱", "前往uTagGO"};
    public static final String[] EVENT_NAME_UTAGGO_NEXT_STEP = new String[] {"註冊uTagGO_廣宣_點擊", "按鈕名稱", "立即註冊"};
    public static final String[] EVENT_NAME_UTAGGO_STEP1_NEXT_STEP = new String[] {"註冊uTagGO_選擇車號_點擊", "按鈕名稱", "下一步"};
    public static final String[] EVENT_NAME_UTAGGO_STEP2_QRCODE = new String[] {"註冊uTagGO_建立帳號_點擊", "按鈕名稱", "掃描推薦碼"};
    public static final String[] EVENT_NAME_UTAGGO_STEP2_READ_SA = new String[] {"註冊uTagGO_建立帳號_點擊", "按鈕名稱", "uTagGO服務條款"};
    public static final String[] EVENT_NAME_UTAGGO_STEP2_NEXT_STEP = new String[] {"註冊uTagGO_建立帳號_點擊", "按鈕名稱", "確認註冊"};
    public static final String[] EVENT_NAME_UTAGGO_STEP2_CANCEL = new String[] {"註冊uTagGO_建立帳號_點擊", "按鈕名稱", "取消"};
    public static final String[] EVENT_NAME_UTAGGO_STEP2_TO_UTAGGO = new String[] {"註冊uTagGO_建立帳號_點擊", "按鈕名稱", "前往uTagGO"};
    public static final String[] EVENT_NAME_UTAGGO_STEP3_TO_UTAGGO = new String[] {"註冊uTagGO_結果_點擊", "按鈕名稱", "前往uTagGO"};
    public static final String[] EVENT_NAME_UTAGGO_STEP3_CLOSE = new String[] {"註冊uTagGO_結果_點擊", "按鈕名稱", "關閉"};

    /**
     * These share index 0 with EVENT_NAME_NOTIFICATION_ACCOUNT_TAB and
     * EVENT_NAME_NOTIFICATION_SERVICE_TAB, so they are the same analytics event told apart only by
     * index 2.
     */
    public static final String[] EVENT_NAME_EBILL_OPEN = new String[] {"通知中心_點擊", "按鈕名稱", "開啟"};
    public static final String[] EVENT_NAME_EBILL_SHARE = new String[] {"通知中心_點擊", "按鈕名稱", "分享"};

    /**
     * The two answers to the password-change reminder. They share one event name.
     */
    public static final String[] EVENT_NAME_REMIND_MODIFY_PWD_CONFIRM = new String[] {"變更密碼提醒_點擊", "按鈕名稱", "立即變更"};
    public static final String[] EVENT_NAME_REMIND_MODIFY_PWD_CANCEL = new String[] {"變更密碼提醒_點擊", "按鈕名稱", "暫不變更"};

    /**
     * Bankee screens. Each index 0 is the text of the matching PAGE_NAME_BANKEE_* constant plus
     * the click suffix.
     */
    public static final String[] EVENT_NAME_BANKEE_SETTING_PROMOTE = new String[] {"數位帳戶自動儲_點擊", "按鈕名稱", "立即開通"};
    public static final String[] EVENT_NAME_BANKEE_SETTING_NO_CAR = new String[] {"新增綁定車輛_點擊", "按鈕名稱", "前往驗證"};
    public static final String[] EVENT_NAME_BANKEE_SETTING_HAS_CAR = new String[] {"自動儲車輛設定_點擊", "按鈕名稱", "數位帳戶查詢"};
    public static final String[] EVENT_NAME_BANKEE_APPLY_DONE_TO_HOME = new String[] {"數位帳戶自動儲_完成申請_點擊", "按鈕名稱", "返回首頁"};

    /**
     * Unpacks a click array in order: event name, key, value. A null array, or one whose length is
     * not exactly three, is dropped without logging.
     */
    public static void logEvent(String[] params) {
        if (params != null && params.length == 3) {
            logEvent(params[0], params[1], params[2]);
        }
    }

    /**
     * Sends one event with at most one parameter. When the key or the value is null or empty, the
     * Bundle stays empty but the event is still sent. For example, (x, key, null) sends event x
     * with no parameters.
     */
    public static void logEvent(String eventName, String paramKey, String paramValue) {
        Bundle bundle = new Bundle();
        // TextUtils.isEmpty is true for both null and empty strings, so this single test covers
        // missing keys and missing values alike.
        if (!TextUtils.isEmpty(paramKey) && !TextUtils.isEmpty(paramValue)) {
            bundle.putString(paramKey, paramValue);
        }
        logEvent(eventName, bundle);
    }

    /**
     * Every other overload and logPageView end here. When setAnalytics has not supplied an
     * instance, the event is dropped. Otherwise it goes to Firebase and the same name and bundle
     * are written to LogUtil.
     */
    public static void logEvent(String eventName, Bundle bundle) {
        if(s_fbAnalytics == null)
            return;

        // Sending comes before the debug line, so a LogUtil entry appears only for events that
        // were actually handed to Firebase.
        s_fbAnalytics.logEvent(eventName, bundle);

        LogUtil.log("logEvent " + eventName + ", " + bundle.toString());
    }

    /**
     * Page views all use EVENT_NAME_PAGE_VIEW, with the page in PARAM_KEY_PAGE_NAME. For example,
     * logPageView(PAGE_NAME_HOME) sends that event with 頁面名稱 = 首頁. A null or empty name returns
     * before any Bundle is built, unlike the three-argument logEvent, which still sends the event.
     */
    public static void logPageView(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_KEY_PAGE_NAME, pageName);
        logEvent(EVENT_NAME_PAGE_VIEW, bundle);
    }

    /**
     * Only builds a Bundle; it does not log. Type and bankId are each added under their own key
     * only when non-empty. With both empty it returns null, not an empty Bundle. For example,
     * ("A", null) gives a Bundle holding only PARAM_KEY_TYPE = A.
     */
    public static Bundle packEpkEventBundle(String type, String bankId) {
        boolean hasType = !TextUtils.isEmpty(type);
        boolean hasBankId = !TextUtils.isEmpty(bankId);
        if (!hasType && !hasBankId) {
            return null;
        }
        Bundle bundle = new Bundle();
        if (hasType) {
            bundle.putString(PARAM_KEY_TYPE, type);
        }
        if (hasBankId) {
            bundle.putString(PARAM_KEY_BANK_ID, bankId);
        }
        return bundle;
    }
}
