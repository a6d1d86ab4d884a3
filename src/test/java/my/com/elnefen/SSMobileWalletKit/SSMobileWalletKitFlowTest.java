package my.com.elnefen.SSMobileWalletKit;

import static my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltero.etc.standin.WalletDesk;

import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.BindRecorder;
import my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.PaymentRecorder;
import my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.Recorder;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.security.WalletKitKeyHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BarcodeDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BindCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.CardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.PayloadDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.RemoveCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.SyncDataDAO;
import my.com.elnefen.SSMobileWalletKit.ui.SSACSActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSBindCardActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSOTPActivity;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.vo.SSBindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardInfoVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInAppPurchaseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInitVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSSyncDataVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The kit's jobs as the app drives them, each request answered the way the server does.
 */
@RunWith(RobolectricTestRunner.class)
public class SSMobileWalletKitFlowTest {

    private static final String APP_KEY = "YOUR_MERCHANT_KEY";
    private static final String MEMBER = "member-01";

    private final Gson gson = new Gson();
    private final Recorder recorder = new Recorder();
    private Activity activity;
    private byte[] deviceMasterKey;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initCompletesWithTheServersAnswer() throws Exception {
        init();

        assertTrue(recorder.responses.get(0) instanceof SSInitVO);
        assertTrue(WalletKitApplicationState.getInstance().isInitSuccess());
    }

    @Test
    public void cardIsBoundThroughTheFormAndTheOtp() throws Exception {
        init();
        BindRecorder bind = new BindRecorder();
        SSDesignVO design = new SSDesignVO();
        design.setParentActivity(activity);
        SSMobileWalletKit.bindCard(activity, MEMBER, design, bind);

        SSBindCardActivity form = Robolectric.buildActivity(SSBindCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Button next = form.findViewById(R.id.bindcard_btn_next);
        ((EditText) form.findViewById(R.id.bindcard_txt_card_no)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.bindcard_txt_card_expired)).setText("1240");
        ((EditText) form.findViewById(R.id.bindcard_txt_card_cvv)).setText("12");
        assertFalse(next.isEnabled());
        ((EditText) form.findViewById(R.id.bindcard_txt_card_cvv)).setText("123");
        assertTrue(next.isEnabled());
        next.performClick();
        await(() -> !bind.requests.isEmpty());
        BindCardDAO bindRequest = gson.fromJson(open(bind.requests.get(0)), BindCardDAO.class);
        assertEquals("4111111111111111", bindRequest.getPan());
        assertEquals("1240", bindRequest.getExpiryDate());
        assertEquals("123", bindRequest.getCvv());

        BindCardDAO bindAnswer = new BindCardDAO();
        bindAnswer.setServiceType(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard.ordinal());
        bindAnswer.setMemberId(MEMBER);
        bindAnswer.setPac("PAC-1234");
        SSMobileWalletKit.processPayload(activity, seal(gson.toJson(bindAnswer)), MEMBER, recorder);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(form.isFinishing());

        SSOTPActivity otp = Robolectric.buildActivity(SSOTPActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("PAC-1234", ((TextView) otp.findViewById(R.id.otp_lbl_pac)).getText().toString());
        ((EditText) otp.findViewById(R.id.otp_pin_entry)).setText("123456");
        otp.findViewById(R.id.otp_btn_otp).performClick();
        await(() -> !bind.otps.isEmpty());
        OtpDAO otpRequest = gson.fromJson(open(bind.otps.get(0)), OtpDAO.class);
        assertEquals("PAC-1234", otpRequest.getPac());
        assertEquals("123456", otpRequest.getOtp());

        OtpDAO otpAnswer = new OtpDAO();
        otpAnswer.setServiceType(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP.ordinal());
        otpAnswer.setMemberId(MEMBER);
        otpAnswer.setCard(card("CARD-1"));
        recorder.responses.clear();
        SSMobileWalletKit.processPayload(activity, seal(gson.toJson(otpAnswer)), MEMBER, recorder);
        await(() -> !recorder.responses.isEmpty());

        assertEquals("CARD-1", ((SSBindCardVO) recorder.responses.get(0)).getCard().getCardId());
        assertEquals("4111 11** **** 1111", ((SSBindCardVO) recorder.responses.get(0)).getCard().getMaskedPAN());
        assertNotNull(WalletKitUserDataHandler.getInstance().getCard("CARD-1"));
        assertTrue(bind.dismissed);
        assertTrue(otp.isFinishing());
    }

    @Test
    public void syncedCardIsToppedUpThroughTheIssuersPage() throws Exception {
        init();
        sync("CARD-1", "CARD-2");
        assertEquals(2, ((SSSyncDataVO) recorder.responses.get(0)).getCardList().size());

        PaymentRecorder payment = new PaymentRecorder();
        SSDesignVO design = new SSDesignVO();
        design.setParentActivity(activity);
        SSInAppPurchaseVO purchase = new SSInAppPurchaseVO();
        purchase.setCardId("CARD-1");
        purchase.setMemberId(MEMBER);
        purchase.setAmount(50000);
        purchase.setMid("MID-1");
        purchase.setTid("TID-1");
        SSMobileWalletKit.inAppPurchase(activity, design, purchase, payment);
        await(() -> !payment.requests.isEmpty());
        InAppPurchaseDAO request = gson.fromJson(open(payment.requests.get(0)), InAppPurchaseDAO.class);
        assertEquals("CARD-1", request.getCardId());
        assertEquals(50000, request.getAmount());
        assertEquals("MID-1", request.getMid());

        InAppPurchaseDAO answer = new InAppPurchaseDAO();
        answer.setServiceType(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInAppPurchase.ordinal());
        answer.setMemberId(MEMBER);
        answer.setCardId("CARD-1");
        answer.setSecure3dRefNo("3DS-1");
        answer.setAcsUrl("https://acs.example/pay");
        answer.setTermUrl("https://acs.example/term");
        answer.setPaReq("PA REQ");
        answer.setMd("MD/1");
        answer.setProgressPage("https://acs.example/progress");
        SSMobileWalletKit.processPayload(activity, seal(gson.toJson(answer)), MEMBER, recorder);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent acs = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSACSActivity.class.getName(), acs.getComponent().getClassName());
        assertEquals("https://acs.example/pay", acs.getStringExtra("BIND_CARD_INTENT_ACS_URL"));
        assertEquals("TermUrl=https%3A%2F%2Facs.example%2Fterm&PaReq=PA+REQ&MD=MD%2F1&progressPage=https%3A%2F%2Facs.example%2Fprogress",
                acs.getStringExtra("BIND_CARD_INTENT_ACS_QUERY"));
        assertEquals("CARD-1", acs.getStringExtra("CHARGE_APP_INTENT_CARD_ID"));
        assertEquals(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus, acs.getSerializableExtra("BIND_CARD_INTENT_CURRENT_TYPE"));
    }

    @Test
    public void syncedCardIsRemoved() throws Exception {
        init();
        sync("CARD-1", "CARD-2");

        SSCardVO card = new SSCardVO();
        card.setCardId("CARD-2");
        SSCardInfoVO cardInfo = new SSCardInfoVO();
        cardInfo.setCard(card);
        cardInfo.setMemberId(MEMBER);
        SSMobileWalletKit.removeCard(activity, cardInfo, recorder);
        await(() -> !recorder.requests.isEmpty());
        RemoveCardDAO answer = gson.fromJson(open(recorder.requests.remove(0)), RemoveCardDAO.class);
        assertEquals("CARD-2", answer.getCardId());

        answer.setRequestPayload(false);
        recorder.responses.clear();
        SSMobileWalletKit.processPayload(activity, seal(gson.toJson(answer)), MEMBER, recorder);
        await(() -> !recorder.responses.isEmpty());

        assertEquals("CARD-2", ((SSBindCardVO) recorder.responses.get(0)).getCard().getCardId());
        assertNull(WalletKitUserDataHandler.getInstance().getCard("CARD-2"));
        assertNotNull(WalletKitUserDataHandler.getInstance().getCard("CARD-1"));
    }

    /**
     * Sync as the app runs it; the server answers with the given cards.
     */
    private void sync(String... cardIds) throws Exception {
        recorder.requests.clear();
        recorder.responses.clear();
        SSMobileWalletKit.syncData(activity, MEMBER, recorder);
        await(() -> !recorder.requests.isEmpty());
        SyncDataDAO answer = gson.fromJson(open(recorder.requests.remove(0)), SyncDataDAO.class);
        assertEquals(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSyncData.ordinal(), answer.getServiceType());
        List<CardDAO> cards = new ArrayList<CardDAO>();
        for (String cardId : cardIds) {
            cards.add(card(cardId));
        }
        answer.setCardList(cards);
        answer.setRequestPayload(false);
        SSMobileWalletKit.processPayload(activity, seal(gson.toJson(answer)), MEMBER, recorder);
        await(() -> !recorder.responses.isEmpty());
    }

    /**
     * Init as the app runs it: the request goes to the server, whose answer completes init once the
     * one-time location reminder (location is not available here) is confirmed.
     */
    private void init() throws Exception {
        SSConfigVO config = new SSConfigVO();
        config.setApplicationContext(activity.getApplicationContext());
        SSMobileWalletKit.init(activity, APP_KEY, MEMBER, config, recorder);
        await(() -> !recorder.requests.isEmpty());
        BaseDAO request = gson.fromJson(open(recorder.requests.get(0)), BaseDAO.class);
        assertEquals(SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInit.ordinal(), request.getServiceType());
        assertEquals(MEMBER, request.getMemberId());

        BaseDAO answer = new BaseDAO();
        answer.setServiceType(request.getServiceType());
        answer.setMemberId(MEMBER);
        SSMobileWalletKit.processPayload(activity, seal(gson.toJson(answer)), MEMBER, recorder);
        await(() -> !recorder.responses.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (recorder.responses.isEmpty()) {
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> !recorder.responses.isEmpty());
        }
    }

    private String open(String payload) throws Exception {
        PayloadDAO envelope = gson.fromJson(payload, PayloadDAO.class);
        deviceMasterKey = WalletKitKeyHandler.getDeviceMasterKey(APP_KEY, envelope.getUdid());
        return WalletKitKeyHandler.decryptServiceMessage(deviceMasterKey, envelope.getMessage(), envelope.getSignature(), envelope.getRandomId());
    }

    private String seal(String json) {
        return WalletDesk.seal(deviceMasterKey, json, json);
    }

    private static CardDAO card(String cardId) {
        BarcodeDAO barcode = new BarcodeDAO();
        barcode.setBarcode("BC-" + cardId);
        barcode.setExpiryDate(String.valueOf(System.currentTimeMillis() + 86400000L));
        List<BarcodeDAO> barcodes = new ArrayList<BarcodeDAO>();
        barcodes.add(barcode);
        CardDAO card = new CardDAO();
        card.setCardId(cardId);
        card.setMaskedPan("4111 11** **** 1111");
        card.setIssuerName("Bank");
        card.setStatus("ACTIVE");
        card.setBarcodeList(barcodes);
        return card;
    }
}
