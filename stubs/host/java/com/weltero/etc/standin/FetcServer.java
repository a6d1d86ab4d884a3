// Stand-in for the server behind libFETCModule, which can't be had here. ShadowJniUtil hands each
// native to one of its desks (MemberDesk, CarDesk, Ledger, PayDesk, ParkDesk, InfoDesk, WalletDesk),
// which compute every answer from the server's data and the call's arguments. The data is one JSON
// tree seeded from server-data.json (days in it count from today: -3 is three days ago) and changed
// in place by the calls, so an update is seen by the next query. One server lives as long as the
// application under test: a new Robolectric application (a new test) gets a freshly seeded server.
// Before a call reaches the server, serve() plays the library's own checks (network, host
// verification, request limit) from the data's Library.
package com.weltero.etc.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class FetcServer {
    private static FetcServer s_server = null;
    private static Object s_app = null;
    private static final AtomicInteger s_callsOut = new AtomicInteger();

    final JSONObject m_joData;
    final Random m_random = new Random(20240601);
    private final List<Long> m_alRequestTimes = new ArrayList<>();
    final MemberDesk m_members = new MemberDesk(this);
    final CarDesk m_cars = new CarDesk(this);
    final Ledger m_ledger = new Ledger(this);
    final PayDesk m_pay = new PayDesk(this);
    final ParkDesk m_park = new ParkDesk(this);
    final InfoDesk m_info = new InfoDesk(this);
    final WalletDesk m_wallet = new WalletDesk(this);

    /** An error answer: the key names an entry "RtCode|RtMsg" of the data's Errors. */
    static class Fail extends RuntimeException {
        final String m_strKey;

        Fail(String strKey) {
            super(strKey);
            m_strKey = strKey;
        }
    }

    private FetcServer() {
        try (InputStream in = FetcServer.class.getResourceAsStream("/server-data.json")) {
            m_joData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("server-data.json", e);
        }
    }

    public static synchronized FetcServer get() {
        Object app = RuntimeEnvironment.getApplication();
        if (s_server == null || app != s_app) {
            s_server = new FetcServer();
            s_app = app;
        }
        return s_server;
    }

    /** The server's whole state, for a test that sets up a case (a new version, an announcement, ...). */
    public JSONObject data() {
        return m_joData;
    }

    /** Mails and SMS the server has sent, oldest first: {To, Subject, Body}. */
    public JSONArray outbox() {
        return list(m_joData, "Outbox");
    }

    /** The code behind a check-code image, by its serial. */
    public String checkCode(String strSn) {
        return m_joData.optJSONObject("CheckCodes").optString(strSn, null);
    }

    /** The host opening a link of a mail the server sent (a sign-up, car e-mail or e-bill e-mail check); false for another link. */
    public synchronized boolean openLink(String strUrl) {
        return m_info.openLink(strUrl);
    }

    /** The host playing the bank's card page for a posted PaymentString: gives the page's redirect to the ResultUrl. */
    public String payOnBankPage(String strPaymentString, String strCardNo) {
        return m_pay.payOnBankPage(strPaymentString, strCardNo);
    }

    /** The host playing a bank's 3-D Secure page for a posted form (an ACS URL and its body): gives the TermUrl the page ends on. */
    public String passAcsPage(String strAcsUrl, String strPostBody) {
        synchronized (this) {
            return m_wallet.passAcsPage(strAcsUrl, strPostBody);
        }
    }

    /** A payload of the payment SDK from a caller of the library, for the wallet of a wallet account: the answer a native gives. */
    public String walletPayload(String strWalletAccount, String strPayload) {
        return serve(s -> s.m_wallet.libraryPayload(strWalletAccount, strPayload));
    }

    /** An in-app purchase payload of the payment SDK from a caller of the library, topping up a car: the answer a native gives. */
    public String walletPurchase(String strWalletAccount, String strCarNo, String strIDNo, String strPayload, int iAmount) {
        return serve(s -> s.m_wallet.libraryPurchase(strWalletAccount, strCarNo, strIDNo, strPayload, iAmount));
    }

    /**
     * Runs one call: its Content in a "0000" answer (with the Content's ErrorMsg, if any, as RtMsg), or
     * the error answer it failed with (a fault of the server's own is a 9999 server error). Never null.
     */
    static String serve(Function<FetcServer, JSONObject> call) {
        s_callsOut.incrementAndGet();
        try {
            return get().answer(call);
        } finally {
            s_callsOut.decrementAndGet();
        }
    }

    /** How many calls are being served now (the host waits for none before it calls the app idle). */
    public static int callsOut() {
        return s_callsOut.get();
    }

    private String answer(Function<FetcServer, JSONObject> call) {
        synchronized (this) {
            JSONObject joRet = new JSONObject();
            try {
                checkLibrary();
                JSONObject joContent = call.apply(this);
                put(joRet, "RtCode", "0000");
                put(joRet, "RtMsg", joContent.optString("ErrorMsg"));
                put(joRet, "Content", joContent);
            } catch (RuntimeException e) {
                String strKey = e instanceof Fail ? ((Fail) e).m_strKey : "ServerError";
                if (!(e instanceof Fail)) {
                    e.printStackTrace();
                }
                String[] arError = m_joData.optJSONObject("Errors").optString(strKey, "9999|" + strKey).split("\\|", 2);
                put(joRet, "RtCode", arError[0]);
                put(joRet, "RtMsg", arError[1]);
            }
            return joRet.toString();
        }
    }

    /**
     * The library's own checks before a request leaves the device (its data's Library): no network
     * (8999 with no message), the host not verified (8998), more requests in a minute than allowed (8997).
     */
    private void checkLibrary() {
        JSONObject joLibrary = m_joData.optJSONObject("Library");
        if (!joLibrary.optBoolean("Online", true)) {
            throw new Fail("Offline");
        }
        if (!joLibrary.optBoolean("HostVerified", true)) {
            throw new Fail("HostUnverified");
        }
        long lNow = Calendar.getInstance().getTimeInMillis();
        m_alRequestTimes.removeIf(lTime -> lNow - lTime > 60000);
        m_alRequestTimes.add(lNow);
        int iMax = joLibrary.optInt("MaxRequestsPerMinute");
        if (iMax > 0 && m_alRequestTimes.size() > iMax) {
            throw new Fail("RequestLimit");
        }
    }

    // ---- lookups shared by the desks ----

    JSONObject member(String strAccount) {
        JSONObject joMember = find(list(m_joData, "Members"), "Account", strAccount);
        if (joMember == null) {
            throw new Fail("NoAccount");
        }
        return joMember;
    }

    /** The member a token belongs to; a member token that is not (or no longer) valid answers 7777. */
    JSONObject memberByToken(String strToken) {
        for (JSONObject joMember : each(list(m_joData, "Members"))) {
            if (has(list(joMember, "Tokens"), strToken)) {
                return joMember;
            }
        }
        throw new Fail("TokenExpired");
    }

    /** The member behind a token and account (the account, when given, must be the token's). */
    JSONObject member(String strToken, String strAccount) {
        JSONObject joMember = memberByToken(strToken);
        if (!isEmpty(strAccount) && !strAccount.equalsIgnoreCase(joMember.optString("Account"))) {
            throw new Fail("TokenExpired");
        }
        return joMember;
    }

    JSONObject findCar(String strCarNo, String strIDNo) {
        for (JSONObject joCar : each(list(m_joData, "Cars"))) {
            if (joCar.optString("CarNumber").equalsIgnoreCase(strCarNo) && joCar.optString("IdNo").equalsIgnoreCase(strIDNo)) {
                return joCar;
            }
        }
        return null;
    }

    JSONObject car(String strCarNo, String strIDNo) {
        JSONObject joCar = findCar(strCarNo, strIDNo);
        if (joCar == null) {
            throw new Fail("NoCar");
        }
        return joCar;
    }

    /**
     * A car reached with a member's token (the car number and ID number are the credential) or with
     * the car's own request token (CarToken). A member token that is no longer valid answers 7777.
     */
    JSONObject car(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONObject joCar = car(strCarNo, strIDNo);
        if (isEmpty(strToken) || !has(list(joCar, "Tokens"), strToken)) {
            if (isEmpty(strToken) || !strToken.startsWith(MemberDesk.TOKEN_PREFIX)) {
                throw new Fail("CarTokenInvalid");
            }
            member(strToken, strAccount);
        }
        return joCar;
    }

    /** The car's request token, minted when it has none. */
    String carToken(JSONObject joCar) {
        JSONArray jaTokens = list(joCar, "Tokens");
        if (jaTokens.length() == 0) {
            jaTokens.put("CT" + code(10));
        }
        return jaTokens.optString(0);
    }

    JSONObject bank(String strBankID) {
        JSONObject joBank = find(list(m_joData, "Banks"), "code", strBankID);
        if (joBank == null) {
            throw new Fail("NoBank");
        }
        return joBank;
    }

    /** The bank whose card prefixes the card number (dashes left out) starts with, or null. */
    JSONObject bankOfCard(String strCardNo) {
        for (JSONObject joBank : each(list(m_joData, "Banks"))) {
            JSONArray jaPrefixes = list(joBank, "CardPrefixes");
            for (int i = 0; i < jaPrefixes.length(); i++) {
                if (strCardNo != null && strCardNo.replace("-", "").startsWith(jaPrefixes.optString(i))) {
                    return joBank;
                }
            }
        }
        return null;
    }

    void send(String strTo, String strSubject, String strBody) {
        outbox().put(obj("To", strTo, "Subject", strSubject, "Body", strBody));
    }

    String code(int iLen) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < iLen; i++) {
            sb.append(m_random.nextInt(10));
        }
        return sb.toString();
    }

    // ---- check codes: a 4-digit code kept by serial, drawn as a small PNG ----

    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001010010", "111101111101111", "111101111001111"};

    JSONObject newCheckCode() {
        String strSn = "SN" + code(8);
        String strCode = code(4);
        put(m_joData.optJSONObject("CheckCodes"), strSn, strCode);
        int iScale = 6;
        BufferedImage image = new BufferedImage(4 * 4 * iScale + iScale, 7 * iScale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int iDigitX = (x - iScale) / iScale;
                int iDigit = iDigitX / 4, iCol = iDigitX % 4, iRow = y / iScale - 1;
                boolean bInk = x >= iScale && iCol < 3 && iRow >= 0 && iRow < 5
                        && DIGITS[strCode.charAt(iDigit) - '0'].charAt(iRow * 3 + iCol) == '1';
                image.setRGB(x, y, bInk ? 0x1A3C8C : ((x * 7 + y * 13) % 17 == 0 ? 0xB0B0B0 : 0xF4F4F4));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return obj("CheckCodeImage", Base64.getEncoder().encodeToString(out.toByteArray()), "CheckCodeSn", strSn);
    }

    /** Checks a typed check code against the one kept for its serial. */
    void checkCheckCode(String strCode, String strSn) {
        if (isEmpty(strCode) || !strCode.equalsIgnoreCase(checkCode(strSn))) {
            throw new Fail("WrongCheckCode");
        }
    }

    // ---- small helpers ----

    static Calendar cal(int iDay, String strTime) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, iDay);
        String[] arTime = (isEmpty(strTime) ? "00:00" : strTime).split(":");
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arTime[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(arTime[1]));
        cal.set(Calendar.SECOND, arTime.length > 2 ? Integer.parseInt(arTime[2]) : 0);
        return cal;
    }

    /** The date of a day (days from today) in a pattern, e.g. day(-3, "yyyy-MM-dd"). */
    static String day(int iDay, String strPattern) {
        return format(cal(iDay, null), strPattern);
    }

    static String format(Calendar cal, String strPattern) {
        return new SimpleDateFormat(strPattern, Locale.US).format(cal.getTime());
    }

    static String now(String strPattern) {
        return format(Calendar.getInstance(), strPattern);
    }

    static boolean inMonth(int iDay, int iYear, int iMonth) {
        Calendar cal = cal(iDay, null);
        return cal.get(Calendar.YEAR) == iYear && cal.get(Calendar.MONTH) + 1 == iMonth;
    }

    /** The day (days from today) of a "yyyy-MM-dd" date. */
    static int dayOf(String strDate) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(strDate));
            Calendar today = cal(0, null);
            return (int) Math.round((cal.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        } catch (Exception e) {
            throw new Fail("NoData");
        }
    }

    static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    static boolean isEmail(String str) {
        return str != null && str.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isMobile(String str) {
        return str != null && str.matches("09\\d{8}");
    }

    static JSONObject put(JSONObject jo, String strKey, Object value) {
        try {
            return jo.put(strKey, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new object from key, value pairs. */
    static JSONObject obj(Object... arKeyValue) {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < arKeyValue.length; i += 2) {
            put(jo, (String) arKeyValue[i], arKeyValue[i + 1]);
        }
        return jo;
    }

    /** The array under a key, created empty when missing. */
    static JSONArray list(JSONObject jo, String strKey) {
        JSONArray ja = jo.optJSONArray(strKey);
        if (ja == null) {
            ja = new JSONArray();
            put(jo, strKey, ja);
        }
        return ja;
    }

    static List<JSONObject> each(JSONArray ja) {
        List<JSONObject> al = new ArrayList<>();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            al.add(ja.optJSONObject(i));
        }
        return al;
    }

    static JSONObject find(JSONArray ja, String strKey, String strValue) {
        for (JSONObject jo : each(ja)) {
            if (jo.optString(strKey).equalsIgnoreCase(strValue)) {
                return jo;
            }
        }
        return null;
    }

    static boolean has(JSONArray ja, String strValue) {
        for (int i = 0; ja != null && i < ja.length(); i++) {
            if (ja.optString(i).equalsIgnoreCase(strValue)) {
                return true;
            }
        }
        return false;
    }

    /** Copies the listed keys that the source has. */
    static JSONObject copy(JSONObject joFrom, JSONObject joTo, String... arKey) {
        for (String strKey : arKey) {
            if (joFrom.has(strKey)) {
                put(joTo, strKey, joFrom.opt(strKey));
            }
        }
        return joTo;
    }

    static String base64(String str) {
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }
}
