package com.weltero.etc.ui.creditcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.manager.WalletManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import my.com.elnefen.SSMobileWalletKit.ui.SSBindCardActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSOTPActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The express-pay wallet: its cards listed, the default set, a card deleted, a card bound. */
public class WalletTest extends PayHarness {
    private static final int SDK_CARD_NO = my.com.elnefen.SSMobileWalletKit.R.id.bindcard_txt_card_no;
    private static final int SDK_EXPIRY = my.com.elnefen.SSMobileWalletKit.R.id.bindcard_txt_card_expired;
    private static final int SDK_CVV = my.com.elnefen.SSMobileWalletKit.R.id.bindcard_txt_card_cvv;
    private static final int SDK_BIND_NEXT = my.com.elnefen.SSMobileWalletKit.R.id.bindcard_btn_next;
    private static final int SDK_PAC = my.com.elnefen.SSMobileWalletKit.R.id.otp_lbl_pac;
    private static final int SDK_OTP = my.com.elnefen.SSMobileWalletKit.R.id.otp_pin_entry;
    private static final int SDK_OTP_NEXT = my.com.elnefen.SSMobileWalletKit.R.id.otp_btn_otp;
    private static final int SDK_RESEND = my.com.elnefen.SSMobileWalletKit.R.id.otp_btn_resend;

    @Test
    public void walletListsTheCardsSetsTheDefaultAndDeletesOne() throws Exception {
        launchAs("demo01");
        secureLockScreen(true);
        menu(activity.getString(R.string.slidemenu_mainfunc9));

        click(R.id.rlExpressRefill);
        awaitWallet();
        top(WalletFragment.class);
        assertEquals("快速付\n台新銀行\n414763******1234\n預設\n中國信託\n540520******5678\n＋ 新增信用卡\n", screenText());

        click(listRow(R.id.lvContent, 1).findViewById(R.id.ivSetting));
        shadowOf((android.app.AlertDialog) dialog()).clickOnItem(1);
        idle();
        assertEquals("WC02", member("demo01").getString("DefCardID"));
        assertEquals("快速付\n台新銀行\n414763******1234\n中國信託\n540520******5678\n預設\n＋ 新增信用卡\n", screenText());

        click(listRow(R.id.lvContent, 1).findViewById(R.id.ivSetting));
        shadowOf((android.app.AlertDialog) dialog()).clickOnItem(0);
        idle();
        assertEquals(activity.getString(R.string.wallet_delete_card_msg), dialogText().split("\n")[1]);
        press(DialogInterface.BUTTON_POSITIVE);
        await(this::settled);
        assertEquals("快速付\n台新銀行\n414763******1234\n預設\n＋ 新增信用卡\n", screenText());
        JSONArray cards = member("demo01").getJSONArray("WalletCards");
        assertEquals(1, cards.length());
        assertEquals("WC01", cards.getJSONObject(0).getString("CardId"));
        assertEquals("WC01", member("demo01").getString("DefCardID"));
    }

    @Test
    public void cardIsBoundThroughTheSdksFormAndOtp() throws Exception {
        JSONObject member = member("demo01");
        member.put("WalletCards", new JSONArray());
        member.remove("DefCardID");
        launchAs("demo01");
        secureLockScreen(true);
        openRefillHome();

        walletMenu();
        top(WalletPromotionFragment.class);
        click(R.id.btnAddCard);
        click(R.id.btnSubmit);
        press(DialogInterface.BUTTON_POSITIVE);

        Intent bind = started(SSBindCardActivity.class);
        covered();
        SSBindCardActivity form = Robolectric.buildActivity(SSBindCardActivity.class, bind).setup().get();
        ((EditText) form.findViewById(SDK_CARD_NO)).setText("4147000000000028");
        ((EditText) form.findViewById(SDK_EXPIRY)).setText("1230");
        ((EditText) form.findViewById(SDK_CVV)).setText("123");
        form.findViewById(SDK_BIND_NEXT).performClick();
        SSOTPActivity otp = Robolectric.buildActivity(SSOTPActivity.class, started(form, SSOTPActivity.class)).setup().get();
        String sms = lastMessage();
        assertTrue(sms, sms.contains("（識別碼 " + ((TextView) otp.findViewById(SDK_PAC)).getText() + "）"));

        ((EditText) otp.findViewById(SDK_OTP)).setText(sms.contains("000000") ? "111111" : "000000");
        otp.findViewById(SDK_OTP_NEXT).performClick();
        await(() -> dialog() != null);
        assertEquals("驗證碼錯誤，請重新輸入[8002]", dialogText().split("\n")[1]);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(otp.findViewById(SDK_RESEND).isEnabled());
        otp.findViewById(SDK_RESEND).performClick();
        await(() -> !lastMessage().equals(sms));
        String resent = lastMessage();
        assertTrue(resent, resent.contains("（識別碼 " + ((TextView) otp.findViewById(SDK_PAC)).getText() + "）"));

        // the owner reads the new SMS: the screen ignores a second tap on Next within a second (wall clock)
        Thread.sleep(1100);
        ((EditText) otp.findViewById(SDK_OTP)).setText(resent.replaceAll(".*驗證碼為 (\\d{6}).*", "$1"));
        otp.findViewById(SDK_OTP_NEXT).performClick();
        await(otp::isFinishing);
        assertTrue(form.isFinishing());
        uncovered();

        top(AddCreditCardDoneFragment.class);
        JSONObject card = member.getJSONArray("WalletCards").getJSONObject(0);
        assertEquals("414700******0028", card.getString("MaskedPan"));
        assertEquals(card.getString("CardId"), WalletManager.getInstance().getDefaultCardID());
        assertEquals(activity.getString(R.string.add_credit_card_done_to_wallet_refill), text(R.id.btnAction));
        click(R.id.btnAction);
        top(CreditCardRefillHomeFragment.class);
    }

    @Test
    public void withoutASecureLockScreenTheCardsAreDropped() throws Exception {
        launchAs("demo01");
        secureLockScreen(false);
        menu(activity.getString(R.string.slidemenu_mainfunc9));

        click(R.id.rlExpressRefill);
        awaitWallet();
        assertTrue(dialogText().startsWith(activity.getString(R.string.credit_card_refill_home_keyguard_not_secured_title)));
        assertEquals(0, member("demo01").getJSONArray("WalletCards").length());
        assertEquals(0, WalletManager.getInstance().getWalletCardCount());

        press(DialogInterface.BUTTON_POSITIVE);
        top(WalletPromotionFragment.class);
        click(R.id.btnAddCard);
        assertTrue(dialogText().startsWith(activity.getString(R.string.wallet_promotion_addcard_title)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void unreachableServerShowsTheTimeoutText() throws Exception {
        launchAs("demo01");
        secureLockScreen(true);
        openRefillHome();
        server().data().getJSONObject("Library").put("Online", false);

        walletMenu();
        assertEquals(activity.getString(R.string.err_msg_connection_timeout), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);

        back();
        menu(activity.getString(R.string.slidemenu_mainfunc9));
        click(R.id.rlExpressRefill);
        awaitWallet();
        assertEquals(activity.getString(R.string.err_msg_connection_timeout), dialogText().split("\n")[0]);
        assertFalse(top() instanceof WalletFragment);
    }
}
