package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * ============================================================================================
 * Value object for bind card request response
 * ============================================================================================
 */

public class SSBindCardVO extends SSResponseVO {

	/**
	 * Each field stays null until its setter runs. Setters store values as given, with no checks.
	 */
	private String pac;
	private SSCardVO card;

	private String secure3dRefNo;
	private String acsUrl;
	private String acsQuery;
	/**
	 * The expiry is kept as a plain string, and no format is enforced here.
	 */
	private String expiryDate;

	/**
	 * Getter and setter for PAC number
	 * @return
	 */
	public String getPac() {
		return pac;
	}
	public void setPac(String pac) {
		this.pac = pac;
	}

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


	/**
	 * 
	 * Getter and setter for 3D secure reference number
	 * @return
	 */
	public String getSecure3dRefNo() {
		return secure3dRefNo;
	}
	public void setSecure3dRefNo(String secure3dRefNo) {
		this.secure3dRefNo = secure3dRefNo;
	}

	public String getAcsUrl() {
		return acsUrl;
	}
	public void setAcsUrl(String acsUrl) {
		this.acsUrl = acsUrl;
	}

	public String getAcsQuery() {
		return acsQuery;
	}
	public void setAcsQuery(String acsQuery) {
		this.acsQuery = acsQuery;
	}

	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

}
