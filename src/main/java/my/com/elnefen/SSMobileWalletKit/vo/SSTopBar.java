/*
 * Describes the top bar: background colour, title, back button image and a custom title view. When
 * styling the scanner, the custom view takes precedence over the title.
 */
package my.com.elnefen.SSMobileWalletKit.vo;

import android.graphics.drawable.Drawable;

/**
 * DTO to store the UI customizations for the Top Bar
 */
public class SSTopBar {
    /**
     * Sent as the navigation bar background colour whenever a top bar design is present.
     */
    private int color;
    private SSTopBarTitle title;
    /**
     * The same BitmapDrawable requirement applies here.
     */
    private Drawable backButtonImageView;
    /**
     * For the scanner this must be a BitmapDrawable; any other type makes the scanner launch fail
     * and the manual form open instead.
     */
    private Drawable customView;

    public Drawable getCustomView() {
        return customView;
    }

    public void setCustomView(Drawable customView) {
        this.customView = customView;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public SSTopBarTitle getTitle() {
        return title;
    }

    public void setTitle(SSTopBarTitle title) {
        this.title = title;
    }

    public Drawable getBackButtonImageView() {
        return backButtonImageView;
    }

    public void setBackButtonImageView(Drawable backButtonImageView) {
        this.backButtonImageView = backButtonImageView;
    }
}
