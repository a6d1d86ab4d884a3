/*
 * Shows one car's toll rating detail in two tabs: a flat list of every gantry passage and, for
 * users with permission, an expandable list that groups those passages by rating info. newInstance
 * stores the RatingDetail and CarInfo, and onCreateView inflates the layout and runs initLayout.
 * initLayout builds both backing lists, binds the views and adapters, and hides the tab bar when
 * permission is missing. setTabIndex decides which list, info text and not-billed panel are
 * visible. A tap on a group row reaches onClick through an integer tag, which flips that row's
 * flag and expands or collapses the matching ExpandableListView group.
 */
package com.weltero.etc.ui.ratingdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.GantryData;
import com.weltero.etc.datatype.RatingDetail;
import com.weltero.etc.datatype.RatingInfo;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RatingContentFragment extends BaseFragment{
    /**
     * The tab indexes are compared with m_iTabIdx. The bill types are compared with
     * getIsNotOutOfAccount(), where 0 means billed and 1 means waiting.
     */
    private final static int TAB_INDEX_FLAT = 0, TAB_INDEX_HIERACHY = 1, BILL_TYPE_BILLED = 0, BILL_TYPE_WAITING = 1;

    // Group views are tagged with START + group index
    private final static int VIEW_TAG_CELL_INDEX_START = 1000, VIEW_TAG_CELL_INDEX_END = 2000;

    private Button m_btnDetailFlat = null,m_btnDetailHierachy = null;
    private TextView m_tvDate = null,m_tvInfo = null;
    private ListView m_lvDetailFlat = null;
    private ExpandableListView m_exlvDetailHierachy = null;
    private RelativeLayout m_rlNotBilled = null;

    /**
     * Starts at -1 so that the first setTabIndex call always applies styling, because setTabIndex
     * only acts when the index changes.
     */
    private int m_iTabIdx = -1;

    // ListView
    private ArrayList<DetailFlatViewData> m_alDetailFlatData = new ArrayList<DetailFlatViewData>();
    private ArrayList<DetailHierachyViewData> m_alDetailHierachyData = new ArrayList<DetailHierachyViewData>();
    private DetailFlatViewAdapter m_flatAdapter = null;
    private ExDetailHierachyViewAdapter m_hierachyAdapter = null;

    private RatingDetail m_ratingDetail = null;
    private CarInfo m_carInfo = null;
    /**
     * Set in initLayout and read there to decide whether the tab bar stays visible.
     */
    private boolean m_bHasHierachyPermission = false;

    /**
     * The fields are assigned directly. Both objects must be non-null before onCreateView, because
     * getTitle and initLayout dereference them.
     */
    public static RatingContentFragment newInstance(RatingDetail ratingDetail, CarInfo carInfo){
        RatingContentFragment fragment = new RatingContentFragment();
        fragment.setRatingDetail(ratingDetail);
        fragment.m_carInfo = carInfo;
        return fragment;
    }

    public void setRatingDetail(RatingDetail ratingDetail){
        this.m_ratingDetail = ratingDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        // When the fragment is restored from saved state, no view is inflated and null is
        // returned.
        if(savedInstanceState != null){
            return null;
        }
        View viewRoot = inflater.inflate(R.layout.fragment_rating_content, container, false);

        initNavBar(viewRoot);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getTitle());

        initLayout(viewRoot);
        // initLayout has already selected the flat tab, so this call finds m_iTabIdx unchanged and
        // does nothing.
        setTabIndex(TAB_INDEX_FLAT);
        return viewRoot;
    }

    /**
     * The car number is put into one of two title formats. Identity id "T" (case ignored) or a
     * billing user gets rating_content_title, otherwise an eTag user gets rating_content_title1,
     * and any other car gets an empty title.
     */
    private String getTitle() {
        String title = "";
        CarInfo carInfo = m_carInfo;
        String idType = carInfo.getIdentityID();
        if (idType.compareToIgnoreCase("T")==0 || carInfo.isBillingUser()){
            title=String.format(Locale.getDefault(), getString(R.string.rating_content_title), carInfo.getCarNo());
        }else if(carInfo.isETagUser()){
            title=String.format(Locale.getDefault(), getString(R.string.rating_content_title1), carInfo.getCarNo());
        }
        return title;
    }

    private void initLayout(View parentView){
        // The hierarchy tab is allowed when the car's identity id occurs anywhere inside
        // the rating's identity id string. This is a substring test, not an equality test.
        if(m_ratingDetail.getRatingIdentityID().indexOf(m_carInfo.getIdentityID()) >= 0){
            m_bHasHierachyPermission = true;
        }

        // The flat list is always built. The hierarchy list is only built for billed details, so a
        // waiting detail leaves the expandable adapter with zero groups, and the hierarchy tab
        // shows the not-billed panel instead.
        procDetailFlatData();
        if(m_ratingDetail.getIsNotOutOfAccount() == BILL_TYPE_BILLED) {
            procDetailHierachyData();
        }

        String timeStr = formatDateYMDW(m_ratingDetail.getDate());
        // Only a non-empty date is wrapped in rating_content_date. An empty result leaves the date
        // text empty.
        if(!TextUtils.isEmpty(timeStr)){
            timeStr = String.format(Locale.getDefault(), getString(R.string.rating_content_date), timeStr);
        }

        m_btnDetailFlat = ((Button)parentView.findViewById(R.id.btnDetailFlat));
        // Both buttons send clicks to this fragment's onClick, which tells them apart by view id
        // because they carry no tag.
        m_btnDetailFlat.setOnClickListener(this);
        m_btnDetailHierachy = ((Button)parentView.findViewById(R.id.btnDetailHierachy));
        m_btnDetailHierachy.setOnClickListener(this);
        m_tvDate = ((TextView)parentView.findViewById(R.id.tvDate));
        m_tvDate.setText(timeStr);
        m_tvInfo = ((TextView)parentView.findViewById(R.id.tvInfo));

        m_flatAdapter = new DetailFlatViewAdapter();
        m_lvDetailFlat = (ListView)parentView.findViewById(R.id.lvDetailFlat);
        m_lvDetailFlat.setAdapter(m_flatAdapter);

        // The fragment itself is passed as the listener so that clicks on group headers reach
        // onClick.
        m_hierachyAdapter = new ExDetailHierachyViewAdapter(this);
        m_exlvDetailHierachy = (ExpandableListView)parentView.findViewById(R.id.exlvDetailHierachy);
        m_exlvDetailHierachy.setAdapter(m_hierachyAdapter);

        m_rlNotBilled = ((RelativeLayout)parentView.findViewById(R.id.rlNotBilled));

        // Without permission the tab bar is hidden, so only the flat tab can be reached.
        if(!m_bHasHierachyPermission){
            ((LinearLayout)parentView.findViewById(R.id.llTab)).setVisibility(View.GONE);
        }

        setTabIndex(TAB_INDEX_FLAT);
    }

    /**
     * Parses the string as year-month-day. On success it returns the slash form followed by the
     * day of week in parentheses. If parsing yields null, the input is returned unchanged.
     */
    private String formatDateYMDW(String dateStr){
        String dateWeek = dateStr;
        Calendar cal = CalendarUtil.stringToCalendar(dateStr, CalendarUtil.DATE_TYPE_YMD);
        if(cal != null){
            dateWeek = String.format(Locale.getDefault(), "%s (%s)", CalendarUtil.calendarToString(cal, CalendarUtil.DATE_TYPE_YMD_SLASH),
                    CalendarUtil.calendarToDayOfWeek(cal));
        }
        return dateWeek;
    }

    /**
     * Concatenates the gantries of every non-null rating info in order. Two infos with 3 and 2
     * gantries give 5 rows, and the first three come from the first info. Clearing first keeps a
     * rerun from duplicating rows.
     */
    private void procDetailFlatData(){
        m_alDetailFlatData.clear();

        int ratingInfoCnt = m_ratingDetail.getRatingInfoListCnt();
        for(int idx=0;idx<ratingInfoCnt;idx++){
            RatingInfo ratingInfo = m_ratingDetail.getRatingInfoListByIdx(idx);
            if(ratingInfo != null){
                int gantryCnt = ratingInfo.getGantryCnt();
                for(int gantryIdx=0;gantryIdx<gantryCnt;gantryIdx++){
                    DetailFlatViewData flatItemData = new DetailFlatViewData();
                    flatItemData.m_gantryData = ratingInfo.getGantryByIdx(gantryIdx);
                    m_alDetailFlatData.add(flatItemData);
                }
            }

        }
    }

    /**
     * One group per rating info, in source order. Null rating infos are skipped here.
     */
    private void procDetailHierachyData(){
        // Clearing first keeps repeated calls from duplicating groups.
        m_alDetailHierachyData.clear();

        int ratingInfoCnt = m_ratingDetail.getRatingInfoListCnt();
        for(int idx=0;idx<ratingInfoCnt;idx++){
            RatingInfo ratingInfo = m_ratingDetail.getRatingInfoListByIdx(idx);
            if(ratingInfo == null){
                continue;
            }
            DetailHierachyViewData itemData = new DetailHierachyViewData();
            itemData.m_ratingInfo = ratingInfo;
            m_alDetailHierachyData.add(itemData);
        }
    }

    /**
     * Does nothing when the index is already current. Any index other than the two tabs is only
     * stored, with no visual change.
     */
    private void setTabIndex(int iIdx){
        if(m_iTabIdx != iIdx){
            m_iTabIdx = iIdx;
            if(iIdx == TAB_INDEX_FLAT) {
                m_btnDetailFlat.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_selected));
                m_btnDetailFlat.setTextColor(getResources().getColor(R.color.white));
                m_btnDetailHierachy.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_deselected));
                m_btnDetailHierachy.setTextColor(getResources().getColor(R.color.light_blue_text_color));
                m_tvDate.setVisibility(View.VISIBLE);
                m_tvInfo.setText(getString(R.string.rating_content_info1));
                m_tvInfo.setVisibility(View.VISIBLE);

                m_lvDetailFlat.setVisibility(View.VISIBLE);
                m_exlvDetailHierachy.setVisibility(View.GONE);
                m_rlNotBilled.setVisibility(View.GONE);
            }else if(iIdx == TAB_INDEX_HIERACHY){
                m_btnDetailFlat.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_deselected));
                m_btnDetailFlat.setTextColor(getResources().getColor(R.color.light_blue_text_color));
                m_btnDetailHierachy.setBackgroundColor(getResources().getColor(R.color.car_detail_tab_bg_selected));
                m_btnDetailHierachy.setTextColor(getResources().getColor(R.color.white));

                m_lvDetailFlat.setVisibility(View.GONE);
                // A waiting bill has no groups, so the not-billed panel replaces the list, date
                // and info text.
                if(m_ratingDetail.getIsNotOutOfAccount() == BILL_TYPE_WAITING){
                    m_rlNotBilled.setVisibility(View.VISIBLE);
                    m_tvDate.setVisibility(View.GONE);
                    m_tvInfo.setVisibility(View.GONE);
                    m_exlvDetailHierachy.setVisibility(View.GONE);
                }else {
                    m_exlvDetailHierachy.setVisibility(View.VISIBLE);
                    m_tvDate.setVisibility(View.VISIBLE);
                    m_tvInfo.setText(getString(R.string.rating_content_info2));
                    m_tvInfo.setVisibility(View.VISIBLE);
                    m_rlNotBilled.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view){
        int viewId = view.getId();

        // A tag takes precedence over the view id. Any tagged view that reaches here must carry an
        // Integer, or the cast throws ClassCastException.
        Object tag = view.getTag();
        if(tag != null){
            viewId = (Integer)tag;
        }

        if(viewId == R.id.btnDetailFlat){
            setTabIndex(TAB_INDEX_FLAT);
            FAUtil.logEvent(FAUtil.EVENT_NAME_RATING_CONTENT_GANTRY);
        }else if(viewId == R.id.btnDetailHierachy){
            setTabIndex(TAB_INDEX_HIERACHY);
            FAUtil.logEvent(FAUtil.EVENT_NAME_RATING_CONTENT_ROUTE);
        }else if(viewId >= VIEW_TAG_CELL_INDEX_START && viewId <= VIEW_TAG_CELL_INDEX_END){
            int idx = viewId - VIEW_TAG_CELL_INDEX_START;
            // The index comes from the tag set in getGroupView. For example, tag 1002 selects
            // group 2, which must exist in the hierarchy list.
            DetailHierachyViewData itemData = m_alDetailHierachyData.get(idx);
            itemData.m_bShowDetail = !itemData.m_bShowDetail;
            if(itemData.m_bShowDetail) {
                m_exlvDetailHierachy.expandGroup(idx);
            }else{
                m_exlvDetailHierachy.collapseGroup(idx);
            }
            // Redraws the group rows so that getGroupView picks the arrow icon from the updated
            // m_bShowDetail.
            m_hierachyAdapter.notifyDataSetChanged();
        }else{
            // Clicks that are not tabs or group rows are left to the base fragment.
            super.onClick(view);
        }
    }

    @Override
    public void onActive() {
        super.onActive();
        // The same page-view name is logged by onHiddenChanged, so it is recorded on activation
        // and each time the fragment is shown again.
        FAUtil.logPageView("\u9580\u67b6\u660e\u7d30\u8207\u8d77\u8fc4\u8def\u5f91");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logged only when the fragment becomes visible, not when it is hidden.
        if(!hidden){
            FAUtil.logPageView("\u9580\u67b6\u660e\u7d30\u8207\u8d77\u8fc4\u8def\u5f91");
        }
    }

    /*************************************/
    /**     class for Gantry ListView     **/
    /************************************/
    class DetailFlatViewData {
        GantryData m_gantryData = null;
    }

    class DetailFlatViewHolder {
        TextView m_tvTitle = null,m_tvTime = null,m_tvAmount = null,m_tvDistance = null;
    }

    /**
     * Rows map one-to-one to m_alDetailFlatData. getItem and getItemId both just return the
     * position.
     */
    private class DetailFlatViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_alDetailFlatData.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View viewRes = convertView;
            DetailFlatViewHolder holder = null;
            // New rows are inflated once and keep their holder in the view tag. Recycled rows
            // reuse that holder instead of looking up the views again.
            if(viewRes == null){
                viewRes = View.inflate(getActivity(), R.layout.listview_cell_rating_content_flat, null);
                holder = new DetailFlatViewHolder();
                holder.m_tvTitle = (TextView)viewRes.findViewById(R.id.tvTitle);
                holder.m_tvTime = (TextView)viewRes.findViewById(R.id.tvTime);
                holder.m_tvAmount = (TextView)viewRes.findViewById(R.id.tvAmount);
                holder.m_tvDistance = (TextView)viewRes.findViewById(R.id.tvDistance);
                viewRes.setTag(holder);
            }else{
                holder = (DetailFlatViewHolder)viewRes.getTag();
            }

            DetailFlatViewData  data = m_alDetailFlatData.get(position);
            GantryData itemData = data.m_gantryData;
            holder.m_tvTitle.setText(itemData.getGantryName());
            holder.m_tvTime.setText(itemData.getTransTime());
            double distance = itemData.getGantryMile();
            // Distance and price are formatted to one decimal place by NumberUtil, and then their
            // unit strings are appended.
            holder.m_tvDistance.setText(String.format(Locale.getDefault(), "%s%s",
                    NumberUtil.formatDoubleToOneDecimal(distance),
                    getString(R.string.rating_content_distance_unit)));

            double amount = itemData.getPrice();
            holder.m_tvAmount.setText(String.format(Locale.getDefault(), "%s%s",
                    NumberUtil.formatDoubleToOneDecimal(amount),
                    getString(R.string.dollar_unit)));
            return viewRes;
        }
    }

    /*************************************/
    /**     class for Hierachy View     **/
    /************************************/
    class DetailHierachyViewData {
        /**
         * Mirrors whether the group is expanded. onClick toggles it, and getGroupView reads it to
         * choose the arrow icon.
         */
        boolean m_bShowDetail = false;
        RatingInfo m_ratingInfo = null;
    }

    class ExpandableListViewChildHolder{
    TextView m_tvTitle = null,m_tvTime = null,m_tvAmount = null,m_tvDistance = null;
}

    class ExpandableListViewGroupHolder{
        RelativeLayout m_rlRoot = null;
        TextView m_tvTitle = null,m_tvTime = null,m_tvAmount = null;
        ImageView m_ivArrow = null;
    }

    /**
     * Groups are the entries of m_alDetailHierachyData, and each group's children are the gantries
     * of its rating info.
     */
    class ExDetailHierachyViewAdapter extends BaseExpandableListAdapter {
        private View.OnClickListener m_listener = null;

        public ExDetailHierachyViewAdapter(View.OnClickListener listener){
            this.m_listener = listener;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return m_alDetailHierachyData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View viewRes = convertView;
            ExpandableListViewGroupHolder holder = null;
            if(viewRes == null){
                viewRes = View.inflate(getActivity(), R.layout.listview_cell_rating_content_hierachy_group, null);
                holder = new ExpandableListViewGroupHolder();
                holder.m_rlRoot = (RelativeLayout)viewRes.findViewById(R.id.rlRoot);
                holder.m_tvTitle = (TextView)viewRes.findViewById(R.id.tvHeaderInfo);
                holder.m_tvTime = (TextView)viewRes.findViewById(R.id.tvHeaderTime);
                holder.m_tvAmount = (TextView)viewRes.findViewById(R.id.tvHeaderAmount);
                holder.m_ivArrow = (ImageView)viewRes.findViewById(R.id.ivArrow);
                viewRes.setTag(holder);
            }else{
                holder = (ExpandableListViewGroupHolder)viewRes.getTag();
            }

            // The tag and listener are set again on every bind, because a recycled group view may
            // now show a different position.
            holder.m_rlRoot.setTag(VIEW_TAG_CELL_INDEX_START + groupPosition);
            holder.m_rlRoot.setOnClickListener(m_listener);

            DetailHierachyViewData itemData = m_alDetailHierachyData.get(groupPosition);
            RatingInfo info = itemData.m_ratingInfo;
            String headerInfo = String.format(Locale.getDefault(), getString(R.string.rating_content_gantry_info),
                    info.getBeginGantry(), info.getEndGantry());
            String headTime = String.format(Locale.getDefault(), getString(R.string.rating_content_gantry_time_info),
                    info.getBeginTime(), info.getEndTime());
            holder.m_tvTitle.setText(headerInfo);
            holder.m_tvTime.setText(headTime);
            double amt = info.getAmt();
            holder.m_tvAmount.setText(NumberUtil.formatDoubleToOneDecimal(amt));
            // The icon follows m_bShowDetail rather than the isExpanded argument.
            if (itemData.m_bShowDetail){
                holder.m_ivArrow.setImageResource(R.drawable.ic_collapse);
            }else{
                holder.m_ivArrow.setImageResource(R.drawable.ic_expand);
            }
            return viewRes;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            DetailHierachyViewData data = m_alDetailHierachyData.get(groupPosition);
            // The child count equals the gantry count, so childPosition in getChildView stays
            // within the range of getGantryByIdx.
            return data.m_ratingInfo.getGantryCnt();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child views do not use getChild. They read their gantry straight from the group's
            // rating info.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View viewRes = convertView;
            ExpandableListViewChildHolder holder = null;
            if(viewRes == null){
                viewRes = View.inflate(getActivity(), R.layout.listview_cell_rating_content_hierachy_child, null);
                holder = new ExpandableListViewChildHolder();
                holder.m_tvTitle = (TextView)viewRes.findViewById(R.id.tvTitle);
                holder.m_tvTime = (TextView)viewRes.findViewById(R.id.tvTime);
                holder.m_tvAmount = (TextView)viewRes.findViewById(R.id.tvAmount);
                holder.m_tvDistance = (TextView)viewRes.findViewById(R.id.tvDistance);
                viewRes.setTag(holder);
            }else{
                holder = (ExpandableListViewChildHolder)viewRes.getTag();
            }

            DetailHierachyViewData data = m_alDetailHierachyData.get(groupPosition);
            // Uses the same rating info that getChildrenCount counted, so index childPosition is
            // inside its gantry list.
            GantryData itemData = data.m_ratingInfo.getGantryByIdx(childPosition);
            holder.m_tvTitle.setText(itemData.getGantryName());
            holder.m_tvTime.setText(itemData.getTransTime());
            double distance = itemData.getGantryMile();
            holder.m_tvDistance.setText(String.format(Locale.getDefault(), "%s%s", NumberUtil.formatDoubleToOneDecimal(distance), getString(R.string.rating_content_distance_unit)));
            double amount = itemData.getPrice();
            holder.m_tvAmount.setText(String.format(Locale.getDefault(), "%s%s", NumberUtil.formatDoubleToOneDecimal(amount), getString(R.string.dollar_unit)));
            return viewRes;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected. Only group headers react, through their own click
            // listener.
            return false;
        }
    }
}
