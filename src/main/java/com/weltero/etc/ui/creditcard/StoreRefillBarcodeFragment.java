/*
 * Shows the refill barcodes for the selected car, with its car number and amount, and counts down
 * a ten-minute window before hiding them. onCreateView parses the barcode JSON string from the
 * arguments into a StoreBarcode and builds the views. After the home button's first layout pass, a
 * worker thread renders up to three Code 39 bitmaps sized to their ImageViews and hands them to
 * ShowBarcodeRunner on the UI thread. onActive records the start time and posts a delayed handler
 * message that onCheckPageTimeout re-sends each second until 600 seconds have passed. Brightness
 * is raised while the page is shown and restored when it is hidden.
 */
package com.weltero.etc.ui.creditcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.StoreBarcode;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.BarcodeUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Locale;

/**
 * 超商儲值條碼 Fragment
 *
 */
public class StoreRefillBarcodeFragment extends BaseFragment {

	/**
	 * Public and holding the same text as the title keys of the other refill fragments, so a title
	 * passed down the flow reaches this page through newInstance.
	 */
	public static final String	BUNDLE_KEY_TITLE			= "BUNDLE_KEY_TITLE";
	
	/**
	 * Private keys, so newInstance is the only way to supply the barcode JSON and the amount.
	 */
	private static final String BUNDLE_KEY_BARCODE			= "BUNDLE_KEY_BARCODE";
	private static final String BUNDLE_KEY_REFILL_AMOUNT	= "BUNDLE_KEY_REFILL_AMOUNT";
	
	/**
	 * Stays null when no barcode string was passed, and genBarcodeRunner then returns without
	 * drawing anything.
	 */
	private StoreBarcode		m_storeBarcode				= null;
	private int					m_iRefillAmount				= 0;
	
	/**
	 * Start of the countdown; updateTimer and isTimerExpired both measure elapsed time from it,
	 * and only onActive sets it.
	 */
	private long				m_lPageStartTime			= 0;
	
	/**
	 * UI 的對應
	 *
	 */
	private class BarcodeUI {
		/**
		 * The row container is hidden as a whole on expiry, while the image and text are filled in
		 * only once a bitmap exists.
		 */
		LinearLayout	m_llBarcode		= null;
		ImageView		m_ivBarcode		= null;
		TextView		m_tvBarcode		= null;
	}
	
	/**
	 * Slots 1 to 3 pair with getBarcode1 to getBarcode3 in order; initLayout creates them, so it
	 * must run before the timer or the render thread touches them.
	 */
	private BarcodeUI	m_barcode1		= null;
	private BarcodeUI	m_barcode2		= null;
	private BarcodeUI	m_barcode3		= null;
	private TextView	m_tvTimerLabel	= null;
	private TextView	m_tvTimer		= null;
	
	public StoreRefillBarcodeFragment() {
		super();
	}
	
	/**
	 * strBarcodeInfo is the JSON text of the response's Content object; it is parsed only later,
	 * in onCreateView.
	 */
	public static StoreRefillBarcodeFragment newInstance(String strBarcodeInfo, int iAmount, String strTitle) {
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_BARCODE, strBarcodeInfo);
		args.putInt(BUNDLE_KEY_REFILL_AMOUNT, iAmount);
		args.putString(BUNDLE_KEY_TITLE, strTitle);
		
		StoreRefillBarcodeFragment fragment = new StoreRefillBarcodeFragment();
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("onCreateView " + getClass().getSimpleName());
		// When the fragment is recreated from saved state no view is built, so the barcode and
		// timer fields stay unset.
		if(null != savedInstanceState) return null;
		
		Bundle args = getArguments();
		
		View view = null;
		String strTitle = getString(R.string.store_refill_barcode_title);
		
		if(null != args) {
			String strBarcodeInfo = args.getString(BUNDLE_KEY_BARCODE, "");
			// An empty or missing string leaves m_storeBarcode null and every barcode row empty.
			if(!TextUtils.isEmpty(strBarcodeInfo)) m_storeBarcode = new StoreBarcode(strBarcodeInfo);
			// A missing amount defaults to 0 and is then shown as "0" followed by the dollar unit.
			m_iRefillAmount = args.getInt(BUNDLE_KEY_REFILL_AMOUNT, 0);
			
			String strTitleBundle = args.getString(BUNDLE_KEY_TITLE, "");
			if(!TextUtils.isEmpty(strTitleBundle)) strTitle = strTitleBundle;
		}
		
		view = inflater.inflate(R.layout.fragment_store_refill_barcode, container, false);
		
		// init navbar view
		initNavBar(view);
		setNavBarLeftFunc(FUNC_ID_BACK);
		setNavBarTitle(strTitle);
		
		// init layout
		initLayout(view);
		
		return view;
	}
	
	@Override
	public void onActive() {
		super.onActive();
		
		// ga page view
		FAUtil.logPageView("統一超商儲值專區_條碼");
		
		// The window restarts whenever onActive runs; onHiddenChanged does not reset it, so
		// showing the page again continues the same countdown.
		m_lPageStartTime = System.currentTimeMillis();
		// Called right after the start time is set, the difference is 0 and the timer reads 10:00.
		updateTimer(m_lPageStartTime);
		
		// check timer
		turnUpBrightness();
		m_handler.sendEmptyMessageDelayed(2, 1000L);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden) {
			// active
			
			// ga page view
			FAUtil.logPageView("統一超商儲值專區_條碼");
			
			updateTimer(System.currentTimeMillis());
			
			// check timer
			turnUpBrightness();
			m_handler.sendEmptyMessageDelayed(2, 1000L);
		}
		else {
			// Only brightness is restored here; showing the page again raises it and schedules the
			// next check.
			restoreBrightness();
		}
	}
	
	@Override
	protected void onCheckPageTimeout() {
		// Updating before the test lets the last tick display 00:00, because updateTimer clamps a
		// non-positive remainder to zero.
		updateTimer(System.currentTimeMillis());
		// Once expired, no further message is posted, so the once-a-second checks stop and the
		// barcodes stay hidden.
		if(isTimerExpired()) {
			// close timer
			m_tvTimer.setVisibility(View.GONE);
			m_tvTimerLabel.setText(getString(R.string.store_refill_barcode_timer_expired));
			
			// 隱藏條碼
			m_barcode1.m_llBarcode.setVisibility(View.GONE);
			m_barcode2.m_llBarcode.setVisibility(View.GONE);
			m_barcode3.m_llBarcode.setVisibility(View.GONE);
		}
		else m_handler.sendEmptyMessageDelayed(2, 1000L);
	}

	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		
		// The home button makes a new home fragment the root; every other view id, such as the nav
		// bar back button, goes to the base class.
		if(R.id.btnToHome == viewID) {
			HomeActivity activity = (HomeActivity)getActivity();
			if(null != activity) {
				// ga event
				FAUtil.logEvent(FAUtil.EVENT_NAME_STORE_REFILL_BARCODE_TO_HOME);
				
				activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
			}
		}
		else {
			super.onClick(view);
		}
	}
	
	private void initLayout(View view) {
		TextView tvCarNo = (TextView)view.findViewById(R.id.tvCarNo);
		TextView tvAmount = (TextView)view.findViewById(R.id.tvAmount);
		
		// The currently selected car must exist, because its car number is read without a null
		// check.
		CarInfo carInfo = CarInfoManager.getInstance().getCurrSelectedCarInfo();
		// For example, an amount of 500 becomes "500" followed by the dollar unit string.
		String strAmount = String.format(Locale.getDefault(), "%d%s", m_iRefillAmount, getString(R.string.dollar_unit));
		tvCarNo.setText(carInfo.getCarNo());
		tvAmount.setText(strAmount);
		
		m_tvTimerLabel = (TextView)view.findViewById(R.id.tvTimerLabel);
		m_tvTimer = (TextView)view.findViewById(R.id.tvTimer);
		
		// barcode1
		m_barcode1 = new BarcodeUI();
		m_barcode1.m_llBarcode = (LinearLayout)view.findViewById(R.id.llBarcode1);
		m_barcode1.m_ivBarcode = (ImageView)view.findViewById(R.id.ivBarcode1);
		m_barcode1.m_tvBarcode = (TextView)view.findViewById(R.id.tvBarcode1);
		
		// barcode2
		m_barcode2 = new BarcodeUI();
		m_barcode2.m_llBarcode = (LinearLayout)view.findViewById(R.id.llBarcode2);
		m_barcode2.m_ivBarcode = (ImageView)view.findViewById(R.id.ivBarcode2);
		m_barcode2.m_tvBarcode = (TextView)view.findViewById(R.id.tvBarcode2);
		
		// barcode3
		m_barcode3 = new BarcodeUI();
		m_barcode3.m_llBarcode = (LinearLayout)view.findViewById(R.id.llBarcode3);
		m_barcode3.m_ivBarcode = (ImageView)view.findViewById(R.id.ivBarcode3);
		m_barcode3.m_tvBarcode = (TextView)view.findViewById(R.id.tvBarcode3);
		
		Button btnHome = (Button)view.findViewById(R.id.btnToHome);
		btnHome.setOnClickListener(this);
		
		// A final copy so the anonymous listener can unregister itself from the same observer.
		final Button btnTemp = btnHome;
		// Waits for the first layout pass so the ImageViews have real widths and heights to size
		// the bitmaps with.
		btnHome.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Ensure you call it only once :
				btnTemp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
				// Bitmap rendering runs off the UI thread so the page is not blocked while up to
				// three codes are drawn.
				Thread tGen = new Thread(new genBarcodeRunner());
				tGen.start();
			}
		});
	}
	
	/**
	 * Runs on the worker thread and only reads view sizes there; it passes the bitmaps to
	 * ShowBarcodeRunner because views may be changed only on the UI thread.
	 */
	private class genBarcodeRunner implements Runnable {
		@Override
		public void run() {
			if(null == m_storeBarcode) return;
			// generate barcode
			Bitmap bm1 = null;
			Bitmap bm2 = null;
			Bitmap bm3 = null;
			
			String strBarcode1 = m_storeBarcode.getBarcode1();
			// An empty barcode string leaves its bitmap null, so that row keeps its layout
			// defaults.
			if(!TextUtils.isEmpty(strBarcode1)) {
				bm1 = BarcodeUtil.genBarcodeWithCode39(strBarcode1, m_barcode1.m_ivBarcode.getWidth(), m_barcode1.m_ivBarcode.getHeight());
			}
			
			String strBarcode2 = m_storeBarcode.getBarcode2();
			if(!TextUtils.isEmpty(strBarcode2)) {
				bm2 = BarcodeUtil.genBarcodeWithCode39(strBarcode2, m_barcode2.m_ivBarcode.getWidth(), m_barcode2.m_ivBarcode.getHeight());
			}
			
			String strBarcode3 = m_storeBarcode.getBarcode3();
			if(!TextUtils.isEmpty(strBarcode3)) {
				bm3 = BarcodeUtil.genBarcodeWithCode39(strBarcode3, m_barcode3.m_ivBarcode.getWidth(), m_barcode3.m_ivBarcode.getHeight());
			}
			
			// If the fragment was detached while rendering, getActivity is null and the bitmaps
			// are never shown.
			HomeActivity homeAct = (HomeActivity)getActivity();
			if(null!=homeAct) {
				homeAct.runOnUiThread(new ShowBarcodeRunner(bm1, bm2, bm3));
			}
		}
	}
	
	private class ShowBarcodeRunner implements Runnable {
		Bitmap m_bm1 = null;
		Bitmap m_bm2 = null;
		Bitmap m_bm3 = null;
		public ShowBarcodeRunner(Bitmap bm1, Bitmap bm2, Bitmap bm3) {
			m_bm1 = bm1;
			m_bm2 = bm2;
			m_bm3 = bm3;
		}
		@Override
		public void run() {
			// The text is set only together with an image, so a row shows either both the bars and
			// their digits or neither.
			if(null != m_bm1) {
				m_barcode1.m_ivBarcode.setImageBitmap(m_bm1);
				m_barcode1.m_tvBarcode.setText(m_storeBarcode.getBarcode1());
			}
			
			if(null != m_bm2) {
				m_barcode2.m_ivBarcode.setImageBitmap(m_bm2);
				m_barcode2.m_tvBarcode.setText(m_storeBarcode.getBarcode2());
			}
			
			if(null != m_bm3) {
				m_barcode3.m_ivBarcode.setImageBitmap(m_bm3);
				m_barcode3.m_tvBarcode.setText(m_storeBarcode.getBarcode3());
			}
		}
	}
	
	private void updateTimer(long lUpdateTime) {
		// The window is 600 seconds; isTimerExpired uses the same length in milliseconds.
		long lDurationTime = 600L; // 10m
		// Integer division truncates to whole seconds: 61500 ms elapsed gives 61 s, so lDiff is
		// 539 and the timer shows 08:59.
		long lDiff = lDurationTime - (lUpdateTime - m_lPageStartTime)/1000L;
		
		long lMin = 0;
		long lSec = 0;
		// A zero or negative remainder is shown as 00:00 rather than as a negative time.
		if(lDiff > 0) {
			lMin = lDiff / 60;
			lSec = lDiff % 60;
		}
		
		String sMin = "" + lMin;
		String sSec = "" + lSec;
		// Pads each part to two digits, so 9 minutes and 5 seconds displays as 09:05.
		if(lMin < 10) sMin = "0" + sMin;
		if(lSec < 10) sSec = "0" + sSec;
		
		String sTime = String.format(Locale.getDefault(), "%s:%s", sMin, sSec);
		m_tvTimer.setText(sTime);
	}
	
	private boolean isTimerExpired() {
		// Reads the clock itself instead of using updateTimer's argument, and returns true only
		// after more than 600000 ms have passed.
		long lExpired = System.currentTimeMillis() - m_lPageStartTime;
		long lSetExpired = 600000L;
		if(lExpired > lSetExpired) return true;
		return false;
	}
	
	/**
	 * Both brightness helpers delegate to HomeActivity and do nothing once the fragment is
	 * detached.
	 */
	private void turnUpBrightness() {
		HomeActivity activity = (HomeActivity)getActivity();
		if(null != activity) activity.turnUpBrightness();
	}
	
	private void restoreBrightness() {
		HomeActivity activity = (HomeActivity)getActivity();
		if(null != activity) activity.restoreBrightness();
	}
}
