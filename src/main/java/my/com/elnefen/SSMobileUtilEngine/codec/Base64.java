package my.com.elnefen.SSMobileUtilEngine.codec;

/**
 * Standard Base64 without line breaks.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other MIME whitespace in the input are ignored.
	 */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
