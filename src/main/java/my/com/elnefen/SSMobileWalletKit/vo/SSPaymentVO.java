package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for payment request response
 * ============================================================================================
 */

public class SSPaymentVO extends SSResponseVO {

	/**
	 * All three fields stay null until set. The payload type and member ID are inherited from
	 * SSResponseVO.
	 */
	private String cardId;
	private String acsHTML;
	private String secure3dRefNo;
	
	
	/**
	 * 
	 * Getter and setter for Card ID
	 * @return
	 */
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	

	/**
	 * 
	 * Getter and setter for 3D secure HTML content
	 * @return
	 */
	public String getAcsHTML() {
		return acsHTML;
	}
	public void setAcsHTML(String acsHTML) {
		this.acsHTML = acsHTML;
	}
	

	/**
	 * 
	 * Getter and setter for 3D secure reference number
	 * @return
	 */
	public String getSecure3dRefNo() {
		return secure3dRefNo;
	}
	public void setSecure3dRefNo(String secure3dRefNo) {
		this.secure3dRefNo = secure3dRefNo;
	}
	
	
}
