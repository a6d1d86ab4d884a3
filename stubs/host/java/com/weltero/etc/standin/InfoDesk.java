// Stand-in server desk (see FetcServer): app versions, devices with their ClientId, push settings and
// cars, reference data, the announcement, messages and push clicks, service locations, e-bill files
// (a password-protected PDF made here with pdfbox-android) and the links of the mails the server sends.
package com.weltero.etc.standin;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.weltero.etc.datatype.CarAndIDNo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.weltero.etc.standin.FetcServer.*;

class InfoDesk {
    private static final String LINK_URL = "https://www.toll-service.example/verify?code=";

    private final FetcServer m_server;

    InfoDesk(FetcServer server) {
        m_server = server;
    }

    /** IsNewVersion when the app is older than the latest version, IsTradesVersion when older than the minimum one. */
    JSONObject version(String strAppName, String strVersion) {
        JSONObject joVersions = m_server.m_joData.optJSONObject("AppVersions");
        return obj("IsNewVersion", compare(strVersion, joVersions.optString("Latest")) < 0 ? 1 : 0,
                "IsTradesVersion", compare(strVersion, joVersions.optString("Minimum")) < 0 ? 1 : 0);
    }

    private static int compare(String strA, String strB) {
        String[] arA = strA.split("\\."), arB = strB.split("\\.");
        for (int i = 0; i < Math.max(arA.length, arB.length); i++) {
            int iA = i < arA.length ? Integer.parseInt("0" + arA[i].replaceFirst("\\D.*", "")) : 0;
            int iB = i < arB.length ? Integer.parseInt("0" + arB[i].replaceFirst("\\D.*", "")) : 0;
            if (iA != iB) {
                return Integer.compare(iA, iB);
            }
        }
        return 0;
    }

    private JSONObject device(String strKey, String strValue) {
        return find(list(m_server.m_joData, "Devices"), strKey, strValue);
    }

    /** Records the device and its push token; gives its ClientId. */
    JSONObject updateToken(String strAppName, String strAppVer, String strFcmToken, String strOsVer, String strModel,
                           String strVendor, String strUserID, String strAndroidID, String strDeviceID) {
        JSONObject joDevice = deviceOf(strDeviceID);
        if (isEmpty(joDevice.optString("ClientId"))) {
            put(joDevice, "ClientId", "CID" + m_server.code(10));
            put(joDevice, "AcceptRatingPush", 1);
            put(joDevice, "AcceptServicePush", 1);
        }
        JSONObject joInfo = obj("FcmToken", strFcmToken, "AppVersion", strAppVer, "OsVersion", strOsVer, "Model", strModel,
                "Vendor", strVendor, "AndroidId", strAndroidID);
        joInfo.keys().forEachRemaining(strKey -> put(joDevice, strKey, joInfo.opt(strKey)));
        return obj("ClientId", joDevice.optString("ClientId"));
    }

    private JSONObject deviceOf(String strDeviceID) {
        JSONObject joDevice = device("DeviceId", strDeviceID);
        if (joDevice == null) {
            joDevice = obj("DeviceId", strDeviceID);
            list(m_server.m_joData, "Devices").put(joDevice);
        }
        return joDevice;
    }

    private JSONObject client(String strClientID) {
        JSONObject joDevice = isEmpty(strClientID) ? null : device("ClientId", strClientID);
        if (joDevice == null) {
            throw new Fail("NoClient");
        }
        return joDevice;
    }

    /** The member whose pushes go to this ClientId ("" after logout). */
    void bindClient(String strClientID, String strAccount) {
        JSONObject joDevice = isEmpty(strClientID) ? null : device("ClientId", strClientID);
        if (joDevice != null) {
            put(joDevice, "Account", strAccount);
        }
    }

    JSONObject deviceCars(String strDeviceID, CarAndIDNo[] arCars) {
        put(deviceOf(strDeviceID), "Cars", carList(arCars));
        return obj("Status", 1);
    }

    private static JSONArray carList(CarAndIDNo[] arCars) {
        JSONArray ja = new JSONArray();
        for (CarAndIDNo car : arCars == null ? new CarAndIDNo[0] : arCars) {
            ja.put(car.getCarNo() + "@" + car.getIDNo());
        }
        return ja;
    }

    JSONObject pushSetting(String strClientID) {
        JSONObject joDevice = client(strClientID);
        return obj("IsAcceptRatingPush", joDevice.optInt("AcceptRatingPush"), "IsAcceptServicePush", joDevice.optInt("AcceptServicePush"));
    }

    JSONObject updatePushSetting(String strClientID, boolean bAcceptOtherPush, boolean bAcceptRatingPush) {
        JSONObject joDevice = client(strClientID);
        put(joDevice, "AcceptServicePush", bAcceptOtherPush ? 1 : 0);
        put(joDevice, "AcceptRatingPush", bAcceptRatingPush ? 1 : 0);
        return pushSetting(strClientID);
    }

    JSONObject refData() {
        return m_server.m_joData.optJSONObject("RefData");
    }

    /** Status 0 while today is within the announcement's days. */
    JSONObject announcement() {
        JSONObject jo = m_server.m_joData.optJSONObject("Announcement");
        boolean bActive = jo.optInt("FromDay") <= 0 && 0 <= jo.optInt("ToDay");
        return obj("Status", bActive ? 0 : 1, "AnnounceType", jo.optString("Type"), "AnnounceVersion", jo.optString("Version"),
                "AnnounceUrl", jo.optString("Url"), "AnnounceContent", base64(jo.optString("Html")));
    }

    // ---- messages: to everyone, to a member, or about a car; SendType 1 ETC service, 0 other services ----

    /** The messages of a send type (or of both, for -1) that concern everyone, the given cars or the token's member; newest first. */
    JSONObject messages(String strToken, String strAccount, String strDeviceID, int iSendType, CarAndIDNo[] arCars) {
        String strMember = isEmpty(strAccount) ? "" : m_server.member(strToken, strAccount).optString("Account");
        JSONArray jaCars = carList(arCars);
        List<JSONObject> al = new ArrayList<>();
        for (JSONObject joMsg : each(list(m_server.m_joData, "Messages"))) {
            String strCar = joMsg.optString("CarNumber") + "@" + joMsg.optString("IdNo");
            boolean bForMe = joMsg.has("CarNumber") ? has(jaCars, strCar)
                    : (!joMsg.has("Account") || joMsg.optString("Account").equalsIgnoreCase(strMember) && !isEmpty(strMember));
            if (bForMe && (iSendType < 0 || joMsg.optInt("SendType") == iSendType)) {
                al.add(joMsg);
            }
        }
        al.sort(Comparator.comparing((JSONObject jo) -> jo.optInt("Day") * 10000 + jo.optInt("MessageID")).reversed());
        JSONArray ja = new JSONArray();
        for (JSONObject joMsg : al) {
            JSONObject joRow = copy(joMsg, new JSONObject(), "MessageID", "CarNumber", "IdNo", "MessageTitle", "MessageType",
                    "MessageUrl", "SendType", "ExtraData");
            ja.put(put(joRow, "MessageDate", day(joMsg.optInt("Day"), "yyyy-MM-dd") + " " + joMsg.optString("Time", "09:00") + ":00"));
        }
        return obj("MessageList", ja);
    }

    JSONObject serviceMessages(String strToken, String strAccount) {
        return messages(strToken, strAccount, "", 0, null);
    }

    JSONObject messageDetail(int iMsgID) {
        JSONObject joMsg = find(list(m_server.m_joData, "Messages"), "MessageID", "" + iMsgID);
        if (joMsg == null || !joMsg.has("Html")) {
            throw new Fail("NoData");
        }
        return obj("Status", 0, "MessageContent", base64(joMsg.optString("Html")));
    }

    /** A personal message opened on a device: Status 1 the first time, 2 after. */
    JSONObject messageClick(int iMsgID, String strClientID) {
        JSONObject joMsg = find(list(m_server.m_joData, "Messages"), "MessageID", "" + iMsgID);
        if (joMsg == null) {
            throw new Fail("NoData");
        }
        JSONArray jaClicks = list(joMsg, "ClickedBy");
        boolean bFirst = !has(jaClicks, strClientID);
        if (bFirst) {
            jaClicks.put(strClientID);
        }
        return obj("Status", bFirst ? 1 : 2);
    }

    /** A push notification opened, by the LogIndex it was sent with: Status 1 the first time, 2 after. */
    JSONObject pushClick(int iLogIndex) {
        JSONObject joPush = find(list(m_server.m_joData, "PushLogs"), "LogIndex", "" + iLogIndex);
        if (joPush == null) {
            throw new Fail("NoData");
        }
        boolean bFirst = !joPush.optBoolean("Clicked");
        put(joPush, "Clicked", true);
        return obj("Status", bFirst ? 1 : 2);
    }

    // ---- service locations ----

    /** The ten locations nearest to the given point, nearest first. */
    JSONObject locationsNear(String strAccount, String strLat, String strLon) {
        List<JSONObject> al = new ArrayList<>();
        for (JSONObject joLoc : each(list(m_server.m_joData, "ServiceLocations"))) {
            al.add(location(joLoc, strLat, strLon));
        }
        al.sort(Comparator.comparingDouble(jo -> jo.optDouble("Distance")));
        return obj("ServiceLocationList", new JSONArray(al.subList(0, Math.min(10, al.size()))));
    }

    JSONObject locationsByCity(String strAccount, String strLat, String strLon) {
        JSONArray jaCities = list(m_server.m_joData, "Cities"), jaByCity = new JSONArray();
        for (int i = 0; i < jaCities.length(); i++) {
            JSONArray jaLocs = new JSONArray();
            for (JSONObject joLoc : each(list(m_server.m_joData, "ServiceLocations"))) {
                if (joLoc.optString("City").equals(jaCities.optString(i))) {
                    jaLocs.put(location(joLoc, strLat, strLon));
                }
            }
            jaByCity.put(obj("City", jaCities.optString(i), "CityServiceLocationList", jaLocs));
        }
        return obj("CityList", jaCities, "ServiceLocationList", jaByCity);
    }

    private static JSONObject location(JSONObject joLoc, String strLat, String strLon) {
        JSONObject jo = copy(joLoc, new JSONObject(), "Name", "City", "Address", "AddressName", "IsRegularChain", "Latitude",
                "Longitude", "Phone", "ServiceTime", "Remark");
        JSONArray jaServices = new JSONArray();
        for (int i = 0; i < list(joLoc, "Services").length(); i++) {
            jaServices.put(obj("ServiceName", list(joLoc, "Services").optString(i)));
        }
        put(jo, "ServiceList", jaServices);
        if (joLoc.has("PauseFromDay")) {
            put(jo, "PauseStartTime", day(joLoc.optInt("PauseFromDay"), "yyyy-MM-dd") + " 00:00");
            put(jo, "PauseEndTime", day(joLoc.optInt("PauseToDay"), "yyyy-MM-dd") + " 23:59");
        }
        try {
            double dLat1 = Math.toRadians(Double.parseDouble(strLat)), dLat2 = Math.toRadians(joLoc.optDouble("Latitude"));
            double dDLon = Math.toRadians(joLoc.optDouble("Longitude") - Double.parseDouble(strLon));
            double dA = Math.pow(Math.sin((dLat2 - dLat1) / 2), 2) + Math.cos(dLat1) * Math.cos(dLat2) * Math.pow(Math.sin(dDLon / 2), 2);
            put(jo, "Distance", String.format(Locale.US, "%.2f", 6371 * 2 * Math.asin(Math.sqrt(dA))));
        } catch (RuntimeException e) {
            put(jo, "Distance", "");
        }
        return jo;
    }

    // ---- e-bill files: the bill's statement as a PDF opened by the car's ID number ----

    JSONObject ebillFile(String strToken, String strAccount, String strCarNo, String strIDNo, String strPdfLoc) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        JSONObject joEbill = find(list(joCar, "Ebills"), "Path", strPdfLoc);
        if (joEbill == null) {
            throw new Fail("NoData");
        }
        Ledger.Book book = m_server.m_ledger.book(joCar);
        JSONObject joBill = find(list(joCar, "Bills"), "BillNumber", joEbill.optString("BillNumber"));
        if (joBill == null) {
            throw new Fail("NoData");
        }
        String[] arLines = {"ETC e-Bill", "Car: " + joCar.optString("CarNumber"), "Bill: " + joBill.optString("BillNumber"),
                "Period: " + day(joBill.optInt("FromDay"), "yyyy/MM/dd") + " - " + day(joBill.optInt("ToDay"), "yyyy/MM/dd"),
                "Due: " + day(joBill.optInt("DueDay"), "yyyy/MM/dd"), "Amount: NT$ " + book.billAmt(joBill),
                "Paid: " + (book.m_setPaidBills.contains(joBill.optString("BillNumber")) ? "yes" : "no")};
        return obj("EbillFile", Base64.getEncoder().encodeToString(pdf(arLines, joCar.optString("IdNo").toUpperCase())));
    }

    /** A one-page PDF encrypted with pdfbox-android's standard security handler (RC4, 40-bit), opened by the user password. */
    static byte[] pdf(String[] arLines, String strUserPwd) {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());   // Helvetica's metrics are in pdfbox-android's assets
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 14);
                text.newLineAtOffset(50, 780);
                text.setLeading(20);
                for (String strLine : arLines) {
                    text.newLine();
                    text.showText(strLine);
                }
                text.endText();
            }
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner" + strUserPwd, strUserPwd, new AccessPermission(-44));  // print and copy
            policy.setEncryptionKeyLength(40);
            doc.protect(policy);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- links in the server's mails ----

    String newMailLink(String strKind, String strKey) {
        String strCode = m_server.code(12);
        list(m_server.m_joData, "MailLinks").put(obj("Code", strCode, "Kind", strKind, "Key", strKey));
        return LINK_URL + strCode;
    }

    /** Opening a mail's link: checks a member's sign-up mail, a car's contact e-mail or its e-bill e-mail. */
    boolean openLink(String strUrl) {
        JSONObject joLink = strUrl.startsWith(LINK_URL) ? find(list(m_server.m_joData, "MailLinks"), "Code", strUrl.substring(LINK_URL.length())) : null;
        if (joLink == null) {
            return false;
        }
        String[] arKey = joLink.optString("Key").split("@");
        switch (joLink.optString("Kind")) {
            case "Member":
                put(m_server.member(arKey[0]), "Verified", true);
                break;
            case "CarEmail":
                put(m_server.findCar(arKey[0], arKey[1]), "EmailVerified", true);
                break;
            default:
                put(m_server.findCar(arKey[0], arKey[1]), "EbillStatus", 2);
        }
        return true;
    }
}
