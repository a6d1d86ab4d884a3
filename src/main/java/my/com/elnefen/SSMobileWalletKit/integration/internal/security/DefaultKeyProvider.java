package my.com.elnefen.SSMobileWalletKit.integration.internal.security;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;
import my.com.elnefen.SSMobileWalletKit.util.CryptoException;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;

/**
 * Class to provide default / static key
 * Note: DO NOT MODIFY ANY CODE IN THIS CLASS
 *
 */
final class DefaultKeyProvider {

	/**
	 * Static IV: A5 83 B4 1B 1B 5A 4B F2 C7 0C F9 DF ED C6 2C BC<br>
	 */
	private static byte[] iv = {(byte)0xA5, (byte)0x83, (byte)0xB4, (byte)0x1B, (byte)0x1B, (byte)0x5A, (byte)0x4B, (byte)0xF2, (byte)0xC7, (byte)0x0C, (byte)0xF9, (byte)0xDF, (byte)0xED, (byte)0xC6, (byte)0x2C, (byte)0xBC};						

	private static String LOG_TAG = "DefaultKeyProvider";

	/**
	 * Function to return static IV for the AES algorithm
	 * @return IV
	 */
	public static final byte[] getIV() { return iv; }
	
	/**
	 * Function to get device master key
	 * 1. Get the plaintext
	 * 2. Combine the UDID and the MMK, with the token "|", to obtain the raw key
	 * 3. Convert the raw key to binary key by adding a padding with 0xFF until the key length is at least 30 bytes.
	 * 4. The data key is encrypted with AES.
	 * 5. The DMK is the first 32 bytes of the encrypted data key.
	 * 6. KEY: MMK - DATA: PAD(UDID|MMK)
	 * 
	 * @param mobileMasterKey
	 * @param udid
	 * @return
	 * @throws CryptoException
	 */
	public static final byte[] getDeviceMasterKey(String mobileMasterKey, String udid) throws CryptoException {
		synchronized (DefaultKeyProvider.class) {
			
			WalletKitUtil.addLog(LOG_TAG, String.format(Locale.ENGLISH, "Potential 9994 in getDeviceMasterKey: mmk=%s udid=%s", (mobileMasterKey == null) ? "null" : "***", udid));
			
			// Construct the raw key
			StringBuilder rawKey = new StringBuilder();
			rawKey.append(udid).append("|").append(mobileMasterKey);			
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream(30);
			try {
				dataStream.write(rawKey.toString().getBytes());
				
				// Add padding with 0xFF
				while (dataStream.size() < 30) {
					dataStream.write((byte)0xFF);
				}
				
				// Decode the hex MMK to bytes before passing to the AES method.
				byte[] deviceMasterKey = CryptoUtil.AES.encrypt(HexUtil.decode(mobileMasterKey), iv, dataStream.toByteArray());
				byte[] truncatedDeviceMasterKey = Arrays.copyOfRange(deviceMasterKey, 0, 32);
				return truncatedDeviceMasterKey;		
			}
			catch (Exception e) {
				WalletKitUtil.addLog(LOG_TAG, "9994 Exception in getDeviceMasterKey: " + AndroidDeviceUtil.getExceptionString(e));
				throw new CryptoException();
			}									
		}
	}

	/**
	 * Function to get transaction key
	 * 
	 * @param mobileMasterKey
	 * @param udid
	 * @param cardMasterId
	 * @param randomBytes
	 * @return
	 * @throws CryptoException
	 */
	public static final byte[] getTransactionKey(String mobileMasterKey, String udid, byte[] cardMasterId, byte[] randomBytes) throws CryptoException {		
		byte[] deviceMasterKey = getDeviceMasterKey(mobileMasterKey, udid);
		return getTransactionKey(deviceMasterKey, cardMasterId, randomBytes);
	}
	
	/**
	 * Function to get transaction key
	 * 
	 * @param deviceMasterKey
	 * @param cardMasterId
	 * @param randomBytes
	 * @return
	 * @throws CryptoException
	 */
	public static final byte[] getTransactionKey(byte[] deviceMasterKey, byte[] cardMasterId, byte[] randomBytes) throws CryptoException {
		synchronized (DefaultKeyProvider.class) {
			
			WalletKitUtil.addLog(LOG_TAG, String.format(Locale.ENGLISH, "Potential 9994 in getTransactionKey: dmk=%s crc=%s random=%s", (deviceMasterKey != null) ? deviceMasterKey.toString() : "", (cardMasterId != null) ? cardMasterId.toString() : "", (randomBytes != null) ? randomBytes.toString() : ""));
									
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream(30);
			try {
				dataStream.write(cardMasterId);
				dataStream.write(randomBytes);
								
				byte[] transactionKey = CryptoUtil.AES.encrypt(deviceMasterKey, iv, dataStream.toByteArray());
				byte[] truncatedTransactionKey = Arrays.copyOfRange(transactionKey, 0, 32);								
				return truncatedTransactionKey;		
			}
			catch (Exception e) {
				WalletKitUtil.addLog(LOG_TAG, "9994 Exception in getTransactionKey: " + AndroidDeviceUtil.getExceptionString(e));
				throw new CryptoException();
			}									
		}
	}

	/**
	 * Function to get user data master key
	 * @param mobileMasterKey MMK
	 * @param udid UDID
	 * @param random RAN 
	 * @return
	 * @throws CryptoException
	 */
	public static final byte[] getUserDataMasterKey(String mobileMasterKey, String udid, String random) throws CryptoException {
		synchronized (DefaultKeyProvider.class) {			
			
			WalletKitUtil.addLog(LOG_TAG, String.format(Locale.ENGLISH, "Potential 9994 in getUserDataMasterKey: mmk=%s ran1=%s ran2=%s", (mobileMasterKey == null) ? "null" : "***", udid, random));
			
			// Construct the raw key
			StringBuilder rawKey = new StringBuilder();
			rawKey.append(mobileMasterKey).append("|").append(udid);			
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream(30);
			try {
				dataStream.write(rawKey.toString().getBytes());
				
				// Add padding with 0xFF
				while (dataStream.size() < 30) {
					dataStream.write((byte)0xFF);
				}
				
				// XOR the data key with the random value
				byte[] dataKey = dataStream.toByteArray();				
				byte[] bRandom = HexUtil.decode(random);
				byte[] xorBytes = new byte[dataKey.length];
				for (int i = 0; i < dataKey.length; i++){					
					if (i < bRandom.length) {
						xorBytes[i] = (byte) (dataKey[i] ^ bRandom[i]);
					}
						
				}
				
				// Perform SHA-256 hashing on the XOR bytes
				byte[] userDataMasterKey = HashUtil.sha256(xorBytes);
				return userDataMasterKey;										
			}
			catch (Exception e) {
				WalletKitUtil.addLog(LOG_TAG, "9994 Exception in getUserDataMasterKey: " + AndroidDeviceUtil.getExceptionString(e));
				throw new CryptoException();
			}						
			
		}
	}
	
	/**
	 * Function to retrieve SDK License Key
	 * 
	 * @return
	 * @throws CryptoException
	 */
	public static final String getSDKLicenseKey() throws CryptoException{
		synchronized (DefaultKeyProvider.class) {
			String udid = "SDK_LICENSE_SEED_PLACEHOLDER";
			String key = "Example Vendor Co.";
			String keyUtf8 = HexUtil.fromString(key);
			String hashKey = HashUtil.sha256(udid + "|" + keyUtf8);
			return Base64.encodeToString(Arrays.copyOfRange(HexUtil.decode(hashKey), 0, 20));
		}
	}
	
	/**
	 * Function to get keystore key
	 * 0. Get the plaintext
	 * 1. Combine the UDID and the Random, with the token "|", to obtain the raw key
	 * 2. Convert the raw key to binary key by adding a padding with 0xFF until the key length is at least 30 bytes.
	 * 3. The data key is encrypted with AES.
	 * 4. The keystore key is the value from byte index 2 to 20 of the encrypted data key.
	 * 5. Encode the keystore key to Base64.
	 *  
	 * @param mobileMasterKey
	 * @param udid
	 * @param random
	 * @return
	 * @throws CryptoException
	 */
	public static final String getKeystoreKey(String mobileMasterKey, String udid, String random) throws CryptoException{
		synchronized (DefaultKeyProvider.class) {
			
			// Construct the raw key
			StringBuilder rawKey = new StringBuilder();
			rawKey.append(udid).append("|").append(random);
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream(30);
			try {
				dataStream.write(rawKey.toString().getBytes());
				
				// Add padding with 0xFF
				while (dataStream.size() < 30) {
					dataStream.write((byte)0xFF);
				}
				
				// Decode the hex MMK to bytes before passing to the AES method.
				byte[] deviceMasterKey = CryptoUtil.AES.encrypt(HexUtil.decode(mobileMasterKey), iv, dataStream.toByteArray());
				byte[] keyStoreKey = Arrays.copyOfRange(deviceMasterKey, 2, 20);
				return Base64.encodeToString(keyStoreKey);			
			}
			catch (Exception e) {
				throw new CryptoException();
			}									
		}
	}	
}
