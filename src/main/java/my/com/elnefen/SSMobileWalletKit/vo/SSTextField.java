package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * DTO to store the UI customizations for the text fields
 */
public class SSTextField {

	private SSFont font;
	private int backgroundColor;
	private int highlightedBorderColor;

	public SSFont getFont() {
		return font;
	}
	public void setFont(SSFont font) {
		this.font = font;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * The border colour of the focused field.
	 */
	public int getHighlightedBorderColor() {
		return highlightedBorderColor;
	}
	public void setHighlightedBorderColor(int highlightedBorderColor) {
		this.highlightedBorderColor = highlightedBorderColor;
	}
}
