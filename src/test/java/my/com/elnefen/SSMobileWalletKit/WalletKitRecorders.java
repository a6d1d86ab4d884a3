package my.com.elnefen.SSMobileWalletKit;

import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.vo.SSResponseVO;

/** The kit's listeners as a caller of the library gives them, recording what the kit hands back. */
final class WalletKitRecorders {
    private WalletKitRecorders() {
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
