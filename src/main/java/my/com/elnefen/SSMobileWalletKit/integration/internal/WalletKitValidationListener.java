/*
 * Callback pair for a validation outcome: onResult carries no data, and onError carries an
 * SSError.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

public interface WalletKitValidationListener
{
	public void onResult();
	public void onError(SSError walletKitError);
}//END interface
