/*
 * Lists the user's registered cars and, when one is tapped, sends a road parking service query for
 * that car, then opens a follow-up page from the WS_CMD_QUERY_EPARKING_ROAD_SERVICE reply handled
 * in onDataRecovery. checkCarList reloads the list from CarInfoManager whenever the page becomes
 * active or visible again, and it switches between the no-car and has-car panels. A tap stores the
 * row index in m_iSelIdx before the query goes out. onDataRecovery reads that same index to pick
 * the car for the record page, so it relies on m_alCarList still holding the tapped car at that
 * position. The two buttons open the add-car page or a web page built from RefDataManager's road
 * parking URL and wording.
 */
package com.weltero.etc.ui.parkingroad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.datatype.RoadServiceData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.addcars.AddCarFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ParkingRoadRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Reads m_alCarList directly rather than holding its own copy, so notifyDataSetChanged after a
     * reload is enough to redraw the rows.
     */
    private CarListAdapter m_adapter = null;
    private RelativeLayout     m_rlNoCar = null;
    private RelativeLayout     m_rlHasCar = null;
    /**
     * Replaced on every checkCarList call. It is null until the first call, and the adapter
     * reports zero rows in that case.
     */
    private ArrayList<CarInfo> m_alCarList = null;
    /**
     * Stays -1 until a row is tapped. onDataRecovery uses it as an index into m_alCarList.
     */
    private int m_iSelIdx = -1;

    public static ParkingRoadRecordFragment newInstance()
    {
        ParkingRoadRecordFragment fragment = new ParkingRoadRecordFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView "+getClass().getSimpleName());
        // When the fragment is re-created from saved state, no view is inflated and initLayout
        // never runs, so the panel and adapter fields stay null.
        if(savedInstanceState!=null)  return null;

        View layout = inflater.inflate(R.layout.fragment_parking_road_record, container, false);

        //init navigation bar
        initNavBar(layout);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.parkingroad_record_title));

        // checkCarList dereferences the panels and adapter set up here, so this has to run before
        // the first onActive or unhide.
        initLayout(layout);
        return layout;
    }

    private void initLayout(View view)
    {
        Button btnApplyOther = view.findViewById(R.id.btnApplyOther);
        // Both buttons use this fragment as their listener, so clicks arrive in onClick below. Any
        // id it does not handle falls through to BaseFragment.
        btnApplyOther.setOnClickListener(this);

        Button btnAddcar = view.findViewById(R.id.btnAddcar);
        btnAddcar.setOnClickListener(this);

        m_rlHasCar = view.findViewById(R.id.rlHasCar);
        m_rlNoCar = view.findViewById(R.id.rlNoCar);
        m_adapter = new CarListAdapter();
        ListView lv = view.findViewById(R.id.lvContent);
        lv.setAdapter(m_adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onActive()
    {
        super.onActive();

        // Reloads the car list each time the page becomes active, so cars changed on other pages
        // show up here.
        checkCarList();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Only re-showing the page triggers a reload; hiding it does nothing extra.
        if(!hidden)
        {
            checkCarList();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id==R.id.btnAddcar)
        {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if(homeActivity!=null)
            {
                homeActivity.showFragment(AddCarFragment.newInstance(1));
            }
        }
        else if(v.getId()==R.id.btnApplyOther)
        {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if(homeActivity!=null)
            {
                homeActivity.showFragment(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, RefDataManager.getInstance().getRoadParkingURL(), null, RefDataManager.getInstance().getRoadParkingWording(),null));
            }
        }
        else
        {
            super.onClick(v);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData data)
    {
        // If the base class does not accept the data, this method stops and returns false.
        // Otherwise it returns true whatever the command or result code.
        if(!super.onDataRecovery(data)) return false;

        if(data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EPARKING_ROAD_SERVICE")==0) {

            String rtCode = data.m_jsonData.optString("RtCode");
            String rtMsg = data.m_jsonData.optString("RtMsg");
            // Result code 8999 goes to the connection-timeout dialog and 0000 is success. Any
            // other code is logged and shown as a plain alert with the server's RtMsg.
            if(rtCode.compareToIgnoreCase("8999")==0)
            {
                showConnTimeoutDlg(rtMsg);
            }
            else
            {
                if (rtCode.compareToIgnoreCase("0000") == 0)
                {
                    JSONObject contentJson = data.m_jsonData.optJSONObject("Content");
                    // A success reply with no Content object opens no page and shows no alert.
                    if (contentJson!=null)
                    {
                        RoadServiceData roadData = new RoadServiceData(contentJson.toString());
                        int iStatus = roadData.getStatus();
                        // Status 1 or 2 opens the apply-record page. Every other status value
                        // opens the no-service page.
                        if(iStatus==1 || iStatus==2)
                        {
                            HomeActivity homeActivity = (HomeActivity) getActivity();
                            if (homeActivity != null)
                            {
                                // The car comes from the index saved by the last onItemClick, not
                                // from the reply.
                                homeActivity.showFragment(ParkingRoadApplyRecordFragment.newInstance(m_alCarList.get(m_iSelIdx),roadData));
                            }
                        }
                        else
                        {
                            HomeActivity homeActivity = (HomeActivity) getActivity();
                            if (homeActivity != null)
                            {
                                homeActivity.showFragment(ParkingRoadNoServiceFragment.newInstance());
                            }
                        }
                    }
                }
                else
                {
                    LogUtil.log(rtMsg);
                    showAlertDialog(rtMsg);
                }
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The list has no header view, so position maps straight onto m_alCarList.
        m_iSelIdx = position;
        CarInfo carInfo = m_alCarList.get(m_iSelIdx);
        queryEParkingRoadService(carInfo);
    }

    private void checkCarList()
    {
        m_alCarList = CarInfoManager.getInstance().getCarInfo();
        // Which panel is visible is decided by CarInfoManager's count, not by the size of the list
        // just fetched.
        if(CarInfoManager.getInstance().getCarCount()==0)
        {
            m_rlNoCar.setVisibility(View.VISIBLE);
            m_rlHasCar.setVisibility(View.GONE);
        }
        else
        {
            m_rlNoCar.setVisibility(View.GONE);
            m_rlHasCar.setVisibility(View.VISIBLE);

            // Only the has-car branch refreshes the adapter. With zero cars, the list panel is
            // hidden and keeps whatever rows it last had.
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows one row per car in m_alCarList, labelled with its car number. getItem and getItemId
     * both just return the position.
     */
    private class CarListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            if(m_alCarList==null)
                return 0;
            else
                return m_alCarList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            // Recycles row views: a new row is inflated and its TextView cached in a ViewHolder
            // tag, and a reused row gets its holder back from the tag.
            if(convertView==null)
            {
                convertView = View.inflate(getActivity(), R.layout.listview_cell_parking_road_record, null);

                viewHolder = new ViewHolder();

                viewHolder.m_tvCarName = convertView.findViewById(R.id.tvCarName);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CarInfo carInfo = m_alCarList.get(position);
            viewHolder.m_tvCarName.setText(carInfo.getCarNo());

            return convertView;
        }
    }

    /**
     * Caches the car-name TextView so recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        TextView m_tvCarName = null;
    }

    private void queryEParkingRoadService(CarInfo carInfo)
    {
        // A logged-in user with a linked car sends the account smart token and account ID. In
        // every other case the car's own request token is sent with an empty uid.
        String token = "";
        String uid = "";
        if(LoginManager.getInstance().isUserLogin() && carInfo.isLink()){
            token = LoginManager.getInstance().getUserSmartToken();
            uid = LoginManager.getInstance().getUserAccountID();
        }else{
            token = carInfo.getReqToken();
        }

        reqQueryEParkingRoadService(token,uid,carInfo.getCarNo(),carInfo.getIDNo());
    }
}
