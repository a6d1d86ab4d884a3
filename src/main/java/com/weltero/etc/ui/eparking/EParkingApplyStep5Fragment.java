/*
 * Step five of the e-parking application: shows the signature stored in the shared
 * EParkingApplyInfo and lets the user redo it or continue. initLayout fetches the shared info and
 * wires the Edit text and the Next button to onClick. Each time the screen is activated or shown
 * again, loadSignature decodes the stored signature string into the image view and the page and
 * funnel events are logged. Edit opens the signature screen in mode 0; Next opens step six, and
 * both carry the same title.
 */
package com.weltero.etc.ui.eparking;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.ImageUtil;
import com.weltero.etc.util.LogUtil;

public class EParkingApplyStep5Fragment extends BaseFragment {
	public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

	private ImageView m_ivSignature = null;
	
	private EParkingApplyInfo m_applyInfo = null;
	
	private String m_strTitle = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());

		// On recreation from saved state no view is built and null is returned, leaving the view
		// fields null.
		if(savedInstanceState != null) {
			return null;
		}

		m_strTitle = getTitle();
		
		final View view = inflater.inflate(R.layout.fragment_eparking_apply_step5, container, false);
		
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_BACK);
		setNavBarTitle(m_strTitle);
		
		initLayout(view);
		
		return view;
	}

	private void initLayout(View view) {
		m_applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
		
		TextView tvEdit = (TextView)view.findViewById(R.id.tvEdit);
		tvEdit.setOnClickListener(this);
		
		Button btnNext = (Button)view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		m_ivSignature = (ImageView)view.findViewById(R.id.ivSignature);
	}

	private String getTitle() {
		String strTitle = null;
		Bundle bundle = getArguments();
		if(bundle != null) {
			strTitle = getArguments().getString(BUNDLE_KEY_TITLE, null);
		}
		
		if(TextUtils.isEmpty(strTitle)) {
			return getString(R.string.eparking_apply_step5_title);
		}
		
		return strTitle;
	}

	@Override
	public void onActive() {
		super.onActive();

		loadSignature();
		
		FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u78ba\u8a8d\u7c3d\u540d");
		recordFAFunnelEvent();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(hidden == false){
			loadSignature();
			
			FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u78ba\u8a8d\u7c3d\u540d");
			recordFAFunnelEvent();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tvEdit:
			// This local is declared in the first case and, by Java switch scoping, reused and
			// reassigned in the btnNext case.
			HomeActivity homeActivity = (HomeActivity)getActivity();
			if(homeActivity != null) {
				// Mode 0 here, where step four opens the same screen with mode 1 when no signature
				// exists yet.
				homeActivity.showFragment(EParkingSignatureFragment.newInstance(0, m_strTitle));
				
				FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP7_EDIT);
			}
			break;
		case R.id.btnNext:
			homeActivity = (HomeActivity)getActivity();
			if(homeActivity != null) {
				Bundle bundle = new Bundle();
				bundle.putString(EParkingApplyStep6Fragment.BUNDLE_KEY_TITLE, m_strTitle);
				homeActivity.showFragment(EParkingApplyStep6Fragment.instantiate(homeActivity, EParkingApplyStep6Fragment.class.getName(), bundle));
				
				FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP7_NEXT_STEP);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Re-run every time the screen is shown, so a signature redrawn in the signature screen
	 * appears on return. When decoding yields null the previous image is left unchanged.
	 */
	private void loadSignature() {
		Bitmap bitmap = ImageUtil.stringToBitmap(m_applyInfo.getUserSignature());
		if(bitmap != null) {
			m_ivSignature.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Same status mapping as step four: "01" gives "EPK", "00" or "02" gives "EPK+ACL", otherwise
	 * null; the event is logged only when packEpkEventBundle returns a bundle.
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
			FAUtil.logEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u78ba\u8a8d\u7c3d\u540d_\u700f\u89bd", bundle);
		}
	}
}
