/*
 * Groups the UI customisation for the wallet screens: background colour, top bar, label font, text
 * field look, button styles, instruction drawables, OTP colours and the hosting activity.
 * WalletKitViewControlManager reads the parent activity to check permission and launch screens,
 * and reads the top bar to style the scanner. Every field is a plain reference with no validation,
 * and unset objects stay null.
 */
package my.com.elnefen.SSMobileWalletKit.vo;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * ============================================================================================
 * Value object for UI customization
 * ============================================================================================
 */
public class SSDesignVO {
	/**
	 * Starts at 0 when never set, as an int default.
	 */
	private int backgroundColor;
	
	/**
	 * When null, the scanner screen gets no top bar extras at all.
	 */
	private SSTopBar topBarDesign;
	
	private SSFont labelFont;
	private SSTextField textFieldDesign;
	/**
	 * Lists are stored and returned as the same reference, so changes the caller makes later show
	 * through here.
	 */
	private List<SSButton> buttonDesigns;
	private List<Drawable> instructionViews;
	private SSUiOTP customOTPUi;
	
	/**
	 * Used as the context for the camera permission check and as the launcher of both bind card
	 * screens, so it must be set before proceedToBindCard runs.
	 */
	private Activity parentActivity;
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public SSTopBar getTopBarDesign() {
		return topBarDesign;
	}
	public void setTopBarDesign(SSTopBar topBarDesign) {
		this.topBarDesign = topBarDesign;
	}

	public List<Drawable> getInstructionViews() {
		return instructionViews;
	}

	public void setInstructionViews(List<Drawable> instructionViews) {
		this.instructionViews = instructionViews;
	}

	public SSFont getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(SSFont labelFont) {
		this.labelFont = labelFont;
	}

	public SSTextField getTextFieldDesign() {
		return textFieldDesign;
	}

	public void setTextFieldDesign(SSTextField textFieldDesign) {
		this.textFieldDesign = textFieldDesign;
	}

	public List<SSButton> getButtonDesigns() {
		return buttonDesigns;
	}

	public void setButtonDesigns(List<SSButton> buttonDesigns) {
		this.buttonDesigns = buttonDesigns;
	}

	public SSUiOTP getCustomOTPUi() {
		return customOTPUi;
	}

	public void setCustomOTPUi(SSUiOTP customOTPUi) {
		this.customOTPUi = customOTPUi;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	public void setParentActivity(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

}
