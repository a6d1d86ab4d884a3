/*
 * Holds process-wide logging and context state for the wallet kit. init starts the Android utility
 * engine from an SSConfigVO's context and logging flags, then stores a named logger and the
 * application context in static fields. Both getters return null until init has run, which is why
 * callers such as WalletKitUserDataHandler check the logger for null before using it.
 */
package my.com.elnefen.SSMobileWalletKit.integration.internal;

import android.content.Context;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerFactory;
import my.com.elnefen.SSMobileAndroidUtilEngine.logging.AndroidLoggerType;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;
import my.com.elnefen.SSMobileWalletKit.vo.SSConfigVO;

public class WalletKitAPI {
    //Attributes
    private static Logger logger = null;
    /**
     * Set only by init and never cleared here. A second init call replaces both this field and the
     * logger.
     */
    private static Context applicationContext = null;
    //Constructors
    // private - to prevent anyone else from instantiating
    private WalletKitAPI() {
    }
    //Getters
    public static Logger getLogger() {
        return logger;
    }
    public static Context getApplicationContext() {
        return applicationContext;
    }
    //public methods
    public static void init(SSConfigVO configVO) {
        //Initialize Engine
        AndroidUtilAPI.init(configVO.getApplicationContext(),
                configVO.isEnableLogging(),
                configVO.isEnableFileLogging(),
                false, false, false, false,
                5,
                60000L,
                0);

        //Get logger
        logger = AndroidLoggerFactory.getLogger("SSMobileWalletKit", AndroidLoggerType.CoreLogger);

        //Save application context
        applicationContext = configVO.getApplicationContext();
    }
}//END class
