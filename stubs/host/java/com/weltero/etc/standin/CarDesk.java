// Stand-in server desk (see FetcServer): cars, adding one by plate, ID number and phone, linking it to
// a member by a 6-digit SMS code, its contact data, push and e-bill settings, card ID, bankee service.
package com.weltero.etc.standin;

import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.ReqCardIDData;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.weltero.etc.standin.FetcServer.*;

class CarDesk {
    private static final int MAX_ADD_FAILS = 3;
    /** The server's own car fields that the car record hands on as they are. */
    private static final String[] RECORD_KEYS = {"IdentityId", "CarType", "AccStatusCode", "IsSharedAccount", "ShareAccTypeId",
            "SharedAccountDate", "IsEParking", "IsEParkingBill", "EParkingAccBank", "IsRecall", "IsOweNotice",
            "IsExecuteOwe", "DiscountPerCent", "DiscountAmt", "IsEtagFirstQuery", "IsNeedCreditDetail", "IsBlacklistOfO"};
    private static final String[] INFO_KEYS = {"NickName", "Phone", "Email", "EbillEmail", "QueryAuth", "SuggestionAmt", "IsNotice",
            "IsMonthReport", "EbillStatus", "IsSpecialCase", "IsRent", "IsSmsPush", "IsELetterPush"};

    private final FetcServer m_server;

    CarDesk(FetcServer server) {
        m_server = server;
    }

    /** The car record of the car lists and the car detail: the car's fields and its ledger's sums. */
    JSONObject record(JSONObject joCar) {
        JSONObject joRecord = obj("CarNumber", joCar.optString("CarNumber"), "IdNo", joCar.optString("IdNo"),
                "CarToken", m_server.carToken(joCar), "NickName", joCar.optString("NickName"),
                "ActiveTime", day(joCar.optInt("ActiveDay", -365), "yyyy-MM-dd"), "TerminateTime", "",
                "DisplayIdentity", Ledger.isETag(joCar) ? "eTag 儲值帳戶" : "帳單繳費帳戶",
                "IsAccountLink", joCar.optInt("AutoLink"), "IsVehicleLink", isEmpty(joCar.optString("Owner")) ? 0 : 1,
                "IsAccountLock", joCar.optBoolean("IsAccountLock"), "RecallDate", joCar.has("RecallDay") ? day(joCar.optInt("RecallDay"), "yyyy-MM-dd") : "");
        copy(joCar, joRecord, RECORD_KEYS);
        m_server.m_ledger.sums(joCar, joRecord);
        return joRecord;
    }

    /**
     * Adds a car by plate, ID number and mobile: 08 a mobile of the wrong form, 09 not the car's
     * mobile, 10 no such car, 11 too many wrong mobiles. Gives the car's request token.
     */
    JSONObject carLogin(String strCarNo, String strIDNo, String strMobile) {
        if (!isMobile(strMobile)) {
            throw new Fail("AddCarFormat");
        }
        JSONObject joCar = m_server.findCar(strCarNo, strIDNo);
        if (joCar == null) {
            throw new Fail("AddCarNoMatch");
        }
        if (joCar.optInt("AddFails") >= MAX_ADD_FAILS) {
            throw new Fail("AddCarTooMany");
        }
        if (!isEmpty(joCar.optString("Phone")) && !joCar.optString("Phone").equals(strMobile)) {
            put(joCar, "AddFails", joCar.optInt("AddFails") + 1);
            throw new Fail("AddCarPhone");
        }
        put(joCar, "AddFails", 0);
        String strToken = "CT" + m_server.code(10);
        list(joCar, "Tokens").put(strToken);
        return obj("SmartToken", strToken);
    }

    JSONObject detail(String strToken, String strAccount, String strCarNo, String strIDNo) {
        return obj("CarNumberList", new JSONArray().put(record(m_server.car(strToken, strAccount, strCarNo, strIDNo))));
    }

    JSONObject memberCars(String strToken, String strAccount) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        JSONArray ja = new JSONArray();
        for (JSONObject joCar : each(list(m_server.m_joData, "Cars"))) {
            if (joCar.optString("Owner").equalsIgnoreCase(joMember.optString("Account"))) {
                ja.put(record(joCar));
            }
        }
        return obj("CarNumberList", ja);
    }

    /** Sends a 6-digit code to each car's mobile, kept for that mobile; a resend needs the image check code. */
    JSONObject sendLinkCode(String strToken, String strAccount, CarAndIDNo[] arCars, boolean bResend, String strCheckCode, String strCheckCodeSn) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        if (bResend) {
            m_server.checkCheckCode(strCheckCode, strCheckCodeSn);
        }
        JSONArray jaVerify = new JSONArray();
        for (CarAndIDNo carAndIDNo : arCars) {
            JSONObject joCar = linkable(joMember, carAndIDNo);
            String strPhone = joCar.optString("Phone");
            if (!isEmpty(strPhone)) {
                String strCode = m_server.code(6);
                put(m_server.m_joData.optJSONObject("SmsCodes"), strPhone, strCode);
                m_server.send(strPhone, "車輛綁定驗證碼", "您的車輛綁定驗證碼為 " + strCode);
            }
            jaVerify.put(obj("CarNumber", joCar.optString("CarNumber"), "IdNo", joCar.optString("IdNo"), "MobileNo", strPhone));
        }
        return obj("VerifyList", jaVerify);
    }

    JSONObject verifyLink(String strToken, String strAccount, String strCode, CarAndIDNo[] arCars) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        for (CarAndIDNo carAndIDNo : arCars) {
            JSONObject joCar = linkable(joMember, carAndIDNo);
            JSONObject joCodes = m_server.m_joData.optJSONObject("SmsCodes");
            if (isEmpty(strCode) || !strCode.equals(joCodes.optString(joCar.optString("Phone"), null))) {
                throw new Fail("WrongSmsCode");
            }
            joCodes.remove(joCar.optString("Phone"));
            put(joCar, "Owner", joMember.optString("Account"));
        }
        return obj("Status", 1);
    }

    private JSONObject linkable(JSONObject joMember, CarAndIDNo carAndIDNo) {
        JSONObject joCar = m_server.car(carAndIDNo.getCarNo(), carAndIDNo.getIDNo());
        String strOwner = joCar.optString("Owner");
        if (!isEmpty(strOwner)) {
            throw new Fail(strOwner.equalsIgnoreCase(joMember.optString("Account")) ? "CarLinked" : "CarLinkedByOther");
        }
        return joCar;
    }

    /** Status 0: not linked; 1: linked to this member; 2: linked to another member. */
    JSONObject linkStatus(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        String strOwner = joCar.optString("Owner");
        return obj("Status", isEmpty(strOwner) ? 0 : (strOwner.equalsIgnoreCase(joMember.optString("Account")) ? 1 : 2));
    }

    /** Unlinks the member's car; its bankee service ends with the link. */
    JSONObject unlink(String strToken, String strAccount, String strCarNo, String strIDNo, int iBankeeStatus) {
        JSONObject joCar = owned(strToken, strAccount, strCarNo, strIDNo);
        put(joCar, "Owner", "");
        put(joCar, "BankeeSetting", 0);
        return obj("Status", 1);
    }

    private JSONObject owned(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        if (!joCar.optString("Owner").equalsIgnoreCase(joMember.optString("Account"))) {
            throw new Fail("CarNotLinked");
        }
        return joCar;
    }

    JSONObject info(String strToken, String strAccount, String strCarNo, String strIDNo, String strIdentity, int iAutoLink, int iETagInfo) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        JSONObject joInfo = copy(joCar, new JSONObject(), INFO_KEYS);
        if (iETagInfo == 1) {
            put(joInfo, "CardId", joCar.optString("CardId"));
        }
        return joInfo;
    }

    /** A changed e-mail is unchecked until the link of the mail sent to it is opened. */
    JSONObject updateInfo(String strToken, String strAccount, String strCarNo, String strIDNo, String strNickName,
                          String strPhone, String strEmail, String strQueryAuth) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        if (!isEmpty(strPhone) && !isMobile(strPhone)) {
            throw new Fail("BadPhone");
        }
        if (!isEmpty(strEmail) && !isEmail(strEmail)) {
            throw new Fail("BadEmail");
        }
        put(joCar, "NickName", strNickName);
        put(joCar, "Phone", strPhone);
        if (strQueryAuth != null && strQueryAuth.matches("\\d+")) {
            put(joCar, "QueryAuth", Integer.parseInt(strQueryAuth));
        }
        if (!strEmail.equalsIgnoreCase(joCar.optString("Email"))) {
            put(joCar, "Email", strEmail);
            put(joCar, "EmailVerified", false);
            if (!isEmpty(strEmail)) {
                m_server.send(strEmail, "車輛聯絡信箱驗證信", "請點選連結完成信箱驗證：" + m_server.m_info.newMailLink("CarEmail", strCarNo + "@" + strIDNo));
            }
        }
        return obj("NickName", strNickName, "SmartPhone", strPhone);
    }

    /** Turns on the trip notices: by e-letter, and for an eTag car also by SMS. */
    JSONObject applyNotification(String strToken, String strAccount, String strCarNo, String strIDNo, String strIdentity,
                                 boolean bSmsPush, boolean bELetterPush) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        put(joCar, "IsELetterPush", 1);
        if (Ledger.isETag(joCar)) {
            put(joCar, "IsSmsPush", 2);
        }
        return obj("Status", 1);
    }

    /** EbillStatus 0: none; 1: applied, its e-mail unchecked; 2: in force (the mail's link opened). */
    JSONObject applyEbill(String strToken, String strAccount, String strCarNo, String strIDNo, String strEmail) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        if (!isEmail(strEmail)) {
            throw new Fail("BadEmail");
        }
        put(joCar, "EbillEmail", strEmail);
        put(joCar, "EbillStatus", 1);
        return sendEbillMail(joCar);
    }

    JSONObject resendEbillMail(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        if (joCar.optInt("EbillStatus") != 1) {
            throw new Fail("EbillNotPending");
        }
        return sendEbillMail(joCar);
    }

    private JSONObject sendEbillMail(JSONObject joCar) {
        String strLink = m_server.m_info.newMailLink("Ebill", joCar.optString("CarNumber") + "@" + joCar.optString("IdNo"));
        m_server.send(joCar.optString("EbillEmail"), "電子帳單信箱驗證信", "請點選連結完成電子帳單申請：" + strLink);
        return obj("Status", 1);
    }

    JSONObject cardIDs(String strToken, String strAccount, String strCarNo, String strIDNo, ReqCardIDData[] arReqData) {
        JSONArray ja = new JSONArray();
        for (ReqCardIDData reqData : arReqData == null ? new ReqCardIDData[0] : arReqData) {
            JSONObject joCar;
            try {
                joCar = m_server.car(isEmpty(strAccount) ? reqData.getReqToken() : strToken, strAccount, reqData.getCarNo(), reqData.getIDNo());
            } catch (Fail f) {
                if (f.m_strKey.equals("TokenExpired")) {
                    throw f;
                }
                continue;
            }
            if (!isEmpty(joCar.optString("CardId"))) {
                ja.put(obj("CarNumber", joCar.optString("CarNumber"), "CardId", joCar.optString("CardId")));
            }
        }
        return obj("CardIdList", ja);
    }

    // ---- bankee: a digital bank's auto refill, per member and per linked car ----

    /** BankeeStatus 0: none; 1: application in process; 3: member; 4: not authorized. */
    JSONObject bankeeMember(String strToken, String strAccount, String strIDNo, String strName, String strPhone) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        if (!joMember.optString("IdNo").equalsIgnoreCase(strIDNo)) {
            throw new Fail("IdNoMismatch");
        }
        return obj("BankeeStatus", joMember.optInt("BankeeStatus"),
                "BankeeApplyUrl", m_server.m_joData.optJSONObject("Bankee").optString("ApplyUrl") + "?account=" + joMember.optString("Account"));
    }

    /** Status 0: off; 1: on; 2: turning on; 3: turning off. */
    JSONObject bankeeSetting(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        return obj("CarNumber", joCar.optString("CarNumber"), "IdNo", joCar.optString("IdNo"), "Status", joCar.optInt("BankeeSetting"));
    }

    /** Asks the bank to turn the service on (1) or off (0); the bank's answer is pending (2 or 3) meanwhile. */
    JSONObject updateBankeeSetting(String strToken, String strAccount, String strCarNo, String strIDNo, int iStatus) {
        JSONObject joCar = owned(strToken, strAccount, strCarNo, strIDNo);
        if (m_server.member(strToken, strAccount).optInt("BankeeStatus") != 3) {
            throw new Fail("BankeeNotMember");
        }
        int iNow = joCar.optInt("BankeeSetting");
        if ((iStatus == 1 && iNow != 0) || (iStatus == 0 && iNow != 1) || (iStatus != 0 && iStatus != 1)) {
            throw new Fail("BankeeInProcess");
        }
        put(joCar, "BankeeSetting", iStatus == 1 ? 2 : 3);
        return bankeeSetting(strToken, strAccount, strCarNo, strIDNo);
    }
}
