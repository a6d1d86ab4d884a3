/*
 * Shows service locations in two tabs: the stores nearest the device's location, and the stores of
 * a city chosen from a picker. On activation or unhide, initData compares the GPS state with the
 * last one seen and, only when it changed, resets every cached list; with GPS on it asks
 * SLocationManager for a fresh fix and opens the distance tab in onLocationDidUpdate, otherwise it
 * opens the cities tab at once. setTabIndex restyles the tabs and calls getData, which sends a
 * request only when that tab has no cached data. The reply arrives in onDataRecovery, which fills
 * the list that backs the adapter. Map buttons in rows carry tags offset by LIST_INDEX_START so
 * onClick can tell them apart from other buttons.
 */
package com.weltero.etc.ui.servicelocation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.SLocationManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.ItemSelectDlg;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;
import com.google.android.gms.maps.model.LatLng;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceLocationFragment extends BaseFragment implements AdapterView.OnItemClickListener, ItemSelectDlg.ItemSelectDlgCallback {

    /**
     * Cached child views of one list cell, stored as the cell's tag so a recycled cell skips the
     * findViewById lookups.
     */
    private class SStoreViewHolder {
        private TextView tvType = null;
        private TextView tvName = null;
        private TextView tvDistance = null;
        private TextView tvAddress = null;
        private TextView tvCities = null;
        private ImageView ivLocation = null;
        private RelativeLayout m_rlShowMap = null;
    }
    /**
     * Wraps one store's JSON object; the city name is optional, and the cell shows it only when it
     * is non-empty.
     */
    private class SCityStores {
        String m_strCityName = null;
        JSONObject m_joStores = null;
    }
    private Button m_btnDistance = null;
    private Button m_btnCities = null;
    private ListViewAdapter m_lvAdapter = null;
    private ListView m_lvStoreList = null;
    private Button m_btnCityList = null;
    private ImageView m_ivArrow = null;
    /**
     * Tab identifiers kept in m_iTabIndex; -1 means no tab has been chosen yet, so the first
     * setTabIndex call always applies.
     */
    private final static int TAB_DISTANCE = 0x001;
    private final static int TAB_CITIES = 0x002;

    private final static int GPS_STATUS_ENABLED = 0;
    private final static int GPS_STATUS_DISABLED = 1;
    private final static int GPS_STATUS_UNDERTERMINED = -1;
    /**
     * Starts undetermined (-1), so the first initData call differs from either real state and
     * always loads data.
     */
    private int m_iGpsStatus = GPS_STATUS_UNDERTERMINED;
    private TextView m_tvNoGps = null;
    private RelativeLayout m_rlGpsInfo = null;
    private Timer m_timer = null;

    private int m_iTabIndex = -1;
    /**
     * Stays -1 until the user picks a city; while it is -1, setCityData leaves the cities list
     * empty.
     */
    private int m_iSelCityIndex = -1;

    /**
     * The whole city-grouped reply, kept so that picking another city can refilter it locally
     * without a new request; null means no cities reply has been stored yet, and getData uses that
     * as its trigger to request one.
     */
    private JSONArray m_jaLocWithCity = null;
    private ArrayList<SCityStores> m_alCitiesStores = new ArrayList<SCityStores>();
    private ArrayList<SCityStores> m_alDistanceStores = new ArrayList<SCityStores>();

    private ArrayList<String> m_alCity = new ArrayList<String>();

    private final static int REQUEST_CODE_GPS_SETTING = 200;

    /**
     * Map buttons in rows are tagged LIST_INDEX_START + position, and onClick maps any id in
     * [2000, 5000] back to a row; for example, tag 2003 opens the map for row 3.
     */
    private final static int LIST_INDEX_START = 2000;
    private final static int LIST_INDEX_END = 5000;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        if(savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_service_location, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.service_location_title));

        initLayout(view);
        return view;
    }

    @Override
    public void onActive() {
        super.onActive();

        // Data is reloaded only if the GPS state changed since the last call, so reactivating with
        // the same state keeps the current tab and lists.
        initData();
        FAUtil.logPageView("服務據點");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden) {
            initData();
            FAUtil.logPageView("服務據點");
        }
    }

    private void initData() {

        int iStatus = getSysGpsStatus();
        // Same GPS state as last time: the cached lists and the current tab stay as they are.
        if(iStatus == m_iGpsStatus) {
            return;
        }

        m_iGpsStatus = iStatus;

        // Resetting the tab to -1 makes the next setTabIndex call restyle and fetch again, because
        // it returns early when the tab is unchanged.
        m_iTabIndex = -1;
        m_iSelCityIndex = -1;
        m_jaLocWithCity = null;
        m_alCitiesStores.clear();
        m_alDistanceStores.clear();
        m_alCity.clear();

        // With GPS on, no tab is set here; the distance tab opens only from the location callback,
        // so its request uses the fresh location.
        if(m_iGpsStatus == GPS_STATUS_ENABLED) {
            SLocationManager.getInstance().checkUpdateLocation(true);
            showProgressDlg(getString(R.string.service_location_req_location));
        } else {
            setTabIndex(TAB_CITIES);
        }
    }

    @Override
    public void onLocationDidUpdate(boolean updated) {
        // Only a successful update closes the progress dialog and opens the distance tab; when
        // updated is false, the dialog stays up.
        if(updated) {
            try {
                closeProgressDlg();
                setTabIndex(TAB_DISTANCE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancelItemSelect() {

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // A view's Integer tag takes precedence over its id; rows set the tag LIST_INDEX_START +
        // position on their map button, so the click reaches the range branch below.
        Object obj = v.getTag();
        if(obj != null) {
            id = ((Integer)obj).intValue();
        }

        if(id == R.id.btnDistance) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_SERVICE_CENTER_NEARBY);
            setTabIndex(TAB_DISTANCE);
        } else if(id == R.id.btnCounties) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_SERVICE_CENTER_LIST);
            setTabIndex(TAB_CITIES);
        } else if(id >= LIST_INDEX_START && id <= LIST_INDEX_END) {
            // Subtracting the offset gives the position in the list of the current tab.
            int iIndex = id - LIST_INDEX_START;
            showStoreMapByIdx(iIndex);
        } else if(id == R.id.btnCityList) {
            onSelectCity();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onGPSAndWifiDisabled(boolean disabled) {

    }

    @Override
    public void onUserTouchedItemSelectDlg() {

    }

    private void onSelectCity() {
        // There is nothing to pick until a cities reply has filled m_alCity through procCityList.
        if(m_alCity == null || m_alCity.size() == 0) {
            return;
        }

        // Preselects the current city, or the first one when none has been chosen.
        int iIndex = m_iSelCityIndex;
        if(iIndex < 0) {
            iIndex = 0;
        }

        new ItemSelectDlg(getActivity(), R.style.itemSelectDlg, this, m_alCity, iIndex).show();
    }

    @Override
    public void onSelItem(int iIndex, String strItem) {
        // Refilters the cached cities reply for the newly chosen city and scrolls to the top; no
        // request is sent.
        m_iSelCityIndex = iIndex;
        m_btnCityList.setText(strItem);
        setCityData(m_jaLocWithCity);
        m_lvAdapter.notifyDataSetChanged();
        m_lvStoreList.setSelection(0);
    }

    private int getSysGpsStatus() {
        if(SLocationManager.getInstance().isGpsEnabled()) {
            return GPS_STATUS_ENABLED;
        }
        return GPS_STATUS_DISABLED;
    }

    /**
     * Reads Latitude, Longitude and Address from the row's JSON and opens them in the maps app
     * package set below, or in a web map page when no activity resolves for that package.
     */
    private void showStoreMapByIdx(int iIdx) {

        JSONObject joData = null;
        if(m_iTabIndex == TAB_CITIES) {
            joData = m_alCitiesStores.get(iIdx).m_joStores;
        } else if(m_iTabIndex == TAB_DISTANCE) {
            joData = m_alDistanceStores.get(iIdx).m_joStores;
        }

        if(joData == null) {
            return;
        }

        String strLat = joData.optString("Latitude");
        String strLon = joData.optString("Longitude");
        String strTitle = joData.optString("Address");

        // A geo URI with 0,0 and a q query searches the given coordinates and uses the address as
        // the label, e.g. geo:0,0?q=1.5,2.5(label).
        String strMapUri = "geo:0,0?q="+strLat+","+strLon+"("+strTitle+")";
        Uri uri = Uri.parse(strMapUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        // resolveActivity returns null when no installed activity in that package handles the URI,
        // and that selects the browser fallback.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            // The fallback URL puts the address as the place and centers on the coordinates at
            // zoom level 16.
            String strUrl = String.format(Locale.getDefault(), "https://www.google.com.tw/maps/place/%s/@%s,%s,16z", strTitle, strLat, strLon);
            Intent it= new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            startActivity(it);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The click position indexes the list of the active tab, the same list that the adapter's
        // getCount reports.
        JSONObject joData = null;
        if(m_iTabIndex == TAB_CITIES) {
            joData = m_alCitiesStores.get(pos).m_joStores;
        } else if(m_iTabIndex == TAB_DISTANCE) {
            joData = m_alDistanceStores.get(pos).m_joStores;
        }

        if(joData == null) {
            return;
        }

        HomeActivity activity = (HomeActivity) getActivity();
        if(activity == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Passes the tab mode and the store JSON, as a string, to the detail fragment.
        bundle.putInt("BUNDLE_KEY_TAB_MODE", m_iTabIndex);
        bundle.putString("BUNDLE_KEY_STORE_DATA", joData.toString());

        activity.showFragment(ServiceLocationInfoFragment.instantiate(activity, ServiceLocationInfoFragment.class.getName(), bundle));
    }

    @Override
    protected boolean onDataRecovery(RecoveryData rData) {
        if(!super.onDataRecovery(rData)) {
            return false;
        }

        JSONObject joContent = null;

        // The distance reply is a flat store list; setCityData files it under whichever tab is
        // current when the reply arrives.
        if(rData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_SERVICE_LOC_BY_LAT_LON") == 0) {

            String strRtCode = rData.m_jsonData.optString("RtCode");
            String strRtMsg  = rData.m_jsonData.optString("RtMsg");

            if(strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if(strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                joContent = rData.m_jsonData.optJSONObject("Content");
                if(joContent != null) {
                    JSONArray jaStoreList = joContent.optJSONArray("ServiceLocationList");
                    if (jaStoreList != null) {
                        setCityData(jaStoreList);
                        m_lvAdapter.notifyDataSetChanged();
                        m_lvStoreList.setSelection(0);
                    }
                }
            }
            return true;
        } else if(rData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_SERVICE_LOC_WITH_CITY") == 0) {

            String strRtCode = rData.m_jsonData.optString("RtCode");
            String strRtMsg  = rData.m_jsonData.optString("RtMsg");

            if(strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if(strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                joContent = rData.m_jsonData.optJSONObject("Content");
                if(joContent != null) {

                    JSONArray jaCity = joContent.optJSONArray("CityList");
                    if(jaCity != null) {
                        procCityList(jaCity);
                    }

                    JSONArray jaStoreList = joContent.optJSONArray("ServiceLocationList");
                    if (jaStoreList != null) {
                        m_jaLocWithCity = jaStoreList;
                        setCityData(jaStoreList);
                        m_lvAdapter.notifyDataSetChanged();
                        m_lvStoreList.setSelection(0);
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Wires both tab buttons, the city picker button and the list to this fragment; the GPS info,
     * the no-GPS text, the picker button and the arrow start hidden until setTabIndex decides what
     * to show.
     */
    private void initLayout(View view) {
        m_btnDistance = (Button)view.findViewById(R.id.btnDistance);
        m_btnDistance.setOnClickListener(this);

        m_btnCities = (Button)view.findViewById(R.id.btnCounties);
        m_btnCities.setOnClickListener(this);

        m_lvAdapter = new ListViewAdapter(this);
        m_lvStoreList = (ListView)view.findViewById(R.id.lvStoreList);
        m_lvStoreList.setAdapter(m_lvAdapter);
        m_lvStoreList.setOnItemClickListener(this);

        m_rlGpsInfo = (RelativeLayout)view.findViewById(R.id.rlGpsInfo);
        m_rlGpsInfo.setVisibility(View.GONE);
        m_tvNoGps = (TextView)view.findViewById(R.id.tvNoGps);
        m_tvNoGps.setVisibility(View.GONE);


        m_btnCityList = (Button)view.findViewById(R.id.btnCityList);
        m_btnCityList.setVisibility(View.GONE);
        m_btnCityList.setOnClickListener(this);

        m_ivArrow = (ImageView)view.findViewById(R.id.ivArrow);
        m_ivArrow.setVisibility(View.GONE);
    }

    private void setTabIndex(int iIndex) {

        // Selecting the tab that is already current does nothing, and no fetch is made.
        if(m_iTabIndex == iIndex) {
            return;
        }
        m_iTabIndex = iIndex;

        if(m_iTabIndex == TAB_DISTANCE) {
            FAUtil.logPageView("服務據點_最近據點");
            m_btnDistance.setTextColor(getResources().getColor(R.color.tab_enable_text_color));
            m_btnDistance.setBackgroundColor(getResources().getColor(R.color.tab_enable_btn));

            m_btnCities.setTextColor(getResources().getColor(R.color.tab_disable_text_color));
            m_btnCities.setBackgroundColor(getResources().getColor(R.color.tab_disable_btn));

            m_btnCityList.setVisibility(View.GONE);
            m_ivArrow.setVisibility(View.GONE);
            // With GPS off, the distance tab replaces the list with the no-GPS message.
            if(m_iGpsStatus == GPS_STATUS_ENABLED) {
                m_tvNoGps.setVisibility(View.GONE);
                m_lvStoreList.setVisibility(View.VISIBLE);
                m_rlGpsInfo.setVisibility(View.VISIBLE);
            } else if(m_iGpsStatus == GPS_STATUS_DISABLED) {
                m_tvNoGps.setVisibility(View.VISIBLE);
                m_lvStoreList.setVisibility(View.GONE);
                m_rlGpsInfo.setVisibility(View.GONE);
            }
        } else if(m_iTabIndex == TAB_CITIES) {
            FAUtil.logPageView("服務據點_縣市列表");
            m_btnCities.setTextColor(getResources().getColor(R.color.tab_enable_text_color));
            m_btnCities.setBackgroundColor(getResources().getColor(R.color.tab_enable_btn));

            m_btnDistance.setTextColor(getResources().getColor(R.color.tab_disable_text_color));
            m_btnDistance.setBackgroundColor(getResources().getColor(R.color.tab_disable_btn));

            m_btnCityList.setVisibility(View.VISIBLE);
            m_ivArrow.setVisibility(View.VISIBLE);

            m_tvNoGps.setVisibility(View.GONE);
            m_lvStoreList.setVisibility(View.VISIBLE);
            // The cities tab always shows the list; the GPS info follows the GPS state.
            if(m_iGpsStatus == GPS_STATUS_ENABLED) {
                m_rlGpsInfo.setVisibility(View.VISIBLE);
            } else if(m_iGpsStatus == GPS_STATUS_DISABLED) {
                m_rlGpsInfo.setVisibility(View.GONE);
            }
        }

        getData();
    }

    /**
     * Requests only what the current tab lacks: nearby stores when that list is empty and GPS is
     * on, or the cities reply when none is cached. Otherwise it redraws from the cache and scrolls
     * to the top.
     */
    private void getData() {

        if(m_iTabIndex == TAB_DISTANCE && m_alDistanceStores.size() == 0 && m_iGpsStatus==GPS_STATUS_ENABLED) {
            LatLng location = SLocationManager.getInstance().getLocation();
            String strLat = NumberUtil.coordinateToString(location.latitude);
            String strLon = NumberUtil.coordinateToString(location.longitude);
            this.reqQueryServiceLocByLatLon(LoginManager.getInstance().getUserAccountID(), strLat, strLon);
        } else if(m_iTabIndex == TAB_CITIES && m_jaLocWithCity == null) {
            LatLng location = SLocationManager.getInstance().getLocation();
            String latitude = NumberUtil.coordinateToString(location.latitude);
            String longitude = NumberUtil.coordinateToString(location.longitude);
            this.reqQueryServiceLocWithCity(LoginManager.getInstance().getUserAccountID(), latitude, longitude);
        } else {
            m_lvAdapter.notifyDataSetChanged();
            m_lvStoreList.setSelection(0);
        }
    }

    /**
     * Replaces the picker choices with the reply's city names, in order; optString turns
     * non-string entries into strings.
     */
    private void procCityList(JSONArray jaDist) {
        m_alCity.clear();
        for(int i=0; i<jaDist.length(); i++) {
            m_alCity.add(jaDist.optString(i));
        }
    }

    /**
     * Rebuilds the current tab's list from a reply array. On the distance tab there is one row per
     * element. On the cities tab it finds the first element whose City equals the selected name,
     * ignoring case, and adds each store of its CityServiceLocationList; with no selection or no
     * match the list stays empty. For example, selecting "B" over elements A, B, B adds only the
     * first B's stores.
     */
    private void setCityData(JSONArray jaData) {

        if(m_iTabIndex == TAB_DISTANCE) {
            m_alDistanceStores.clear();
            for (int i = 0; i < jaData.length(); i++) {
                JSONObject joData = jaData.optJSONObject(i);
                SCityStores stores = getCityStoreData(joData, null);
                m_alDistanceStores.add(stores);
            }
        } else if(m_iTabIndex == TAB_CITIES) {
            m_alCitiesStores.clear();

            if(m_iSelCityIndex < 0) {
                return;
            }

            String strDistName = m_alCity.get(m_iSelCityIndex);
            for (int i=0;i<jaData.length();i++) {
                JSONObject joCity = jaData.optJSONObject(i);

                if(joCity.optString("City").compareToIgnoreCase(strDistName) != 0) {
                    continue;
                }

                JSONArray jaCityStores = joCity.optJSONArray("CityServiceLocationList");
                for (int j=0;j<jaCityStores.length();j++) {
                    JSONObject joCityStores = jaCityStores.optJSONObject(j);
                    SCityStores store = getCityStoreData(joCityStores, null);
                    m_alCitiesStores.add(store);
                }
                break;
            }
        }
    }

    /**
     * The wrapper holds the JSON object reference itself, not a copy.
     */
    private SCityStores getCityStoreData(JSONObject joData, String strCityName) {
        SCityStores cityStores = new SCityStores();
        cityStores.m_joStores = joData;
        cityStores.m_strCityName = strCityName;
        return cityStores;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_GPS_SETTING) {
            LogUtil.log("onActivityResult from gps setting");
            showProgressDlg(getString(R.string.service_location_req_location));
            SLocationManager.getInstance().checkUpdateLocation(true);
        }
    }

    /**
     * Reads the fragment's two store lists directly and chooses between them by m_iTabIndex, so
     * callers must call notifyDataSetChanged after they change either list or the tab.
     */
    private class ListViewAdapter extends BaseAdapter {
        private View.OnClickListener m_listener = null;

        public ListViewAdapter(View.OnClickListener listener) {
            m_listener = listener;
        }
        @Override
        public int getCount() {

            int iCount = 0;
            // Any tab other than distance, including -1, counts the cities list.
            if(m_iTabIndex == TAB_DISTANCE) {
                iCount = m_alDistanceStores.size();
            } else {
                iCount = m_alCitiesStores.size();
            }
            return iCount;
        }

        @Override
        public Object getItem(int i) {
            // The item and the id are both just the position; getView looks rows up itself instead
            // of using getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            SStoreViewHolder vh = null;
            if(view == null) {
                view = View.inflate(getActivity(), R.layout.listview_cell_service_location, null);
                vh = new SStoreViewHolder();

                vh.tvCities         = (TextView) view.findViewById(R.id.tvCities);
                vh.tvType           = (TextView) view.findViewById(R.id.btnType);
                vh.tvName           = (TextView) view.findViewById(R.id.tvName);
                vh.tvDistance       = (TextView) view.findViewById(R.id.tvDistance);
                vh.tvAddress        = (TextView) view.findViewById(R.id.tvAddress);
                vh.tvCities         = (TextView) view.findViewById(R.id.tvCities);
                vh.ivLocation       = (ImageView) view.findViewById(R.id.ivLocation);
                vh.m_rlShowMap      = (RelativeLayout) view.findViewById(R.id.rlShowMap);
                view.setTag(vh);
            } else {
                vh = (SStoreViewHolder)view.getTag();
            }

            // The tag is reset on every bind, so a recycled cell's map button points at its
            // current position.
            vh.m_rlShowMap.setTag(Integer.valueOf(i + LIST_INDEX_START));
            vh.m_rlShowMap.setOnClickListener(m_listener);

            SCityStores stores = null;
            if(m_iTabIndex == TAB_CITIES) {
                stores = m_alCitiesStores.get(i);
            } else {
                stores = m_alDistanceStores.get(i);
            }

            // When GPS is off, the distance text is hidden but still keeps its space in the
            // layout.
            if(m_iGpsStatus == GPS_STATUS_DISABLED) {
                vh.tvDistance.setVisibility(View.INVISIBLE);
            } else {
                vh.tvDistance.setVisibility(View.VISIBLE);
            }

            // An IsRegularChain of 0, or a missing one since optInt defaults to 0, shows the
            // franchise label; any other value shows the direct label.
            if(stores.m_joStores.optInt("IsRegularChain")==0) {
                vh.tvType.setText(R.string.service_location_franchise);
            } else {
                vh.tvType.setText(R.string.service_location_direct);
            }

            vh.tvName.setText(stores.m_joStores.optString("Name"));

            String strDistance = stores.m_joStores.optString("Distance");
            strDistance = formatDistance(strDistance);

            vh.tvDistance.setText(String.format(Locale.getDefault(), getString(R.string.service_location_distance), strDistance));

            String strAddress = stores.m_joStores.optString("Address");
            String strAddressName = stores.m_joStores.optString("AddressName");

            // Combines Address and AddressName through the address format string only when
            // AddressName is present; otherwise only the plain address is shown.
            if(!TextUtils.isEmpty(strAddressName))
            {
                strAddress = String.format(Locale.getDefault(), getString(R.string.service_location_address), strAddress, strAddressName);
            }
            vh.tvAddress.setText(strAddress);

            if(!TextUtils.isEmpty(stores.m_strCityName)) {
                vh.tvCities.setText(stores.m_strCityName);
                vh.tvCities.setVisibility(View.VISIBLE);
            } else {
                vh.tvCities.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Parses the text through NumberUtil and formats it with one decimal place, rounding half
         * up, e.g. "2.36" gives "2.4", "7" gives "7.0" and "0.42" gives "0.4".
         */
        protected String formatDistance(String strIn) {
            double dIn = NumberUtil.stringToDouble(strIn);

            DecimalFormat format = new DecimalFormat("#0.0");
            format.setRoundingMode(RoundingMode.HALF_UP);

            String strOut = format.format(dIn);

            return strOut;
        }
    }
}
