package my.com.elnefen.SSMobileWalletKit.util;

/**
 * The stored key material no longer fits the application key, so the user data must be reset.
 */
public class KeystoreResetException extends Exception {

    public KeystoreResetException() {
        super();
    }
}
