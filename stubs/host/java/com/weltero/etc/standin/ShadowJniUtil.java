// Stand-in for libFETCModule, which can't be had here: a Robolectric shadow of JniUtil (listed under
// shadows= in robolectric.properties) that loads no library and hands each native to the server
// stand-in (FetcServer). The natives' own parameter names don't say what the callers pass; each is
// named here by what its callers (RequestFragment and the direct callers) pass, by position.
package com.weltero.etc.standin;

import android.content.Context;

import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.ReqCardIDData;
import com.weltero.etc.util.JniUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.weltero.etc.standin.FetcServer.serve;

@Implements(JniUtil.class)
public class ShadowJniUtil {
    @Implementation
    protected static void __staticInitializer__() {
    }

    // the library's own housekeeping: nothing on the server
    @Implementation
    protected static void setTag() {
    }

    @Implementation
    protected static void setEvnt_in_so() {
    }

    @Implementation
    protected static void damageSo() {
    }

    @Implementation
    protected static void native_exitApp(Context c) {
    }

    /** The key the library keeps on the device for local data (hex), not a server call. */
    @Implementation
    protected static String native_getLocalAesKey(Context c) {
        return FetcServer.get().data().optString("LocalAesKey");
    }

    // ---- members ----

    @Implementation
    protected static String native_sendSmartIDLogin(Context c, String account, String pwd, String clientID, String checkCode, String checkCodeSn) {
        return serve(s -> s.m_members.login(account, pwd, clientID, checkCode, checkCodeSn));
    }

    @Implementation
    protected static String native_sendSmartIDAutoLogin(Context c, String token, String accountOrClientID) {
        return serve(s -> s.m_members.tokenLogin(token, accountOrClientID));
    }

    @Implementation
    protected static String native_sendSmartIDLogout(Context c, String account, String clientID) {
        return serve(s -> s.m_members.logout(account, clientID));
    }

    @Implementation
    protected static String native_sendQueryCheckCode(Context c) {
        return serve(s -> s.m_members.checkCode());
    }

    @Implementation
    protected static String native_sendCheckSmartAccountAndCheckCode(Context c, String account, String idNo, String checkCode, String checkCodeSn) {
        return serve(s -> s.m_members.checkAccount(account, idNo, checkCode, checkCodeSn));
    }

    @Implementation
    protected static String native_sendApplySmartID(Context c, String account, String pwd, String name, String phone, String email, String idNo, boolean recvInfo) {
        return serve(s -> s.m_members.apply(account, pwd, name, phone, email, idNo, recvInfo));
    }

    @Implementation
    protected static String native_sendResendSmartIDVerifyMail(Context c, String account) {
        return serve(s -> s.m_members.resendVerifyMail(account));
    }

    @Implementation
    protected static String native_sendUpdateMailAndResendSmartIDVerifyMail(Context c, String account, String email) {
        return serve(s -> s.m_members.updateMailAndResend(account, email));
    }

    @Implementation
    protected static String native_sendForgotAccountMailByID(Context c, String idNo) {
        return serve(s -> s.m_members.forgotAccount(idNo));
    }

    @Implementation
    protected static String native_sendForgotPwdMailByAccountAndPhone(Context c, String account, String phone) {
        return serve(s -> s.m_members.forgotPwd(account, phone));
    }

    @Implementation
    protected static String native_sendQuerySmartIDInfo(Context c, String account, String token) {
        return serve(s -> s.m_members.info(account, token));
    }

    @Implementation
    protected static String native_sendUpdateSmartIDInfo(Context c, String token, String account, String name, String phone, String email, boolean recvInfo) {
        return serve(s -> s.m_members.updateInfo(token, account, name, phone, email, recvInfo));
    }

    @Implementation
    protected static String native_sendUpdateSmartIDPwd(Context c, String token, String account, String name, String phone, String email,
                                                        boolean recvInfo, String oldPwd, String newPwd) {
        return serve(s -> s.m_members.updatePwd(token, account, name, phone, email, recvInfo, oldPwd, newPwd));
    }

    @Implementation
    protected static String native_sendUpdateRemindModifyPwd(Context c, String account, String token) {
        return serve(s -> s.m_members.remindModifyPwdOff(account, token));
    }

    // ---- cars ----

    @Implementation
    protected static String native_sendCarNumberAndIDNoLogin(Context c, String carNo, String idNo, String mobile) {
        return serve(s -> s.m_cars.carLogin(carNo, idNo, mobile));
    }

    @Implementation
    protected static String native_sendQueryCarListBySmartID(Context c, String token, String account) {
        return serve(s -> s.m_cars.memberCars(token, account));
    }

    @Implementation
    protected static String native_sendQueryCarDetailByCarNumberAndIDNo(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_cars.detail(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendCarLinkCheckCode(Context c, String token, String account, CarAndIDNo[] cars, boolean resend, String checkCode, String checkCodeSn) {
        return serve(s -> s.m_cars.sendLinkCode(token, account, cars, resend, checkCode, checkCodeSn));
    }

    @Implementation
    protected static String native_sendVerifyCarLinkCheckCode(Context c, String token, String account, String code, CarAndIDNo[] cars) {
        return serve(s -> s.m_cars.verifyLink(token, account, code, cars));
    }

    @Implementation
    protected static String native_sendQueryCarLinkStatus(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_cars.linkStatus(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendRemoveCarLink(Context c, String token, String account, String carNo, String idNo, int bankeeStatus) {
        return serve(s -> s.m_cars.unlink(token, account, carNo, idNo, bankeeStatus));
    }

    @Implementation
    protected static String native_sendQueryCarInfo(Context c, String token, String account, String carNo, String idNo, String identity, int autoLink, int eTagInfo) {
        return serve(s -> s.m_cars.info(token, account, carNo, idNo, identity, autoLink, eTagInfo));
    }

    @Implementation
    protected static String native_sendUpdateCarInfo(Context c, String token, String account, String carNo, String idNo, String nickName,
                                                     String phone, String email, String queryAuth) {
        return serve(s -> s.m_cars.updateInfo(token, account, carNo, idNo, nickName, phone, email, queryAuth));
    }

    @Implementation
    protected static String native_sendApplyETCNotification(Context c, String token, String account, String carNo, String idNo, String identity,
                                                            boolean smsPush, boolean eLetterPush) {
        return serve(s -> s.m_cars.applyNotification(token, account, carNo, idNo, identity, smsPush, eLetterPush));
    }

    @Implementation
    protected static String native_sendApplyEbill(Context c, String token, String account, String carNo, String idNo, String email) {
        return serve(s -> s.m_cars.applyEbill(token, account, carNo, idNo, email));
    }

    @Implementation
    protected static String native_sendEbillVerifyMail(Context c, String token, String account, String carNo, String idNo, String email) {
        return serve(s -> s.m_cars.applyEbill(token, account, carNo, idNo, email));
    }

    @Implementation
    protected static String native_sendUpdateEmailAndSendEbillVerifyMail(Context c, String token, String account, String carNo, String idNo, String email) {
        return serve(s -> s.m_cars.applyEbill(token, account, carNo, idNo, email));
    }

    @Implementation
    protected static String native_sendResendEbillVerifyMail(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_cars.resendEbillMail(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendQueryCardID(Context c, String token, String account, String carNo, String idNo, ReqCardIDData[] reqData) {
        return serve(s -> s.m_cars.cardIDs(token, account, carNo, idNo, reqData));
    }

    @Implementation
    protected static String native_sendQueryBankeeMemberStatus(Context c, String token, String account, String idNo, String name, String phone) {
        return serve(s -> s.m_cars.bankeeMember(token, account, idNo, name, phone));
    }

    @Implementation
    protected static String native_sendQueryBankeeServiceSetting(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_cars.bankeeSetting(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendUpdateBankeeServiceSetting(Context c, String token, String account, String carNo, String idNo, int status) {
        return serve(s -> s.m_cars.updateBankeeSetting(token, account, carNo, idNo, status));
    }

    // ---- a car's records ----

    @Implementation
    protected static String native_sendQueryCarBalanceByCarNumberAndIDNo(Context c, String token, String account, String carNo, String idNo, int start, int limit) {
        return serve(s -> s.m_ledger.balanceDays(token, account, carNo, idNo, start, limit));
    }

    @Implementation
    protected static String native_sendQueryCarRatingByCarNumberAndIDNo(Context c, String token, String account, String carNo, String idNo, String identity,
                                                                       int year, int month) {
        return serve(s -> s.m_ledger.trips(token, account, carNo, idNo, identity, year, month));
    }

    @Implementation
    protected static String native_sendQueryRatingDetail(Context c, String token, String account, String carNo, String idNo, String date, String txBatchID) {
        return serve(s -> s.m_ledger.tripDetail(token, account, carNo, idNo, date, txBatchID));
    }

    @Implementation
    protected static String native_sendQueryCreditByCarNumberAndIDNo(Context c, String token, String account, String carNo, String idNo, int year, int month) {
        return serve(s -> s.m_ledger.topUps(token, account, carNo, idNo, year, month));
    }

    @Implementation
    protected static String native_sendQueryCarPaymentByCarNumberAndIDNo(Context c, String token, String account, String carNo, String idNo, int year, int month) {
        return serve(s -> s.m_ledger.payments(token, account, carNo, idNo, year, month));
    }

    @Implementation
    protected static String native_sendQueryPaymentDetail(Context c, String token, String account, String carNo, String idNo, String date) {
        return serve(s -> s.m_ledger.paymentDetail(token, account, carNo, idNo, date));
    }

    @Implementation
    protected static String native_sendQueryOweDetail(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_ledger.oweDetail(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendQueryRatingInfoByChargeNumber(Context c, String token, String account, String carNo, String idNo, String billNo) {
        return serve(s -> s.m_ledger.billTrips(token, account, carNo, idNo, billNo));
    }

    // ---- refills and payments ----

    @Implementation
    protected static String native_sendQueryRefillMenu(Context c) {
        return serve(s -> s.m_pay.refillMenu());
    }

    @Implementation
    protected static String native_sendQueryCreditPrepaidCount(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_pay.prepaidCount(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendQueryCreditCardBankList(Context c) {
        return serve(s -> s.m_pay.bankList());
    }

    @Implementation
    protected static String native_checkIfNeedCardInfo(Context c, String bankID, String tradeType, int amount) {
        return serve(s -> s.m_pay.needCardInfo(bankID, tradeType, amount));
    }

    @Implementation
    protected static String native_queryCreditFeeAndVerifyBank(Context c, String token, String account, String carNo, String idNo, String checkCode,
                                                               String checkCodeSn, String bankID, String tradeType, String cardNo, int amount) {
        return serve(s -> s.m_pay.feeAndVerifyBank(token, account, carNo, idNo, checkCode, checkCodeSn, bankID, tradeType, cardNo, amount));
    }

    @Implementation
    protected static String native_sendQueryCreditFee(Context c, String token, String account, String carNo, String idNo, String tradeType, String cardNo,
                                                      int amount, String checkCode, String checkCodeSn) {
        return serve(s -> s.m_pay.creditFee(token, account, carNo, idNo, tradeType, cardNo, amount, checkCode, checkCodeSn));
    }

    @Implementation
    protected static String native_creditPrepaidByWeb(Context c, String token, String account, String carNo, String idNo, String bankID, String cardNo,
                                                      String validDate, String cvv, int amount, int handlingFee, int creditDiscount) {
        return serve(s -> s.m_pay.prepaidByWeb(token, account, carNo, idNo, bankID, cardNo, validDate, cvv, amount, handlingFee, creditDiscount));
    }

    @Implementation
    protected static String native_creditPaidByWeb(Context c, String token, String account, String carNo, String idNo, String bankID, String billNos,
                                                   String chargeNos, String cardNo, String validDate, String cvv, int handlingFee, int creditDiscount) {
        return serve(s -> s.m_pay.paidByWeb(token, account, carNo, idNo, bankID, billNos, chargeNos, cardNo, validDate, cvv, handlingFee, creditDiscount));
    }

    @Implementation
    protected static String native_decryptCreditResult(Context c, String token, String account, String carNo, String idNo, String cipherText) {
        return serve(s -> s.m_pay.decryptResult(token, account, carNo, idNo, cipherText));
    }

    @Implementation
    protected static String native_sendCreditRefill(Context c, String token, String account, String carNo, String idNo, String cardNo, int amount,
                                                    String validDate, String validCode) {
        return serve(s -> s.m_pay.creditRefill(token, account, carNo, idNo, cardNo, amount, validDate, validCode));
    }

    @Implementation
    protected static String native_sendCreditPay(Context c, String token, String account, String carNo, String idNo, String cardNo, String validDate,
                                                 String validCode, int handlingFee, int creditDiscount, String billNos, String chargeNos) {
        return serve(s -> s.m_pay.creditPay(token, account, carNo, idNo, cardNo, validDate, validCode, handlingFee, creditDiscount, billNos, chargeNos));
    }

    @Implementation
    protected static String native_sendQueryStoreBarcode(Context c, String token, String account, String carNo, String idNo, int amount) {
        return serve(s -> s.m_pay.storeBarcode(token, account, carNo, idNo, amount));
    }

    @Implementation
    protected static String native_sendQueryMemberWhoBindingCar(Context c, CarAndIDNo[] cars) {
        return serve(s -> s.m_pay.bindingCars(cars));
    }

    @Implementation
    protected static String native_sendQueryRegisterUTagGoMember(Context c, String idNo, String phone, String referrer, CarAndIDNo[] cars) {
        return serve(s -> s.m_pay.registerUTagGo(idNo, phone, referrer, cars));
    }

    // ---- the wallet (see WalletDesk) ----

    @Implementation
    protected static String native_initWallet(Context c, String token, String account, String payload) {
        return serve(s -> s.m_wallet.payload(token, account, "", "Init", payload));
    }

    @Implementation
    protected static String native_syncWallet(Context c, String token, String account, String walletAccount, String payload) {
        return serve(s -> s.m_wallet.payload(token, account, walletAccount, "SyncData", payload));
    }

    @Implementation
    protected static String native_bindCreditCard(Context c, String token, String account, String walletAccount, String payload) {
        return serve(s -> s.m_wallet.payload(token, account, walletAccount, "BindCard", payload));
    }

    @Implementation
    protected static String native_verifyWalletOTP(Context c, String token, String account, String walletAccount, String payload) {
        return serve(s -> s.m_wallet.payload(token, account, walletAccount, "OTP", payload));
    }

    @Implementation
    protected static String native_resendWalletOTP(Context c, String token, String account, String walletAccount, String payload) {
        return serve(s -> s.m_wallet.payload(token, account, walletAccount, "ResendOTP", payload));
    }

    @Implementation
    protected static String native_removeCreditCard(Context c, String token, String account, String walletAccount, String cardID, String payload) {
        return serve(s -> s.m_wallet.payload(token, account, walletAccount, "RemoveCard", payload));
    }

    @Implementation
    protected static String native_creditPrepaidByWallet(Context c, String token, String account, String walletAccount, String carNo, String idNo,
                                                         String payload, int amount) {
        return serve(s -> s.m_wallet.purchase(token, account, walletAccount, carNo, idNo, payload, amount));
    }

    @Implementation
    protected static String native_prepaidResultByWallet(Context c, String token, String account, String walletAccount, String payload, String trackingNo) {
        return serve(s -> s.m_wallet.payload(token, account, walletAccount, "ChargeAppStatus", payload));
    }

    @Implementation
    protected static String native_setDefaultCardID(Context c, String token, String account, String walletAccount, String cardID) {
        return serve(s -> s.m_wallet.setDefaultCard(token, account, walletAccount, cardID));
    }

    // ---- e-parking and street parking ----

    @Implementation
    protected static String native_sendVerifyEParkingQualification(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_park.qualification(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendRegisterEParkingServiceByToken(Context c, String applyToken, String fileContent, String bankID, String clientID) {
        return serve(s -> s.m_park.register(applyToken, fileContent, bankID, clientID));
    }

    @Implementation
    protected static String native_sendQueryBankInfoByBankId(Context c, String token, String account, String bankID) {
        return serve(s -> s.m_park.bankInfo(token, account, bankID));
    }

    @Implementation
    protected static String native_sendQueryEParkingService(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_park.service(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendQueryEParkingDebitDetail(Context c, String token, String account, String carNo, String idNo, int year, int month) {
        return serve(s -> s.m_park.debits(token, account, carNo, idNo, year, month));
    }

    @Implementation
    protected static String native_sendQueryEParkingOweDetail(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_park.owed(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendQueryEParkingRoadService(Context c, String token, String account, String carNo, String idNo) {
        return serve(s -> s.m_park.roadService(token, account, carNo, idNo));
    }

    @Implementation
    protected static String native_sendReApplyEParkingRoadByArea(Context c, String token, String account, String carNo, String idNo, String providerID, String phone) {
        return serve(s -> s.m_park.reapplyRoad(token, account, carNo, idNo, providerID, phone));
    }

    @Implementation
    protected static String native_sendQueryEParkingRoadDetail(Context c, String token, String account, String carNo, String idNo, int year, int month) {
        return serve(s -> s.m_park.roadCharges(token, account, carNo, idNo, year, month));
    }

    // ---- devices, reference data, messages, places, e-bills ----

    @Implementation
    protected static String native_sendGetVersion(Context c, String appName, String version) {
        return serve(s -> s.m_info.version(appName, version));
    }

    @Implementation
    protected static String native_sendUpdateToken(Context c, String appName, String appVer, String fcmToken, String osVer, String model, String vendor,
                                                   String userID, String androidID, String deviceID) {
        return serve(s -> s.m_info.updateToken(appName, appVer, fcmToken, osVer, model, vendor, userID, androidID, deviceID));
    }

    @Implementation
    protected static String native_sendUpdateCarAndIDNumberWithDeviceIDLink(Context c, String deviceID, CarAndIDNo[] cars) {
        return serve(s -> s.m_info.deviceCars(deviceID, cars));
    }

    @Implementation
    protected static String native_sendQueryPushSetting(Context c, String clientID) {
        return serve(s -> s.m_info.pushSetting(clientID));
    }

    @Implementation
    protected static String native_sendUpdatePushSetting(Context c, String clientID, boolean acceptOtherPush, boolean acceptRatingPush) {
        return serve(s -> s.m_info.updatePushSetting(clientID, acceptOtherPush, acceptRatingPush));
    }

    @Implementation
    protected static String native_sendQueryRefData(Context c) {
        return serve(s -> s.m_info.refData());
    }

    @Implementation
    protected static String native_sendQueryAnnouce(Context c) {
        return serve(s -> s.m_info.announcement());
    }

    @Implementation
    protected static String native_sendQueryMessageList(Context c, String token, String account, String deviceID, int sendType, CarAndIDNo[] cars) {
        return serve(s -> s.m_info.messages(token, account, deviceID, sendType, cars));
    }

    @Implementation
    protected static String native_sendQueryAccountMessageList(Context c, String token, String account, String deviceID, CarAndIDNo[] cars) {
        return serve(s -> s.m_info.messages(token, account, deviceID, -1, cars));
    }

    @Implementation
    protected static String native_sendQueryServiceMessageList(Context c, String token, String account) {
        return serve(s -> s.m_info.serviceMessages(token, account));
    }

    @Implementation
    protected static String native_sendQueryServiceMessageDetail(Context c, int msgID) {
        return serve(s -> s.m_info.messageDetail(msgID));
    }

    @Implementation
    protected static String native_sendUpdateAccountMessageClick(Context c, int msgID, String clientID) {
        return serve(s -> s.m_info.messageClick(msgID, clientID));
    }

    @Implementation
    protected static String native_sendUpdateMessageClickStatus(Context c, int logIndex) {
        return serve(s -> s.m_info.pushClick(logIndex));
    }

    @Implementation
    protected static String native_sendQueryServiceLocByLatLon(Context c, String account, String lat, String lon) {
        return serve(s -> s.m_info.locationsNear(account, lat, lon));
    }

    @Implementation
    protected static String native_sendQueryServiceLocWithCity(Context c, String account, String lat, String lon) {
        return serve(s -> s.m_info.locationsByCity(account, lat, lon));
    }

    @Implementation
    protected static String native_sendQueryEBillFile(Context c, String token, String account, String carNo, String idNo, String pdfLoc) {
        return serve(s -> s.m_info.ebillFile(token, account, carNo, idNo, pdfLoc));
    }
}
