package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * DTO to store the title text of the Top Bar and its font
 */
public class SSTopBarTitle {

	private String text;
	private SSFont font;

	public String getText() {
		return text;
	}

	public SSFont getFont() {
		return font;
	}
}
