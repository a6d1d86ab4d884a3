package my.com.elnefen.SSMobileWalletKit.util.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import io.card.payment.CreditCard;

import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.ui.SSBindCardActivity;
import my.com.elnefen.SSMobileWalletKit.ui.SSCardIOActivity;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletKit.vo.SSDesignVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Binding starts at the card scanner when the camera may be used, and the bind-card form follows.
 * (card.io's classes carry no stack map frames; instrumenting them adds the frames the JVM needs.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class WalletKitViewControlManagerTest {

    private Activity parent;

    @Before
    public void setUp() {
        parent = Robolectric.buildActivity(Activity.class).setup().get();
        SSConfigVO config = new SSConfigVO();
        config.setApplicationContext(parent.getApplicationContext());
        WalletKitAPI.init(config);
        SSDesignVO design = new SSDesignVO();
        design.setParentActivity(parent);
        WalletKitApplicationState.getInstance().setDesign(design);
    }

    @Test
    public void scannedCardFillsTheBindCardForm() {
        WalletKitViewControlManager.getInstance().ssCardIODelegateDidFinishScanCard(new CreditCard("4111111111111111", 3, 2027, "123", null, null));

        Intent form = shadowOf(parent).getNextStartedActivity();
        assertEquals(SSBindCardActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("4111111111111111", form.getStringExtra("BIND_CARD_INTENT_PAC"));
        assertEquals("0327", form.getStringExtra("BIND_CARD_INTENT_EXPIRY_DATE"));
    }

    @Test
    public void scannerThatCannotScanHandsOverToTheEmptyForm() {
        shadowOf(parent.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        WalletKitViewControlManager.getInstance().proceedToBindCard();
        Intent scanner = shadowOf(parent).getNextStartedActivity();
        assertEquals(SSCardIOActivity.class.getName(), scanner.getComponent().getClassName());
        Robolectric.buildActivity(SSCardIOActivity.class, scanner).setup();

        Intent form = shadowOf(parent).getNextStartedActivity();
        assertEquals(SSBindCardActivity.class.getName(), form.getComponent().getClassName());
        assertNull(form.getExtras());
    }
}
