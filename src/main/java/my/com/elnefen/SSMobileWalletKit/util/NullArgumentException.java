package my.com.elnefen.SSMobileWalletKit.util;

/**
 * A required argument (the activity or the listener) is null.
 */
public class NullArgumentException extends Exception {

    public NullArgumentException() {
        super();
    }
}
