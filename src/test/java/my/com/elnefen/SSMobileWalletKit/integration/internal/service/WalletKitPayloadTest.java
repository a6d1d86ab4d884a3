package my.com.elnefen.SSMobileWalletKit.integration.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.weltero.etc.standin.WalletDesk;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.security.WalletKitKeyHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BindCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ErrorDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.PayloadDAO;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A request leaves the device encrypted so that only the server, which shares the application key,
 * can open it; the server's answer is opened and checked before it is used.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletKitPayloadTest {

    private static final String APP_KEY = "YOUR_MERCHANT_KEY";
    private static final String MEMBER = "member-01";
    private static final int BIND_CARD = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard.ordinal();

    private final Gson gson = new Gson();
    private byte[] deviceMasterKey;

    @Before
    public void setUp() throws Exception {
        SSConfigVO config = new SSConfigVO();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        WalletKitAPI.init(config);
        WalletKitApplicationState.getInstance().setConfig(config);
        WalletKitUserDataHandler.getInstance().updateUserData(APP_KEY, MEMBER);
        deviceMasterKey = WalletKitKeyHandler.getDeviceMasterKey(APP_KEY, WalletKitUserDataHandler.getInstance().getUdid());
    }

    @Test
    public void requestOpensOnTheServerAndTheAnswerIsRead() throws Exception {
        BindCardDAO request = new BindCardDAO();
        request.setPan("4111111111111111");
        request.setExpiryDate("0327");
        request.setCvv("123");
        Result sent = new Result();
        WalletKitServiceHandler.getInstance().performService(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard, request, sent);

        String payload = (String) sent.value;
        assertFalse(payload.contains("4111111111111111"));
        PayloadDAO envelope = gson.fromJson(payload, PayloadDAO.class);
        String json = WalletKitKeyHandler.decryptServiceMessage(WalletKitKeyHandler.getDeviceMasterKey(APP_KEY, envelope.getUdid()),
                envelope.getMessage(), envelope.getSignature(), envelope.getRandomId());
        assertEquals(envelope.getSignature(), HashUtil.sha256(json));
        BindCardDAO opened = gson.fromJson(json, BindCardDAO.class);
        assertEquals(MEMBER, opened.getMemberId());
        assertEquals(BIND_CARD, opened.getServiceType());
        assertTrue(opened.isRequestPayload());
        assertEquals("4111111111111111", opened.getPan());
        assertEquals("0327", opened.getExpiryDate());

        BindCardDAO answer = answer();
        answer.setPac("PAC-7788");
        Result read = post(WalletDesk.seal(deviceMasterKey, gson.toJson(answer), gson.toJson(answer)));

        assertNull(read.error);
        assertEquals(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard, read.type);
        assertEquals("PAC-7788", ((BindCardDAO) read.value).getPac());
    }

    @Test
    public void answersThatFailTheChecksBecomeErrors() throws Exception {
        BindCardDAO answer = answer();
        answer.setPac("PAC-7788");
        BindCardDAO other = answer();
        other.setPac("PAC-0000");
        assertEquals("9004", post(WalletDesk.seal(deviceMasterKey, gson.toJson(answer), gson.toJson(other))).error.getCode());

        BindCardDAO request = answer();
        request.setRequestPayload(true);
        assertEquals("9005", post(WalletDesk.seal(deviceMasterKey, gson.toJson(request), gson.toJson(request))).error.getCode());

        assertEquals("9996", post("").error.getCode());

        BindCardDAO refused = answer();
        ErrorDAO error = new ErrorDAO();
        error.setCode("8002");
        error.setMessage("Wrong OTP");
        refused.setError(error);
        SSError business = post(WalletDesk.seal(deviceMasterKey, gson.toJson(refused), gson.toJson(refused))).error;
        assertEquals(SSErrorType.SSErrorTypeBusiness, business.getType());
        assertEquals("8002", business.getCode());
        assertEquals("Wrong OTP", business.getMessage());
    }

    private BindCardDAO answer() {
        BindCardDAO answer = new BindCardDAO();
        answer.setServiceType(BIND_CARD);
        answer.setMemberId(MEMBER);
        return answer;
    }

    private Result post(String payload) {
        Result result = new Result();
        WalletKitServiceHandler.getInstance().performPostService(payload, null, result);
        return result;
    }

    private static class Result implements WalletKitServiceHandlerListener {
        SSMobileWalletKitPayloadType type;
        Object value;
        SSError error;

        @Override
        public void onResult(SSMobileWalletKitPayloadType type, String request) {
            this.type = type;
            this.value = request;
        }

        @Override
        public void onResult(SSMobileWalletKitPayloadType type, Object response) {
            this.type = type;
            this.value = response;
        }

        @Override
        public void onError(SSMobileWalletKitPayloadType type, SSError error) {
            this.type = type;
            this.error = error;
        }
    }
}
