// Stand-in server desk (see FetcServer): the refill menu, the card banks and their fees, card refills
// and owed-toll payments through the bank's page (the page's part is payOnBankPage, which the host
// plays), the result cipher, store barcodes and uTagGO members.
package com.weltero.etc.standin;

import com.weltero.etc.datatype.CarAndIDNo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;

import static com.weltero.etc.standin.FetcServer.*;

class PayDesk {
    static final int MAX_BALANCE = 10000;
    private static final String RESULT_URL = "https://www.toll-service.example/credit/result?data=";

    private final FetcServer m_server;

    PayDesk(FetcServer server) {
        m_server = server;
    }

    /** The menu (a JSON array in a string), each entry with its time window and promote dialog dated from today. */
    JSONObject refillMenu() {
        JSONArray jaMenu = new JSONArray();
        for (JSONObject joItem : each(list(m_server.m_joData, "RefillMenu"))) {
            JSONObject joEntry = copy(joItem, new JSONObject(), "Title", "ActionType", "TargetURL", "TagType", "FAEvent");
            put(joEntry, "UpTime", day(joItem.optInt("FromDay"), "yyyy-MM-dd") + " 00:00");
            put(joEntry, "DownTime", day(joItem.optInt("ToDay"), "yyyy-MM-dd") + " 23:59");
            JSONObject joDialog = joItem.optJSONObject("PromoteDialog");
            if (joDialog != null) {
                put(joEntry, "PromoteDialog", copy(joDialog, obj("DialogUpTime", day(joDialog.optInt("FromDay"), "yyyy-MM-dd") + " 00:00",
                        "DialogDownTime", day(joDialog.optInt("ToDay"), "yyyy-MM-dd") + " 23:59"),
                        "DialogTitle", "DialogImageURL", "DialogActionType", "DialogTargetURL", "DialogUID"));
            }
            jaMenu.put(joEntry);
        }
        return obj("Menu", jaMenu.toString());
    }

    /** Card refills of the car in this month. */
    JSONObject prepaidCount(String strToken, String strAccount, String strCarNo, String strIDNo) {
        Calendar today = Calendar.getInstance();
        int iCount = 0;
        for (JSONObject joTopUp : each(list(m_server.car(strToken, strAccount, strCarNo, strIDNo), "TopUps"))) {
            boolean bThisMonth = inMonth(joTopUp.optInt("Day"), today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
            iCount += "Card".equals(joTopUp.optString("Way")) && bThisMonth ? 1 : 0;
        }
        return obj("StoredCount", iCount);
    }

    JSONObject bankList() {
        JSONArray ja = new JSONArray();
        for (JSONObject joBank : each(list(m_server.m_joData, "Banks"))) {
            ja.put(obj("code", joBank.optString("code"), "name", joBank.optString("name")));
        }
        return obj("BankList", ja);
    }

    /** NeedCardNo 1: the card is typed in the app; else the bank's page takes it. */
    JSONObject needCardInfo(String strBankID, String strTradeType, int iAmount) {
        return obj("NeedCardNo", m_server.bank(strBankID).optInt("NeedCardNo"));
    }

    /** The bank's handling fee for a trade type (A refill, B payment) and its discount in percent of the amount. */
    private static JSONObject fee(JSONObject joBank, String strTradeType, int iAmount) {
        return obj("HandlingFee", joBank.optJSONObject("Fee").optInt(strTradeType),
                "CreditDiscount", iAmount * joBank.optInt("DiscountPercent") / 100);
    }

    JSONObject feeAndVerifyBank(String strToken, String strAccount, String strCarNo, String strIDNo, String strCheckCode,
                                String strCheckCodeSn, String strBankID, String strTradeType, String strCardNo, int iAmount) {
        m_server.car(strToken, strAccount, strCarNo, strIDNo);
        m_server.checkCheckCode(strCheckCode, strCheckCodeSn);
        JSONObject joBank = m_server.bank(strBankID);
        if (joBank != bankOfCard(strCardNo)) {
            throw new Fail("BankMismatch");
        }
        return fee(joBank, strTradeType, iAmount);
    }

    JSONObject creditFee(String strToken, String strAccount, String strCarNo, String strIDNo, String strTradeType, String strCardNo,
                         int iAmount, String strCheckCode, String strCheckCodeSn) {
        m_server.car(strToken, strAccount, strCarNo, strIDNo);
        m_server.checkCheckCode(strCheckCode, strCheckCodeSn);
        return fee(bankOfCard(strCardNo), strTradeType, iAmount);
    }

    private JSONObject bankOfCard(String strCardNo) {
        JSONObject joBank = m_server.bankOfCard(strCardNo);
        if (joBank == null) {
            throw new Fail("BankMismatch");
        }
        return joBank;
    }

    // ---- card refills and payments: a transaction opened here, settled on the bank's page ----

    JSONObject prepaidByWeb(String strToken, String strAccount, String strCarNo, String strIDNo, String strBankID, String strCardNo,
                            String strValidDate, String strCvv, int iAmount, int iFee, int iDiscount) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        checkRefill(joCar, iAmount);
        return open(joCar, "Refill", m_server.bank(strBankID), "A", iAmount, new JSONArray(), new JSONArray(), strCardNo);
    }

    JSONObject paidByWeb(String strToken, String strAccount, String strCarNo, String strIDNo, String strBankID, String strBillNos,
                         String strChargeNos, String strCardNo, String strValidDate, String strCvv, int iFee, int iDiscount) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        JSONArray jaBills = split(strBillNos), jaCharges = split(strChargeNos);
        return open(joCar, "Pay", m_server.bank(strBankID), "B", owed(joCar, jaBills, jaCharges), jaBills, jaCharges, strCardNo);
    }

    private static JSONArray split(String str) {
        JSONArray ja = new JSONArray();
        for (String strPart : (str == null ? "" : str).split(",")) {
            if (!strPart.trim().isEmpty()) {
                ja.put(strPart.trim());
            }
        }
        return ja;
    }

    void checkRefill(JSONObject joCar, int iAmount) {
        if (!Ledger.isETag(joCar)) {
            throw new Fail("NotETag");
        }
        if (iAmount <= 0) {
            throw new Fail("BadAmount");
        }
        if (m_server.m_ledger.book(joCar).m_iBalance + iAmount > MAX_BALANCE) {
            throw new Fail("OverCap");
        }
    }

    /** What the given bills and charges owe now; they must be exactly what is still owed. */
    private int owed(JSONObject joCar, JSONArray jaBills, JSONArray jaCharges) {
        Ledger.Book book = m_server.m_ledger.book(joCar);
        JSONArray jaOwedBills = new JSONArray(), jaOwedCharges = new JSONArray();
        int iAmount = 0;
        for (JSONObject joBill : book.unpaidBills()) {
            jaOwedBills.put(joBill.optString("BillNumber"));
            iAmount += book.billDue(joBill, 0);
        }
        for (Ledger.Trip trip : book.owedCharges()) {
            jaOwedCharges.put(trip.m_jo.optString("Id"));
            iAmount += trip.m_iAmt;
        }
        if (!same(jaBills, jaOwedBills) || !same(jaCharges, jaOwedCharges)) {
            throw new Fail("AmountChanged");
        }
        if (iAmount == 0) {
            throw new Fail("NothingOwed");
        }
        return iAmount;
    }

    private static boolean same(JSONArray jaA, JSONArray jaB) {
        for (int i = 0; i < jaA.length(); i++) {
            if (!has(jaB, jaA.optString(i))) {
                return false;
            }
        }
        return jaA.length() == jaB.length();
    }

    /** Opens a transaction; a black-listed card (88) or car (89) is answered in statusCode instead. */
    private JSONObject open(JSONObject joCar, String strKind, JSONObject joBank, String strTradeType, int iAmount,
                            JSONArray jaBills, JSONArray jaCharges, String strCardNo) {
        if (has(list(m_server.m_joData, "BlackCards"), clean(strCardNo))) {
            return obj("statusCode", "88");
        }
        if (joCar.optBoolean("IsPayBlacklist")) {
            return obj("statusCode", "89");
        }
        JSONObject joFee = fee(joBank, strTradeType, iAmount);
        String strTxID = "TX" + m_server.code(10);
        String strPaymentString = obj("TxId", strTxID, "MerchantId", "ETC" + joBank.optString("code"),
                "Amount", iAmount + joFee.optInt("HandlingFee") - joFee.optInt("CreditDiscount"), "Currency", "TWD").toString();
        list(m_server.m_joData, "Transactions").put(obj("TxId", strTxID, "Kind", strKind, "CarNumber", joCar.optString("CarNumber"),
                "IdNo", joCar.optString("IdNo"), "BankId", joBank.optString("code"), "Amount", iAmount, "Fee", joFee.optInt("HandlingFee"),
                "Discount", joFee.optInt("CreditDiscount"), "Bills", jaBills, "Charges", jaCharges, "CardNo", clean(strCardNo),
                "Status", "Open", "PaymentString", strPaymentString));
        return obj("statusCode", "00", "PaymentUrl", joBank.optString("PayUrl"), "PaymentString", strPaymentString, "ResultUrl", RESULT_URL);
    }

    static String clean(String strCardNo) {
        return strCardNo == null ? "" : strCardNo.replaceAll("\\D", "");
    }

    /**
     * The bank page's part, played by the host: the page takes the card (or uses the one typed in the
     * app), settles the transaction of the posted PaymentString, and redirects to the ResultUrl with
     * the result cipher. Gives that redirect URL.
     */
    public String payOnBankPage(String strPaymentString, String strCardNo) {
        synchronized (m_server) {
            JSONObject joTx = find(list(m_server.m_joData, "Transactions"), "TxId", txIdOf(strPaymentString));
            if (joTx == null || !"Open".equals(joTx.optString("Status"))) {
                throw new IllegalArgumentException("no open transaction for " + strPaymentString);
            }
            String strCard = isEmpty(clean(strCardNo)) ? joTx.optString("CardNo") : clean(strCardNo);
            JSONObject joCar = m_server.findCar(joTx.optString("CarNumber"), joTx.optString("IdNo"));
            boolean bOK = strCard.matches("\\d{16}") && !has(list(m_server.m_joData, "DeclinedCards"), strCard);
            try {
                if (bOK && "Pay".equals(joTx.optString("Kind"))) {
                    owed(joCar, list(joTx, "Bills"), list(joTx, "Charges"));
                } else if (bOK) {
                    checkRefill(joCar, joTx.optInt("Amount"));
                }
            } catch (Fail f) {
                bOK = false;
            }
            put(joTx, "CardNo", strCard);
            put(joTx, "Status", bOK ? "Approved" : "Declined");
            String strBank = m_server.bank(joTx.optString("BankId")).optString("name");
            if (bOK && "Pay".equals(joTx.optString("Kind"))) {
                m_server.m_ledger.addPayment(joCar, strBank + " 信用卡繳費", list(joTx, "Bills"), list(joTx, "Charges"), joTx.optInt("Fee"), joTx.optInt("Discount"));
            } else if (bOK) {
                m_server.m_ledger.addTopUp(joCar, joTx.optInt("Amount"), strBank + " 信用卡儲值", "1", "Card");
            }
            return RESULT_URL + cipher(Cipher.ENCRYPT_MODE, joTx.optString("TxId"));
        }
    }

    private static String txIdOf(String strPaymentString) {
        try {
            return new JSONObject(strPaymentString).optString("TxId");
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens a result cipher: the card refill or payment it reports, or the bank's refusal. */
    JSONObject decryptResult(String strToken, String strAccount, String strCarNo, String strIDNo, String strCipher) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        String strTxID;
        try {
            strTxID = cipher(Cipher.DECRYPT_MODE, strCipher);
        } catch (RuntimeException e) {
            throw new Fail("NoTx");
        }
        JSONObject joTx = find(list(m_server.m_joData, "Transactions"), "TxId", strTxID);
        if (joTx == null || m_server.findCar(joTx.optString("CarNumber"), joTx.optString("IdNo")) != joCar) {
            throw new Fail("NoTx");
        }
        if (!"Approved".equals(joTx.optString("Status"))) {
            throw new Fail("TxDeclined");
        }
        String strCard = joTx.optString("CardNo");
        return obj("CarNumber", joCar.optString("CarNumber"), "CardNo", strCard.substring(0, 6) + "******" + strCard.substring(12),
                "TradeTime", now("yyyy/MM/dd"), "Amount", joTx.optInt("Amount"), "HandlingFee", joTx.optInt("Fee"));
    }

    private static String cipher(int iMode, String strText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] arKey = MessageDigest.getInstance("MD5").digest("credit result".getBytes(StandardCharsets.UTF_8));
            cipher.init(iMode, new SecretKeySpec(arKey, "AES"));
            if (iMode == Cipher.ENCRYPT_MODE) {
                return HexUtil.encodeToString(cipher.doFinal(strText.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(HexUtil.decode(strText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A refill with a card typed in the app, charged at once (no bank page). */
    JSONObject creditRefill(String strToken, String strAccount, String strCarNo, String strIDNo, String strCardNo, int iAmount,
                            String strValidDate, String strValidCode) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        checkRefill(joCar, iAmount);
        JSONObject joTx = open(joCar, "Refill", bankOfCard(strCardNo), "A", iAmount, new JSONArray(), new JSONArray(), strCardNo);
        return settle(joCar, joTx);
    }

    /** A payment of the owed bills and charges with a card typed in the app, charged at once (no bank page). */
    JSONObject creditPay(String strToken, String strAccount, String strCarNo, String strIDNo, String strCardNo, String strValidDate,
                         String strValidCode, int iFee, int iDiscount, String strBillNos, String strChargeNos) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        JSONArray jaBills = split(strBillNos), jaCharges = split(strChargeNos);
        JSONObject joTx = open(joCar, "Pay", bankOfCard(strCardNo), "B", owed(joCar, jaBills, jaCharges), jaBills, jaCharges, strCardNo);
        return settle(joCar, joTx);
    }

    private JSONObject settle(JSONObject joCar, JSONObject joOpened) {
        if (!joOpened.has("PaymentString")) {
            return joOpened;
        }
        String strUrl = payOnBankPage(joOpened.optString("PaymentString"), null);
        return decryptResult(m_server.carToken(joCar), "", joCar.optString("CarNumber"), joCar.optString("IdNo"), strUrl.substring(RESULT_URL.length()));
    }

    // ---- convenience-store refill barcodes ----

    JSONObject storeBarcode(String strToken, String strAccount, String strCarNo, String strIDNo, int iAmount) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        checkRefill(joCar, iAmount);
        String strCardID = (joCar.optString("CardId") + "0000000000000").substring(0, 13);
        JSONObject joBarcode = obj("Barcode1", now("yyMMdd") + "E7A", "Barcode2", "ETC" + strCardID,
                "Barcode3", now("MMdd") + String.format(Locale.US, "%02d%09d", (iAmount / 100) % 97, iAmount));
        list(m_server.m_joData, "StoreBarcodes").put(copy(joBarcode, obj("CarNumber", joCar.optString("CarNumber"),
                "IdNo", joCar.optString("IdNo"), "Amount", iAmount, "Day", 0, "Time", now("HH:mm")), "Barcode1", "Barcode2", "Barcode3"));
        return joBarcode;
    }

    // ---- uTagGO members and the cars they bind ----

    private JSONObject goMemberOfCar(String strCar) {
        for (JSONObject joMember : each(list(m_server.m_joData, "UTagGoMembers"))) {
            if (has(list(joMember, "Cars"), strCar)) {
                return joMember;
            }
        }
        return null;
    }

    /** Each car with the uTagGO member that binds it (StatusCode 0000) or 1007 when none does. */
    JSONObject bindingCars(CarAndIDNo[] arCars) {
        JSONArray ja = new JSONArray();
        for (CarAndIDNo car : arCars == null ? new CarAndIDNo[0] : arCars) {
            JSONObject joMember = goMemberOfCar(car.getCarNo() + "@" + car.getIDNo());
            JSONObject joCar = m_server.findCar(car.getCarNo(), car.getIDNo());
            ja.put(obj("CarNo", car.getCarNo(), "CarOwnerId", joMember == null ? car.getIDNo() : joMember.optString("IdNo"),
                    "UserName", joMember == null ? "" : joMember.optString("Name"), "StatusCode", joMember == null ? "1007" : "0000",
                    "StatusMessage", joMember == null ? "尚未綁定 uTagGO 會員" : "已綁定 uTagGO 會員",
                    "IsAccountLock", joCar != null && joCar.optBoolean("IsAccountLock")));
        }
        return obj("BindingCars", ja);
    }

    /** Registers a uTagGO member binding the given cars; 1002 when the ID number is already one. */
    JSONObject registerUTagGo(String strIDNo, String strPhone, String strReferrer, CarAndIDNo[] arCars) {
        if (find(list(m_server.m_joData, "UTagGoMembers"), "IdNo", strIDNo) != null) {
            throw new Fail("UTagGoMember");
        }
        if (!isMobile(strPhone)) {
            throw new Fail("BadPhone");
        }
        if (!isEmpty(strReferrer) && find(list(m_server.m_joData, "UTagGoMembers"), "Code", strReferrer) == null) {
            throw new Fail("ReferrerUnknown");
        }
        JSONArray jaCars = new JSONArray();
        for (CarAndIDNo car : arCars == null ? new CarAndIDNo[0] : arCars) {
            m_server.car(car.getCarNo(), car.getIDNo());
            if (goMemberOfCar(car.getCarNo() + "@" + car.getIDNo()) != null) {
                throw new Fail("CarBoundGo");
            }
            jaCars.put(car.getCarNo() + "@" + car.getIDNo());
        }
        String strCode = "G" + m_server.code(5);
        list(m_server.m_joData, "UTagGoMembers").put(obj("IdNo", strIDNo.toUpperCase(), "Phone", strPhone, "Name", "",
                "Referrer", strReferrer, "Code", strCode, "Cars", jaCars));
        return obj("Status", 1, "Code", strCode);
    }
}
