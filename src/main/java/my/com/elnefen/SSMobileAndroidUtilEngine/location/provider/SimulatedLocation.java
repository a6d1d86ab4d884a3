/*
 * Fixed Location presets used to fake positions, each tagged with an integer city code and built
 * once in a static block under the provider name "ss-simulate". The presets array holds all six,
 * and a lookup by city code walks it in the order given.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.location.provider;

import android.location.Location;

final class SimulatedLocation extends Location {

    private static SimulatedLocation jakarta, kualaLumpur, manila, singapore, taipei, hanoi;
    /**
     * getPresets returns this array itself, so a change a caller makes to it is seen everywhere.
     */
    private static SimulatedLocation[] presets;
    
    static {
        // Arguments are city code, longitude, latitude, altitude. Longitude comes before latitude,
        // so here 106.65… is the longitude and -6.22… is the latitude.
        jakarta = new SimulatedLocation(360, 106.6530887634168, -6.224385451990226, 0.0D);
        kualaLumpur = new SimulatedLocation(458, 101.699060, 3.1471435, 0.0D);
        manila = new SimulatedLocation(608, 121.535736, 14.642213, 0.0D);
        singapore = new SimulatedLocation(702, 103.832112, 1.306034, 0.0D);
        taipei = new SimulatedLocation(158, 121.518199, 24.992427, 0.0D);
        hanoi = new SimulatedLocation(704, 105.85, 21.0333, 0.0D);
        presets = new SimulatedLocation[] {SimulatedLocation.jakarta, SimulatedLocation.kualaLumpur, SimulatedLocation.manila, SimulatedLocation.singapore, SimulatedLocation.taipei, SimulatedLocation.hanoi};
    }
    
    private int cityCode;

    /**
     * Private, so the six presets are the only instances.
     */
    private SimulatedLocation(final int cityCode, final double longitude, final double latitude, final double altitude) {
        super("ss-simulate");
        this.setLongitude(longitude);
        this.setLatitude(latitude);
        this.setAltitude(altitude);
        this.cityCode = cityCode;
    }

    static final SimulatedLocation getJakarta() {
        return SimulatedLocation.jakarta;
    }

    static final SimulatedLocation getKualaLumpur() {
        return SimulatedLocation.kualaLumpur;
    }

    static final SimulatedLocation getManila() {
        return SimulatedLocation.manila;
    }

    static final SimulatedLocation getSingapore() {
        return SimulatedLocation.singapore;
    }

    static final SimulatedLocation getTaipei() {
        return SimulatedLocation.taipei;
    }
    
    static final SimulatedLocation getHanoi() {
        return hanoi;
    }
    
    static final SimulatedLocation[] getPresets() {
        return SimulatedLocation.presets;
    }

    /**
     * Compared with the requested code when a preset is chosen.
     */
    public int getCityCode() {
        return this.cityCode;
    }

}
