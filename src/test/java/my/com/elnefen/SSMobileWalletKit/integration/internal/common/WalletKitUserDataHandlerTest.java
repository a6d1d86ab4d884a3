package my.com.elnefen.SSMobileWalletKit.integration.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BarcodeDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.CardDAO;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wallet's cards and member are kept on the device, encrypted, per member.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletKitUserDataHandlerTest {

    private static final String APP_KEY = "YOUR_MERCHANT_KEY";

    private final WalletKitUserDataHandler userData = WalletKitUserDataHandler.getInstance();

    @Before
    public void setUp() throws Exception {
        SSConfigVO config = new SSConfigVO();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        WalletKitAPI.init(config);
        WalletKitApplicationState.getInstance().setConfig(config);
        userData.updateUserData(APP_KEY, "member-01");
    }

    @Test
    public void removingTheLastCardLeavesNoneStored() throws Exception {
        userData.addCard(card("C1"));
        userData.addCard(card("C2"));
        assertEquals(2, userData.getCardList().size());

        userData.removeCard("c1");
        userData.removeCard("C2");

        assertTrue(userData.getCardList().isEmpty());
        assertNull(userData.getCard("C2"));
    }

    @Test
    public void dataIsStoredEncryptedAndStartsAfreshForAnotherMember() throws Exception {
        userData.addCard(card("CARD#1"));
        String udid = userData.getUdid();
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("SSMOBILEWALLETKIT_USER", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains("member-01"));
        assertFalse(stored.contains("CARD#1"));

        userData.updateUserData(APP_KEY, "member-01");
        assertEquals("CARD#1", userData.getCard("CARD#1").getCardId());

        userData.updateUserData(APP_KEY, "member-02");
        assertEquals("member-02", userData.getMemberID());
        assertEquals(udid, userData.getUdid());
        assertNull(userData.getCardList());
    }

    private static CardDAO card(String cardId) {
        BarcodeDAO barcode = new BarcodeDAO();
        barcode.setBarcode("BC-" + cardId);
        barcode.setExpiryDate(String.valueOf(System.currentTimeMillis() + 86400000L));
        List<BarcodeDAO> barcodes = new ArrayList<BarcodeDAO>();
        barcodes.add(barcode);
        CardDAO card = new CardDAO();
        card.setCardId(cardId);
        card.setStatus("ACTIVE");
        card.setBarcodeList(barcodes);
        return card;
    }
}
