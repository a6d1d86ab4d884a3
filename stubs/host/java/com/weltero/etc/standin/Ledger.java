// Stand-in server desk (see FetcServer): a car's records read as one ledger. A trip's fee comes from its
// gantries (rate by car type, the first 20 km of a day free); top-ups credit the stored balance; an
// eTag car's past trips are debited from it in time order (a trip the balance can't cover stays owed);
// a billing car's trips are owed through its bills; today's trips are pending; payments settle bills
// and owed trips. The car card, the record lists and their details all come from this one reading.
package com.weltero.etc.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.weltero.etc.standin.FetcServer.*;

class Ledger {
    private static final double FREE_KM_PER_DAY = 20;
    private static final String[] ETAG_STATUS = {"待扣款", "餘額不足", "已扣款", "已繳費"};
    private static final String[] ETAG_STATUS_DESC = {"通行費將自儲值帳戶扣款", "儲值餘額不足未能扣款，請儘速繳納", "已自儲值帳戶扣款", "已完成繳費"};
    private static final String[] BILL_STATUS = {"未出帳", "待繳費", "已扣款", "已繳費"};
    private static final String[] BILL_STATUS_DESC = {"尚未出帳", "請於繳費期限前繳納", "已扣款", "已完成繳費"};

    private final FetcServer m_server;

    Ledger(FetcServer server) {
        m_server = server;
    }

    /** One trip as the ledger reads it. */
    static class Trip {
        JSONObject m_jo;
        int m_iDay;
        double m_dKm, m_dList, m_dBasic;
        int m_iAmt, m_iStatus;
        JSONObject m_joBill;
    }

    /** A car's ledger: its trips, bills, balance days and sums. */
    static class Book {
        JSONObject m_joCar;
        boolean m_bETag;
        List<Trip> m_alTrips = new ArrayList<>();
        List<JSONObject> m_alDays = new ArrayList<>();  // balance days, oldest first
        Set<String> m_setPaidBills = new HashSet<>(), m_setPaidCharges = new HashSet<>();
        int m_iBalance, m_iPending, m_iNonDebit, m_iOwe;
        boolean m_bOverdue;

        Trip trip(String strID) {
            for (Trip trip : m_alTrips) {
                if (trip.m_jo.optString("Id").equalsIgnoreCase(strID)) {
                    return trip;
                }
            }
            throw new Fail("NoData");
        }

        int billAmt(JSONObject joBill) {
            int iAmt = 0;
            for (Trip trip : m_alTrips) {
                iAmt += trip.m_joBill == joBill ? trip.m_iAmt : 0;
            }
            return iAmt;
        }

        /** A bill's amount with its handling fee once it is past due on the given day. */
        int billDue(JSONObject joBill, int iOnDay) {
            return billAmt(joBill) + (joBill.optInt("DueDay") < iOnDay ? joBill.optInt("Fee") : 0);
        }

        int paymentAmt(JSONObject joPayment) {
            int iAmt = joPayment.optInt("Fee") - joPayment.optInt("Discount");
            JSONArray jaBills = list(joPayment, "Bills"), jaCharges = list(joPayment, "Charges");
            for (int i = 0; i < jaBills.length(); i++) {
                iAmt += billDue(find(list(m_joCar, "Bills"), "BillNumber", jaBills.optString(i)), joPayment.optInt("Day"));
            }
            for (int i = 0; i < jaCharges.length(); i++) {
                iAmt += trip(jaCharges.optString(i)).m_iAmt;
            }
            return iAmt;
        }

        List<JSONObject> unpaidBills() {
            List<JSONObject> al = new ArrayList<>();
            for (JSONObject joBill : each(list(m_joCar, "Bills"))) {
                if (!m_setPaidBills.contains(joBill.optString("BillNumber"))) {
                    al.add(joBill);
                }
            }
            return al;
        }

        /** Owed trips outside any bill (section A of the owed detail). */
        List<Trip> owedCharges() {
            List<Trip> al = new ArrayList<>();
            for (Trip trip : m_alTrips) {
                if (trip.m_iStatus == 1 && trip.m_joBill == null) {
                    al.add(trip);
                }
            }
            return al;
        }
    }

    static boolean isETag(JSONObject joCar) {
        return "EPT".contains(joCar.optString("IdentityId", "-").toUpperCase());
    }

    private static double rate(JSONObject joCar) {
        int iType = joCar.optInt("CarType", 3);
        return iType == 5 ? 1.8 : (iType == 4 ? 1.5 : 1.2);
    }

    static double round1(double d) {
        return BigDecimal.valueOf(d).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    private static String key(JSONObject jo) {
        return String.format(Locale.US, "%06d %s", jo.optInt("Day") + 100000, jo.optString("Time"));
    }

    Book book(JSONObject joCar) {
        Book book = new Book();
        book.m_joCar = joCar;
        book.m_bETag = isETag(joCar);
        for (JSONObject joPayment : each(list(joCar, "Payments"))) {
            JSONArray jaBills = list(joPayment, "Bills"), jaCharges = list(joPayment, "Charges");
            for (int i = 0; i < jaBills.length(); i++) {
                book.m_setPaidBills.add(jaBills.optString(i));
            }
            for (int i = 0; i < jaCharges.length(); i++) {
                book.m_setPaidCharges.add(jaCharges.optString(i));
            }
        }
        // trips in time order, each priced from its gantries
        List<JSONObject> alEvents = new ArrayList<>(each(list(joCar, "Trips")));
        alEvents.sort(Comparator.comparing(Ledger::key));
        Map<Integer, Double> mapDayKm = new HashMap<>();
        Map<JSONObject, Trip> mapTrips = new HashMap<>();
        double dRate = rate(joCar);
        for (JSONObject joTrip : alEvents) {
            Trip trip = new Trip();
            trip.m_jo = joTrip;
            trip.m_iDay = joTrip.optInt("Day");
            for (JSONObject joGantry : gantries(joTrip)) {
                trip.m_dKm += joGantry.optDouble("Km");
                trip.m_dList += round1(joGantry.optDouble("Km") * dRate);
            }
            trip.m_dKm = round1(trip.m_dKm);
            trip.m_dList = round1(trip.m_dList);
            double dUsedKm = mapDayKm.getOrDefault(trip.m_iDay, 0.0);
            trip.m_dBasic = round1(Math.min(trip.m_dKm, Math.max(0, FREE_KM_PER_DAY - dUsedKm)) * dRate);
            mapDayKm.put(trip.m_iDay, dUsedKm + trip.m_dKm);
            trip.m_iAmt = (int) Math.round(trip.m_dList - trip.m_dBasic);
            for (JSONObject joBill : each(list(joCar, "Bills"))) {
                if (joBill.optInt("FromDay") <= trip.m_iDay && trip.m_iDay <= joBill.optInt("ToDay")) {
                    trip.m_joBill = joBill;
                }
            }
            book.m_alTrips.add(trip);
            mapTrips.put(joTrip, trip);
        }
        // the stored balance, walked day by day
        alEvents.addAll(each(list(joCar, "TopUps")));
        alEvents.sort(Comparator.comparing(Ledger::key));
        JSONObject joDay = null;
        int iBalance = 0;
        for (JSONObject joEvent : alEvents) {
            Trip trip = mapTrips.get(joEvent);
            int iDay = joEvent.optInt("Day");
            int iCredit = 0, iDebit = 0;
            if (trip == null) {
                iCredit = creditOf(joEvent);
            } else if (iDay >= 0) {
                trip.m_iStatus = 0;
                book.m_iPending += trip.m_iAmt;
            } else if (trip.m_joBill != null) {
                trip.m_iStatus = book.m_setPaidBills.contains(trip.m_joBill.optString("BillNumber")) ? 3 : 1;
            } else if (book.m_setPaidCharges.contains(joEvent.optString("Id"))) {
                trip.m_iStatus = 3;
            } else if (book.m_bETag && iBalance >= trip.m_iAmt) {
                trip.m_iStatus = 2;
                iDebit = trip.m_iAmt;
            } else {
                trip.m_iStatus = 1;
                book.m_iNonDebit += trip.m_iAmt;
            }
            if (iCredit == 0 && iDebit == 0) {
                continue;
            }
            iBalance += iCredit - iDebit;
            if (joDay == null || !joDay.optString("BalanceDate").equals(day(iDay, "yyyy-MM-dd"))) {
                joDay = obj("BalanceDate", day(iDay, "yyyy-MM-dd"), "CreditAmount", 0, "DebitAmount", 0, "CreditCount", 0, "DebitCount", 0,
                        "CreditNameList", new JSONArray(), "DebitList", new JSONArray());
                book.m_alDays.add(joDay);
            }
            put(joDay, "AccountBalance", iBalance);
            if (iCredit != 0) {
                put(joDay, "CreditAmount", joDay.optInt("CreditAmount") + iCredit);
                put(joDay, "CreditCount", joDay.optInt("CreditCount") + 1);
                list(joDay, "CreditNameList").put(obj("CreditDate", day(iDay, "yyyy-MM-dd"), "ProviderName", joEvent.optString("Provider"),
                        "CreditWording", "儲值", "CreditAmt", iCredit, "AccTxTypeId", joEvent.optString("Type", "1"), "TxFormNo", joEvent.optString("Id")));
            } else {
                put(joDay, "DebitAmount", joDay.optInt("DebitAmount") + iDebit);
                put(joDay, "DebitCount", joDay.optInt("DebitCount") + 1);
                list(joDay, "DebitList").put(obj("TxTime", day(iDay, "yyyy-MM-dd") + " " + joEvent.optString("Time"), "TxNumber", joEvent.optString("Id"),
                        "StartDate", "", "EndDate", "", "DebitAmount", iDebit, "HandlingFee", 0, "AccTxTypeId", "11", "OntimeDiscount", 0));
            }
        }
        book.m_iBalance = iBalance;
        for (JSONObject joBill : book.unpaidBills()) {
            book.m_iOwe += book.billDue(joBill, 0);
            book.m_bOverdue |= joBill.optInt("DueDay") < 0;
        }
        return book;
    }

    /** What a top-up adds to the balance: an accepted or raised top-up (1, 4) credits, the others (cancelled, refunds) not. */
    private static int creditOf(JSONObject joTopUp) {
        int iStatus = joTopUp.optInt("Status", 1);
        return (iStatus == 1 || iStatus == 4) ? joTopUp.optInt("Amount") : 0;
    }

    private static List<JSONObject> gantries(JSONObject joTrip) {
        List<JSONObject> al = new ArrayList<>();
        JSONArray jaRoute = list(joTrip, "Route");
        for (int i = 0; i < jaRoute.length(); i++) {
            JSONArray jaGantry = jaRoute.optJSONArray(i);
            al.add(obj("Name", jaGantry.optString(0), "Km", jaGantry.optDouble(1)));
        }
        return al;
    }

    /** The sums the car card reads. */
    void sums(JSONObject joCar, JSONObject joRecord) {
        Book book = book(joCar);
        put(joRecord, "Balance", book.m_iBalance);
        put(joRecord, "TrialBalance", book.m_iBalance - book.m_iPending);
        put(joRecord, "OweAmt", book.m_iOwe);
        put(joRecord, "NoneDebitAmt", book.m_iNonDebit);
        put(joRecord, "IsOwe", book.m_iOwe + book.m_iNonDebit > 0 ? 1 : 0);
        put(joRecord, "IsOverDeadlineOwe", book.m_bOverdue ? 1 : 0);
        put(joRecord, "IsPaymentHistory", list(joCar, "Payments").length() > 0 ? 1 : 0);
        int iStatus = joCar.optInt("CarStatus");
        if (iStatus == 0) {
            iStatus = book.m_bOverdue ? 3 : (book.m_iBalance - book.m_iPending < 0 ? 5 : 0);
        }
        put(joRecord, "CarStatus", iStatus);
    }

    // ---- the record queries ----

    JSONObject balanceDays(String strToken, String strAccount, String strCarNo, String strIDNo, int iStart, int iLimit) {
        List<JSONObject> alDays = book(m_server.car(strToken, strAccount, strCarNo, strIDNo)).m_alDays;
        int iEnd = Math.max(0, alDays.size() - iStart);
        int iFrom = iLimit > 0 ? Math.max(0, iEnd - iLimit) : 0;
        return obj("BalanceRecordList", new JSONArray(alDays.subList(iFrom, iEnd)), "IsMore", iFrom > 0 ? 1 : 0);
    }

    JSONObject trips(String strToken, String strAccount, String strCarNo, String strIDNo, String strIdentity, int iYear, int iMonth) {
        Book book = book(m_server.car(strToken, strAccount, strCarNo, strIDNo));
        JSONArray ja = new JSONArray();
        for (int i = book.m_alTrips.size() - 1; i >= 0; i--) {
            Trip trip = book.m_alTrips.get(i);
            if (inMonth(trip.m_iDay, iYear, iMonth)) {
                ja.put(tripRow(book, trip));
            }
        }
        return obj("RatingInfoList", ja);
    }

    private JSONObject tripRow(Book book, Trip trip) {
        boolean bBill = !book.m_bETag || trip.m_joBill != null;
        String strRemark = trip.m_joBill == null ? "" : "帳單編號 " + trip.m_joBill.optString("BillNumber");
        return obj("RatingAmt", trip.m_iAmt, "Miles", trip.m_dKm, "StatusCode", trip.m_iStatus,
                "StatusMsg", (bBill ? BILL_STATUS : ETAG_STATUS)[trip.m_iStatus], "StatusDesc", (bBill ? BILL_STATUS_DESC : ETAG_STATUS_DESC)[trip.m_iStatus],
                "StatusRemark", strRemark, "SpecialRemark", "", "RatingDate", day(trip.m_iDay, "yyyy-MM-dd"), "TxBatchId", trip.m_jo.optString("Id"));
    }

    JSONObject tripDetail(String strToken, String strAccount, String strCarNo, String strIDNo, String strDate, String strTxBatchID) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        Book book = book(joCar);
        Trip trip = book.trip(strTxBatchID);
        double dRate = rate(joCar);
        JSONArray jaGantries = new JSONArray();
        List<JSONObject> alGantries = gantries(trip.m_jo);
        Calendar cal = cal(trip.m_iDay, trip.m_jo.optString("Time"));
        for (JSONObject joGantry : alGantries) {
            cal.add(Calendar.MINUTE, (int) Math.round(joGantry.optDouble("Km")));
            jaGantries.put(obj("GantryName", joGantry.optString("Name"), "TransactionTime", format(cal, "HH:mm:ss"),
                    "GantryMileage", joGantry.optDouble("Km"), "RegularPrice", round1(joGantry.optDouble("Km") * dRate)));
        }
        JSONObject joInfo = obj("BeginGantry", alGantries.get(0).optString("Name"), "EndGantry", alGantries.get(alGantries.size() - 1).optString("Name"),
                "TxBegingTime", trip.m_jo.optString("Time") + ":00", "TxEndTime", format(cal, "HH:mm:ss"), "ListAmt", trip.m_dList, "GantryList", jaGantries);
        return obj("RatingAmt", (double) trip.m_iAmt, "RatingDate", day(trip.m_iDay, "yyyy-MM-dd"), "IsNotOutOfAccount", trip.m_iStatus == 0 ? 1 : 0,
                "TotalListAmt", trip.m_dList, "LongDistDiscount", 0.0, "BasicDistDiscount", trip.m_dBasic,
                "OffsetDiscount", round1(trip.m_iAmt - (trip.m_dList - trip.m_dBasic)), "WriteOffDiscount", 0,
                "WriteOffAmt", trip.m_iStatus >= 2 ? trip.m_iAmt : 0, "RatingIdentityId", joCar.optString("IdentityId"),
                "RatingInfoList", new JSONArray().put(joInfo));
    }

    JSONObject topUps(String strToken, String strAccount, String strCarNo, String strIDNo, int iYear, int iMonth) {
        JSONObject joCar = m_server.car(strToken, strAccount, strCarNo, strIDNo);
        List<JSONObject> al = each(list(joCar, "TopUps"));
        al.sort(Comparator.comparing(Ledger::key));
        Collections.reverse(al);
        JSONArray ja = new JSONArray();
        for (JSONObject joTopUp : al) {
            if (inMonth(joTopUp.optInt("Day"), iYear, iMonth)) {
                ja.put(obj("Status", joTopUp.optInt("Status", 1), "CreditAmt", joTopUp.optInt("Amount"),
                        "CreditDate", day(joTopUp.optInt("Day"), "yyyy-MM-dd"), "CreditTime", joTopUp.optString("Time") + ":00",
                        "TxFormNo", joTopUp.optString("Id"), "RefundFrom", joTopUp.optString("RefundFrom"),
                        "ProviderName", joTopUp.optString("Provider"), "RefundItem", joTopUp.optString("RefundItem")));
            }
        }
        return obj("DataList", ja);
    }

    JSONObject payments(String strToken, String strAccount, String strCarNo, String strIDNo, int iYear, int iMonth) {
        Book book = book(m_server.car(strToken, strAccount, strCarNo, strIDNo));
        List<JSONObject> al = each(list(book.m_joCar, "Payments"));
        al.sort(Comparator.comparing(Ledger::key));
        Collections.reverse(al);
        JSONArray ja = new JSONArray();
        for (JSONObject joPayment : al) {
            if (inMonth(joPayment.optInt("Day"), iYear, iMonth)) {
                JSONArray jaBills = list(joPayment, "Bills");
                ja.put(obj("PaymentAmt", book.paymentAmt(joPayment), "PaymentDate", day(joPayment.optInt("Day"), "yyyy-MM-dd"),
                        "PaymentTime", joPayment.optString("Time") + ":00", "ProviderName", joPayment.optString("Provider"),
                        "PaymentAmtMsg", joPayment.optInt("Fee") > 0 ? "含手續費 " + joPayment.optInt("Fee") + " 元" : "",
                        "BillNumber", jaBills.length() > 0 ? jaBills.optString(0) : joPayment.optString("Id")));
            }
        }
        return obj("PaymentRecordList", ja);
    }

    JSONObject paymentDetail(String strToken, String strAccount, String strCarNo, String strIDNo, String strDate) {
        Book book = book(m_server.car(strToken, strAccount, strCarNo, strIDNo));
        int iDay = dayOf(strDate);
        JSONArray jaBills = new JSONArray(), jaCharges = new JSONArray();
        for (JSONObject joPayment : each(list(book.m_joCar, "Payments"))) {
            if (joPayment.optInt("Day") != iDay) {
                continue;
            }
            String strProvider = joPayment.optString("Provider");
            for (int i = 0; i < list(joPayment, "Bills").length(); i++) {
                JSONObject joBill = find(list(book.m_joCar, "Bills"), "BillNumber", list(joPayment, "Bills").optString(i));
                int iFee = book.billDue(joBill, iDay) - book.billAmt(joBill);
                jaBills.put(obj("DebitStartDate", day(joBill.optInt("FromDay"), "yyyy-MM-dd"), "DebitEndDate", day(joBill.optInt("ToDay"), "yyyy-MM-dd"),
                        "BillNumber", joBill.optString("BillNumber"), "ProviderName", strProvider, "PaymentAmt", book.billAmt(joBill) + iFee,
                        "OntimeDiscount", 0, "HandlingFee", iFee));
            }
            for (int i = 0; i < list(joPayment, "Charges").length(); i++) {
                Trip trip = book.trip(list(joPayment, "Charges").optString(i));
                jaCharges.put(obj("DebitStartDate", day(trip.m_iDay, "yyyy-MM-dd"), "DebitEndDate", day(trip.m_iDay, "yyyy-MM-dd"),
                        "BillNumber", trip.m_jo.optString("Id"), "ProviderName", strProvider, "PaymentAmt", trip.m_iAmt, "OntimeDiscount", 0, "HandlingFee", 0));
            }
        }
        if (jaBills.length() + jaCharges.length() == 0) {
            throw new Fail("NoData");
        }
        JSONArray jaSections = new JSONArray();
        if (jaBills.length() > 0) {
            jaSections.put(obj("SectionName", "帳單繳費", "SectionDataList", jaBills));
        }
        if (jaCharges.length() > 0) {
            jaSections.put(obj("SectionName", "通行費繳費", "SectionDataList", jaCharges));
        }
        return obj("PaymentDate", strDate, "SectionList", jaSections);
    }

    /** Owed: C overdue bills (with their fee), B bills not yet due, A owed trips outside bills; their total and numbers for the payment. */
    JSONObject oweDetail(String strToken, String strAccount, String strCarNo, String strIDNo) {
        Book book = book(m_server.car(strToken, strAccount, strCarNo, strIDNo));
        JSONArray jaC = new JSONArray(), jaB = new JSONArray(), jaA = new JSONArray();
        StringBuilder sbBills = new StringBuilder(), sbCharges = new StringBuilder();
        for (JSONObject joBill : book.unpaidBills()) {
            boolean bOverdue = joBill.optInt("DueDay") < 0;
            JSONObject joRow = obj("RealCycleBeginDate", day(joBill.optInt("FromDay"), "yyyy-MM-dd"), "RealCycleEndDate", day(joBill.optInt("ToDay"), "yyyy-MM-dd"),
                    "RealPeriodEndDate", day(joBill.optInt("DueDay"), "yyyy-MM-dd"), "BillNumber", joBill.optString("BillNumber"),
                    "OweAmt", book.billDue(joBill, 0), "IsFBPeriod", joBill.optInt("IsFBPeriod"));
            if (bOverdue) {
                jaC.put(put(joRow, "HandlingFee", joBill.optInt("Fee")));
            } else {
                jaB.put(joRow);
            }
            sbBills.append(sbBills.length() > 0 ? "," : "").append(joBill.optString("BillNumber"));
        }
        for (Trip trip : book.owedCharges()) {
            jaA.put(obj("TxDate", day(trip.m_iDay, "yyyy-MM-dd"), "OweAmt", trip.m_iAmt, "IsAccountDebit", book.m_bETag ? 1 : 0));
            sbCharges.append(sbCharges.length() > 0 ? "," : "").append(trip.m_jo.optString("Id"));
        }
        return obj("OweAmount", book.m_iOwe + book.m_iNonDebit, "CSectionList", jaC, "BSectionList", jaB, "ASectionList", jaA,
                "BillNoListString", sbBills.toString(), "ChargeNoListString", sbCharges.toString());
    }

    JSONObject billTrips(String strToken, String strAccount, String strCarNo, String strIDNo, String strBillNo) {
        Book book = book(m_server.car(strToken, strAccount, strCarNo, strIDNo));
        JSONObject joBill = find(list(book.m_joCar, "Bills"), "BillNumber", strBillNo);
        if (joBill == null) {
            throw new Fail("NoData");
        }
        JSONArray ja = new JSONArray();
        for (Trip trip : book.m_alTrips) {
            if (trip.m_joBill == joBill) {
                ja.put(obj("TxDate", day(trip.m_iDay, "yyyy-MM-dd"), "GantryMileage", trip.m_dKm, "RatingAmt", trip.m_iAmt));
            }
        }
        return obj("IsOverYear", joBill.optInt("ToDay") < -365 ? 1 : 0, "RatingInfoList", ja);
    }

    // ---- changes made by refills and payments ----

    JSONObject addTopUp(JSONObject joCar, int iAmount, String strProvider, String strType, String strWay) {
        JSONObject joTopUp = obj("Id", "R" + m_server.code(8), "Day", 0, "Time", now("HH:mm"), "Amount", iAmount,
                "Provider", strProvider, "Type", strType, "Way", strWay, "Status", 1);
        list(joCar, "TopUps").put(joTopUp);
        return joTopUp;
    }

    JSONObject addPayment(JSONObject joCar, String strProvider, JSONArray jaBills, JSONArray jaCharges, int iFee, int iDiscount) {
        JSONObject joPayment = obj("Id", "P" + m_server.code(8), "Day", 0, "Time", now("HH:mm"), "Provider", strProvider,
                "Bills", jaBills, "Charges", jaCharges, "Fee", iFee, "Discount", iDiscount);
        list(joCar, "Payments").put(joPayment);
        return joPayment;
    }
}
