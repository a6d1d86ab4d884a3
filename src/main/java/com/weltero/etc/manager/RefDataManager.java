/*
 * Holds a server-provided JSON object of wording, URLs and other text, grouped into named
 * sections, and serves single fields from it. Init stores the activity, loads the last saved copy
 * through CommonDataManager, and then starts a background thread. That thread asks the native
 * layer for fresh data, replaces and persists the object on success, and notifies the listener on
 * the UI thread. Getters read whatever object is held at the moment, so they return cached values
 * until the request ends. Wording getters fall back to string resources; the others return null.
 */
package com.weltero.etc.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weltero.etc.R;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class RefDataManager
{
    /**
     * Shared instance, created by getInstance or Init; UnInit drops it so the next Init builds a
     * fresh one.
     */
    static private RefDataManager m_instance = null;
    static public boolean instanceAlive()
    {
        return m_instance == null ? false : true;
    }
    static public RefDataManager getInstance()
    {
        // Creates a bare instance without init, so m_activity stays unset here; the wording
        // getters rely on Init having set it first.
        if (m_instance == null)
        {
            m_instance = new RefDataManager();
        }
        return m_instance;
    }
    static public void Init(Activity activity)
    {
        // Any existing instance, even one made by getInstance alone, makes Init return at once, so
        // Init has to run before the first getInstance call for data to be loaded and requested.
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
        // uninit clears the listener and activity before the instance is dropped; a request thread
        // still running keeps its reference to this object, finds both null and posts no callback.
        getInstance().uninit();
        m_instance = null;
    }

    /**
     * One callback is posted to the UI thread for each request, after the background query
     * finishes.
     */
    public interface RefDataListener
    {
        void onRefDataReady();
        void onRefDataFailed();
    }

    /**
     * These fields are volatile because the request thread reads them and writes m_joRefData while
     * the UI thread may read or clear them.
     */
    private volatile Activity m_activity = null;
    private volatile JSONObject m_joRefData = null;
    private volatile RefDataListener m_listener = null;

    /**
     * Returns null when no data is held or the UpCell section is absent; when the section exists
     * but lacks the key, optString gives an empty string, e.g. {"UpCell":{}} yields "" while {}
     * yields null.
     */
    public String getUpCellWording()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "UpCell" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_w" );
    }
    public String getUpCellURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "UpCell" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_url" );
    }
    public String getEParkingWording()
    {
        // The default is read before the readiness check, so Init must have set m_activity. It is
        // returned when no data is held, the EParking section is missing, or its Promote_w is
        // empty or absent.
        String strDefault = m_activity.getString( R.string.slidemenu_subfunc1 );
        if(!isDataReady())
        {
            return strDefault;
        }

        JSONObject joData = m_joRefData.optJSONObject( "EParking" );
        if(joData == null){
            return strDefault;
        }

        String strRet = joData.optString( "Promote_w" );
        if(TextUtils.isEmpty( strRet ))
        {
            strRet = strDefault;
        }
        return strRet;
    }
    public String getEParkingURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "EParking" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_url" );
    }
    public String getEParkingGarageWording()
    {
        // Same fallback pattern as the EParking wording, with its own resource and the EPkGarage
        // section.
        String strDefault = m_activity.getString( R.string.slidemenu_subfunc4 );
        if(!isDataReady())
        {
            return strDefault;
        }

        JSONObject joData = m_joRefData.optJSONObject( "EPkGarage" );
        if(joData == null){
            return strDefault;
        }

        String strRet = joData.optString( "Promote_w" );
        if(TextUtils.isEmpty( strRet ))
        {
            strRet = strDefault;
        }
        return strRet;
    }
    public String getEParkingGarageURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "EPkGarage" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_url" );
    }
    public String getRoadParkingWording()
    {
        // Uses the same default resource as getEParkingWording but takes its text from the
        // EParkingRoad section.
        String strDefault = m_activity.getString( R.string.slidemenu_subfunc1 );
        if(!isDataReady())
        {
            return strDefault;
        }

        JSONObject joData = m_joRefData.optJSONObject( "EParkingRoad" );
        if(joData == null){
            return strDefault;
        }

        String strRet = joData.optString( "Promote_w" );
        if(TextUtils.isEmpty( strRet ))
        {
            strRet = strDefault;
        }
        return strRet;
    }
    public String getRoadParkingURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "EParkingRoad" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_url" );
    }
    public String getRoadParkingStatusWording()
    {
        // Reads Epkstatus_w from the same EParkingRoad section that getRoadParkingURL uses.
        String strDefault = m_activity.getString( R.string.slidemenu_subfunc2 );
        if(!isDataReady())
        {
            return strDefault;
        }

        JSONObject joData = m_joRefData.optJSONObject( "EParkingRoad" );
        if(joData == null){
            return strDefault;
        }

        String strRet = joData.optString( "Epkstatus_w" );
        if(TextUtils.isEmpty( strRet ))
        {
            strRet = strDefault;
        }
        return strRet;
    }
    /**
     * ETCService getters follow the null-versus-empty rule of the UpCell getters, with no resource
     * fallback.
     */
    public String getETCServiceWording()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "ETCService" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_w" );
    }
    public String getETCServiceURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "ETCService" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_url" );
    }
    public String getBarcodeInfo()
    {
        if(!isDataReady())
        {
            return null;
        }

        // Most remaining getters read single keys from the Other section, so a missing Other
        // section makes all of them return null together.
        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Barcode_w" );
    }
    public String getWalletSdkPromoteURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "SDKpromote_url" );
    }
    public String getWalletSdkSaURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject("Other");
        if(joData == null){
            return null;
        }

        return joData.optString( "SDKSA_url" );
    }
    public String getBannerURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject("Other");
        if(joData == null){
            return null;
        }

        return joData.optString( "MainUrl" );
    }
    public String getPromoteURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        // Reads the same EParking Promote_url as getEParkingURL, so both return the same value.
        JSONObject joData = m_joRefData.optJSONObject("EParking");
        if(joData == null){
            return null;
        }

        return joData.optString( "Promote_url" );
    }
    public String getStoreRefillPromoteURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "RechargeBarcode_711_url" );
    }
    public String getHappyGOPromoteURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "HAPPYGO_redeem_url" );
    }
    public String getUpgradeGoURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "UTagGOSA_url" );
    }
    public String getUpgradeGoUserTermURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "UTagGOMemberSA_url" );
    }

    public String getFirstAdDialogURL()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "FirstAdDialog" );
    }

    public String getTopupMenu()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "TopupMenu" );
    }

    public String getBankeePromoteUrl()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "BankeePromote_url" );
    }

    public String getBankeeQuery_url()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "BankeeQuery_url" );
    }

    public String getACLTitle()
    {
        if(!isDataReady())
        {
            return null;
        }

        // ACL holds a title and URL pair, which this getter and getACLUrl read separately.
        JSONObject joData = m_joRefData.optJSONObject( "ACL" );
        if(joData == null){
            return null;
        }

        return joData.optString( "ACL_w" );
    }

    public String getACLUrl()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "ACL" );
        if(joData == null){
            return null;
        }

        return joData.optString( "ACL_url" );
    }
    public String getTimeCreditInfo()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "Info1TimeCredit" );
    }
    public String getPaymentCreditInfo()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "InfoPaymentCredit" );
    }
    public String getCustomerService()
    {
        if(!isDataReady())
        {
            return null;
        }

        JSONObject joData = m_joRefData.optJSONObject( "Other" );
        if(joData == null){
            return null;
        }

        return joData.optString( "SmartCustomerService" );
    }

    private void init(Activity activity)
    {
        // The activity must be stored before loadData and reqRefData run, because reqRefData takes
        // its application context from it.
        m_activity = activity;

        // Loading the saved copy first lets getters answer from the last successful response while
        // the new request is in flight.
        loadData();

        reqRefData();
    }
    private void uninit()
    {
        // Once these are cleared, a pending UI callback finds a null listener and a finishing
        // request thread skips posting.
        m_listener = null;
        m_activity = null;
    }

    public boolean isDataReady()
    {
        // Ready means some object is held, whether loaded from storage or received from the
        // server; it says nothing about freshness.
        return (m_joRefData != null);
    }

    private void loadData()
    {
        // Reads the JSON text that saveData wrote under this key.
        String strData = CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_REF_DATA");
        if(TextUtils.isEmpty( strData ))
        {
            LogUtil.log( "no ref data loaded" );
            return;
        }

        try
        {
            // A stored string that fails to parse is only printed, leaving m_joRefData null, so
            // the getters behave as if nothing had been saved.
            m_joRefData = new JSONObject(strData);
            LogUtil.log( "ref data loaded = " + m_joRefData.toString() );
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    private void saveData()
    {
        // Nothing is written until data is held, so an earlier saved copy is never replaced with
        // empty text.
        if(m_joRefData == null)
        {
            return;
        }
        CommonDataManager.getInstance().setCommonData( "SHAREPREF_KEY_REF_DATA", m_joRefData.toString() );
    }

    private void reqRefData()
    {
        // The application context is taken on the calling thread, since uninit may clear
        // m_activity before the thread runs.
        final Context appContext = m_activity.getApplicationContext();
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Blocking native query, kept off the UI thread by this thread. A null or
                // malformed reply makes the JSONObject constructor throw, which is caught and
                // leaves joRet null.
                String strRetData = JniUtil.native_sendQueryRefData( appContext );

                JSONObject joRet = null;
                try{
                    joRet = new JSONObject(strRetData);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                if(joRet != null)
                {
                    String strRtCode = joRet.optString( "RtCode" );
                    // Only an RtCode of "0000", compared ignoring case, counts as success. A
                    // success reply with no Content object leaves the held data unchanged and logs
                    // nothing.
                    if(strRtCode.compareToIgnoreCase( "0000" ) == 0)
                    {
                        JSONObject joRefData = joRet.optJSONObject( "Content" );
                        if(joRefData != null)
                        {
                            // Swapping in the whole object through the volatile field means
                            // getters see either the old data or the new, never a mix. saveData
                            // then persists it for the next Init.
                            m_joRefData = joRefData;
                            saveData();
                        }
                    }
                    else
                    {
                        String strRtMsg = joRet.optString( "RtMsg" );
                        LogUtil.log( strRtMsg );
                    }
                }

                // The outcome depends on whether any data is held, not on this reply. If the
                // request fails but a saved copy was loaded, the listener still gets
                // onRefDataReady.
                if(!isRefDataReady())
                {
                    // If uninit has cleared the activity or the listener, no callback is posted.
                    final Activity activity = m_activity;
                    if(m_listener != null && activity != null)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // The listener is read again on the UI thread because it may have
                                // been replaced or cleared between posting and running.
                                RefDataListener listener = m_listener;
                                if(listener != null)
                                {
                                    listener.onRefDataFailed();
                                }
                            }
                        });
                    }
                }
                else
                {
                    final Activity activity = m_activity;
                    if(m_listener != null && activity != null)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                RefDataListener listener = m_listener;
                                if(listener != null)
                                {
                                    listener.onRefDataReady();
                                }
                            }
                        });
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * A request that finishes before a listener is set posts nothing and is not repeated, so set
     * the listener before Init to be sure of hearing the outcome.
     */
    public void setListener(RefDataListener listener)
    {
        m_listener = listener;
    }

    /**
     * Same test as isDataReady.
     */
    public boolean isRefDataReady()
    {
        return (m_joRefData != null);
    }
}
