package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for in-app purchase request and response
 * ============================================================================================
 */

public class SSInAppPurchaseVO extends SSResponseVO {

	/**
	 * Request: the card to charge, the amount in cents and the merchant and terminal IDs.
	 */
	private String cardId;
	private int amount;
	private int chargeType;
	private String mid;
	private String tid;
	private boolean epp;
	private int eppTenure;
	private String walletId;
	private String accessToken;

	/**
	 * Response. acsUrl and acsQuery are set when the payment needs 3-D Secure.
	 */
	private String transactionId;
	private String approvalCode;
	private String redemptionPaidAmount;
	private String redemptionAmount;
	private String redemptionPoints;
	private String secure3dRefNo;
	private String acsUrl;
	private String acsQuery;
	private String downPaymentAmount;
	private String monthlyTrxAmount;

	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getChargeType() {
		return chargeType;
	}
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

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

	/**
	 * Whether the purchase is paid in instalments, and over how many months.
	 */
	public boolean isEpp() {
		return epp;
	}

	public int getEppTenure() {
		return eppTenure;
	}

	public String getWalletId() {
		return walletId;
	}
	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public String getAccessToken() {
		return accessToken;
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

	public void setRedemptionPaidAmount(String redemptionPaidAmount) {
		this.redemptionPaidAmount = redemptionPaidAmount;
	}

	public void setRedemptionAmount(String redemptionAmount) {
		this.redemptionAmount = redemptionAmount;
	}

	public void setRedemptionPoints(String redemptionPoints) {
		this.redemptionPoints = redemptionPoints;
	}

	public String getSecure3dRefNo() {
		return secure3dRefNo;
	}
	public void setSecure3dRefNo(String secure3dRefNo) {
		this.secure3dRefNo = secure3dRefNo;
	}

	public String getAcsUrl() {
		return acsUrl;
	}
	public void setAcsUrl(String acsUrl) {
		this.acsUrl = acsUrl;
	}

	public String getAcsQuery() {
		return acsQuery;
	}
	public void setAcsQuery(String acsQuery) {
		this.acsQuery = acsQuery;
	}

	public void setDownPaymentAmount(String downPaymentAmount) {
		this.downPaymentAmount = downPaymentAmount;
	}

	public void setMonthlyTrxAmount(String monthlyTrxAmount) {
		this.monthlyTrxAmount = monthlyTrxAmount;
	}
}
