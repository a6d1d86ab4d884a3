/*
 * Keeps the device's latest known position as a LatLng, starting from a fixed default, and
 * refreshes it on demand through the platform LocationManager. checkUpdateLocation allows one
 * unforced refresh per minute. getCurrLoc checks permissions and providers, then registers a
 * single one-shot listener that stores the first fix and notifies the SLocationListener on the UI
 * thread. Init must supply the activity before any refresh; UnInit cancels a pending request and
 * drops the instance.
 */
package com.weltero.etc.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.weltero.etc.util.LogUtil;
import com.google.android.gms.maps.model.LatLng;

public class SLocationManager
{
    /**
     * Minimum gap in milliseconds between unforced refreshes: 60 * 1000 = 60000, one minute.
     */
    static private final long REQUEST_LOCATION_INTERVAL = 60 * 1000L;
    static private SLocationManager m_instance = null;
    /**
     * getLocation returns this until the first fix arrives; a failed or denied refresh keeps the
     * last value.
     */
    static private final LatLng DEFAULT_LOC = new LatLng( 25.047170, 121.516919 );

    static public SLocationManager getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new SLocationManager();
        }
        return m_instance;
    }

    static public void Init(Activity activity)
    {
        // An instance already made by getInstance makes Init return, leaving m_activity null, so
        // getCurrLoc then does nothing.
        if (m_instance != null)
        {
            return;
        }
        getInstance().init(activity);
    }

    static public void UnInit()
    {
        if (m_instance == null)
        {
            return;
        }
        getInstance().uninit();
        m_instance = null;
    }

    public interface SLocationListener
    {
        /**
         * Both callbacks pass on the force flag of the request that produced them.
         */
        public void onLocationDidUpdate(boolean bForceUpdate);
        /**
         * Also sent when neither location permission is granted, not only when both providers are
         * off.
         */
        public void onGPSAndWifiDisabled(boolean bForceUpdate);
    }

    private LocationManager m_locationManager = null;
    private LatLng m_ldCurrent = DEFAULT_LOC;
    private Activity m_activity = null;
    private SLocationListener m_listener = null;
    /**
     * Set on every getCurrLoc attempt that gets past the activity check, whether it succeeds or
     * not, so failed attempts are throttled too.
     */
    private long m_lLastUpdateTime = 0L;
    /**
     * The one-shot listener still waiting for a fix, with m_bPendingForce holding its force flag;
     * at most one is registered at a time.
     */
    private LocationListener m_pendingListener = null;
    private boolean m_bPendingForce = false;

    private void init(Activity activity)
    {
        m_activity = activity;
    }

    public void setListener(SLocationListener listener)
    {
        m_listener = listener;
    }

    // 判斷是否需要更新位置, 時間間隔可能是一分鐘, cpu 使用率交給 os 去控制, 不要太緊迫盯人
    public void checkUpdateLocation(boolean bForceUpdate)
    {
        // m_lLastUpdateTime starts at 0, so the first unforced call always requests. After that, a
        // call 59 seconds after the last attempt does nothing, while one 61 seconds after
        // requests, since only a gap above 60000 ms counts.
        boolean bTime = false;
        if(!bForceUpdate)
        {
            long lInterval = System.currentTimeMillis() - m_lLastUpdateTime;
            if( lInterval > REQUEST_LOCATION_INTERVAL )
            {
                bTime = true;
            }
        }
        if(bForceUpdate || bTime)
        {
            getCurrLoc( bForceUpdate );
        }
    }

    public boolean isGpsEnabled()
    {
        // Either fine or coarse permission is enough; coarse is checked only when fine is missing.
        boolean bFinePermission = (ContextCompat.checkSelfPermission(m_activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if(bFinePermission == false)
        {
            bFinePermission = (ContextCompat.checkSelfPermission(m_activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }

        boolean network_enabled = false;
        boolean gps_enabled = false;
        try
        {
            // The system service is fetched once and cached, and getCurrLoc shares it.
            if(m_locationManager == null)
            {
                m_locationManager = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
            }
            network_enabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            gps_enabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // A provider check that throws leaves both flags false, so the result is false even with
        // permission.
        boolean bGPSEnable = bFinePermission && (network_enabled || gps_enabled);
        return bGPSEnable;
    }

    private void getCurrLoc( final boolean bForceUpdate )
    {
        // Guards against calls made before Init has stored an activity.
        if( m_activity == null )
        {
            return;
        }

        LogUtil.log( "SLocationManager getCurrLoc" );

        try
        {
            if( ContextCompat.checkSelfPermission(m_activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(m_activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                if( m_listener != null && m_activity != null)
                {
                    m_activity.runOnUiThread(new Runnable() {
                        public void run() {
                            m_listener.onGPSAndWifiDisabled( bForceUpdate );
                        }
                    });
                }
                // Stamping the time here means an unforced check will not retry for a minute, even
                // though no location was requested.
                m_lLastUpdateTime = System.currentTimeMillis();
                return;
            }

            if(m_locationManager == null)
            {
                m_locationManager = (LocationManager) m_activity.getSystemService(Context.LOCATION_SERVICE);
            }

            boolean network_enabled = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps_enabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // One enabled provider is enough to continue; each enabled one is registered below.
            if( network_enabled == false && gps_enabled == false )
            {
                if( m_listener != null && m_activity != null)
                {
                    m_activity.runOnUiThread(new Runnable() {
                        public void run() {
                            m_listener.onGPSAndWifiDisabled( bForceUpdate );
                        }
                    });
                }
                m_lLastUpdateTime = System.currentTimeMillis();
                return;
            }

            // Takes a single location fix, then stops listening
            class GPSLocation implements LocationListener
            {
                private boolean m_bForceUpdate = false;
                public GPSLocation(boolean bForceUpdate){
                    m_bForceUpdate = bForceUpdate;
                }

                @Override
                public void onLocationChanged(Location location) {
                    // Removing this listener cancels its registrations on both providers, so only
                    // the first fix from either one is used.
                    m_locationManager.removeUpdates(this);
                    // The slot is cleared only if this listener still holds it, since a newer call
                    // may already have put its own listener there.
                    if( m_pendingListener == this )
                    {
                        m_pendingListener = null;
                    }
                    m_ldCurrent = new LatLng( location.getLatitude(), location.getLongitude() );
                    LogUtil.log( "on loc changed, new addr = " + m_ldCurrent.toString() + ", force update = " + m_bForceUpdate );
                    if( m_listener != null && m_activity != null)
                    {
                        m_activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // m_listener is read when the runnable runs on the UI thread, not
                                // when it is posted.
                                m_listener.onLocationDidUpdate( m_bForceUpdate );
                            }
                        });
                    }
                }

                @Override
                public void onProviderDisabled(String provider)
                {
                    LogUtil.log( "onProviderDisabled " + provider );
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogUtil.log( "onProviderEnabled " + provider );
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                    LogUtil.log( "onStatusChanged " + provider + ", " + status );
                }

            }
            // One listener is registered with both providers. The first fix from either one
            // removes all its registrations. Each call makes a new listener, and an earlier one
            // still waiting is removed first, and a forced one keeps the new one forced.
            boolean bForce = bForceUpdate;
            if( m_pendingListener != null )
            {
                m_locationManager.removeUpdates(m_pendingListener);
                // Example: if a forced request is still waiting when an unforced check arrives,
                // the new listener gets bForce true, so the earlier caller's update is still
                // reported as forced.
                bForce = bForce || m_bPendingForce;
                m_pendingListener = null;
            }
            GPSLocation locListener = new GPSLocation(bForce);
            m_pendingListener = locListener;
            m_bPendingForce = bForce;

            if(network_enabled)
            {
                LogUtil.log( "req loc by wifi" );
                // Zero time and distance limits ask for updates as soon as possible; the listener
                // removes itself after the first one.
                m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locListener );
            }
            if(gps_enabled)
            {
                LogUtil.log( "req loc by gps" );
                m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locListener );
            }
        }
        catch(Exception ex)
        {
            // Any exception from the provider checks or requests is only logged, and no callback
            // reaches m_listener.
            ex.printStackTrace();
            LogUtil.log( ex.getMessage() );
        }

        // This is also reached after the catch, so a failed attempt still counts as the last
        // update.
        m_lLastUpdateTime = System.currentTimeMillis();
    }

    public LatLng getLocation()
    {
        // Returns the last stored fix or DEFAULT_LOC; reading it does not start a refresh.
        return m_ldCurrent;
    }

    private void uninit()
    {
        // Cancels a request still waiting so that no fix arrives after teardown; m_listener and
        // m_activity are left as they are because the instance is dropped.
        if( m_locationManager != null && m_pendingListener != null )
        {
            m_locationManager.removeUpdates(m_pendingListener);
        }
        m_pendingListener = null;
    }

}
