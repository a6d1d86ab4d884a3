/*
 * Holds the app-wide constants: request command names, web paths and hosts, response key names,
 * status and error codes, input character sets and timeouts. A few static helpers sit on top of
 * them. Four helpers test a status string against one error code each. Two helpers build or pick a
 * web address by matching the running package name against the production and UAT package
 * constants. No state is kept apart from the four mutable static fields at the top, which any
 * caller can reassign at runtime because they are not final.
 */
package com.weltero.etc;

import android.content.Context;

import com.weltero.etc.util.InfoUtil;

import java.util.Locale;

public class AppDefine {
    /**
     * Non-final, so this value can be replaced at runtime. It is not one of the two names that
     * getFETCURL and getPremiumWebsiteURL compare against.
     */
    public static String PACKAGE_NAME = "com.softmobile.etc";
    /**
     * Non-final like the fields beside it; a change made anywhere is seen by every reader of this
     * class from then on.
     */
    public static boolean ENABLE_LOGGING = true;
    public static String LOG_TAG = "TOLL";
    public static boolean AUTH_CA = false;

    /**
     * Each command constant below holds a string equal to its own field name, so a value seen in a
     * log or a map key maps straight back to the constant.
     */
    public static final String WS_CMD_SEND_CAR_LINK_CHECK_CODE = "WS_CMD_SEND_CAR_LINK_CHECK_CODE";
    public static final String WS_CMD_VERIFY_CAR_LINK_CHECK_CODE = "WS_CMD_VERIFY_CAR_LINK_CHECK_CODE";
    public static final String WS_CMD_REMOVE_CAR_LINK = "WS_CMD_REMOVE_CAR_LINK";
    public static final String WS_CMD_QUERY_CAR_LINK_STATUS = "WS_CMD_QUERY_CAR_LINK_STATUS";
    public static final String WS_CMD_QUERY_CHECK_CODE = "WS_CMD_QUERY_CHECK_CODE";
    public static final String WS_CMD_QUERY_PUSH_SETTING = "WS_CMD_QUERY_PUSH_SETTING";
    public static final String WS_CMD_SEND_FORGOT_PWD_MAIL_BY_ACCOUNT_AND_PHONE = "WS_CMD_SEND_FORGOT_PWD_MAIL_BY_ACCOUNT_AND_PHONE";
    public static final String WS_CMD_UPDATE_REMIND_MODIFY_PWD = "WS_CMD_UPDATE_REMIND_MODIFY_PWD";
    public static final String WS_CMD_UPDATE_PUSH_SETTING = "WS_CMD_UPDATE_PUSH_SETTING";
    public static final String WS_CMD_QUERY_BALANCE_BY_CAR_NUMBER_AND_ID_NO = "WS_CMD_QUERY_BALANCE_BY_CAR_NUMBER_AND_ID_NO";
    public static final String WS_CMD_QUERY_CREDIT_BY_CAR_NUMBER_AND_ID_NO = "WS_CMD_QUERY_CREDIT_BY_CAR_NUMBER_AND_ID_NO";
    public static final String WS_CMD_QUERY_RATING_BY_CAR_NUMBER_AND_ID_NO = "WS_CMD_QUERY_RATING_BY_CAR_NUMBER_AND_ID_NO";
    public static final String WS_CMD_QUERY_PAYMENT_BY_CAR_NUMBER_AND_ID_NO = "WS_CMD_QUERY_PAYMENT_BY_CAR_NUMBER_AND_ID_NO";
    public static final String WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO = "WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO";
    public static final String WS_CMD_CAR_NUMBER_AND_ID_NO_LOGIN = "WS_CMD_CAR_NUMBER_AND_ID_NO_LOGIN";
    public static final String WS_CMD_QUERY_REGISTER_UTAG_GO_MEMBER = "WS_CMD_QUERY_REGISTER_UTAG_GO_MEMBER";
    public static final String WS_CMD_SEND_FORGOT_ACCOUNT_MAIL_BY_ID = "WS_CMD_SEND_FORGOT_ACCOUNT_MAIL_BY_ID";
    public static final String WS_CMD_CHECK_IF_NEED_CARD_INFO = "WS_CMD_CHECK_IF_NEED_CARD_INFO";
    public static final String WS_CMD_QUERY_CAR_INFO = "WS_CMD_QUERY_CAR_INFO";
    public static final String WS_CMD_QUERY_CREDIT_PREPAID_COUNT = "WS_CMD_QUERY_CREDIT_PREPAID_COUNT";
    public static final String WS_CMD_CREDIT_REFILL = "WS_CMD_CREDIT_REFILL";
    public static final String WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB = "WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB";
    public static final String WS_CMD_QUERY_CREDIT_PAID_BY_WEB = "WS_CMD_QUERY_CREDIT_PAID_BY_WEB";
    public static final String WS_CMD_QUERY_REFILL_MENU = "WS_CMD_QUERY_REFILL_MENU";
    public static final String WS_CMD_QUERY_STORE_BARCODE = "WS_CMD_QUERY_STORE_BARCODE";
    public static final String WS_CMD_GET_REFILL_MENU_LIST = "WS_CMD_GET_REFILL_MENU_LIST";
    public static final String WS_CMD_QUERY_OWE_DETAIL = "WS_CMD_QUERY_OWE_DETAIL";
    public static final String WS_CMD_CREDIT_PAY = "WS_CMD_CREDIT_PAY";
    public static final String WS_CMD_QUERY_CREDIT_FEE_AND_VERIFY_BANK = "WS_CMD_QUERY_CREDIT_FEE_AND_VERIFY_BANK";
    public static final String WS_CMD_QUERY_SERVICE_LOC_WITH_CITY = "WS_CMD_QUERY_SERVICE_LOC_WITH_CITY";
    public static final String WS_CMD_QUERY_SERVICE_LOC_BY_LAT_LON = "WS_CMD_QUERY_SERVICE_LOC_BY_LAT_LON";
    public static final String WS_CMD_QUERY_CREDIT_CARD_BANK_LIST = "WS_CMD_QUERY_CREDIT_CARD_BANK_LIST";
    public static final String WS_CMD_DECRYPT_CIPHER_TEXT = "WS_CMD_DECRYPT_CIPHER_TEXT";
    public static final String WS_CMD_QUERY_RATING_DETAIL = "WS_CMD_QUERY_RATING_DETAIL";
    public static final String WS_CMD_QUERY_BANK_INFO_BY_BANK_ID = "WS_CMD_QUERY_BANK_INFO_BY_BANK_ID";
    public static final String WS_CMD_QUERY_MESSAGE_LIST = "WS_CMD_QUERY_MESSAGE_LIST";
    public static final String WS_CMD_QUERY_PAYMENT_DETAIL = "WS_CMD_QUERY_PAYMENT_DETAIL";
    public static final String WS_CMD_QUERY_EPARKING_DEBIT_DETAIL = "WS_CMD_QUERY_EPARKING_DEBIT_DETAIL";
    public static final String WS_CMD_QUERY_EPARKING_OWE_DETAIL = "WS_CMD_QUERY_EPARKING_OWE_DETAIL";
    public static final String WS_CMD_QUERY_EPARKING_ROAD_DETAIL = "WS_CMD_QUERY_EPARKING_ROAD_DETAIL";
    public static final String WS_CMD_QUERY_SERVICE_MESSAGE_LIST = "WS_CMD_QUERY_SERVICE_MESSAGE_LIST";
    public static final String WS_CMD_QUERY_SERVICE_MESSAGE_DETAIL = "WS_CMD_QUERY_SERVICE_MESSAGE_DETAIL";
    public static final String WS_CMD_QUERY_ACCOUNT_MESSAGE_LIST = "WS_CMD_QUERY_ACCOUNT_MESSAGE_LIST";
    public static final String WS_CMD_UPDATE_ACCOUNT_MESSAGE_CLICK = "WS_CMD_UPDATE_ACCOUNT_MESSAGE_CLICK";
    public static final String WS_CMD_QUERY_RATING_INFO_BY_CHARGE_NUMBER = "WS_CMD_QUERY_RATING_INFO_BY_CHARGE_NUMBER";
    public static final String WS_CMD_GET_PROMOTE_DIALOG_INFO = "WS_CMD_GET_PROMOTE_DIALOG_INFO";
    public static final String WS_CMD_VERIFY_EPARKING_QUALIFICATION = "WS_CMD_VERIFY_EPARKING_QUALIFICATION";
    public static final String WS_CMD_QUERY_EPARKING_SERVICE = "WS_CMD_QUERY_EPARKING_SERVICE";
    public static final String WS_CMD_QUERY_EPARKING_ROAD_SERVICE = "WS_CMD_QUERY_EPARKING_ROAD_SERVICE";
    public static final String WS_CMD_REAPPLY_EPARKING_ROAD_BY_AREA = "WS_CMD_REAPPLY_EPARKING_ROAD_BY_AREA";
    public static final String WS_CMD_REGISTER_EPARKING_SERVICE_BY_TOKEN = "WS_CMD_REGISTER_EPARKING_SERVICE_BY_TOKEN";
    public static final String WS_CMD_SMART_TOKEN_LOGIN = "WS_CMD_SMART_TOKEN_LOGIN";
    public static final String WS_CMD_SMART_ID_LOGIN = "WS_CMD_SMART_ID_LOGIN";
    public static final String WS_CMD_CHECK_SMART_ACCOUNT_AND_CHECK_CODE = "WS_CMD_CHECK_SMART_ACCOUNT_AND_CHECK_CODE";
    public static final String WS_CMD_APPLY_SMART_ID = "WS_CMD_APPLY_SMART_ID";
    public static final String WS_CMD_UPDATE_SMART_ID_INFO = "WS_CMD_UPDATE_SMART_ID_INFO";
    public static final String WS_CMD_UPDATE_SMART_ID_PWD = "WS_CMD_UPDATE_SMART_ID_PWD";
    public static final String WS_CMD_QUERY_SMART_ID_INFO = "WS_CMD_QUERY_SMART_ID_INFO";
    public static final String WS_CMD_QUERY_CAR_LIST_BY_SMART_ID = "WS_CMD_QUERY_CAR_LIST_BY_SMART_ID";
    public static final String WS_CMD_QUERY_BANKEE_SERVICE_SETTING = "WS_CMD_QUERY_BANKEE_SERVICE_SETTING";
    public static final String WS_CMD_UPDATE_BANKEE_SERVICE_SETTING = "WS_CMD_UPDATE_BANKEE_SERVICE_SETTING";
    public static final String WS_CMD_UPDATE_CAR_INFO = "WS_CMD_UPDATE_CAR_INFO";
    public static final String WS_CMD_SEND_EBILL_VERIFY_MAIL = "WS_CMD_SEND_EBILL_VERIFY_MAIL";
    public static final String WS_CMD_RESEND_EBILL_VERIFY_MAIL = "WS_CMD_RESEND_EBILL_VERIFY_MAIL";
    public static final String WS_CMD_UPDATE_EMAIL_AND_SEND_EBILL_VERIFY_MAIL = "WS_CMD_UPDATE_EMAIL_AND_SEND_EBILL_VERIFY_MAIL";
    public static final String WS_CMD_RESEND_SMART_ID_VERIFY_MAIL = "WS_CMD_RESEND_SMART_ID_VERIFY_MAIL";
    public static final String WS_CMD_UPDATE_MAIL_AND_RESEND_SMART_ID_VERIFY_MAIL = "WS_CMD_UPDATE_MAIL_AND_RESEND_SMART_ID_VERIFY_MAIL";
    public static final String WS_CMD_QUERY_EBILL_FILE = "WS_CMD_QUERY_EBILL_FILE";
    public static final String WS_CMD_QUERY_CARD_ID = "WS_CMD_QUERY_CARD_ID";
    public static final String WS_CMD_SET_DEFAULT_CARD_ID = "WS_CMD_SET_DEFAULT_CARD_ID";
    public static final String WS_CMD_QUERY_BANKEE_MEMBER_STATUS = "WS_CMD_QUERY_BANKEE_MEMBER_STATUS";
    public static final String WS_CMD_QUERY_CREDIT_FEE = "WS_CMD_QUERY_CREDIT_FEE";
    public static final String WS_CMD_APPLY_EBILL = "WS_CMD_APPLY_EBILL";
    public static final String WS_CMD_APPLY_ETC_NOTIFICATION = "WS_CMD_APPLY_ETC_NOTIFICATION";
    public static final String WS_CMD_QUERY_MEMBER_WHO_BINDING_CAR = "WS_CMD_QUERY_MEMBER_WHO_BINDING_CAR";

    /**
     * Single-letter service codes used as they stand; compare by string value, not by reference.
     */
    public static final String EPARKING_SERVICE_CODE_O = "O";
    public static final String EPARKING_SERVICE_CODE_R = "R";
    public static final String EPARKING_SERVICE_CODE_S = "S";

    /**
     * DEEP_LINK_PARAM is the query key and DEEP_LINK_TARGET_BANKEE one value it may carry.
     */
    public static final String DEEP_LINK_PARAM = "target";
    public static final String DEEP_LINK_TARGET_BANKEE = "bankeeApplyDone";

    /**
     * Each path starts with "/" and the domain constants below carry no trailing slash, so plain
     * concatenation in getFETCURL yields exactly one separator. The three AD paths end in "/" and
     * name folders, while the others name an index.html page.
     */
    public static final String FETC_HOME_AD = "/ContentFiles_UX/HTMLContent/APP_AD_Home/";
    public static final String FETC_RECHARGE_AD = "/ContentFiles_UX/HTMLContent/APP_AD_Recharge/";
    public static final String FETC_REPAY_AD = "/ContentFiles_UX/HTMLContent/APP_AD_Repay/";
    public static final String FETC_PATH_PRIVACY = "/ContentFiles_UX/HTMLContent/UX04030103/index.html";
    public static final String FETC_PATH_USER_TERM = "/ContentFiles_UX/HTMLContent/UX04030101/index.html";
    public static final String FETC_PATH_USER_TERM1 = "/ContentFiles_UX/HTMLContent/UX04030102/index.html";
    public static final String FETC_PATH_RECALL = "/ContentFiles_UX/HTMLContent/FT0201005/index.html";
    public static final String FETC_PATH_PAYMENT_STORE_LOC = "/ContentFiles_UX/HTMLContent/PaymentStore/index.html";
    public static final String FETC_PATH_PARKING_ROAD = "/ContentFiles_UX/HTMLContent/EPKimage/index.html";
    public static final String FETC_PATH_APPLY_AUTO_LINK = "/ContentFiles_UX/HTMLContent/ACL/index.html";

    /**
     * getFETCURL and getPremiumWebsiteURL pick between the PROD and UAT hosts. The other full
     * addresses in this block point only at the production host or at outside hosts, so they stay
     * the same in a UAT build.
     */
    public static final String FETC_WEBSITE_DOMAIN_PROD = "https://www.toll-service.example";
    public static final String FETC_WEBSITE_DOMAIN_UAT = "https://uat.toll-service.example";
    public static final String FETC_WEBSITE_PAY_OWE_DETAIL = "https://www.toll-service.example/UX";
    public static final String FET_WEBSITE_CONTACT_US = "https://www.toll-service.example/";
    /**
     * Unlike the relative paths above, these two are complete addresses, and getPremiumWebsiteURL
     * returns one of them as is.
     */
    public static final String FET_WEBSITE_PREMIUM_INFO_PRODUCTION = "https://www.toll-service.example/ContentFiles_UX/HTMLContent/ETC_eTagOffer/index.html";
    public static final String FET_WEBSITE_PREMIUM_INFO_UAT = "https://uat.toll-service.example/ContentFiles_UX/HTMLContent/ETC_eTagOffer/index.html";
    public static final String FETC_WEBSITE_LINE_LINK = "https://lin.ee/x6MVhUi";

    /**
     * Each of these pairs gives a production and a UAT package name. PACKAGENAME_PROD and
     * PACKAGENAME_UAT are the values the URL helpers below match against.
     */
    public static final String UTAG_GO_PACKAGE_NAME = "com.fetci.etaggo";
    public static final String UTAG_GO_PACKAGE_NAME_UAT = "com.fetci.uat.etaggo";
    public static final String PACKAGENAME_PROD = "com.sristc.etage";
    public static final String PACKAGENAME_UAT = "com.softmobile.etc.uat";
    /**
     * The id query value in this store link equals UTAG_GO_PACKAGE_NAME, so both must change
     * together.
     */
    public static final String UTAG_GO_APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.fetci.etaggo&hl=zh_TW";


    public static final String FET_WEBSITE_CALCULATE = "http://fare.toll-service.example/mobile";
    public static final String FET_WEBSITE_EBILL = "https://ebill.ba.org.tw/Others/ETag/Index";

    /**
     * These two constants hold the same address.
     */
    public static final String FET_WEBSITE_FRIDAY = "https://kjj2s.app.goo.gl/MrRy";
    public static final String FET_FRIDAY_WALLET_LINK = "https://kjj2s.app.goo.gl/MrRy";

    public static final String FET_UTAGGO_LINK = "https://link.tag-app.example/1GZ7X";
    /**
     * The id in this store link equals PACKAGENAME_PROD.
     */
    public static final String FET_GOOGLE_PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.sristc.etage";

    /**
     * The name and car-name sets are identical. The car-number set leaves out "*", "-", "–" and
     * ".", so a car number may contain those characters while a name may not. Some characters
     * appear more than once in each string.
     */
    public static final String ILLEGAL_INPUT_FOR_NAME = "「 `~!@#$%^&*()_-+,/<>?;':\"\"\'[]\\{}|」=～！＾（）＿，/＜＞〈〉？；\'：、。–.";
    public static final String ILLEGAL_INPUT_FOR_CAR_NAME = "「 `~!@#$%^&*()_-+,/<>?;':\"\"\'[]\\{}|」=～！＾（）＿，/＜＞〈〉？；\'：、。–.";
    public static final String ILLEGAL_INPUT_FOR_CAR_NO = "「 `~!@#$%^&()_+,/<>?;':\"\"\'[]\\{}|」=～！＾（）＿，/＜＞〈〉？；\'：、。";

    /**
     * Key names read from a response object. JSON_TAG_ERROR_ID carries values compared with the
     * ERROR_CODE constants below.
     */
    public static final String JSON_TAG_CONTENT = "Content";
    public static final String JSON_TAG_ERROR_ID = "RtCode";
    public static final String JSON_TAG_ERROR_MSG = "RtMsg";
    public static final String JSON_TAG_ERROR_ACTION_TYPE = "ActionType";
    public static final String JSON_TAG_STATUSCODE = "statusCode";

    /**
     * Both timeouts are 35000 ms, that is 35 seconds.
     */
    public static final int CONNECTION_SO_TIMEOUT_MS = 35000;
    public static final int CONNECTION_TIMEOUT_MS = 35000;

    public static final int ACTION_TYPE_NORMAL = 0;
    public static final int ACTION_TYPE_ABNORMAL = 1;

    /**
     * Codes come in two widths, four digits and two digits. They are compared as strings, so "09"
     * and "9" are different codes.
     */
    public static final String ERROR_CODE_SUCCESS = "0000";
    public static final String ERROR_CODE_UTAG_GO_MEMBER_EXISTED = "1002";
    public static final String ERROR_CODE_NOT_SAVE_PHONE = "09";
    public static final String ERROR_CODE_FORMAT_ERROR = "08";
    public static final String ERROR_CODE_CHECK_ERROR = "10";
    public static final String ERROR_CODE_CHECK_ERROR_OVER = "11";
    public static final String ERROR_CODE_TOKEN_EXPIRED = "7777";
    public static final String ERROR_CODE_CONNECTION_TIMEOUT = "8999";
    public static final String ERROR_CODE_HOST_VERIFY_FAILED = "8998";
    public static final String ERROR_CODE_REQ_EXCEED_LIMIT = "8997";

    /**
     * Verification states run consecutively from 0 to 6 with no gaps.
     */
    public static final int VERIFY_STATUS_OK = 0;
    public static final int VERIFY_STATUS_WAITING_FOR_APPROVAL = 1;
    public static final int VERIFY_STATUS_APPROVED = 2;
    public static final int VERIFY_STATUS_DUPLICATED_ID_NO = 3;
    public static final int VERIFY_STATUS_DUPLICATED_ACCOUNT_ID = 4;
    public static final int VERIFY_STATUS_TERMINATED = 5;
    public static final int VERIFY_STATUS_EXPIRED = 6;

    /**
     * The BANKEE values start at 1, not 0, so a default int field of 0 matches none of them.
     */
    public static final int BANKEE_NONE = 1;
    public static final int BANKEE_ADDCAR = 2;
    public static final int BANKEE_ADDCAR_LINK = 3;

    public static final String SECTION_COMMON_DATA = "SECTION_COMMON_DATA";
    public static final String GCM_APP_ID = "FETC_ETC_FCM";
    public static final String SECTION_FCM_DATA = "SECTION_FCM_DATA";

    /**
     * compareToIgnoreCase returns 0 only for an exact match here, because the code is all digits
     * and case plays no part. The result is the same as equals. A null status throws
     * NullPointerException, since the method is called on the argument.
     */
    public static boolean isTokenExpired(String status) {
        return status.compareToIgnoreCase(ERROR_CODE_TOKEN_EXPIRED) == 0 ? true : false;
    }

    /**
     * True only when status equals ERROR_CODE_CONNECTION_TIMEOUT, so other failures are not
     * reported as client exceptions by this check. A null status throws, as in isTokenExpired.
     */
    public static boolean isClientException(String status) {
        return status.compareToIgnoreCase(ERROR_CODE_CONNECTION_TIMEOUT) == 0 ? true : false;
    }

    /**
     * Same pattern as isTokenExpired, matched against ERROR_CODE_HOST_VERIFY_FAILED.
     */
    public static boolean isHostVerifyFailed(String status) {
        return status.compareToIgnoreCase(ERROR_CODE_HOST_VERIFY_FAILED) == 0 ? true : false;
    }

    /**
     * Same pattern, matched against ERROR_CODE_REQ_EXCEED_LIMIT.
     */
    public static boolean isReqExceedLimit(String status) {
        return status.compareToIgnoreCase(ERROR_CODE_REQ_EXCEED_LIMIT) == 0 ? true : false;
    }

    /**
     * Prefixes url with the host chosen by the running package. With no context the production
     * host is used. Example: with context null and url FETC_PATH_PRIVACY, the result is
     * FETC_WEBSITE_DOMAIN_PROD followed by "/ContentFiles_UX/HTMLContent/UX04030103/index.html".
     * The %s%s format only joins the two strings, so the locale does not change the output. A null
     * url would be printed as the text "null".
     */
    public static String getFETCURL(Context context, String url) {
        if (context == null)
            return String.format(Locale.getDefault(), "%s%s", FETC_WEBSITE_DOMAIN_PROD, url);

        // Package names are matched without regard to case. Only the two exact names below are
        // recognized.
        String packageName = InfoUtil.getPackageName(context);
        if (packageName.compareToIgnoreCase(PACKAGENAME_PROD) == 0)
            return String.format(Locale.getDefault(), "%s%s", FETC_WEBSITE_DOMAIN_PROD, url);
        else if (packageName.compareToIgnoreCase(PACKAGENAME_UAT) == 0)
            return String.format(Locale.getDefault(), "%s%s", FETC_WEBSITE_DOMAIN_UAT, url);
        else
            return "";
    }

    /**
     * Unlike getFETCURL there is no null-context branch, and every package other than
     * PACKAGENAME_PROD, including unknown ones, falls to the UAT address instead of an empty
     * string.
     */
    public static String getPremiumWebsiteURL(Context context) {
        if (InfoUtil.getPackageName(context).compareToIgnoreCase(PACKAGENAME_PROD) == 0)
            return FET_WEBSITE_PREMIUM_INFO_PRODUCTION;
        else
            return FET_WEBSITE_PREMIUM_INFO_UAT;
    }
}
