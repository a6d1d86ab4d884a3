package my.com.elnefen.SSMobileWalletKit.ui.internal;

/*****************************************************************
 *
 *
 * - Alert Dialog Handler Callback Definitions
 *
 *****************************************************************/

public interface AlertDialogHandlerDelegate {

	/* Notify Alert Dialog Control Index of clicked Button and dialog tag */
	public void alertDialogHandlerButtonDidClicked(int alterDialogControlIndex, int alertDialogTag);
}
