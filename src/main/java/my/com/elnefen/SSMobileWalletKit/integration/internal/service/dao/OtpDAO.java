/*
 * Holds the data of a one-time-password step on top of the shared base fields: a pac value, card
 * details, the 3D secure reference number, the OTP and a card id. The otp and cardId fields carry
 * the serializer exclusion annotation and the card field carries the deserializer one. pac and
 * secure3dRefNo carry neither. Its accessors are plain get and set pairs with no checks.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;

public class OtpDAO extends BaseDAO {
    private String pac;
    @GsonExclusionDeserializer
    private CardDAO card;
    private String secure3dRefNo;
    @GsonExclusionSerializer
    private String otp;
    @GsonExclusionSerializer
    private String cardId;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getPac() {
        return pac;
    }

    public void setPac(String pac) {
        this.pac = pac;
    }

    public CardDAO getCard() {
        return card;
    }

    public void setCard(CardDAO card) {
        this.card = card;
    }

    public String getSecure3dRefNo() {
        return secure3dRefNo;
    }

    public void setSecure3dRefNo(String secure3dRefNo) {
        this.secure3dRefNo = secure3dRefNo;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
