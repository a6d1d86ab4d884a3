package my.com.elnefen.SSMobileUtilEngine.codec;

import my.com.elnefen.SSMobileUtilEngine.codec.hex.HexCodec;

/**
 * Hex encoding as the kit uses it; the work is done by HexCodec.
 */
public final class HexUtil {

	private HexUtil() {
	}

	public static byte[] decode(String hexString) {
		return HexCodec.fromHex(hexString);
	}

	/**
	 * Lowercase hex, two digits per byte.
	 */
	public static String encodeToString(byte[] data) {
		return HexCodec.encodeHexString(data);
	}

	/**
	 * Hex of the characters of the string.
	 */
	public static String fromString(String source) {
		return HexCodec.stringToHex(source);
	}
}
