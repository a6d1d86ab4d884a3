package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

import java.util.List;

/**
 * A bound card. expiryDate is MMyy; barcodeList holds the card's payment barcodes.
 */
public class CardDAO {
    private String cardId;
    private String status;
    private String issuerName;
    private String maskedPan;
    private String expiryDate;
    private List<BarcodeDAO> barcodeList;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public List<BarcodeDAO> getBarcodeList() {
        return barcodeList;
    }

    public void setBarcodeList(List<BarcodeDAO> barcodeList) {
        this.barcodeList = barcodeList;
    }
}
