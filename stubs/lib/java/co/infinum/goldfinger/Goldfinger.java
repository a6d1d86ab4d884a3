/*
 * Stand-in for the Goldfinger library (co.infinum.goldfinger): the served 2.0.1 lacks
 * hasBiometricHardware(int) and hasEnrolledBiometrics(int). Only the members HomeActivity calls,
 * handing on to androidx.biometric; the int arguments are BiometricManager.Authenticators flags.
 */
package co.infinum.goldfinger;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class Goldfinger {

    private static final String TAG = "Goldfinger";

    public enum Type {
        SUCCESS, INFO, ERROR
    }

    public interface Callback {
        void onError(@NonNull Exception e);

        void onResult(@NonNull Result result);
    }

    public static class Result {
        private final Type m_type;

        Result(Type type) {
            m_type = type;
        }

        public Type type() {
            return m_type;
        }
    }

    public static class PromptParams {
        private final FragmentActivity m_activity;
        private final BiometricPrompt.PromptInfo m_promptInfo;

        private PromptParams(FragmentActivity activity, BiometricPrompt.PromptInfo promptInfo) {
            m_activity = activity;
            m_promptInfo = promptInfo;
        }

        public static class Builder {
            private final FragmentActivity m_activity;
            private final BiometricPrompt.PromptInfo.Builder m_builder = new BiometricPrompt.PromptInfo.Builder();

            public Builder(FragmentActivity activity) {
                m_activity = activity;
            }

            public Builder title(String title) {
                m_builder.setTitle(title);
                return this;
            }

            public Builder subtitle(String subtitle) {
                m_builder.setSubtitle(subtitle);
                return this;
            }

            public Builder description(String description) {
                m_builder.setDescription(description);
                return this;
            }

            public Builder negativeButtonText(String text) {
                m_builder.setNegativeButtonText(text);
                return this;
            }

            public PromptParams build() {
                return new PromptParams(m_activity, m_builder.build());
            }
        }
    }

    public static class Builder {
        private final Context m_context;
        private boolean m_bLogEnabled = false;

        public Builder(Context context) {
            m_context = context;
        }

        public Builder logEnabled(boolean bEnabled) {
            m_bLogEnabled = bEnabled;
            return this;
        }

        public Goldfinger build() {
            return new Goldfinger(m_context, m_bLogEnabled);
        }
    }

    private final Context m_context;
    private final boolean m_bLogEnabled;
    private BiometricPrompt m_prompt = null;

    private Goldfinger(Context context, boolean bLogEnabled) {
        m_context = context;
        m_bLogEnabled = bLogEnabled;
    }

    private int canAuthenticate(int iAuthenticators) {
        int iResult = BiometricManager.from(m_context).canAuthenticate(iAuthenticators);
        if (m_bLogEnabled)
            Log.d(TAG, "canAuthenticate(" + iAuthenticators + ") = " + iResult);
        return iResult;
    }

    /** False when the device has no such sensor or it cannot be used now. */
    public boolean hasBiometricHardware(int iAuthenticators) {
        int iResult = canAuthenticate(iAuthenticators);
        return iResult != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && iResult != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                && iResult != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED;
    }

    /** True when a biometric of those kinds is enrolled and usable. */
    public boolean hasEnrolledBiometrics(int iAuthenticators) {
        return canAuthenticate(iAuthenticators) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Shows the system prompt. A match gives SUCCESS, a biometric that does not match gives INFO
     * (the prompt stays), and an error or a cancel gives ERROR.
     */
    public void authenticate(PromptParams params, final Callback callback) {
        cancel();
        m_prompt = new BiometricPrompt(params.m_activity, ContextCompat.getMainExecutor(params.m_activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        if (m_bLogEnabled)
                            Log.d(TAG, "error " + errorCode + ": " + errString);
                        m_prompt = null;
                        callback.onResult(new Result(Type.ERROR));
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        m_prompt = null;
                        callback.onResult(new Result(Type.SUCCESS));
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onResult(new Result(Type.INFO));
                    }
                });
        try {
            m_prompt.authenticate(params.m_promptInfo);
        }
        catch (Exception e) {
            m_prompt = null;
            callback.onError(e);
        }
    }

    /** Closes a prompt still showing. */
    public void cancel() {
        if (m_prompt != null) {
            m_prompt.cancelAuthentication();
            m_prompt = null;
        }
    }
}
