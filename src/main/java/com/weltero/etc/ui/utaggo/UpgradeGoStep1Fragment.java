/*
 * Shows the vehicles passed in as a serialized list and lets the user tick them one at a time or
 * all at once, then hands the ticked ones to the second step. newInstance stores the list string
 * and title in the arguments, and onCreateView parses them into m_bindCarList, which the adapter,
 * the select-all handlers and the Next check all read and change. Every selection change runs the
 * same sequence: update the BindCarInfo flags, refresh the rows, resync the select-all checkbox
 * from the list, then enable or disable Next. Next builds a CarAndIDNo array of the selected cars
 * and opens UpgradeGoStep2Fragment with it and the title.
 */
package com.weltero.etc.ui.utaggo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BindCarInfo;
import com.weltero.etc.datatype.BindCarList;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

// 升級 UTag GO - 選擇您的車輛
public class UpgradeGoStep1Fragment extends BaseFragment
{
    /**
     * Argument keys, written in newInstance and read back in onCreateView.
     */
    private static final String BUNDLE_KEY_BIND_CAR_LIST = "BUNDLE_KEY_BIND_CAR_LIST";
    private static final String BUNDLE_KEY_TITLE         = "BUNDLE_KEY_TITLE";


    private ContentListViewAdapter m_adapter       = null;
    private Button                 m_btnNext       = null;

    private ImageButton            m_ibSelectAll   = null;
    /**
     * Parsed from the arguments in onCreateView and left null when no list string was given; the
     * adapter then reports zero rows and Next stays disabled.
     */
    private BindCarList            m_bindCarList   = null;
    /**
     * Tracks the select-all checkbox. A tap flips it, and checkIfAllSelected then overwrites it
     * with the list's own all-selected state.
     */
    private boolean                m_bSelectAll    = false;

    /**
     * Set in onCreateView only when arguments exist, from the title argument or else the step-1
     * string resource. It is passed on to step 2.
     */
    private String                 m_strTitle      = null;


    /**
     * A Bundle is created only when at least one string is non-empty, and it holds only the
     * non-empty ones. With both strings empty, the fragment gets no arguments. For example, ("",
     * "X") yields arguments that hold just the title key.
     */
    public static UpgradeGoStep1Fragment newInstance(String strBindCarList, String strTitle)
    {
        UpgradeGoStep1Fragment fragment = new UpgradeGoStep1Fragment();
        Bundle bundle = null;

        if (TextUtils.isEmpty(strBindCarList) == false || TextUtils.isEmpty(strTitle) == false) {
            bundle = new Bundle();
            if (TextUtils.isEmpty(strBindCarList) == false) {
                bundle.putString(BUNDLE_KEY_BIND_CAR_LIST, strBindCarList);
            }
            if (TextUtils.isEmpty(strTitle) == false) {
                bundle.putString(BUNDLE_KEY_TITLE, strTitle);
            }
        }

        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // Returns no view when restoring from saved state, so the layout, list and listeners are
        // set up only on a fresh creation.
        if (savedInstanceState != null) {
            return null;
        }

        Bundle bundle = getArguments();

        if (bundle != null) {
            String strBindCarList = bundle.getString(BUNDLE_KEY_BIND_CAR_LIST, "");
            if (TextUtils.isEmpty(strBindCarList) == false) {
                m_bindCarList = new BindCarList(strBindCarList);
            }

            String strTitle = bundle.getString(BUNDLE_KEY_TITLE, "");
            if (TextUtils.isEmpty(strTitle) == false) {
                m_strTitle = strTitle;
            } else {
                m_strTitle = getString(R.string.upgrade_go_step1_title);
            }
        }

        View view = inflater.inflate(R.layout.fragment_upgrade_go_step1, container, false);

        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(m_strTitle);

        // initLayout must run after m_bindCarList is parsed, because its final checkSelectStatus
        // decides whether Next starts enabled.
        initLayout(view);

        return view;
    }

    @Override
    public void onActive()
    {
        super.onActive();
        FAUtil.logPageView("\u8a3b\u518auTagGO_\u9078\u64c7\u8eca\u865f");
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Logs the same page view again whenever the fragment becomes visible after being hidden.
        if (!hidden) {
            FAUtil.logPageView("\u8a3b\u518auTagGO_\u9078\u64c7\u8eca\u865f");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both the checkbox icon and its label toggle select-all. The flag flips first and decides
        // which bulk action runs.
        if (id == R.id.ibSelectAll || id == R.id.tvSelectAll) {
            m_bSelectAll = !m_bSelectAll;
            if (m_bSelectAll) {
                doSelectAll();
            } else {
                doDeselectAll();
            }
        }
        else if (id == R.id.btnNext) {
            HomeActivity homeActivity = (HomeActivity)getActivity();
            if (homeActivity != null) {
                // Holds only the selected cars. Next is disabled while none are selected.
                CarAndIDNo[] reqData = getSelectedCarInfo();
                if (reqData != null) {
                    homeActivity.showFragment(UpgradeGoStep2Fragment.newInstance(reqData, m_strTitle));
                    FAUtil.logEvent(FAUtil.EVENT_NAME_UTAGGO_STEP1_NEXT_STEP);
                }
            }
        }
        else {
            // Any other id is left to BaseFragment's handler.
            super.onClick(view);
        }
    }

    private void initLayout(View view)
    {
        // init ListView
        m_adapter = new ContentListViewAdapter();

        ListView listView = (ListView)view.findViewById(R.id.lvContent);
        listView.setAdapter(m_adapter);

        // init "all selected" setting
        m_ibSelectAll = (ImageButton) view.findViewById(R.id.ibSelectAll);
        m_ibSelectAll.setOnClickListener(this);

        TextView tvSelectAll = (TextView) view.findViewById(R.id.tvSelectAll);
        tvSelectAll.setOnClickListener(this);

        // init "Next" setting
        m_btnNext = (Button)view.findViewById(R.id.btnNext);
        m_btnNext.setOnClickListener(this);

        // Sets Next's initial state from any cars already flagged as selected in the parsed list.
        checkSelectStatus();
    }

    private void doSelectAll()
    {
        // Sets the selected flag on every entry, whatever its bound or locked state.
        int nCarCount = m_bindCarList.getCarCount();
        for (int i = 0; i < nCarCount; i++) {
            BindCarInfo carInfo = m_bindCarList.getBindCarInfo(i);
            carInfo.setSelected(true);
        }

        m_adapter.notifyDataSetChanged();
        // Resyncs m_bSelectAll and the checkbox icon from the list rather than trusting the
        // toggled value.
        checkIfAllSelected();

        checkSelectStatus();
    }

    private void doDeselectAll()
    {
        // Clears the flag on every entry. Next then disables because the selected count drops to
        // zero.
        int nCarCount = m_bindCarList.getCarCount();
        for (int i = 0; i < nCarCount; i++) {
            BindCarInfo carInfo = m_bindCarList.getBindCarInfo(i);
            carInfo.setSelected(false);
        }

        m_adapter.notifyDataSetChanged();
        checkIfAllSelected();

        checkSelectStatus();
    }

    private void checkIfAllSelected()
    {
        // Reads the list's own state, so ticking every row by hand also turns the header checkbox
        // on, and unticking any row turns it off.
        m_bSelectAll = m_bindCarList.isAllCarSelected();
        m_ibSelectAll.setImageResource(m_bindCarList.isAllCarSelected() ? R.drawable.btn_checkbox_on : R.drawable.btn_checkbox_off);
    }

    /**
     * Swaps the background and text colour along with the enabled state, so a disabled Next looks
     * greyed out.
     */
    private void enableNext(boolean bEnable)
    {
        if (bEnable) {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_selector);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
        } else {
            m_btnNext.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
            m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
        }

        m_btnNext.setEnabled(bEnable);
    }

    private void checkSelectStatus()
    {
        // Next is enabled only when a list exists and at least one car in it is selected.
        enableNext( m_bindCarList != null && m_bindCarList.getSelectedCarCount() > 0 );
    }

    private CarAndIDNo[] getSelectedCarInfo()
    {
        // Sizes the array by the selected count and fills it in list order with each selected
        // car's plate and ID number. For example, cars A, B and C with A and C selected give the
        // two-element array [A, C]. The length depends on getSelectedCarCount matching the
        // isSelected flags counted in this loop.
        int nCarCount = m_bindCarList.getCarCount();
        CarAndIDNo[] arCarInfo = new CarAndIDNo[m_bindCarList.getSelectedCarCount()];
        int nIndex = 0;

        for (int i = 0; i < nCarCount; i++) {
            BindCarInfo carInfo = m_bindCarList.getBindCarInfo(i);
            if (carInfo.isSelected()) {
                arCarInfo[nIndex++] = new CarAndIDNo(carInfo.getCarNo(), carInfo.getIDNo());
            }
        }

        return arCarInfo;
    }


    /**
     * Rows map one-to-one to m_bindCarList indices; getItem and getItemId simply return the
     * position.
     */
    private class ContentListViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return m_bindCarList == null ? 0 : m_bindCarList.getCarCount();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                // A row view is inflated only when there is none to recycle. Its child views are
                // cached in a ViewHolder stored as the row's tag.
                convertView = View.inflate(getActivity(), R.layout.listview_cell_upgrade_go_step1, null);

                viewHolder = new ViewHolder();
                viewHolder.m_cvRoot   = (CardView)  convertView.findViewById(R.id.cvContent);
                viewHolder.m_tvCarNo  = (TextView)  convertView.findViewById(R.id.tvCarNo);
                viewHolder.m_ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
                viewHolder.m_tvStatus = (TextView)  convertView.findViewById(R.id.tvStatus);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // CardView
            viewHolder.m_cvRoot.setTag(position);
            // The listener is reattached on every bind and reads the position from the card's tag.
            // A recycled row therefore toggles the car it currently shows, not the one it was
            // first created for.
            viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nListViewIndex = (int)v.getTag();
                    BindCarInfo carInfo = m_bindCarList.getBindCarInfo(nListViewIndex);
                    // Toggles only this car, then refreshes rows, the select-all checkbox and Next
                    // in the same order as the bulk actions.
                    carInfo.setSelected(!carInfo.isSelected());

                    m_adapter.notifyDataSetChanged();

                    checkIfAllSelected();
                    checkSelectStatus();
                }
            });

            // car No.
            BindCarInfo carInfo = m_bindCarList.getBindCarInfo(position);

            String strStatus = "";
            // Defaults are the disabled checkbox icon, dark grey text and no status text. Bound
            // cars take precedence over locked ones, and only cars that are neither show an on/off
            // checkbox.
            int nStatusResId = R.drawable.check_box_diabled;
            int nColor = getResources().getColor(R.color.dark_gray_text_color);

            if (carInfo.isBind()) {
                strStatus = getString(R.string.upgrade_go_step1_car_is_bound);
                nColor = getResources().getColor(R.color.custom_grey);
            } else if (carInfo.isAccountLocked()) {
                strStatus = getString(R.string.upgrade_go_step1_car_is_locked);
                nColor = getResources().getColor(R.color.custom_grey);
            } else {
                if (carInfo.isSelected()) {
                    nStatusResId = R.drawable.btn_checkbox_on;
                } else {
                    nStatusResId = R.drawable.btn_checkbox_off;
                }
            }

            viewHolder.m_tvCarNo.setText(carInfo.getCarNo());
            viewHolder.m_tvCarNo.setTextColor(nColor);
            viewHolder.m_ivSelect.setImageResource(nStatusResId);
            viewHolder.m_tvStatus.setText(strStatus);
            viewHolder.m_tvStatus.setTextColor(nColor);

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView skips repeated findViewById lookups on recycled rows.
     */
    class ViewHolder {
        CardView  m_cvRoot    = null;
        ImageView m_ivSelect  = null;
        TextView  m_tvCarNo   = null;
        TextView  m_tvStatus  = null;
    }
}
