/*
 * Step four of the e-parking application: collects the applicant's details, with the visible
 * inputs chosen by the selected bank's field combo id. initLayout reads the shared apply info and
 * current car from singleton managers, fills the read-only labels and attaches a watcher to every
 * input. Each text change runs checkBtnStatus, which enables Next only when the fields that combo
 * requires are non-empty. On Next, isDataValid checks formats, onClick copies that combo's fields
 * into the shared EParkingApplyInfo, and the flow moves to the signature screen if no signature is
 * stored, else to step five. The combo id is looked up separately in setAvailableField, onClick,
 * isDataValid and checkBtnStatus, so those four switches must be kept in step.
 */
package com.weltero.etc.ui.eparking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BankConfig;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.manager.BankConfigManager;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.CustomEditText;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

public class EParkingApplyStep4Fragment extends BaseFragment {
	/**
	 * Optional argument key for the navigation title; the same title is forwarded to the next
	 * screen so the whole flow shares one heading.
	 */
	public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

	private CustomEditText m_etName = null;
	private CustomEditText m_etIDNo = null;
	private CustomEditText m_etPhoneNo = null;
	private CustomEditText m_etVerifyNo = null;
	private CustomEditText m_etEmail = null;
	private Button m_btnNext = null;

	/**
	 * Shared instance from CommonDataManager: this screen writes the user's entries into it and
	 * later steps read them back.
	 */
	private EParkingApplyInfo m_applyInfo = null;
	private CarInfo m_carInfo = null;
	
	private String m_strTitle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());

		// When the fragment is recreated from saved state no view is built and null is returned,
		// so initLayout does not run and every view field stays null.
		if(savedInstanceState != null) {
			return null;
		}

		// Resolved before the nav bar is set up because setNavBarTitle uses it, and onClick later
		// passes it on.
		m_strTitle = getTitle();
		
		final View view = inflater.inflate(R.layout.fragment_eparking_apply_step4, container, false);
		
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_BACK);
		setNavBarTitle(m_strTitle);
		
		initLayout(view);
		
		return view;
	}

	private void initLayout(View view) {
		// Both come from singletons at layout time; the code below assumes neither these nor the
		// selected bank info is null.
		m_applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
		m_carInfo = CarInfoManager.getInstance().getCurrSelectedCarInfo();
		
		TextView tvCarNo = (TextView)view.findViewById(R.id.tvCarNo);
		tvCarNo.setText(m_carInfo.getCarNo());
		
		TextView tvBankName = (TextView)view.findViewById(R.id.tvBankName);
		tvBankName.setText(m_applyInfo.getSelBankInfo().getBankName());
		
		TextView tvCategory = (TextView)view.findViewById(R.id.tvCategory);
		String strStatus = m_applyInfo.getAccountStatus();
		String strText = "";
		// Status "01" selects the first label and "00" or "02" the second; any other value leaves
		// the label empty, while a null status would throw here.
		if(strStatus.compareToIgnoreCase("01") == 0) {
			strText = getString(R.string.eparking_apply_step4_account_status1);
		}
		else if(strStatus.compareToIgnoreCase("00") == 0 || strStatus.compareToIgnoreCase("02") == 0) {
			strText = getString(R.string.eparking_apply_step4_account_status2);
		}
		tvCategory.setText(strText);
		
		m_etName = (CustomEditText)view.findViewById(R.id.etName);
		// Every field gets its own watcher, and a change in any of them, hidden or not,
		// re-evaluates the Next button.
		m_etName.addTextChangedListener(new InputTextWatcher());

		m_etIDNo = (CustomEditText)view.findViewById(R.id.etIDNo);
		m_etIDNo.addTextChangedListener(new InputTextWatcher());
		
		m_etEmail = (CustomEditText)view.findViewById(R.id.etEmail);
		m_etEmail.addTextChangedListener(new InputTextWatcher());
		
		m_etPhoneNo = (CustomEditText)view.findViewById(R.id.etPhoneNo);
		m_etPhoneNo.addTextChangedListener(new InputTextWatcher());

		m_etVerifyNo = (CustomEditText)view.findViewById(R.id.etVerifyNo);
		m_etVerifyNo.addTextChangedListener(new InputTextWatcher());
		
		m_btnNext = (Button)view.findViewById(R.id.btnNext);
		m_btnNext.setOnClickListener(this);
		// Starts disabled; only checkBtnStatus turns it on, after the required fields are filled.
		m_btnNext.setEnabled(false);
		
		// Must run after the edit fields are assigned, because combo 3 changes the IME option of
		// m_etIDNo.
		setAvailableField(view);
	}

	private String getTitle() {
		String strTitle = null;
		Bundle bundle = getArguments();
		if(bundle != null) {
			strTitle = getArguments().getString(BUNDLE_KEY_TITLE, null);
		}
		
		// TextUtils.isEmpty covers both null and "", so a missing or empty title argument falls
		// back to the step-four string resource.
		if(TextUtils.isEmpty(strTitle)) {
			return getString(R.string.eparking_apply_step4_title);
		}
		
		return strTitle;
	}

	/**
	 * Routes the notifyTextChanged callback from InputChangeTextWatcher to checkBtnStatus; being
	 * an inner class it reaches the fragment's fields directly.
	 */
	class InputTextWatcher extends InputChangeTextWatcher {
		@Override
		protected void notifyTextChanged(){
			checkBtnStatus();
		}
	}
	
	/**
	 * Shows or hides whole rows per combo; for example combo 2 leaves only the ID number and
	 * verification number rows visible. A combo id outside the four cases leaves the rows as the
	 * layout defines them, and a bank id without a config would throw on getFieldComboID.
	 */
	private void setAvailableField(View view) {
		RelativeLayout rlName = (RelativeLayout)view.findViewById(R.id.rlName);
		RelativeLayout rlIDNo = (RelativeLayout)view.findViewById(R.id.rlIDNo);
		RelativeLayout rlEmail = (RelativeLayout)view.findViewById(R.id.rlEmail);
		RelativeLayout rlPhoneNo = (RelativeLayout)view.findViewById(R.id.rlPhoneNo);
		RelativeLayout rlVerifyNo = (RelativeLayout)view.findViewById(R.id.rlVerifyNo);
		
		String strBankID = m_applyInfo.getSelBankInfo().getBankID();
		int nFieldComboID = BankConfigManager.getInstance().getBankConfigByID(strBankID).getFieldComboID();
		switch(nFieldComboID) {
		case BankConfig.FIELD_COMBO1:
			rlName.setVisibility(View.VISIBLE);
			rlIDNo.setVisibility(View.VISIBLE);
			rlEmail.setVisibility(View.GONE);
			rlPhoneNo.setVisibility(View.VISIBLE);
			rlVerifyNo.setVisibility(View.GONE);
			break;
		case BankConfig.FIELD_COMBO2:
			rlName.setVisibility(View.GONE);
			rlIDNo.setVisibility(View.VISIBLE);
			rlEmail.setVisibility(View.GONE);
			rlPhoneNo.setVisibility(View.GONE);
			rlVerifyNo.setVisibility(View.VISIBLE);
			break;
		case BankConfig.FIELD_COMBO3:
			rlName.setVisibility(View.VISIBLE);
			rlIDNo.setVisibility(View.VISIBLE);
			rlEmail.setVisibility(View.GONE);
			rlPhoneNo.setVisibility(View.GONE);
			rlVerifyNo.setVisibility(View.GONE);
			
			// In combo 3 the ID number is the last visible input, so the keyboard action becomes
			// Done instead of moving to a hidden field.
			m_etIDNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		case BankConfig.FIELD_COMBO4:
			rlName.setVisibility(View.VISIBLE);
			rlIDNo.setVisibility(View.VISIBLE);
			rlEmail.setVisibility(View.VISIBLE);
			rlPhoneNo.setVisibility(View.VISIBLE);
			rlVerifyNo.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onActive() {
		super.onActive();

		FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u586b\u5beb\u8cc7\u6599");
		
		recordFAFunnelEvent();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Only when the fragment becomes visible again are the page view and funnel event logged,
		// matching what onActive logs.
		if(hidden == false){
			FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u586b\u5beb\u8cc7\u6599");
			
			recordFAFunnelEvent();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnNext:
			// Invalid input stops here, before anything is stored in the apply info or any
			// navigation happens.
			if(isDataValid() == false) {
				return;
			}
			
			String strBankID = m_applyInfo.getSelBankInfo().getBankID();
			int nFieldComboID = BankConfigManager.getInstance().getBankConfigByID(strBankID).getFieldComboID();
			// Only the current combo's fields are written; the others keep whatever the apply info
			// already held. In combo 4 an empty email is stored as "".
			switch(nFieldComboID) {
			case BankConfig.FIELD_COMBO1:
				m_applyInfo.setUserName(m_etName.getText().toString());
				m_applyInfo.setUserIDNo(m_etIDNo.getText().toString());
				m_applyInfo.setUserPhoneNo(m_etPhoneNo.getText().toString());
				break;
			case BankConfig.FIELD_COMBO2:
				m_applyInfo.setUserIDNo(m_etIDNo.getText().toString());
				m_applyInfo.setVerifyNo(m_etVerifyNo.getText().toString());
				break;
			case BankConfig.FIELD_COMBO3:
				m_applyInfo.setUserName(m_etName.getText().toString());
				m_applyInfo.setUserIDNo(m_etIDNo.getText().toString());
				break;
			case BankConfig.FIELD_COMBO4:
				m_applyInfo.setUserName(m_etName.getText().toString());
				m_applyInfo.setUserIDNo(m_etIDNo.getText().toString());
				m_applyInfo.setUserEmail(m_etEmail.getText().toString());
				m_applyInfo.setUserPhoneNo(m_etPhoneNo.getText().toString());
				break;
			}
			
			// If the activity is already gone, the entries have been stored but nothing is shown
			// or logged.
			HomeActivity homeActivity = (HomeActivity)getActivity();
			if(homeActivity != null) {
				// No stored signature sends the user to the signature screen with mode 1 first; a
				// signature kept from an earlier pass goes straight to step five.
				if(TextUtils.isEmpty(m_applyInfo.getUserSignature())) {
					homeActivity.showFragment(EParkingSignatureFragment.newInstance(1, m_strTitle));
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putString(EParkingApplyStep5Fragment.BUNDLE_KEY_TITLE, m_strTitle);
					homeActivity.showFragment(EParkingApplyStep5Fragment.instantiate(homeActivity, EParkingApplyStep5Fragment.class.getName(), bundle));
				}
				
				// Logged for both branches, once navigation has been requested.
				FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP5_NEXT_STEP);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Maps account status to "EPK" for "01" or "EPK+ACL" for "00" and "02"; other values pass a
	 * null type to packEpkEventBundle, and the event is logged only when a bundle comes back.
	 */
	private void recordFAFunnelEvent() {
		Bundle bundle = null;
		String strStatus = m_applyInfo.getAccountStatus();
		String strEPKType = null;
		if(strStatus.compareToIgnoreCase("01") == 0) {
			strEPKType = "EPK";
		}
		else if(strStatus.compareToIgnoreCase("00") == 0 || strStatus.compareToIgnoreCase("02") == 0) {
			strEPKType = "EPK+ACL";
		}
		
		bundle = FAUtil.packEpkEventBundle(strEPKType, m_applyInfo.getSelBankInfo().getBankID()); 
		
		if(bundle != null) {
			FAUtil.logEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u586b\u5beb\u8cc7\u6599_\u700f\u89bd", bundle);
		}
	}

	/**
	 * The ID number is checked for every combo, including combo 3, before any combo-specific rule.
	 * Combos 1 and 4 also check the phone, combo 2 the verification number, and combo 4 the email
	 * only when one was typed; for example combo 4 with a valid ID, a valid phone and an empty
	 * email returns true.
	 */
	private boolean isDataValid() {
		if(isValidTaiwanCitizenShipID(m_etIDNo.getText().toString()) == false) {
			return false;
		}
		
		String strBankID = m_applyInfo.getSelBankInfo().getBankID();
		int nFieldComboID = BankConfigManager.getInstance().getBankConfigByID(strBankID).getFieldComboID();
		switch(nFieldComboID) {
		case BankConfig.FIELD_COMBO1:
			if(isValidPhone(m_etPhoneNo.getText().toString()) == false) {
				return false;
			}
			break;
		case BankConfig.FIELD_COMBO2:
			if(isValidCreditCardValidateNo(m_etVerifyNo.getText().toString()) == false) {
				return false;
			}
			break;
		case BankConfig.FIELD_COMBO4:
			if(isValidPhone(m_etPhoneNo.getText().toString()) == false) {
				return false;
			}
			
			String strMail = m_etEmail.getText().toString();
			if(TextUtils.isEmpty(strMail) == false && isValidEmail(strMail) == false) {
				return false;
			}
			break;
		}
		
		return true;
	}

	/**
	 * Tests emptiness only, not format; formats are checked in isDataValid when Next is tapped.
	 * For a combo id outside the four cases bEnable stays false, so Next can never be enabled.
	 */
	private void checkBtnStatus() {
		boolean bEnable = false;
		String strBankID = m_applyInfo.getSelBankInfo().getBankID();
		int nFieldComboID = BankConfigManager.getInstance().getBankConfigByID(strBankID).getFieldComboID();
		switch(nFieldComboID) {
		case BankConfig.FIELD_COMBO1:
			bEnable = !TextUtils.isEmpty(m_etName.getText().toString())
					&& !TextUtils.isEmpty(m_etIDNo.getText().toString())
					&& !TextUtils.isEmpty(m_etPhoneNo.getText().toString());
			break;
		case BankConfig.FIELD_COMBO2:
			bEnable = !TextUtils.isEmpty(m_etIDNo.getText().toString())
					&& !TextUtils.isEmpty(m_etVerifyNo.getText().toString());
			break;
		case BankConfig.FIELD_COMBO3:
			bEnable = !TextUtils.isEmpty(m_etName.getText().toString())
					&& !TextUtils.isEmpty(m_etIDNo.getText().toString());
			break;
		case BankConfig.FIELD_COMBO4:
			// email is optional
			bEnable = !TextUtils.isEmpty(m_etName.getText().toString())
					&& !TextUtils.isEmpty(m_etIDNo.getText().toString())
					&& !TextUtils.isEmpty(m_etPhoneNo.getText().toString());
			break;
		}
		
		// The enabled flag and the drawable and text color are updated together, so the button's
		// look always matches whether it accepts taps.
		m_btnNext.setEnabled(bEnable);
		if(bEnable) {
			m_btnNext.setBackgroundResource(R.drawable.common_btn_selector);
			m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
		}
		else {
			m_btnNext.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
			m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
		}
	}
}
