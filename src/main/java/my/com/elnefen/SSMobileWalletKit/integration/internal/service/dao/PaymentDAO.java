/*
 * Adds a card id, an ACS HTML string and a 3D secure reference number to the shared base fields.
 * All three carry the deserializer exclusion annotation from the parser package. The accessors are
 * plain get and set pairs with no checks.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;

public class PaymentDAO extends BaseDAO {
    @GsonExclusionDeserializer
    private String cardId;
    @GsonExclusionDeserializer
    private String acsHTML;
    @GsonExclusionDeserializer
    private String secure3dRefNo;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAcsHTML() {
        return acsHTML;
    }

    public void setAcsHTML(String acsHTML) {
        this.acsHTML = acsHTML;
    }

    public String getSecure3dRefNo() {
        return secure3dRefNo;
    }

    public void setSecure3dRefNo(String secure3dRefNo) {
        this.secure3dRefNo = secure3dRefNo;
    }
}
