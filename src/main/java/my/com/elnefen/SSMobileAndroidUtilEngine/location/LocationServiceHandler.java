package my.com.elnefen.SSMobileAndroidUtilEngine.location;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.Date;
import java.util.HashMap;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.permission.PermissionHelper;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.provider.PlatformLocationService;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.provider.FusedLocationService;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.provider.IntervalLocationService;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;

/**
 * <code>LocationServiceHandler</code> is the global accessor to platform location data. It supports Android and Google play service.
 *
 */

public abstract class LocationServiceHandler {

    /**
     * The shared instances.
     */
    private final static HashMap<Integer, LocationServiceHandler> instances = new HashMap<Integer, LocationServiceHandler>();

    /**
     * The shared application context
     */
    protected static Context appContext;

    /**
     * The delegate class for the LocationService.
     */
    protected LocationServiceHandlerListener listener;

    /**
     * Placeholder value for an unknown coordinate.
     */
    private static final String UNKNOWN_VALUE = "999";

    /**
     * The latitude of current location.
     */
    private String latitude;

    /**
     * The longitude of current location.
     */
    private String longitude;

    /**
     * The altitude of current location.
     */
    private String altitude;

    /**
     * The last update on the location.
     */
    private Date lastUpdate;

    /**
     * The indicator whether a location update has been received.
     */
    private boolean locationReady;

    /**
     * The provider type ordinal
     */
    private int providerOrdinal;

    /**
     * The indicator whether for location data is pending.
     */
    protected boolean locationPending;

    /**
     * The indicator whether for location data is in verbose mode.
     */
    private boolean verbose;

    /**
     * The interval in seconds after which the cached coordinates are reset.
     */
    private static long updateIntervalSeconds;

    /**
     * The initialization parameter for location request (Simulate Provider)
     */
    private static int simulationParam;

    /**
     * The default constructor
     */
    public LocationServiceHandler() {
        this.latitude = UNKNOWN_VALUE;
        this.longitude = UNKNOWN_VALUE;
        this.altitude = UNKNOWN_VALUE;

        this.lastUpdate = null;

        this.locationReady = false;
        this.listener = null;
    }

    private void waitForLocation(Activity thisActivity, long timeout) {

        // Process location
        if (locationReady) {
            locationReady = false;
            refreshLocation();
        }

        // Waiting for process complete or timeout
        long lastTime = new Date().getTime();
        while (!this.locationReady && ((new Date().getTime() - lastTime) < timeout)) {
            // waiting
        }

        performStopLocationUpdate();
    }

    private boolean isValidCoordinate() {
        if (this.longitude != null && this.latitude != null
                && !this.longitude.isEmpty() && !this.latitude.isEmpty()) {
            float longitudeFloat = Float.parseFloat(this.longitude);
            float latitudeFloat = Float.parseFloat(this.latitude);

            if (longitudeFloat >= -180.0 && longitudeFloat <= 180.0) {
                if (latitudeFloat >= -90.0 && latitudeFloat <= 90.0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMockLocationEnabled(Context context)
    {
        boolean isMockLocation = false;

        try {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            isMockLocation = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        catch (SecurityException e) {
            isMockLocation = false;
        }

        return isMockLocation;
    }

    private void refreshLocation() {
        this.locationReady = false;

        if (this.lastUpdate == null || ((new Date().getTime() - this.lastUpdate.getTime()) >= updateIntervalSeconds * 1000)) {
            SharedHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.locationServiceHandlerDidResetLocation();
                    }
                }
            });

            this.latitude = String.valueOf(UNKNOWN_VALUE);
            this.longitude = String.valueOf(UNKNOWN_VALUE);
            this.altitude = String.valueOf(UNKNOWN_VALUE);
            this.lastUpdate = null;
        }

        // Check if "Allow app to determine location using GPS/WiFi/Mobile network" option is enabled in phone
        final PackageManager packageManager = LocationServiceHandler.appContext.getPackageManager();
        final LocationManager locationManager = (LocationManager) LocationServiceHandler.appContext.getSystemService(Context.LOCATION_SERVICE);

        PermissionUtil.PermissionState permissionState = PermissionUtil.check(LocationServiceHandler.appContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (PermissionUtil.checkPermissionRequired() && permissionState != PermissionUtil.PermissionState.GRANT) {
            try {
                PermissionHelper.broadcastPermissionResult(LocationServiceHandler.appContext, 10000, permissionState);
            }
            catch (Exception e) {
                locationOnError("9950", null);
            }
        }
        else if ((packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                || (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            locationOnError("9951", null);
        }
        else if (isMockLocationEnabled(appContext)) {
            locationOnError("9953", null);
        }
        else {
            this.performStartLocationUpdates();
        }
    }

    public static final LocationServiceHandler getInstance(LocationProviderType locationType) {
        return LocationServiceHandler.getInstance(locationType, LocationServiceHandler.appContext);
    }

    public static final LocationServiceHandler getInstance(LocationProviderType locationType, Context context) {
        LocationServiceHandler.appContext = context;
        HashMap<Integer, LocationServiceHandler> instances = LocationServiceHandler.instances;

        LocationServiceHandler instance = instances.get(locationType.ordinal());
        if (instance == null) {
            synchronized (LocationServiceHandler.class) {
                instance = instances.get(locationType.ordinal());
                if (instance == null) {
                    switch (locationType) {
                        case LocationProviderTypeAndroid:
                            instance = new PlatformLocationService();
                            break;
                        case LocationProviderTypeGoogle:
                            instance = new FusedLocationService();
                            break;
                        case LocationProviderTypeSimulate:
                            instance = new IntervalLocationService(LocationServiceHandler.simulationParam);
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                    instance.providerOrdinal = locationType.ordinal();
                    instances.put(instance.providerOrdinal, instance);
                }
                return instance;
            }
        }

        return instance;
    }

    /**
     * Initialize the LocationServiceHandler module.
     * @param appContext The android application context
     */
    public static void initModule(Context appContext, long simulationUpdateInterval, int simulationParam) {
        LocationServiceHandler.appContext = appContext;
        LocationServiceHandler.updateIntervalSeconds = simulationUpdateInterval;
        LocationServiceHandler.simulationParam = simulationParam;
    }

    /**
     * Route to the activity of the device developer option to enable the settings
     * @param context The context used to start the activity
     */
    public static final void routeToDeveloperOption(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Route to the activity of the device location source settings.
     * @param context The context used to start the activity
     */
    public static final void routeToGpsSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Gets the altitude of the current location fetched from the device
     * @return The altitude of current location.
     */
    public final String getAltitude() {
        return this.altitude;
    }


    /**
     * Gets the latitude of the current location fetched from the device.
     * @return The latitude of current location
     */
    public final String getLatitude() {
        return this.latitude;
    }

    /**
     * Gets the longitude of the current location fetched from the device.
     * @return The longitude of current location
     */
    public final String getLongitude() {
        return this.longitude;
    }


    /**
     * Check whether the location exist
     * @return the latitude and longitude is exist or not
     */
    public final boolean isCoordinateExist() {
        return this.isValidCoordinate();
    }

    /**
     * Handle location error.
     * @param errorCode Error code.
     * @param errorMessage Error message.
     */
    protected void locationOnError(final String errorCode, final String errorMessage) {
        SharedHandler.runOnUiThread(new Runnable() {
            public void run() {
                // If the delegate is available, then fires event to delegate.
                if (listener != null) {
                    listener.locationServiceHandlerDidReceiveError(new SSError("SSMobileAndroidUtilEngine", SSErrorType.SSErrorTypeApplication, errorCode, errorMessage, null, null, null),
                            verbose);
                }
            }
        });
    }

    /**
     * Handles location changed and update associated location data.
     * @param location Location object.
     */
    protected void locationServiceDidLocationChanged(Location location, boolean error) {
        if (error) {
            if (this.locationPending) {
                this.locationPending = false;
                this.locationOnError("9953", null);
            }
        } else {
            //the only location need is latitude, longitude and altitude. Other location info can be enquired by using Location.
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double altitude = location.getAltitude();

            if (latitude == 0 && longitude == 0) {
                this.lastUpdate = null;
                return;
            }

            this.latitude = Double.toString(latitude);
            this.longitude = Double.toString(longitude);
            this.altitude = Double.toString(altitude);


            SharedHandler.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.locationServiceHandlerDidReceiveLocation(LocationServiceHandler.this.latitude,
                                LocationServiceHandler.this.longitude, LocationServiceHandler.this.altitude);
                    }
                }
            });

            this.locationReady = true;
            this.lastUpdate = new Date();
        }
    }

    protected void waitForLocationUpdate() {
        SharedHandler.runOnUiThread(new Runnable() {
            public void run() {
                // If the delegate is available, then fires event to delegate.
                if (listener != null) {
                    listener.locationServiceHandlerWaitLocationUpdate();
                }
            }
        });
    }

    protected abstract void performStartLocationUpdates();

    protected abstract void performStopLocationUpdate();

    public final void resetInstance() {
        synchronized (LocationServiceHandler.class) {
            LocationServiceHandler.instances.remove(this.providerOrdinal);
        }
    }


    /**
     * Assigns LocationservicehandlerdelegateListener/Delegate
     * @param listener listener/Delegate object
     */
    public final void setDelegate(LocationServiceHandlerListener listener) {
        this.listener = listener;

    }

    /**
     * Start location update services.
     * @param verbose Flag passed along with error callbacks.
     */
    public final void startLocationUpdates(final boolean verbose) {
        this.verbose = verbose;

        SharedHandler.runBgThread(new Runnable() {
            @Override
            public void run() {
                refreshLocation();
            }
        });
    }

    /**
     * Stop a specified running location update service
     */
    public final void stopLocationUpdates() {
        SharedHandler.runBgThread(new Runnable() {
            @Override
            public void run() {
                performStopLocationUpdate();
            }
        });
    }

    /**
     * Start to wait for location data.
     * @param thisActivity The activity requesting the service.
     * @param timeout Timeout for location acquisition.
     */
    public final void waitLocationData(final Activity thisActivity, final long timeout) {
        this.verbose = false;

        SharedHandler.runBgThread(new Runnable() {
            @Override
            public void run() {
                waitForLocation(thisActivity, timeout);
            }
        });
    }
}
