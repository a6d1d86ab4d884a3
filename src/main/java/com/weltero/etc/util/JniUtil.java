/*
 * Declares the Java side of a JNI bridge whose method bodies live in the native library loaded
 * when the class initializes. Four void hooks take no arguments or only a Context. Every other
 * member is a static native that takes a Context first and returns a String, so both the work and
 * the format of that String are decided in native code. Callers pass session data such as token
 * and account, plate and ID numbers, amounts and card fields as plain arguments, or as arrays of
 * CarAndIDNo or ReqCardIDData. The class holds no fields, so calls share no Java-side state.
 */
package com.weltero.etc.util;

import android.content.Context;

import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.ReqCardIDData;

/**
 * The native side binds to these methods by package, class, name and parameter types. Renaming,
 * moving or changing a signature here without matching native code makes the first call throw
 * UnsatisfiedLinkError.
 */
public class JniUtil
{
	/**
	 * The library loads during class initialization, before any native method can run. If loading
	 * fails, the UnsatisfiedLinkError escapes initialization, and later uses of the class throw
	 * NoClassDefFoundError.
	 */
	static
	{
		// loadLibrary takes the bare name, and the platform maps it to a lib-prefixed .so file in
		// the app's native library directory.
		System.loadLibrary("FETCModule");
	}
	
	// tag		
	public static native void	setTag();

	/**
	 * This hook takes no arguments and returns nothing, so any effect it has is on native-side
	 * state.
	 */
	public static native void	setEvnt_in_so();
				
	/**
	 * Unlike the other void hooks, this one receives the caller's Context.
	 */
	public static native void   native_exitApp(Context _this);
	/**
	 * This hook has no arguments and no return value, and nothing in this class calls it.
	 */
	public static native void	damageSo(); 
	
	/**
	 * The constructor is public and empty, and an instance adds nothing because every method is
	 * static.
	 */
	public JniUtil()
	{
	}
	
	/**
	 * 1.		sendGetVersion-版本更新通知
	 * */
	public static native String native_sendGetVersion(Context _this, String appName, String version);
		 
	/**
	 * 5.		sendQueryMessageList-會員消息列表查詢
	 * */
	public static native String native_sendQueryMessageList(Context _this, String token, String account, String deviceID, int sendType, CarAndIDNo[] cars);
	
	/**
	 * 7.		sendQueryPaymentDetail - 應繳款項明細查詢
	 */
	public static native String native_sendQueryPaymentDetail(Context _this, String token, String account, String carNo, String idNo, String date);

	/**
	 * 9.		sendVerifyEParkingQualification-已申辦資格資料驗證
	 * */
	public static native String native_sendVerifyEParkingQualification(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * 10.		sendQueryCarPaymentByCarNumberAndIDNo-繳費紀錄查詢
	 * */
	public static native String native_sendQueryCarPaymentByCarNumberAndIDNo(Context _this, String token, String account, String carNo, String idNo, int year, int month);

	/**
	 * sendQueryCarRatingByCarNumberAndIDNo-國道計費查詢
	 * */
	public static native String native_sendQueryCarRatingByCarNumberAndIDNo(Context _this, String token, String account, String carNo, String idNo, String identity, int year, int month);

	/**
	 * 13.		sendQueryCheckCode-檢查碼更新資料查詢
	 * */
	public static native String native_sendQueryCheckCode(Context _this);
	
	/**
	 * 18.		sendQueryRegisterUTagGoMember-依身分證號查詢是否為過付通會員
	 * */
	public static native String native_sendQueryRegisterUTagGoMember(Context _this, String idNo, String phone, String referrer, CarAndIDNo[] cars);

	/**
	 * 19.		sendReApplyEParkingRoadByArea-道路自動繳費服務申請
	 * */
	public static native String native_sendReApplyEParkingRoadByArea(Context _this, String token, String account, String carNo, String idNo, String providerID, String phone);
	
	/**
	 * 20.		sendQueryEParkingDebitDetail-查詢道路自動繳費自動扣繳日明細
	 * */
	public static native String native_sendQueryEParkingDebitDetail(Context _this, String token, String account, String carNo, String idNo, int year, int month);
	
	/**
	 * 21.		sendQueryEParkingOweDetail-查詢道路自動繳費應繳之總價
	 * */
	public static native String native_sendQueryEParkingOweDetail(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * 22.		sendQueryEParkingRoadDetail-查詢道路自動繳費自動扣繳日明細
	 * */
	public static native String native_sendQueryEParkingRoadDetail(Context _this, String token, String account, String carNo, String idNo, int year, int month);
	
	/**
	 * 23.		sendQueryEParkingRoadService-查詢道路自動繳費網藍芽申辦紀錄
	 * */
	public static native String native_sendQueryEParkingRoadService(Context _this, String token, String account, String carNo, String idNo);
		
	/**
	 * 24.		sendQueryEParkingService-查詢道路自動繳費網藍芽申辦紀錄
	 * */
	public static native String native_sendQueryEParkingService(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * 25.		sendRegisterEParkingServiceByToken-使用者註冊-註冊APP Token
	 * */
	public static native String native_sendRegisterEParkingServiceByToken(Context _this, String applyToken, String fileContent, String bankID, String clientID);
	
	/**
	 * 26.		sendUpdateToken-APP Token變更
	 * */
	public static native String native_sendUpdateToken(Context _this, String appName, String appVer, String fcmToken, String osVer, String model, String vendor, String userID, String androidID, String deviceID);

	/**
	 * sendQueryOweDetail - 欠費明細查詢
	 */
	public static native String native_sendQueryOweDetail(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * 27.		sendSmartIDLogin-智通證帳號登入
	 * */
	public static native String native_sendSmartIDLogin(Context _this, String account, String pwd, String clientID, String checkCode, String checkCodeSn);
	
	/**
	 * 28.		sendResendSmartIDVerifyMail-重送智通證驗證信
	 * */
	public static native String native_sendResendSmartIDVerifyMail(Context _this, String account);
	
	/**
	 * 29.		sendSmartIDLogout-智通證帳號登出
	 * */
	public static native String native_sendSmartIDLogout(Context _this, String account, String clientID);
	
	/**
	 * 30.		sendUpdateSmartIDPwd-智通證密碼變更
	 * */
	public static native String native_sendUpdateSmartIDPwd(Context _this, String token, String account, String name, String phone, String email, boolean recvInfo, String oldPwd, String newPwd);
	
	/**
	 * 31.		sendQueryMemberWhoBindingCar-移轉車牌
	 * */
	public static native String native_sendQueryMemberWhoBindingCar(Context _this, CarAndIDNo[] cars);
	
	/**
	 * 32.		sendQueryBankeeServiceSetting-銀行扣繳設定查詢
	 * */
	public static native String native_sendQueryBankeeServiceSetting(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * 34.		sendQueryCarBalanceByCarNumberAndIDNo-餘額查詢
	 * */
	public static native String native_sendQueryCarBalanceByCarNumberAndIDNo(Context _this, String token, String account, String carNo, String idNo, int start, int limit);
	
	/**
	 * 35.		sendQueryBankeeMemberStatus-銀行扣繳會員狀態查詢
	 * */
	public static native String native_sendQueryBankeeMemberStatus(Context _this, String token, String account, String idNo, String name, String phone);

	/**
	 * sendQueryBankInfoByBankId-依銀行代碼查詢銀行資訊
	 * */
	public static native String native_sendQueryBankInfoByBankId(Context _this, String token, String account, String bankID);
	
	/**
	 * 37.		sendQueryCarDetailByCarNumberAndIDNo-車籍資料查詢
	 * */
	public static native String native_sendQueryCarDetailByCarNumberAndIDNo(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * 38.		sendUpdateCarInfo-車資料更新
	 * */
	public static native String native_sendUpdateCarInfo(Context _this, String token, String account, String carNo, String idNo, String nickName, String phone, String email, String queryAuth);
	
	/**
	 * 39.		sendQueryRatingDetail-國道計費明細
	 * */
	public static native String native_sendQueryRatingDetail(Context _this, String token, String account, String carNo, String idNo, String date, String txBatchID);
	
	/**
	 * 40.		sendQueryCreditByCarNumberAndIDNo-歷史記錄查詢
	 * */
	public static native String native_sendQueryCreditByCarNumberAndIDNo(Context _this, String token, String account, String carNo, String idNo, int year, int month);
	
	/**
	 * 41.		sendUpdateCarAndIDNumberWithDeviceIDLink-更新安裝碼車籍資料查詢
	 * */
	public static native String native_sendUpdateCarAndIDNumberWithDeviceIDLink(Context _this, String deviceID, CarAndIDNo[] cars);
	
	/**
	 * 42.		sendQueryCarListBySmartID-依智通證查詢車籍資料
	 * */
	public static native String native_sendQueryCarListBySmartID(Context _this, String token, String account);
	
	/**
	 * 43.		sendQueryRatingInfoByChargeNumber-依國道費別查詢計費明細
	 * */
	public static native String native_sendQueryRatingInfoByChargeNumber(Context _this, String token, String account, String carNo, String idNo, String billNo);
	
	/**
	 * 44.		sendQueryServiceMessageList-系統訊息查詢
	 * */
	public static native String native_sendQueryServiceMessageList(Context _this, String token, String account);
	
	/**
	 * 45.		sendQuerySmartIDInfo-查詢智通帳號資訊
	 * */
	public static native String native_sendQuerySmartIDInfo(Context _this, String account, String token);
	
	/**
	 * 46.		sendQueryStoreBarcode-查詢超商代碼條碼
	 * */
	public static native String native_sendQueryStoreBarcode(Context _this, String token, String account, String carNo, String idNo, int amount);
	
	/**
	 * 47.		sendRemoveCarLink-移除車輛資訊
	 * */
	public static native String native_sendRemoveCarLink(Context _this, String token, String account, String carNo, String idNo, int bankeeStatus);
	
	/**
	 * 48.		sendSmartIDAutoLogin-智通證自動登入
	 * */
	public static native String native_sendSmartIDAutoLogin(Context _this, String token, String accountOrClientID);
	
	/**
	 * 49.		sendQueryServiceMessageDetail-系統訊息明細自查詢
	 * */
	public static native String native_sendQueryServiceMessageDetail(Context _this, int msgID);
	
	/**
	 * 50.		sendQueryCardID-依身分證號查詢卡號
	 * */
	public static native String native_sendQueryCardID(Context _this, String token, String account, String carNo, String idNo, ReqCardIDData[] reqData);
	
	/**
	 * 51.		sendQueryAccountMessageList-帳號消息列表查詢
	 * */
	public static native String native_sendQueryAccountMessageList(Context _this, String token, String account, String deviceID, CarAndIDNo[] cars);
	
	/**
	 * 52.		sendUpdateAccountMessageClick-帳號小鈴鐺狀態更新
	 * */
	public static native String native_sendUpdateAccountMessageClick(Context _this, int msgID, String clientID);
	
	/**
	 * 53.		sendUpdateMessageClickStatus-系統消息點擊狀態更新
	 * */
	public static native String native_sendUpdateMessageClickStatus(Context _this, int logIndex);
	
	/**
	 * 54.		sendQueryPushSetting-推播設定查詢
	 * */
	public static native String native_sendQueryPushSetting(Context _this, String clientID);
	
	/**
	 * 55.		sendUpdatePushSetting-推播設定更新
	 * */
	public static native String native_sendUpdatePushSetting(Context _this, String clientID, boolean acceptOtherPush, boolean acceptRatingPush);
	
	/**
	 * 56.		sendQueryRefData-參考資料查詢
	 * */
	public static native String native_sendQueryRefData(Context _this);
	
	/**
	 * 57.		sendQueryCreditCardBankList-信用卡銀行名稱與代碼對照表查詢
	 * */
	public static native String native_sendQueryCreditCardBankList(Context _this);
	
	/**
	 * 58.		sendQueryCreditPrepaidCount-儲值已完成次數查詢
	 * */
	public static native String native_sendQueryCreditPrepaidCount(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * 59.		native_sendCreditRefill-儲值
	 * */
	public static native String native_sendCreditRefill(Context _this, String token, String account, String carNo, String idNo, String cardNo, int amount, String validDate, String validCode);
	
	/**
	 * 60.		sendCreditPay-支付
	 * */
	public static native String native_sendCreditPay(Context _this, String token, String account, String carNo, String idNo, String cardNo, String validDate, String validCode, int handlingFee, int creditDiscount, String billNos, String chargeNos);
	
	/**
	 * 61.		sendVerifyCarLinkCheckCode-車號驗證
	 * */
	public static native String native_sendVerifyCarLinkCheckCode(Context _this, String token, String account, String code, CarAndIDNo[] cars);  
	
	/**
	 * 62.		sendQueryRefillMenu-儲值選單
	 * */
	public static native String native_sendQueryRefillMenu(Context _this);  

	/**
	 * 63.	sendQueryCarLinkStatus - 車牌狀態查詢
	 * */
	public static native String native_sendQueryCarLinkStatus(Context _this, String token, String account, String carNo, String idNo);

	/**
	 * 64.	sendCarLinkCheckCode - 車牌驗證碼發送
	 * */
	public static native String native_sendCarLinkCheckCode(Context _this, String token, String account, CarAndIDNo[] cars, boolean resend, String checkCode, String checkCodeSn);

	/**
	 * 65.	sendQueryCreditFee - 查詢小額快繳金額
	 * */
	public static native String native_sendQueryCreditFee(Context _this, String token, String account, String carNo, String idNo, String tradeType, String cardNo, int amount, String checkCode, String checkCodeSn);
	
	/**
	 * 66.	sendCarNumberAndIDNoLogin - 車號與身分證號登入
	 * */
	public static native String native_sendCarNumberAndIDNoLogin(Context _this, String carNo, String idNo, String mobile);
	
	/**
	 * 67.	sendCheckSmartAccountAndCheckCode - 智通證帳號與驗證碼檢查
	 * */
	public static native String native_sendCheckSmartAccountAndCheckCode(Context _this, String account, String idNo, String checkCode, String checkCodeSn);
	
	/**
	 * 68.	sendApplySmartID - 智通證申請
	 * */
	public static native String native_sendApplySmartID(Context _this, String account, String pwd, String name, String phone, String email, String idNo, boolean recvInfo);
	
	/**
	 * 69.	sendUpdateSmartIDInfo - 更新智通證資料
	 * */
	public static native String native_sendUpdateSmartIDInfo(Context _this, String token, String account, String name, String phone, String email, boolean recvInfo);
	
	/**
	 * 70.	sendUpdateBankeeServiceSetting - 更新銀行扣繳設定
	 * */
	public static native String native_sendUpdateBankeeServiceSetting(Context _this, String token, String account, String carNo, String idNo, int status);  

	/**
	 * 71.	sendUpdateRemindModifyPwd - 強迫更新密碼
	 * */
	public static native String native_sendUpdateRemindModifyPwd(Context _this, String account, String token);

	/**
	 * 72.	sendForgotPwdMail - 忘記密碼EMAIL通知查詢
	 * */
	public static native String native_sendForgotPwdMailByAccountAndPhone(Context _this, String account, String phone);
	
	/**
	 * 73.	sendUpdateMailAndResend - 變更EMAIL重送認證信
	 * */
	public static native String native_sendUpdateMailAndResendSmartIDVerifyMail(Context _this, String account, String email);

	/**
	 * 74.	sendForgotAccount - 忘記帳號
	 * */
	public static native String native_sendForgotAccountMailByID(Context _this, String idNo);

	/**
	 * 75.	sendCarInfo - 車籍資料
	 * */
	public static native String native_sendQueryCarInfo(Context _this, String token, String account, String carNo, String idNo,
			String identity, int autoLink, int eTagInfo);

	/**
	 * 76.	sendQueryServiceLocWithCity - 查詢服務據點
	 * */
	public static native String native_sendQueryServiceLocWithCity(Context _this, String account, String lat, String lon);

	/**
	 * 77.	sendQueryServiceLocByLatLon - 查詢服務據點
	 * */
	public static native String native_sendQueryServiceLocByLatLon(Context _this, String account, String lat, String lon);

	/**
	 * sendQueryAnnouce - 公告查詢
	 * */
	public static native String native_sendQueryAnnouce(Context _this);  

	/**
	 * initWallet - 初始化錢包
	 */
	public static native String native_initWallet(Context _this, String token, String account, String payload);
	
	/**
	 * The wallet calls share the token, account and walletAccount arguments plus a payload String
	 * that Java passes through unchanged. Each returns the native result as a String.
	 */
	public static native String native_syncWallet(Context _this, String token, String account, String walletAccount, String payload);
	
	/**
	 * The parameters match native_syncWallet exactly, so swapping argument order between these
	 * wallet calls would compile but send the wrong values.
	 */
	public static native String native_verifyWalletOTP(Context _this, String token, String account, String walletAccount, String payload);
	
	/**
	 * Same argument shape as the two wallet calls above it: token, account, walletAccount and
	 * payload.
	 */
	public static native String native_resendWalletOTP(Context _this, String token, String account, String walletAccount, String payload);
	
	/**
	 * Adds the plate and ID number plus an int amount to the wallet arguments. Java int maps to a
	 * 32-bit jint on the native side.
	 */
	public static native String native_creditPrepaidByWallet(Context _this, String token, String account, String walletAccount, String carNo, String idNo, String payload, int amount);

	/**
	 * Adds a trackingNo String after the payload, on top of the usual wallet arguments.
	 */
	public static native String native_prepaidResultByWallet(Context _this, String token, String account, String walletAccount, String payload, String trackingNo);
	
	/**
	 * sendApplyEbill - 電子帳單申請
	 */
	public static native String native_sendApplyEbill(Context _this, String token, String account, String carNo, String idNo, String email);

	/**
	 * sendUpdateEmailAndSendEbillVerifyMail - 更新Email並寄送電子帳單驗證信
	 */
	public static native String native_sendUpdateEmailAndSendEbillVerifyMail(Context _this, String token, String account, String carNo, String idNo, String email);
	
	/**
	 * sendResendEbillVerifyMail - 重送電子帳單驗證信
	 */
	public static native String native_sendResendEbillVerifyMail(Context _this, String token, String account, String carNo, String idNo);
	
	/**
	 * sendEbillVerifyMail - 寄送電子帳單驗證信
	 */
	public static native String native_sendEbillVerifyMail(Context _this, String token, String account, String carNo, String idNo, String email);
	
	/**
	 * sendApplyETCNotification - ETC通知設定申請
	 */
	public static native String native_sendApplyETCNotification(Context _this, String token, String account, String carNo, String idNo, String identity, boolean smsPush, boolean eLetterPush);

	/**
	 * sendQueryEBillFile-查詢電子帳單檔案
	 * */
	public static native String native_sendQueryEBillFile(Context _this, String token, String account, String carNo, String idNo, String pdfLoc);
	
	/**
	 * queryCreditFeeAndVerifyBank - 查詢快繳金額並驗證銀行
	 */
	public static native String native_queryCreditFeeAndVerifyBank(Context _this, String token, String account, String carNo, String idNo, String checkCode, String checkCodeSn, String bankID, String tradeType, String cardNo, int amount);

	/**
	 * creditPrepaidByWeb-網頁儲值
	 * */
	public static native String native_creditPrepaidByWeb(Context _this, String token, String account, String carNo, String idNo, String bankID, String cardNo, String validDate, String cvv, int amount, int handlingFee, int creditDiscount);
	
	/**
	 * creditPaidByWeb-網頁信用卡繳費
	 * */
	public static native String native_creditPaidByWeb(Context _this, String token, String account, String carNo, String idNo, String bankID, String billNos, String chargeNos, String cardNo, String validDate, String cvv, int handlingFee, int creditDiscount);  

	/**
	 * bindCreditCard-綁定信用卡
	 * */
	public static native String native_bindCreditCard(Context _this, String token, String account, String walletAccount, String payload);
	
	/**
	 * removeCreditCard-移除信用卡
	 * */
	public static native String native_removeCreditCard(Context _this, String token, String account, String walletAccount, String cardID, String payload);
	
	/**
	 * setDefaultCardID-設定預設信用卡
	 * */
	public static native String native_setDefaultCardID(Context _this, String token, String account, String walletAccount, String cardID);
	
	/**
	 * checkIfNeedCardInfo-檢查是否需要卡片資訊
	 * */
	public static native String native_checkIfNeedCardInfo(Context _this, String bankID, String tradeType, int amount);
	
	/**
	 * getLocalAesKey-取得本地AES金鑰
	 * */
	public static native String native_getLocalAesKey(Context _this);
	
	/**
	 * decryptCreditResult - 解密信用卡交易結果
	 * */
	public static native String native_decryptCreditResult(Context _this, String token, String account, String carNo, String idNo, String cipherText);
}
