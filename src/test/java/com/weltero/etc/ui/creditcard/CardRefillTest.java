package com.weltero.etc.ui.creditcard;

import android.content.DialogInterface;
import android.widget.ListView;

import com.weltero.etc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A single refill of the car's account by credit card, through the bank's page. */
public class CardRefillTest extends PayHarness {
    /** The bank page of the first car, the amount typed. */
    private void openBankPage(String amount) throws Exception {
        launchAs("demo01");
        openRefillHome();
        refillMenu("信用卡單筆儲值");
        top(RefillBankFragment.class);
        type(R.id.etAmount, amount);
    }

    private void selectBank(String code) throws InterruptedException {
        click(R.id.btnBank);
        ListView banks = dialog().findViewById(R.id.lvContent);
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            if (texts(banks.getAdapter().getView(i, null, banks)).startsWith(code)) {
                banks.performItemClick(banks.getAdapter().getView(i, null, banks), i, i);
                idle();
                return;
            }
        }
    }

    @Test
    public void cardRefillPassesTheBanksPage() throws Exception {
        openBankPage("1000");
        assertEquals("812 台新銀行", text(R.id.btnBank));
        click(R.id.btnNext);
        top(CreditCardRefillFragment.class);
        typeCard("4147000000000028", "123");
        click(R.id.btnNext);
        top(CreditCardConfirmFragment.class);
        assertTrue(screenText(), screenText().contains("信用卡卡號\n4147-00**-****-0028\n儲值金額\n1000元\n總金額\n1000元"));

        click(R.id.btnConfirm);
        top(CreditCardTransactFragment.class);
        assertEquals("https://acs.bank812.example/pay", page(R.id.wvContent).getPostedUrl());
        payOnBankPage();

        top(CreditCardResultFragment.class);
        assertEquals("信用卡單筆儲值\n儲值成功\n儲值車號\nABC-1234\n儲值日期\n" + text(R.id.tvDate) + "\n信用卡卡號\n4147-00**-****-0028\n總金額\n1000元\n回首頁\n",
                screenText());
        JSONArray topUps = serverCar("ABC-1234").getJSONArray("TopUps");
        assertEquals("台新銀行 信用卡儲值", topUps.getJSONObject(topUps.length() - 1).getString("Provider"));
        click(R.id.btnHome);
        assertEquals("$3256", text(R.id.tvAmount));
    }

    @Test
    public void amountIsInHundredsUnderTheCapAndRefillsAreCountedMonthly() throws Exception {
        openBankPage("150");
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.credit_card_refill_not_hundred), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        type(R.id.etAmount, "8000");
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.credit_card_refill_over_refill_cap), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        type(R.id.etAmount, "");
        click(R.id.btnNext);
        assertNull(dialog());
        top(RefillBankFragment.class);

        back();
        JSONArray topUps = serverCar("ABC-1234").getJSONArray("TopUps");
        for (int i = 0; i < 31; i++) {
            topUps.put(new JSONObject().put("Id", "RC" + i).put("Day", 0).put("Time", "05:00").put("Amount", 100)
                    .put("Provider", "台新銀行 信用卡儲值").put("Type", "1").put("Way", "Card").put("Status", 1));
        }
        refillMenu("信用卡單筆儲值");
        assertEquals(activity.getString(R.string.credit_card_refill_home_credit_limit_reached), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        assertDialsCustomerService();
        top(CreditCardRefillHomeFragment.class);
    }

    @Test
    public void cardEntryIsCheckedAndTheBanksFeeAndDiscountApply() throws Exception {
        openBankPage("1000");
        selectBank("805");
        assertEquals("805 遠東商銀", text(R.id.btnBank));
        click(R.id.btnNext);

        typeCard("431100000000002", "123");
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.invalid_credit_card_no_len), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        typeCard("4311000000000028", "12");
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.invalid_credit_card_validate_no_len), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        type(R.id.etValidCode, "123");
        type(R.id.etCheckCode, "123");
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.invalid_check_code), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        type(R.id.etCheckCode, shownCheckCode().equals("0000") ? "1111" : "0000");
        click(R.id.btnNext);
        assertEquals("驗證碼錯誤，請重新輸入", dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);

        type(R.id.etCheckCode, shownCheckCode());
        click(R.id.btnNext);
        top(CreditCardConfirmFragment.class);
        assertTrue(screenText(), screenText().contains("儲值金額\n1000元\n總金額\n990元"));
    }

    @Test
    public void blacklistedCardIsRefused() throws Exception {
        openBankPage("500");
        click(R.id.btnNext);
        typeCard("4147000000000002", "123");
        click(R.id.btnNext);

        click(R.id.btnConfirm);
        assertEquals(activity.getString(R.string.credit_card_pay_black), dialogText().split("\n")[0]);
        top(CreditCardConfirmFragment.class);
        assertEquals(0, server().data().getJSONArray("Transactions").length());
    }
}
