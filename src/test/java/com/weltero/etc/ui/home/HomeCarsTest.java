package com.weltero.etc.ui.home;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.common.InfoCard;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.eparking.EParkingBannerFragment;
import com.weltero.etc.ui.utaggo.UpgradeGoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's car cards, the premium offers page and the ad carousel. */
public class HomeCarsTest extends HomeCarsBase {
    private String amount(int value) {
        return str(R.string.newhome_amount_prefix, "" + value);
    }

    private boolean shows(InfoCard card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE && card.findViewById(id).isShown();
    }

    @Test
    public void membersCarsComeWithLoginAndShowBalanceOrOwedAmount() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");

        assertEquals(2, cards().size());
        JSONObject abc = serverRecord("ABC-1234");
        assertTrue(cardText("小白"), cardText("小白").contains(str(R.string.newhome_status_balance) + "\n" + amount(abc.getInt("TrialBalance"))));
        JSONObject xyz = serverRecord("XYZ-5678");
        assertTrue(xyz.getInt("NoneDebitAmt") > 0);
        assertTrue(cardText("家用車"), cardText("家用車").contains(amount(xyz.getInt("OweAmt") + xyz.getInt("NoneDebitAmt"))));
        assertTrue(cardText("家用車").contains(str(R.string.newhome_status_owe)));

        InfoCard xyzCard = expanded("家用車");
        assertEquals(str(R.string.newhome_to_pay), ((TextView) xyzCard.findViewById(R.id.tvFunc2)).getText().toString());
        assertEquals(View.GONE, card("小白").findViewById(R.id.cvCard).getVisibility());
    }

    @Test
    public void cardStatesFollowIdentityAndAmounts() throws Exception {
        for (String carNo : new String[] {"LCK-0002", "NOP-0003", "KLM-8899"}) {
            tokenOf(carNo);
        }
        serverCar("KLM-8899").put("IsSharedAccount", 1);
        serverCar("XYZ-5678").put("IdentityId", "X");
        // a long trip today that the stored value can't cover
        serverCar("NOP-0003").put("Trips", new JSONArray().put(new JSONObject("{\"Id\":\"T901\",\"Day\":0,\"Time\":\"08:00\",\"Route\":[[\"01F0017S\",500.0]]}")));
        givenStoredCars("TRK-3000", "C120045679", "CT-TRK3000", "BIL-0001", "B223456782", "CT-BIL0001",
                "LCK-0002", "D223344556", "CT-LCK0002", "NOP-0003", "E112233443", "CT-NOP0003",
                "KLM-8899", "D223344556", "CT-KLM8899", "XYZ-5678", "A123456789", "CT-XYZ5678");
        launchAtHome();
        assertEquals(6, cards().size());

        // eTag (T): the balance, blue, top-up
        JSONObject trk = serverRecord("TRK-3000");
        InfoCard card = expanded("TRK-3000");
        assertTrue(texts(card), texts(card).contains(amount(trk.getInt("TrialBalance"))));
        assertTrue(texts(card).contains(str(R.string.newhome_status_balance)));
        assertTrue(texts(card).contains(str(R.string.newhome_to_credit)));

        // billing (N): bills owed plus trips not debited, pink, pay
        JSONObject bil = serverRecord("BIL-0001");
        card = expanded("BIL-0001");
        assertTrue(texts(card), texts(card).contains(amount(bil.getInt("OweAmt") + bil.getInt("NoneDebitAmt"))));
        assertTrue(texts(card).contains(str(R.string.newhome_to_pay)));

        // locked: the lock notice, both buttons off
        card = expanded("LCK-0002");
        assertTrue(texts(card), texts(card).contains(str(R.string.newhome_account_locked)));
        assertFalse(card.findViewById(R.id.tvFunc1).isEnabled());
        assertFalse(card.findViewById(R.id.tvFunc2).isEnabled());
        tapCard("LCK-0002");
        assertTrue(alert().startsWith(str(R.string.newhome_account_locked2)));

        // eTag whose pending trips exceed its stored value: the shortfall, the balance and the note
        JSONObject nop = serverRecord("NOP-0003");
        assertTrue(nop.getInt("TrialBalance") < 0);
        card = expanded("NOP-0003");
        assertTrue(shows(card, R.id.rlNewStyle));
        assertTrue(texts(card), texts(card).contains(amount(Math.abs(nop.getInt("TrialBalance") - nop.getInt("Balance")))));
        assertTrue(texts(card).contains(amount(nop.getInt("Balance"))));
        assertTrue(texts(card).contains(str(R.string.newhome_insufficient_fund_note, "" + Math.abs(nop.getInt("TrialBalance")))));

        // shared account with nothing owed: $0, no pay button
        card = expanded("KLM-8899");
        assertTrue(texts(card), texts(card).contains(amount(0)));
        assertTrue(card.findViewById(R.id.tvFunc1).isEnabled());
        assertFalse(card.findViewById(R.id.tvFunc2).isEnabled());

        // an identity of neither kind: no buttons
        card = expanded("XYZ-5678");
        assertFalse(shows(card, R.id.tvFunc1));
        assertFalse(shows(card, R.id.tvFunc2));
    }

    @Test
    public void pullToRefreshShowsTheServersNewAmounts() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        int before = serverRecord("ABC-1234").getInt("TrialBalance");
        serverCar("ABC-1234").getJSONArray("TopUps").put(new JSONObject(
                "{\"Id\":\"R199\",\"Day\":0,\"Time\":\"10:00\",\"Amount\":1000,\"Provider\":\"7-ELEVEN\",\"Type\":\"2\",\"Status\":1}"));
        assertTrue(cardText("小白").contains(amount(before)));

        refreshWhile(true);

        assertTrue(cardText("小白"), cardText("小白").contains(amount(before + 1000)));
    }

    @Test
    public void aCarWhoseDataFailsCanBeDeletedFromItsCard() throws Exception {
        // the device's car whose request token the server no longer takes
        givenStoredCars("KLM-8899", "D223344556", "CT-REVOKED");
        launchAtHome();
        assertTrue(cardText("KLM-8899"), cardText("KLM-8899").contains(str(R.string.newhome_no_data)));

        tapCard("KLM-8899");
        assertTrue(alert().startsWith(str(R.string.newhome_no_data2)));

        assertTrue(cards().isEmpty());
        assertEquals(View.VISIBLE, view(R.id.rlNoCar).getVisibility());
        assertEquals("[]", CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO"));
    }

    /** A pull to refresh while the server can (or can't) be reached. */
    private void refreshWhile(boolean online) throws Exception {
        server().data().getJSONObject("Library").put("Online", online);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view(R.id.swiperefresh), "mListener")).onRefresh();
        idle();
        server().data().getJSONObject("Library").put("Online", true);
    }

    /** Taps a failed card's face until it offers to delete the car, and deletes it. */
    private void deleteFailedCard(String carNo) throws Exception {
        tapCard(carNo);
        // a failed card shows the car's number and, expanded, the failure
        assertTrue(cardText(carNo), cardText(carNo).contains(str(R.string.newhome_no_data)));
        tapCard(carNo);
        assertTrue(alert().startsWith(str(R.string.newhome_no_data2)));
    }

    @Test
    public void aLinkedCarWhoseDataFailsLeavesOnlyOnceTheServerUnlinksIt() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        refreshWhile(false);

        // the server can't be reached for the delete either: the car stays
        server().data().getJSONObject("Library").put("Online", false);
        deleteFailedCard("XYZ-5678");
        server().data().getJSONObject("Library").put("Online", true);
        assertTrue(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO").contains("XYZ-5678"));
        refreshWhile(true);
        assertTrue(cardText("家用車"), cardText("家用車").contains(str(R.string.newhome_status_owe)));

        refreshWhile(false);
        deleteFailedCard("XYZ-5678");
        assertEquals(1, cards().size());
        assertNull(card("XYZ-5678"));
        assertEquals("", serverCar("XYZ-5678").getString("Owner"));
        assertFalse(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_CAR_INFO").contains("XYZ-5678"));
    }

    @Test
    public void anOlderVersionsStoredCarAndLoginMoveOver() throws Exception {
        server().data().getJSONArray("Members").getJSONObject(0).getJSONArray("Tokens").put("MT000000000001");
        given("SEARCH_CAR_NUM", "TRK-3000");
        given("SEARCH_ID_NO", "C120045679");
        given("SEARCH_SMART_TOKEN", "CT-TRK3000");
        given("LOGIN_SMART_TOKEN", "MT000000000001");
        given("LOGIN_ACCOUNT_ID", "demo01");
        launchAtHome();

        assertTrue(dialogText().startsWith(str(R.string.data_convert_succeeded)));
        assertTrue(LoginManager.getInstance().isUserLogin());
        assertEquals(3, cards().size());
        assertNotNull(card("TRK-3000"));
        assertNotNull(card("小白"));
        assertNotNull(card("家用車"));
        assertTrue(CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_KEY_UPGRADE_DATA"));
    }

    @Test
    public void premiumOffersPageAsksTheCardIDsAndLoads() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        click(R.id.ibFuncRight2);

        top(PremiumInfoFragment.class);
        WebView web = view(R.id.wvContent);
        assertEquals(AppDefine.getPremiumWebsiteURL(activity), shadowOf(web).getLastLoadedUrl());
        assertNull(dialog());
    }

    @Test
    public void theAdCarouselShowsTheCurrentAdsBySeqTurnsAndRoutesEachType() throws Exception {
        launchAtHome();
        ViewPager pager = view(R.id.vpNoCarBanner);
        assertEquals(4, pager.getAdapter().getCount());   // the ad whose end date has passed is left out
        for (int i = 0; i < 200 && ((ImageView) pager.getChildAt(0)).getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull("the ad's image", ((ImageView) pager.getChildAt(0)).getDrawable());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // carouselSec
        assertEquals(1, pager.getCurrentItem());

        // seq 1 to 4 are ads of type 1 to 4
        pager.setCurrentItem(0);
        click(pager.getChildAt(0));
        top(WebContentFragment.class);
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/ETCService/index.html",
                shadowOf((WebView) view(R.id.wvContent)).getLastLoadedUrl());
        back();
        pager.setCurrentItem(1);
        click(pager.getChildAt(0));
        assertEquals("https://www.toll-service.example/ContentFiles_UX/HTMLContent/UpCell/index.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        pager.setCurrentItem(2);
        click(pager.getChildAt(0));
        top(EParkingBannerFragment.class);
        back();
        pager.setCurrentItem(3);
        click(pager.getChildAt(0));
        top(UpgradeGoFragment.class);
    }

    @Test
    public void closingTheStartsAnnouncementLeavesOneDotPerAdAndOnePagePerTurn() throws Exception {
        server().data().getJSONObject("Announcement").put("FromDay", -1).put("ToDay", 1);
        launchAtHome();
        click(R.id.btnClose);   // home's layout updates again, and the ads load again

        assertEquals(4, ((LinearLayout) view(R.id.vpNoCarBannerIndicator)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // carouselSec
        assertEquals(1, ((ViewPager) view(R.id.vpNoCarBanner)).getCurrentItem());
    }
}
