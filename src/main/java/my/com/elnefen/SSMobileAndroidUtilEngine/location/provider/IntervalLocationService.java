/*
 * Produces a fixed preset position every five seconds in place of real fixes, for a city chosen by
 * code at construction. A start subscribes an RxJava interval that delivers the same
 * SimulatedLocation on the main thread as a non-fake fix, and a stop disposes that subscription.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.location.provider;

import android.location.Location;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import my.com.elnefen.SSMobileAndroidUtilEngine.location.LocationServiceHandler;

public final class IntervalLocationService extends LocationServiceHandler {

    private SimulatedLocation simulatedLocation;
    private Disposable subscription;

    /**
     * Takes the first preset whose city code equals cityCode. An unknown code falls back to the
     * Kuala Lumpur preset.
     */
    public IntervalLocationService(final int cityCode) {
        super();
        for (final SimulatedLocation preset : SimulatedLocation.getPresets()) {
            if (preset.getCityCode() == cityCode) {
                this.simulatedLocation = preset;
                break;
            }
        }

        if (this.simulatedLocation == null)
            this.simulatedLocation = SimulatedLocation.getKualaLumpur();
    }

    @Override
    protected void performStartLocationUpdates() {
        this.locationPending = false;

        // A live subscription means updates are already running, so repeated starts add no second
        // timer.
        if (this.subscription != null && !this.subscription.isDisposed())
            return;

        // The first tick fires after 5000 ms, not at once. The tick number is ignored, and the
        // same shared instance is emitted each time.
        this.subscription = Observable.interval(5000, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Location>() {

                    @Override
                    public Location apply(Long __) throws Exception {
                        return simulatedLocation;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Location>() {

                    @Override
                    public void accept(Location simLocation) throws Exception {
                        locationServiceDidLocationChanged(simLocation, false);
                    }

                });
    }

    @Override
    protected void performStopLocationUpdate() {
        if (this.subscription != null) {
            this.subscription.dispose();
            // Set to null so that the next start subscribes again.
            this.subscription = null;
        }
    }

}
