package com.weltero.etc.ui.creditcard;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.weltero.etc.R;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.standin.ShadowPageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import my.com.elnefen.SSMobileWalletKit.ui.SSACSActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An express refill of the car's account from a wallet card. */
public class ExpressRefillTest extends PayHarness {
    private static final int SDK_ACS_PAGE = my.com.elnefen.SSMobileWalletKit.R.id.acs_web_view;

    /** The wallet refill page of the first car, its cards synced. */
    private void openWalletRefill() throws Exception {
        launchAs("demo01");
        secureLockScreen(true);
        openRefillHome();
        walletMenu();
        top(WalletRefillFragment.class);
    }

    private void submit() throws InterruptedException {
        click(R.id.btnSubmit);
        touchFingerprint();
    }

    @Test
    public void expressRefillPassesTheBanks3DSecurePage() throws Exception {
        openWalletRefill();
        click(listRow(R.id.lvContent, 2).findViewById(R.id.cvContent));
        click(R.id.rlAmountInfo);
        pick(R.id.itemPicker, "1000");
        clickInDialog(R.id.btnConfirm);
        assertEquals("1000", text(R.id.tvAmount));

        submit();
        SSACSActivity acs = Robolectric.buildActivity(SSACSActivity.class, started(SSACSActivity.class)).setup().get();
        covered();
        ShadowPageWebView page = Shadow.extract(acs.findViewById(SDK_ACS_PAGE));
        assertEquals("https://acs.bank822.example/3ds", page.getPostedUrl());
        page.navigate(server().passAcsPage(page.getPostedUrl(), page.getPostedData()));
        await(acs::isFinishing);
        uncovered();
        await(() -> top() instanceof CreditCardResultFragment);

        assertEquals("快速付自動儲值\n儲值成功\n儲值車號\nABC-1234\n儲值日期\n" + text(R.id.tvDate) + "\n信用卡卡號\n5405-20**-****-5678\n總金額\n1000元\n回首頁\n",
                screenText());
        JSONArray topUps = serverCar("ABC-1234").getJSONArray("TopUps");
        JSONObject topUp = topUps.getJSONObject(topUps.length() - 1);
        assertEquals(1000, topUp.getInt("Amount"));
        assertEquals("中國信託 快速付儲值", topUp.getString("Provider"));
        click(R.id.btnHome);
        assertEquals("$3256", text(R.id.tvAmount));
    }

    @Test
    public void cardWithout3DSecureIsChargedAtOnce() throws Exception {
        openWalletRefill();

        submit();
        await(() -> top() instanceof CreditCardResultFragment);
        assertTrue(screenText().contains("儲值成功\n儲值車號\nABC-1234"));
        assertTrue(screenText().contains("4147-63**-****-1234\n總金額\n500元"));
        JSONArray topUps = serverCar("ABC-1234").getJSONArray("TopUps");
        assertEquals("台新銀行 快速付儲值", topUps.getJSONObject(topUps.length() - 1).getString("Provider"));
    }

    @Test
    public void amountStaysUnderTheCapAndNeedsALockScreen() throws Exception {
        given("SHAREPREF_KEY_PREV_WALLET_REFILL_AMOUNT", "8000");
        openWalletRefill();
        assertEquals("8000", text(R.id.tvAmount));

        click(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.credit_card_refill_over_refill_cap), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);

        click(R.id.rlAmountInfo);
        String[] amounts = ((NumberPicker) dialog().findViewById(R.id.itemPicker)).getDisplayedValues();
        int headroom = 10000 - CarInfoManager.getInstance().getCurrSelectedCarInfo().getAcctBalanceAmt();
        assertEquals("100", amounts[0]);
        assertEquals("" + headroom / 100 * 100, amounts[amounts.length - 1]);
        pick(R.id.itemPicker, amounts[amounts.length - 1]);
        clickInDialog(R.id.btnConfirm);

        secureLockScreen(false);
        click(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.credit_card_refill_keyguard_not_secured), dialogText().split("\n")[0]);
        assertEquals(6, serverCar("ABC-1234").getJSONArray("TopUps").length());
    }

    @Test
    public void unreachableServerEndsOnTheFailurePage() throws Exception {
        openWalletRefill();
        server().data().getJSONObject("Library").put("Online", false);

        submit();
        await(() -> top() instanceof CreditCardResultFragment);
        assertEquals(activity.getString(R.string.err_msg_connection_timeout), text(R.id.tvFailMsg));
    }

    @Test
    public void refusedCardEndsOnTheFailurePage() throws Exception {
        openWalletRefill();
        member("demo01").getJSONArray("WalletCards").remove(0);

        submit();
        await(() -> top() instanceof CreditCardResultFragment);
        assertEquals("查無此信用卡", text(R.id.tvFailMsg));
        assertEquals(6, serverCar("ABC-1234").getJSONArray("TopUps").length());
    }
}
