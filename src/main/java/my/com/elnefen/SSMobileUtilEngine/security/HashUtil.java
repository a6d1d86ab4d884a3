package my.com.elnefen.SSMobileUtilEngine.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;

public final class HashUtil {

	private HashUtil() {
	}

	public static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * SHA-256 of the UTF-8 bytes, as lowercase hex.
	 */
	public static String sha256(String data) {
		return HexUtil.encodeToString(sha256(StringCodecUtil.encodeUTF8(data)));
	}
}
