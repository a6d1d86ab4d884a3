/*
 * Turns wallet-kit request objects into signed, encrypted JSON envelopes, and turns encrypted
 * response envelopes back into typed response objects, reporting each outcome through a
 * WalletKitServiceHandlerListener. performService and performServiceForErrorLogging serialize the
 * object with Gson, hash the JSON with SHA-256, attach a random ID, encrypt through
 * WalletKitKeyHandler and wrap the result in a PayloadDAO. performPostService reverses this: it
 * decrypts the envelope, checks the hash and picks the response DAO class from the service type
 * ordinal. All three methods run on the one instance from getInstance and write the same
 * currentServiceType field, which their error callbacks report.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.parser.GsonExtensionUtil;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.WalletKitAPI;
import my.com.elnefen.SSMobileWalletKit.integration.internal.common.WalletKitUserDataHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.security.WalletKitKeyHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.BindCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ChargeAppStatusDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.InitDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.PayloadDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.RemoveCardDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.SyncDataDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.VoidInAppPurchaseDAO;
import my.com.elnefen.SSMobileWalletKit.util.CryptoException;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitUtil;

public class WalletKitServiceHandler {
	
	/**
	 * Created lazily by getInstance and volatile, so a thread that reads it as non-null under the
	 * double-checked locking also sees a fully constructed handler.
	 */
	private static volatile WalletKitServiceHandler instance = null;
	/**
	 * Holds the payload type passed to the most recent request method, or the type chosen while
	 * dispatching a response. Every onError call reports this value, so a performPostService
	 * failure before dispatch reports the type of the last request made, or null if there was
	 * none.
	 */
	private SSMobileWalletKitPayloadType currentServiceType = null;
	private Class currentServiceObjectClass = null;
	private String LOG_TAG = "WalletKitServiceHandler";
	
	public WalletKitServiceHandler() {
		// Constructing a second handler once the singleton exists fails this assertion. The first
		// construction happens inside getInstance while instance is still null, so it passes.
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}	
	
	/**
	 * Get Class Instance.
	 * 
	 * @return : Service Handler
	 */
	public static final WalletKitServiceHandler getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock lets only the first thread that takes the lock create the handler when
        // two threads both saw null.
        if (instance == null) {
        	synchronized (WalletKitServiceHandler.class) {
                if (instance == null) {
                	instance = new WalletKitServiceHandler();
                }
            }
        }
        return instance;
    }
		
	/**
	 * Perform service.
	 * 
	 * @param walletKitPayloadType : Payload Type
	 * @param object : Object to request in payload            		
	 * @param wkServiceHandlerListener : Handler Listener
	 */
	public void performService(SSMobileWalletKitPayloadType walletKitPayloadType, Object object, WalletKitServiceHandlerListener wkServiceHandlerListener) {
		
		// With a null object or listener the method returns without any callback. Otherwise
		// exactly one of onResult or onError follows for the failures handled here: success
		// returns right after onResult, and every failure path sets wkSSError and falls through to
		// the single onError at the end.
		if (object != null && wkServiceHandlerListener != null) {
			
			currentServiceType = walletKitPayloadType;
			currentServiceObjectClass = object.getClass();
			
			SSError wkSSError = null;
			String encryptedRequestJson = null;
			String requestSignature = null;
			String requestRandomId = null;
			try {
				// Only BaseDAO requests are stamped with the member ID, the payload type's ordinal
				// as service type, and the request flag; any other object is serialized as given.
				// performPostService compares the response's service type against these ordinals,
				// so the order of the SSMobileWalletKitPayloadType constants is part of the
				// message format.
				if (object instanceof BaseDAO) {
					((BaseDAO)object).setMemberId(WalletKitUserDataHandler.getInstance().getMemberID());
					((BaseDAO)object).setServiceType(walletKitPayloadType.ordinal());
					((BaseDAO)object).setRequestPayload(true);
					
					/* Set merchant locale; unsupported locales are left unset. */
					String merchantLocale;
					// The locale comes from the application config. A supported value is copied,
					// an unsupported one such as "fr" leaves the DAO's locale unset, and a missing
					// config or empty locale falls back to "zh-Hant".
					if (WalletKitApplicationState.getInstance().getConfig() != null && !StringFormatUtil.isEmptyString(WalletKitApplicationState.getInstance().getConfig().getApplicationLocale()))
					{
						merchantLocale = WalletKitApplicationState.getInstance().getConfig().getApplicationLocale();
						// Matching is exact and case-sensitive, so values like "EN" or "zh-CN"
						// count as unsupported and are not set.
						if (merchantLocale.equals("zh-Hant") || merchantLocale.equals("en") || merchantLocale.equals("ja") || merchantLocale.equals("ko") || merchantLocale.equals("th") || merchantLocale.equals("zh_CN")){
							((BaseDAO)object).setMerchantLocale(merchantLocale);
						}						
					}
					else{
						((BaseDAO)object).setMerchantLocale("zh-Hant");
					}
				}
								
				// convert original payload to JSON string
				Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();
				// The same extended Gson instance is reused below to serialize the PayloadDAO
				// envelope, so both JSON layers share its settings.
				String payloadJson = gson.toJson(object);				
				
				if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
					WalletKitAPI.getLogger().debug("Request Payload JSON (Plain) : " + payloadJson);
				}
					
				// Check the serialized JSON
				if(StringFormatUtil.isEmptyString(payloadJson)) {					
					// An empty serialization is reported as the generic application error 9994,
					// and nothing is hashed or encrypted.
					WalletKitUtil.addLog(LOG_TAG, "9994 empty requestJson");
					wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
							SSErrorType.SSErrorTypeApplication, "9994",
							null, null, null, null); 
				}
				else{		
					// Convert UTF-8 string of JSON to binary 
					byte[] requestBinary = StringCodecUtil.encodeUTF8(payloadJson);
					
					// Calculate the signature of JSON format using SHA256. Encode the signature to string.
					byte[] requestBytes = HashUtil.sha256(requestBinary);								
					// The signature is the hex SHA-256 of the plain UTF-8 JSON and travels in the
					// envelope beside the encrypted message. performPostService applies the same
					// hash to a decrypted response and compares it with the envelope's signature,
					// so both sides must hash identical bytes.
					requestSignature = HexUtil.encodeToString(requestBytes);
					
					// Generate 29 random bytes. Encode the random bytes to string.
					byte[] randomBytes = CryptoUtil.generateRandomBytes(29);
					// A fresh 29-byte random ID is drawn for each request. Both it and the
					// signature are passed into the encryption call and carried in the envelope,
					// so sending the same JSON twice gives envelopes with different randomId
					// fields.
					requestRandomId = HexUtil.encodeToString(randomBytes);
	
					// Encrypt the payload JSON string.
					encryptedRequestJson = WalletKitKeyHandler.getInstance().getEncryptedServiceRequest(payloadJson, requestSignature, requestRandomId);
					
					// An empty result from the key handler counts as a failure and is never
					// wrapped; it gives error 9994.
					if (StringFormatUtil.isEmptyString(encryptedRequestJson)) {
						WalletKitUtil.addLog(LOG_TAG, "9994 empty encryptedRequestJson");
						wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
								SSErrorType.SSErrorTypeApplication, "9994",
								null, null, null, null);
					}
					else {
												
						// Create PayloadDAO.						
						final PayloadDAO payloadDAO = new PayloadDAO();
						// The envelope carries the random ID, the signature, the device UDID from
						// WalletKitUserDataHandler and the encrypted message. Its JSON reaches the
						// caller through the String overload of onResult.
						payloadDAO.setRandomId(requestRandomId);
						payloadDAO.setSignature(requestSignature);
						payloadDAO.setUdid(WalletKitUserDataHandler.getInstance().getUdid());
						payloadDAO.setMessage(encryptedRequestJson);
						
						String encryptedPayloadJson = gson.toJson(payloadDAO);			
						
						if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
							WalletKitAPI.getLogger().debug("Request Payload JSON (Encrypted) : " + encryptedPayloadJson);
						}
						
						wkServiceHandlerListener.onResult(currentServiceType, encryptedPayloadJson);
						return;				
					}
				}			
			}
			catch (CryptoException e) {
				// A CryptoException from the key handler is logged and mapped to 9994. An SSError
				// raised by the called utilities goes to the listener unchanged.
				WalletKitUtil.addLog(LOG_TAG, "9994 Exception in performService: " + AndroidDeviceUtil.getExceptionString(e));
				wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
						SSErrorType.SSErrorTypeApplication, "9994",
						null, null, null, null); 
				
			}
			catch (SSError e) {
				wkSSError = e;
			}
			
			// Reached only on failure, and wkSSError is non-null on every path that gets here.
			wkServiceHandlerListener.onError(currentServiceType, wkSSError);			
		}
	}

	/**
	 * Perform service for error logging
	 * @param walletKitPayloadType : Payload Type
	 * @param object : Object to request in payload
	 * @param wkServiceHandlerListener : Handler Listener
	 */
	public void performServiceForErrorLogging(SSMobileWalletKitPayloadType walletKitPayloadType, Object object, String appVer, WalletKitServiceHandlerListener wkServiceHandlerListener) {

		// Follows the same flow and callback rules as performService, with three differences. No
		// member ID is stamped on the DAO, the error-logging encryption takes appVer instead of
		// the signature and random ID, and the envelope has no UDID.
		if (object != null && wkServiceHandlerListener != null) {
			currentServiceType = walletKitPayloadType;
			currentServiceObjectClass = object.getClass();
			
			SSError wkSSError = null;
			String encryptedRequestJson = null;
			String requestSignature = null;
			String requestRandomId = null;
			try {
				if (object instanceof BaseDAO) {
					((BaseDAO)object).setServiceType(walletKitPayloadType.ordinal());
					((BaseDAO)object).setRequestPayload(true);
					
					
					/* Set merchant locale; unsupported locales are left unset. */
					String merchantLocale;
					if (WalletKitApplicationState.getInstance().getConfig() != null && !StringFormatUtil.isEmptyString(WalletKitApplicationState.getInstance().getConfig().getApplicationLocale()))
					{
						merchantLocale = WalletKitApplicationState.getInstance().getConfig().getApplicationLocale();
						if (merchantLocale.equals("zh-Hant") || merchantLocale.equals("en") || merchantLocale.equals("ja") || merchantLocale.equals("ko") || merchantLocale.equals("th") || merchantLocale.equals("zh_CN")){
							((BaseDAO)object).setMerchantLocale(merchantLocale);
						}						
					}
					else{
						((BaseDAO)object).setMerchantLocale("zh-Hant");
					}
				}
								
				// convert original payload to JSON string
				Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();
				String payloadJson = gson.toJson(object);				
				
				if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
					WalletKitAPI.getLogger().debug("Request Payload JSON (Plain) : " + payloadJson);
				}
					
				// Check the serialized JSON
				if(StringFormatUtil.isEmptyString(payloadJson)) {
					WalletKitUtil.addLog(LOG_TAG, "9994 empty requestJson in performServiceForErrorLogging");
					wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
							SSErrorType.SSErrorTypeApplication, "9994",
							null, null, null, null);
				}
				else{					
					// Convert UTF-8 string of JSON to binary 
					byte[] requestBinary = StringCodecUtil.encodeUTF8(payloadJson);
					
					// Calculate the signature of JSON format using SHA256. Encode the signature to string.
					byte[] requestBytes = HashUtil.sha256(requestBinary);								
					// The signature and random ID are still computed and put in the envelope, even
					// though the encryption call here does not receive them.
					requestSignature = HexUtil.encodeToString(requestBytes);
					
					// Generate 29 random bytes. Encode the random bytes to string.
					byte[] randomBytes = CryptoUtil.generateRandomBytes(29);
					requestRandomId = HexUtil.encodeToString(randomBytes);
	
					// Encrypt the payload JSON string.
					encryptedRequestJson = WalletKitKeyHandler.getInstance().getEncryptedServiceRequestForErrorLogging(payloadJson, appVer);
					
					// An empty encryption result yields 9994, the same as the empty-JSON case
					// above.
					if (StringFormatUtil.isEmptyString(encryptedRequestJson)) {
						WalletKitUtil.addLog(LOG_TAG, "9994 empty encryptedRequestJson in performServiceForErrorLogging");
						wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
								SSErrorType.SSErrorTypeApplication, "9994",
								null, null, null, null);
					}
					else {
												
						// Create PayloadDAO.						
						final PayloadDAO payloadDAO = new PayloadDAO();
						payloadDAO.setRandomId(requestRandomId);
						payloadDAO.setSignature(requestSignature);
						payloadDAO.setMessage(encryptedRequestJson);
						
						String encryptedPayloadJson = gson.toJson(payloadDAO);			
						
						if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
							WalletKitAPI.getLogger().debug("Request Payload JSON (Encrypted) : " + encryptedPayloadJson);
						}
						
						wkServiceHandlerListener.onResult(currentServiceType, encryptedPayloadJson);
						return;				
					}
				}			
			}
			catch (CryptoException e) {
				// The exception mapping matches performService: a CryptoException becomes 9994,
				// and an SSError is passed through as is.
				WalletKitUtil.addLog(LOG_TAG, "9994 Exception in performServiceForErrorLogging: " + AndroidDeviceUtil.getExceptionString(e));
				wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
						SSErrorType.SSErrorTypeApplication, "9994",
						null, null, null, null);
				
			}
			catch (SSError e) {
				wkSSError = e;
			}
			
			wkServiceHandlerListener.onError(currentServiceType, wkSSError);			
		}
	}
	
	/**
	 * Function to perform response payload 
	 * @param payloadJson
	 * @param defaultKey
	 * @param wkServiceHandlerListener
	 */
	public void performPostService(String payloadJson, byte[] defaultKey, WalletKitServiceHandlerListener wkServiceHandlerListener) {
				
		// Without a listener nothing happens; with one, exactly one callback follows. Failure
		// codes are 9996 for an empty payload, 9994 for an unparsable or undecryptable envelope
		// and for parsing errors, 9004 for a signature mismatch, 9005 when the decrypted message
		// is flagged as a request, and the server's own code for a business error.
		if (wkServiceHandlerListener != null) {
			SSError wkSSError = null;
			
			if (WalletKitAPI.getLogger() != null && WalletKitAPI.getLogger().isDebugEnabled()) {
				WalletKitAPI.getLogger().debug("Response Payload JSON (Encrypted) : " + payloadJson);
			}
									
			if (!StringFormatUtil.isEmptyString(payloadJson)) {
				
				// Deserialize response payload JSON to obtain PayloadDAO.
				Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();
				PayloadDAO payloadDAO = null;
				try {
					// A malformed envelope throws JsonParseException, which is only logged here.
					// The null check below then reports it, and that check also covers input Gson
					// parses to null, such as the JSON literal null.
					payloadDAO = gson.fromJson(payloadJson, PayloadDAO.class);
				} catch (JsonParseException e) {
					WalletKitUtil.addLog(LOG_TAG, "9994 Exception parsing payload in performPostService: " + AndroidDeviceUtil.getExceptionString(e));
				}
				
				if (payloadDAO == null) {
					WalletKitUtil.addLog(LOG_TAG, "9994 empty payloadDAO");
					wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
							SSErrorType.SSErrorTypeApplication, "9994", 
							null, null, null, null); 
				}
				else {
					
					// Decrypt encrypted JSON message to JSON format.
					String decryptedResponseJson = null;					
					// A caller-supplied defaultKey selects the four-argument decryption; otherwise
					// the three-argument overload of the key handler is used.
					if (defaultKey != null)
							decryptedResponseJson = WalletKitKeyHandler.getInstance().getDecryptedServiceResponse(payloadDAO.getMessage(), payloadDAO.getSignature(), payloadDAO.getRandomId(), defaultKey);
					else
						decryptedResponseJson = WalletKitKeyHandler.getInstance().getDecryptedServiceResponse(payloadDAO.getMessage(), payloadDAO.getSignature(), payloadDAO.getRandomId());
					if (StringFormatUtil.isEmptyString(decryptedResponseJson)) {
						WalletKitUtil.addLog(LOG_TAG, "9994 empty decryptedResponseJson");
						wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
								SSErrorType.SSErrorTypeApplication, "9994",
								null, null, null, null);
					}
					else {
						// Calculate signature of decrypted JSON format using SHA256.						
						String myDecryptedResponseJsonSignature = HexUtil.encodeToString(HashUtil.sha256(StringCodecUtil.encodeUTF8(decryptedResponseJson)));
						// The comparison ignores case, so the hex signature may arrive in either
						// letter case. Any other difference from the hash of the decrypted JSON
						// gives 9004, and the message is not parsed.
						if (!myDecryptedResponseJsonSignature.equalsIgnoreCase(payloadDAO.getSignature()))
						{
							wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
									SSErrorType.SSErrorTypeApplication, "9004",
									null, null, null, null);
						}
						else
						{
						
							try {
								// This first pass reads only the common BaseDAO fields, to get the
								// error and the service type. The same JSON is parsed a second
								// time below into the concrete DAO class.
								BaseDAO baseDAO = (BaseDAO)gson.fromJson(decryptedResponseJson, new BaseDAO().getClass());
								
								if (baseDAO == null) {
									WalletKitUtil.addLog(LOG_TAG, "9994 empty responseObject");
									wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
											SSErrorType.SSErrorTypeApplication, "9994",
											null, null, null, null);
								}
								else
								{
									// When an error object is present, it becomes a business-type
									// SSError carrying the server's code and message, and no
									// subtype parsing is done.
									if (baseDAO.getError() == null)
									{
										// For example, a response whose serviceType equals
										// SSMobileWalletKitPayloadTypeOTP.ordinal() is reparsed as
										// OtpDAO and reported as OTP. ResendOTP also uses OtpDAO,
										// and ActivateCard reuses BindCardDAO. An ordinal that
										// matches no branch keeps the plain BaseDAO and leaves
										// currentServiceType at the last request's type.
										int responseServiceType = baseDAO.getServiceType();
										
										// Parse JSON string to obtain service response object.
										if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInit.ordinal()) {
											
											baseDAO = (InitDAO)gson.fromJson(decryptedResponseJson, new InitDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInit;
											
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard.ordinal()) {
											
											baseDAO = (BindCardDAO)gson.fromJson(decryptedResponseJson, new BindCardDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeBindCard;
											
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP.ordinal()) {
											
											baseDAO = (OtpDAO)gson.fromJson(decryptedResponseJson, new OtpDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeOTP;
											
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeResendOTP.ordinal()) {
											
											baseDAO = (OtpDAO)gson.fromJson(decryptedResponseJson, new OtpDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeResendOTP;
											
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSyncData.ordinal()) {
											
											baseDAO = (SyncDataDAO)gson.fromJson(decryptedResponseJson, new SyncDataDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSyncData;
											
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInAppPurchase.ordinal()) {
											
											baseDAO = (InAppPurchaseDAO)gson.fromJson(decryptedResponseJson, new InAppPurchaseDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeInAppPurchase;
										
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeRemoveCard.ordinal()) {
											
											baseDAO = (RemoveCardDAO)gson.fromJson(decryptedResponseJson, new RemoveCardDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeRemoveCard;
										
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeVoidInAppPurchase.ordinal()) {
											
											baseDAO = (VoidInAppPurchaseDAO)gson.fromJson(decryptedResponseJson, new VoidInAppPurchaseDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeVoidInAppPurchase;
										
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus.ordinal()) {
											
											baseDAO = (ChargeAppStatusDAO)gson.fromJson(decryptedResponseJson, new ChargeAppStatusDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeChargeAppStatus;
										
										} else if (responseServiceType == SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeActivateCard.ordinal()) {
											
											baseDAO = (BindCardDAO)gson.fromJson(decryptedResponseJson, new BindCardDAO().getClass());
											currentServiceType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeActivateCard;
										} 
										
										// Outgoing DAOs are flagged as requests in performService.
										// A decrypted message that still carries that flag is
										// rejected with 9005 instead of being delivered as a
										// response.
										if (!baseDAO.isRequestPayload())
										{
											// The listener receives the typed DAO through the
											// Object overload of onResult.
											wkServiceHandlerListener.onResult(currentServiceType, baseDAO);
											return;
										}
										else
										{
											wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
													SSErrorType.SSErrorTypeApplication, "9005",
													null, null, null, null);
										}
									}
									else
									{								
										wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
												SSErrorType.SSErrorTypeBusiness, baseDAO.getError().getCode(), 
												null, baseDAO.getError().getMessage(), null, null);
									}
								}
							} catch (Exception e) {
								// Any exception while parsing or reading the decrypted JSON maps
								// to 9994 after being logged.
								WalletKitUtil.addLog(LOG_TAG, "9994 Exception in performPostService: " + AndroidDeviceUtil.getExceptionString(e));
								wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
										SSErrorType.SSErrorTypeApplication, "9994",
										null, null, null, null);
							}	
						}																		
					}										
				}
			}
			else {
				// An empty or null envelope string gives 9996 before any parsing or decryption.
				wkSSError = new SSError ("SSMobileWalletKitErrorDomain",
						SSErrorType.SSErrorTypeApplication, "9996",
						null, null, null, null);
			}
			
			wkServiceHandlerListener.onError(currentServiceType, wkSSError);
		}		
		
	}
	
}
