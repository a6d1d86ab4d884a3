package my.com.elnefen.SSMobileAndroidUtilEngine.location;

import my.com.elnefen.SSMobileUtilEngine.exception.SSError;

/**
 * The delegate of LocationServiceHandler, called on the UI thread.
 */
public interface LocationServiceHandlerListener {

    void locationServiceHandlerDidReceiveError(SSError error, boolean isFatal);

    void locationServiceHandlerDidReceiveLocation(String latitude, String longitude, String altitude);

    /**
     * The cached location is older than the update interval and has been cleared.
     */
    void locationServiceHandlerDidResetLocation();

    /**
     * Location updates have started; locations will follow.
     */
    void locationServiceHandlerWaitLocationUpdate();
}
