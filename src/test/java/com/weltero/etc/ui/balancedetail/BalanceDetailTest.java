package com.weltero.etc.ui.balancedetail;

import com.weltero.etc.R;
import com.weltero.etc.ui.home.HomeCarsBase;
import com.weltero.etc.util.JniUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** A balance day's top-ups and debits. */
public class BalanceDetailTest extends HomeCarsBase {
    @Test
    public void aBalanceDaysTopUpsAndDebits() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCardButton("小白", 1);
        click(R.id.rlBalance);

        JSONArray days = content(JniUtil.native_sendQueryCarBalanceByCarNumberAndIDNo(RuntimeEnvironment.getApplication(), tokenOf("ABC-1234"), "",
                "ABC-1234", "A123456789", 0, 10)).getJSONArray("BalanceRecordList");
        // newest first on screen; the server lists oldest first
        for (int back = 0; back < 3; back++) {
            JSONObject day = days.getJSONObject(days.length() - 1 - back);
            click(rows(R.id.elvContent, R.id.rlRoot).get(back));
            top(BalanceDetailFragment.class);
            assertTrue(text(R.id.tvTitle), text(R.id.tvTitle).endsWith("ABC-1234"));
            assertTrue(text(R.id.tvTitle).startsWith(day.getString("BalanceDate").substring(5).replace('-', '/')));
            String screen = screenText();
            JSONArray credits = day.getJSONArray("CreditNameList");
            for (int i = 0; i < credits.length(); i++) {
                assertTrue(screen, screen.contains(credits.getJSONObject(i).getString("ProviderName")));
                assertTrue(screen, screen.contains("" + credits.getJSONObject(i).getInt("CreditAmt")));
            }
            JSONArray debits = day.getJSONArray("DebitList");
            for (int i = 0; i < debits.length(); i++) {
                assertTrue(screen, screen.contains("" + debits.getJSONObject(i).getInt("DebitAmount")));
            }
            back();
        }
    }
}
