/*
 * Shows a car's e-parking road service applications in a two-section expandable list, and lets the
 * user re-apply for some vendors. The factory stores the car and service data, onCreateView builds
 * the nav bar and list, and onActive either renders the given data or requests it. Replies arrive
 * through onDataRecovery, which parses the query result into a RoadServiceData and calls
 * initSectionData to fill the sections. Tapping a re-apply label stores the vendor's provider ID
 * in a shared field and shows a confirmation dialog. The dialog's positive button sends the
 * re-apply request, and its result is handled in onDataRecovery as well.
 */
package com.weltero.etc.ui.parkingroad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.datatype.RoadServiceData;
import com.weltero.etc.datatype.VendorData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ParkingRoadApplyRecordFragment extends BaseFragment {

    /**
     * The section IDs double as indexes into m_alViewData, because initSectionData adds the
     * sections in SECTION_ID order; 0 is the verified section and 1 the unverified one.
     */
    private static final int SECTION_ID_VERIFIED = 0;
    private static final int SECTION_ID_UNVERIFIED = 1;
    private static final int[] SECTION_ID = { SECTION_ID_VERIFIED, SECTION_ID_UNVERIFIED };

    private ContentListAdapter m_adapter = null;
    private ExpandableListView m_elvContent = null;

    private RoadServiceData m_roadServiceData = null;
    private CarInfo m_carInfo = null;
    /**
     * Holds one ViewData per section and is the adapter's only data source; initSectionData clears
     * and refills it.
     */
    private ArrayList<ViewData> m_alViewData = new ArrayList<ViewData>();
    /**
     * Provider ID of the vendor picked for re-apply. It is set when the re-apply dialog opens and
     * cleared after the request is sent, so a dialog confirmed twice sends at most once.
     */
    private String m_strProviderID = null;

    /**
     * The car and service data are kept only in fields, not in the arguments Bundle. A null
     * roadServiceData makes onActive query the server instead.
     */
    public static ParkingRoadApplyRecordFragment newInstance(CarInfo carInfo, RoadServiceData roadServiceData) {
        ParkingRoadApplyRecordFragment fragment = new ParkingRoadApplyRecordFragment();
        fragment.setData(carInfo, roadServiceData);
        return fragment;
    }

    private void setData(CarInfo carInfo, RoadServiceData roadServiceData) {
        m_carInfo = carInfo;
        m_roadServiceData = roadServiceData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());

        View view = null;

        // When the fragment is restored from saved state, no view is inflated and the method
        // returns null.
        if (savedInstanceState != null) {
            return null;
        }

        view = inflater.inflate(R.layout .fragment_parking_road_apply_record, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_BACK);

        // The title is the plate number; with no car the nav bar keeps its default title.
        if (m_carInfo != null) {
            setNavBarTitle(m_carInfo.getCarNo());
        }

        initLayout(view);

        return view;
    }

    private void initLayout(View v) {
        m_adapter = new ContentListAdapter();

        m_elvContent = v.findViewById(R.id.elvContent);
        m_elvContent.setAdapter(m_adapter);
        // Returning true consumes group clicks, so the sections, which initSectionData expands,
        // stay open.
        m_elvContent.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // 不能被收合
                return true;
            }
        });
    }

    /**
     * Rebuilds both sections from m_roadServiceData and expands them. It needs m_elvContent and
     * m_adapter, so it must run after initLayout, and m_roadServiceData must be non-null.
     */
    private void initSectionData() {
        m_alViewData.clear();

        for (int idx = 0; idx < SECTION_ID.length; idx++) {
            ViewData viewData = new ViewData();

            int sectionID = SECTION_ID[idx];

            if (sectionID == SECTION_ID_VERIFIED) {
                viewData.m_iSectionID = SECTION_ID_VERIFIED;
                viewData.m_strSectionName = getString(R.string.parkingroad_apply_city_verified);
            }
            else if (sectionID == SECTION_ID_UNVERIFIED) {
                viewData.m_iSectionID = SECTION_ID_UNVERIFIED;
                viewData.m_strSectionName = getString(R.string.parkingroad_apply_city_unverified);
            }

            m_alViewData.add(viewData);
        }

        // Status 1 and 4 go to the verified section. Status 2, 3, 5 and any other value go to the
        // unverified one, so every vendor lands in some section.
        int vendorCnt = m_roadServiceData.getVendorCnt();
        for (int idx = 0; idx < vendorCnt; idx++) {
            VendorData vendorData = m_roadServiceData.getVendorByIdx(idx);
            int status = vendorData.getStatus();
            if (status == 1) {
                m_alViewData.get(SECTION_ID_VERIFIED).addVendor(vendorData);
            }
            else if (status == 2) {
                m_alViewData.get(SECTION_ID_UNVERIFIED).addVendor(vendorData);
            }
            else if (status == 3) {
                m_alViewData.get(SECTION_ID_UNVERIFIED).addVendor(vendorData);
            }
            else if (status == 4) {
                m_alViewData.get(SECTION_ID_VERIFIED).addVendor(vendorData);
            }
            else if (status == 5) {
                m_alViewData.get(SECTION_ID_UNVERIFIED).addVendor(vendorData);
            }
            else {
                m_alViewData.get(SECTION_ID_UNVERIFIED).addVendor(vendorData);
            }
        }

        // Each section is expanded after every rebuild, since group clicks cannot open them.
        for (int idx = 0; idx < m_alViewData.size(); idx++) {
            m_elvContent.expandGroup(idx);
        }

        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onActive() {
        super.onActive();

        // With no data supplied at creation, the list stays empty until the query reply reaches
        // onDataRecovery.
        if (m_roadServiceData == null) {
            queryEParkingRoadService();
        }
        else {
            initSectionData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id){
            default: {
                break;
            }
        }

        super.onClick(v);
    }

    /**
     * Without a car there is nothing to query and no request is sent.
     */
    private void queryEParkingRoadService() {
        if (m_carInfo == null) {
            return;
        }

        String strToken;
        String strEMail;
        // A logged-in user with a linked car is identified by the session token and account ID.
        // Otherwise the car's own request token is used with an empty e-mail.
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strEMail = LoginManager.getInstance().getUserAccountID();
        }
        else {
            strToken = m_carInfo.getReqToken();
            strEMail = "";
        }
        reqQueryEParkingRoadService(strToken, strEMail, m_carInfo.getCarNo(), m_carInfo.getIDNo());
    }

    /**
     * Credentials are chosen the same way as in queryEParkingRoadService. Nothing is sent unless a
     * provider ID was stored by a re-apply tap.
     */
    private void sendReApplyEParkingRoadByArea() {
        if ((m_carInfo == null) || TextUtils.isEmpty(m_strProviderID)) {
            return;
        }

        String strToken;
        String strEMail;
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strEMail = LoginManager.getInstance().getUserAccountID();
        }
        else {
            strToken = m_carInfo.getReqToken();
            strEMail = "";
        }
        reqReApplyEParkingRoadByArea(strToken, strEMail, m_carInfo.getCarNo(), m_carInfo.getIDNo(), m_strProviderID, "0000000000");
        m_strProviderID = null;
    }

    /**
     * Positive button of both re-apply dialogs; it closes the dialog before sending, so the
     * request goes out only after confirmation.
     */
    protected DialogInterface.OnClickListener reapplyClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            sendReApplyEParkingRoadByArea();
        }
    };

    /**
     * Dispatches server replies by command name, case-insensitively. It returns false only when
     * the base class rejects the data, and true otherwise, even for commands this fragment
     * ignores.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {
        if (!super.onDataRecovery(recoveryData)) {
            return false;
        }

        if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_REAPPLY_EPARKING_ROAD_BY_AREA") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            // RtCode "0000" counts as success, but the success dialog appears only when a Content
            // object is present; a success reply without Content shows nothing.
            if (strRtCode.compareToIgnoreCase("0000") == 0) {
                JSONObject content = recoveryData.m_jsonData.optJSONObject("Content");
                if (content != null) {
                    // 申請成功
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        AlertDialogUtil.showAlertDialog(activity, getString(R.string.parkingroad_apply_reapply_ok_title), getString(R.string.parkingroad_apply_reapply_ok_msg), finishClick);
                    }
                }
            }
            else {
                LogUtil.log(strRtMsg);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Any other code shows the server message with a contact-us button and a
                    // cancel button.
                    AlertDialogUtil.showAlertDialog(activity, strRtMsg, contactUsClick, getString(R.string.parkingroad_apply_reapply_contact_us), defaultClick, getString(R.string.dialog_cancel));
                }
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_EPARKING_ROAD_SERVICE") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");

            // "8999" is handled as a connection timeout. "0000" with Content replaces the service
            // data and redraws the list. Any other code shows the message, and confirming it goes
            // through finishClick.
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("0000") == 0) {
                JSONObject content = recoveryData.m_jsonData.optJSONObject("Content");
                if (content != null) {
                    m_roadServiceData = new RoadServiceData(content.toString());
                    initSectionData();
                }
            }
            else {
                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg, finishClick);
            }
        }

        return true;
    }

    /**
     * One list section: its ID, header text and the vendors sorted into it by initSectionData.
     */
    class ViewData {
        int m_iSectionID;
        String m_strSectionName = null;
        ArrayList<VendorData> m_alVendor = new ArrayList<VendorData>();

        public void addVendor(VendorData vendorData) {
            m_alVendor.add(vendorData);
        }

        public int getVendorCnt() {
            return m_alVendor.size();
        }

        /**
         * An index outside the list yields null instead of throwing.
         */
        public VendorData getVendor(int idx) {
            if (idx < 0 || idx >= m_alVendor.size()) {
                return null;
            }
            return m_alVendor.get(idx);
        }
    }

    class ExpandableListViewGroupHolder {
        TextView m_tvTitle = null;
    }

    class ExpandableListViewChildHolder {
        RelativeLayout m_rlCity = null;
        TextView m_tvName = null;
        TextView m_tvStatus = null;
        TextView m_tvApply = null;
        RelativeLayout m_rlInfo = null;
        TextView m_tvInfo = null;
    }

    class ContentListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return m_alViewData.size();
        }

        /**
         * An empty section still reports one child, so a placeholder row with an info message is
         * drawn under its header.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int vendorCnt = m_alViewData.get(groupPosition).getVendorCnt();
            if (vendorCnt == 0) {
                return 1;
            }
            return vendorCnt;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // IDs are plain positions that shift when the data is rebuilt, so they are not
            // declared stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
            ExpandableListViewGroupHolder viewHolder = null;
            View view = v;

            // Standard holder reuse: a recycled row keeps its holder in the view tag, saving the
            // findViewById lookups.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout .listview_cell_parking_road_apply_record_group, null);
                viewHolder = new ExpandableListViewGroupHolder();

                viewHolder.m_tvTitle = view.findViewById(R.id.tvSectionTitle);

                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ExpandableListViewGroupHolder)view.getTag();
            }

            ViewData viewData = m_alViewData.get(groupPosition);

            viewHolder.m_tvTitle.setText(viewData.m_strSectionName);

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
            ExpandableListViewChildHolder viewHolder = null;
            View view = v;

            if (view == null) {
                view = View.inflate(getActivity(), R .layout .listview_cell_parking_road_apply_record_child, null);
                viewHolder = new ExpandableListViewChildHolder();

                viewHolder.m_rlCity = view.findViewById(R .id .rlCity);
                viewHolder.m_tvName = view.findViewById(R .id .tvName);
                viewHolder.m_tvApply = view.findViewById(R .id .tvApply);
                viewHolder.m_tvStatus = view.findViewById(R .id .tvStatus);
                viewHolder.m_rlInfo = view.findViewById(R .id .rlInfo);
                viewHolder.m_tvInfo = view.findViewById(R .id .tvInfo);

                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ExpandableListViewChildHolder)view.getTag();
            }

            ViewData viewData = m_alViewData.get(groupPosition);
            // Placeholder row for an empty section. The empty verified section shows the
            // parkingroad_apply_all_city_unverified text, and the empty unverified section shows
            // the parkingroad_apply_all_city_verified text. The vendor row part is hidden.
            if (viewData.getVendorCnt() == 0) {
                if (viewData.m_iSectionID == SECTION_ID_VERIFIED) {
                    viewHolder.m_tvInfo.setText(getString(R.string.parkingroad_apply_all_city_unverified));
                }
                else if (viewData.m_iSectionID == SECTION_ID_UNVERIFIED) {
                    viewHolder.m_tvInfo.setText(getString(R.string.parkingroad_apply_all_city_verified));
                }

                viewHolder.m_rlInfo.setVisibility(View.VISIBLE);
                viewHolder.m_rlCity.setVisibility(View.GONE);

                return view;
            }

            String strStatus = "";
            boolean bReapply = false;

            VendorData vendorData = viewData.getVendor(childPosition);
            int status = vendorData.getStatus();

            // Status 1 and unknown values get an empty status text. Only 3 and 5 offer re-apply,
            // each with a different confirmation dialog below.
            switch (status) {
                case 2: {
                    strStatus = getString(R .string.parkingroad_apply_vendor_status_verifying);
                    break;
                }
                case 3: {
                    strStatus = getString(R .string.parkingroad_apply_vendor_status_rejected);
                    bReapply = true;
                    break;
                }
                case 4: {
                    strStatus = getString(R .string.parkingroad_apply_vendor_status_cancelling);
                    break;
                }
                case 5: {
                    strStatus = getString(R .string.parkingroad_apply_vendor_status_cancelled);
                    bReapply = true;
                    break;
                }
            }

            viewHolder.m_tvName.setText(vendorData.getVendor());
            viewHolder.m_tvStatus.setText(strStatus);
            if (bReapply) {
                viewHolder.m_tvApply.setVisibility(View.VISIBLE);
                // A recycled row gets a fresh listener each time it is bound. The listener looks
                // the vendor up again when clicked, so it acts on the data current at click time.
                viewHolder.m_tvApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewData viewData = m_alViewData.get(groupPosition);
                        if (viewData.getVendorCnt() == 0) {
                            return;
                        }
                        VendorData vendorData = viewData.getVendor(childPosition);
                        if (vendorData == null) {
                            return;
                        }

                        int status = vendorData.getStatus();
                        if (status == 3) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // The provider ID must be stored before the dialog opens, because
                                // reapplyClick reads it from this field and not from the dialog.
                                m_strProviderID = vendorData.getProviderID();
                                AlertDialogUtil.showAlertDialog(activity, getString(R.string.parkingroad_apply_msg1), reapplyClick, getString(R .string.parkingroad_apply_record_apply), defaultClick, getString(R.string.dialog_cancel));
                            }
                        }
                        else if (status == 5) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                m_strProviderID = vendorData.getProviderID();
                                // The cancelled-status dialog uses the default button labels,
                                // unlike the rejected-status dialog above.
                                AlertDialogUtil.showAlertDialog(activity, getString(R.string.parkingroad_apply_msg2), reapplyClick, defaultClick);
                            }
                        }
                    }
                });
            }
            else {
                // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or
                // not re-apply is offered.
                viewHolder.m_tvApply.setVisibility(View.INVISIBLE);
            }

            viewHolder.m_rlInfo.setVisibility(View.GONE);
            viewHolder.m_rlCity.setVisibility(View.VISIBLE);

            return view;
        }

        /**
         * Rows are not selectable; the only interaction is the re-apply label's own click
         * listener.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
