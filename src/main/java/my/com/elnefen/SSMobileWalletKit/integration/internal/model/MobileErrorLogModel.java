/*
 * Uploads an error log for the last recorded error to the service on a background thread, keyed by
 * an application key. The request combines the code of the last error and an encrypted device log
 * from AndroidDeviceUtil with the member id. The error code and member id are read from
 * WalletKitApplicationState. It is sent through performServiceForErrorLogging rather than
 * performService, and results and errors go to SharedModel unchanged.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal.model;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletKit.integration.SSMobileWalletKitPayloadType;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandler;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.WalletKitServiceHandlerListener;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.ErrorDAO;
import my.com.elnefen.SSMobileWalletKit.integration.internal.service.dao.MobileErrorLogDAO;
import my.com.elnefen.SSMobileWalletKit.util.internal.WalletKitApplicationState;

/**
 * This is the MobileErrorLogModel class, for other information please see
 * SharedModel
 */
public class MobileErrorLogModel extends SharedModel {

	/**
	 * Volatile single instance for the double-checked locking in getInstance.
	 */
	private static volatile MobileErrorLogModel  instance  = null;

	public MobileErrorLogModel() {
		
		// Fails through junit Assert when an instance already exists, so only the instance made by
		// getInstance can be created.
		Assert.assertTrue("Duplication of singleton instance", instance == null); 
		
	}

	public static final  MobileErrorLogModel getInstance(){
		if(instance == null){
			synchronized(MobileErrorLogModel.class){			
				if(instance == null){			
					instance = new MobileErrorLogModel();
				}
			}
		}
		return instance;
	}

	public void performSaveMobileErrorLog(String applicationKey) {
		

			// An empty application key skips the upload and at once reports completion with null
			// to the application listener, on the calling thread.
			if (StringFormatUtil.isEmptyString(applicationKey)){
				WalletKitApplicationState.getInstance().getListener().onRequestCompletion(null);
				return;
			}
			
			SharedHandler.runBgThread(new Runnable() {

				@Override
				public void run() {
					currentType = SSMobileWalletKitPayloadType.SSMobileWalletKitPayloadTypeSaveMobileErrorLog;
				
					ErrorDAO errorDAO = new ErrorDAO();
					// The code comes from the last error stored in WalletKitApplicationState, such
					// as a business error saved by BindCardModel, and is read when the background
					// task runs.
					errorDAO.setCode(WalletKitApplicationState.getInstance().getLastError().getCode());
					errorDAO.setEncryptedLog(AndroidDeviceUtil.getEncryptedLog());
				
					MobileErrorLogDAO mobileErrorLogDAO = new MobileErrorLogDAO();
					mobileErrorLogDAO.setMemberId(WalletKitApplicationState.getInstance().getMemberId());
					mobileErrorLogDAO.setError(errorDAO);

					// The application key goes to the logging call alongside the request object.
					WalletKitServiceHandler.getInstance().performServiceForErrorLogging(currentType, mobileErrorLogDAO, applicationKey, new WalletKitServiceHandlerListener() {

						@Override
						public void onResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
							postProcessServiceResult(type, xmlResponse);
						}

						@Override
						public void onError(SSMobileWalletKitPayloadType type, SSError error) {
							// Unlike the other models' error callbacks, no log line is written
							// here before the error is passed on.
							postProcessServiceError(type, error);

						}

						@Override
						public void onResult(SSMobileWalletKitPayloadType type, Object result) {
							
						}
					});

				}
			});
		}

		@Override
		protected void postProcessServiceResult(SSMobileWalletKitPayloadType type, String xmlResponse) {
			super.postProcessServiceResult(type, xmlResponse);
		}

		@Override
		protected void postProcessServiceError(SSMobileWalletKitPayloadType type, SSError error) {
			super.postProcessServiceError(type, error);
		}

	}
