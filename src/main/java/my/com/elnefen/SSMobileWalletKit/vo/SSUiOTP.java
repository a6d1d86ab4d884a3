/*
 * Holds two text colours for the OTP screen, one for the PAC label and one for the timer label.
 * Both are ints that stay 0 until set.
 */
package my.com.elnefen.SSMobileWalletKit.vo;

public class SSUiOTP {

    /*
    pac label font
     */
    private int labelPacFontColor;

    public int getLabelPacFontColor() {
        return labelPacFontColor;
    }

    public void setLabelPacFontColor(int labelPacFontColor) {
        this.labelPacFontColor = labelPacFontColor;
    }

    /*
    timer label font
     */
    private int labelTimerFontColor;

    public int getLabelTimerFontColor() {
        return labelTimerFontColor;
    }

    public void setLabelTimerFontColor(int labelTimerFontColor) {
        this.labelTimerFontColor = labelTimerFontColor;
    }
}
