package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * The charge result after 3-D Secure (the request is an OtpDAO of this type).
 */
public class ChargeAppStatusDAO extends BaseDAO {
    private String cardId;
    private String transactionId;
    private String approvalCode;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }
}
