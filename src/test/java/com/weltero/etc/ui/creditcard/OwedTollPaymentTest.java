package com.weltero.etc.ui.creditcard;

import android.content.DialogInterface;

import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.owedetail.OweDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owed toll of a car paid by credit card, through the bank's page. */
public class OwedTollPaymentTest extends PayHarness {
    /** The owed-toll bank page of the second car (its owed amount shown). */
    private void openPayment() throws Exception {
        click(listRow(R.id.lvContent, 1).findViewById(R.id.rlRootView));
        click(listRow(R.id.lvContent, 1).findViewById(R.id.tvFunc2));
        top(OweDetailFragment.class);
        click(R.id.tvPay);
        top(PaymentBankFragment.class);
    }

    /** The owed-toll card page of the second car, its card details typed. */
    private void openCardPage() throws Exception {
        openPayment();
        click(R.id.btnNext);
        top(CreditCardPayFragment.class);
        typeCard("4147000000000028", "123");
    }

    /** A long trip of the car two days ago, which its balance can't pay: the owed amount grows. */
    private void newOwedTrip(String id) throws Exception {
        JSONArray route = new JSONArray();
        for (int i = 0; i < 10; i++) {
            route.put(new JSONArray().put("01F02" + i + "0S").put(25.0));
        }
        serverCar("XYZ-5678").getJSONArray("Trips").put(new JSONObject().put("Id", id).put("Day", -2).put("Time", "07:30").put("Route", route));
    }

    @Test
    public void owedTollIsPaidThroughTheBanksPage() throws Exception {
        launchAs("demo01");
        openCardPage();
        assertEquals("49", text(R.id.tvOweAmount));
        click(R.id.btnNext);
        top(CreditCardConfirmFragment.class);
        assertTrue(screenText(), screenText().contains("繳費金額\n49元\n總金額\n49元"));

        click(R.id.btnConfirm);
        top(CreditCardTransactFragment.class);
        payOnBankPage();

        top(CreditCardResultFragment.class);
        assertTrue(screenText(), screenText().startsWith("信用卡繳費\n繳費成功\n繳費車號\nXYZ-5678"));
        assertTrue(screenText(), screenText().contains("4147-00**-****-0028\n總金額\n49元"));
        JSONArray payments = serverCar("XYZ-5678").getJSONArray("Payments");
        assertEquals("台新銀行 信用卡繳費", payments.getJSONObject(payments.length() - 1).getString("Provider"));
        click(R.id.btnHome);
        assertTrue(screenText(), !screenText().contains("$49"));
    }

    @Test
    public void owedAmountIsCheckedAgainBeforePaying() throws Exception {
        launchAs("demo01");
        openPayment();
        newOwedTrip("T900");
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.credit_card_pay_amount_altered2), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        top(NewHomeFragment.class);

        openCardPage();
        newOwedTrip("T901");
        click(R.id.btnNext);
        click(R.id.btnConfirm);
        assertEquals(activity.getString(R.string.credit_card_pay_amount_altered), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        top(NewHomeFragment.class);
        assertEquals(1, stack().size());
        assertEquals(0, server().data().getJSONArray("Transactions").length());
    }

    @Test
    public void cardPageClosesAfterTenMinutes() throws Exception {
        launchAs("demo01");
        openCardPage();
        assertTrue(text(R.id.tvCountdown), text(R.id.tvCountdown).endsWith("10:00"));
        Thread.sleep(2100);
        passTime(Duration.ofSeconds(2));
        // the countdown began while the card was typed in, so a slow machine may show a second less
        assertTrue(text(R.id.tvCountdown), text(R.id.tvCountdown).matches("(?s).*09:5\\d"));

        // the countdown ticks on a clock of its own (real seconds): the last second of the ten minutes
        CommonDataManager.getInstance().getCreditCardData().setCountdownMillis(1000);
        Thread.sleep(1100);
        passTime(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.credit_card_pay_procedure_timeout), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        top(NewHomeFragment.class);
    }
}
