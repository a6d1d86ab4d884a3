package com.weltero.etc.util;

import android.content.Context;

import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.ReqCardIDData;

/**
 * Java side of the native bridge. Every method is static native, its body lives in the library
 * loaded below, and each request method takes a Context first and returns a String. JNI binds each
 * method through its package, class and method name unless the library registers it explicitly.
 * Renaming, moving or changing a signature here therefore needs a matching library change, or the
 * call fails with UnsatisfiedLinkError.
 */
public class JniUtil
{
	/**
	 * This runs once, on first use of the class, so the library is in place before any native
	 * call. If loading fails, class initialisation fails, and later uses throw
	 * NoClassDefFoundError.
	 */
	static
	{
		// The name maps to libFETCModule.so in the app's native library directory.
		System.loadLibrary("FETCModule");
	}
	
	// tag		
	public static native void	setTag();

	/**
	 * Takes no arguments and returns nothing, so any effect is inside the library.
	 */
	public static native void	setEvnt_in_so();
				
	public static native void   native_exitApp(Context _this);
	public static native void	damageSo(); 
	
	/**
	 * All members are static. Creating an instance still triggers the static block and thus the
	 * library load.
	 */
	public JniUtil()
	{
	}
	
	/**
	 * 1.		sendGetVersion-版本更新通知
	 * */
	public static native String native_sendGetVersion(Context _this, String type, String version);
		 
	/**
	 * 5.		sendQueryMessageList-會員消息列表查詢
	 * */
	public static native String native_sendQueryMessageList(Context _this, String memberID, String accountName, String accountICCID, int iccidSize, CarAndIDNo[] carDatas);
	
	/**
	 * 7.		sendQueryPaymentDetail - 應繳款項明細查詢
	 */
	public static native String native_sendQueryPaymentDetail(Context _this, String memberID, String accountName, String accountICCID, String contractDateForComparison, String voIceID);

	/**
	 * 9.		sendVerifyEParkingQualification-已申辦資格資料驗證
	 * */
	public static native String native_sendVerifyEParkingQualification(Context _this, String memberID, String accountName, String accountICCID, String voIceID);
	
	/**
	 * 10.		sendQueryCarPaymentByCarNumberAndIDNo-繳費紀錄查詢
	 * */
	public static native String native_sendQueryCarPaymentByCarNumberAndIDNo(Context _this, String memberID, String accountName, String accountICCID, String contractDateForComparison, int startIndex, int endIndex);

	/**
	 * sendQueryCarRatingByCarNumberAndIDNo-國道計費查詢
	 * */
	public static native String native_sendQueryCarRatingByCarNumberAndIDNo(Context _this, String memberID, String accountName, String accountICCID, String voIceID, String licensePlate, int startIndex, int endIndex);

	/**
	 * 13.		sendQueryCheckCode-檢查碼更新資料查詢
	 * */
	public static native String native_sendQueryCheckCode(Context _this);
	
	/**
	 * 18.		sendQueryRegisterUTagGoMember-依身分證號查詢是否為過付通會員
	 * */
	public static native String native_sendQueryRegisterUTagGoMember(Context _this, String memberID, String accountName, String accountICCID, CarAndIDNo[] carDatas);

	/**
	 * 19.		sendReApplyEParkingRoadByArea-道路自動繳費服務申請
	 * */
	public static native String native_sendReApplyEParkingRoadByArea(Context _this, String memberID, String accountName, String accountICCID, String voIceID, String city, String array);
	
	/**
	 * 20.		sendQueryEParkingDebitDetail-查詢道路自動繳費自動扣繳日明細
	 * */
	public static native String native_sendQueryEParkingDebitDetail(Context _this, String memberID, String accountName, String accountICCID, String voIceID, int startIndex, int endIndex);
	
	/**
	 * 21.		sendQueryEParkingOweDetail-查詢道路自動繳費應繳之總價
	 * */
	public static native String native_sendQueryEParkingOweDetail(Context _this, String memberID, String accountName, String accountICCID, String voIceID);
	
	/**
	 * 22.		sendQueryEParkingRoadDetail-查詢道路自動繳費自動扣繳日明細
	 * */
	public static native String native_sendQueryEParkingRoadDetail(Context _this, String memberID, String accountName, String accountICCID, String voIceID, int startIndex, int endIndex);
	
	/**
	 * 23.		sendQueryEParkingRoadService-查詢道路自動繳費網藍芽申辦紀錄
	 * */
	public static native String native_sendQueryEParkingRoadService(Context _this, String memberID, String accountName, String accountICCID, String voIceID);
		
	/**
	 * 24.		sendQueryEParkingService-查詢道路自動繳費網藍芽申辦紀錄
	 * */
	public static native String native_sendQueryEParkingService(Context _this, String memberID, String accountName, String accountICCID, String voIceID);
	
	/**
	 * 25.		sendRegisterEParkingServiceByToken-使用者註冊-註冊APP Token
	 * */
	public static native String native_sendRegisterEParkingServiceByToken(Context _this, String memberID, String accountName, String accountICCID, String voIceID);
	
	/**
	 * 26.		sendUpdateToken-APP Token變更
	 * */
	public static native String native_sendUpdateToken(Context _this, String memberID, String accountName, String accountICCID, String voIceID, String oldToken, String newToken, String deviceID, String deviceIDStatus, String appID);

	/**
	 * sendQueryOweDetail - 欠費明細查詢
	 */
	public static native String native_sendQueryOweDetail(Context _this, String memberID, String accountName, String accountICCID, String licensePlateWithoutPrefix);
	
	/**
	 * 27.		sendSmartIDLogin-智通證帳號登入
	 * */
	public static native String native_sendSmartIDLogin(Context _this, String smartIDStr, String userPhone, String encryptPwd, String deviceID, String appID);
	
	/**
	 * 28.		sendResendSmartIDVerifyMail-重送智通證驗證信
	 * */
	public static native String native_sendResendSmartIDVerifyMail(Context _this, String smartIDStr);
	
	/**
	 * 29.		sendSmartIDLogout-智通證帳號登出
	 * */
	public static native String native_sendSmartIDLogout(Context _this, String memberID, String smartIDStr);
	
	/**
	 * 30.		sendUpdateSmartIDPwd-智通證密碼變更
	 * */
	public static native String native_sendUpdateSmartIDPwd(Context _this, String memberID, String smartIDStr, String smartIDPwd, String miAccount, String miPwd, boolean isInternationalMobilePhone, String publicKey, String aesKey);
	
	/**
	 * 31.		sendQueryMemberWhoBindingCar-移轉車牌
	 * */
	public static native String native_sendQueryMemberWhoBindingCar(Context _this, CarAndIDNo[] carDatas);
	
	/**
	 * 32.		sendQueryBankeeServiceSetting-銀行扣繳設定查詢
	 * */
	public static native String native_sendQueryBankeeServiceSetting(Context _this, String accountICCID, String phoneNO, String deviceID, String voIceID);
	
	/**
	 * 34.		sendQueryCarBalanceByCarNumberAndIDNo-餘額查詢
	 * */
	public static native String native_sendQueryCarBalanceByCarNumberAndIDNo(Context _this, String memberID, String accountName, String accountICCID, String voIceID,  int startIndex, int endIndex);
	
	/**
	 * 35.		sendQueryBankeeMemberStatus-銀行扣繳會員狀態查詢
	 * */
	public static native String native_sendQueryBankeeMemberStatus(Context _this, String iccid, String iccidPwd, String phoneNO, String voIceID, String memberID);

	/**
	 * sendQueryBankInfoByBankId-依銀行代碼查詢銀行資訊
	 * */
	public static native String native_sendQueryBankInfoByBankId(Context _this, String memberID, String accountName, String bankID);
	
	/**
	 * 37.		sendQueryCarDetailByCarNumberAndIDNo-車籍資料查詢
	 * */
	public static native String native_sendQueryCarDetailByCarNumberAndIDNo(Context _this, String memberID, String accountName, String accountICCID, String voIceID);
	
	/**
	 * 38.		sendUpdateCarInfo-車資料更新
	 * */
	public static native String native_sendUpdateCarInfo(Context _this, String memberID, String accountName, String accountICCID, String voIceID, String licensePlateWithoutPrefix, String carType, String carTypeManual, String backupContactsName);
	
	/**
	 * 39.		sendQueryRatingDetail-國道計費明細
	 * */
	public static native String native_sendQueryRatingDetail(Context _this, String memberID, String accountName, String accountICCID, String voIceID, String licensePlate, String startDate);
	
	/**
	 * 40.		sendQueryCreditByCarNumberAndIDNo-歷史記錄查詢
	 * */
	public static native String native_sendQueryCreditByCarNumberAndIDNo(Context _this, String memberID, String accountName, String accountICCID, String voIceID,  int startIndex, int endIndex);
	
	/**
	 * 41.		sendUpdateCarAndIDNumberWithDeviceIDLink-更新安裝碼車籍資料查詢
	 * */
	public static native String native_sendUpdateCarAndIDNumberWithDeviceIDLink(Context _this, String deviceID, CarAndIDNo[] carDatas);
	
	/**
	 * 42.		sendQueryCarListBySmartID-依智通證查詢車籍資料
	 * */
	public static native String native_sendQueryCarListBySmartID(Context _this, String memberID, String accountName);
	
	/**
	 * 43.		sendQueryRatingInfoByChargeNumber-依國道費別查詢計費明細
	 * */
	public static native String native_sendQueryRatingInfoByChargeNumber(Context _this, String iCCID, String iCCIDPwd, String licensePlate, String chargingID, String callerPhoneNO);
	
	/**
	 * 44.		sendQueryServiceMessageList-系統訊息查詢
	 * */
	public static native String native_sendQueryServiceMessageList(Context _this, String accountICCID, String phoneNO);
	
	/**
	 * 45.		sendQuerySmartIDInfo-查詢智通帳號資訊
	 * */
	public static native String native_sendQuerySmartIDInfo(Context _this, String smartIDStr, String phoneNO);
	
	/**
	 * 46.		sendQueryStoreBarcode-查詢超商代碼條碼
	 * */
	public static native String native_sendQueryStoreBarcode(Context _this, String memberID, String accountName, String accountICCID, String voIceID, int totalAmt);
	
	/**
	 * 47.		sendRemoveCarLink-移除車輛資訊
	 * */
	public static native String native_sendRemoveCarLink(Context _this, String memberID, String deviceID, String licensePlateWithoutPrefix, String voIceID, int carLinkType);
	
	/**
	 * 48.		sendSmartIDAutoLogin-智通證自動登入
	 * */
	public static native String native_sendSmartIDAutoLogin(Context _this, String smartIDStr, String deviceID);
	
	/**
	 * 49.		sendQueryServiceMessageDetail-系統訊息明細自查詢
	 * */
	public static native String native_sendQueryServiceMessageDetail(Context _this, int messageServiceID);
	
	/**
	 * 50.		sendQueryCardID-依身分證號查詢卡號
	 * */
	public static native String native_sendQueryCardID(Context _this, String memberID, String accountName, String accountICCID, String phoneNO, ReqCardIDData[] reqCardIDDatas);
	
	/**
	 * 51.		sendQueryAccountMessageList-帳號消息列表查詢
	 * */
	public static native String native_sendQueryAccountMessageList(Context _this, String smartIDStr, String phoneNO, String deviceID, CarAndIDNo[] carDatas);
	
	/**
	 * 52.		sendUpdateAccountMessageClick-帳號小鈴鐺狀態更新
	 * */
	public static native String native_sendUpdateAccountMessageClick(Context _this, int messageID, String isClick);
	
	/**
	 * 53.		sendUpdateMessageClickStatus-系統消息點擊狀態更新
	 * */
	public static native String native_sendUpdateMessageClickStatus(Context _this, int serviceMessageID);
	
	/**
	 * 54.		sendQueryPushSetting-推播設定查詢
	 * */
	public static native String native_sendQueryPushSetting(Context _this, String deviceID);
	
	/**
	 * 55.		sendUpdatePushSetting-推播設定更新
	 * */
	public static native String native_sendUpdatePushSetting(Context _this, String deviceID, boolean isNotification, boolean isSound);
	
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
	public static native String native_sendQueryCreditPrepaidCount(Context _this, String memberID, String accountName, String accountICCID, String voIceID);
	
	/**
	 * 59.		native_sendCreditRefill-儲值
	 * */
	public static native String native_sendCreditRefill(Context _this, String memberID, String accountName, String accountICCID, String voIceID, String creditCardToken, int cash, String orderAmount, String deviceID);
	
	/**
	 * 60.		sendCreditPay-支付
	 * */
	public static native String native_sendCreditPay(Context _this, String memberID, String accountName, String accountICCID, String voIceID, String licensePlateWithoutPrefix, String pan, String bankName, int totalAmt, int base, String amountStr, String deviceID);
	
	/**
	 * 61.		sendVerifyCarLinkCheckCode-車號驗證
	 * */
	public static native String native_sendVerifyCarLinkCheckCode(Context _this, String phoneNo, String confirmCode, String privateKey, CarAndIDNo[] carDatas);  
	
	/**
	 * 62.		sendQueryRefillMenu-儲值選單
	 * */
	public static native String native_sendQueryRefillMenu(Context _this);  

	/**
	 * 63.	sendQueryCarLinkStatus - 車牌狀態查詢
	 * */
	public static native String native_sendQueryCarLinkStatus(Context _this, String memberID, String accountName, String voIceID, String carDatas);

	/**
	 * 64.	sendCarLinkCheckCode - 車牌驗證碼發送
	 * */
	public static native String native_sendCarLinkCheckCode(Context _this, String memberID, String accountName, CarAndIDNo[] carDatas, boolean isUnBind,String phoneNo, String privateKey);

	/**
	 * 65.	sendQueryCreditFee - 查詢小額快繳金額
	 * */
	public static native String native_sendQueryCreditFee(Context _this, String memberID, String accountName, String phoneNo, String voIceID, String licensePlateWithoutPrefix, String licenseType, int isBankeeType, String calType, String appID);
	
	/**
	 * 66.	sendCarNumberAndIDNoLogin - 車號與身分證號登入
	 * */
	public static native String native_sendCarNumberAndIDNoLogin(Context _this, String carNumber, String idOrCompanyNo, String deviceID);
	
	/**
	 * 67.	sendCheckSmartAccountAndCheckCode - 智通證帳號與驗證碼檢查
	 * */
	public static native String native_sendCheckSmartAccountAndCheckCode(Context _this, String phoneAreaCode, String phoneAreaNumber, String verifyStr, String privateKey);
	
	/**
	 * 68.	sendApplySmartID - 智通證申請
	 * */
	public static native String native_sendApplySmartID(Context _this, String smartIDAccount, String smartIDRepeatAccount, String smartIDPwd, String deviceID, String appID, String routePath, boolean isLogin);
	
	/**
	 * 69.	sendUpdateSmartIDInfo - 更新智通證資料
	 * */
	public static native String native_sendUpdateSmartIDInfo(Context _this, String phoneNo, String email, String modifyMessage, String smartIDNo, String appID, boolean isInternationalMobilePhone);
	
	/**
	 * 70.	sendUpdateBankeeServiceSetting - 更新銀行扣繳設定
	 * */
	public static native String native_sendUpdateBankeeServiceSetting(Context _this, String phoneNo, String verifyStr, String deviceID, String betaPhoneNO, int isBankeeType);  

	/**
	 * 71.	sendUpdateRemindModifyPwd - 強迫更新密碼
	 * */
	public static native String native_sendUpdateRemindModifyPwd(Context _this, String phoneNo, String iccidPwd);

	/**
	 * 72.	sendForgotPwdMail - 忘記密碼EMAIL通知查詢
	 * */
	public static native String native_sendForgotPwdMailByAccountAndPhone(Context _this, String smartIDStr, String userPhone);
	
	/**
	 * 73.	sendUpdateMailAndResend - 變更EMAIL重送認證信
	 * */
	public static native String native_sendUpdateMailAndResendSmartIDVerifyMail(Context _this, String smartIDStr, String userPhone);

	/**
	 * 74.	sendForgotAccount - 忘記帳號
	 * */
	public static native String native_sendForgotAccountMailByID(Context _this, String smartIDStr);

	/**
	 * 75.	sendCarInfo - 車籍資料
	 * */
	public static native String native_sendQueryCarInfo(Context _this, String userPhone, String verifyStr, String smartIDNo, String blackBoxCardID,
			String smartIDStr, int carBrand, int state);

	/**
	 * 76.	sendQueryServiceLocWithCity - 查詢服務據點
	 * */
	public static native String native_sendQueryServiceLocWithCity(Context _this, String userPhone, String verifyStr, String cityCode);

	/**
	 * 77.	sendQueryServiceLocByLatLon - 查詢服務據點
	 * */
	public static native String native_sendQueryServiceLocByLatLon(Context _this, String userPhone, String verifyStr, String userGPS);

	/**
	 * sendQueryAnnouce - 公告查詢
	 * */
	public static native String native_sendQueryAnnouce(Context _this);  

	/**
	 * initWallet - 初始化錢包
	 */
	public static native String native_initWallet(Context _this, String memberID, String accountName, String phoneNO);
	
	/**
	 * The wallet calls pass memberID and accountName after the Context, like the other member
	 * requests. Like every other method, they return the library's String result as is.
	 */
	public static native String native_syncWallet(Context _this, String memberID, String accountName, String phoneNO, String account);
	
	public static native String native_verifyWalletOTP(Context _this, String memberID, String accountName, String phoneNO, String otp);
	
	public static native String native_resendWalletOTP(Context _this, String memberID, String accountName, String phoneNO, String wallet);
	
	/**
	 * addVehicle is an int here, as in the web payment calls below.
	 */
	public static native String native_creditPrepaidByWallet(Context _this, String memberID, String accountName, String account, String voIceID, String licensePlate, String proxy, int addVehicle);

	public static native String native_prepaidResultByWallet(Context _this, String memberID, String accountName, String phoneNO, String deviceID, String transactionType);
	
	/**
	 * sendApplyEbill - 電子帳單申請
	 */
	public static native String native_sendApplyEbill(Context _this, String memberID, String accountName, String email, String voIceID, String deviceID);

	/**
	 * sendUpdateEmailAndSendEbillVerifyMail - 更新Email並寄送電子帳單驗證信
	 */
	public static native String native_sendUpdateEmailAndSendEbillVerifyMail(Context _this, String memberID, String accountName, String email, String voIceID, String licensePlateWithoutPrefix);
	
	/**
	 * sendResendEbillVerifyMail - 重送電子帳單驗證信
	 */
	public static native String native_sendResendEbillVerifyMail(Context _this, String memberID, String accountName, String voIceID, String licensePlateWithoutPrefix);
	
	/**
	 * sendEbillVerifyMail - 寄送電子帳單驗證信
	 */
	public static native String native_sendEbillVerifyMail(Context _this, String memberID, String accountName, String email, String voIceID, String currentTransactionNumber);
	
	/**
	 * sendApplyETCNotification - ETC通知設定申請
	 */
	public static native String native_sendApplyETCNotification(Context _this, String memberID, String accountName, String email, String voIceID, String modifyType, boolean isNotification, boolean isNotificationSMS);

	/**
	 * sendQueryEBillFile-查詢電子帳單檔案
	 * */
	public static native String native_sendQueryEBillFile(Context _this, String memberID, String accountName, String requestType, String email, String devicePlatform);
	
	/**
	 * queryCreditFeeAndVerifyBank - 查詢快繳金額並驗證銀行
	 */
	public static native String native_queryCreditFeeAndVerifyBank(Context _this, String memberID, String accountName, String phoneNo, String voIceID, String licensePlateWithoutPrefix, String licenseType, String pan, String expdate, String appID, int addVehicle);

	/**
	 * creditPrepaidByWeb-網頁儲值
	 * */
	public static native String native_creditPrepaidByWeb(Context _this, String memberID, String accountName, String voIceID, String licensePlateWithoutPrefix, String totalAmt, String instCount, String deviceID, String creditCardToken, int isCreateUser, int addVehicle, int isSave);
	
	/**
	 * creditPaidByWeb-網頁信用卡繳費
	 * */
	public static native String native_creditPaidByWeb(Context _this, String memberID, String accountName, String voIceID, String licensePlateWithoutPrefix, String amountStr, String licenseType, String pan, String expdate, String deviceID, String appID, int addVehicle, int vehiclePower);  

	/**
	 * bindCreditCard-綁定信用卡
	 * */
	public static native String native_bindCreditCard(Context _this, String memberID, String token, String appID, String promoCode);
	
	/**
	 * removeCreditCard-移除信用卡
	 * */
	public static native String native_removeCreditCard(Context _this, String memberID, String appID, String token, String promoCode, String tokenType);
	
	/**
	 * setDefaultCardID-設定預設信用卡
	 * */
	public static native String native_setDefaultCardID(Context _this, String memberID, String appID, String token, String promoCode);
	
	/**
	 * checkIfNeedCardInfo-檢查是否需要卡片資訊
	 * */
	public static native String native_checkIfNeedCardInfo(Context _this, String memberID, String appID, int type);
	
	/**
	 * getLocalAesKey-取得本地AES金鑰
	 * */
	public static native String native_getLocalAesKey(Context _this);
	
	/**
	 * decryptCreditResult - 解密信用卡交易結果
	 * */
	public static native String native_decryptCreditResult(Context _this, String memberID, String message, String state, String devicePlatform, String isCreateUser);
}
