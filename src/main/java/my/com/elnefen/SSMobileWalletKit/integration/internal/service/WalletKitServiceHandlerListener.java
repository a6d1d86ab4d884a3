/*
 * Receives WalletKitServiceHandler outcomes: the String onResult gets an encrypted request
 * envelope, the Object onResult gets a parsed response DAO, and onError gets failures, each with
 * its service type.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.service;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;

public interface WalletKitServiceHandlerListener {
	
	public void onResult(SSMobileWalletKitPayloadType wkServiceType, String serviceRequestMsg);
	public void onResult(SSMobileWalletKitPayloadType wkServiceType, Object serviceResponseObj);
	public void onError(SSMobileWalletKitPayloadType wkServiceType, SSError wkSSError);

}
