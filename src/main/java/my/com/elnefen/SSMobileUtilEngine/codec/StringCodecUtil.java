package my.com.elnefen.SSMobileUtilEngine.codec;

import java.nio.charset.StandardCharsets;

public final class StringCodecUtil {

	private StringCodecUtil() {
	}

	public static byte[] encodeUTF8(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}
}
