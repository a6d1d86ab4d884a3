package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for voiding an in-app purchase, and its response
 * ============================================================================================
 */

public class SSVoidInAppPurchaseVO extends SSResponseVO {

	private String mid;
	private String tid;
	private String transactionId;
	private String accessToken;

	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
