package my.com.elnefen.SSMobileWalletKit.util;

/**
 * A key could not be derived or a payload could not be encrypted.
 */
public class CryptoException extends Exception {

    public CryptoException() {
        super();
    }
}
