/*
 * First step of applying for a member account: collects an ID number, an account ID and a check
 * code typed from an image fetched from the server. The ID field works in one of two input modes,
 * each with its own hint and length limit. Next is enabled only while all three fields are
 * non-empty. Pressing it validates the fields and sends them with the CheckCodeSn from the last
 * check code reply. Both server replies arrive in onDataRecovery: one loads the check code image,
 * and the other chooses by Status between step 2, the done screen or an alert.
 */
package com.weltero.etc.ui.apply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.InputChangeTextWatcher;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.servicelocation.ServiceLocationFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class ApplySmartIDStep1Fragment extends BaseFragment
{
	/**
	 * m_iInputMode starts at -1, which matches neither mode. This lets the first
	 * setInputMode(INPUT_MODE_IDNO) call in initLayout pass the change check and apply its hint
	 * and filter.
	 */
	private static final int INPUT_MODE_IDNO		= 0;
	private static final int INPUT_MODE_OTHER		= 1;
	
	/**
	 * Applied to the ID field through an InputFilter.LengthFilter when the mode is set.
	 */
	private static final int MAX_LEN_IDNO			= 10;
	private static final int MAX_LEN_OTHER			= 16;
	
	private ImageButton		m_ibSelIDNo				= null;
	private ImageButton		m_ibSelOther			= null;
	private EditText		m_etIDNo				= null;
	private EditText		m_etAccountID			= null;
	private EditText		m_etCheckCode			= null;
	private ImageView		m_ivCheckCode			= null;
	private Button			m_btnNext				= null;
	
	private int 			m_iInputMode			= -1;
	
	/**
	 * Content of the last check code reply, which supplies both the image and CheckCodeSn. It
	 * stays null until the first successful reply, and in that case an empty serial is sent.
	 */
	private JSONObject		m_joCheckCode			= null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		
		if(savedInstanceState != null)
			return null;
		
		View v 			= inflater.inflate(R.layout.fragment_apply_smart_id_step1, container, false);
		
		initNavBar(v);
		setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
		setNavBarTitle(getString(R.string.apply_smart_id_step1_title));
		
		initLayout(v);
		
		return v;
	}

	@Override
	public void onActive()
	{
		super.onActive();
		
		FAUtil.logPageView("\u7533\u8acb\u6703\u54e1\u5e33\u865f_\u5e33\u865f\u8a2d\u5b9a");
		
		// A fresh check code is requested every time the fragment becomes active, as well as when
		// refresh is tapped.
		reqQueryCheckCode();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		if(!hidden)
			FAUtil.logPageView("\u7533\u8acb\u6703\u54e1\u5e33\u865f_\u5e33\u865f\u8a2d\u5b9a");
		else
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any view in the window gives the same window token, so the account field's token is
			// enough to hide the keyboard.
			imm.hideSoftInputFromWindow(m_etAccountID.getWindowToken(), 0);
		}
	}

	private void initLayout(View root)
	{
		 m_ibSelIDNo	= (ImageButton)root.findViewById(R.id.ibSelIDNo);
		 m_ibSelIDNo.setOnClickListener(this);
		 m_ibSelOther	= (ImageButton)root.findViewById(R.id.ibSelOther);
		 m_ibSelOther.setOnClickListener(this);
		 
		 m_etIDNo 		= (EditText)root.findViewById(R.id.etIDNo);
		 // Each field gets its own watcher, and all of them rerun checkBtnStatus, so editing any
		 // field updates Next.
		 m_etIDNo.addTextChangedListener(new InputTextWatcher());
		 m_etAccountID	= (EditText)root.findViewById(R.id.etID);
		 m_etAccountID.addTextChangedListener(new InputTextWatcher());
		 
		 m_etCheckCode	= (EditText)root.findViewById(R.id.etCheckCode);
		 m_etCheckCode.addTextChangedListener(new InputTextWatcher());
		 
		m_ivCheckCode 	= (ImageView)root.findViewById(R.id.ivCheckCode);
		
		m_btnNext		= (Button)root.findViewById(R.id.btnNext);
		m_btnNext.setOnClickListener(this);
		
		((RelativeLayout)root.findViewById(R.id.rlInfo)).setOnClickListener(this);
		
		((ImageButton)root.findViewById(R.id.ibRefresh)).setOnClickListener(this);
		
		// Next starts disabled because all three fields are empty.
		enableNext(false);
		
		setInputMode(INPUT_MODE_IDNO);
	}
	
	@Override
	public void onClick(View v)
	{
		final int iId = v.getId();
		if(iId == R.id.ibSelIDNo)
			setInputMode(INPUT_MODE_IDNO);
		else if(iId == R.id.ibSelOther)
			setInputMode(INPUT_MODE_OTHER);
		else if(iId == R.id.rlInfo)
		{//顯示服務據點資料
			HomeActivity activity = (HomeActivity)getActivity();
			if(activity != null)
			{
				FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_MEMBER1_SERVICE_LOC);
				activity.showFragment(ServiceLocationFragment.class.getName());
			}
		}
		else if(iId == R.id.ibRefresh)
			reqQueryCheckCode();
		else if(iId == R.id.btnNext)
		{
			if(!isDataValid())
				return;
			
			FAUtil.logEvent(FAUtil.EVENT_NAME_APPLY_MEMBER1_NEXT_STEP);
			
			String idNo 	= m_etIDNo.getText().toString();
			String accountID= m_etAccountID.getText().toString();
			String checkCode= m_etCheckCode.getText().toString();
			
			// The serial ties the typed code to the image the user saw. For example, after a
			// refresh the newer Content's CheckCodeSn is sent.
			reqCheckSmartAccountAndCheckCode(accountID, idNo, checkCode, (m_joCheckCode == null) ? "" : m_joCheckCode.optString("CheckCodeSn"));
		}
		else
			super.onClick(v);
	}
	
	/**
	 * Checks stop at the first failure: the ID number first, then the account ID, then the check
	 * code. In the other mode the ID only needs at least 6 characters, so "AB123" is rejected.
	 */
	private boolean isDataValid()
	{
		String strIDNo = m_etIDNo.getText().toString();
		if(m_iInputMode == INPUT_MODE_IDNO)
		{
			if(!isValidTaiwanCitizenShipID(strIDNo))
				return false;
		}
		else if(m_iInputMode == INPUT_MODE_OTHER)
		{
			if(strIDNo.length() < 6)
			{
				showAlertDialog(getString(R.string.invalid_id_no_other));
				return false;
			}
		}
		
		String strAccountID = m_etAccountID.getText().toString();
		if(!isValidAccountID(strAccountID))
			return false;
		
		String strCheckCode = m_etCheckCode.getText().toString();
		if(!isValidCheckCode(strCheckCode))
			return false;
		
		return true;
	}
	
	/**
	 * Does nothing when the mode is unchanged. Otherwise it swaps the radio images, the hint and
	 * the length filter; setFilters replaces the whole filter array.
	 */
	private void setInputMode(int iMode)
	{
		if(iMode != m_iInputMode)
		{
			m_iInputMode = iMode;
			
			if(m_iInputMode == INPUT_MODE_IDNO)
			{
				m_ibSelIDNo.setImageResource(R.drawable.btn_radio_on);
				m_ibSelOther.setImageResource(R.drawable.btn_radio_off);
				
				m_etIDNo.setHint(getString(R.string.apply_smart_id_step1_id_no_hint));
				
				InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(MAX_LEN_IDNO)};
				m_etIDNo.setFilters(filterArray);
			}
			else if(m_iInputMode == INPUT_MODE_OTHER)
			{
				m_ibSelIDNo.setImageResource(R.drawable.btn_radio_off);
				m_ibSelOther.setImageResource(R.drawable.btn_radio_on);
				
				m_etIDNo.setHint(getString(R.string.apply_smart_id_step1_other_hint));
				
				InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(MAX_LEN_OTHER)};
				m_etIDNo.setFilters(filterArray);
			}
		}
	}
	
	@Override
	public boolean onProceedWithBackKey()
	{
		String strMsg = getString(R.string.apply_smart_id_step1_terminate_process);
		// Back does not leave the screen directly. It shows a confirmation with finishClick and
		// defaultClick as the two handlers.
		showAlertDialog(strMsg, finishClick, defaultClick);
		
		return false;
	}
	
	@Override
	protected boolean onDataRecovery(RecoveryData rd)
	{
		if(!super.onDataRecovery(rd))
			return false;
		
		if(rd.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CHECK_CODE") == 0)
		{
			String strRtCode = rd.m_jsonData.optString("RtCode");
			String strRtMsg = rd.m_jsonData.optString("RtMsg");
			
			if(strRtCode.compareToIgnoreCase("8999") == 0)
				showConnTimeoutDlg(strRtMsg);
			else if(strRtCode.compareToIgnoreCase("0000") != 0)
				showAlertDialog(strRtMsg);
			else
			{
				JSONObject content = rd.m_jsonData.optJSONObject("Content");
				
				if(content != null)
				{
					// Stored before loadCheckCode runs, because that method reads the image from
					// this field.
					m_joCheckCode = content;
					loadCheckCode();
				}
			}
		}
		else if(rd.m_strCmd.compareToIgnoreCase("WS_CMD_CHECK_SMART_ACCOUNT_AND_CHECK_CODE") == 0)
		{
			String strRtCode = rd.m_jsonData.optString("RtCode");
			String strRtMsg = rd.m_jsonData.optString("RtMsg");
			
			if(strRtCode.compareToIgnoreCase("8999") == 0)
				showConnTimeoutDlg(strRtMsg);
			else if(strRtCode.compareToIgnoreCase("0000") != 0)
				showAlertDialog(strRtMsg);
			else
			{
				JSONObject content = rd.m_jsonData.optJSONObject("Content");
				
				if(content != null)
				{
					int iStatus = content.optInt("Status");
					
					// Status 0 or 6 goes to step 2, passing the account ID and ID number exactly
					// as typed. Status 1 opens the done screen, and 2 to 5 each show their own
					// message. Any other value does nothing.
					if(iStatus == 0 || iStatus == 6)
					{
						HomeActivity activity = (HomeActivity)getActivity();
						if(activity != null)
						{
							Bundle bundle = new Bundle();
							
							bundle.putString("BUNDLE_KEY_ACCOUNT_ID", m_etAccountID.getText().toString());
							bundle.putString("BUNDLE_KEY_IDNO", m_etIDNo.getText().toString());
							
							activity.showFragment(ApplySmartIDStep2Fragment.instantiate(activity, ApplySmartIDStep2Fragment.class.getName(), bundle));
						}
					}
					else if(iStatus == 1)
					{
						HomeActivity activity = (HomeActivity)getActivity();
						if(activity != null)
							activity.showFragment(ApplySmartIDDoneFragment.instantiate(activity, ApplySmartIDDoneFragment.class.getName()));
					}
					else if(iStatus == 2)
					{
						showAlertDialog(getString(R.string.apply_smart_id_step1_verify_msg2));
					}
					else if(iStatus == 3)
					{
						showAlertDialog(getString(R.string.apply_smart_id_step1_verify_msg3));
					}
					else if(iStatus == 4)
					{
						showAlertDialog(getString(R.string.apply_smart_id_step1_verify_msg4));
					}
					else if(iStatus == 5)
					{
						showAlertDialog(getString(R.string.apply_smart_id_step1_verify_msg5));
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Decodes the Base64 image into a Bitmap. An empty string, or bytes that BitmapFactory cannot
	 * decode, leave the previous image in place.
	 */
	private void loadCheckCode()
	{
		String strBase64Img = m_joCheckCode.optString("CheckCodeImage");
		
		if(!TextUtils.isEmpty(strBase64Img))
		{
			byte[] bImage = Base64.decode(strBase64Img, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bImage, 0, bImage.length);
			if(bitmap != null)
				m_ivCheckCode.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Checks only that each field is non-empty. Format rules are left to isDataValid when Next is
	 * pressed.
	 */
	private void checkBtnStatus()
	{
		String strIDNo = m_etIDNo.getText().toString();
		if(TextUtils.isEmpty(strIDNo))
		{
			enableNext(false);
			return;
		}
		
		String strAccountID	= m_etAccountID.getText().toString();
		if(TextUtils.isEmpty(strAccountID))
		{
			enableNext(false);
			return;
		}
		
		String strCheckCode = m_etCheckCode.getText().toString();
		if(TextUtils.isEmpty(strCheckCode))
		{
			enableNext(false);
			return;
		}
		
		enableNext(true);
	}
	
	/**
	 * Changes the background and text colour together with the enabled state, so the button looks
	 * the same as it behaves.
	 */
	private void enableNext(boolean bEnable)
	{
		if(bEnable)
		{
			m_btnNext.setBackgroundResource(R.drawable.common_btn_selector);
			m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_enable_text));
		}
		else
		{
			m_btnNext.setBackgroundResource(R.drawable.common_btn_disable_round_rect);
			m_btnNext.setTextColor(getResources().getColor(R.color.common_btn_disable_text));
		}
		
		m_btnNext.setEnabled(bEnable);
	}
	
	/**
	 * A non-static inner class, so notifyTextChanged can call checkBtnStatus on this fragment.
	 */
	class InputTextWatcher extends InputChangeTextWatcher
	{
		@Override
		protected void notifyTextChanged()
		{
			checkBtnStatus();
		}
	}

	@Override
	public void onDestroyView()
	{
		// The keyboard is hidden before the base class tears down the view, while the field still
		// has its window token.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_etAccountID.getWindowToken(), 0);
		
		super.onDestroyView();
	}
}
