/*
 * Mutable holder for four string values, each read and written through a plain getter and setter
 * pair, with no validation, copying or cross-field checks.
 */
package my.com.elnefen.SSMobileWalletKit.vo.internal;

public class OtpVO {
	/**
	 * Each field stays null until its setter is called, and setters accept null or empty strings
	 * unchanged.
	 */
	private String otp;
	private String pac;
	private String secure3dRefNo;
	private String cardId;
	
	public String getOtp() {
		return otp;
	}
	public void setOtp(String otp) {
		this.otp = otp;
	}
	public String getPac() {
		return pac;
	}
	public void setPac(String pac) {
		this.pac = pac;
	}
	public String getSecure3dRefNo() {
		return secure3dRefNo;
	}
	public void setSecure3dRefNo(String secure3dRefNo) {
		this.secure3dRefNo = secure3dRefNo;
	}
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
}
