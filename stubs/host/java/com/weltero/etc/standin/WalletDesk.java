// Stand-in server desk (see FetcServer): the express-pay wallet. Its cards are kept per member
// (WalletCards, DefCardID). Each SDK payload is opened and answered in the payment SDK's own payload
// format, with the SDK's own classes and the application key the app passes (the data's Wallet
// MerchantKey): the device master key comes from that key and the UDID of the request envelope, the
// message is checked against its signature, and the answer is a sealed DAO of the request's
// serviceType. A refusal is a sealed DAO carrying error {code, message}. Binding a card sends an
// OTP by SMS (the outbox); a purchase with a card whose bank asks for 3-D Secure (Wallet3DS) is
// charged only after the host has played the bank's page (passAcsPage).
package com.weltero.etc.standin;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.security.WalletKitKeyHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BarcodeDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BindCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.CardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ChargeAppStatusDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ErrorDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InitDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ParameterDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.PayloadDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.RemoveCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.SyncDataDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.VoidInAppPurchaseDAO;

import static com.weltero.etc.standin.FetcServer.*;

public class WalletDesk {
    private static final String TERM_URL = "https://www.toll-service.example/wallet/3ds/term";
    private static final String PROGRESS_URL = "https://www.toll-service.example/wallet/3ds/progress";
    private static final long OTP_LIFE = 10 * 60000L;
    private static final int OTP_TRIES = 3;

    private final FetcServer m_server;
    private final Gson m_gson = new Gson();

    WalletDesk(FetcServer server) {
        m_server = server;
    }

    /** A request opened: its type, its JSON and the key to seal the answer with. */
    private static class Request {
        SSMobileWalletKitPayloadType m_type;
        String m_strJson;
        byte[] m_arKey;
        JSONObject m_joMember;
    }

    /**
     * One SDK request payload of a member's wallet (the native named by strCall), answered with
     * {RespPayload}, and for a sync the member's DefCardID.
     */
    JSONObject payload(String strToken, String strAccount, String strWalletAccount, String strCall, String strPayload) {
        JSONObject joMember = isEmpty(strWalletAccount) ? m_server.member(strToken, strAccount) : walletOwner(strToken, strAccount, strWalletAccount);
        Request req = open(joMember, strPayload);
        if (!req.m_type.name().equals("SSMobileWalletKitPayloadType" + strCall)) {
            throw new Fail("WalletBadPayload");
        }
        return answer(req, null);
    }

    /** A wallet top-up of a car: the in-app purchase payload of the amount (NT$), answered with {RespPayload, TrackingNumber}. */
    JSONObject purchase(String strToken, String strAccount, String strWalletAccount, String strCarNo, String strIDNo, String strPayload, int iAmount) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        return purchase(walletOwner(strToken, strAccount, strWalletAccount), joCar, strPayload, iAmount);
    }

    /** The member behind a token and account, whose wallet the wallet account must be. */
    private JSONObject walletOwner(String strToken, String strAccount, String strWalletAccount) {
        JSONObject joMember = m_server.member(strToken, strAccount);
        if (!joMember.optString("WalletAccountId").equals(strWalletAccount)) {
            throw new Fail("WalletMismatch");
        }
        return joMember;
    }

    private JSONObject purchase(JSONObject joMember, JSONObject joCar, String strPayload, int iAmount) {
        Request req = open(joMember, strPayload);
        if (req.m_type != SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInAppPurchase) {
            throw new Fail("WalletBadPayload");
        }
        m_server.m_pay.checkRefill(joCar, iAmount);
        JSONObject joRet = new JSONObject();
        put(joRet, "RespPayload", seal(req, purchase(req, m_gson.fromJson(req.m_strJson, InAppPurchaseDAO.class), joCar, iAmount, joRet)));
        return joRet;
    }

    /** A payload of any kind from a caller of the SDK whose member is known by the wallet account. */
    JSONObject libraryPayload(String strWalletAccount, String strPayload) {
        JSONObject joMember = walletMember(strWalletAccount);
        PayloadDAO envelope = m_gson.fromJson(strPayload, PayloadDAO.class);
        if (envelope != null && isEmpty(envelope.getUdid())) {
            return errorLog(joMember, envelope);
        }
        return answer(open(joMember, strPayload), null);
    }

    /** A top-up of a car from a caller of the SDK (as purchase). */
    JSONObject libraryPurchase(String strWalletAccount, String strCarNo, String strIDNo, String strPayload, int iAmount) {
        return purchase(walletMember(strWalletAccount), m_server.car(strCarNo, strIDNo), strPayload, iAmount);
    }

    private JSONObject walletMember(String strWalletAccount) {
        JSONObject joMember = find(list(m_server.m_joData, "Members"), "WalletAccountId", strWalletAccount);
        if (isEmpty(strWalletAccount) || joMember == null) {
            throw new Fail("WalletMismatch");
        }
        return joMember;
    }

    /** Opens a request: decrypted under the device's key, checked against its signature, its member the wallet's. */
    private Request open(JSONObject joMember, String strPayload) {
        Request req = new Request();
        req.m_joMember = joMember;
        try {
            PayloadDAO envelope = m_gson.fromJson(strPayload, PayloadDAO.class);
            req.m_arKey = WalletKitKeyHandler.getDeviceMasterKey(merchantKey(), envelope.getUdid());
            req.m_strJson = WalletKitKeyHandler.decryptServiceMessage(req.m_arKey, envelope.getMessage(), envelope.getSignature(), envelope.getRandomId());
            if (!HashUtil.sha256(req.m_strJson).equalsIgnoreCase(envelope.getSignature())) {
                throw new Fail("WalletBadPayload");
            }
            BaseDAO base = m_gson.fromJson(req.m_strJson, BaseDAO.class);
            req.m_type = SSMobileWalletKitPayloadType.values()[base.getServiceType()];
            if (!base.isRequestPayload() || !joMember.optString("WalletAccountId").equals(base.getMemberId())) {
                throw new Fail("WalletMismatch");
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail("WalletBadPayload");
        }
        return req;
    }

    private String merchantKey() {
        return m_server.m_joData.optJSONObject("Wallet").optString("MerchantKey");
    }

    /** The sealed answer of a request, by its type (a refusal is sealed as a DAO with error). */
    private JSONObject answer(Request req, JSONObject joExtra) {
        JSONObject joMember = req.m_joMember;
        JSONObject joRet = joExtra == null ? new JSONObject() : joExtra;
        BaseDAO dao;
        switch (req.m_type) {
            case SSMobileWalletKitPayloadTypeInit:
                dao = init();
                break;
            case SSMobileWalletKitPayloadTypeSyncData:
                SyncDataDAO sync = new SyncDataDAO();
                List<CardDAO> alCards = new ArrayList<>();
                for (JSONObject joCard : each(list(joMember, "WalletCards"))) {
                    alCards.add(card(joCard));
                }
                sync.setCardList(alCards);
                put(joRet, "DefCardID", joMember.has("DefCardID") ? joMember.opt("DefCardID") : JSONObject.NULL);
                dao = sync;
                break;
            case SSMobileWalletKitPayloadTypeBindCard:
                dao = bind(joMember, m_gson.fromJson(req.m_strJson, BindCardDAO.class));
                break;
            case SSMobileWalletKitPayloadTypeActivateCard:
                dao = activate(joMember, m_gson.fromJson(req.m_strJson, BindCardDAO.class));
                break;
            case SSMobileWalletKitPayloadTypeOTP:
                dao = verifyOtp(joMember, m_gson.fromJson(req.m_strJson, OtpDAO.class));
                break;
            case SSMobileWalletKitPayloadTypeResendOTP:
                dao = resendOtp(joMember, m_gson.fromJson(req.m_strJson, OtpDAO.class));
                break;
            case SSMobileWalletKitPayloadTypeRemoveCard:
                dao = remove(joMember, m_gson.fromJson(req.m_strJson, RemoveCardDAO.class));
                break;
            case SSMobileWalletKitPayloadTypeChargeAppStatus:
                dao = chargeStatus(joMember, m_gson.fromJson(req.m_strJson, OtpDAO.class));
                break;
            case SSMobileWalletKitPayloadTypeVoidInAppPurchase:
                dao = voidPurchase(joMember, m_gson.fromJson(req.m_strJson, VoidInAppPurchaseDAO.class));
                break;
            default:
                throw new Fail("WalletBadPayload");
        }
        put(joRet, "RespPayload", seal(req, dao));
        return joRet;
    }

    private String seal(Request req, BaseDAO dao) {
        dao.setServiceType(req.m_type.ordinal());
        dao.setMemberId(req.m_joMember.optString("WalletAccountId"));
        dao.setRequestPayload(false);
        String strJson = m_gson.toJson(dao);
        return seal(req.m_arKey, strJson, strJson);
    }

    /** The server's payload: strJson encrypted under the device's key, with the signature of strSignedJson. */
    public static String seal(byte[] arKey, String strJson, String strSignedJson) {
        String strSignature = HashUtil.sha256(strSignedJson);
        String strRandomId = HexUtil.encodeToString(CryptoUtil.generateRandomBytes(29));
        PayloadDAO envelope = new PayloadDAO();
        envelope.setRandomId(strRandomId);
        envelope.setSignature(strSignature);
        try {
            envelope.setMessage(WalletKitKeyHandler.encryptServiceMessage(arKey, strJson, strSignature, strRandomId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new Gson().toJson(envelope);
    }

    private static BaseDAO refusal(String strCode, String strMessage) {
        BaseDAO dao = new BaseDAO();
        ErrorDAO error = new ErrorDAO();
        error.setCode(strCode);
        error.setMessage(strMessage);
        dao.setError(error);
        return dao;
    }

    /** The SDK's settings (200 locale, 201 enforce geolocation, 202 hide bank logo, 203 show reminder). */
    private InitDAO init() {
        InitDAO dao = new InitDAO();
        List<ParameterDAO> alParams = new ArrayList<>();
        JSONObject joParams = m_server.m_joData.optJSONObject("Wallet").optJSONObject("Params");
        for (String strId : new String[]{"200", "201", "202", "203"}) {
            ParameterDAO param = new ParameterDAO();
            param.setParamId(strId);
            param.setParamValue(joParams.optString(strId));
            alParams.add(param);
        }
        dao.setParameterList(alParams);
        return dao;
    }

    /** A server card as the SDK keeps it: with today's barcodes (valid to the end of tomorrow). */
    private static CardDAO card(JSONObject joCard) {
        CardDAO card = new CardDAO();
        card.setCardId(joCard.optString("CardId"));
        card.setIssuerName(joCard.optString("Issuer"));
        card.setMaskedPan(joCard.optString("MaskedPan"));
        card.setExpiryDate(joCard.optString("ExpiryDate"));
        card.setStatus(joCard.optString("Status", "ACTIVE"));
        List<BarcodeDAO> alBarcodes = new ArrayList<>();
        String strExpiry = String.valueOf(cal(2, null).getTimeInMillis() - 1);
        for (int i = 1; i <= 3; i++) {
            BarcodeDAO barcode = new BarcodeDAO();
            barcode.setBarcode(joCard.optString("CardId") + day(0, "yyMMdd") + i);
            barcode.setExpiryDate(strExpiry);
            alBarcodes.add(barcode);
        }
        card.setBarcodeList(alBarcodes);
        return card;
    }

    // ---- binding a card: the card checked, an OTP sent by SMS to the member's phone ----

    private BaseDAO bind(JSONObject joMember, BindCardDAO req) {
        String strPan = PayDesk.clean(req.getPan());
        String strExpiry = req.getExpiryDate() == null ? "" : req.getExpiryDate();
        if (!strPan.matches("\\d{16}") || !strExpiry.matches("(0[1-9]|1[0-2])\\d\\d") || req.getCvv() == null || !req.getCvv().matches("\\d{3}")) {
            return refusal("8101", "卡片資料有誤，請重新輸入");
        }
        Calendar calEnd = Calendar.getInstance();
        calEnd.set(2000 + Integer.parseInt(strExpiry.substring(2)), Integer.parseInt(strExpiry.substring(0, 2)), 1, 0, 0, 0);
        if (!calEnd.after(Calendar.getInstance())) {
            return refusal("8102", "此信用卡已過期");
        }
        if (has(list(m_server.m_joData, "DeclinedCards"), strPan) || has(list(m_server.m_joData, "BlackCards"), strPan)) {
            return refusal("8103", "發卡銀行拒絕綁定此卡");
        }
        String strMasked = strPan.substring(0, 6) + "******" + strPan.substring(12);
        for (JSONObject joCard : each(list(joMember, "WalletCards"))) {
            if (joCard.optString("MaskedPan").equals(strMasked) && joCard.optString("ExpiryDate").equals(strExpiry)) {
                return refusal("8104", "此信用卡已綁定");
            }
        }
        JSONObject joBank = m_server.bankOfCard(strPan);
        JSONObject joBind = obj("Kind", "Bind", "MaskedPan", strMasked, "ExpiryDate", strExpiry,
                "Issuer", joBank == null ? "信用卡" : joBank.optString("name"));
        BindCardDAO dao = new BindCardDAO();
        dao.setPac(sendOtp(joMember, joBind));
        list(joMember, "WalletBinds").put(joBind);
        return dao;
    }

    /** A card bound but awaiting activation: an OTP to activate it. */
    private BaseDAO activate(JSONObject joMember, BindCardDAO req) {
        String strCardID = req.getCard() == null ? "" : req.getCard().getCardId();
        JSONObject joCard = find(list(joMember, "WalletCards"), "CardId", strCardID);
        if (joCard == null || !"PENDING_ACTIVATION".equals(joCard.optString("Status"))) {
            return refusal("8105", "此信用卡無須開通");
        }
        JSONObject joBind = obj("Kind", "Activate", "CardId", strCardID);
        BindCardDAO dao = new BindCardDAO();
        dao.setPac(sendOtp(joMember, joBind));
        list(joMember, "WalletBinds").put(joBind);
        return dao;
    }

    /** A new PAC and OTP for a bind; the OTP goes by SMS. Gives the PAC. */
    private String sendOtp(JSONObject joMember, JSONObject joBind) {
        String strPac = "P" + m_server.code(5);
        String strOtp = m_server.code(6);
        put(joBind, "Pac", strPac);
        put(joBind, "Otp", strOtp);
        put(joBind, "Tries", 0);
        put(joBind, "SentAt", Calendar.getInstance().getTimeInMillis());
        m_server.send(joMember.optString("Phone"), "快速付驗證碼", "您的快速付驗證碼為 " + strOtp + "（識別碼 " + strPac + "），10 分鐘內有效。");
        return strPac;
    }

    /** The OTP of a bind or an activation: 8002 wrong (retry or resend), 8003 expired, 8004 too many tries, 8005 no such bind. */
    private BaseDAO verifyOtp(JSONObject joMember, OtpDAO req) {
        JSONArray jaBinds = list(joMember, "WalletBinds");
        JSONObject joBind = find(jaBinds, "Pac", req.getPac());
        if (joBind == null) {
            return refusal("8005", "驗證資料已失效，請重新綁定");
        }
        if (Calendar.getInstance().getTimeInMillis() - joBind.optLong("SentAt") > OTP_LIFE) {
            return refusal("8003", "驗證碼已逾時，請重新綁定");
        }
        if (!joBind.optString("Otp").equals(req.getOtp())) {
            put(joBind, "Tries", joBind.optInt("Tries") + 1);
            if (joBind.optInt("Tries") >= OTP_TRIES) {
                jaBinds.remove(indexOf(jaBinds, joBind));
                return refusal("8004", "驗證碼錯誤次數過多，請重新綁定");
            }
            return refusal("8002", "驗證碼錯誤，請重新輸入");
        }
        jaBinds.remove(indexOf(jaBinds, joBind));
        JSONObject joCard;
        if ("Activate".equals(joBind.optString("Kind"))) {
            joCard = find(list(joMember, "WalletCards"), "CardId", joBind.optString("CardId"));
            put(joCard, "Status", "ACTIVE");
        } else {
            joCard = copy(joBind, obj("CardId", "WC" + m_server.code(6), "Status", "ACTIVE"), "MaskedPan", "Issuer", "ExpiryDate");
            list(joMember, "WalletCards").put(joCard);
            if (isEmpty(joMember.optString("DefCardID"))) {
                put(joMember, "DefCardID", joCard.optString("CardId"));
            }
        }
        OtpDAO dao = new OtpDAO();
        dao.setCard(card(joCard));
        return dao;
    }

    private BaseDAO resendOtp(JSONObject joMember, OtpDAO req) {
        JSONObject joBind = find(list(joMember, "WalletBinds"), "Pac", req.getPac());
        if (joBind == null) {
            return refusal("8005", "驗證資料已失效，請重新綁定");
        }
        OtpDAO dao = new OtpDAO();
        dao.setPac(sendOtp(joMember, joBind));
        return dao;
    }

    private static int indexOf(JSONArray ja, JSONObject jo) {
        for (int i = 0; i < ja.length(); i++) {
            if (ja.opt(i) == jo) {
                return i;
            }
        }
        return -1;
    }

    private BaseDAO remove(JSONObject joMember, RemoveCardDAO req) {
        JSONArray jaCards = list(joMember, "WalletCards");
        JSONObject joCard = find(jaCards, "CardId", req.getCardId());
        if (joCard == null) {
            return refusal("8106", "查無此信用卡");
        }
        jaCards.remove(indexOf(jaCards, joCard));
        if (joCard.optString("CardId").equals(joMember.optString("DefCardID"))) {
            if (jaCards.length() > 0) {
                put(joMember, "DefCardID", jaCards.optJSONObject(0).optString("CardId"));
            } else {
                joMember.remove("DefCardID");
            }
        }
        RemoveCardDAO dao = new RemoveCardDAO();
        dao.setCardId(req.getCardId());
        return dao;
    }

    // ---- top-ups from a wallet card: charged at once, or after the bank's 3-D Secure page ----

    private BaseDAO purchase(Request req, InAppPurchaseDAO buy, JSONObject joCar, int iAmount, JSONObject joRet) {
        JSONObject joCard = find(list(req.m_joMember, "WalletCards"), "CardId", buy.getCardId());
        if (joCard == null || !"ACTIVE".equals(joCard.optString("Status", "ACTIVE"))) {
            return refusal("8106", "查無此信用卡");
        }
        if (buy.getAmount() != iAmount * 100) {
            return refusal("8107", "儲值金額錯誤");
        }
        String strTracking = "WT" + m_server.code(10);
        JSONObject joBank = m_server.bankOfCard(joCard.optString("MaskedPan").substring(0, 6));
        JSONObject joTx = obj("TrackingNumber", strTracking, "Member", req.m_joMember.optString("Account"), "CardId", joCard.optString("CardId"),
                "CarNumber", joCar.optString("CarNumber"), "IdNo", joCar.optString("IdNo"), "Amount", iAmount,
                "Bank", joBank == null ? "" : joBank.optString("name"), "Status", "Open");
        list(m_server.m_joData, "WalletTransactions").put(joTx);
        put(joRet, "TrackingNumber", strTracking);
        InAppPurchaseDAO dao = new InAppPurchaseDAO();
        dao.setCardId(joCard.optString("CardId"));
        if (joBank != null && joBank.optBoolean("Wallet3DS")) {
            put(joTx, "Secure3dRefNo", "3DS" + m_server.code(8));
            dao.setSecure3dRefNo(joTx.optString("Secure3dRefNo"));
            dao.setAcsUrl(joBank.optString("AcsUrl"));
            dao.setTermUrl(TERM_URL);
            dao.setPaReq(base64(obj("Tx", strTracking, "Amount", iAmount, "Card", joCard.optString("MaskedPan")).toString()));
            dao.setMd(strTracking);
            dao.setProgressPage(PROGRESS_URL);
            return dao;
        }
        charge(joTx);
        dao.setTransactionId(joTx.optString("TransactionId"));
        dao.setApprovalCode(joTx.optString("ApprovalCode"));
        return dao;
    }

    /** Charges an opened top-up: the car's balance grows and the top-up is recorded like a card refill. */
    private void charge(JSONObject joTx) {
        JSONObject joCar = m_server.findCar(joTx.optString("CarNumber"), joTx.optString("IdNo"));
        JSONObject joTopUp = m_server.m_ledger.addTopUp(joCar, joTx.optInt("Amount"), joTx.optString("Bank") + " 快速付儲值", "1", "Wallet");
        put(joTx, "TopUpId", joTopUp.optString("Id"));
        put(joTx, "TransactionId", "TX" + m_server.code(12));
        put(joTx, "ApprovalCode", m_server.code(6));
        put(joTx, "Status", "Charged");
    }

    /**
     * The bank's 3-D Secure page, played by the host: it takes the posted form (TermUrl, PaReq, MD,
     * progressPage), lets the cardholder pass and ends on the TermUrl. Gives that URL.
     */
    String passAcsPage(String strAcsUrl, String strPostBody) {
        JSONObject joForm = new JSONObject();
        for (String strField : strPostBody.split("&")) {
            String[] arKV = strField.split("=", 2);
            put(joForm, arKV[0], URLDecoder.decode(arKV.length > 1 ? arKV[1] : "", StandardCharsets.UTF_8));
        }
        JSONObject joTx = find(list(m_server.m_joData, "WalletTransactions"), "TrackingNumber", joForm.optString("MD"));
        if (joTx == null || !"Open".equals(joTx.optString("Status")) || isEmpty(joTx.optString("Secure3dRefNo"))) {
            throw new IllegalArgumentException("no 3-D Secure step open for " + strPostBody);
        }
        put(joTx, "Status", "Authenticated");
        return joForm.optString("TermUrl");
    }

    /** The result of a 3-D Secure top-up: charged once the bank's page was passed. */
    private BaseDAO chargeStatus(JSONObject joMember, OtpDAO req) {
        JSONObject joTx = find(list(m_server.m_joData, "WalletTransactions"), "Secure3dRefNo", req.getSecure3dRefNo());
        if (joTx == null || !joTx.optString("Member").equals(joMember.optString("Account"))) {
            return refusal("8005", "查無此筆交易");
        }
        if ("Authenticated".equals(joTx.optString("Status"))) {
            charge(joTx);
        } else if (!"Charged".equals(joTx.optString("Status"))) {
            put(joTx, "Status", "Declined");
            return refusal("8003", "3D 驗證未完成，交易失敗");
        }
        ChargeAppStatusDAO dao = new ChargeAppStatusDAO();
        dao.setCardId(joTx.optString("CardId"));
        dao.setTransactionId(joTx.optString("TransactionId"));
        dao.setApprovalCode(joTx.optString("ApprovalCode"));
        return dao;
    }

    /** Voids a charged top-up of the member: its top-up record is cancelled. */
    private BaseDAO voidPurchase(JSONObject joMember, VoidInAppPurchaseDAO req) {
        JSONObject joTx = find(list(m_server.m_joData, "WalletTransactions"), "TransactionId", req.getTransactionId());
        if (joTx == null || !joTx.optString("Member").equals(joMember.optString("Account")) || !"Charged".equals(joTx.optString("Status"))) {
            return refusal("8108", "查無可取消的交易");
        }
        JSONObject joCar = m_server.findCar(joTx.optString("CarNumber"), joTx.optString("IdNo"));
        put(find(list(joCar, "TopUps"), "Id", joTx.optString("TopUpId")), "Status", 2);
        put(joTx, "Status", "Voided");
        VoidInAppPurchaseDAO dao = new VoidInAppPurchaseDAO();
        dao.setTransactionId(req.getTransactionId());
        return dao;
    }

    /** A mobile error log (sent without UDID, under the application key): kept with the member. */
    private JSONObject errorLog(JSONObject joMember, PayloadDAO envelope) {
        BaseDAO log;
        try {
            Class<?> keys = Class.forName(WalletKitKeyHandler.class.getPackage().getName() + ".DefaultKeyProvider");
            Method getIV = keys.getMethod("getIV");
            getIV.setAccessible(true);
            byte[] arJson = CryptoUtil.AES.decrypt(HexUtil.decode(HashUtil.sha256(merchantKey())), (byte[]) getIV.invoke(null),
                    Base64.decode(envelope.getMessage()));
            String strJson = new String(arJson, StandardCharsets.UTF_8);
            log = m_gson.fromJson(strJson, BaseDAO.class);
            if (!HashUtil.sha256(strJson).equalsIgnoreCase(envelope.getSignature())
                    || log.getServiceType() != SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSaveMobileErrorLog.ordinal()) {
                throw new Fail("WalletBadPayload");
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail("WalletBadPayload");
        }
        String strID = "EL" + m_server.code(8);
        list(m_server.m_joData, "WalletErrorLogs").put(obj("Id", strID, "Member", joMember.optString("Account"),
                "Code", log.getError() == null ? "" : log.getError().getCode()));
        return obj("LogId", strID);
    }

    /** The member's default wallet card, one of its bound cards. */
    JSONObject setDefaultCard(String strToken, String strAccount, String strWalletAccount, String strCardID) {
        JSONObject joMember = walletOwner(strToken, strAccount, strWalletAccount);
        if (find(list(joMember, "WalletCards"), "CardId", strCardID) == null) {
            throw new Fail("NoCard");
        }
        put(joMember, "DefCardID", strCardID);
        return obj("Status", 1, "DefCardID", strCardID);
    }
}
