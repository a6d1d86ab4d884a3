package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for query card info request response
 * ============================================================================================
 */

public class SSCardInfoVO extends SSResponseVO {

	/**
	 * Stays null until setCard runs. The payload type and member ID come from SSResponseVO.
	 */
	private SSCardVO card;

	/**
	 * 
	 * Getter and setter for Card
	 * @return
	 */
	public SSCardVO getCard() {
		return card;
	}
	public void setCard(SSCardVO card) {
		this.card = card;
	}



}
