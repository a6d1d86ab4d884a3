/*
 * Shows the car's stored email in a locked field and lets the user unlock it, edit it and send an
 * update request. Tapping the action text toggles editing, and the send button validates the field
 * before calling reqUpdateCarInfo. The token, car number and ID number for that request come from
 * m_carInfo, and the nickname and phone come from m_queryCarInfo. The server reply arrives in
 * onDataRecovery; on success it writes the new values into m_queryCarInfo and locks the field
 * again. Both info objects must be set through newInstance or setInfo before the view is created,
 * because initLayout reads the stored email.
 */
package com.weltero.etc.ui.addcars;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.QueryCarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.LightCustomEditText;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import org.json.JSONObject;

public class VerifyCarEmailFragment extends BaseFragment
{
	/**
	 * Locked except while editing. Its text is what gets sent, and after a successful update it
	 * becomes the stored email.
	 */
	private EditText	 		m_etEmail				= null;
	private TextView			m_tvEmailAction			= null;
	
	/**
	 * Supplies the token, car number and ID number for the update request; it is read here but
	 * never changed.
	 */
	private CarInfo				m_carInfo				= null;
	/**
	 * Holds the current nickname, phone, email and query auth. It is updated in place after a
	 * successful update, so the caller's object sees the new values.
	 */
	private QueryCarInfo		m_queryCarInfo			= null;
	
	public static VerifyCarEmailFragment newInstance(CarInfo carInfo, QueryCarInfo queryCarInfo)
	{
		VerifyCarEmailFragment fragment = new VerifyCarEmailFragment();
		
		fragment.setInfo(carInfo, queryCarInfo);
		
		return fragment;
	}
	
	/**
	 * Both arguments must be non-null, since toString is called on each for the log line.
	 */
	public void setInfo(CarInfo carInfo, QueryCarInfo queryCarInfo)
	{
		m_carInfo		= carInfo;
		m_queryCarInfo	= queryCarInfo;
		
		LogUtil.log("carInfo = " + m_carInfo.toString() + ", queryCarInfo = " + m_queryCarInfo.toString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		
		if(savedInstanceState != null)
			return null;
		
		View v 			= inflater.inflate(R.layout.fragment_verify_car_email, container, false);
		
		initNavBar(v);
		// Right function FUNC_ID_CLOSE2 is the home button handled in onProcRightFuncBtn.
		setNavBarRightFunc1(FUNC_ID_CLOSE2);
		setNavBarTitle(getString(R.string.verify_car_email_title));
		
		initLayout(v);
		
		return v;
	}
	
	private void initLayout(View root)
	{
		// The cast means the layout's etEmail view must be a LightCustomEditText. The field starts
		// disabled and filled with the stored email.
		m_etEmail 			= (LightCustomEditText)root.findViewById(R.id.etEmail);
		m_etEmail.setEnabled(false);
		m_etEmail.setText(m_queryCarInfo.getEmail());
		
		m_tvEmailAction 	= (TextView)root.findViewById(R.id.tvEmailAction);
		m_tvEmailAction.setOnClickListener(this);
		
		Button btnSend = (Button)root.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onActive()
	{
		super.onActive();
		
		FAUtil.logPageView("\u8eca\u8f1b\u8cc7\u8a0a_\u4fe1\u7bb1\u9a57\u8b49");
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		if(!hidden)
			FAUtil.logPageView("\u8eca\u8f1b\u8cc7\u8a0a_\u4fe1\u7bb1\u9a57\u8b49");
		else
		{
			// Hides the keyboard when the fragment is hidden, so it does not stay up over the next
			// screen.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		final int iId = v.getId();
		if(iId == R.id.tvEmailAction)
		{
			// Toggles editing. Cancelling an edit restores the stored email, because
			// enableEmail(false) resets the text.
			enableEmail(!m_etEmail.isEnabled());
			FAUtil.logEvent(FAUtil.EVENT_NAME_VERIFY_CAR_EMAIL_EDIT_EMAIL);
		}
		else if(iId == R.id.btnSend)
		{
			// isDataValid shows its own alert before returning false, so nothing more is needed
			// here.
			if(!isDataValid())
				return;
			
			sendModifyInfo();
			FAUtil.logEvent(FAUtil.EVENT_NAME_VERIFY_CAR_EMAIL_RESEND);
		}
		else
			super.onClick(v);
	}

	@Override
	protected void onProcRightFuncBtn(int iFunc)
	{
		if(iFunc == FUNC_ID_CLOSE2)
		{
			// Replaces the back stack root with a new home screen. The event is logged even when
			// no activity is attached.
			HomeActivity activity = (HomeActivity)getActivity();
			if(activity != null)
				activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
			FAUtil.logEvent(FAUtil.EVENT_NAME_VERIFY_CAR_EMAIL_TO_HOME);
		}
	}

	@Override
	public void onDestroyView()
	{
		if(m_etEmail != null)
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_etEmail.getWindowToken(), 0);
		}
		
		super.onDestroyView();
	}
	
	@Override
	protected boolean onDataRecovery(RecoveryData rd)
	{
		if(!super.onDataRecovery(rd))
			return false;
		
		// Only the update-car-info reply is handled; any other command still returns true once the
		// base class accepts it.
		if(rd.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_CAR_INFO") == 0)
		{
			String strRtCode = rd.m_jsonData.optString("RtCode");
			String strRtMsg = rd.m_jsonData.optString("RtMsg");
			
			// RtCode 8999 shows the timeout dialog, any other code except 0000 shows the server's
			// message, and only 0000 applies the change.
			if(strRtCode.compareToIgnoreCase("8999") == 0)
				showConnTimeoutDlg(strRtMsg);
			else if(strRtCode.compareToIgnoreCase("0000") != 0)
				showAlertDialog(strRtMsg);
			else
			{
				JSONObject content = rd.m_jsonData.optJSONObject("Content");
				
				if(content != null)
				{
					String nickName 	= content.optString("NickName");
					String phone 		= content.optString("SmartPhone");
					// Nickname and phone come from the reply's Content, but the email is taken
					// from the field, so the address that was sent becomes the stored one.
					String email		= m_etEmail.getText().toString();
					
					try
					{
						m_queryCarInfo.setNickName(nickName);
						m_queryCarInfo.setPhone(phone);
						m_queryCarInfo.setEmail(email);
						
						// Runs after setEmail, so the reset inside enableEmail(false) fills the
						// field with the new address rather than the old one.
						enableEmail(false);
						showAlertDialog(getString(R.string.verify_car_email_modify_success));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Switches the field between editing and locked, changing the action label to match. Locking
	 * throws away unsent edits by reloading m_queryCarInfo's email.
	 */
	private void enableEmail(boolean bEnable)
	{
		if(bEnable)
		{
			m_tvEmailAction.setText(getString(R.string.apply_ebill_verify_info4));
			
			m_etEmail.setEnabled(true);
			
			if(m_etEmail.requestFocus())
			{
				// The keyboard request is posted to the view's queue so it runs after the focus
				// change has been handled. It is only requested when requestFocus succeeds.
				m_etEmail.post(new Runnable()
				{
					@Override
					public void run()
					{
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(m_etEmail, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		}
		else
		{
			m_tvEmailAction.setText(getString(R.string.apply_ebill_verify_info3));
			
			m_etEmail.setText(m_queryCarInfo.getEmail());
			m_etEmail.clearFocus();
			m_etEmail.setEnabled(false);
		}
	}
	
	private boolean isDataValid()
	{
		String strEmail = m_etEmail.getText().toString();
		if(TextUtils.isEmpty(strEmail))
		{
			showAlertDialog(getString(R.string.apply_ebill_verify_email_missing));
			return false;
		}
		
		if(!isValidEmail(strEmail))
		{
			showAlertDialog(getString(R.string.invalid_email));
			return false;
		}
		
		return true;
	}
	
	private void sendModifyInfo()
	{
		// Sends an empty string when m_queryCarInfo is null, otherwise its query auth converted to
		// a string.
		String queryAuth		= m_queryCarInfo != null ? "" + m_queryCarInfo.getQueryAuth() : "";
		
		// A logged-in user with a linked car sends the user's smart token; otherwise, for example
		// when logged out or when isLink() is false, the car's own request token is used.
		String clickToToken		= LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()
								? LoginManager.getInstance().getUserSmartToken()
								: m_carInfo.getReqToken();
				
		reqUpdateCarInfo(clickToToken, LoginManager.getInstance().getUserAccountID(), m_carInfo.getCarNo(), m_carInfo.getIDNo(),
			 			 m_queryCarInfo.getNickName(), m_queryCarInfo.getPhone(), m_etEmail.getText().toString(), queryAuth, false);
	}
	
	/**
	 * Passes only when the address contains every entry of EMAIL_CHECK_STRING, in any order or
	 * position. With an empty array, every address passes.
	 */
	@Override
	protected boolean isValidEmail(String email)
	{
		for(int i = 0; i < EMAIL_CHECK_STRING.length; i ++)
		{
			if(!email.contains(EMAIL_CHECK_STRING[i]))
				return false;
		}
		
		return true;
	}

	@Override
	public boolean onProceedWithBackKey()
	{
		return false;
	}
}
