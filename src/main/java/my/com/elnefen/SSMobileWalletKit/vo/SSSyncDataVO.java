package my.com.elnefen.SSMobileWalletKit.vo;

import java.util.List;

/**
 * ============================================================================================
 * Value object for sync data response
 * ============================================================================================
 */

public class SSSyncDataVO extends SSResponseVO {

	/**
	 * Null until set. The setter keeps the caller's list without copying.
	 */
	private List<SSCardVO> cardList;
	
	/**
	 * 
	 * Getter and setter for card list
	 * @return
	 */
	public List<SSCardVO> getCardList() {
		return cardList;
	}

	public void setCardList(List<SSCardVO> cardList) {
		this.cardList = cardList;
	}

}
