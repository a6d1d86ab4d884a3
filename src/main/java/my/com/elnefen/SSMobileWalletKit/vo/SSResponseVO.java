package my.com.elnefen.SSMobileWalletKit.vo;

import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;

/**
 * ============================================================================================
 * Base value object for response
 * ============================================================================================
 */

public class SSResponseVO {
	
	/**
	 * Shared by the bind card, card info, payment and sync data responses. Both fields stay null
	 * until set.
	 */
	private SSMobileWalletKitPayloadType payloadType;

	private String memberId;

	/**
	 * 
	 * Getter and setter for payload type
	 * @return
	 */
	public SSMobileWalletKitPayloadType getPayloadType() {
		return payloadType;
	}

	public void setPayloadType(SSMobileWalletKitPayloadType payloadType) {
		this.payloadType = payloadType;
	}

	
	/**
	 * 
	 * Getter and setter for Member ID
	 * @return
	 */
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

}
