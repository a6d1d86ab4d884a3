// Stand-in server desk (see FetcServer): the express-pay wallet. Its cards are kept per member
// (WalletCards, DefCardID). The SDK's payload calls (init, sync, bind, OTP, resend, remove, in-app
// purchase and its result, and the SDK's other payloads) are to answer with Content.RespPayload in the
// payment SDK's own payload format: decrypt the SDK's request, act on the member's cards, encrypt the
// response. That part comes with the payments issue, once the SDK (my.com.elnefen) is rebuilt; until
// then each of them answers the error "WalletLater" (payload() is the one place to fill in).
package com.weltero.etc.standin;

import org.json.JSONObject;

import static com.weltero.etc.standin.FetcServer.*;

class WalletDesk {
    private final FetcServer m_server;

    WalletDesk(FetcServer server) {
        m_server = server;
    }

    /**
     * One SDK request payload of a member's wallet, answered with {RespPayload} (and, for sync, DefCardID;
     * for an in-app purchase, TrackingNumber). Not yet: see the note at the top.
     */
    JSONObject payload(String strToken, String strAccount, String strWalletAccount, String strCall, String strPayload) {
        m_server.member(strToken, strAccount);
        throw new Fail("WalletLater");
    }

    /** The member's default wallet card, one of its bound cards. */
    JSONObject setDefaultCard(String strToken, String strAccount, String strWalletAccount, String strCardID) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        if (!joMember.optString("WalletAccountId").equals(strWalletAccount)) {
            throw new Fail("WalletMismatch");
        }
        if (find(list(joMember, "WalletCards"), "CardId", strCardID) == null) {
            throw new Fail("NoCard");
        }
        put(joMember, "DefCardID", strCardID);
        return obj("Status", 1, "DefCardID", strCardID);
    }
}
