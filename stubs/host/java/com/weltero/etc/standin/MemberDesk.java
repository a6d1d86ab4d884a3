// Stand-in server desk (see FetcServer): members, their passwords and tokens, sign-up, login, logout,
// profile and password, forgotten account or password, check codes.
package com.weltero.etc.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.weltero.etc.standin.FetcServer.*;

class MemberDesk {
    static final String TOKEN_PREFIX = "MT";
    private static final int MAX_LOGIN_FAILS = 3;

    private final FetcServer m_server;

    MemberDesk(FetcServer server) {
        m_server = server;
    }

    /** The login answer: Status 1 with the token and the member's profile, 2 while the sign-up awaits its mail check. */
    private JSONObject loginContent(JSONObject joMember, String strToken) {
        if (!joMember.optBoolean("Verified")) {
            return obj("Status", 2, "ErrorMsg", "");
        }
        return obj("Status", 1, "SmartToken", strToken, "SmartAccount", joMember.optString("Account"),
                "SmartName", joMember.optString("Name"), "SmartPhone", joMember.optString("Phone"),
                "SmartEmail", joMember.optString("Email"), "IdNo", joMember.optString("IdNo"),
                "IsRecvOptMsg", joMember.optInt("RecvOptMsg"), "IsPwdModifyNotice", joMember.optBoolean("RemindModifyPwd") ? 1 : 0,
                "WalletAccountID", joMember.optString("WalletAccountId"), "ErrorMsg", "");
    }

    JSONObject login(String strAccount, String strPwd, String strClientID, String strCheckCode, String strCheckCodeSn) {
        JSONObject joMember = m_server.member(strAccount);
        if (joMember.optInt("LoginFails") >= MAX_LOGIN_FAILS || !isEmpty(strCheckCode)) {
            m_server.checkCheckCode(strCheckCode, strCheckCodeSn);
        }
        if (!joMember.optString("Password").equals(strPwd)) {
            put(joMember, "LoginFails", joMember.optInt("LoginFails") + 1);
            throw new Fail("WrongPwd");
        }
        put(joMember, "LoginFails", 0);
        String strToken = TOKEN_PREFIX + m_server.code(12);
        if (joMember.optBoolean("Verified")) {
            list(joMember, "Tokens").put(strToken);
            m_server.m_info.bindClient(strClientID, strAccount);
        }
        return loginContent(joMember, strToken);
    }

    /** A login by a kept token (auto or biometric login); a token no longer valid answers Status 0. */
    JSONObject tokenLogin(String strToken, String strAccountOrClientID) {
        try {
            return loginContent(m_server.memberByToken(strToken), strToken);
        } catch (Fail f) {
            return obj("Status", 0, "ErrorMsg", "登入資訊已失效，請重新登入");
        }
    }

    JSONObject logout(String strAccount, String strClientID) {
        m_server.m_info.bindClient(strClientID, "");
        return obj("Status", 1);
    }

    JSONObject checkCode() {
        return m_server.newCheckCode();
    }

    /**
     * Status 0: free to apply; 1: this account and ID number already applied, mail unchecked; 2: ID number
     * already a member; 3: account ID used; 4: no car of the ID number; 5: wrong check code.
     */
    JSONObject checkAccount(String strAccount, String strIDNo, String strCheckCode, String strCheckCodeSn) {
        try {
            m_server.checkCheckCode(strCheckCode, strCheckCodeSn);
        } catch (Fail f) {
            return obj("Status", 5);
        }
        JSONObject joByAccount = find(list(m_server.m_joData, "Members"), "Account", strAccount);
        JSONObject joByIDNo = find(list(m_server.m_joData, "Members"), "IdNo", strIDNo);
        int iStatus = 0;
        if (joByAccount != null) {
            iStatus = (joByAccount == joByIDNo && !joByAccount.optBoolean("Verified")) ? 1 : 3;
        } else if (joByIDNo != null) {
            iStatus = 2;
        } else if (find(list(m_server.m_joData, "Cars"), "IdNo", strIDNo) == null) {
            iStatus = 4;
        }
        return obj("Status", iStatus);
    }

    JSONObject apply(String strAccount, String strPwd, String strName, String strPhone, String strEmail, String strIDNo, boolean bRecvInfo) {
        if (find(list(m_server.m_joData, "Members"), "Account", strAccount) != null) {
            throw new Fail("AccountUsed");
        }
        if (find(list(m_server.m_joData, "Members"), "IdNo", strIDNo) != null) {
            throw new Fail("IdNoUsed");
        }
        checkContact(strPhone, strEmail);
        JSONObject joMember = obj("Account", strAccount, "Password", strPwd, "Name", strName, "Phone", strPhone,
                "Email", strEmail, "IdNo", strIDNo.toUpperCase(), "RecvOptMsg", bRecvInfo ? 1 : 0, "Verified", false, "BankeeStatus", 0);
        list(m_server.m_joData, "Members").put(joMember);
        return sendVerifyMail(joMember);
    }

    private JSONObject sendVerifyMail(JSONObject joMember) {
        if (joMember.optBoolean("Verified")) {
            throw new Fail("Verified");
        }
        String strLink = m_server.m_info.newMailLink("Member", joMember.optString("Account"));
        m_server.send(joMember.optString("Email"), "會員帳號驗證信", "請點選連結完成帳號驗證：" + strLink);
        return obj("SmartEmail", joMember.optString("Email"));
    }

    JSONObject resendVerifyMail(String strAccount) {
        return sendVerifyMail(m_server.member(strAccount));
    }

    JSONObject updateMailAndResend(String strAccount, String strEmail) {
        JSONObject joMember = m_server.member(strAccount);
        checkContact(joMember.optString("Phone"), strEmail);
        if (joMember.optBoolean("Verified")) {
            throw new Fail("Verified");
        }
        put(joMember, "Email", strEmail);
        return sendVerifyMail(joMember);
    }

    JSONObject forgotAccount(String strIDNo) {
        JSONObject joMember = find(list(m_server.m_joData, "Members"), "IdNo", strIDNo);
        if (joMember == null) {
            throw new Fail("NoAccount");
        }
        m_server.send(joMember.optString("Email"), "帳號查詢通知", "您的會員帳號為：" + joMember.optString("Account"));
        return obj("SmartEmail", joMember.optString("Email"));
    }

    /** Mails a temporary password and flags the member to change it at the next login. */
    JSONObject forgotPwd(String strAccount, String strPhone) {
        JSONObject joMember = m_server.member(strAccount);
        if (!joMember.optString("Phone").equals(strPhone)) {
            throw new Fail("PhoneMismatch");
        }
        String strPwd = "Tmp" + m_server.code(6);
        put(joMember, "Password", strPwd);
        put(joMember, "RemindModifyPwd", true);
        m_server.send(joMember.optString("Email"), "密碼重設通知", "您的臨時密碼為：" + strPwd + "，登入後請變更密碼。");
        return obj("SmartEmail", joMember.optString("Email"));
    }

    JSONObject info(String strAccount, String strToken) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        return obj("SmartName", joMember.optString("Name"), "SmartPhone", joMember.optString("Phone"),
                "SmartEmail", joMember.optString("Email"), "IdNo", joMember.optString("IdNo"));
    }

    JSONObject updateInfo(String strToken, String strAccount, String strName, String strPhone, String strEmail, boolean bRecvInfo) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        checkContact(strPhone, strEmail);
        put(joMember, "Name", strName);
        put(joMember, "Phone", strPhone);
        put(joMember, "Email", strEmail);
        put(joMember, "RecvOptMsg", bRecvInfo ? 1 : 0);
        return obj("SmartName", strName, "SmartPhone", strPhone, "SmartEmail", strEmail);
    }

    /** A new password ends every session of the member: its tokens answer 7777 from then on. */
    JSONObject updatePwd(String strToken, String strAccount, String strName, String strPhone, String strEmail, boolean bRecvInfo,
                         String strOldPwd, String strNewPwd) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        if (!joMember.optString("Password").equals(strOldPwd)) {
            throw new Fail("WrongOldPwd");
        }
        if (isEmpty(strNewPwd) || strNewPwd.length() < 8 || strNewPwd.equals(strOldPwd)) {
            throw new Fail("BadNewPwd");
        }
        put(joMember, "Password", strNewPwd);
        put(joMember, "RemindModifyPwd", false);
        put(joMember, "Tokens", new JSONArray());
        return obj("Status", 1);
    }

    JSONObject remindModifyPwdOff(String strAccount, String strToken) {
        put(m_server.member(strToken, strAccount), "RemindModifyPwd", false);
        return obj("Status", 1);
    }

    private static void checkContact(String strPhone, String strEmail) {
        if (!isMobile(strPhone)) {
            throw new Fail("BadPhone");
        }
        if (!isEmail(strEmail)) {
            throw new Fail("BadEmail");
        }
    }
}
