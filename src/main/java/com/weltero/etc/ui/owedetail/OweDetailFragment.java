/*
 * Shows the amounts owed for one car as an expandable list, with a header giving the car number
 * and the total owed. onActive sends the owe-detail query, and onDataRecovery takes the reply: it
 * rebuilds m_alViewData through procOweData and refreshes the adapter. Each group row comes from
 * one JSON item in one of three sections. Tapping a B or C row reaches onClick through a view tag
 * of 1000 plus the group position. The first tap on a row with IsFBPeriod 0 requests rating info
 * and records the group in m_iPendingIdx, and the reply expands that group; later taps just toggle
 * it. The adapter builds group rows from m_alViewData and child rows from each row's
 * m_joRatingInfo.
 */
package com.weltero.etc.ui.owedetail;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.creditcard.PaymentBankFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the header views and, through the adapter, for every
 * B/C group row.
 */
public class OweDetailFragment extends BaseFragment
{
	// Static vars ==========================================
	private final static int VIEW_TAG_CELL_INDEX_START = 1000;
	/**
	 * Row tags fall in the inclusive range 1000 to 2000, so group positions 0 to 1000 can be
	 * decoded; for example group 3 is tagged 1003 and onClick turns that back into 3.
	 */
	private final static int VIEW_TAG_CELL_INDEX_END = 2000;
	/**
	 * Section ids are stored in ViewData.m_iSectionID. The list order is C, then B, then A,
	 * because procOweData appends the sections in that order.
	 */
	private final static int TAG_CSECTION = 0;
	private final static int TAG_BSECTION = 1;
	private final static int TAG_ASECTION = 2;
	
	// Data members =========================================
	private TextView m_tvCarNo = null;
	private TextView m_tvAmount = null;
	private ExDetailListViewAdapter m_adapter = null;
	private ExpandableListView m_elvDetail = null;
	/**
	 * Holds one entry per group, and the index is the group position. It is cleared and refilled
	 * on every owe-detail reply.
	 */
	private ArrayList<ViewData> m_alViewData = new ArrayList<ViewData>();
	/**
	 * Group waiting for its rating-info reply, or -1 when none is waiting. It is set right after
	 * the request in onClick and reset once a successful reply toggles that group or the owe list
	 * is reloaded. A reply with an
	 * error code leaves it set.
	 */
	private int m_iPendingIdx = -1;
	/**
	 * Must be set through newInstance before the view is created; initLayout and both queries read
	 * it without a null check.
	 */
	private CarInfo m_carInfo = null;
	
	// Function members =====================================
	public static OweDetailFragment newInstance(CarInfo carInfo)
	{
		// The only path that sets m_carInfo is this factory.
		OweDetailFragment ret = new OweDetailFragment();
		ret.setCarInfo(carInfo);
		
		return ret;
	}
	
	private void setCarInfo(CarInfo carInfo)
	{
		m_carInfo = carInfo;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.log("onCreateView " + this.getClass().getSimpleName());
		
		View v = null;
		
		if (savedInstanceState == null)
		{
			v = inflater.inflate(R.layout.fragment_owe_detail, container, false);
			initNavBar(v);
			setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
			setNavBarTitle(getString(R.string.owe_detail_title));
			
			initLayout(v);
		}
		
		return v;
	}
	
	// init layout for this screen
	private void initLayout(final View v)
	{
		// The header is inflated separately and added to the list, so it scrolls with the groups.
		// It is added before setAdapter, which older ListView versions require.
		View viewHeader = View.inflate(getActivity(), R.layout.view_owe_detail_header, null);
		
		m_adapter = new ExDetailListViewAdapter(getActivity(), this);
		m_elvDetail = (ExpandableListView)v.findViewById(R.id.elvDetail);
		m_elvDetail.addHeaderView(viewHeader);
		m_elvDetail.setAdapter(m_adapter);
		
		m_tvCarNo = (TextView)viewHeader.findViewById(R.id.tvCarNo);
		m_tvAmount = (TextView)viewHeader.findViewById(R.id.tvOweAmount);
		
		// The header total is the owed amount plus the non-debit amount; for example 120 + 30
		// gives 150, which is passed as a string into the amount template.
		int iTotalAmount = m_carInfo.getOweAmount();
		iTotalAmount += m_carInfo.getNonDebitAmount();
		
		String strAmount = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + iTotalAmount);
		m_tvAmount.setText(strAmount);
		
		m_tvCarNo.setText(m_carInfo.getCarNo());

		TextView tvPay = (TextView)viewHeader.findViewById(R.id.tvPay);
		tvPay.setOnClickListener(this);
		// The pay link appears only when the total is positive; INVISIBLE keeps its space in the
		// layout.
		tvPay.setVisibility(iTotalAmount > 0 ? View.VISIBLE : View.INVISIBLE);
		
		String strInfoLinkText = getString(R.string.owe_detail_link_info);
		SpannableString ss = new SpannableString(strInfoLinkText);
		ClickableSpan span = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// 開啟EXTERNAL BROWSER
				HomeActivity homeActivity = (HomeActivity)getActivity();
				
				if (homeActivity != null)
				{
					homeActivity.openExternalBrowser("https://www.tollpay.example/UX");
				}
			}
		};
		// The span covers four characters counted from the end of the string: for text of length
		// 50 it covers indices 26 to 29, because the end index 30 is exclusive.
		ss.setSpan(span, strInfoLinkText.length() - 24, strInfoLinkText.length() - 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tvInfoLink = (TextView)v.findViewById(R.id.tvInfoLink);
		tvInfoLink.setText(ss);
		// A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
		tvInfoLink.setMovementMethod(LinkMovementMethod.getInstance());
		
		Button btnStoreLoc = (Button)v.findViewById(R.id.btnStoreLoc);
		btnStoreLoc.setOnClickListener(this);
	}
	
	// active state override function
	@Override
	public void onActive()
	{
		// Each time the fragment becomes active, the owe detail is queried again, so the list is
		// rebuilt from a fresh reply.
		super.onActive();
		
		// query owe detail
		queryOweDetail();
		
		// send FA event
		FAUtil.logPageView("欠費明細");
	}
	
	// fragment hidden/show callback
	@Override
	public void onHiddenChanged(boolean hidden)
	{
	    super.onHiddenChanged(hidden);
	    
	    if (!hidden)
	    {
	        FAUtil.logPageView("欠費明細");
	    }
	}
	
	// query owe detail
	private void queryOweDetail()
	{
		String strToken = null;
		String strAccount = "";
		
		// The account token and account ID are used only when a user is logged in and this car is
		// linked. Otherwise the car's own request token is used and the account ID stays an empty
		// string.
		if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink())
		{
			// 用帳號查(如果有帳號且此車有綁)
			strToken = LoginManager.getInstance().getUserSmartToken();
			strAccount = LoginManager.getInstance().getUserAccountID();
		}
		else
		{
			// 用車牌查
			strToken = m_carInfo.getReqToken();
		}
		
		// The same flag value is always passed from here.
		boolean bIsAT = true;
		reqQueryOweDetail(strToken, strAccount, m_carInfo.getCarNo(), m_carInfo.getIDNo(), bIsAT);
	}
	
	// override recovery callback
	@Override
	protected boolean onDataRecovery(RecoveryData data)
	{
		// When the base handling returns false, this method returns false too and leaves the list
		// and the pending index untouched.
		if (!super.onDataRecovery(data))
		{
			return false;
		}
		
		if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_OWE_DETAIL") == 0)
		{
			// Clearing the list and the pending index first means a stale pending index cannot
			// point into the new list. On an error code the list stays empty, and the notify below
			// still redraws it with no groups.
			m_alViewData.clear();
			m_iPendingIdx = -1;
			String strRtCode = data.m_jsonData.optString("RtCode");
			String strRtMsg = data.m_jsonData.optString("RtMsg");
			
			if (strRtCode.compareToIgnoreCase("0000") != 0)
			{
				showAlertDialog(strRtMsg, finishClick);
			}
			else
			{
				JSONObject joContent = data.m_jsonData.optJSONObject("Content");
				
				if (joContent != null)
				{
					procOweData(joContent);
				}
			}
			
			m_adapter.notifyDataSetChanged();
		}
		else if (data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_RATING_INFO_BY_CHARGE_NUMBER") == 0)
		{
			String strRtCode = data.m_jsonData.optString("RtCode");
			String strRtMsg = data.m_jsonData.optString("RtMsg");
			
			// Code 8999 gets the timeout dialog, and any other code except 0000 gets a plain
			// alert. In both cases no row is toggled.
			if (strRtCode.compareToIgnoreCase("8999") == 0)
			{
				showConnTimeoutDlg(strRtMsg);
			}
			else if (strRtCode.compareToIgnoreCase("0000") != 0)
			{
				showAlertDialog(strRtMsg);
			}
			else
			{
				JSONObject joContent = data.m_jsonData.optJSONObject("Content");
				
				// A reply without content, or one that arrives when no group is waiting, changes
				// nothing.
				if (joContent != null && m_iPendingIdx >= 0)
				{
					ViewData viewData = m_alViewData.get(m_iPendingIdx);
					// The rating info is stored on the row here, so the next tap on this row
					// toggles locally in onClick instead of sending another request.
					viewData.m_bShowDetail = !viewData.m_bShowDetail;
					viewData.m_joRatingInfo = joContent;
					
					if (viewData.m_bShowDetail)
					{
						m_elvDetail.expandGroup(m_iPendingIdx);
					}
					else
					{
						m_elvDetail.collapseGroup(m_iPendingIdx);
					}
					
					m_iPendingIdx = -1;
					m_adapter.notifyDataSetChanged();
				}
			}
		}
		
		return true;
	}
	
	// 處理欠費資料
	private void procOweData(JSONObject joContent)
	{
		// Missing or empty arrays add no rows. For example, 2 C items, 1 B item and 3 A items give
		// C at positions 0–1, B at 2 and A at 3–5.
		JSONArray jaCSectionList = joContent.optJSONArray("CSectionList");
		
		if (jaCSectionList != null && jaCSectionList.length() > 0)
		{
			procSectionBCData(jaCSectionList, TAG_CSECTION);
		}

		JSONArray jaBSectionList = joContent.optJSONArray("BSectionList");
		
		if (jaBSectionList != null && jaBSectionList.length() > 0)
		{
			procSectionBCData(jaBSectionList, TAG_BSECTION);
		}

		JSONArray jaASectionList = joContent.optJSONArray("ASectionList");
		
		if (jaASectionList != null && jaASectionList.length() > 0)
		{
			procSectionAData(jaASectionList);
		}
	}
	
	// 處理A區段資料
	private void procSectionAData(JSONArray jaList)
	{
		// A rows keep m_iFBPeriod 0 and have no bill number. getGroupView sets the click listener
		// only on the B/C layout, so A rows never expand.
		for (int ii = 0; ii < jaList.length(); ++ii)
		{
			JSONObject joItem = jaList.optJSONObject(ii);
			
			ViewData viewData = new ViewData();
			viewData.m_iSectionID = TAG_ASECTION;
			viewData.m_iSectionIdx = ii;
			
			// Only the first row of a section carries a title, so getGroupView shows the section
			// heading once.
			if (ii == 0)
			{
				// 列表第一筆，要給抬頭值
				viewData.m_strTitle = getString(R.string.owe_detail_asection_title);
			}
			
			viewData.m_strDate = formatDateYMD(joItem.optString("TxDate"));
			viewData.m_iAmount = joItem.optInt("OweAmt");
			
			// IsAccountDebit 1 picks one status string. Any other value picks the other, including
			// a missing field, for which optInt gives 0.
			int iIsAcctDebit = joItem.optInt("IsAccountDebit");
			viewData.m_strStatus = (iIsAcctDebit == 1
					? getString(R.string.owe_detail_insufficent_fund_not_paid)
					: getString(R.string.owe_detail_not_paid));
			
			m_alViewData.add(viewData);
		}
	}
	
	// 處理BC區段資料
	private void procSectionBCData(JSONArray jaList, int iSectionID)
	{
		// Declared outside the loop, so an item whose formatted period-end date is empty reuses
		// the status of the item before it. If the first item has no date, its status is an empty
		// string.
		String strStatus = "";

		for (int ii = 0; ii < jaList.length(); ++ii)
		{
			JSONObject joItem = jaList.optJSONObject(ii);
			
			ViewData viewData = new ViewData();
			viewData.m_iSectionIdx = ii;
			
			if (iSectionID == TAG_BSECTION)
			{
				viewData.m_iSectionID = TAG_BSECTION;
				
				if (ii == 0)
				{
					// 列表第一筆，要給抬頭值
					viewData.m_strTitle = getString(R.string.owe_detail_bsection_title);
				}
			}
			else if (iSectionID == TAG_CSECTION)
			{
				viewData.m_iSectionID = TAG_CSECTION;
				
				if (ii == 0)
				{
					// 列表第一筆，要給抬頭值
					viewData.m_strTitle = getString(R.string.owe_detail_csection_title);
				}
				
				// Only C rows carry a handling fee; getGroupView shows it only when it is above
				// zero.
				viewData.m_iFee = joItem.optInt("HandlingFee");
			}
			
			String strTmpA, strTmpB;
			strTmpA = formatDateYMD(joItem.optString("RealCycleBeginDate"));
			strTmpB = formatDateYMD(joItem.optString("RealCycleEndDate"));
			// Builds "begin - end" from the two formatted dates. formatDateYMD returns a date it
			// cannot parse unchanged.
			viewData.m_strDate = String.format(Locale.getDefault(), "%s - %s", strTmpA, strTmpB);
			
			viewData.m_strBillNo = joItem.optString("BillNumber");
			viewData.m_iAmount = joItem.optInt("OweAmt");
			// Only the values 0 and 1 have click behaviour and children. A row with any other
			// value does nothing when tapped and reports no children.
			viewData.m_iFBPeriod = joItem.optInt("IsFBPeriod");
			
			strTmpA = formatDateYMD(joItem.optString("RealPeriodEndDate"));
			// formatDateYMD hands back its input when parsing fails, so the status is updated
			// whenever the raw field is non-empty.
			if (!TextUtils.isEmpty(strTmpA))
			{
				strStatus = String.format(Locale.getDefault(), getString(R.string.owe_detail_bill_deadline), strTmpA);
			}
			
			viewData.m_strStatus = strStatus;
			
			m_alViewData.add(viewData);
		}
	}
	
	// override button click callback
	@Override
	public void onClick(View v)
	{
		int iViewID = v.getId();
		// A tag, when present, replaces the view id and is cast to Integer. Group rows carry such
		// tags, and the header views are told apart by their ids.
		Object oTag = v.getTag();

		if (oTag != null)
		{
			iViewID = (Integer)oTag;
		}

		// Both ends of the range are inclusive.
		if (iViewID >= VIEW_TAG_CELL_INDEX_START &&
				iViewID <= VIEW_TAG_CELL_INDEX_END)
		{
			int iGroupPos = iViewID - VIEW_TAG_CELL_INDEX_START;
			ViewData viewData = m_alViewData.get(iGroupPos);
			
			// When the rating info is already cached, the row toggles without a network request.
			if (viewData.m_iFBPeriod == 0)
			{
				// 非假日
				if (viewData.m_joRatingInfo != null)
				{
					// 資料已經有了，不用在查詢
					viewData.m_bShowDetail = !viewData.m_bShowDetail;
					
					if (viewData.m_bShowDetail)
					{
						m_elvDetail.expandGroup(iGroupPos);
					}
					else
					{
						m_elvDetail.collapseGroup(iGroupPos);
					}
					
					m_adapter.notifyDataSetChanged();
				}
				else
				{
					// 資料尚未有，要進行查詢
					reqRatingInfo(viewData.m_strBillNo);
					
					// 記錄等待資料的index(因為要reload，這裡要記錄)
					m_iPendingIdx = iGroupPos;
				}
			}
			else if (viewData.m_iFBPeriod == 1)
			{
				// 假日
				viewData.m_bShowDetail = !viewData.m_bShowDetail;
				
				if (viewData.m_bShowDetail)
				{
					m_elvDetail.expandGroup(iGroupPos);
				}
				else
				{
					m_elvDetail.collapseGroup(iGroupPos);
				}

				m_adapter.notifyDataSetChanged();
			}
		}
		else if (iViewID == R.id.btnStoreLoc)
		{
			// 開啟實體門市繳費地點
			HomeActivity homeActivity = (HomeActivity)getActivity();
			
			if (homeActivity != null)
			{
				FAUtil.logEvent(FAUtil.EVENT_NAME_OWE_DETAIL_STORE_LOC);
				
				// The page address is built by AppDefine from a relative path and opened in a
				// WebContentFragment.
				String strUrl = AppDefine.getFETCURL(getActivity(), "/ContentFiles_UX/HTMLContent/PaymentStore/index.html");
				String strTitle = getString(R.string.owe_detail_payment_store_loc_title);
				String strFATitle = "實體門市繳費地點";
				WebContentFragment fragment = WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, strUrl, "", strTitle, strFATitle);
				homeActivity.showFragment(fragment);
			}
		}
		else if (iViewID == R.id.tvPay)
		{
			// 開啟信用卡繳費
			HomeActivity homeActivity = (HomeActivity)getActivity();
			
			if (homeActivity != null)
			{
				FAUtil.logEvent(FAUtil.EVENT_NAME_OWE_DETAIL_CREDIT_CARD_PAY);
				PaymentBankFragment fragment = PaymentBankFragment.newInstance(m_carInfo, OweDetailFragment.class.getName());
				homeActivity.showFragment(fragment);
			}
		}
		else
		{
			// Any other click goes to the base fragment, for example the navigation bar button set
			// up in onCreateView.
			super.onClick(v);
		}
	}
	
	// 查詢rating info
	private void reqRatingInfo(String strBillNumber)
	{
		String strToken = null;
		String strAccount = "";
		
		// Rating info is requested for this screen's car, with the same token rule as
		// queryOweDetail.
		CarInfo carInfo = m_carInfo;
		
		if (LoginManager.getInstance().isUserLogin() && carInfo.isLink())
		{
			// 用帳號查(如果有帳號且此車有綁)
			strToken = LoginManager.getInstance().getUserSmartToken();
			strAccount = LoginManager.getInstance().getUserAccountID();
		}
		else
		{
			// 用車牌查
			strToken = carInfo.getReqToken();
		}
		
		reqQueryRatingInfoByChargeNumber(strToken, strAccount,
				carInfo.getCarNo(), carInfo.getIDNo(), strBillNumber);
	}
	
	// 有效日期格式化
	private String formatDate(String data)
	{
		// Produces the month/day form followed by the day of week in parentheses, and is used for
		// child-row dates. Input that cannot be parsed is returned unchanged.
		String ret = data;
		Calendar calDate = CalendarUtil.stringToCalendar(data, CalendarUtil.DATE_TYPE_YMD);
		
		if (calDate != null)
		{
			String strDate = CalendarUtil.calendarToString(calDate, CalendarUtil.DATE_TYPE_MD_SLASH);
			String strDayOfWeek = CalendarUtil.calendarToDayOfWeek(calDate);
			ret = String.format(Locale.getDefault(), "%s(%s)", strDate, strDayOfWeek);
		}
		
		return ret;
	}
	
	// 有效日期格式化
	private String formatDateYMD(String data)
	{
		// Produces the year, a slash, then the month/day form. Input that cannot be parsed,
		// including an empty string, is returned as given.
		String ret = data;
		Calendar calDate = CalendarUtil.stringToCalendar(data, CalendarUtil.DATE_TYPE_YMD);
		
		if (calDate != null)
		{
			int iYear = calDate.get(Calendar.YEAR);
			String strDate = CalendarUtil.calendarToString(calDate, CalendarUtil.DATE_TYPE_MD_SLASH);
			ret = String.format(Locale.getDefault(), "%s/%s", iYear, strDate);
		}
		
		return ret;
	}
	
	// 有效日期格式化
	@SuppressWarnings("unused")
	private String formatDateYMDWeek(String data)
	{
		// Same as formatDateYMD, but appends the short day of week in parentheses.
		String ret = data;
		Calendar calDate = CalendarUtil.stringToCalendar(data, CalendarUtil.DATE_TYPE_YMD);
		
		if (calDate != null)
		{
			int iYear = calDate.get(Calendar.YEAR);
			String strDate = CalendarUtil.calendarToString(calDate, CalendarUtil.DATE_TYPE_MD_SLASH);
			String strDayOfWeek = CalendarUtil.calendarToString(calDate, CalendarUtil.DATE_TYPE_DAY_OF_WEEK_SHORT);
			ret = String.format(Locale.getDefault(), "%s/%s(%s)", iYear, strDate, strDayOfWeek);
		}
		
		return ret;
	}
	
	// Nested Class =========================================
	class ViewData
	{
		/**
		 * Stays -1 until a proc method sets it; getGroupView fills neither layout for a row with
		 * -1.
		 */
		int m_iSectionID = -1;
		int m_iSectionIdx = 0;
		int m_iAmount = 0;
		int m_iFBPeriod = 0;	// 假日或非假日
		String m_strTitle = null;
		String m_strDate = null;	// A區段時是 Tx Date
		String m_strBillNo = null;
		String m_strStatus = null;
		int m_iFee = 0;
		/**
		 * Tracks whether the group is expanded; onClick and onDataRecovery flip it together with
		 * expandGroup or collapseGroup.
		 */
		boolean m_bShowDetail = false;
		/**
		 * Null until a rating-info reply arrives; getChildrenCount and getChildView read it for
		 * rows with IsFBPeriod 0.
		 */
		JSONObject m_joRatingInfo = null;
		
		public ViewData()
		{
		}
	}
	
	/**
	 * Caches the child row's views, and is kept as the view tag so recycled rows skip
	 * findViewById.
	 */
	class ExpandableListViewChildHolder
	{
		TextView m_tvOverAYear = null;
		ImageView m_ivOverAYearSep = null;
		
		RelativeLayout m_rlDetailHeader = null;
		LinearLayout m_llDetailContent = null;
		
		TextView m_tvDate = null;
		TextView m_tvDistance = null;
		TextView m_tvAmount = null;
		
		ImageView m_ivBot = null;
		
		public ExpandableListViewChildHolder()
		{
		}
	}
	
	/**
	 * Caches the group row's views, one layout for A rows and one for B/C rows, and is stored as
	 * the view tag.
	 */
	class ExpandableListViewGroupHolder
	{
		TextView m_tvTitle = null;
		ImageView m_ivTitleSep = null;
		
		RelativeLayout m_rlSectionA = null;
		TextView m_tvSectionADate = null;
		TextView m_tvSectionAAmount = null;
		TextView m_tvSectionAStatus = null;
		
		RelativeLayout m_rlSectionBC = null;
		TextView m_tvDate = null;
		TextView m_tvAmount = null;
		TextView m_tvStatus = null;
		TextView m_tvBillNo = null;
		TextView m_tvFee = null;
		ImageView m_ivDropdown = null;
		
		public ExpandableListViewGroupHolder()
		{
		}
	}
	
	/**
	 * Reads m_alViewData from the enclosing fragment directly, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	class ExDetailListViewAdapter extends BaseExpandableListAdapter
	{
		LayoutInflater m_Inflater = null;
		private View.OnClickListener m_listener = null;
		
		public ExDetailListViewAdapter(Context context, View.OnClickListener listener)
		{
			m_Inflater = LayoutInflater.from(context);
			m_listener = listener;
		}

		@Override
		public int getGroupCount()
		{
			return m_alViewData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Counts the children from the cached rating info. IsOverYear 1 gives 1 child, a list
			// of 5 entries gives 5, and no cached info gives 0. A row with IsFBPeriod 1 always has
			// one notice child.
			int iRet = 0;
			ViewData viewData = m_alViewData.get(groupPosition);
			
			if (viewData.m_iFBPeriod == 0)
			{
				// 非假日
				if (viewData.m_joRatingInfo != null)
				{
					int iOverAYear = viewData.m_joRatingInfo.optInt("IsOverYear");
					
					if (iOverAYear == 1)
					{
						iRet = 1;
					}
					else
					{
						JSONArray jaRatingList = viewData.m_joRatingInfo.optJSONArray("RatingInfoList");
						if (jaRatingList != null)
						{
							iRet = jaRatingList.length();
						}
					}
				}
			}
			else if (viewData.m_iFBPeriod == 1)
			{
				// 假日
				// 這個日期不應該有移送金額，只要顯示說明即可
				iRet = 1;
			}
			
			return iRet;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			// Returns the position itself, because views look up m_alViewData by position.
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			// Ids are positions, and those change whenever the list is rebuilt.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ExpandableListViewGroupHolder holder = null;
			
			// A recycled view brings its holder in the tag, so only new views are inflated and
			// searched.
			if (v == null)
			{
				v = m_Inflater.inflate(R.layout.listview_cell_owe_detail_group, null);
				holder = new ExpandableListViewGroupHolder();
				
				holder.m_tvTitle = (TextView)v.findViewById(R.id.tvTitle);
				holder.m_ivTitleSep = (ImageView)v.findViewById(R.id.ivTitleSep);
				
				holder.m_rlSectionA = (RelativeLayout)v.findViewById(R.id.rlSectionA);
				holder.m_tvSectionADate = (TextView)v.findViewById(R.id.tvSectionADate);
				holder.m_tvSectionAAmount = (TextView)v.findViewById(R.id.tvSectionAAmount);
				holder.m_tvSectionAStatus = (TextView)v.findViewById(R.id.tvSectionAStatus);

				holder.m_rlSectionBC = (RelativeLayout)v.findViewById(R.id.rlSectionBC);
				holder.m_tvDate = (TextView)v.findViewById(R.id.tvDate);
				holder.m_tvAmount = (TextView)v.findViewById(R.id.tvAmount);
				holder.m_tvStatus = (TextView)v.findViewById(R.id.tvStatus);
				holder.m_tvBillNo = (TextView)v.findViewById(R.id.tvBillNo);
				holder.m_tvFee = (TextView)v.findViewById(R.id.tvFee);
				holder.m_ivDropdown = (ImageView)v.findViewById(R.id.ivDropdown);
				
				v.setTag(holder);
			}
			else
			{
				holder = (ExpandableListViewGroupHolder)v.getTag();
			}
			
			ViewData viewData = m_alViewData.get(groupPosition);
			          
			// The title and separator are hidden on non-first rows; a recycled view could
			// otherwise keep another row's heading.
			if (!TextUtils.isEmpty(viewData.m_strTitle))
			{
				holder.m_tvTitle.setVisibility(View.VISIBLE);
				holder.m_tvTitle.setText(viewData.m_strTitle);
				holder.m_ivTitleSep.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.m_tvTitle.setVisibility(View.GONE);
				holder.m_ivTitleSep.setVisibility(View.GONE);
			}
			
			if (viewData.m_iSectionID == TAG_ASECTION)
			{
				holder.m_rlSectionA.setVisibility(View.VISIBLE);
				holder.m_rlSectionBC.setVisibility(View.GONE);
				holder.m_tvSectionADate.setText(viewData.m_strDate);
				holder.m_tvSectionAAmount.setText(String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + viewData.m_iAmount));
				holder.m_tvSectionAStatus.setText(viewData.m_strStatus);
			}
			else if (viewData.m_iSectionID == TAG_BSECTION ||
					viewData.m_iSectionID == TAG_CSECTION)
			{
				holder.m_rlSectionA.setVisibility(View.GONE);
				holder.m_rlSectionBC.setVisibility(View.VISIBLE);
				// The tag and listener are set on every bind, because a recycled view may have
				// belonged to another position.
				holder.m_rlSectionBC.setTag(groupPosition + VIEW_TAG_CELL_INDEX_START);
				holder.m_rlSectionBC.setOnClickListener(m_listener);
				holder.m_tvDate.setText(viewData.m_strDate);
				
				String strBillNo = String.format(Locale.getDefault(), getString(R.string.owe_detail_bill_no), viewData.m_strBillNo);
				holder.m_tvBillNo.setText(strBillNo);
				holder.m_tvAmount.setText(String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + viewData.m_iAmount));
				holder.m_tvStatus.setText(viewData.m_strStatus);
				
				if (viewData.m_iSectionID == TAG_CSECTION &&
						viewData.m_iFee > 0)
				{
					String strFee = String.format(Locale.getDefault(), getString(R.string.owe_detail_fee), viewData.m_iFee);
					holder.m_tvFee.setText(strFee);
					holder.m_tvFee.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.m_tvFee.setVisibility(View.GONE);
				}
				
				// The up arrow shows only when the row is expanded and has something to show. An
				// expanded row with IsFBPeriod 0 and no rating info still shows the down arrow.
				if (viewData.m_bShowDetail)
				{
					if (viewData.m_iFBPeriod == 0 && viewData.m_joRatingInfo != null)
					{
						// 非假日，而且有詳細資料，要顯示向上dropdown
						holder.m_ivDropdown.setImageResource(R.drawable.ic_dropdown_up);
					}
					else if (viewData.m_iFBPeriod == 1)
					{
						// 假日
						holder.m_ivDropdown.setImageResource(R.drawable.ic_dropdown_up);
					}
					else
					{
						holder.m_ivDropdown.setImageResource(R.drawable.ic_dropdown);
					}
				}
				else
				{
					holder.m_ivDropdown.setImageResource(R.drawable.ic_dropdown);
				}
			}
			
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ExpandableListViewChildHolder holder = null;
			
			if (v == null)
			{
				v = m_Inflater.inflate(R.layout.listview_cell_owe_detail_child, null);
				holder = new ExpandableListViewChildHolder();
				
				holder.m_tvOverAYear = (TextView)v.findViewById(R.id.tvOverAYear);
				holder.m_ivOverAYearSep = (ImageView)v.findViewById(R.id.ivOverAYearSep);
				
				holder.m_rlDetailHeader = (RelativeLayout)v.findViewById(R.id.rlDetailHeader);
				holder.m_llDetailContent = (LinearLayout)v.findViewById(R.id.llDetailContent);
				
				holder.m_tvDate = (TextView)v.findViewById(R.id.tvDate);
				holder.m_tvDistance = (TextView)v.findViewById(R.id.tvDistance);
				holder.m_tvAmount = (TextView)v.findViewById(R.id.tvAmount);

				holder.m_ivBot = (ImageView)v.findViewById(R.id.ivBot);
				
				v.setTag(holder);
			}
			else
			{
				holder = (ExpandableListViewChildHolder)v.getTag();
			}
			
			ViewData viewData = m_alViewData.get(groupPosition);
			
			// m_joRatingInfo is non-null here, because getChildrenCount returns 0 for such rows
			// until the info is cached.
			if (viewData.m_iFBPeriod == 0)
			{
				// 非假日
				// 先判斷隔年否
				int iOverAYear = viewData.m_joRatingInfo.optInt("IsOverYear");
				
				// A row flagged as over a year has one child that shows only the notice views and
				// hides the detail table.
				if (iOverAYear == 1)
				{
					holder.m_rlDetailHeader.setVisibility(View.GONE);
					holder.m_llDetailContent.setVisibility(View.GONE);
					holder.m_ivBot.setVisibility(View.GONE);
					
					holder.m_tvOverAYear.setVisibility(View.VISIBLE);
					holder.m_ivOverAYearSep.setVisibility(View.VISIBLE);
				}
				else
				{
					// The column header appears only above the first rating entry; the later
					// entries show content alone.
					if (childPosition == 0)
					{
						holder.m_rlDetailHeader.setVisibility(View.VISIBLE);
						holder.m_llDetailContent.setVisibility(View.VISIBLE);
						
						holder.m_tvOverAYear.setVisibility(View.GONE);
						holder.m_ivOverAYearSep.setVisibility(View.GONE);
					}
					else
					{
						holder.m_rlDetailHeader.setVisibility(View.GONE);
						holder.m_llDetailContent.setVisibility(View.VISIBLE);
						
						holder.m_tvOverAYear.setVisibility(View.GONE);
						holder.m_ivOverAYearSep.setVisibility(View.GONE);
					}
					
					JSONArray jaRatingList = viewData.m_joRatingInfo.optJSONArray("RatingInfoList");
					JSONObject joRatingInfo = jaRatingList.optJSONObject(childPosition);
					
					holder.m_tvDate.setText(formatDate(joRatingInfo.optString("TxDate")));
					holder.m_tvDistance.setText(String.format(Locale.getDefault(),
							getString(R.string.owe_detail_distance), NumberUtil.formatDoubleToOneDecimal(joRatingInfo.optDouble("GantryMileage"))));
					holder.m_tvAmount.setText(String.format(Locale.getDefault(), "%d%s", joRatingInfo.optInt("RatingAmt"), getString(R.string.dollar_unit)));
					
					// The bottom image marks the last entry; with 3 entries only child 2 shows it.
					if (childPosition == jaRatingList.length() - 1)
					{
						holder.m_ivBot.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.m_ivBot.setVisibility(View.GONE);
					}
				}
			}
			else if (viewData.m_iFBPeriod == 1)
			{
				// 這個日期不應該有移送金額，只要顯示說明即可
				holder.m_rlDetailHeader.setVisibility(View.GONE);
				holder.m_llDetailContent.setVisibility(View.GONE);
				holder.m_ivBot.setVisibility(View.GONE);
				
				holder.m_tvOverAYear.setVisibility(View.VISIBLE);
				holder.m_ivOverAYearSep.setVisibility(View.VISIBLE);
			}
			
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Children are not selectable; taps are handled only by the tagged B/C group layout.
			return false;
		}
		
	}
	
}
