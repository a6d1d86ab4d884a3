/*
 * Base class that every screen fragment here extends: it drives the shared title bar, routes
 * server results into standard error dialogs, and forwards data-manager callbacks. When the
 * fragment becomes active or is unhidden, it registers itself with five singleton managers,
 * refreshes location, shows an unread announcement, refreshes the host activity's slide menu and
 * reapplies the stored screen-capture flag. Subclasses set up the bar with initNavBar or
 * initHomeStyle1NavBar before any setNavBar* call. They override empty hooks such as
 * onProcRightFuncBtn, onDoDelayAction and onCheckPageTimeout. Server replies pass through
 * doDataRecovery to onDataRecovery, and the error dialogs share two dialog slots.
 */
package com.weltero.etc.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.AnnouceDataManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.manager.SLocationManager;
import com.weltero.etc.manager.WalletManager;
import com.weltero.etc.ui.home.BulletinFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.ui.home.UserTermFragment;
import com.weltero.etc.ui.home.WelcomeFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import org.json.JSONObject;

/**
 * Implements every manager listener with empty or slide-menu-refresh bodies, so subclasses
 * override only the callbacks they need.
 */
public class BaseFragment extends RequestFragment implements View.OnClickListener,
		WalletManager.WalletDataListener,
		LoginManager.LoginListener, RefDataManager.RefDataListener, AnnouceDataManager.AnnouceDataListener, SLocationManager.SLocationListener {

	private static final String CAR_NO_DASH = "-";
	private static final int CREDIT_CARD_NO_LEN = 16;
	private static final int CREDIT_CARD_VALIDATE_NO_LEN = 3;
	private static final int SHOW_DETAIL_CLICK_CNT = 8;
	private static final long SHOW_DETAIL_TIME_INTERVAL = 3000;
	private static final int MIN_ACCOUNT_ID_LENGTH = 6;
	private static final int MIN_PWD_LENGTH = 8;
	private static final int TEXT_VERIFY_CODE_LEN = 6;

	/**
	 * message id 訊息
	 */
	public static final int MSG_DELAY_ACTION = 1;
	/**
	 * Both message ids are handled by m_handler below; this class only clears them when the
	 * fragment is hidden, so any sending is left to subclasses.
	 */
	public static final int MSG_CHECK_PAGE_TIMEOUT = 2;

	private int m_iClickCnt = 0;
	/**
	 * Set true in onActive and read through isActive(); nothing in this class sets it back to
	 * false.
	 */
	private boolean m_bActive = false; // 頁面是否是前景  
	/**
	 * Function ids currently bound to each title-bar button; onClick reads them to decide what
	 * procFunc runs. Both right-button setters write m_iFuncIDRight1, so whichever was called last
	 * decides the action.
	 */
	private int m_iFuncIDLeft = FUNC_ID_NONE;
	private int m_iFuncIDRight1 = FUNC_ID_NONE;
	private int m_iFuncIDRight2 = FUNC_ID_NONE;
	private ImageButton m_ibFuncLeft = null;
	private ImageButton m_ibFuncRight1 = null;
	private ImageButton m_ibFuncRight2 = null;
	private Button m_btnFuncRight = null;
	private TextView m_tvTitle = null;
	private ImageView m_ivTitleLogo = null;
	/**
	 * Shared slot for the connection-timeout, host-verify-failed and request-limit dialogs, so at
	 * most one of those tracked dialogs is shown at a time. It may hold null when showAlertDialog
	 * ran while the fragment was detached.
	 */
	private AlertDialog m_dlgConnTimeout = null;
	private AlertDialog m_dlgTokenExpired = null;

	/**
	 *  確認開啟EMAIL字串
	 */
	public static final String[] EMAIL_CHECK_STRING =
			{
					"@",
					"."
			};

	// nav bar function id
	protected static final int FUNC_ID_NONE = -1;
	/**
	 * Values passed to the setNavBar*Func methods; funcIDToResID maps only some of them to icons,
	 * and FUNC_ID_NONE and FUNC_ID_EDIT_PROFILE map to -1, which hides an image button.
	 */
	protected static final int FUNC_ID_BACK = 1;
	protected static final int FUNC_ID_SHOW_SLIDE_VIEW = 2;
	protected static final int FUNC_ID_EDIT_PROFILE = 3;
	protected static final int FUNC_ID_EPARKING_PICK_DATE = 4;
	protected static final int FUNC_ID_REFRESH = 5;
	protected static final int FUNC_ID_CLOSE = 6;
	protected static final int FUNC_ID_CLOSE2 = 7;
	protected static final int FUNC_ID_PREMIUM = 8;

	//檢查碼
	public static final int CHECK_CODE_LENGTH = 4;
	//手機
	public static final String MOBILE_PHONE_PREFIX = "09";
	//手機號碼的碼數
	public static final int MOBILE_PHONE_LENGTH = 10;
	//驗證超時間隔
	public static final long PAGE_TIMEOUT_CHECK_INTERVAL = 1000;
	//頁面超時10分鐘
	public static final long PAGE_TIMEOUT_INTERVAL = 10 * 60 * 1000;

	// 延遲動作 / 頁面超時檢查
	protected Handler m_handler = new Handler() {
		// Messages are dropped once the LoginManager singleton is gone. A delay action runs only
		// while the fragment is visible and attached, and then returns. A delay message that fails
		// that test falls through to the same visibility test below and stops there, so only
		// MSG_CHECK_PAGE_TIMEOUT ever reaches onCheckPageTimeout.
		@Override
		public void handleMessage(Message msg) {
			if (!LoginManager.instanceAlive()) {
				return;
			}
			switch (msg.what) {
				case MSG_DELAY_ACTION:
					// Returning here keeps a delivered delay action from also triggering the
					// page-timeout hook.
					if (false == isHidden() && isFragmentAttached()) {
						onDoDelayAction();
						return;
					}
					break;

				case MSG_CHECK_PAGE_TIMEOUT:
					break;

				default:
					// Unknown message ids are ignored, not treated as timeout checks.
					return;
			} // end of switch (msg.what)

			// check page timeout
			if (isHidden() || !isFragmentAttached()) {
				// A hidden or detached page never runs its timeout hook; PAGE_TIMEOUT_INTERVAL is
				// 10 × 60 × 1000 = 600000 ms for subclasses that compare elapsed time.
				return;
			}
			onCheckPageTimeout();
		}
	};

	/**
	 * Dialog button that closes the dialog and pops the current fragment off the host activity's
	 * stack.
	 */
	protected DialogInterface.OnClickListener finishClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			HomeActivity activity = (HomeActivity) BaseFragment.this.getActivity();
			if (activity != null) {
				activity.popFragment();
			}
		}
	};

	/**
	 * Dialog button that replaces the whole fragment stack with a fresh home fragment.
	 */
	protected DialogInterface.OnClickListener toHomeClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			HomeActivity activity = (HomeActivity) BaseFragment.this.getActivity();
			if (activity != null) {
				activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
			}
		}
	};

	protected DialogInterface.OnClickListener defaultClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
	};

	/**
	 * Used for token-expired replies: the user is logged out before the menu refresh, so the slide
	 * menu shows the logged-out state when the home fragment is rebuilt as root.
	 */
	protected DialogInterface.OnClickListener tokenExpiredClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();

			// logout user
			LoginManager.getInstance().logoutUser();

			// back to home
			HomeActivity activity = (HomeActivity) BaseFragment.this.getActivity();
			if (activity != null) {
				activity.updateSlideMenuData();
				activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
			}
		}
	};

	/**
	 * Used for the host-verify-failed dialog: after dismissing, it opens the app's store listing
	 * through an ACTION_VIEW intent.
	 */
	private DialogInterface.OnClickListener upgradeClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			// show play store
			String strURL = "https://play.google.com/store/apps/details?id=com.sristc.etage";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			BaseFragment.this.startActivity(intent);
		}
	};

	/**
	 * ACTION_DIAL only fills the dialer with the contact number from resources; the user still has
	 * to place the call.
	 */
	protected DialogInterface.OnClickListener contactUsClick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			// make a phone call
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone)));
			BaseFragment.this.startActivity(intent);
		}
	};

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// don't do any thing on BaseFragment
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Called when this fragment becomes the current page. The listener registration and location
	 * refresh are skipped when the LoginManager singleton is not alive, but the nav-bar,
	 * announcement, slide-menu and screen-capture steps run either way.
	 */
	public void onActive() {
		LogUtil.log("onActive " + this.getClass().getSimpleName());
		m_bActive = true;

		if (LoginManager.instanceAlive()) {
			SLocationManager.getInstance().setListener(this);
			LoginManager.getInstance().setListener(this);
			RefDataManager.getInstance().setListener(this);
			AnnouceDataManager.getInstance().setListener(this);
			WalletManager.getInstance().setListener(this);
			SLocationManager.getInstance().checkUpdateLocation(false);
		}

		// Chooses back or slide-menu icon from the current stack depth, unless the subclass left
		// the left button unset.
		setNavBarLeftFunc();

		// check for annouce data
		checkAnnouceData();

		// update slide menu data
		updateSlideMenuData();

		// Reapplies the stored flag; setAllowScreenCapture writes the same value back and pushes
		// it to the activity window.
		setAllowScreenCapture(CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_ENABLE_SCREEN_CAPTURE"));
	}

	public void onReloadData() {
		if (LoginManager.instanceAlive()) {
			SLocationManager.getInstance().checkUpdateLocation(false);
		}
	}

	/**
	 * Unhiding repeats the registration work of onActive, so a fragment that comes back from under
	 * another one receives manager callbacks again. Unlike onActive, it neither sets m_bActive nor
	 * recomputes the left button.
	 */
	public void onHiddenChanged(boolean bHidden) {
		super.onHiddenChanged(bHidden);
		LogUtil.log("onHiddenChanged, isHidden = " + bHidden + ", " + this.getClass().getSimpleName());
		if (false == bHidden) {
			// register data listeners

			if (LoginManager.instanceAlive()) {
				SLocationManager.getInstance().setListener(this);
				LoginManager.getInstance().setListener(this);
				RefDataManager.getInstance().setListener(this);
				AnnouceDataManager.getInstance().setListener(this);
				WalletManager.getInstance().setListener(this);
				SLocationManager.getInstance().checkUpdateLocation(false);
			}

			// check for annouce data
			checkAnnouceData();

			// update slide menu data
			updateSlideMenuData();
			setAllowScreenCapture(CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_ENABLE_SCREEN_CAPTURE"));
		} else {
			// Pending delay and timeout messages are cancelled on hide, so they cannot fire while
			// another fragment is on top.
			m_handler.removeMessages(MSG_DELAY_ACTION);
			m_handler.removeMessages(MSG_CHECK_PAGE_TIMEOUT);
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroyView() {
		System.gc();
		super.onDestroyView();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Requires a layout that contains every title-bar id used below, since each findViewById
	 * result is used without a null check. All controls start INVISIBLE until the setNavBar* calls
	 * show them, and the slide menu starts disabled.
	 */
	protected void initNavBar(View v) {
		super.initNavBar(v);

		m_ibFuncLeft = (ImageButton) v.findViewById(R.id.ibFuncLeft);
		m_ibFuncLeft.setOnClickListener(this);
		m_ibFuncLeft.setVisibility(View.INVISIBLE);

		m_ibFuncRight1 = (ImageButton) v.findViewById(R.id.ibFuncRight1);
		m_ibFuncRight1.setOnClickListener(this);
		m_ibFuncRight1.setVisibility(View.INVISIBLE);

		m_ibFuncRight2 = (ImageButton) v.findViewById(R.id.ibFuncRight2);
		m_ibFuncRight2.setOnClickListener(this);
		m_ibFuncRight2.setVisibility(View.INVISIBLE);

		m_btnFuncRight = (Button) v.findViewById(R.id.btnFuncRight);
		m_btnFuncRight.setOnClickListener(this);
		m_btnFuncRight.setVisibility(View.INVISIBLE);

		m_tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		m_tvTitle.setVisibility(View.INVISIBLE);
		m_tvTitle.setOnClickListener(this);

		m_ivTitleLogo = (ImageView) v.findViewById(R.id.ivLogo);
		m_ivTitleLogo.setVisibility(View.INVISIBLE);

		// disable slide menu
		enableSlideMenu(false);
	}

	/**
	 * Lighter bar setup that wires only the left button, title and logo; the right-button fields
	 * stay null, so setNavBarRightFunc1 and setNavBarRightFunc2 return early on such screens.
	 */
	protected void initHomeStyle1NavBar(View v) {
		super.initNavBar(v);

		m_ibFuncLeft = (ImageButton) v.findViewById(R.id.ibFuncLeft);
		m_ibFuncLeft.setOnClickListener(this);
		m_ibFuncLeft.setVisibility(View.INVISIBLE);

		m_tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		m_tvTitle.setVisibility(View.INVISIBLE);
		m_tvTitle.setOnClickListener(this);

		m_ivTitleLogo = (ImageView) v.findViewById(R.id.ivLogo);
		m_ivTitleLogo.setVisibility(View.INVISIBLE);

		// disable slide menu
		enableSlideMenu(false);
	}


	/**
	 * An empty or null title clears the text and hides the view instead of showing an empty label.
	 */
	protected void setNavBarTitle(String strTitle) {
		if (m_tvTitle == null) {
			return;
		}
		if (false == TextUtils.isEmpty(strTitle)) {
			m_tvTitle.setText(strTitle);
			m_tvTitle.setVisibility(View.VISIBLE);
		} else {
			m_tvTitle.setText("");
			m_tvTitle.setVisibility(View.INVISIBLE);
		}
	}

	protected void setNavBarTitleImageResID(int resID) {
		if (m_ivTitleLogo == null) {
			return;
		}
		// Any negative id, e.g. -1, clears the image and hides the logo; zero or positive ids are
		// shown as given.
		if (0 > resID) {
			m_ivTitleLogo.setImageResource(android.R.color.transparent);
			m_ivTitleLogo.setVisibility(View.INVISIBLE);
		} else {
			m_ivTitleLogo.setImageResource(resID);
			m_ivTitleLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Text-button variant of the first right function: FUNC_ID_NONE hides the button, and a
	 * negative resBGID keeps the current background.
	 */
	protected void setNavBarRightFunc1(int funcID, int resBGID, String strCnt, boolean bArrow) {
		if (m_btnFuncRight == null) {
			return;
		}

		// Stored before the NONE check, so clicks on either right-1 control dispatch the id most
		// recently set by either overload.
		m_iFuncIDRight1 = funcID;
		if (m_iFuncIDRight1 == FUNC_ID_NONE) {
			m_btnFuncRight.setVisibility(View.INVISIBLE);
			return;
		}

		if (0 <= resBGID) {
			m_btnFuncRight.setBackgroundResource(resBGID);
		}

		m_btnFuncRight.setText(strCnt);
		m_btnFuncRight.setOnClickListener(this);
		if (bArrow) {
			m_btnFuncRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_in_btn, 0, 0, 0);
		}
		m_btnFuncRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Image-button variant; funcIDToResID returning -1 hides the button but the id is still
	 * stored.
	 */
	protected void setNavBarRightFunc1(int funcID) {
		if (m_ibFuncRight1 == null) {
			return;
		}

		m_iFuncIDRight1 = funcID;
		int resID = funcIDToResID(funcID);
		if (0 <= resID) {
			m_ibFuncRight1.setImageResource(resID);
			m_ibFuncRight1.setOnClickListener(this);
			m_ibFuncRight1.setVisibility(View.VISIBLE);
		} else {
			m_ibFuncRight1.setVisibility(View.INVISIBLE);
		}
	}

	protected void setNavBarRightFunc2(int funcID) {
		if (m_ibFuncRight2 == null) {
			return;
		}

		m_iFuncIDRight2 = funcID;
		int resID = funcIDToResID(funcID);
		if (0 <= resID) {
			m_ibFuncRight2.setImageResource(resID);
			m_ibFuncRight2.setOnClickListener(this);
			m_ibFuncRight2.setVisibility(View.VISIBLE);
		} else {
			m_ibFuncRight2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Besides the icon, this decides whether the slide menu can be opened: only
	 * FUNC_ID_SHOW_SLIDE_VIEW enables it, and every other id, including an unmapped one, disables
	 * it.
	 */
	protected void setNavBarLeftFunc(int funcID) {
		if (m_ibFuncLeft == null) {
			return;
		}

		m_iFuncIDLeft = funcID;
		int resID = funcIDToResID(funcID);
		if (0 <= resID) {
			m_ibFuncLeft.setImageResource(resID);
			m_ibFuncLeft.setOnClickListener(this);
			m_ibFuncLeft.setVisibility(View.VISIBLE);
		} else {
			m_ibFuncLeft.setVisibility(View.INVISIBLE);
		}
		if (m_iFuncIDLeft == FUNC_ID_SHOW_SLIDE_VIEW) {
			enableSlideMenu(true);
		} else {
			enableSlideMenu(false);
		}
	}

	/**
	 * The activity receives a separate permission list on API 33 (TIRAMISU) and above; nothing is
	 * checked if the fragment is detached.
	 */
	protected void checkAppPermission() {
		HomeActivity activity = (HomeActivity) this.getActivity();
		if (activity != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				activity.checkPermission(HomeActivity.PERMISSION_STRING_ANDROID13);
			} else {
				activity.checkPermission(HomeActivity.PERMISSION_STRING);
			}
		}
	}

	/**
	 * Runs on each onActive. With more than one fragment on the activity's stack, e.g. a count of
	 * 2, the left button becomes back. With one fragment or no activity, it becomes the slide-menu
	 * toggle. A page whose left id is FUNC_ID_NONE keeps its hidden button.
	 */
	private void setNavBarLeftFunc() {
		if (m_iFuncIDLeft == FUNC_ID_NONE) {
			return;
		}

		HomeActivity activity = (HomeActivity) this.getActivity();
		if (activity != null && activity.getFragmentCount() > 1) {
			setNavBarLeftFunc(FUNC_ID_BACK);
		} else {
			setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
		}
	}

	/**
	 * Returns -1 for any id without an icon; callers treat a negative result as "hide the button".
	 */
	private int funcIDToResID(int funcID) {
		int resID = -1;
		if (FUNC_ID_BACK == funcID) {
			resID = R.drawable.ic_titlebar_back;
		} else if (FUNC_ID_SHOW_SLIDE_VIEW == funcID) {
			resID = R.drawable.ic_navbar_smenu;

		} else if (FUNC_ID_PREMIUM == funcID) {
			resID = R.drawable.ic_smenu_gift_white;
		} else if (FUNC_ID_EPARKING_PICK_DATE == funcID) {
			resID = R.drawable.icon_datepicker;

		} else if (FUNC_ID_REFRESH == funcID) {
			resID = R.drawable.ic_refresh_nav;

		} else if (FUNC_ID_CLOSE == funcID) {
			resID = R.drawable.btn_detail_close_p;

		} else if (FUNC_ID_CLOSE2 == funcID) {
			resID = R.drawable.ic_close_24_px;
		}

		return resID;
	}

	/**
	 * Plays the shared click animation and dispatches the function id bound to the tapped control.
	 * The title view also uses this listener but matches no branch here.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		Animation anim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.btn_click);
		if (id == R.id.ibFuncLeft) {
			m_ibFuncLeft.startAnimation(anim);
			procFunc(m_iFuncIDLeft);

		} else if (id == R.id.btnFuncRight) {
			// The text button and the first image button share m_iFuncIDRight1.
			m_btnFuncRight.startAnimation(anim);
			procFunc(m_iFuncIDRight1);

		} else if (id == R.id.ibFuncRight1) {
			m_ibFuncRight1.startAnimation(anim);
			procFunc(m_iFuncIDRight1);

		} else if (id == R.id.ibFuncRight2) {
			m_ibFuncRight2.startAnimation(anim);
			procFunc(m_iFuncIDRight2);
		}
	}

	/**
	 * Back and slide-menu ids are handled here for any button. Every other id, including one set
	 * on the left button such as FUNC_ID_CLOSE, goes to onProcRightFuncBtn.
	 */
	private void procFunc(int funcID) {
		if (funcID == FUNC_ID_BACK) {
			HomeActivity activity = (HomeActivity) this.getActivity();
			if (activity != null) {
				activity.popFragmentWithCondition();
			}
		} else if (funcID == FUNC_ID_SHOW_SLIDE_VIEW) {
			// The subclass hook runs before the activity toggles the menu.
			onClickSlideMenuBtn();
			HomeActivity activity = (HomeActivity) this.getActivity();
			if (activity != null) {
				activity.toggleSlideMenu();
			}
		} else {
			onProcRightFuncBtn(funcID);
		}
	}

	protected void onClickSlideMenuBtn() {
		// Do nothing in BaseFragment

	}

	protected void onProcRightFuncBtn(int funcID) {
		// Do nothing in BaseFragment
	}

	public boolean isActive() {
		return m_bActive;
	}

	public boolean onProceedWithBackKey() {
		// proceed with back key
		return true;
	}// end of onProceedWithBackKey()

	protected void onCheckPageTimeout() {
		// Do nothing in BaseFragment
	}

	protected void onDoDelayAction() {
		// Do nothing in BaseFragment
	}

	/**
	 * Shows the bulletin at most once per announcement version. It exits early if the global read
	 * flag is set, if no announcement exists, or if the current page is the welcome or user-terms
	 * fragment. The per-version key is read as a boolean only when it has a stored value, so a
	 * missing key counts as unread.
	 */
	private void checkAnnouceData() {
		if (CommonDataManager.getInstance().isAnnouceRead()) {
			return;
		} else if (false == AnnouceDataManager.getInstance().hasAnnouce()) {
			return;
		} else if (WelcomeFragment.class.isInstance(this)
				|| UserTermFragment.class.isInstance(this)) {
			return;
		}
		String strVersion = AnnouceDataManager.getInstance().getAnnouceVersion();
		String strValue = CommonDataManager.getInstance().getCommonData(strVersion);
		LogUtil.log("onAnnouceDataReady " + strVersion);
		boolean bRead = false;
		if (false == TextUtils.isEmpty(strValue)) {
			bRead = CommonDataManager.getInstance().getCommonDataAsBool(strVersion);
		}

		// The version is marked read and the global read flag is set before the bulletin fragment
		// is pushed. Later calls therefore stop at the first check and cannot open the bulletin
		// again on top of itself.
		if (false == bRead) {
			// set read and show bulletin fragment
			CommonDataManager.getInstance().setCommonData(strVersion, true);
			CommonDataManager.getInstance().setAnnouceRead(true);
			CommonDataManager.getInstance().setReloadHome(true);
			HomeActivity activity = (HomeActivity) this.getActivity();
			if (activity != null) {
				activity.showFragment(BulletinFragment.class.getName());
			}
		}
	}

	/**
	 * Returns false when the reply was consumed here or by the parent, and true when the subclass
	 * should go on processing it.
	 */
	protected boolean onDataRecovery(RecoveryData data) {
		// proc server return code
		if (false == super.onDataRecovery(data)) {
			// return error code already handled, won't process
			return false;
		}

		//handle message by 業務流程需求 方法
		String rtCode = data.m_jsonData.optString("RtCode");
		String rtMsg = data.m_jsonData.optString("RtMsg");
		// optInt yields 0 when ActionType is absent, so only an explicit 1 triggers the
		// LoginManager call.
		int iActionType = data.m_jsonData.optInt("ActionType");

		boolean bClientException = AppDefine.isClientException(rtCode);
		boolean bHostVerifyFailed = AppDefine.isHostVerifyFailed(rtCode);
		boolean bReqExceedLimit = AppDefine.isReqExceedLimit(rtCode);
		boolean bTokenExpired = AppDefine.isTokenExpired(rtCode);

		if (iActionType == 1) {
			LoginManager.getInstance().triggerMemoryBomb();
		}
		// A client-side error with no message gets the activity's connection-timeout text. The
		// text is written back into the JSON so code that reads data afterwards sees the same
		// message.
		if (bClientException && TextUtils.isEmpty(rtMsg)) {
			// error message is empty, show default error message
			HomeActivity activity = (HomeActivity) this.getActivity();
			if (activity != null) {
				rtMsg = activity.getConnTimeoutErrMsg();
			}
			try {
				data.m_jsonData.put("RtMsg", rtMsg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The branches are tried in order host-verify, request-limit, token-expired, and the first
		// match wins. The first two are skipped while either tracked dialog is already showing, so
		// repeated failing replies don't stack dialogs.
		if (bHostVerifyFailed) {
			// show  訊息
			if (isConnTimeoutDlgShowing() || isTokenExpiredDlgShowing()) {
				return false;
			}

			// Stored in the connection-timeout slot so later errors see it as showing; its button
			// opens the store listing.
			m_dlgConnTimeout = showAlertDialog(getString(R.string.err_msg_host_verify_failed_new), upgradeClick);
			return false;

		} else if (bReqExceedLimit) {
			// show  訊息
			if (isConnTimeoutDlgShowing() || isTokenExpiredDlgShowing()) {
				return false;
			}

			m_dlgConnTimeout = showAlertDialog(getString(R.string.err_msg_req_exceed_limit), defaultClick);
			return false;

		} else if (bTokenExpired) {

			// A token-expired reply takes priority: it closes an open connection-timeout dialog
			// and shows the server's own message with the logout-and-home button.
			if (isConnTimeoutDlgShowing()) {
				closeConnTimeoutDlg();
			}

			if (isTokenExpiredDlgShowing()) {
				return false;
			}

			m_dlgTokenExpired = showAlertDialog(rtMsg, tokenExpiredClick);
			return false;
		}

		// return true
		return true;
	}

	/**
	 * A null slot, which is what showAlertDialog returns when detached, counts as not showing.
	 */
	private boolean isConnTimeoutDlgShowing() {
		return (m_dlgConnTimeout != null && m_dlgConnTimeout.isShowing());
	}

	/**
	 * Shows nothing if a tracked connection dialog is already visible; otherwise stores the new
	 * dialog and calls show() on it when one was created.
	 */
	protected void showConnTimeoutDlg(String strMsg) {

		if (isConnTimeoutDlgShowing()) {
			return;
		}

		m_dlgConnTimeout = showAlertDialog(strMsg, defaultClick);
		if (m_dlgConnTimeout != null) {
			m_dlgConnTimeout.show();
		}
	}

	private void closeConnTimeoutDlg() {
		if (m_dlgConnTimeout != null && m_dlgConnTimeout.isShowing()) {
			m_dlgConnTimeout.dismiss();
			m_dlgConnTimeout = null;
		}
	}

	private boolean isTokenExpiredDlgShowing() {
		return (m_dlgTokenExpired != null && m_dlgTokenExpired.isShowing());
	}

	private void closeTokenExpiredDlg() {
		if (m_dlgTokenExpired != null && m_dlgTokenExpired.isShowing()) {
			m_dlgTokenExpired.dismiss();
			m_dlgTokenExpired = null;
		}
	}

	private void updateSlideMenuData() {
		HomeActivity activity = (HomeActivity) this.getActivity();
		if (activity != null) {
			activity.updateSlideMenuData();
		}
	}

	/**
	 * Results may arrive off the main thread, so the RecoveryData is built and dispatched on the
	 * UI thread. A visible fragment handles it through onDataRecovery. A hidden one passes it to
	 * onDataRecoveryOnPaused with false. Results are dropped when there is no activity, and
	 * exceptions in either path are only printed.
	 */
	protected void doDataRecovery(final String strCmd, final JSONObject jsonData, final boolean bBlocking, final Object tag) {
		// post on UI thread
		HomeActivity activity = (HomeActivity) this.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						RecoveryData data = new RecoveryData(strCmd, jsonData, bBlocking, tag);
						if (false == isHidden()) {
							onDataRecovery(data);
						} else {
							onDataRecoveryOnPaused(data, false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void enableSlideMenu(boolean bEnable) {
		HomeActivity activity = (HomeActivity) this.getActivity();
		if (activity != null) {
			activity.enableSlideMenu(bEnable);
		}
	}

	/**
	 * All three overloads return null instead of showing a dialog when the fragment is not
	 * attached, so callers storing the result must tolerate null.
	 */
	protected AlertDialog showAlertDialog(String strMsg) {
		if (isFragmentAttached()) {
			return AlertDialogUtil.showAlertDialog(getActivity(), strMsg);
		} else {
			return null;
		}
	}

	protected AlertDialog showAlertDialog(String strMsg, DialogInterface.OnClickListener btnOKClick) {
		if (isFragmentAttached()) {
			return AlertDialogUtil.showAlertDialog(getActivity(), strMsg, btnOKClick);
		} else {
			return null;
		}
	}

	protected AlertDialog showAlertDialog(String strMsg, DialogInterface.OnClickListener btnOKClick, DialogInterface.OnClickListener btnCancelClick) {
		if (isFragmentAttached()) {
			return AlertDialogUtil.showAlertDialog(getActivity(), strMsg, btnOKClick, btnCancelClick);
		} else {
			return null;
		}
	}

	/**
	 * Each validator below shows its own error dialog and returns false on failure, so callers
	 * only need to stop on false; null input throws instead.
	 */
	protected boolean isValidTaiwanCitizenShipID(String strID) {
		if (false == NumberUtil.isValidTaiwanCitizenID(strID)) {
			showAlertDialog(getString(R.string.invalid_id_no));
			return false;
		}

		return true;
	}

	protected boolean isValidAccountID(String strID) {
		if (strID.length() < MIN_ACCOUNT_ID_LENGTH) {
			showAlertDialog(getString(R.string.invalid_account_id_length));
			return false;
		}

		return true;
	}

	/**
	 * Fails when shorter than 8 characters or when NumberUtil rejects the format, and both cases
	 * show the same message.
	 */
	protected boolean isValidPwd(String strPwd) {
		if (strPwd.length() < MIN_PWD_LENGTH || !NumberUtil.isValidPwdFormat(strPwd)) {
			showAlertDialog(getString(R.string.invalid_pwd_length));
			return false;
		} else {
			return true;
		}
	}

	protected boolean isPwdIdentical(String strOldPwd, String strConfirmPwd) {
		// Comparison is case-sensitive: "Abc123" and "aBC123" differ.
		if (!strOldPwd.equals(strConfirmPwd)) {
			showAlertDialog(getString(R.string.invalid_pwd));
			return false;
		}

		return true;
	}

	/**
	 * Exactly 10 characters starting with "09": "0912345678" passes, while "0212345678" or the
	 * 9-character "091234567" fail.
	 */
	protected boolean isValidPhone(String strPhoneNo) {
		if (MOBILE_PHONE_LENGTH != strPhoneNo.length() || false == strPhoneNo.startsWith(MOBILE_PHONE_PREFIX)) {
			showAlertDialog(getString(R.string.invalid_phone));
			return false;
		}

		return true;
	}

	/**
	 * Only checks that "@" and "." occur somewhere, in any order: "a.b@c" passes, "ab@c" fails.
	 */
	protected boolean isValidEmail(String strEmail) {
		for (int i = 0; i < EMAIL_CHECK_STRING.length; i++) {
			if (!strEmail.contains(EMAIL_CHECK_STRING[i])) {
				showAlertDialog(getString(R.string.invalid_email));
				return false;
			}
		}
		return true;
	}

	protected boolean isValidCheckCode(String strCheckCode) {
		if (strCheckCode.length() != CHECK_CODE_LENGTH) {
			showAlertDialog(getString(R.string.invalid_check_code));
			return false;
		}
		return true;
	}

	protected boolean isValidCreditCardNo(String strCardNo) {
		if (strCardNo.length() != CREDIT_CARD_NO_LEN) {
			showAlertDialog(getString(R.string.invalid_credit_card_no_len));
			return false;
		}

		return true;
	}

	protected boolean isValidCreditCardValidateNo(String strValidateNo) {
		if (strValidateNo.length() != CREDIT_CARD_VALIDATE_NO_LEN) {
			showAlertDialog(getString(R.string.invalid_credit_card_validate_no_len));
			return false;
		}

		return true;
	}

	/**
	 * Expects at least one character, since charAt(0) throws on an empty string.
	 */
	protected boolean isValidCarNo(String strCarNo) {
		char c = strCarNo.charAt(0);
		if (!NumberUtil.isChineseChar(c)) {
			// Rejects only a plate that starts with a non-Chinese letter or digit and has no dash.
			// "ABC1234" fails, while "ABC-1234", a plate starting with a Chinese character, or one
			// starting with a symbol all pass.
			if (Character.isLetterOrDigit(c) && !strCarNo.contains(CAR_NO_DASH)) {
				showAlertDialog(getString(R.string.invalid_car_no));
				return false;
			}
		}

		return true;
	}

	protected boolean isValidTextVerifyCode(String strTextVerifyCode) {
		if (strTextVerifyCode.length() != TEXT_VERIFY_CODE_LEN) {
			showAlertDialog(getString(R.string.invalid_text_verify_code));
			return false;
		}

		return true;
	}

	// start of LoginManager.LoginListener impl

	@Override
	public void onLoginSuccess() {
		try {
			if (false == isHidden()) {
				updateSlideMenuData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The user is logged out even when this fragment is hidden; the dialog, whose button returns
	 * to home, appears only when it is visible.
	 */
	@Override
	public void onLoginFailedWithKnownError(JSONObject jsonErrCodeMsg) {
		try {
			LoginManager.getInstance().logoutUser();

			if (false == isHidden()) {

				// update slide menu data
				updateSlideMenuData();
				//登入失敗，跳到首頁
				showAlertDialog(jsonErrCodeMsg.optString("ErrorMsg"), toHomeClick);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only shows the server's ErrorMsg text; the login state is left as is and no navigation
	 * follows.
	 */
	@Override
	public void onLoginFailedWithUnKnownError(JSONObject jsonErrCodeMsg) {
		try {
			if (false == isHidden()) {
				showAlertDialog(jsonErrCodeMsg.optString("ErrorMsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// end of LoginManager.LoginListener impl

	// start RefDataManager.RefDataListener impl

	@Override
	public void onRefDataReady() {
		try {
			if (false == isHidden()) {

				// update slide menu data
				updateSlideMenuData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefDataFailed() {
		// don't do any thing on BaseFragment
	}

	// stop RefDataManager.RefDataListener impl

	// start AnnouceDataManager.AnnouceDataListener

	@Override
	public void onAnnouceDataReady() {
		// Only a visible fragment reacts, so a hidden fragment that still receives the callback
		// won't push the bulletin.
		try {
			if (false == isHidden()) {
				checkAnnouceData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnnouceDataFailed() {
		// don't do any thing on BaseFragment
	}

	// end AnnouceDataManager.AnnouceDataListener

	// start of location impl


	@Override
	public void onLocationDidUpdate(boolean bForced) {

	}

	@Override
	public void onGPSAndWifiDisabled(boolean bForced){

	}// end of location impl

	public void onSlideMenuOpen() {
		// do nothing
	}

	public void onSlideMenuOpened() {
		// do nothing
	}

	public void onSlideMenuClose() {
		// do nothing
	}

	public void onSlideMenuClosed() {
		// do nothing
	}

	/**
	 * Chooses a target package by comparing this app's package name, ignoring case, against one
	 * fixed name. It launches that app when the package manager finds a launch intent, and
	 * otherwise opens a store page. Both intents use NEW_TASK because they start another app's
	 * task.
	 */
	protected void launchUTagGo() {
		String packageName = InfoUtil.getPackageName(this.getActivity());
		if (0 == packageName.compareToIgnoreCase("com.sristc.etage")) {
			packageName = "com.fetci.etaggo";

		} else {
			packageName = "com.fetci.uat.etaggo";
		}

		Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} else {
			String strURL = "https://play.google.com/store/apps/details?id=com.fetci.etaggo&hl=zh_TW";
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setData(Uri.parse(strURL));
			startActivity(it);
		}
	}// end of launchUTagGo()

	protected void showKeyboard(View v) {
		// Needs the fragment to be attached, because getActivity() is used without a null check,
		// as in hideKeyboard.
		InputMethodManager inputMgr = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}// end of showKeyboard()

	protected void hideKeyboard(View v) {
		InputMethodManager inputMgr = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}// end of hideKeyboard()

	/**
	 * Persists the flag first, so onActive and onHiddenChanged reapply the same setting on later
	 * pages even when no activity is attached now.
	 */
	protected void setAllowScreenCapture(boolean bAllow) {
		CommonDataManager.getInstance().setCommonData("SHAREPREF_ENABLE_SCREEN_CAPTURE", bAllow);
		HomeActivity activity = (HomeActivity) this.getActivity();
		if (activity != null) {
			activity.setAllowScreenCapture(bAllow);
		}
	}

	/**
	 * 生物辨識儲存 / 設定
	 */
	protected void setBiometricSetting(boolean isAutoMode) {
		// Auto mode saves the flag together with the current account ID and smart token from
		// LoginManager. Turning it off blanks all three keys, which is the same as
		// vClearBiometricSetting.
		if (isAutoMode) {
			boolean bAutoLogin = true;

			CommonDataManager.getInstance().setCommonData("LOGIN_IS_AUTO_LOGIN_BIOMETRIC", bAutoLogin);

			String accountID = LoginManager.getInstance().getUserAccountID();
			String smartToken = LoginManager.getInstance().getUserSmartToken();

			CommonDataManager.getInstance().setCommonData("LOGIN_ACCOUNT_ID_BIOMETRIC", accountID);
			CommonDataManager.getInstance().setCommonData("LOGIN_SMART_TOKEN_BIOMETRIC", smartToken);

		} else {
			CommonDataManager.getInstance().setCommonData("LOGIN_IS_AUTO_LOGIN_BIOMETRIC", "");
			CommonDataManager.getInstance().setCommonData("LOGIN_ACCOUNT_ID_BIOMETRIC", "");
			CommonDataManager.getInstance().setCommonData("LOGIN_SMART_TOKEN_BIOMETRIC", "");
		}

	}

	protected void vClearBiometricSetting(){
		CommonDataManager.getInstance().setCommonData("LOGIN_IS_AUTO_LOGIN_BIOMETRIC", "");
		CommonDataManager.getInstance().setCommonData("LOGIN_ACCOUNT_ID_BIOMETRIC", "");
		CommonDataManager.getInstance().setCommonData("LOGIN_SMART_TOKEN_BIOMETRIC", "");
	}

	// true when both IDs are set and differ from each other
	protected boolean bIsBiometricSetting(String accountID) {
		// The stored ID is compared to the argument ignoring case, e.g. "abc123" and "ABC123"
		// count as the same account and yield false.
		String biometricID = CommonDataManager.getInstance().getCommonData("LOGIN_ACCOUNT_ID_BIOMETRIC");
		if (!TextUtils.isEmpty(accountID) && !TextUtils.isEmpty(biometricID) && !accountID.equalsIgnoreCase(biometricID)) {
			return true;
		} else {
			return false;
		}
	}

	public void onCheckPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

	}// end of onCheckPermissionResult()

	//Wallet callback
	@Override
	public void onWalletInitSuccess() {

	}

	/**
	 * The wallet callbacks are empty; subclasses that register for wallet results override the
	 * ones they need.
	 */
	@Override
	public void onWalletInitFailed(String message, String error) {

	}

	@Override
	public void onWalletRemoveCardSuccess(String cardId) {

	}

	@Override
	public void onWalletRemoveCardFailed(String message) {

	}

	@Override
	public void onWalletRemoveAllCardSuccess() {

	}

	@Override
	public void onWalletSyncSuccess() {

	}

	@Override
	public void onWalletSyncFailed(String errorCode, String errorMessgae) {

	}

	@Override
	public void onWalletPrepaidSuccess() {

	}

	@Override
	public void onWalletPrepaidFailed(String errorCode, String errorMessage) {

	}
}
