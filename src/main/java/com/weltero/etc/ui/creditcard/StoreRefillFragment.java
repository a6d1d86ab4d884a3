/*
 * Lets the user choose a refill amount for the currently selected car and requests store refill
 * barcodes for it. initData runs on every activation: it restores the last used amount from common
 * data and shows the car number. Tapping the amount row opens a picker of 100-step amounts that
 * keep the balance within 10000. Submit checks the same cap before calling reqStoreBarcode, using
 * either the logged-in user's token and account or the car's own request token. onDataRecovery
 * handles the WS_CMD_QUERY_STORE_BARCODE result; on success it saves the amount and opens
 * StoreRefillBarcodeFragment with the response's Content.
 */
package com.weltero.etc.ui.creditcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.ItemSelectDlg;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 超商儲值 (無卡) 機制 Fragment (輸入儲值金額)
 *
 */
public class StoreRefillFragment extends BaseFragment {

	/**
	 * Same key text as in the promotion page, which passes its title here.
	 */
	public static final String	BUNDLE_KEY_TITLE	= "BUNDLE_KEY_TITLE";
	
	/**
	 * Picker items are multiples of this step, starting at one step.
	 */
	private static final int	REFILL_AMOUNT_STEP	= 100;
	private static final int	DEF_REFILL_AMOUNT	= 500;
	/**
	 * The cap applies to the current balance plus the refill, not to the refill alone.
	 */
	private static final int	MAX_REFILL_AMOUNT	= 10000;
	
	private TextView			m_tvCarNo			= null;
	private TextView			m_tvAmount			= null;
	
	private CarInfo				m_carInfo			= null;
	/**
	 * The default 500 is used only until initData finds a positive saved amount.
	 */
	private int					m_iRefillAmount		= DEF_REFILL_AMOUNT;
	
	private String				m_strTitle			= null;
	
	public StoreRefillFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		// When recreated from saved state no view is built, so the view fields stay null.
		if(null != savedInstanceState) return null;
		
		View view = null;
		
		// get title
		m_strTitle = getTitle();
		
		view = inflater.inflate(R.layout.fragment_store_refill, container, false);
		
		// init navbar view
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_BACK);
		setNavBarTitle(m_strTitle);
		
		// init layout
		initLayout(view);
		
		return view;
	}
	
	private String getTitle() {
		String strTitle = null;
		Bundle args = getArguments();
		if(null != args) strTitle = args.getString(BUNDLE_KEY_TITLE, null);
		if(TextUtils.isEmpty(strTitle)) return getString(R.string.store_refill_title);
		return strTitle;
	}
	
	@Override
	public void onActive() {
		// initData runs here and again whenever the page is shown, so returning from the barcode
		// page reloads the saved amount and the selected car.
		super.onActive();
		
		// init data
		initData();
		
		// ga page view
		FAUtil.logPageView("統一超商儲值專區_選擇儲值金額");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden) {
			// active
			
			// init data
			initData();
			
			// ga page view
			FAUtil.logPageView("統一超商儲值專區_選擇儲值金額");
		}
	}
	
	@Override
	public void onClick(View view) {
    	int iActionID = view.getId();
    	Object obj = view.getTag();
    	// A tag on the clicked view replaces its id as the action id; the tag must be an Integer,
    	// or the cast throws.
    	if(null != obj) iActionID = (Integer)obj;
			
    	if(R.id.rlAmountInfo == iActionID) {
    		// select amount
    		final ArrayList<String> alAmount = new ArrayList<String>();
    		
    		// check refill amount, if over the max amount (10000), do not show the item select dlg
    		int iRemainAmount = MAX_REFILL_AMOUNT - m_carInfo.getAcctBalanceAmt();
    		// With less than one step of room left, for example a balance of 9950 leaving 50, an
    		// alert is shown instead of the picker.
    		if(iRemainAmount < REFILL_AMOUNT_STEP) {
    			AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.store_refill_over_refill_cap));
    			return;
    		}
    		
    		int i = 0;
    		int curSel = 0;
    		// A balance of 9650 leaves 350, giving items 100, 200 and 300; a current amount of 300
    		// selects index 2, and an amount not in the list leaves the first item selected.
    		for(i = REFILL_AMOUNT_STEP; i <= iRemainAmount; i += REFILL_AMOUNT_STEP) {
    			if(i == m_iRefillAmount) curSel = i/REFILL_AMOUNT_STEP - 1;
    			alAmount.add("" + i);
    		}
    		new ItemSelectDlg(getActivity(), R.style.itemSelectDlg, new ItemSelectDlg.ItemSelectDlgCallback() {
    			@Override
				public void onUserTouchedItemSelectDlg() {
    			}
    			@Override
				public void onSelItem(int iSelPos, String strSelItem) {
    				// Items are plain digit strings, so the selected text parses straight back to
    				// the amount.
    				m_iRefillAmount = NumberUtil.stringToInt(strSelItem);
    				m_tvAmount.setText(strSelItem);
    				FAUtil.logEvent(FAUtil.EVENT_NAME_STORE_REFILL_SEL_AMOUNT);
    			}
    			@Override
				public void onCancelItemSelect() {
    			}
    		}, alAmount, curSel).show();
    	}
    	else if(R.id.btnSubmit == iActionID) {
    		checkRefillData();
    	}
    	else {
    		super.onClick(view);
    	}
	}
	
	@Override
	protected boolean onDataRecovery(RecoveryData data) {
		// Stops here when the base class reports it did not continue the recovery.
		if(!super.onDataRecovery(data)) return false;
		
		// Only this command is handled here; results for any other command still return true.
		if(data.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_STORE_BARCODE") == 0) {
			// Any RtCode other than "0000" is treated as a failure and its RtMsg is shown to the
			// user.
			if(data.m_jsonData.optString("RtCode").compareToIgnoreCase("0000") != 0) {
				showAlertDialog(data.m_jsonData.optString("RtMsg"));
			}
			else {
				// 把 content 欄位傳給下一頁
				JSONObject joContent = data.m_jsonData.optJSONObject("Content");
				// Without a Content object nothing happens and the user stays on this page.
				if(null != joContent) {
					HomeActivity activity = (HomeActivity)getActivity();
					if(null != activity) {
						// remember the refill amount
						CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_PREV_711_REFILL_AMOUNT", "" + m_iRefillAmount);
						
						// The amount is saved before navigating, as a string that initData later
						// reads back as an int.
						activity.showFragment(StoreRefillBarcodeFragment.newInstance(joContent.toString(), m_iRefillAmount, m_strTitle));
					}
				}
			}
		}
		
		return true;
	}
	
	private void initLayout(View view) {
		m_tvCarNo = (TextView)view.findViewById(R.id.tvCarNo);
		m_tvAmount = (TextView)view.findViewById(R.id.tvAmount);
		
		RelativeLayout rlAmountInfo = (RelativeLayout)view.findViewById(R.id.rlAmountInfo);
		rlAmountInfo.setOnClickListener(this);
		
		Button submitBtn = (Button)view.findViewById(R.id.btnSubmit);
		submitBtn.setOnClickListener(this);
	}
	
	private void initData() {
		// amount
		int iRefillAmount = CommonDataManager.getInstance().getCommonDataAsInt("SHAREPREF_KEY_PREV_711_REFILL_AMOUNT");
		// A saved value of zero or less keeps the current amount.
		if(iRefillAmount > 0) m_iRefillAmount = iRefillAmount;
		
		// car no
		m_carInfo = CarInfoManager.getInstance().getCurrSelectedCarInfo();
		String carNoInfo = String.format(Locale.getDefault(), getString(R.string.store_refill_car_no_info), m_carInfo.getCarNo());
		m_tvCarNo.setText(carNoInfo);
		m_tvAmount.setText("" + m_iRefillAmount);
	}
	
	/**
	 * 檢查儲值資料是否 ok
	 */
	private void checkRefillData() {
		HomeActivity activity = (HomeActivity)getActivity();
		if(null==activity) return;
		
		// check if over the max refill amount
		if(m_iRefillAmount + m_carInfo.getAcctBalanceAmt() > MAX_REFILL_AMOUNT) {
			// Rejected only when the sum exceeds 10000; a balance of 9500 with 500 is allowed,
			// while 9600 with 500 is not.
			AlertDialogUtil.showAlertDialog(activity, getString(R.string.store_refill_over_refill_cap));
			return;
		}
		
		FAUtil.logEvent(FAUtil.EVENT_NAME_STORE_REFILL_NEXT_STEP);
		
		queryStoreBarcode();
	}
	
	/* 
	 * API call, 資料後面會把生成的儲值條碼回來, 接著這頁會接力顯示給 user
	 */
	private void queryStoreBarcode() {
		String token = "";
		String accountID = "";
		
		// The user's smart token and account ID are sent only when the user is logged in and the
		// car is linked; otherwise the car's request token is sent with an empty account ID.
		if(LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
			token = LoginManager.getInstance().getUserSmartToken();
			accountID = LoginManager.getInstance().getUserAccountID();
		} else {
			token = m_carInfo.getReqToken();
		}
		
		reqStoreBarcode(token, accountID, m_carInfo.getCarNo(), m_carInfo.getIDNo(), m_iRefillAmount);
	}
}
