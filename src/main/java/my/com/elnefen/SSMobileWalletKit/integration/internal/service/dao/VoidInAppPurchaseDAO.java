package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * Void of an in-app purchase: the request names the transaction, the response echoes it.
 */
public class VoidInAppPurchaseDAO extends BaseDAO {
    private String latitude;
    private String longitude;
    private String mid;
    private String tid;
    private String transactionId;
    private String accessToken;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMid(String mid) {
        this.mid = mid;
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

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
