package my.com.elnefen.SSMobileWalletKit;

import static my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.etc.standin.FetcServer;

import java.util.List;

import my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.BindRecorder;
import my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.PaymentRecorder;
import my.com.elnefen.SSMobileWalletKit.WalletKitRecorders.Recorder;
import my.com.elnefen.SSMobileWalletKit.ui.SSACSActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSOTPActivity;
import my.com.elnefen.SSMobileWalletKit.vo.SSBindCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardInfoVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInAppPurchaseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSInitVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSResponseVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSVoidInAppPurchaseVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The kit's public calls that the app itself doesn't make, as a caller of the library makes
 * them: each request goes to the caller's server (the server stand-in's wallet, for the member
 * demo01's wallet account) and its answer goes back through processPayload.
 */
@RunWith(RobolectricTestRunner.class)
public class SSMobileWalletKitCallerTest {
    private static final String APP_KEY = "YOUR_MERCHANT_KEY";
    private static final String MEMBER = "W0000001";

    private final Recorder recorder = new Recorder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void requestBarcodeDataHandsOutTheCardsUnusedBarcodes() throws Exception {
        initAndSync();

        SSMobileWalletKit.requestBarcodeData(activity, cardInfo("WC01"), recorder);
        await(() -> !recorder.requests.isEmpty());
        SSMobileWalletKit.requestBarcodeData(activity, cardInfo("WC01"), recorder);
        await(() -> recorder.requests.size() == 2);

        assertTrue(recorder.requests.get(0).startsWith("WC01"));
        assertNotEquals(recorder.requests.get(0), recorder.requests.get(1));
        assertEquals(2, recorder.syncAsked);
    }

    @Test
    public void voidInAppPurchaseCancelsAWalletTopUp() throws Exception {
        initAndSync();
        PaymentRecorder payment = new PaymentRecorder();
        SSInAppPurchaseVO purchase = new SSInAppPurchaseVO();
        purchase.setCardId("WC01");
        purchase.setMemberId(MEMBER);
        purchase.setAmount(50000);
        purchase.setMid("MID-1");
        purchase.setTid("TID-1");
        SSMobileWalletKit.inAppPurchase(activity, design(), purchase, payment);
        await(() -> !payment.requests.isEmpty());
        JSONObject bought = new JSONObject(FetcServer.get().walletPurchase(MEMBER, "ABC-1234", "A123456789", payment.requests.get(0), 500));
        SSMobileWalletKit.processPayload(activity, bought.getJSONObject("Content").getString("RespPayload"), MEMBER, payment);
        await(() -> !payment.responses.isEmpty());
        String transactionId = ((SSInAppPurchaseVO) payment.responses.get(0)).getTransactionId();
        JSONArray topUps = car("ABC-1234").getJSONArray("TopUps");
        JSONObject topUp = topUps.getJSONObject(topUps.length() - 1);
        assertEquals(1, topUp.getInt("Status"));

        SSVoidInAppPurchaseVO voidVO = new SSVoidInAppPurchaseVO();
        voidVO.setMemberId(MEMBER);
        voidVO.setTransactionId(transactionId);
        voidVO.setMid("MID-1");
        voidVO.setTid("TID-1");
        SSMobileWalletKit.voidInAppPurchase(activity, voidVO, recorder);
        SSMobileWalletKit.processPayload(activity, serve(awaitRequest(recorder.requests)), MEMBER, recorder);
        SSResponseVO voided = answer();

        assertEquals(transactionId, ((SSVoidInAppPurchaseVO) voided).getTransactionId());
        assertEquals(2, topUp.getInt("Status"));
    }

    @Test
    public void retrieveMobileErrorLogSendsTheLastError() throws Exception {
        init();
        SSMobileWalletKit.processPayload(activity, "{\"message\":\"AAAA\",\"signature\":\"00\",\"randomId\":\"00\"}", MEMBER, recorder);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !recorder.errors.isEmpty());
        assertEquals("9994", recorder.errors.get(0).getCode());

        SSMobileWalletKit.retrieveMobileErrorLog(activity, APP_KEY, recorder);
        await(() -> !recorder.requests.isEmpty());
        JSONObject answer = new JSONObject(FetcServer.get().walletPayload(MEMBER, recorder.requests.get(0)));

        JSONArray logs = FetcServer.get().data().getJSONArray("WalletErrorLogs");
        assertEquals(answer.getJSONObject("Content").getString("LogId"), logs.getJSONObject(0).getString("Id"));
        assertEquals("demo01", logs.getJSONObject(0).getString("Member"));
        assertEquals("9994", logs.getJSONObject(0).getString("Code"));
    }

    @Test
    public void activateCardOpensTheOtpScreenAndActivatesTheCard() throws Exception {
        JSONObject card = find(member().getJSONArray("WalletCards"), "CardId", "WC02");
        card.put("Status", "PENDING_ACTIVATION");
        initAndSync();

        BindRecorder bind = new BindRecorder();
        SSBindCardVO toActivate = new SSBindCardVO();
        toActivate.setMemberId(MEMBER);
        toActivate.setCard(cardInfo("WC02").getCard());
        SSMobileWalletKit.activateCard(activity, toActivate, design(), bind);
        // the activation's request comes to the listener given to activateCard
        SSMobileWalletKit.processPayload(activity, serve(awaitRequest(bind.requests)), MEMBER, recorder);
        String pac = ((SSBindCardVO) answer()).getPac();
        SSOTPActivity otp = Robolectric.buildActivity(SSOTPActivity.class, started(SSOTPActivity.class)).setup().get();
        assertEquals(pac, ((TextView) otp.findViewById(R.id.otp_lbl_pac)).getText().toString());
        String sms = lastMessage();
        assertTrue(sms, sms.contains("（識別碼 " + pac + "）"));

        ((EditText) otp.findViewById(R.id.otp_pin_entry)).setText(sms.replaceAll(".*驗證碼為 (\\d{6}).*", "$1"));
        otp.findViewById(R.id.otp_btn_otp).performClick();
        SSMobileWalletKit.processPayload(activity, serve(awaitRequest(bind.otps)), MEMBER, recorder);
        SSResponseVO activated = answer();

        assertEquals("WC02", ((SSBindCardVO) activated).getCard().getCardId());
        assertEquals("ACTIVE", ((SSBindCardVO) activated).getCard().getStatus());
        assertEquals("ACTIVE", card.getString("Status"));
    }

    @Test
    public void cancelPaymentOtpClosesThe3DSecurePageUncharged() throws Exception {
        initAndSync();
        PaymentRecorder payment = new PaymentRecorder();
        SSInAppPurchaseVO purchase = new SSInAppPurchaseVO();
        purchase.setCardId("WC02");
        purchase.setMemberId(MEMBER);
        purchase.setAmount(30000);
        SSMobileWalletKit.inAppPurchase(activity, design(), purchase, payment);
        await(() -> !payment.requests.isEmpty());
        JSONObject bought = new JSONObject(FetcServer.get().walletPurchase(MEMBER, "ABC-1234", "A123456789", payment.requests.get(0), 300));
        SSMobileWalletKit.processPayload(activity, bought.getJSONObject("Content").getString("RespPayload"), MEMBER, payment);
        SSACSActivity acs = Robolectric.buildActivity(SSACSActivity.class, started(SSACSActivity.class)).setup().get();

        SSMobileWalletKit.cancelPaymentOTP(activity);
        await(acs::isFinishing);

        assertTrue(acs.isFinishing());
        assertEquals(1, payment.cancelled);
        JSONArray transactions = FetcServer.get().data().getJSONArray("WalletTransactions");
        assertEquals("Open", transactions.getJSONObject(transactions.length() - 1).getString("Status"));
        assertEquals(6, car("ABC-1234").getJSONArray("TopUps").length());
    }

    // ---- the caller's side ----

    private void init() throws Exception {
        SSConfigVO config = new SSConfigVO();
        config.setApplicationContext(activity.getApplicationContext());
        SSMobileWalletKit.init(activity, APP_KEY, MEMBER, config, recorder);
        SSMobileWalletKit.processPayload(activity, serve(awaitRequest(recorder.requests)), MEMBER, recorder);
        await(() -> !recorder.responses.isEmpty() || ShadowDialog.getLatestDialog() != null);
        if (recorder.responses.isEmpty()) {
            // the kit tells once that no location can be had here
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(answer() instanceof SSInitVO);
    }

    private void initAndSync() throws Exception {
        init();
        SSMobileWalletKit.syncData(activity, MEMBER, recorder);
        SSMobileWalletKit.processPayload(activity, serve(awaitRequest(recorder.requests)), MEMBER, recorder);
        answer();
    }

    /** The server's answer to a request payload: its response payload. */
    private static String serve(String payload) throws Exception {
        JSONObject answer = new JSONObject(FetcServer.get().walletPayload(MEMBER, payload));
        assertEquals(answer.optString("RtMsg"), "0000", answer.getString("RtCode"));
        return answer.getJSONObject("Content").getString("RespPayload");
    }

    private String awaitRequest(List<String> requests) throws InterruptedException {
        await(() -> !requests.isEmpty());
        return requests.remove(0);
    }

    private SSResponseVO answer() throws InterruptedException {
        await(() -> !recorder.responses.isEmpty());
        return recorder.responses.remove(0);
    }

    private Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = {null};
        await(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(intent.getComponent().getClassName()) ? intent : null;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    private SSDesignVO design() {
        SSDesignVO design = new SSDesignVO();
        design.setParentActivity(activity);
        return design;
    }

    private static SSCardInfoVO cardInfo(String cardId) {
        SSCardVO card = new SSCardVO();
        card.setCardId(cardId);
        SSCardInfoVO cardInfo = new SSCardInfoVO();
        cardInfo.setCard(card);
        cardInfo.setMemberId(MEMBER);
        return cardInfo;
    }

    private static JSONObject member() throws Exception {
        return find(FetcServer.get().data().getJSONArray("Members"), "WalletAccountId", MEMBER);
    }

    private static JSONObject car(String carNo) throws Exception {
        return find(FetcServer.get().data().getJSONArray("Cars"), "CarNumber", carNo);
    }

    private static JSONObject find(JSONArray ja, String key, String value) throws Exception {
        for (int i = 0; i < ja.length(); i++) {
            if (ja.getJSONObject(i).optString(key).equals(value)) {
                return ja.getJSONObject(i);
            }
        }
        return null;
    }

    private static String lastMessage() {
        JSONArray outbox = FetcServer.get().outbox();
        return outbox.optJSONObject(outbox.length() - 1).optString("Body");
    }
}
