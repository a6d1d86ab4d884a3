/*
 * Encrypts and decrypts with Triple DES (DESede) and PKCS5 padding, in either CBC or ECB mode, and
 * generates DESede keys. Each public method passes a transformation string and an IV to crypt. A
 * null IV selects the key-only init that the ECB variants need. encrypt and decrypt take the first
 * 8 bytes of the shared default IV, which matches the 8-byte DES block, so their output can also
 * be read by the Cbc methods when they are given that same IV.
 */
package my.com.elnefen.SSMobileUtilEngine.security.cipher;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesedeCipher {

    private static final String ALGORITHM = "DESede";

    /**
     * Key size in bits requested from the generator; 112 is the two-key Triple DES size, and the
     * provider decides how the encoded key bytes are laid out.
     */
    private static final int KEY_BITS = 112;

    public static final byte[] generateKey() {
        try {
            final KeyGenerator secretKeyGenerator = KeyGenerator.getInstance(ALGORITHM);
            secretKeyGenerator.init(new SecureRandom());
            secretKeyGenerator.init(KEY_BITS);
            return secretKeyGenerator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException();
        }
    }

    private static final String CBC_TRANSFORMATION = ALGORITHM + "/CBC/PKCS5Padding";
    private static final String ECB_TRANSFORMATION = ALGORITHM + "/ECB/PKCS5Padding";

    /**
     * The iv may be null, and the transformation string fixes both the mode and the padding. Data
     * is handed to doFinal without a null check of its own.
     */
    private static byte[] crypt(boolean shouldEncrypt, String transformation, byte[] key, byte[] iv, byte[] data) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(transformation, CipherConstants.PROVIDER_BC);
            } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
                cipher = Cipher.getInstance(transformation);
            }

            // The ECB methods pass null because ECB takes no IV. A CBC IV must be 8 bytes, the
            // DESede block size, or init throws.
            if (iv == null) {
                cipher.init(shouldEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec);
            } else {
                cipher.init(shouldEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            }

            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final byte[] encrypt(byte[] key, byte[] data) {
        // Arrays.copyOf returns a new 8-byte array holding the first half of the 16-byte shared
        // IV, and the shared array is left unchanged.
        final byte[] iv = Arrays.copyOf(CipherConstants.DEFAULT_IV, 8);
        return encryptCbc(key, iv, data);
    }

    public static final byte[] encryptCbc(byte[] key, byte[] iv, byte[] data) {
        return crypt(true, CBC_TRANSFORMATION, key, iv, data);
    }

    public static final byte[] decrypt(byte[] key, byte[] data) {
        // Must build the IV exactly as encrypt does; otherwise CBC decryption garbles the first
        // block or fails the padding check.
        final byte[] iv = Arrays.copyOf(CipherConstants.DEFAULT_IV, 8);
        return decryptCbc(key, iv, data);
    }

    public static final byte[] decryptCbc(byte[] key, byte[] iv, byte[] data) {
        return crypt(false, CBC_TRANSFORMATION, key, iv, data);
    }

    /**
     * ECB encrypts each 8-byte block on its own with no IV, so equal plaintext blocks under one
     * key produce equal ciphertext blocks.
     */
    public static final byte[] encryptEcb(byte[] key, byte[] data) {
        return crypt(true, ECB_TRANSFORMATION, key, null, data);
    }

    public static final byte[] decryptEcb(byte[] key, byte[] data) {
        return crypt(false, ECB_TRANSFORMATION, key, null, data);
    }
}
