package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for a bound card
 * ============================================================================================
 */

public class SSCardVO {

	private String cardId;
	private String issuerName;
	private String maskedPAN;
	private String expiryDate;
	private String status;

	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getIssuerName() {
		return issuerName;
	}
	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getMaskedPAN() {
		return maskedPAN;
	}
	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Two cards are the same card when their IDs match, ignoring case.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SSCardVO)) {
			return false;
		}
		String otherId = ((SSCardVO) obj).cardId;
		return cardId == null ? otherId == null : cardId.equalsIgnoreCase(otherId);
	}

	@Override
	public int hashCode() {
		return cardId == null ? 0 : cardId.toLowerCase().hashCode();
	}
}
