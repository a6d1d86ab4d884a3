package my.com.elnefen.SSMobileWalletKit.integration.internal.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import junit.framework.Assert;

import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.util.CryptoException;
import my.com.elnefen.SSMobileWalletKit.util.InvalidInitException;
import my.com.elnefen.SSMobileWalletKit.util.KeystoreResetException;

/**
 * The kit's keys.
 * <p>
 * The mobile master key (MMK) is the SHA-256 hex of the application key, which the kit and its
 * server share. The device master key (DMK) is DefaultKeyProvider.getDeviceMasterKey(MMK, UDID);
 * the server derives it from the UDID each request carries. Each payload message is encrypted with
 * a transaction key, DefaultKeyProvider.getTransactionKey(DMK, first 3 bytes of the signature,
 * randomId bytes), in AES/CBC with DefaultKeyProvider's IV, and sent as Base64. The static methods
 * do this for either side.
 * <p>
 * The user data key, which encrypts the stored user data, is
 * DefaultKeyProvider.getUserDataMasterKey(MMK, UDID, RAN) as hex. The UDID and the random RAN are
 * kept in a key store suite together with DefaultKeyProvider.getKeystoreKey(MMK, UDID, RAN), which
 * tells whether the application key still fits them.
 */
public class WalletKitKeyHandler {

	private static volatile WalletKitKeyHandler instance = null;

	private static final String KEYSTORE = "SSMOBILEWALLETKIT_KEYSTORE";
	private static final String KEY_UDID = "KEY_UDID";
	private static final String KEY_RANDOM = "KEY_RANDOM";
	private static final String KEY_CHECK = "KEY_CHECK";

	private String applicationKey = null;

	public WalletKitKeyHandler() {
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	public static final WalletKitKeyHandler getInstance() {
		if (instance == null) {
			synchronized (WalletKitKeyHandler.class) {
				if (instance == null) {
					instance = new WalletKitKeyHandler();
				}
			}
		}
		return instance;
	}

	public void setApplicationKey(String applicationKey) {
		this.applicationKey = applicationKey;
	}

	/**
	 * The key of the stored user data, or null while there is none: no application key has been
	 * given yet, or no keys have been set up for it.
	 *
	 * @throws InvalidInitException the kit has no application context
	 * @throws KeystoreResetException the stored key material does not fit the application key
	 */
	public String getUserDataKey() throws InvalidInitException, KeystoreResetException {
		SharedPreferences keystore = getKeystore();
		String udid = keystore.getString(KEY_UDID, null);
		String random = keystore.getString(KEY_RANDOM, null);
		if (StringFormatUtil.isEmptyString(applicationKey) || udid == null || random == null) {
			return null;
		}
		try {
			String mobileMasterKey = getMobileMasterKey(applicationKey);
			if (!DefaultKeyProvider.getKeystoreKey(mobileMasterKey, udid, random).equals(keystore.getString(KEY_CHECK, null))) {
				throw new KeystoreResetException();
			}
			return HexUtil.encodeToString(DefaultKeyProvider.getUserDataMasterKey(mobileMasterKey, udid, random));
		}
		catch (CryptoException e) {
			throw new KeystoreResetException();
		}
	}

	/**
	 * Sets up new keys for the application key and the UDID: a new user data key, and the device
	 * master key, which is stored with the user data.
	 */
	public void resetAllKeys(String applicationKey, String udid) throws InvalidInitException, KeystoreResetException, SSError {
		setApplicationKey(applicationKey);
		SharedPreferences keystore = getKeystore();
		String random = HexUtil.encodeToString(CryptoUtil.generateRandomBytes(32));
		byte[] deviceMasterKey;
		try {
			String mobileMasterKey = getMobileMasterKey(applicationKey);
			keystore.edit()
					.putString(KEY_UDID, udid)
					.putString(KEY_RANDOM, random)
					.putString(KEY_CHECK, DefaultKeyProvider.getKeystoreKey(mobileMasterKey, udid, random))
					.commit();
			deviceMasterKey = DefaultKeyProvider.getDeviceMasterKey(mobileMasterKey, udid);
		}
		catch (CryptoException e) {
			keystore.edit().clear().commit();
			throw new KeystoreResetException();
		}
		WalletKitUserDataHandler.getInstance().setDMK(HexUtil.encodeToString(deviceMasterKey));
	}

	/**
	 * The request message: the payload JSON encrypted under the stored device master key.
	 */
	public String getEncryptedServiceRequest(String payloadJson, String signature, String randomId) throws CryptoException, SSError {
		return encryptServiceMessage(getStoredDeviceMasterKey(), payloadJson, signature, randomId);
	}

	/**
	 * The message of an error log request, which carries no UDID: the payload JSON encrypted in
	 * AES/CBC under the mobile master key with DefaultKeyProvider's IV, as Base64.
	 */
	public String getEncryptedServiceRequestForErrorLogging(String payloadJson, String applicationKey) throws CryptoException, SSError {
		if (StringFormatUtil.isEmptyString(applicationKey)) {
			throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9002", null, null, null, "applicationKey");
		}
		return encrypt(HexUtil.decode(getMobileMasterKey(applicationKey)), payloadJson);
	}

	/**
	 * The response JSON, or null when the message does not decrypt under the stored device master
	 * key.
	 */
	public String getDecryptedServiceResponse(String message, String signature, String randomId) {
		try {
			return decryptServiceMessage(getStoredDeviceMasterKey(), message, signature, randomId);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * The response JSON, decrypted with the given transaction key; null when it does not decrypt.
	 */
	public String getDecryptedServiceResponse(String message, String signature, String randomId, byte[] transactionKey) {
		try {
			return decrypt(transactionKey, message);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * The device master key of a device, from the application key and the device's UDID.
	 */
	public static byte[] getDeviceMasterKey(String applicationKey, String udid) throws CryptoException {
		return DefaultKeyProvider.getDeviceMasterKey(getMobileMasterKey(applicationKey), udid);
	}

	/**
	 * The message of a payload: its JSON encrypted under the transaction key of the signature and
	 * randomId (both hex), as Base64.
	 */
	public static String encryptServiceMessage(byte[] deviceMasterKey, String payloadJson, String signature, String randomId) throws CryptoException {
		return encrypt(getTransactionKey(deviceMasterKey, signature, randomId), payloadJson);
	}

	/**
	 * The JSON of a payload's message.
	 */
	public static String decryptServiceMessage(byte[] deviceMasterKey, String message, String signature, String randomId) throws CryptoException {
		try {
			return decrypt(getTransactionKey(deviceMasterKey, signature, randomId), message);
		}
		catch (RuntimeException e) {
			throw new CryptoException();
		}
	}

	private static byte[] getTransactionKey(byte[] deviceMasterKey, String signature, String randomId) throws CryptoException {
		byte[] signatureBytes = HexUtil.decode(signature);
		byte[] randomBytes = HexUtil.decode(randomId);
		if (signatureBytes == null || signatureBytes.length < 3 || randomBytes == null) {
			throw new CryptoException();
		}
		return DefaultKeyProvider.getTransactionKey(deviceMasterKey, Arrays.copyOf(signatureBytes, 3), randomBytes);
	}

	private static String encrypt(byte[] key, String payloadJson) throws CryptoException {
		try {
			return Base64.encodeToString(CryptoUtil.AES.encrypt(key, DefaultKeyProvider.getIV(), StringCodecUtil.encodeUTF8(payloadJson)));
		}
		catch (RuntimeException e) {
			throw new CryptoException();
		}
	}

	private static String decrypt(byte[] transactionKey, String message) {
		return new String(CryptoUtil.AES.decrypt(transactionKey, DefaultKeyProvider.getIV(), Base64.decode(message)), StandardCharsets.UTF_8);
	}

	private static String getMobileMasterKey(String applicationKey) {
		return HashUtil.sha256(applicationKey);
	}

	private byte[] getStoredDeviceMasterKey() throws SSError {
		String deviceMasterKey = WalletKitUserDataHandler.getInstance().getDMK();
		if (StringFormatUtil.isEmptyString(deviceMasterKey)) {
			throw new SSError("SSMobileWalletKitErrorDomain", SSErrorType.SSErrorTypeApplication, "9001", null, null, null, null);
		}
		return HexUtil.decode(deviceMasterKey);
	}

	private SharedPreferences getKeystore() throws InvalidInitException {
		Context context = WalletKitAPI.getApplicationContext();
		if (context == null) {
			throw new InvalidInitException();
		}
		return context.getSharedPreferences(KEYSTORE, Context.MODE_PRIVATE);
	}
}
