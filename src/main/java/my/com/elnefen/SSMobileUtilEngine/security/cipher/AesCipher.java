/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, and generates 256-bit
 * AES keys. All four public cipher methods call crypt, which chooses the direction. encrypt and
 * decrypt supply the shared default IV from CipherConstants, while the WithIv variants take the
 * caller's IV. Data must therefore be decrypted with the same key and IV that encrypted it.
 */
package my.com.elnefen.SSMobileUtilEngine.security.cipher;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static final byte[] generateKey() {
        try {
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            keyGenerator.init(new SecureRandom());
            // The size passed to this call sets the key length, so the encoded key returned below
            // is 32 bytes.
            keyGenerator.init(256);
            return keyGenerator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException();
        }
    }

    private static byte[] crypt(boolean shouldEncrypt, byte[] key, byte[] iv, byte[] data) {
        // Null data returns null before the key or IV is used, so a null or bad key is detected
        // only when there is data to process.
        if (data == null) {
            return null;
        }

        try {
            final SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
            final IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher;
            try {
                // Tries the BC provider first; if it is not registered or lacks this
                // transformation, the default provider chain is used instead.
                cipher = Cipher.getInstance(TRANSFORMATION, CipherConstants.PROVIDER_BC);
            } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
                cipher = Cipher.getInstance(TRANSFORMATION);
            }
            // The IV must be 16 bytes, the AES block size, and the key must be 16, 24 or 32 bytes;
            // otherwise init throws and the error is wrapped below.
            cipher.init(shouldEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure, including a bad padding error when decrypting with the wrong key or
            // IV, reaches the caller as an unchecked RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }
    }

    public static final byte[] encrypt(byte[] key, byte[] data) {
        return encryptWithIv(key, CipherConstants.DEFAULT_IV, data);
    }

    public static final byte[] encryptWithIv(byte[] key, byte[] iv, byte[] data) {
        return crypt(true, key, iv, data);
    }

    public static final byte[] decrypt(byte[] key, byte[] data) {
        return decryptWithIv(key, CipherConstants.DEFAULT_IV, data);
    }

    public static final byte[] decryptWithIv(byte[] key, byte[] iv, byte[] data) {
        return crypt(false, key, iv, data);
    }
}
