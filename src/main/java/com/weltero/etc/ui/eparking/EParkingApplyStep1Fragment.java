/*
 * First step of the e-parking application: it lists the cars held by CarInfoManager, lets the user
 * select one, and on Next sends a qualification check for that car. Tapping the header instead
 * opens EParkingApplyResendFragment under the same title. A blacklisted car gets a dialog offering
 * to dial customer service, and no request is sent. When the WS_CMD_VERIFY_EPARKING_QUALIFICATION
 * reply reports the car as available, onDataRecovery stores the info in CommonDataManager and
 * shows EParkingApplyStep2Fragment. Leaving with the back key clears that stored info.
 */
package com.weltero.etc.ui.eparking;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class EParkingApplyStep1Fragment extends BaseFragment
{
    /**
     * Argument key for the navigation-bar title; getTitle falls back to a string resource when it
     * is missing or empty.
     */
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    private ContentListViewAdapter m_adapter = null;
    /**
     * The selected position, which doubles as a CarInfoManager car index; it starts at the first
     * car and is saved with setCarSelIndex only after the blacklist check passes.
     */
    private int    m_iSelIdx = 0;
    private String m_strTitle = null;

    /**
     * Cancel button of the blacklist alert: it only dismisses the dialog and logs the choice.
     */
    protected DialogInterface.OnClickListener blacklistCancelClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP2_BLACKLIST_CANCEL);
        }
    };

    /**
     * The other button of the blacklist alert: it dismisses the dialog, opens the dialer with the
     * contact-us number and logs the choice.
     */
    protected DialogInterface.OnClickListener blacklistCallServiceClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            // ACTION_DIAL only prefills the number in the dialer and does not place the call, so
            // no call permission is involved.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
            startActivity(phoneIntent);
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP2_BLACKLIST_CALL_SERVICE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        // A restored instance builds no view, so m_adapter is never created.
        if (savedInstanceState != null)
        {
            return null;
        }

        m_strTitle = getTitle();

        View view = inflater.inflate(R.layout.fragment_eparking_apply_step1, container, false);
        initNavBar(view);
        setNavBarTitle(m_strTitle);
        setNavBarLeftFunc(FUNC_ID_BACK);
        initLayout(view);

        return view;
    }

    private void initLayout(View root)
    {
        // ---------------------------------------------------------------------------------
        // init button
        // ---------------------------------------------------------------------------------
        RelativeLayout rlHeader = root.findViewById(R.id.rlHeader);
        // Header taps reach onClick, which opens the resend screen.
        rlHeader.setOnClickListener(this);

        Button btnNext = root.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        // ---------------------------------------------------------------------------------
        // init listview
        // ---------------------------------------------------------------------------------
        m_adapter = new ContentListViewAdapter();

        ListView lvContent = root.findViewById(R.id.lvContent);
        lvContent.setAdapter(m_adapter);
    }

    private String getTitle()
    {
        String strTitle  = null;
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            strTitle = arguments.getString(BUNDLE_KEY_TITLE, null);
        }

        if (TextUtils.isEmpty(strTitle) == true)
        {
            strTitle = getString(R.string.eparking_apply_step1_title);
        }

        return strTitle;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btnNext)
        {
            // A null car ends the tap with no request and no analytics event.
            CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(m_iSelIdx);
            if (carInfo == null)
            {
                return;
            }

            // check blacklist
            if (carInfo.isInBlackList() == true)
            {
                AlertDialogUtil.showAlertDialog(getActivity()
                        , getString(R.string.eparking_apply_step2_blacklist_msg)
                        , blacklistCallServiceClick
                        , getString(R.string.eparking_apply_step2_blacklist_call_service)
                        , blacklistCancelClick
                        , getString(R.string.eparking_apply_step2_blacklist_cancel)
                );
                return;
            }

            // Only a car that passed the blacklist check is recorded as the selection.
            CarInfoManager.getInstance().setCarSelIndex(m_iSelIdx);

            String strToken    = null;
            String strEmailID  = "";
            // A logged-in user with a linked car sends the account's smart token and account ID;
            // anyone else sends the car's request token with an empty email ID.
            if ((LoginManager.getInstance().isUserLogin() == true) && (carInfo.isLink() == true))
            {
                strToken   = LoginManager.getInstance().getUserSmartToken();
                strEmailID = LoginManager.getInstance().getUserAccountID();
            }
            else
            {
                strToken = carInfo.getReqToken();
            }

            // The reply is handled in onDataRecovery under the
            // WS_CMD_VERIFY_EPARKING_QUALIFICATION command.
            reqSendVerifyEParkingQualification(strToken, strEmailID, carInfo.getCarNo(), carInfo.getIDNo());

            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP2_NEXT);
            return;
        }
        else if (id == R.id.rlHeader)
        {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null)
            {
                FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP2_RESEND_EMAIL);

                Bundle bundle = new Bundle();
                // Passing m_strTitle makes the resend screen show this screen's title instead of
                // its own default.
                bundle.putString(EParkingApplyResendFragment.BUNDLE_KEY_TITLE, m_strTitle);;
                activity.showFragment(EParkingApplyResendFragment.instantiate(activity, EParkingApplyResendFragment.class.getName(), bundle));
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onActive()
    {
        super.onActive();

        FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9078\u64c7\u7533\u8acb\u8eca\u8f1b");
    }

    @Override
    public boolean onProceedWithBackKey()
    {
        // Drops any application info stored when step 2 was opened, then returns true.
        CommonDataManager.getInstance().setEParkingApplyInfo(null);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean bHidden)
    {
        super.onHiddenChanged(bHidden);

        if (bHidden == false)
        {
            FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9078\u64c7\u7533\u8acb\u8eca\u8f1b");
        }
    }

    private class ContentListViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Positions map one-to-one onto CarInfoManager indexes, so the list shows every car
            // the manager holds.
            return CarInfoManager.getInstance().getCarCount();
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
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;
            ViewHolder viewHolder;
            if (convertView == null)
            {
                view = View.inflate(getActivity(), R.layout.listview_cell_eparking_apply_step1, null);
                viewHolder = new ViewHolder();
                viewHolder.m_cvRoot  = view.findViewById(R.id.cvContent);
                viewHolder.m_tvCarNo = view.findViewById(R.id.tvCarNo);
                viewHolder.m_ivSelect = view.findViewById(R.id.ivSelect);

                view.setTag(viewHolder);
            }
            else
            {
                view  = convertView;
                viewHolder = (ViewHolder)view.getTag();
            }

            // The listener is set on every bind so that a recycled cell selects its current
            // position.
            viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_iSelIdx = position;
                    m_adapter.notifyDataSetChanged();
                }
            });

            CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(position);
            viewHolder.m_tvCarNo.setText(carInfo.getCarNo());

            // Exactly one row, the one at m_iSelIdx, gets the selected icon; if the index is past
            // the end, no row shows it.
            if (m_iSelIdx == position)
            {
                viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_select);
            }
            else
            {
                viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_deselect);
            }

            return view;
        }
    }

    class ViewHolder
    {
        CardView m_cvRoot  = null;
        TextView m_tvCarNo = null;
        ImageView m_ivSelect = null;
    }

    /**
     * Runs only after BaseFragment accepts the reply. A RtCode other than "0000" shows RtMsg and
     * stops processing.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        if (super.onDataRecovery(recoveryData) == false)
        {
            return false;
        }

        // --------------------------------------------------------------------------------------------------------------------
        // error handling
        // --------------------------------------------------------------------------------------------------------------------
        if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_VERIFY_EPARKING_QUALIFICATION") == 0)
        {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg  = recoveryData.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("0000") != 0)
            {
                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);
                return true;
            }

            JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
            if (jsonContent != null)
            {
                EParkingApplyInfo info = new EParkingApplyInfo(jsonContent);

                // An available result stores the info and opens step 2 if the activity still
                // exists. Otherwise the fail title and description are shown with defaultClick,
                // and nothing is stored.
                if (info.isAvaiable())
                {
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null)
                    {
                        CommonDataManager.getInstance().setEParkingApplyInfo(info);

                        Bundle bundle = new Bundle();
                        // This literal has the same value as BUNDLE_KEY_TITLE.
                        bundle.putString("BUNDLE_KEY_TITLE", m_strTitle);
                        activity.showFragment(EParkingApplyStep2Fragment.instantiate(activity, EParkingApplyStep2Fragment.class.getName(), bundle));
                    }
                }
                else
                {
                    AlertDialogUtil.showAlertDialog(getActivity(), info.getFailTitle(), info.getFailDescription(), defaultClick);
                }
            }
        }
        return true;
    }
}
