/*
 * Feeds location fixes from the Google Play Services fused provider into the
 * LocationServiceHandler base. Construction builds and connects a GoogleApiClient.
 * performStartLocationUpdates checks Play Services availability until it passes, then either
 * registers a high-accuracy request or, when the client is not yet connected, sets connecting so
 * that onConnected repeats the start. Each fix goes through dispatchLocation, which marks it as
 * fake or real on a background thread before handing it to locationServiceDidLocationChanged. The
 * connecting, updatesActive and needsServicesCheck flags are shared between the calling thread,
 * the client callbacks and background runnables.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.location.provider;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import my.com.elnefen.SSMobileAndroidUtilEngine.AndroidUtilAPI;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandler;

public final class FusedLocationService extends LocationServiceHandler {

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationListener locationListener;
    /**
     * connecting marks a start that is waiting on the client connection. updatesActive is true
     * once a request succeeds and false once removal completes. needsServicesCheck stays true
     * until the availability check passes.
     */
    private boolean connecting, updatesActive, needsServicesCheck;

    public FusedLocationService() {
        super();
        this.isValidCoordinate();
    }

    /**
     * Builds the client with connection callbacks and the LocationServices API, connects it, then
     * sets the flags so the first start runs the availability check. Each callback hands its work
     * to a background thread.
     */
    private void isValidCoordinate() {

        (this.apiClient = new GoogleApiClient.Builder(appContext).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(final Bundle hints) {
                SharedHandler.runBgThread(new Runnable() {

                    @Override
                    public void run() {

                        // Only a start that was deferred for the connection is resumed; a
                        // connection with no pending start does nothing.
                        if (connecting) {
                            connecting = false;
                            performStartLocationUpdates();
                        }

                    }

                });
            }

            @Override
            public void onConnectionSuspended(int cause) {
                SharedHandler.runBgThread(new Runnable() {

                    @Override
                    public void run() {

                        // A suspended connection cancels any deferred start and reports code
                        // "9954" with no extra data.
                        connecting = false;

                        locationOnError("9954", null);

                    }

                });
            }

        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                                      @Override
                                      public void onConnectionFailed(ConnectionResult result) {
                                          SharedHandler.runBgThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  // A failed connection is reported the same way as a
                                                  // suspension.
                                                  connecting = false;
                                                  locationOnError("9954", null);
                                              }
                                          });
                                      }
                                  }).

                addApi(LocationServices.API).

                build()).

                connect();

        connecting = updatesActive = false;
        needsServicesCheck = true;
    }

    /**
     * Returns true when Play Services is unusable (any result other than SUCCESS) and false when
     * it is usable, logging the outcome at debug level when a logger is set. The caller stores the
     * result as whether the check is still needed.
     */
    private boolean refreshLocation() {

        final int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);

        if (availability != ConnectionResult.SUCCESS) {
            final String GPlayServicesCode = GoogleApiAvailability.getInstance().getErrorString(availability);

            if(AndroidUtilAPI.getLogger()!= null && AndroidUtilAPI.getLogger().isDebugEnabled())
                AndroidUtilAPI.getLogger().debug("Google Play Services Version Check : %s", GPlayServicesCode);

            return true;
        }

        if(AndroidUtilAPI.getLogger() != null && AndroidUtilAPI.getLogger().isDebugEnabled()) {
            AndroidUtilAPI.getLogger().debug("Google Play Services Version Check : OK - " + "%d", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        }

        return false;
    }

    /**
     * Runs on a background thread. A fix counts as fake when its extras carry a true
     * "mockLocation" flag, otherwise when the platform reports that it came from a mock provider.
     */
    public void dispatchLocation(final Location location) {

        SharedHandler.runBgThread(new Runnable() {

            @Override
            public void run() {
                //determine if the location might be fake or not
                boolean isFakeLocation = false;

                final Bundle extras = location.getExtras();

                if (extras != null && extras.getBoolean("mockLocation", false))
                    isFakeLocation = true;
                else if (!isFakeLocation)
                    isFakeLocation = location.isFromMockProvider();

                locationServiceDidLocationChanged(location, isFakeLocation);
            }

        });

    }


    @Override
    protected void performStartLocationUpdates() {
        this.locationPending = false;

        // When services are unavailable, the check stays pending and error "9952" is reported, so
        // the next start checks again.
        if (this.needsServicesCheck) {
            this.needsServicesCheck = this.refreshLocation();

            if (this.needsServicesCheck) {
                this.locationOnError("9952", null);
                return;
            }
        }

        if (this.apiClient != null && this.apiClient.isConnected()) {
            // A request that is already active is not repeated; the call only waits for the next
            // fix.
            if (this.updatesActive) {
                this.waitForLocationUpdate();
                return;
            }

            // An earlier request is removed before the new one replaces it. Its listener is
            // captured inside performStopLocationUpdate before the field is reassigned, so the old
            // listener does not keep receiving fixes.
            if (this.locationRequest != null) {
                this.performStopLocationUpdate();
                this.locationRequest = null;
            }

            this.locationRequest = new LocationRequest();

            // Asks for a fix about every 5 s and accepts fixes as often as every 4 s.
            this.locationRequest.setInterval(5000);
            this.locationRequest.setFastestInterval(4000);
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // kept so that the same listener can be removed when updates stop
            final LocationListener listener = new LocationListener() {

                @Override
                public void onLocationChanged(final Location location) {
                    dispatchLocation(location);
                }

            };
            this.locationListener = listener;

            SharedHandler.runBgThread(new Runnable() {

                @Override
                public void run() {

                    // Fixes arrive on the main looper, and dispatchLocation moves them to a
                    // background thread. updatesActive is set only when the request succeeds.
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, listener, Looper.getMainLooper()).setResultCallback(new ResultCallback<Status>() {

                        @Override
                        public void onResult(final Status status) {
                            updatesActive = status.isSuccess();
                        }

                    });

                    waitForLocationUpdate();
                }

            });

            return;
        }

        // Not connected yet: the start is deferred, and onConnected calls this method again while
        // connecting is still true.
        this.connecting = true;
        this.apiClient.connect();
    }

    @Override
    protected void performStopLocationUpdate() {

        // Removal needs a connected client and an existing request; otherwise nothing happens and
        // updatesActive keeps its value.
        if (this.apiClient != null && this.apiClient.isConnected() && this.locationRequest != null) {

            // Captured now so the runnable removes the listener registered at this moment, even if
            // a later start replaces the field.
            final LocationListener listener = this.locationListener;

            SharedHandler.runBgThread(new Runnable() {

                @Override
                public void run() {

                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener).setResultCallback(new ResultCallback<Status>() {

                        @Override
                        public void onResult(final Status status) {
                            // Cleared on any result, success or not, so the next start registers a
                            // fresh request.
                            updatesActive = false;
                        }

                    });

                }

            });
        }

    }

}
