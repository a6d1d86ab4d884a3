package my.com.elnefen.SSMobileWalletKit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Card scanner screen. It runs card.io's scanner and reports the outcome to its delegate: a scanned
 * card, a request for manual entry (also when the device cannot scan), the back button, or an
 * error. The kit's own bind-card form is the manual entry, so card.io's is suppressed.
 */
public class SSCardIOActivity extends Activity {

    private static final int REQUEST_SCAN_CARD = 1001;

    private static SSCardIODelegate delegate = null;

    public static void setDelegate(SSCardIODelegate ssCardIODelegate) {
        delegate = ssCardIODelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A re-created screen is still waiting for the scanner it started before.
        if (savedInstanceState != null) {
            return;
        }

        if (!CardIOActivity.canReadCardWithCamera()) {
            finish();
            if (delegate != null) {
                delegate.ssCardIODelegateManualEntryIsPressed();
            }
            return;
        }

        Intent extras = getIntent();
        Intent scanIntent = new Intent(this, CardIOActivity.class)
                .putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
                .putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, extras.getBooleanExtra("Intent_Hide_CardIO_Logo", false))
                .putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, extras.getBooleanExtra("Intent_Use_CardIO_Logo", false))
                .putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, extras.getIntExtra("Intent_Guide_Color", 0))
                .putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, extras.getBooleanExtra("Intent_Suppress_Confirmation", false))
                .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, extras.getBooleanExtra("Intent_Require_Expiry", false))
                .putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, extras.getBooleanExtra("Intent_Scan_Expiry", true))
                .putExtra(CardIOActivity.EXTRA_SCAN_INSTRUCTIONS, extras.getStringExtra("Intent_Scan_Instructions"))
                .putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, extras.getBooleanExtra("Intent_Keep_Application_Theme", false))
                .putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, extras.getBooleanExtra("Intent_Return_Card_Image", false));
        startActivityForResult(scanIntent, REQUEST_SCAN_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN_CARD) {
            return;
        }
        finish();
        if (delegate == null) {
            return;
        }
        if (resultCode == CardIOActivity.RESULT_CARD_INFO && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard card = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            delegate.ssCardIODelegateDidFinishScanCard(card);
        } else if (resultCode == CardIOActivity.RESULT_SCAN_NOT_AVAILABLE) {
            delegate.ssCardIODelegateManualEntryIsPressed();
        } else if (resultCode == RESULT_CANCELED) {
            delegate.ssCardIODelegateBtnBackIsPressed();
        } else {
            delegate.ssCardIODelegateDidReceivedError();
        }
    }

    public interface SSCardIODelegate {
        void ssCardIODelegateManualEntryIsPressed();

        void ssCardIODelegateBtnBackIsPressed();

        void ssCardIODelegateDidFinishScanCard(CreditCard resultCard);

        void ssCardIODelegateDidReceivedError();
    }
}
