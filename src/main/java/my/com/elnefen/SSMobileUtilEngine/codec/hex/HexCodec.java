package my.com.elnefen.SSMobileUtilEngine.codec.hex;

import java.io.UnsupportedEncodingException;

/**
 * Offers a series util functions to decode hex bytes stream and hex-string from
 * byte array in US_ASCII charset of bytes format.
 * 
 *
 */
public final class HexCodec {

	/**
	 * Constructor
	 */
	private HexCodec() {
	}
	
	/**
	 * Convert a byte to byteType string (hex), A byte byteType is expressed
	 * using two hexadecimal digits, This two-digit string made of extra
	 * leading zero eg:"07" not "7" or "0A" not "A".This method requires that
	 * the value is in range 0 to 255 (e.g., 0x00-0xff)
	 * 
	 * @param b
	 *            byte
	 * @return byteType in string
	 */
	public static final String byteToHex(int b) {
		if (b < 0 || b > 255) {
			throw new IllegalArgumentException();
		}

		return Integer.toHexString(b | 0x100).substring(1).toUpperCase();
	}
	
	/**
	 * Converts a hex string to a byte array. Extra blank spaces are ignored
	 * eg:passing "21 34 D5 5F" in the string would break up the string into
	 * four hex string [21],[34],[D5],[5F] without blank spaces. If an odd
	 * string is given eg:"1" it should equate to "01"
	 * 
	 * @param hexString
	 * @return byte[]
	 * @throws NumberFormatException
	 */
	public static byte[] fromHex(String hexString) throws NumberFormatException {
		// if nothing to convert
		if (hexString == null || hexString.length() <= 0) {
			return null;
		}

		// remove blank spaces in the string
		hexString = hexString.replace(" ", "");

		// prepare result array
		byte hexBytes[];

		// if hex string length is odd then it is not an exact hex byte, it
		// needs to add 0 to make it
		if (hexString.length() % 2 != 0) {
			hexString = "0" + hexString;
		}

		// size of the result array
		int length = hexString.length() / 2;

		// create the result array
		hexBytes = new byte[length];

		// scan whole string and break string chunk into hex characters
		// and parse it to individual byte
		for (int i = 0; i < length; i++) {
			int index = i * 2;
			int value = Integer.parseInt(hexString.substring(index, index + 2), 16);
			hexBytes[i] = (byte) value;
		}
		return hexBytes;
	}
	
	/**
	 * Encodes the byte array into bytes of ASCII string of hex format.
	 * 
	 * @param data
	 *            The byte array to be encoded
	 * @return The hex characters as bytes, or null if data is empty
	 * @see #encodeHexBytes(byte[] data, int offset, int length, boolean space)
	 */
	public static byte[] encodeHexBytes(byte[] data) {
		return encodeHexBytes(data, 0, data.length, false);
	}

	/**
	 * Encodes the byte array into bytes of ASCII string of hex format.
	 * 
	 * @param data
	 *            The byte array to be encoded
	 * @param offset
	 *            The offset of the data array to be converted.
	 * @param length
	 *            The length of the data array to be converted.
	 * @return The hex characters as bytes, or null if data is empty
	 * @see #encodeHexBytes(byte[] data, int offset, int length, boolean space)
	 */
	public static byte[] encodeHexBytes(byte[] data, int offset, int length) {
		return encodeHexBytes(data, offset, length, false);
	}

	/**
	 * Encodes the byte array into bytes of ASCII string of hex format.
	 * 
	 * @param data
	 *            The byte array to be encoded
	 * @param offset
	 *            The offset of the data array to be converted.
	 * @param length
	 *            The length of the data array to be converted.
	 * @param space
	 *            Put spaces between bytes if true.
	 * @return The hex characters as bytes, or null if data is null or empty
	 * @throws IndexOutOfBoundsException
	 *             If the given offset/length is out of bound of the array.
	 */
	public static byte[] encodeHexBytes(byte[] data, int offset, int length, boolean space) {
		StringBuilder sb = null;

		// if something to convert
		if (data != null && data.length > 0) {
			if (offset + length > data.length) {
				throw new IndexOutOfBoundsException();
			}

			sb = new StringBuilder();

			// create the result array
			for (int i = 0; i < length; i++) {
				sb.append(String.format("%02x", data[i + offset]));
				if (space) {
					sb.append(" ");
				}
			}
		}

		byte[] encodedBytes = null;

		if (sb != null) {
			encodedBytes = sb.toString().getBytes();
		}

		return encodedBytes;
	}

	/**
	 * Encodes the byte array into bytes of ASCII string of hex format.
	 * 
	 * @param data
	 *            The byte array to be encoded
	 * @param space
	 *            Put spaces between bytes if true.
	 * @return If the array of byte is of zero length, null is returned. Otherwise, return the hex characters as bytes.
	 */
	public static byte[] encodeHexBytes(byte[] data, boolean space) {
		return encodeHexBytes(data, 0, data.length, space);
	}
	
	/**
	 * Converts up to two hexadecimal digits to their int value
	 * 
	 * @param b
	 * @return int value, 0 if b is null
	 * @throws NumberFormatException
	 */
	public static final int hexToByte(String b) {
		// return 0 if value is null
		if (b == null) {
			return 0;
		}

		// if the given hex length > 2 it needs to have excess
		// data not a single byteType
		if (b.length() > 2) {
			throw new NumberFormatException();
		}

		b = "00" + b;

		return Integer.parseInt(b, 16);
	}

	/**
	 * Convert a byte array to byteType string (hex), A byte byteType is expressed using two hexadecimal digits, This two-digit string made of extra leading zero eg:"07" not "7" or "0A" not "A".
	 * 
	 * @param data The byte array.
	 * @param offset	The offset of the data array to be converted.
	 * @param length	The length of the data array to be converted.
	 * @param space	Put spaces between bytes if true.
	 * 
	 * @return byteType in string
	 */
	public static String encodeHexString(byte[] data, int offset, int length, boolean space) {
		if (data == null || data.length == 0) {
			return null;
		}

		try {
			return new String(encodeHexBytes(data, offset, length, space), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// In theory, cannot happen
			throw new AssertionError(e);
		}
	}

	/**
	 * Convert a byte array to byteType string (hex), A byte byteType is expressed using two hexadecimal digits, This two-digit string made of extra leading zero eg:"07" not "7" or "0A" not "A".
	 * 
	 * @param data The byte array.
	 * @param space	Put spaces between bytes if true.
	 * 
	 * @return byteType in string
	 */
	public static String encodeHexString(byte[] data, boolean space) {
		if (data == null || data.length == 0) {
			return null;
		}

		try {
			return new String(encodeHexBytes(data, space), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// In theory, cannot happen
			throw new AssertionError(e);
		}
	}

	/**
	 * Convert a byte array to byteType string (hex), A byte byteType is expressed using two hexadecimal digits, This two-digit string made of extra leading zero eg:"07" not "7" or "0A" not "A".
	 * 
	 * @param data The byte array.
	 * 
	 * @return byteType in string
	 */
	public static String encodeHexString(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}

		try {
			return new String(encodeHexBytes(data), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// In theory, cannot happen
			throw new AssertionError(e);
		}
	}

	/**
	 * <p>Hexadecimal representation of each character of this string, without padding. </p>
	 * 
	 * @param    source    the source string
	 * 
	 * @return    hexadecimal characters of the string, empty if source is null.
	 */
	public static final String stringToHex(String source) {
		StringBuffer sb = new StringBuffer();

		if (source != null) {
			char[] ch = source.toCharArray();
			for (int i = 0; i < ch.length; i++) {
				sb.append(Integer.toHexString(ch[i]));
			}
		}

		return sb.toString();
	}
	
	/**
	 * <p>Decodes a US-ASCII encoded hexadecimal byte array of bytes into a byte sequence.</p>
     * 
     * <p>Spaces (' ') are ignored.</p>
     * 
     * <p>ASCII 'a' - 'f' and 'A' - 'F' are treated as hexadecimal digits.</p>
	 *
	 * @param encodedBytes encoded blob
	 * @return decoded bytes
	 * @throws NumberFormatException problems parsing bytes array
	 */
	public static byte[] decodeHexBytes(final byte[] encodedBytes)
	        throws NumberFormatException {

		if (encodedBytes == null) {
			return null;
		}
		
		try {
			return fromHex(new String(encodedBytes, "US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			// In theory, cannot happen
			throw new AssertionError(e);
		}
	}

	/**
	 * This method checks if the string contain pure hex characters or not.
	 * 
	 * @param value sting input
	 * @return true if the string contain pure hex characters otherwise false
	 */
	public static final boolean isHexString(String value) {
		return value.matches("^[0-9A-Fa-f]+$");
	}
}
