/*
 * Holds the look of one custom button: its font, image drawable, label text, and normal and
 * highlighted background colours. It is a plain holder with no logic, so callers decide how unset
 * values are treated.
 */
package my.com.elnefen.SSMobileWalletKit.vo;

import android.graphics.drawable.Drawable;

/**
 * DTO model to store the custom button controls
 */
public class SSButton {
    private SSFont font;
    /**
     * The drawable object is stored and returned as is, not copied.
     */
    private Drawable buttonImageView;

    private String buttonText;

    /**
     * Both background colours start at -1 until a setter runs, unlike the font colours in SSFont,
     * which start at 0. Nothing here checks for that starting value.
     */
    private int backgroundColor = -1;
    private int highlightedBackgroundColor = -1;

    public SSFont getFont() {
        return font;
    }

    public void setFont(SSFont font) {
        this.font = font;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public Drawable getButtonImageView() {
        return buttonImageView;
    }

    public void setButtonImageView(Drawable buttonImageView) {
        this.buttonImageView = buttonImageView;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getHighlightedBackgroundColor() {
        return highlightedBackgroundColor;
    }

    public void setHighlightedBackgroundColor(int highlightedBackgroundColor) {
        this.highlightedBackgroundColor = highlightedBackgroundColor;
    }
}
