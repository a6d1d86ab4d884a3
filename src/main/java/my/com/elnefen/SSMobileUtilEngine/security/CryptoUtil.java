package my.com.elnefen.SSMobileUtilEngine.security;

import java.security.SecureRandom;

import my.com.elnefen.SSMobileUtilEngine.security.cipher.AesCipher;

public final class CryptoUtil {

	private static final SecureRandom random = new SecureRandom();

	private CryptoUtil() {
	}

	public static byte[] generateRandomBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * AES in CBC mode with PKCS#5 padding (AesCipher). Failures are thrown unchecked.
	 */
	public static final class AES {

		private AES() {
		}

		public static byte[] encrypt(byte[] key, byte[] iv, byte[] data) {
			return AesCipher.encryptWithIv(key, iv, data);
		}

		public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
			return AesCipher.decryptWithIv(key, iv, data);
		}
	}
}
