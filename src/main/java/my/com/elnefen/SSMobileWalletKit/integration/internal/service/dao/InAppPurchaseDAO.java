package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * In-app purchase: the request charges amount (in cents) to cardId; the response carries the
 * transaction, or the 3-D Secure values (acsUrl, termUrl, paReq, md, progressPage, secure3dRefNo)
 * when the payment must be confirmed on the card issuer's page.
 */
public class InAppPurchaseDAO extends BaseDAO {

    /**
     * How the purchase is paid; the wire carries the ordinal.
     */
    public enum SSMobileWalletKitPaymentInstrumentType {
        SSMobileWalletKitPaymentInstrumentTypeCreditCard;

        public static int toInteger(SSMobileWalletKitPaymentInstrumentType type) {
            return type.ordinal();
        }
    }

    /**
     * Where the purchase is made; the wire carries the ordinal.
     */
    public enum SSMobileWalletKitPaymentMethodType {
        SSMobileWalletKitPaymentMethodTypeInApp;

        public static int toInteger(SSMobileWalletKitPaymentMethodType type) {
            return type.ordinal();
        }
    }

    private String cardId;
    private String latitude;
    private String longitude;
    private int amount;
    private int chargeType;
    private String mid;
    private String tid;
    private int paymentInstrumentType;
    private int paymentMethodType;
    private boolean epp;
    private int eppTenure;
    private String walletId;
    private String accessToken;
    private String transactionId;
    private String approvalCode;
    private String redemptionPaidAmount;
    private String redemptionAmount;
    private String redemptionPoints;
    private String secure3dRefNo;
    private String acsUrl;
    private String termUrl;
    private String paReq;
    private String md;
    private String progressPage;
    private String downPaymentAmount;
    private String monthlyTrxAmount;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setPaymentInstrumentType(int paymentInstrumentType) {
        this.paymentInstrumentType = paymentInstrumentType;
    }

    public void setPaymentMethodType(int paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setEpp(boolean epp) {
        this.epp = epp;
    }

    public void setEppTenure(int eppTenure) {
        this.eppTenure = eppTenure;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    public String getRedemptionPaidAmount() {
        return redemptionPaidAmount;
    }

    public String getRedemptionAmount() {
        return redemptionAmount;
    }

    public String getRedemptionPoints() {
        return redemptionPoints;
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

    public String getTermUrl() {
        return termUrl;
    }

    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    public String getPaReq() {
        return paReq;
    }

    public void setPaReq(String paReq) {
        this.paReq = paReq;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public String getProgressPage() {
        return progressPage;
    }

    public void setProgressPage(String progressPage) {
        this.progressPage = progressPage;
    }

    public String getDownPaymentAmount() {
        return downPaymentAmount;
    }

    public String getMonthlyTrxAmount() {
        return monthlyTrxAmount;
    }
}
