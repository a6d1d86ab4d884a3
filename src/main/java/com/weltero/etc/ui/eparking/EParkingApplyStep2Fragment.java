/*
 * Second step of the e-parking application: it lists the banks held in the shared
 * EParkingApplyInfo, lets the user pick one, and moves on to the terms step. initLayout takes the
 * apply info from CommonDataManager, and the adapter, the click handlers and both analytics
 * methods read that same object, so it must be set before any of them runs. Tapping a card stores
 * its position in m_iSelIdx and redraws the list. Next writes that index back into the apply info
 * before opening EParkingApplyStep3Fragment, which reads the selected bank from it, and an account
 * status of "02" puts a confirmation dialog in front of that move.
 */
package com.weltero.etc.ui.eparking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BankConfig;
import com.weltero.etc.datatype.BankInfo;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.manager.BankConfigManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Locale;

public class EParkingApplyStep2Fragment extends BaseFragment {

	public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
	
	private Context mContext = null;

	private ContentListViewAdapter m_adapter = null;
	private EParkingApplyInfo m_applyInfo = null;
	/**
	 * Index of the chosen bank row; starting at 0 means the first bank shows as selected until the
	 * user taps another one.
	 */
	private int m_iSelIdx = 0;
	private String m_strTitle = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
							 Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		// When the fragment is recreated from saved state it builds no view and skips initLayout,
		// so m_applyInfo and the adapter stay null in that case.
		if (savedInstanceState != null) {
			return null;
		}
		
		m_strTitle = getTitle();
		View view = inflater.inflate(R.layout.fragment_eparking_apply_step2, container, false);
		initNavBar(view);
		setNavBarTitle(m_strTitle);
		setNavBarLeftFunc(FUNC_ID_BACK);
		initLayout(view);
		return view;
	}

	private void initLayout(View view) {
		m_applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
		Button btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		m_adapter = new ContentListViewAdapter();
		ListView lv = (ListView) view.findViewById(R.id.lvContent);
		lv.setAdapter(m_adapter);
	}

	/**
	 * Uses the title passed in the arguments when it is present and non-empty, otherwise the
	 * default step 2 title; toNextStep passes the result on, so step 3 shows the same heading.
	 */
	private String getTitle() {
		String strTitle = null;
		Bundle args = getArguments();
		if (args != null) {
			strTitle = args.getString(BUNDLE_KEY_TITLE, null);
		}
		
		if (TextUtils.isEmpty(strTitle)) {
			strTitle = getString(R.string.eparking_apply_step2_title);
		}
		return strTitle;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnNext) {
			// Status "02" (compared case-insensitively) must be confirmed in a dialog whose
			// proceed button reaches toNextStep through proceedClick, and whose cancel button uses
			// the base defaultClick; any other status advances at once.
			if (m_applyInfo.getAccountStatus().compareToIgnoreCase("02") == 0) {
				AlertDialogUtil.showAlertDialog(getActivity(),
						getString(R.string.eparking_apply_step2_status_change_title),
						getString(R.string.eparking_apply_step2_status_change_msg),
						proceedClick, getString(R.string.eparking_apply_step2_proceed),
						defaultClick, getString(R.string.eparking_apply_step2_cancel));
			} else {
				toNextStep();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onActive() {
		super.onActive();
		FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9078\u64c7\u9280\u884c");
		recordFAFunnelEvent();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9078\u64c7\u9280\u884c");
			recordFAFunnelEvent();
		}
	}

	private void toNextStep() {
		// Without an attached HomeActivity nothing happens: no index is stored and no event is
		// logged.
		HomeActivity activity = (HomeActivity) getActivity();
		if (activity != null) {
			// The selection must be stored before step 3 is created, because step 3's initWebView
			// and recordFAEvent below both read the chosen bank through getSelBankInfo.
			m_applyInfo.setSelBankIdx(m_iSelIdx);
			Bundle args = new Bundle();
			args.putString(EParkingApplyStep3Fragment.BUNDLE_KEY_TITLE, m_strTitle);
			activity.showFragment(EParkingApplyStep3Fragment.
					instantiate(activity, EParkingApplyStep3Fragment.
							class.getName(), args));
			recordFAEvent();
		}
	}
	
	private void recordFAFunnelEvent() {
		String strApplyType = null;
		String status = m_applyInfo.getAccountStatus();
		// Status "01" maps to "EPK", and "00" or "02" map to "EPK+ACL"; any other status leaves
		// the type null and it is passed on as is. The event is logged only if packEpkEventBundle
		// returns a bundle, and the bank ID is null here, unlike in step 3's funnel event.
		if (status.compareToIgnoreCase("01") == 0) {
			strApplyType = "EPK";
		} else if (status.compareToIgnoreCase("00") == 0 || 
				status.compareToIgnoreCase("02") == 0) {
			strApplyType = "EPK+ACL";
		}
		
		Bundle bundleEvent = FAUtil.packEpkEventBundle(strApplyType, null);
		if (bundleEvent != null) {
			FAUtil.logEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9078\u64c7\u9280\u884c_\u700f\u89bd", bundleEvent);
		}
	}
	
	private void recordFAEvent() {
		String strApplyType = null;
		String status = m_applyInfo.getAccountStatus();
		// Same status mapping as the funnel event, but with a trailing "+"; a status outside "00",
		// "01" and "02" leaves the type null, and no event is logged.
		if (status.compareToIgnoreCase("01") == 0) {
			strApplyType = "EPK+";
		} else if (status.compareToIgnoreCase("00") == 0 || 
				status.compareToIgnoreCase("02") == 0) {
			strApplyType = "EPK+ACL+";
		}
		
		if (!TextUtils.isEmpty(strApplyType)) {
			// Append apply type and bank ID to the third part of the event name
			String[] eventName = FAUtil.EVENT_NAME_EPK_STEP3.clone();
			eventName[2] = String.format(Locale.getDefault(), "%s_%s%s", eventName[2],
					strApplyType, m_applyInfo.getSelBankInfo().getBankID());
			FAUtil.logEvent(eventName);
		}
	}

	/*==========================================================================
	 * 產生銀行選擇ListView的class
	 *==========================================================================*/
	private class ContentListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Shows no rows until initLayout has loaded the apply info.
			return (m_applyInfo == null) ? 0 : m_applyInfo.getBankCount();
		}

		@Override
		public Object getItem(int iPosition) {
			// The position serves as both the item and its id; rows are looked up by index in
			// m_applyInfo.
			return iPosition;
		}

		@Override
		public long getItemId(int iPosition) {
			return iPosition;
		}

		@Override
		public View getView(final int position, View cellConvertView, 
				ViewGroup cellParentView) {
			ViewHolder viewHolder = null;
			final View rView;
			// A new cell is inflated and its views are cached in a ViewHolder tag only when there
			// is no recycled view to reuse.
			if (cellConvertView == null) {
				rView = View.inflate(getActivity(), 
						R.layout.listview_cell_eparking_apply_step2, null);
				viewHolder = new ViewHolder();
				viewHolder.m_cvRoot = (CardView) rView.findViewById(R.id.cvContent);
				viewHolder.m_ivLogo = (ImageView) rView.findViewById(R.id.ivLogo);
				viewHolder.m_tvBankName = (TextView) rView.findViewById(R.id.tvBank);
				viewHolder.m_ivSelect = (ImageView) rView.findViewById(R.id.ivSelect);
				viewHolder.m_tvPromotion = (TextView) rView.findViewById(R.id.tvPromotion);
				rView.setTag(viewHolder);
			} else {
				rView = cellConvertView;
				viewHolder = (ViewHolder) rView.getTag();
			}

			// The listener is set again on every bind so that a recycled card reports its current
			// position, not the one it was first built for. Tapping redraws every row, so only the
			// new index shows the selected icon.
			viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_iSelIdx = position;
					m_adapter.notifyDataSetChanged();
				}
			});
			
			BankInfo bankInfo = m_applyInfo.getBankInfo(position);
			String strPromotion = bankInfo.getBankPromotion();
			// An empty promotion text is replaced by the "no promotion" string, so the cell never
			// shows a blank promotion.
			if (TextUtils.isEmpty(strPromotion)) {
				strPromotion = getString(R.string.eparking_apply_step2_no_promotion);
			}
			viewHolder.m_tvBankName.setText(bankInfo.getBankName());
			viewHolder.m_tvPromotion.setText(strPromotion);
			BankConfig bankConfig = BankConfigManager.getInstance().getBankConfigByID(bankInfo.getBankID());
			// With no config for this bank ID, the logo is cleared.
			if (bankConfig != null) {
				viewHolder.m_ivLogo.setImageResource(bankConfig.getIconResID());
			} else {
				viewHolder.m_ivLogo.setImageDrawable(null);
			}
			// Exactly one row, the one matching m_iSelIdx, gets the selected icon; each bind sets
			// one of the two icons, so recycled cells never keep a stale one.
			if (m_iSelIdx == position) {
				viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_select);
			} else {
				viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_deselect);
			}

			return rView;
		}
		
	}
	/**
	 * Holds a cell's views in the row's tag so that findViewById runs only when a cell is first
	 * inflated.
	 */
	class ViewHolder {
		CardView m_cvRoot = null;
		ImageView m_ivLogo = null;
		ImageView m_ivSelect = null;
		TextView m_tvBankName = null;
		TextView m_tvPromotion = null;
	}
	
	/*==========================================================================
	 * 處理更新結果的Handler
	 *==========================================================================*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog first. A what of 0 goes through the same status-"02"
			// check as the Next button, and any other value shows the update-failure alert.
			closeProgressDlg();
			if (msg.what == 0) {
				if (m_applyInfo.getAccountStatus().compareToIgnoreCase("02") == 0) {
					AlertDialogUtil.showAlertDialog(getActivity(),
							getString(R.string.eparking_apply_step2_status_change_title),
							getString(R.string.eparking_apply_step2_status_change_msg),
							proceedClick, getString(R.string.eparking_apply_step2_proceed),
							defaultClick, getString(R.string.eparking_apply_step2_cancel));
				} else {
					toNextStep();
				}
			} else {
				AlertDialogUtil.showAlertDialog(getActivity(),
						getString(R.string.eparking_apply_step2_update_fail));
			}
		}
	};

	private DialogInterface.OnClickListener proceedClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the status dialog before advancing so that it does not stay on screen over
			// step 3.
			dialog.dismiss();
			toNextStep();
		}
	};
}
