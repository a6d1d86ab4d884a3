/*
 * Shows one balance record for one car as a list: the nav-bar title is built from the record's
 * date and the car number, and on each activation the record's credit list and four debit lists
 * are flattened into ViewData rows that BalanceDetailAdapter renders in a ListView. m_alViewData
 * is the shared state: parseViewData rewrites it and notifies the adapter, and getView reads it by
 * position. parseViewData uses m_adapter, so onCreateView, which calls initLayout, must run before
 * onActive. Each row uses one of two cell parts, a credit-style part (name and amount) or a
 * debit-style part (group title, date, bill number, fee, amount).
 */
package com.weltero.etc.ui.balancedetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BalanceCreditRecord;
import com.weltero.etc.datatype.BalanceDebitRecord;
import com.weltero.etc.datatype.BalanceRecord;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BalanceDetailFragment extends BaseFragment {

	/**
	 * Set only by newInstance or setBalanceRecord; getTitle and parseViewData read it without a
	 * null check.
	 */
	private BalanceRecord m_balanceRecord = null;
	private CarInfo m_carInfo = null;
	/**
	 * Created in initLayout; parseViewData calls notifyDataSetChanged on it, so it must exist
	 * before the first onActive.
	 */
	private BalanceDetailAdapter m_adapter = null;
	/**
	 * Rows in display order, read by position in the adapter; emptied and refilled by every
	 * parseViewData call.
	 */
	private ArrayList<ViewData> m_alViewData = new ArrayList<BalanceDetailFragment.ViewData>();
	
	
	/**
	 * The record and the car shown are kept only in fields, not in the fragment arguments.
	 */
	public static BalanceDetailFragment newInstance(BalanceRecord i_balanceRecord, CarInfo i_carInfo) {
		BalanceDetailFragment fragment = new BalanceDetailFragment();
		fragment.setBalanceRecord(i_balanceRecord);
		fragment.m_carInfo = i_carInfo;
		return fragment;
	}
	
	public void setBalanceRecord(BalanceRecord i_balanceRecord) {
		m_balanceRecord = i_balanceRecord;
	}
	
	
	
	/*******************************************
	 * override method
	 ******************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		
		// When saved state is present no view is built; the record and car are held only in
		// fields, which a fragment recreated from saved state would not have, and getTitle would
		// then dereference them.
		if (savedInstanceState != null) {
			return null;
		}
		
		View contentView = inflater.inflate(R.layout.fragment_balance_detail, container, false);
		
		initNavBar(contentView);
		setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
		setNavBarTitle(getTitle());
		
		// This creates m_adapter, which parseViewData later notifies.
		initLayout(contentView);
		
		return contentView;
	}
	
	@Override
	public void onActive() {
		super.onActive();
		
		// The rows are rebuilt from m_balanceRecord on every activation, not once at view
		// creation.
		parseViewData();
		
		FAUtil.logPageView("\u5132\u503c\u53ca\u6263\u6b3e\u660e\u7d30");
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (hidden == false) {
			FAUtil.logPageView("\u5132\u503c\u53ca\u6263\u6b3e\u660e\u7d30");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
		
		super.onClick(v);
	}
	
	/*******************************************
	 * init
	 ******************************************/
	/** 取得 title，例如：以 10/12 星期一的車號為 ABC-1234 來計算，會呈現「10/12 (一) ABC-1234」(依 i18n，不一定會是中文) */
	private String getTitle() {
		String strDateYMD = m_balanceRecord.getBalanceDate();
		// Assumes both the car and m_balanceRecord are non-null.
		return String.format(Locale.getDefault(), getString(R.string.balance_detail_title), formatDateMDW(strDateYMD), m_carInfo.getCarNo());
	}
	
	/** 把日期字串轉成 "日期 (星期)" 顯示 (依 i18n，不一定會是中文) */
	private String formatDateMDW(String i_strDateYMD) {
		// If the date string does not parse, the raw string is shown as given instead of the "date
		// (weekday)" form.
		Calendar clDate = CalendarUtil.stringToCalendar(i_strDateYMD, CalendarUtil.DATE_TYPE_YMD);
		return (clDate != null ? String.format(Locale.getDefault(), "%s (%s)", 
				CalendarUtil.calendarToString(clDate, CalendarUtil.DATE_TYPE_MD_SLASH), 
				CalendarUtil.calendarToDayOfWeek(clDate)) : i_strDateYMD);
	}
	
	private void initLayout(View containerView) {
		m_adapter = new BalanceDetailAdapter();
		ListView listView = (ListView) containerView.findViewById(R.id.lvContent);
		listView.setAdapter(m_adapter);
	}
	
	
	
	/*******************************************
	 * view data
	 ******************************************/
	private void parseViewData() {
		LogUtil.log(m_balanceRecord.toString());
		
		// Clearing first keeps a second activation from appending a duplicate set of rows.
		m_alViewData.clear();
		
		// 1. 儲值
		ArrayList<BalanceCreditRecord> alBCR = m_balanceRecord.getCreditList();
		for (int i = 0; i < alBCR.size(); i++) {
			BalanceCreditRecord bcr = alBCR.get(i);
			ViewData vd = new ViewData();
			vd.m_bUseCreditLayout = true;
			// section
			if (i == 0) {
				vd.m_strSectionTitle = getString(R.string.balance_detail_credit_label);
			}
			
			// name
			if (bcr.isType1() || bcr.isType2()) {
				vd.m_strDisplayName = bcr.getProviderName();
			} else if (bcr.isType8()) {
				vd.m_strDisplayName = getString(R.string.balance_detail_credit_type8);
			} else if (bcr.isType10()) {
				vd.m_strDisplayName = getString(R.string.balance_detail_credit_type10);
			} else if (bcr.isType35()) {
				// A null or empty form number is passed as "" so the format string never receives
				// null.
				vd.m_strDisplayName = String.format(Locale.getDefault(), getString(R.string.balance_detail_credit_type35), TextUtils.isEmpty(bcr.getTxFormNo()) ? "" : bcr.getTxFormNo());
			}
			
			// amount
			vd.m_iAmount = bcr.getCreditAmount();
			
			m_alViewData.add(vd);
		}
		
		// One flag is shared by all four debit loops, so only the first debit row overall gets the
		// debit header. Example: no type 28 rows and two type 19 rows gives the first type 19 row
		// both its group title and the debit header; the first daily-toll row then gets its group
		// title only.
		boolean bSetSectionTitleLabel = true;
		
		// 2. 扣款
		// 2-1. type 28
		ArrayList<BalanceDebitRecord> alBDR28 = m_balanceRecord.getDebitListOfType28();
		for (int i = 0; i < alBDR28.size(); i++) {
			BalanceDebitRecord bdr = alBDR28.get(i);
			ViewData vd = new ViewData();
			vd.m_bUseCreditLayout = false;
			// group
			if (i == 0) {
				vd.m_strGroupTitle = getString(R.string.balance_detail_debit_express_letter);
			}
			// section
			if (bSetSectionTitleLabel) { 
				vd.m_strSectionTitle = getString(R.string.balance_detail_debit_label);
				bSetSectionTitleLabel = false;
			}
			// Start and end arrive as timestamps and are turned into slash dates here, before
			// getDisplayDate joins them.
			String strDebitDateStart = CalendarUtil.stringToFormatString(bdr.getStartDate(), CalendarUtil.DATE_TYPE_TIMESTAMP, CalendarUtil.DATE_TYPE_YMD_SLASH);
			String strDebitDateEnd = CalendarUtil.stringToFormatString(bdr.getEndDate(), CalendarUtil.DATE_TYPE_TIMESTAMP, CalendarUtil.DATE_TYPE_YMD_SLASH);
			
			// amount
			vd.m_iAmount = bdr.getDebitAmount();
			// handle fee
			vd.m_iHandleFee = bdr.getDebitHandlingFee();
			// display date
			vd.m_strDebitDateStart = getDisplayDate(strDebitDateStart, strDebitDateEnd);
			// display tx number
			vd.m_strTxNumber = String.format(Locale.getDefault(), getString(R.string.balance_detail_debit_tx_no), bdr.getTxNumber());
			// show handle fee
			vd.m_bShowHandleFee = true;
			
			m_alViewData.add(vd);
		}
		
		// 2-2. type 19
		ArrayList<BalanceDebitRecord> alBDR19 = m_balanceRecord.getDebitListOfType19();
		for (int i = 0; i < alBDR19.size(); i++) {
			BalanceDebitRecord bdr = alBDR19.get(i);
			ViewData vd = new ViewData();
			vd.m_bUseCreditLayout = false;
			// group
			if (i == 0) {
				vd.m_strGroupTitle = getString(R.string.balance_detail_debit_regular_letter);
			}
			// section
			if (bSetSectionTitleLabel) { 
				vd.m_strSectionTitle = getString(R.string.balance_detail_debit_label);
				bSetSectionTitleLabel = false;
			}
			String strDebitDateStart = CalendarUtil.stringToFormatString(bdr.getStartDate(), CalendarUtil.DATE_TYPE_TIMESTAMP, CalendarUtil.DATE_TYPE_YMD_SLASH);
			String strDebitDateEnd = CalendarUtil.stringToFormatString(bdr.getEndDate(), CalendarUtil.DATE_TYPE_TIMESTAMP, CalendarUtil.DATE_TYPE_YMD_SLASH);
			
			// amount
			vd.m_iAmount = bdr.getDebitAmount();
			// display date
			vd.m_strDebitDateStart = getDisplayDate(strDebitDateStart, strDebitDateEnd);
			// display tx number
			vd.m_strTxNumber = String.format(Locale.getDefault(), getString(R.string.balance_detail_debit_tx_no), bdr.getTxNumber());
			
			m_alViewData.add(vd);
		}
		
		// 2-3. 日常通行費
		ArrayList<BalanceDebitRecord> alBDR = m_balanceRecord.getDebitListOfType11_12_27();
		for (int i = 0; i < alBDR.size(); i++) {
			BalanceDebitRecord bdr = alBDR.get(i);
			ViewData vd = new ViewData();
			vd.m_bUseCreditLayout = false;
			// group
			if (i == 0) {
				vd.m_strGroupTitle = getString(R.string.balance_detail_debit_daily_toll_fee);
			}
			// section
			if (bSetSectionTitleLabel) { 
				vd.m_strSectionTitle = getString(R.string.balance_detail_debit_label);
				bSetSectionTitleLabel = false;
			}
			// amount
			vd.m_iAmount = bdr.getDebitAmount();
			// display date
			vd.m_strDebitDateStart = bdr.getTxTime();
			
			m_alViewData.add(vd);
		}
		
		// 2-4. type 3, 9, 24, 29 (以儲值的 layout 顯示)
		alBDR = m_balanceRecord.getDebitListOfType3_9_24_29();
		for (int i = 0; i < alBDR.size(); i++) {
			BalanceDebitRecord bdr = alBDR.get(i);
			ViewData vd = new ViewData();
			vd.m_bUseCreditLayout = true;
			// name
			if (bdr.isType3()) {
				vd.m_strDisplayName = getString(R.string.balance_detail_debit_type3);
			} else if (bdr.isType9()) {
				vd.m_strDisplayName = getString(R.string.balance_detail_debit_type9);
			} else if (bdr.isType24()) {
				vd.m_strDisplayName = getString(R.string.balance_detail_debit_type24);
			} else if (bdr.isType29()) {
				vd.m_strDisplayName = getString(R.string.balance_detail_debit_type29);
			}
			// section
			if (bSetSectionTitleLabel) { 
				vd.m_strSectionTitle = getString(R.string.balance_detail_debit_label);
				bSetSectionTitleLabel = false;
			}
			// amount
			vd.m_iAmount = bdr.getDebitAmount();
			
			m_alViewData.add(vd);
		}
		
		// Tells the ListView to redraw from the rebuilt m_alViewData.
		m_adapter.notifyDataSetChanged();
	}
	
	/** 依 i18n 取得時間，例如："1999/12/10 - 1999/12/31" */
	private String getDisplayDate(String i_strDateStart, String i_strDateEnd) {
		// Both dates give "start - end"; only a start gives the start alone; an end without a
		// start, or neither, gives "".
		if (!TextUtils.isEmpty(i_strDateStart) && !TextUtils.isEmpty(i_strDateEnd)) {
			return String.format(Locale.getDefault(), "%s - %s", formatDateYMD(i_strDateStart), formatDateYMD(i_strDateEnd));
		} else if (!TextUtils.isEmpty(i_strDateStart)) {
			return formatDateYMD(i_strDateStart);
		}
		return "";
	}
	
	private String formatDateYMD(String i_strDateYMD) {
		// Falls back to the input text when it does not parse as a plain date.
		Calendar clDate = CalendarUtil.stringToCalendar(i_strDateYMD, CalendarUtil.DATE_TYPE_YMD);
		return (clDate != null ? CalendarUtil.calendarToString(clDate, CalendarUtil.DATE_TYPE_YMD_SLASH) : i_strDateYMD);
	}
	
	
	
	/*******************************************
	 * sub classes
	 ******************************************/
	class ViewData {
		/** 群組名稱 */
		String m_strGroupTitle = null;
		/** section */
		String m_strSectionTitle = null;
		String m_strDisplayName = null;
		/**
		 * Shown as a plain integer through string concatenation, with no grouping or currency
		 * sign.
		 */
		int m_iAmount = 0;
		/** 是否以儲值的 layout 顯示 */
		boolean m_bUseCreditLayout = true;
		/** 扣款的日期或時間 */
		String m_strDebitDateStart = null;
		/** 如果有結束時間才顯示 */
		String m_strDebitDateEnd = null;
		/** 交易號碼，只有 type 28 及 type 19 有 */
		String m_strTxNumber = null;
		/** 是否顯示手續費，只有 type 28 有 */
		boolean m_bShowHandleFee = false;
		/** type 28 的手續費 */
		int m_iHandleFee = 0;
	}
	
	/**
	 * Caches the cell's child views on the cell through setTag so recycled cells skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView m_tvSectionTitle = null;
		RelativeLayout m_rlDebit = null;
		RelativeLayout m_rlDebitTitle = null;
		TextView m_tvDebitTitle = null;
		TextView m_tvDebitAmount = null;
		TextView m_tvDebitDate = null;
		TextView m_tvDebitBillNo = null;
		TextView m_tvDebitFee = null;
		RelativeLayout m_rlCredit = null;
		TextView m_tvCreditTitle = null;
		TextView m_tvCreditAmount = null;
	}
	
	private class BalanceDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows m_alViewData directly, so it stays in step with parseViewData
			// after notifyDataSetChanged.
			return (m_alViewData == null ? 0 : m_alViewData.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ViewData, so callers of getItem cannot reach
			// row data through it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			
			if (convertView == null) {
				// Inflated with the application context and no parent; the holder is attached once
				// and reused for every later bind of this cell.
				convertView = View.inflate(getApplicationContext(), R.layout.listview_cell_balance_detail, null);
				vh = new ViewHolder();
				
				vh.m_tvSectionTitle = (TextView) convertView.findViewById(R.id.tvSectionTitle);
				
				vh.m_rlCredit = (RelativeLayout) convertView.findViewById(R.id.rlCreditRoot);
				vh.m_tvCreditTitle = (TextView) convertView.findViewById(R.id.tvCreditTitle);
				vh.m_tvCreditAmount = (TextView) convertView.findViewById(R.id.tvCreditAmount);
				
				vh.m_rlDebit = (RelativeLayout) convertView.findViewById(R.id.rlDebitRoot);
				vh.m_rlDebitTitle = (RelativeLayout) convertView.findViewById(R.id.rlDebitTitle);
				vh.m_tvDebitTitle = (TextView) convertView.findViewById(R.id.tvDebitTitle);
				vh.m_tvDebitAmount = (TextView) convertView.findViewById(R.id.tvDebitAmount);
				vh.m_tvDebitDate = (TextView) convertView.findViewById(R.id.tvDebitDate);
				vh.m_tvDebitBillNo = (TextView) convertView.findViewById(R.id.tvDebitBillNo);
				vh.m_tvDebitFee = (TextView) convertView.findViewById(R.id.tvDebitFee);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Assumes position is within m_alViewData, which holds as long as the list changes
			// only before notifyDataSetChanged.
			ViewData vd = m_alViewData.get(position);
			
			// view data
			// section title
			if (!TextUtils.isEmpty(vd.m_strSectionTitle)) {
				vh.m_tvSectionTitle.setVisibility(View.VISIBLE);
				vh.m_tvSectionTitle.setText(vd.m_strSectionTitle);
			} else {
				vh.m_tvSectionTitle.setVisibility(View.GONE);
			}
			if (vd.m_bUseCreditLayout) {
				vh.m_rlCredit.setVisibility(View.VISIBLE);
				vh.m_rlDebit.setVisibility(View.GONE);
				vh.m_tvCreditTitle.setText(vd.m_strDisplayName);
				vh.m_tvCreditAmount.setText(vd.m_iAmount + "");
			} else {
				vh.m_rlCredit.setVisibility(View.GONE);
				vh.m_rlDebit.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(vd.m_strGroupTitle)) {
					vh.m_rlDebitTitle.setVisibility(View.VISIBLE);
					vh.m_tvDebitTitle.setText(vd.m_strGroupTitle);
				} else {
					vh.m_rlDebitTitle.setVisibility(View.GONE);
				}
				// No debit row ever has an end date set, so only the start-date text is passed
				// through here.
				vh.m_tvDebitDate.setText(getDisplayDate(vd.m_strDebitDateStart, vd.m_strDebitDateEnd));
				if (!TextUtils.isEmpty(vd.m_strTxNumber)) {
					vh.m_tvDebitBillNo.setVisibility(View.VISIBLE);
					vh.m_tvDebitBillNo.setText(vd.m_strTxNumber);
				} else {
					vh.m_tvDebitBillNo.setVisibility(View.GONE);
				}
				if (vd.m_bShowHandleFee) {
					vh.m_tvDebitFee.setVisibility(View.VISIBLE);
					// The fee is formatted as an integer into the localized handling-fee string
					// only when the row asks for it.
					vh.m_tvDebitFee.setText(String.format(Locale.getDefault(), getString(R.string.balance_detail_debit_handle_fee), vd.m_iHandleFee));
				} else {
					vh.m_tvDebitFee.setVisibility(View.GONE);
				}
				vh.m_tvDebitAmount.setText(vd.m_iAmount + "");
			}
			
			return convertView;
		}

	}

}
