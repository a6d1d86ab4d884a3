package my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao;

import java.util.List;

/**
 * Sync: the request carries the cards held on the device, the response the server's cards.
 */
public class SyncDataDAO extends BaseDAO {
    private List<CardDAO> cardList;

    public List<CardDAO> getCardList() {
        return cardList;
    }

    public void setCardList(List<CardDAO> cardList) {
        this.cardList = cardList;
    }
}
