/*
 * Step six of the e-parking application: previews the entered data and submits the registration
 * request. On each activation prepareInputData builds m_hmData from the shared apply info and the
 * car captured in initLayout, a progress dialog is shown and analytics are logged. Next sends
 * reqRegisterEParkingServiceByToken with the stored token, an empty string, the bank id and the
 * client id; the reply reaches onDataRecovery, which opens step seven when RtCode is "0000" and
 * otherwise shows RtMsg in an alert and logs a failure funnel event.
 */
package com.weltero.etc.ui.eparking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BankInfo;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.datatype.PdfDataMapping;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.BankConfigManager;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.HashMap;

public class EParkingApplyStep6Fragment extends BaseFragment {
	public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
	
	private EParkingApplyInfo m_applyInfo = null;
	private CarInfo m_carInfo = null;
	/**
	 * Field map produced by PdfDataMapping.prepareBankData; replaced on every onActive, so it
	 * reflects the apply info at that moment.
	 */
	private HashMap<String, Object> m_hmData = null;

	private String m_strTitle = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());

		// On recreation from saved state no view is built and null is returned, so initLayout does
		// not set the apply and car info.
		if(savedInstanceState != null) {
			return null;
		}

		m_strTitle = getTitle();
		
		final View view = inflater.inflate(R.layout.fragment_eparking_apply_step6, container, false);
		
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_BACK);
		setNavBarTitle(m_strTitle);
		
		initLayout(view);
		
		return view;
	}
	
	private void initLayout(View view) {
		m_applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
		// Captured once here; prepareInputData reuses this reference instead of asking
		// CarInfoManager again.
		m_carInfo = CarInfoManager.getInstance().getCurrSelectedCarInfo();
		
		Button btnNext = (Button)view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
	}

	private String getTitle() {
		String strTitle = null;
		Bundle bundle = getArguments();
		if(bundle != null) {
			strTitle = getArguments().getString(BUNDLE_KEY_TITLE, null);
		}
		
		if(TextUtils.isEmpty(strTitle)) {
			return getString(R.string.eparking_apply_step6_title);
		}
		
		return strTitle;
	}

	@Override
	public void onActive() {
		super.onActive();

		// These steps rely on m_applyInfo and m_carInfo set in initLayout.
		preparePdfInfo();
		prepareInputData();
		loadPdf();
		
		FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9810\u89bd");
		recordFAFunnelEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9810\u89bd_\u700f\u89bd");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Re-showing the screen only logs analytics; unlike onActive it neither rebuilds m_hmData
		// nor shows the progress dialog.
		if(hidden == false){
			FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9810\u89bd");
			recordFAFunnelEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9810\u89bd_\u700f\u89bd");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnNext:
			BankInfo bankInfo = m_applyInfo.getSelBankInfo();
			// No result is read here; the reply is handled in onDataRecovery under the command
			// name checked there.
			reqRegisterEParkingServiceByToken(m_applyInfo.getToken(), "", bankInfo.getBankID(), CommonDataManager.getInstance().getClientID());
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected boolean onDataRecovery(RecoveryData recoveryData) {
		// If the base class rejects the recovery data, false is passed on and the reply is not
		// handled here.
		if(!super.onDataRecovery(recoveryData)) {
			return false;
		}
		
		if(recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_REGISTER_EPARKING_SERVICE_BY_TOKEN") == 0) {
			// optString returns "" for a missing key, so a reply without RtCode takes the failure
			// branch and a missing RtMsg shows an empty alert.
			String strRespCode = recoveryData.m_jsonData.optString("RtCode");
			String strRespMsg = recoveryData.m_jsonData.optString("RtMsg");
			if(strRespCode.compareToIgnoreCase("0000") == 0) {
				m_applyInfo.getSelBankInfo();
				HomeActivity homeActivity = (HomeActivity)getActivity();
				if(homeActivity != null) {
					// The success event is logged only while the activity is attached, just before
					// step seven is shown.
					recordFAEvent();
					
					Bundle bundle = new Bundle();
					// The literal equals this class's BUNDLE_KEY_TITLE value, so the title passes
					// on unchanged.
					bundle.putString("BUNDLE_KEY_TITLE", m_strTitle);
					homeActivity.showFragment(EParkingApplyStep7Fragment.instantiate(homeActivity, EParkingApplyStep7Fragment.class.getName(), bundle));
				}
			}
			else {
				LogUtil.log(strRespMsg);
				showAlertDialog(strRespMsg);
				
				recordFAFunnelEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9001\u51fa\u7533\u8acb\u5931\u6557");
			}
		}
	
		// Replies for any other command fall through and still return true.
		return true;
	}
	
	/**
	 * Logs the step-eight event for status "01" or for "00" and "02"; any other status logs
	 * nothing.
	 */
	private void recordFAEvent() {
		String strStatus = m_applyInfo.getAccountStatus();
		if(strStatus.compareToIgnoreCase("01") == 0) {
			FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP8_EPK);
		}
		else if(strStatus.compareToIgnoreCase("00") == 0 || strStatus.compareToIgnoreCase("02") == 0) {
			FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP8_EPK_ACL);
		}
	}
	
	/**
	 * Shared by the page-browse and submission-failure events; the event name is the parameter and
	 * the EPK type and bank id go in the bundle.
	 */
	private void recordFAFunnelEvent(String strEvent) {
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
			FAUtil.logEvent(strEvent, bundle);
		}
	}
	
	private void loadPdf() {
		showProgressDlg(getString(R.string.requesting_data));
	}
	
	private void preparePdfInfo() {
		String strBankID = m_applyInfo.getSelBankInfo().getBankID();
		BankConfigManager.getInstance().getBankConfigByID(strBankID);

		m_applyInfo.getSelBankInfo();
	}
	
	private void prepareInputData() {
		m_hmData = PdfDataMapping.prepareBankData(m_applyInfo, m_carInfo);
	}
	
	private void mergePdf() {}
}
