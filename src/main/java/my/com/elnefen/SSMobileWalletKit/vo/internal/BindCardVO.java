package my.com.elnefen.SSMobileWalletKit.vo.internal;

/**
 * Card details entered or scanned for binding. The expiry is MMyy, e.g. "0327".
 */
public class BindCardVO {
	private String pan;
	private String cardHolderName;
	private String expiryDate;
	private String cvv;

	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getCardHolderName() {
		return cardHolderName;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getCvv() {
		return cvv;
	}
	public void setCvv(String cvv) {
		this.cvv = cvv;
	}
}
