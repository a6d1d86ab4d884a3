/*
 * Each start replaces the previous listener with a new one and registers it with each chosen
 * provider, using a 5000 ms minimum interval and zero minimum distance, then waits for a fix.
 * Fixes are moved to a background thread and flagged as fake when the platform says they came from
 * a mock provider.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.location.provider;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandler;

/**
 * Location service built directly on the platform {@link LocationManager}. It requests updates from the network
 * and GPS providers, and from the best provider offering fine accuracy.
 */
@Deprecated
public final class PlatformLocationService extends LocationServiceHandler {

    private LocationManager locationManager;
    private LocationListener locationListener;

    @Override
    protected void performStartLocationUpdates() {
        this.locationPending = false;

        // The manager is fetched on the first start. On later starts the old listener is
        // unregistered first, so listeners from earlier starts stop feeding the handler.
        if (this.locationManager == null)
            this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        else if (this.locationListener != null) {
            this.locationManager.removeUpdates(this.locationListener);
            this.locationListener = null;
        }

        this.locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(final Location newLocation) {
                SharedHandler.runBgThread(new Runnable() {

                    @Override
                    public void run() {
                        locationServiceDidLocationChanged(newLocation, newLocation.isFromMockProvider());
                    }

                });
            }

            @Override
            public void onProviderDisabled(String arg0) {

            }

            @Override
            public void onProviderEnabled(String arg0) {

            }

            @Override
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

            }

        };

        // Network and GPS are registered only when they are enabled; a disabled provider is
        // skipped without error.
        if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 0.0f, this.locationListener);

        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0.0f, this.locationListener);

        final Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);

        // Passing true limits the choice to enabled providers. The result may name one of the
        // providers already registered above.
        final String p = this.locationManager.getBestProvider(c, true);

        // A null or empty name means no extra registration.
        if (p != null && p.length() > 0)
            this.locationManager.requestLocationUpdates(p, 5000L, 0.0f, this.locationListener);

        waitForLocationUpdate();
    }

    @Override
    protected void performStopLocationUpdate() {
        // Only unregisters; the field keeps the listener, and the next start removes it again
        // before replacing it.
        if (this.locationListener != null)
            this.locationManager.removeUpdates(this.locationListener);
    }

}
