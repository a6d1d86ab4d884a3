package my.com.elnefen.SSMobileAndroidUtilEngine.location;

/**
 * The source of LocationServiceHandler's locations: the platform's LocationManager, Google Play
 * services' fused provider, or a simulation.
 */
public enum LocationProviderType {
    LocationProviderTypeAndroid,
    LocationProviderTypeGoogle,
    LocationProviderTypeSimulate
}
