/*
 * Builds the name-to-value maps that fill PDF form fields: one map for a refill record, one for a
 * payment record, and one per bank for an auto-refill application. The record builders stamp the
 * current date in two formats and join the transaction date and time. prepareBankData picks a
 * bank-specific builder by the selected bank's ID and passes in that bank's BankConfig for
 * promotion and seed codes. The bank builders share one pattern: split the car number at its
 * hyphen into two fields, spread IDs one character per field through addInput, and set fixed
 * integer 0 flags.
 */
package com.weltero.etc.datatype;

import android.content.Context;
import android.text.TextUtils;

import com.weltero.etc.R;
import com.weltero.etc.manager.BankConfigManager;
import com.weltero.etc.util.CalendarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class PdfDataMapping {
    /** 準備加值紀錄文件的資料 */
    public static HashMap<String, Object> prepareRefillRecord(Context context, CarInfo carInfo, RefillData refillData){
        // Keys follow the refill-record PDF field names. The print date and the stamp date both
        // come from the current time; the "-%s-" format wraps the dotted date string in hyphens to
        // make the stamp date.
        HashMap<String, Object> map = new HashMap<String, Object>();
        //依pdf 欄位名次放入資料
        String strPrintDate = CalendarUtil.calendarToString(Calendar.getInstance(), CalendarUtil.DATE_TYPE_YMD_SLASH);
        String strStampDate = String.format(Locale.getDefault(), "-%s-",
                CalendarUtil.calendarToString(Calendar.getInstance(), CalendarUtil.DATE_TYPE_YMD_DOT));

        // The date is reformatted from the YMD pattern to the slashed one. The time is appended
        // after a space only when that date is non-empty and the reformatted time is also
        // non-empty, so a missing date leaves the field an empty string even when a time exists.
        String refillTime = CalendarUtil.stringToFormatString(refillData.getDate(), CalendarUtil.DATE_TYPE_YMD, CalendarUtil.DATE_TYPE_YMD_SLASH);
        StringBuilder time = new StringBuilder();
        if(!TextUtils.isEmpty(refillTime)){
            time.append(refillTime);
            String formattedTime = CalendarUtil.stringToFormatString(refillData.getTime(), CalendarUtil.DATE_TYPE_HMS, CalendarUtil.DATE_TYPE_HMS);
            if(!TextUtils.isEmpty(formattedTime)) {
                time.append(" ").append(formattedTime);
            }
        }

        map.put("refillRecordRefillDate", time.toString());
        map.put("refillRecordCarNo", carInfo.getCarNo());
        // The int amount is concatenated with the currency unit string resource, so 500 becomes
        // "500" followed by that unit text.
        map.put("refillRecordRefillAmt", refillData.getAmt() + context.getString(R.string.dollar_unit));
        map.put("refillRecordRefillWording", refillData.getProviderName());
        map.put("refillRecordPrintDate", strPrintDate);
        map.put("refillRecordStampDate", strStampDate);

        return map;
    }

    /** 準備繳費紀錄文件的資料 */
    public static HashMap<String, Object> preparePaymentRecord(Context context, CarInfo carInfo, PaymentData paymentData){
        // Mirrors prepareRefillRecord field for field, with paymentRecord-prefixed keys and
        // PaymentData as the source.
        HashMap<String, Object> map = new HashMap<String, Object>();
        //依pdf 欄位名次放入資料
        String strPrintDate = CalendarUtil.calendarToString(Calendar.getInstance(), CalendarUtil.DATE_TYPE_YMD_SLASH);
        String strStampDate = String.format(Locale.getDefault(), "-%s-",
                CalendarUtil.calendarToString(Calendar.getInstance(), CalendarUtil.DATE_TYPE_YMD_DOT));

        String creditTime = CalendarUtil.stringToFormatString(paymentData.getDate(), CalendarUtil.DATE_TYPE_YMD, CalendarUtil.DATE_TYPE_YMD_SLASH);
        StringBuilder time = new StringBuilder();
        if(!TextUtils.isEmpty(creditTime)){
            time.append(creditTime);
            String formattedTime = CalendarUtil.stringToFormatString(paymentData.getTime(), CalendarUtil.DATE_TYPE_HMS, CalendarUtil.DATE_TYPE_HMS);
            if(!TextUtils.isEmpty(formattedTime)) {
                time.append(" ").append(formattedTime);
            }
        }

        map.put("paymentRecordCreditDate", time.toString());
        map.put("paymentRecordCarNo", carInfo.getCarNo());
        map.put("paymentRecordCreditAmt", paymentData.getAmt() + context.getString(R.string.dollar_unit));
        map.put("paymentRecordCreditWording", paymentData.getProviderName());
        map.put("paymentRecordPrintDate", strPrintDate);
        map.put("paymentRecordStampDate", strStampDate);

        return map;
    }

    /** 準備銀行自動加值的資料 */
    public static HashMap<String, Object> prepareBankData(EParkingApplyInfo parkingApplyInfo, CarInfo carInfo){

        HashMap<String, Object> mapResult = null;
        // The bank ID from the selected bank info drives both the BankConfig lookup and the choice
        // of builder; an ID that matches no case leaves the result null.
        String strBankID = parkingApplyInfo.getSelBankInfo().getBankID();
        BankConfig bankConfig = BankConfigManager.getInstance().getBankConfigByID(strBankID);

        switch(strBankID){
            case BankConfig.BANK_ID_CATHAY://國泰世華
                mapResult = prepareCathayData(parkingApplyInfo, carInfo, bankConfig);
                break;
            case BankConfig.BANK_ID_TC://台新銀行
                mapResult = prepareTcData(parkingApplyInfo, carInfo, bankConfig);
                break;
            case BankConfig.BANK_ID_ESUN://玉山銀行
                mapResult = prepareEsunData(parkingApplyInfo, carInfo, bankConfig);
                break;
            case BankConfig.BANK_ID_CTBC://中國信託
                mapResult = prepareCtbcData(parkingApplyInfo, carInfo, bankConfig);
                break;
            case BankConfig.BANK_ID_FE://遠東聯名卡
                mapResult = prepareFeData(parkingApplyInfo, carInfo, bankConfig);
                break;
        }

        return mapResult;
    }

    /**
     * Writes the customer name as one value and spreads the customer ID one character per field.
     */
    private static HashMap<String, Object> prepareFeData(EParkingApplyInfo parkingApplyInfo, CarInfo carInfo, BankConfig bankConfig) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("CustomerName", parkingApplyInfo.getUserName());
        addInput(map, "CustId", parkingApplyInfo.getUserIDNo());

        String carNo = carInfo.getCarNo();
        String etcId = carInfo.getIDNo();
        // Car fields are written only when both the car number and the ETC ID are non-empty.
        // "ABC-1234" gives Car1Number1 "ABC" and Car1Number2 "1234"; "ABC1234" or "A-B-C" gives no
        // plate fields, but Car1Id is still written.
        if(!TextUtils.isEmpty(carNo) && !TextUtils.isEmpty(etcId)){
            String[] carNoAry = carNo.split("-");
            if(carNoAry != null && carNoAry.length == 2) {
                map.put("Car1Number1", carNoAry[0]);
                map.put("Car1Number2", carNoAry[1]);
            }
            addInput(map, "Car1Id", etcId);
            map.put("ParkingFee1", 0); //0:否
            map.put("AutoRefill1", 0);
        }

        String promotionCode = bankConfig.getPromotionCode();
        if (!TextUtils.isEmpty(promotionCode)) {
            map.put("PCode", promotionCode);
        }

        return map;
    }

    private static HashMap<String, Object> prepareTcData(EParkingApplyInfo parkingApplyInfo, CarInfo carInfo, BankConfig bankConfig) {
        String strAccountStatus = parkingApplyInfo.getAccountStatus();
        boolean isAuto;

        int compareResult = strAccountStatus.compareToIgnoreCase("00");
        isAuto = (compareResult == 0 || strAccountStatus.compareToIgnoreCase("02") == 0) ? true : false;

        HashMap<String, Object> map = new HashMap<String, Object>();

        // The customer ID and the verification number are each spread one character per field.
        addInput(map, "CustId", parkingApplyInfo.getUserIDNo());
        addInput(map, "CVC", parkingApplyInfo.getVerifyNo());

        String carNo = carInfo.getCarNo();
        String etcId = carInfo.getIDNo();
        if(!TextUtils.isEmpty(carNo) && !TextUtils.isEmpty(etcId)){
            String[] carNoAry = carNo.split("-");
            if(carNoAry != null && carNoAry.length == 2) {
                map.put("Car1Number1", carNoAry[0]);
                map.put("Car1Number2", carNoAry[1]);
            }
            addInput(map, "Car1Id", etcId);
            map.put("ParkingFee1", 0);
        }
        // AutoRefill1 is set outside the car check, so it is present even when the car fields are
        // skipped.
        map.put("AutoRefill1", 0);

        // 若有優惠代碼一定寫入
        String promotionCode = bankConfig.getPromotionCode();
        if (!TextUtils.isEmpty(promotionCode)) {
            // Unlike the other builders, this one spreads the promotion code one character per
            // field: "P12" gives PCode1 "P", PCode2 "1" and PCode3 "2".
            addInput(map, "PCode", promotionCode);
        }

        return map;
    }

    private static HashMap<String, Object> prepareEsunData(EParkingApplyInfo parkingApplyInfo, CarInfo carInfo, BankConfig bankConfig) {

        HashMap<String, Object> map = new HashMap<String, Object>();

        addInput(map, "CustId", parkingApplyInfo.getUserIDNo());
        // The phone number is stored as one value, while the ID is split per character.
        map.put("MobileNum", parkingApplyInfo.getUserPhoneNo());

        String carNo = carInfo.getCarNo();
        String etcId = carInfo.getIDNo();
        if(!TextUtils.isEmpty(carNo) && !TextUtils.isEmpty(etcId)){
            String[] carNoAry = carNo.split("-");
            if(carNoAry != null && carNoAry.length == 2) {
                map.put("Car1Number1", carNoAry[0]);
                map.put("Car1Number2", carNoAry[1]);
            }
            addInput(map, "Car1Id", etcId);
            map.put("AutoRefill1", 0);
            map.put("ParkingFee1", 0); //0:否
        }

        //優惠代碼
        String promotionCode = bankConfig.getPromotionCode();
        if (!TextUtils.isEmpty(promotionCode)) {
            map.put("PCode", promotionCode);
        }

        //月代表系統時間月，日為系統時間日
        Calendar cal = Calendar.getInstance();
        // The year passes through CalendarUtil.toChineseYear, and all three date parts are stored
        // below as strings.
        int year = CalendarUtil.toChineseYear(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the +1: in March MONTH is 2 and EditM becomes "3".
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);

        map.put("EditY", "" + year);
        map.put("EditM", "" + month);
        map.put("EditD", "" + date);
        return map;
    }

    private static HashMap<String, Object> prepareCtbcData(EParkingApplyInfo parkingApplyInfo, CarInfo carInfo, BankConfig bankConfig) {
        String strAccountStatus = parkingApplyInfo.getAccountStatus();
        boolean isAuto;

        int compareResult = strAccountStatus.compareToIgnoreCase("00");
        // isAuto is true when the account status equals "00" or "02", ignoring case; "02" gives
        // true and "01" gives false. The status must be non-null.
        isAuto = (compareResult == 0 || strAccountStatus.compareToIgnoreCase("02") == 0) ? true : false;

        HashMap<String, Object> map = new HashMap<String, Object>();

        addInput(map, "CustId", parkingApplyInfo.getUserIDNo());
        addInput(map, "MobileNum", parkingApplyInfo.getUserPhoneNo() );
        map.put("CustomerName", parkingApplyInfo.getUserName());

        String carNo = carInfo.getCarNo();
        String ETCID = carInfo.getIDNo();
        if(!TextUtils.isEmpty(carNo) && !TextUtils.isEmpty(ETCID)){
            String[] carNoAry = carNo.split("-");
            if(carNoAry != null && carNoAry.length == 2) {
                // The plate always fills the Car2 fields; when isAuto is true, the same parts are
                // copied into Car1, so one car number fills both sections.
                map.put("Car2Number1", carNoAry[0]);
                map.put("Car2Number2", carNoAry[1]);
                if (isAuto) {
                    map.put("Car1Number1", carNoAry[0]);
                    map.put("Car1Number2", carNoAry[1]);
                }
            }

            addInput(map, "Car2Id", ETCID);
            // This builder uses the unsuffixed keys ParkingFee and AutoRefill instead of the
            // 1-suffixed keys used elsewhere; AutoRefill and Car1Id appear only when isAuto is
            // true.
            map.put("ParkingFee", 0); //0:否
            if(isAuto) {
                addInput(map, "Car1Id", ETCID);
                map.put("AutoRefill", 0);
            }
        }

        //優惠代碼
        String promotionCode = bankConfig.getPromotionCode();
        if (!TextUtils.isEmpty(promotionCode)) {
            map.put("PCode", promotionCode);
        }

        // The seed code from BankConfig is spread as SeedCode1, SeedCode2 and so on, and is
        // skipped when empty.
        String seedCode = bankConfig.getSeedID();
        if (!TextUtils.isEmpty(seedCode)) {
            addInput(map, "SeedCode", seedCode);
        }

        return map;
    }

    /**
     * Unlike the other builders, this one stores the customer ID as one whole string under CustId
     * rather than per character, and it includes the email address.
     */
    private static HashMap<String, Object> prepareCathayData(EParkingApplyInfo parkingApplyInfo,
                                         CarInfo carInfo, BankConfig bankConfig) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("CustId", parkingApplyInfo.getUserIDNo());
        map.put("MobileNum", parkingApplyInfo.getUserPhoneNo());
        map.put("CustomerName", parkingApplyInfo.getUserName());
        map.put("Email", parkingApplyInfo.getUserEmail());

        String carNo = carInfo.getCarNo();
        String etcId = carInfo.getIDNo();
        if(!TextUtils.isEmpty(carNo) && !TextUtils.isEmpty(etcId)){
            String[] carNoAry = carNo.split("-");
            if(carNoAry != null && carNoAry.length == 2) {
                map.put("Car1Number1", carNoAry[0]);
                map.put("Car1Number2", carNoAry[1]);
            }
            addInput(map, "Car1Id", etcId);
            map.put("ParkingFee1", 0); //0:否
        }

        // 國泰不需填入 Pcode

        return map;
    }

    /** 將文字逐字放入欄位，欄位名稱為 prefix + 序號(從1開始) */
    private static void addInput(HashMap<String, Object> map, String prefix, String textField){
        // For prefix "CustId" and text "AB3", this writes CustId1 "A", CustId2 "B" and CustId3
        // "3". An empty text writes nothing, and the text must be non-null because length() is
        // called on it. Existing keys with the same names are overwritten.
        for(int i=0; i < textField.length(); i++){
            map.put(prefix + (i+1), "" + textField.charAt(i));
        }
    }
}
