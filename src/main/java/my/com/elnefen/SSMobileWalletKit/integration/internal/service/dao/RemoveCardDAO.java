package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

/**
 * Remove card: the ID of the card, in the request and the response.
 */
public class RemoveCardDAO extends BaseDAO {
    private String cardId;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
