/*
 * Lists the user's cars and, when one is tapped, checks it before opening its parking records
 * page. If the car's data is not loaded yet, it is queried by car number and ID, and the reply is
 * handled in onDataRecovery before the check goes on. toNextPage blocks cars with neither parking
 * service, asks about blacklisted cars, and otherwise opens EParkingRecListFragment with the car
 * in a bundle. m_alCarList and m_iClickIndex are shared between the tap handler and the blacklist
 * dialog's confirm listener, which runs later.
 */
package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EParkingRecCarListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private CarListAdapter m_adapter = null;
    /**
     * Filled when the fragment is constructed and reloaded in onActive, so cars changed elsewhere
     * appear on return.
     */
    private ArrayList<CarInfo> m_alCarList = CarInfoManager.getInstance().getCarInfo();
    /**
     * Stays -1 until a row is tapped; blacklistConfirmClick ignores any value outside the list
     * range.
     */
    private int m_iClickIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        if (savedInstanceState != null) {
            // No view is created when restored from a saved state
            return null;
        }

        View vContainer = inflater.inflate(R.layout.fragment_eparking_rec_car_list, container, false);
        initNavBar(vContainer);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.eparking_rec_car_list_title));
        initLayout(vContainer);
        return vContainer;
    }

    private void initLayout(View vContainer) {
        m_adapter = new CarListAdapter();
        ListView lvRecord = (ListView) vContainer.findViewById(R.id.lvRecord);
        lvRecord.setAdapter(m_adapter);
        // The list has no header, so an item-click position is a direct index into m_alCarList.
        lvRecord.setOnItemClickListener(this);
    }

    @Override
    public void onActive() {
        super.onActive();
        // The list reference is replaced before notifyDataSetChanged, so the adapter counts and
        // draws the new list.
        m_alCarList = CarInfoManager.getInstance().getCarInfo();
        m_adapter.notifyDataSetChanged();
        FAUtil.logPageView("\u505c\u8eca\u8cbb\u7d00\u9304_\u9078\u64c7\u8eca\u8f1b");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FAUtil.logPageView("\u505c\u8eca\u8cbb\u7d00\u9304_\u9078\u64c7\u8eca\u8f1b");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        m_iClickIndex = position;
        // The manager's selected car is set on tap, even when that car's details still have to be
        // fetched.
        CarInfoManager.getInstance().setCarSelIndex(position);

        CarInfo carInfo = m_alCarList.get(position);
        // For a car whose data is not ready, toNextPage runs later, from onDataRecovery after a
        // successful reply.
        if (!carInfo.isDataReady()) {
            reqCarInfo(carInfo);
        } else {
            toNextPage(carInfo);
        }
    }

    @Override
    protected boolean onDataRecovery(RecoveryData rData) {
        if (!super.onDataRecovery(rData)) {
            return false;
        }
        // Prefix match, so any command name beginning with this text is handled here.
        if (rData.m_strCmd.startsWith("WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO")) {
            String strRtCode = rData.m_jsonData.optString("RtCode");
            String strRtMsg = rData.m_jsonData.optString("RtMsg");
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else {
                JSONObject jcontent = rData.m_jsonData.optJSONObject("Content");
                if (jcontent != null) {
                    JSONArray aCarNumberList = jcontent.optJSONArray("CarNumberList");
                    if (aCarNumberList != null) {
                        // Only the first CarNumberList entry is used. The managed car is looked up
                        // by the CarNumber and IdNo in the reply, and nothing happens when no car
                        // matches.
                        JSONObject jDetail = aCarNumberList.optJSONObject(0);
                        if (jDetail != null) {
                            String carNo = jDetail.optString("CarNumber");
                            String idNo = jDetail.optString("IdNo");
                            CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(carNo, idNo);
                            if (carInfo != null) {
                                // Copies the reply's fields onto the managed CarInfo object before
                                // navigating with it.
                                carInfo.setCarData(jDetail);
                                toNextPage(carInfo);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private void reqCarInfo(CarInfo carInfo) {
        String accountID = "";
        // The initial value is replaced in both branches below.
        String reqToken = "";
        // Same credential choice as the charge-detail query: user token and account ID only for a
        // logged-in user with a linked car.
        if (LoginManager.getInstance().isUserLogin() && carInfo.isLink()) {
            reqToken = LoginManager.getInstance().getUserSmartToken();
            accountID = LoginManager.getInstance().getUserAccountID();
        } else {
            reqToken = carInfo.getReqToken();
        }

        reqQueryCarDetailByCarNumberAndIDNo(
                reqToken,
                accountID,
                carInfo.getCarNo(),
                carInfo.getIDNo(),
                true,
                null);
    }

    /**
     * The service check comes first, so a car that has neither parking service gets the
     * service-disabled message even when it is blacklisted.
     */
    private void toNextPage(CarInfo carInfo) {
        if (!carInfo.isEParking() && !carInfo.isEParkingBill()) {
            showAlertDialog(getString(R.string.eparking_rec_car_list_service_disabled));
        } else if (carInfo.isInBlackList()) {
            AlertDialogUtil.showAlertDialog(
                    getActivity(),
                    getString(R.string.eparking_rec_car_list_blacklist_msg),
                    blacklistCallServiceClick,
                    getString(R.string.eparking_rec_car_list_blacklist_call_service),
                    blacklistConfirmClick,
                    getString(R.string.eparking_rec_car_list_blacklist_confirm));
        } else {
            // Reached only by a car that has a parking service and is not blacklisted.
            proceedToNextPage(carInfo);
        }
    }

    private void proceedToNextPage(CarInfo carInfo) {
        Bundle bundle = new Bundle();
        // The key string equals EParkingOweDetailFragment.BUNDLE_KEY_CAR_INFO; the car is passed
        // as its toString form.
        bundle.putString("BUNDLE_KEY_CAR_INFO", carInfo.toString());

        HomeActivity activity = (HomeActivity) getActivity();
        // A detached fragment has no activity, and then no page is opened.
        if (activity != null) {
            activity.showFragment(EParkingRecListFragment.instantiate(
                    activity,
                    EParkingRecListFragment.class.getName(),
                    bundle));
        }
    }

    protected DialogInterface.OnClickListener blacklistConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_REC_LIST_CONFIRM);
            // Continues with the car at the tapped index, not the CarInfo object checked in
            // toNextPage. The range check protects against the list having shrunk while the dialog
            // was open.
            if (m_iClickIndex >= 0 && m_iClickIndex < m_alCarList.size()) {
                CarInfo carInfo = m_alCarList.get(m_iClickIndex);
                if (carInfo != null) {
                    proceedToNextPage(carInfo);
                }
            }
        }
    };

    protected DialogInterface.OnClickListener blacklistCallServiceClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Opens the dialer with the contact number filled in, as on the charge-detail page.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
            startActivity(intent);
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_REC_LIST_CALL_SERVICE);
        }
    };

    private class CarListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads m_alCarList on every call, so it reflects the list assigned in onActive.
            return m_alCarList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.listview_cell_eparking_rec_car, null);
                holder = new ViewHolder();
                holder.m_ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                holder.m_tvCarName = (TextView) convertView.findViewById(R.id.tvCarName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CarInfo carInfo = m_alCarList.get(position);
            holder.m_tvCarName.setText(carInfo.getCarNo());
            // Every row shows the same car icon; only the car number differs.
            holder.m_ivIcon.setImageResource(R.drawable.ic_add_car_type_01);
            return convertView;
        }
    }

    /**
     * Caches the row's icon and name views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        ImageView m_ivIcon = null;
        TextView m_tvCarName = null;
    }
}
