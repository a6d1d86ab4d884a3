package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for the charge status response after 3-D Secure
 * ============================================================================================
 */

public class SSChargeAppStatusVO extends SSResponseVO {

	private String cardId;
	private String transactionId;
	private String approvalCode;

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}
}
