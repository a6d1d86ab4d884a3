/*
 * Collects a handwritten signature for the eParking application and stores it on the shared
 * EParkingApplyInfo held by CommonDataManager, as the string that ImageUtil.bitmapToString makes
 * from the pad's bitmap. While the page is shown the activity is switched to landscape, and a
 * delayed action repeating every 500 ms enables the save button only while the pad holds strokes.
 * When the page is hidden the activity returns to portrait. The exit mode given to newInstance
 * decides whether saving only pops this fragment or also opens EParkingApplyStep5Fragment. Each
 * time the page becomes visible, a page view and a funnel event are logged through FAUtil.
 */
package com.weltero.etc.ui.eparking;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.weltero.etc.R;
import com.weltero.etc.datatype.EParkingApplyInfo;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.ImageUtil;
import com.weltero.etc.util.LogUtil;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class EParkingSignatureFragment extends BaseFragment {
	/**
	 * The save handler reads these exit modes: 0 only pops this fragment, and 1 pops it and then
	 * shows the step-5 fragment.
	 */
	public static final int EXIT_MODE_POPSELF 			= 0;
	public static final int EXIT_MODE_STEP_FORWARD 		= 1;
	
	private Button m_btnSave 							= null;
	private SignaturePad m_signaturePad 				= null;
	/**
	 * In this class the title is read only when it is passed on to the step-5 fragment under
	 * BUNDLE_KEY_TITLE.
	 */
	private String m_strTitle 							= null;
	private int m_iExitMode								= 0;
	
	// Create EParkingSignatureFragment instance
	public static EParkingSignatureFragment newInstance(int iExitMode, String strTitle) {
		// Mode and title are kept in plain fields, not in the fragment's arguments Bundle.
		EParkingSignatureFragment fragment = new EParkingSignatureFragment();
		fragment.setExitMode(iExitMode);
		fragment.setTitle(strTitle);
		return fragment;
	}

	private void setExitMode(int iExitMode) {
		m_iExitMode = iExitMode;
	}
	
	/**
	 * A null or empty title falls back to the default signature title string when the view is built.
	 */
	private void setTitle(String strTitle) {
		m_strTitle = strTitle;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + this.getClass().getSimpleName());
    	// When the fragment is restored with saved state, no view is created and none of the setup
    	// below runs.
    	if (savedInstanceState != null) {
    		return null;
    	}
		
		HomeActivity activity = (HomeActivity) getActivity();
		if (activity != null) {
        	activity.setLandscapeMode();
		}
		
		View view = inflater.inflate(R.layout.fragment_eparking_signature, container, false);
		if (TextUtils.isEmpty(m_strTitle)) {
			m_strTitle = getString(R.string.eparking_signature_title);
		}
		
		initLayout(view);
		
		return view;  
    }
    
    private void initLayout(View view) {
    	m_signaturePad = (SignaturePad) view.findViewById(R.id.sigPad);
        
    	ImageButton ibClose = (ImageButton) view.findViewById(R.id.ibClose);
    	ibClose.setOnClickListener(this);
    	
    	m_btnSave = (Button) view.findViewById(R.id.btnSave);
    	m_btnSave.setOnClickListener(this);
    	// The button starts disabled, and checkBtnStatus then sets its enabled state and styling
    	// from the pad's current content.
    	m_btnSave.setEnabled(false);
    	
    	RelativeLayout rlDelete = (RelativeLayout) view.findViewById(R.id.rlDelete);
    	rlDelete.setOnClickListener(this);
    	
    	checkBtnStatus();
    }
    
    @Override
    public void onActive() {
    	super.onActive();
    	
    	// Posting message 1 after 500 ms starts the delayed-action cycle, which onDoDelayAction
    	// keeps going so the save button is re-checked each round.
    	m_handler.sendEmptyMessageDelayed(1, 500L);
    	
    	// fa page view
    	FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u7c3d\u540d");
    	// fa funnel record
    	recordFAFunnelEvent();
    }
    
    // handle right func button function
    @Override
    protected void onProcRightFuncBtn(int iFuncId) {
    	// Closing through the navigation function only pops the fragment, so no signature is
    	// stored.
    	if (iFuncId == FUNC_ID_CLOSE) {
    		HomeActivity activity = (HomeActivity) getActivity();
    		if (activity != null) {
    			activity.popFragment();
    		}
    	}
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	HomeActivity activity = (HomeActivity) getActivity();
    	// Orientation follows visibility: portrait once hidden, and landscape again when shown,
    	// with the same delayed check and logging as onActive.
    	if (hidden) {
    		if (activity != null) {
    			activity.setPortraitMode();
    		}
    	} else {
    		if (activity != null) {
            	activity.setLandscapeMode();
    		}

        	m_handler.sendEmptyMessageDelayed(1, 500L);
        	
        	// fa page view
        	FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u7c3d\u540d");
        	// fa funnel record
        	recordFAFunnelEvent();
    	}
    }
    
    @Override
    public void onDoDelayAction() {
    	checkBtnStatus();
		// Re-posting the message keeps the button state in step with drawing and clearing to
		// within about half a second.
		m_handler.sendEmptyMessageDelayed(1, 500L);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.btnSave:
    	{
    		// The transparent bitmap is encoded to a string, and an empty result leaves any
    		// signature already stored untouched.
    		Bitmap bitmapSignature = m_signaturePad.getTransparentSignatureBitmap();
    		String strSignature = ImageUtil.bitmapToString(bitmapSignature);
    		if (!TextUtils.isEmpty(strSignature)) {
    			EParkingApplyInfo applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
    			if (applyInfo != null) {
    				applyInfo.setUserSignature(strSignature);
    			}
    		}
    		
    		HomeActivity activity = (HomeActivity) getActivity();
    		if (activity != null) {
    			// The pop happens before the step-5 fragment is shown, so in step-forward mode
    			// that fragment takes this page's place. The confirm event is logged in both
    			// modes, but only when the activity is present.
    			activity.popFragment();
    			if (m_iExitMode == EXIT_MODE_STEP_FORWARD) {
    				Bundle args = new Bundle();
    				args.putString("BUNDLE_KEY_TITLE", m_strTitle);
    				activity.showFragment(EParkingApplyStep5Fragment.instantiate(activity, EParkingApplyStep5Fragment.class.getName(), args));
    			}
    			// fa event record
    			FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP6_CONFIRM);
    		}
    	}
    		break;
    	case R.id.rlDelete:
    	{
    		// The next delayed check sees the cleared pad and disables save.
    		m_signaturePad.clear();
    		// fa event record
			FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_STEP6_REFRESH);
    	}
    		break;
    	case R.id.ibClose:
    	{
    		HomeActivity activity = (HomeActivity) getActivity();
    		if (activity != null) {
    			activity.popFragment();
    		}
    	}
    		break;
    	default:
    		super.onClick(v);
    		break;
    	}
    }
    
    private void checkBtnStatus() {
    	// Both the enabled state and the styling depend on whether the pad has any strokes.
    	boolean bEnable = !m_signaturePad.isEmpty();
    	m_btnSave.setEnabled(bEnable);
    	if (bEnable) {
    		m_btnSave.setBackgroundResource(R.drawable.common_btn_selector);
    		m_btnSave.setTextColor(this.getResources().getColor(R.color.common_btn_enable_text));
    	} else {
    		m_btnSave.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
    		m_btnSave.setTextColor(this.getResources().getColor(R.color.common_btn_disable_text));
    	}
    }
    
    // FA funnel records
    private void recordFAFunnelEvent() {
    	EParkingApplyInfo applyInfo = CommonDataManager.getInstance().getEParkingApplyInfo();
    	String strAccStatus = applyInfo.getAccountStatus();
    	String strServiceType = null;
    	// The account status maps to a service type: 01 gives EPK, 00 or 02 gives EPK+ACL, and any
    	// other value leaves it null when it is packed with the selected bank's ID.
    	if (strAccStatus.compareToIgnoreCase("01") == 0) {
    		strServiceType = "EPK";
    	} else if ((strAccStatus.compareToIgnoreCase("00") == 0)
    			|| (strAccStatus.compareToIgnoreCase("02") == 0)) {
    		strServiceType = "EPK+ACL";
    	}
    	
    	String strBankId = applyInfo.getSelBankInfo().getBankID();
    	Bundle bundle = FAUtil.packEpkEventBundle(strServiceType, strBankId);
    	// The event is logged only if packEpkEventBundle returns a bundle.
    	if (bundle != null) {
    		FAUtil.logEvent("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u7c3d\u540d_\u700f\u89bd", bundle);
    	}
    }
}
