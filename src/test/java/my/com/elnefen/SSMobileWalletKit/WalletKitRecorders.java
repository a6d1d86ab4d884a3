package my.com.elnefen.SSMobileWalletKit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.vo.SSResponseVO;

/** The kit's listeners as a caller of the library gives them, recording what the kit hands back, and the wait for it. */
final class WalletKitRecorders {
    private WalletKitRecorders() {
    }

    /** Lets the kit's background work finish and runs what it hands to the UI thread (at most 10 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static class Recorder implements SSMobileWalletKitListener {
        final List<String> requests = new ArrayList<>();
        final List<SSResponseVO> responses = new ArrayList<>();
        final List<SSError> errors = new ArrayList<>();
        int syncAsked;

        @Override
        public void onRequestCompletion(String payload) {
            requests.add(payload);
        }

        @Override
        public void onResponseCompletion(SSResponseVO response) {
            responses.add(response);
        }

        @Override
        public void onError(SSError error) {
            errors.add(error);
        }

        @Override
        public void SSMobileWalletKitShouldSyncData() {
            syncAsked++;
        }

        @Override
        public void onErrorDialogDismissed(SSMobileWalletKitPayloadType payloadType, SSError error) {
        }
    }

    static class PaymentRecorder extends Recorder implements SSMobileWalletPaymentListener {
        int cancelled;

        @Override
        public void SSMobileWalletKitDidSubmitOTP(String payload) {
        }

        @Override
        public void SSMobileWalletKitDidCancelPaymentOTP() {
            cancelled++;
        }

        @Override
        public void SSMobileWalletKitDidDismissScreen(SSMobileWalletKitPayloadType payloadType, SSError error) {
        }
    }

    static class BindRecorder extends Recorder implements SSMobileWalletBindCardListener {
        final List<String> otps = new ArrayList<>();
        boolean dismissed;

        @Override
        public void SSMobileWalletKitDidSubmitBindCard(String payload) {
            requests.add(payload);
        }

        @Override
        public void SSMobileWalletKitDidSubmitOTP(String payload) {
            otps.add(payload);
        }

        @Override
        public void SSMobileWalletKitDidResendOTP(String payload) {
        }

        @Override
        public void SSMobileWalletKitDidCancelBindCard() {
        }

        @Override
        public void SSMobileWalletKitDidDismissScreen(SSMobileWalletKitPayloadType payloadType, SSError error) {
            dismissed = true;
        }
    }
}
