/*
 * Shows the details of one service location, passed in as a JSON string in the fragment arguments
 * under BUNDLE_KEY_STORE_DATA. onCreateView inflates the layout, sets up the nav bar and calls
 * initLayout, which parses that string and fills eight text views from its fields. getServiceInfo
 * turns the ServiceList array into a bulleted, multi-line string for one of those views. If the
 * arguments are missing or the JSON fails to parse, every view keeps its layout default.
 */
package com.weltero.etc.ui.servicelocation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLocationInfoFragment extends BaseFragment
{
    /**
     * Argument key for the store JSON string that initLayout reads.
     */
    public static final String BUNDLE_KEY_STORE_DATA = "BUNDLE_KEY_STORE_DATA";
    public static final String BUNDLE_KEY_TAB_MODE = "BUNDLE_KEY_TAB_MODE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());
        // When the fragment is restored from saved state, no view is created and null is returned,
        // so initLayout never runs on that path.
        if(savedInstanceState != null)
            return null;

        View view = inflater.inflate(R.layout.fragment_service_location_info, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.service_location_title));

        initLayout(view);

        return view;
    }

    @Override
    public void onActive()
    {
        super.onActive();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    private void initLayout(View view)
    {
        JSONObject storeJson = null;

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // A missing key gives an empty string, which makes the JSONObject constructor throw
            // JSONException; storeJson then stays null and nothing below is filled.
            String strStoreData = bundle.getString(BUNDLE_KEY_STORE_DATA, "");
            try
            {
                storeJson = new JSONObject(strStoreData);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }

        TextView tvStoreType = view.findViewById(R.id.tvStoreType);
        TextView tvStoreName = view.findViewById(R.id.tvStoreName);
        TextView tvOffHour = view.findViewById(R.id.tvOffHour);
        TextView tvAddress = view.findViewById(R.id.tvAddress);
        TextView tvService = view.findViewById(R.id.tvService);
        TextView tvPhone = view.findViewById(R.id.tvPhone);
        TextView tvStoreHour = view.findViewById(R.id.tvStoreHour);
        TextView tvMemo = view.findViewById(R.id.tvMemo);

        if(storeJson != null)
        {
            // optInt returns 0 when IsRegularChain is absent or not numeric, so a missing flag
            // shows the franchise label; any nonzero value shows the direct label.
            if(storeJson.optInt("IsRegularChain") == 0)
                tvStoreType.setText(R.string.service_location_franchise);
            else
                tvStoreType.setText(R.string.service_location_direct);
            String strStoreAddr = storeJson.optString("Address");
            String strStoreRemark = storeJson.optString("AddressName");
            // AddressName is merged into the address only when it is non-empty, through the
            // service_location_address format with the address as the first argument and
            // AddressName as the second.
            if(!TextUtils.isEmpty(strStoreRemark))
                strStoreAddr = String.format(Locale.getDefault(), getString(R.string.service_location_address), strStoreAddr, strStoreRemark);
            // Both pause times are converted from CalendarUtil's DATE_TYPE_YMDHM pattern to its
            // slash variant, and the results drive the emptiness checks below.
            String strStartTime = CalendarUtil.stringToFormatString(storeJson.optString("PauseStartTime"), CalendarUtil.DATE_TYPE_YMDHM, CalendarUtil.DATE_TYPE_YMDHM_SLASH);
            String strEndTime = CalendarUtil.stringToFormatString(storeJson.optString("PauseEndTime"), CalendarUtil.DATE_TYPE_YMDHM, CalendarUtil.DATE_TYPE_YMDHM_SLASH);
            String strOffHour = null;
            // The off-hour text has two forms. With start S and end E it becomes "(S-E" plus the
            // off-hour label ")". With only a start it becomes "(S" plus the no-end-time label
            // ")". An end time without a start leaves strOffHour null, so the row is hidden.
            if(!TextUtils.isEmpty(strStartTime) && !TextUtils.isEmpty(strEndTime))
            {
                strOffHour = String.format(Locale.getDefault(), "(%s-%s%s)", strStartTime, strEndTime, getString(R.string.service_location_business_off_hour));
            }
            else if(!TextUtils.isEmpty(strStartTime) && TextUtils.isEmpty(strEndTime))
            {
                strOffHour = String.format(Locale.getDefault(), "(%s%s)", strStartTime, getString(R.string.service_location_business_off_hour_without_end_time));
            }
            if(TextUtils.isEmpty(strOffHour))
            {
                tvOffHour.setVisibility(View.GONE);
            }
            else
            {
                tvOffHour.setVisibility(View.VISIBLE);
                tvOffHour.setText(strOffHour);
            }
            tvStoreName.setText(storeJson.optString("Name"));
            tvAddress.setText(strStoreAddr);
            tvService.setText(getServiceInfo(storeJson));
            tvPhone.setText(storeJson.optString("Phone"));
            tvStoreHour.setText(storeJson.optString("ServiceTime"));
            tvMemo.setText(storeJson.optString("Remark"));
        }
    }

    private String getServiceInfo(JSONObject storeInfo)
    {
        StringBuilder builder = new StringBuilder();

        // optJSONArray returns null when ServiceList is absent or is not an array, and the method
        // then returns an empty string.
        JSONArray srvList = storeInfo.optJSONArray("ServiceList");
        if(srvList != null)
        {
            for(int i = 0; i < srvList.length(); i++)
            {
                // The newline goes only between items, so there is no trailing break. For example,
                // services A and B give the dot string, a space and "A", then a newline, then the
                // dot string, a space and "B".
                if(i != 0)
                    builder.append("\n");
                builder.append(getString(R.string.service_location_dot) + " ");
                builder.append(srvList.optJSONObject(i).optString("ServiceName"));
            }
        }

        return builder.toString();
    }
}
