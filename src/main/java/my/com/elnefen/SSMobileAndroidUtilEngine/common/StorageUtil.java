package my.com.elnefen.SSMobileAndroidUtilEngine.common;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;

/**
 * Encrypted SharedPreferences and files on external storage.
 */
public final class StorageUtil {

	private StorageUtil() {
	}

	/**
	 * Values kept in a SharedPreferences suite of the application, each encrypted with AES under
	 * the SHA-256 of encKey and stored as Base64 of a random IV followed by the cipher text. Without
	 * a key nothing can be read; a value that does not decrypt under the key reads as null.
	 */
	public static final class SharedPreferences {

		private static final Gson gson = new Gson();

		private SharedPreferences() {
		}

		public static String getString(String suite, String key, String encKey) {
			String stored = preferences(suite).getString(key, null);
			if (stored == null || StringFormatUtil.isEmptyString(encKey)) {
				return null;
			}
			try {
				byte[] data = Base64.decode(stored);
				byte[] iv = Arrays.copyOf(data, 16);
				byte[] plain = CryptoUtil.AES.decrypt(cipherKey(encKey), iv, Arrays.copyOfRange(data, 16, data.length));
				return new String(plain, StandardCharsets.UTF_8);
			}
			catch (RuntimeException e) {
				return null;
			}
		}

		/**
		 * A null value removes the key.
		 */
		public static void setString(String suite, String key, String value, String encKey) {
			if (value == null) {
				preferences(suite).edit().remove(key).commit();
				return;
			}
			if (StringFormatUtil.isEmptyString(encKey)) {
				throw new IllegalStateException("No key to encrypt " + suite + "/" + key);
			}
			byte[] iv = CryptoUtil.generateRandomBytes(16);
			byte[] cipherText = CryptoUtil.AES.encrypt(cipherKey(encKey), iv, StringCodecUtil.encodeUTF8(value));
			byte[] data = new byte[iv.length + cipherText.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(cipherText, 0, data, iv.length, cipherText.length);
			preferences(suite).edit().putString(key, Base64.encodeToString(data)).commit();
		}

		/**
		 * A list kept as a JSON array; each element is read back as an object of className.
		 */
		public static List<Object> getArrayObject(String suite, String key, String className, String encKey) {
			String json = getString(suite, key, encKey);
			if (json == null) {
				return null;
			}
			try {
				Class<?> elementClass = Class.forName(className);
				List<Object> list = new ArrayList<Object>();
				for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
					list.add(gson.fromJson(element, elementClass));
				}
				return list;
			}
			catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}

		public static void setArrayObject(String suite, String key, List<?> list, String encKey) {
			setString(suite, key, list == null ? null : gson.toJson(list), encKey);
		}

		public static void clearAll(String suite) {
			preferences(suite).edit().clear().commit();
		}

		private static android.content.SharedPreferences preferences(String suite) {
			return AndroidUtilAPI.getApplicationContext().getSharedPreferences(suite, Context.MODE_PRIVATE);
		}

		private static byte[] cipherKey(String encKey) {
			return HashUtil.sha256(StringCodecUtil.encodeUTF8(encKey));
		}
	}

	/**
	 * Files under the external storage directory.
	 */
	public static final class External {

		private External() {
		}

		/**
		 * The file relativePath.extension under external storage, e.g. ("ss/log/ssmobilelog", "txt").
		 */
		public static File getExternalStorageFile(String relativePath, String extension) {
			return new File(Environment.getExternalStorageDirectory(), relativePath + "." + extension);
		}

		/**
		 * Creates the file (isFile) or the directory, with any missing parent directories.
		 */
		public static void createFileIfNotExist(File file, boolean isFile) throws IOException {
			if (file.exists()) {
				return;
			}
			if (!isFile) {
				if (!file.mkdirs()) {
					throw new IOException("Cannot create " + file);
				}
				return;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("Cannot create " + parent);
			}
			if (!file.createNewFile()) {
				throw new IOException("Cannot create " + file);
			}
		}

		public static void deleteFileRecursively(File file) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFileRecursively(child);
				}
			}
			file.delete();
		}

		/**
		 * Writes the lines, one per line, in UTF-8.
		 */
		public static void writeFile(File file, List<String> lines, boolean append) throws IOException {
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
				if (lines != null) {
					for (String line : lines) {
						writer.write(line);
						writer.write('\n');
					}
				}
			}
		}
	}
}
