package my.com.elnefen.SSMobileWalletKit.util;

/**
 * The keys are not set up: the kit has no application context to keep them in.
 */
public class InvalidInitException extends Exception {

    public InvalidInitException() {
        super();
    }
}
