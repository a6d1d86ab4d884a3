package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * Bind card: the request carries the card (pan, expiryDate as MMyy, cvv) and the location; the
 * response a PAC for the OTP step, or the 3-D Secure values (acsUrl, termUrl, paReq, md,
 * progressPage, secure3dRefNo). Activate card sends a card holding its ID and gets a PAC back.
 */
public class BindCardDAO extends BaseDAO {
    private String pan;
    private String cardHolderName;
    private String expiryDate;
    private String cvv;
    private String latitude;
    private String longitude;
    private CardDAO card;
    private String pac;
    private String acsUrl;
    private String secure3dRefNo;
    private String termUrl;
    private String paReq;
    private String md;
    private String progressPage;

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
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

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public CardDAO getCard() {
        return card;
    }

    public void setCard(CardDAO card) {
        this.card = card;
    }

    public String getPac() {
        return pac;
    }

    public void setPac(String pac) {
        this.pac = pac;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getSecure3dRefNo() {
        return secure3dRefNo;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public String getPaReq() {
        return paReq;
    }

    public String getMd() {
        return md;
    }

    public String getProgressPage() {
        return progressPage;
    }
}
