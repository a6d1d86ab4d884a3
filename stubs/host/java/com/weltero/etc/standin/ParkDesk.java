// Stand-in server desk (see FetcServer): e-parking (qualification, the banks to apply with, its parking
// records and what is owed) and street parking (its service per vendor and its charges).
package com.weltero.etc.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.weltero.etc.standin.FetcServer.*;

class ParkDesk {
    private final FetcServer m_server;

    ParkDesk(FetcServer server) {
        m_server = server;
    }

    /**
     * A car qualifies when it is an eTag car in good standing, not blacklisted, owing nothing and
     * not yet in the service. AccountStatus "00": no bank account linked yet; "01": linked; "02":
     * its bank link is being changed.
     */
    JSONObject qualification(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        JSONObject joSums = new JSONObject();
        m_server.m_ledger.sums(joCar, joSums);
        String strFail = null;
        if (!Ledger.isETag(joCar)) {
            strFail = "智慧停車服務僅提供 eTag 儲值帳戶申辦";
        } else if (joCar.optBoolean("IsAccountLock") || joSums.optInt("CarStatus") == 1) {
            strFail = "此車輛帳戶停權中，暫無法申辦";
        } else if (joCar.optInt("IsBlacklistOfO") != 0) {
            strFail = "此車輛目前無法申辦智慧停車服務，詳情請聯絡客服";
        } else if (joCar.optInt("IsEParking") == 1) {
            strFail = "此車輛已申辦智慧停車服務";
        } else if (joSums.optInt("IsOwe") == 1) {
            strFail = "此車輛尚有欠費，請繳清後再申辦";
        }
        if (strFail != null) {
            return obj("IsAvailable", "0", "FailTitle", "不符合申辦資格", "FailDescription", strFail);
        }
        String strApplyToken = "EPK" + m_server.code(10);
        list(m_server.m_joData, "EParkingApplies").put(obj("Token", strApplyToken, "CarNumber", joCar.optString("CarNumber"),
                "IdNo", joCar.optString("IdNo"), "Status", "Qualified"));
        String strAcl = joCar.optString("AclBank");
        int iBankee = joCar.optInt("BankeeSetting");
        JSONArray jaBanks = new JSONArray();
        for (JSONObject joBank : each(list(m_server.m_joData, "Banks"))) {
            if (joBank.optBoolean("EParking")) {
                jaBanks.put(bankInfo(joBank));
            }
        }
        return obj("IsAvailable", "1", "Token", strApplyToken, "AccountStatus", isEmpty(strAcl) ? "00" : (iBankee == 2 || iBankee == 3 ? "02" : "01"),
                "FailTitle", "", "FailDescription", "", "AvailableBanks", jaBanks);
    }

    private static JSONObject bankInfo(JSONObject joBank) {
        return copy(joBank, obj("AclBankId", joBank.optString("code"), "AclBankName", joBank.optString("name")),
                "AclBankUrl", "AclBankPromotions", "BankVersion", "BankLink", "Type", "Email", "EmailTitle", "PdfUrl");
    }

    JSONObject bankInfo(String strToken, String strAccount, String strBankID) {
        return bankInfo(m_server.bank(strBankID));
    }

    /** The signed application sent with a qualification's token: the car joins e-parking with that bank. */
    JSONObject register(String strApplyToken, String strFileContent, String strBankID, String strClientID) {
        JSONObject joApply = find(list(m_server.m_joData, "EParkingApplies"), "Token", strApplyToken);
        if (joApply == null || !"Qualified".equals(joApply.optString("Status"))) {
            throw new Fail("NoData");
        }
        JSONObject joBank = m_server.bank(strBankID);
        JSONObject joCar = m_server.findCar(joApply.optString("CarNumber"), joApply.optString("IdNo"));
        put(joApply, "Status", "Registered");
        put(joApply, "BankId", strBankID);
        put(joCar, "IsEParking", 1);
        put(joCar, "IsEParkingBill", 1);
        put(joCar, "EParkingAccBank", joBank.optString("name"));
        put(joCar, "AclBank", strBankID);
        return obj("Status", 1);
    }

    JSONObject service(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        return copy(joCar, obj("CarNumber", joCar.optString("CarNumber"), "IdNo", joCar.optString("IdNo")),
                "IsEParking", "IsEParkingBill", "EParkingAccBank");
    }

    /** A parking record is owed when its charge day has passed without the charge going through. */
    private static boolean isOwed(JSONObject joParking) {
        return joParking.optInt("ChargeDay") < 0 && !joParking.optBoolean("Charged") && joParking.optInt("CancelStatus") == 0;
    }

    private static JSONObject parkingRow(JSONObject joParking) {
        int iDay = joParking.optInt("Day");
        return obj("ServiceCode", joParking.optString("Code"), "TransactionSeq", joParking.optString("Seq"), "Channel", joParking.optString("Channel"),
                "ArriveTime", day(iDay, "yyyy-MM-dd") + "T" + joParking.optString("Arrive") + ":00",
                "DepartTime", day(joParking.optInt("DepartDay", iDay), "yyyy-MM-dd") + "T" + joParking.optString("Depart") + ":00",
                "Price", joParking.optInt("Price"), "IsBankeeOwe", isOwed(joParking), "EstimateChargeDate", day(joParking.optInt("ChargeDay"), "yyyy-MM-dd") + "T00:00:00",
                "BillBankId", joParking.optString("Bank"), "IsEvPrice", joParking.optBoolean("IsEvPrice"), "CancelStatus", joParking.optInt("CancelStatus"));
    }

    JSONObject debits(String strToken, String strAccount, String strCarNo, String strIDNo, int iYear, int iMonth) {
        JSONArray ja = new JSONArray();
        for (JSONObject joParking : each(list(m_server.car(strToken, strAccount, strCarNo, strIDNo), "Parking"))) {
            if (inMonth(joParking.optInt("Day"), iYear, iMonth)) {
                ja.put(parkingRow(joParking));
            }
        }
        return obj("ParkingList", ja);
    }

    JSONObject owed(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONArray ja = new JSONArray();
        int iOwe = 0;
        for (JSONObject joParking : each(list(m_server.car(strToken, strAccount, strCarNo, strIDNo), "Parking"))) {
            if (isOwed(joParking)) {
                JSONObject joRow = parkingRow(joParking);
                ja.put(copy(joRow, new JSONObject(), "Price", "ArriveTime", "DepartTime"));
                iOwe += joParking.optInt("Price");
            }
        }
        return obj("EPKOweAmount", iOwe, "ParkingList", ja);
    }

    // ---- street parking: vendor Status 1 verified, 2 verifying, 3 rejected, 4 cancelling, 5 cancelled ----

    /** ApplyStatus 0: never applied; 1: in service with a vendor; 2: being verified; 3: rejected or cancelled everywhere. */
    JSONObject roadService(String strToken, String strAccount, String strCarNo, String strIDNo) {
        JSONArray jaVendors = list(m_server.car(strToken, strAccount, strCarNo, strIDNo), "RoadVendors");
        int iApply = jaVendors.length() == 0 ? 0 : 3;
        for (JSONObject joVendor : each(jaVendors)) {
            int iStatus = joVendor.optInt("Status");
            iApply = (iStatus == 1 || iStatus == 4) ? 1 : (iStatus == 2 && iApply != 1 ? 2 : iApply);
        }
        return obj("ApplyStatus", iApply, "VendorList", jaVendors);
    }

    /** Applies again where a vendor rejected or cancelled the service: verifying again. */
    JSONObject reapplyRoad(String strToken, String strAccount, String strCarNo, String strIDNo, String strProviderID, String strPhone) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        JSONObject joVendor = find(list(joCar, "RoadVendors"), "ProviderID", strProviderID);
        if (joVendor == null || (joVendor.optInt("Status") != 3 && joVendor.optInt("Status") != 5)) {
            throw new Fail("RoadNoReapply");
        }
        put(joVendor, "Status", 2);
        return roadService(strToken, strAccount, strCarNo, strIDNo);
    }

    /** Street-parking charges of a month: Status 0 pending, 1 deducted, 2 failed, 3 cancelled. */
    JSONObject roadCharges(String strToken, String strAccount, String strCarNo, String strIDNo, int iYear, int iMonth) {
        JSONArray ja = new JSONArray();
        for (JSONObject joCharge : each(list(m_server.car(strToken, strAccount, strCarNo, strIDNo), "RoadCharges"))) {
            int iDay = joCharge.optInt("Day");
            if (inMonth(iDay, iYear, iMonth)) {
                ja.put(obj("TransactionSeq", joCharge.optString("Seq"), "Vendor", joCharge.optString("Vendor"), "Price", "" + joCharge.optInt("Price"),
                        "Status", joCharge.optInt("Status"), "ArriveTime", day(iDay, "yyyy-MM-dd") + " " + joCharge.optString("Arrive") + ":00",
                        "DepartTime", day(iDay, "yyyy-MM-dd") + " " + joCharge.optString("Depart") + ":00",
                        "TransactionTime", day(iDay, "yyyy-MM-dd") + " " + joCharge.optString("Depart") + ":00",
                        "ExpectedDate", day(joCharge.optInt("ExpectedDay"), "yyyy-MM-dd"), "DueDate", day(joCharge.optInt("DueDay"), "yyyy-MM-dd")));
            }
        }
        return obj("DataList", ja);
    }
}
