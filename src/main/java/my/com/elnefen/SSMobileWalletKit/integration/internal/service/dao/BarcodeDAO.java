package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * A payment barcode of a card. expiryDate and usedDate are epoch milliseconds as text; usedDate
 * stays empty until the barcode is handed out.
 */
public class BarcodeDAO {
    private String barcode;
    private String expiryDate;
    private String usedDate;
    private String latitude;
    private String longitude;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getUsedDate() {
        return usedDate;
    }

    public void setUsedDate(String usedDate) {
        this.usedDate = usedDate;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
