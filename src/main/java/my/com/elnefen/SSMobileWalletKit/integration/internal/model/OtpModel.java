/*
 * Submits one-time-password requests on a background thread and sends the outcome to the shared
 * handling in SharedModel. performOTP sends the OTP, PAC, Secure3dRefNo value and card id under a
 * payload type chosen by the caller. performResendOTP sends only the PAC under the resend type.
 * Both drop a null input silently and store their payload type in the inherited currentType before
 * calling WalletKitServiceHandler.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.model;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandlerListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;
import my.com.elnefen.SSMobileWalletKit.vo.internal.OtpVO;

/**
 * This is the OtpModel class, for other information please see
 * SharedModel
 */
public class OtpModel extends SharedModel {

    /**
     * Volatile single instance for the double-checked locking in getInstance.
     */
    private static volatile OtpModel  instance  = null;
    private static String    LOG_TAG   = "OtpModel";

    /**
     * junit Assert makes any construction fail once the singleton exists.
     */
    public OtpModel() {
        Assert.assertTrue("Duplication of singleton instance", instance == null);
    }

    public static final OtpModel getInstance() {
        if (instance == null) {
            synchronized (OtpModel.class) {
                if (instance == null) {
                    instance = new OtpModel();
                }
            }
        }
        return instance;
    }

    /**
     * The payload type comes from the caller, so the same OTP fields can be submitted for
     * different request types; the callbacks then get the type that the service handler reports
     * back.
     */
    public void performOTP(final OtpVO otpVO, final SSMobileWalletKitPayloadType type) {

        WalletKitUtil.addLog(LOG_TAG, "performOTP start");

        // A null input makes the null check throw, and the method returns without any callback.
        try {
            WalletKitUtil.checkObjectNullable(otpVO);
        } catch (NullPointerException ex) {
            return;
        }

        SharedHandler.runBgThread(new Runnable() {

            @Override
            public void run() {

                // type is captured from the caller, so currentType holds whatever payload type was
                // passed in, not a fixed OTP type.
                currentType = type;

                OtpDAO otpDAO = new OtpDAO();
                otpDAO.setOtp(otpVO.getOtp());
                otpDAO.setPac(otpVO.getPac());
                otpDAO.setSecure3dRefNo(otpVO.getSecure3dRefNo());
                otpDAO.setCardId(otpVO.getCardId());
                
                WalletKitServiceHandler.getInstance().performService(currentType, otpDAO,
                        new WalletKitServiceHandlerListener() {

                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
                                postProcessServiceResult(type, xmlResponse);
                            }

                            @Override
                            public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                                WalletKitUtil.addLog(LOG_TAG, "performOTP onError code - " + error.getCode());
                                postProcessServiceError(type, error);

                            }

                            // This overload takes no action; only XML results reach
                            // postProcessServiceResult.
                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                            }

                        });

            }
        });
    }

    /**
     * Requests a new OTP; only the PAC from the input is sent, and the other OTP fields are
     * ignored.
     */
    public void performResendOTP(final OtpVO otpVO) {
        WalletKitUtil.addLog(LOG_TAG, "performResendOTP start");

        try {
            WalletKitUtil.checkObjectNullable(otpVO);
        } catch (NullPointerException ex) {
            return;
        }

        SharedHandler.runBgThread(new Runnable() {

            @Override
            public void run() {

                currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeResendOTP;

                OtpDAO otpDAO = new OtpDAO();
                otpDAO.setPac(otpVO.getPac());

                WalletKitServiceHandler.getInstance().performService(currentType, otpDAO,
                        new WalletKitServiceHandlerListener() {

                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
                                postProcessServiceResult(type, xmlResponse);
                            }

                            @Override
                            public void onError(SSMobileWalletKitPayloadType type, SSError error) {
                                WalletKitUtil.addLog(LOG_TAG, "performResendOTP onError code - " + error.getCode());
                                postProcessServiceError(type, error);

                            }

                            @Override
                            public void onResult(SSMobileWalletKitPayloadType type, Object result) {

                            }
                        });

            }
        });
    }

}
