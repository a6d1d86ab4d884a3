/*
 * Describes a label font: normal and highlighted colours, a family name and a size. The scanner
 * styling passes color as the title colour, and passes size and family only when they are
 * non-null.
 */
package my.com.elnefen.SSMobileWalletKit.vo;

/**
 * DTO to store label font details for the custom buttons
 */
public class SSFont {
    /**
     * Both colours are ints that default to 0 when never set.
     */
    private int color;
    private int highlightedColor;

    private String familyName;
    /**
     * A boxed Float, so null can mean not set; callers check for null before use.
     */
    private Float size;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHighlightedColor() {
        return highlightedColor;
    }

    public void setHighlightedColor(int highlightedColor) {
        this.highlightedColor = highlightedColor;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Float getSize() {
        return size;
    }

    public void setSize(Float size) {
        this.size = size;
    }
}
