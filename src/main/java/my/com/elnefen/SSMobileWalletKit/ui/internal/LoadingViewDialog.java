/*
 * Full-screen loading overlay: a dialog with a partly transparent black backdrop, a spinner and a
 * message. At most one is held in a static instance tied to the context it was built with. The
 * startLoadingView overloads set the back-key flag, get the instance through getInstance, which
 * rebuilds it for a different context, and show it. updateLoadingViewMessage changes the text of
 * the held instance, and stopLoadingView dismisses it and clears the reference. onStop also clears
 * the reference, so after any dismissal the next request builds a fresh dialog.
 */
package my.com.elnefen.SSMobileWalletKit.ui.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.AndroidDeviceUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.ui.UIUtil;

/*
 * Singleton Instance for the purpose of encapsulate Loading Dialog Handling.
 * 
 */

public final class LoadingViewDialog extends Dialog {
	
	public static boolean isAllowBackCancel() {
		return isAllowBackCancel;
	}
	
	public static void setAllowBackCancel(boolean isAllowBackCancel) {
		LoadingViewDialog.isAllowBackCancel = isAllowBackCancel;
	}

	
	/*****************************************************************
	 *
	 *
	 * - Loading View Singleton Handler
	 *
	 *****************************************************************/
	
	private static final String DEFAULT_LOADING_MSG = "Loading ...";
	/**
	 * Only one dialog exists at a time, bound to the context it was built with. It is cleared on
	 * stop or stopLoadingView, and rebuilt when a different context asks for it.
	 */
	private static LoadingViewDialog instance = null;
	/**
	 * Static, so it outlives rebuilt instances. stopLoadingView resets it to false, as do the two
	 * startLoadingView overloads that take no flag.
	 */
	private static boolean isAllowBackCancel = false;
	
	private ViewLoadingLayout viewLoadingLayout;
	/**
	 * Stored by startLoading before show() and applied in onStart; 0 until set.
	 */
	private int windowAnimationStyleID = 0;
	private Context parentContext;
	
	/*****************************************************************
	 *
	 *
	 * - Customer Constructor (Singleton)
	 *
	 *****************************************************************/
		
	private LoadingViewDialog(Context context) {
		// The translucent no-title theme lets the layout's own backdrop cover the activity.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		// getInstance sets instance to null before constructing, so this also holds when the
		// dialog is rebuilt for a new context.
		Assert.assertTrue("Duplication of singleton instance", (instance == null));

		this.parentContext = context;
		
		// Back presses and outside touches don't dismiss it; onBackPressed decides what back does.
		setCancelable(false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // The window is stretched to the screen width so the overlay is not sized to its content.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);
		
		viewLoadingLayout = new ViewLoadingLayout(parentContext);
		
		setContentView(viewLoadingLayout);
	}
	
	/*****************************************************************
	 *
	 *
	 * - Private Singleton Object
	 *
	 *****************************************************************/
	
	public final static LoadingViewDialog getInstance(Context context) {
		// An instance built with a different context is dropped and rebuilt with this context.
		if (instance == null || instance.parentContext != context) {
			// One still showing for another context is closed first, as nothing else would close it.
			if (instance != null && instance.isShowing()) {
				try {
					instance.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Cleared before construction so the constructor's singleton assertion passes.
			instance = null;
			instance = new LoadingViewDialog(context);
		}
		
		return (instance);
	}
	
	/*****************************************************************
	 *
	 *
	 * - Override Method
	 *
	 *****************************************************************/
	
	@Override
	public void onStart() {
		super.onStart();
		getWindow().setWindowAnimations(windowAnimationStyleID);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismissal leads here, so the static reference is dropped whenever the dialog stops, and
		// the next getInstance builds a new dialog.
		instance = null;
	}
	
	@Override
	public void onBackPressed() {
		// When back is not allowed the press is swallowed, since super.onBackPressed is never
		// called.
		if (isAllowBackCancel()) {
			// The activity gets the back press first, then the overlay closes and the flag is
			// reset.
			Activity activity = (Activity) instance.parentContext;
			
			if (activity != null) {
				activity.onBackPressed();
			}
			
			stopLoadingView();
		}
	}
	
	/*****************************************************************
	 *
	 *
	 * - Single Instance Public Method
	 *
	 *****************************************************************/
	
	public static final void updateLoadingViewMessage(final String message) {
		// Does nothing when no overlay exists. getInstance with the instance's own context returns
		// the same dialog, so only the text changes.
		if (instance != null) {
			Context context = instance.parentContext;
			
			LoadingViewDialog loadingViewDialog = getInstance(context);
			ViewLoadingLayout viewLoadingLayout = loadingViewDialog.viewLoadingLayout;

			if (viewLoadingLayout != null && viewLoadingLayout.getTvLoadingMsg() != null) {
				loadingViewDialog.viewLoadingLayout.getTvLoadingMsg().setText(message);
			}
		}
	}
	
	/**
	 * Shows without the Activity or finishing check the message overloads make. A new instance
	 * shows the default message, while a reused one keeps its last text.
	 */
	public static final void startLoadingView(Context context, int windowAnimationStyleID) {
		setAllowBackCancel(false);
		LoadingViewDialog loadingViewDialog = LoadingViewDialog.getInstance(context);
		loadingViewDialog.startLoading(context, windowAnimationStyleID);
	}
	
	public static final void startLoadingView(Context context, int windowAnimationStyleID, String message) {
		setAllowBackCancel(false);
		LoadingViewDialog loadingViewDialog = LoadingViewDialog.getInstance(context);
		loadingViewDialog.startLoading(context, windowAnimationStyleID, message);
	}
	
	/**
	 * The only overload that can enable back cancel; the others force it off.
	 */
	public static final void startLoadingView(Context context, int windowAnimationStyleID, String message, boolean allowBackCancel) {
		setAllowBackCancel(allowBackCancel);
		LoadingViewDialog loadingViewDialog = LoadingViewDialog.getInstance(context);
		loadingViewDialog.startLoading(context, windowAnimationStyleID, message);
	}
	
	public static final void stopLoadingView() {
		// Reset first, so the next overlay starts with back disabled unless its caller enables it.
		setAllowBackCancel(false);
		if (instance != null) {
			Context context = instance.parentContext;
			if(context != null) {
				LoadingViewDialog loadingViewDialog = LoadingViewDialog.getInstance(context);
				if (loadingViewDialog.isShowing()) {
					loadingViewDialog.dismiss();
				}
				
				// Cleared only when parentContext is non-null; the dismiss above also reaches
				// onStop, which clears it too.
				instance = null;
			}
		}
	}

	public static boolean isLoadingViewShowing() {
		if (instance != null) {
			// Returns the same instance, since the context matches the one it was built with.
			return getInstance(instance.parentContext).isShowing();	
		}
		else {
			return false;
		}
	}
	
	/*****************************************************************
	 *
	 *
	 * - Loading Support Controls Method
	 *
	 *****************************************************************/
	
	private void startLoading(Context context, int windowAnimationStyleID) {
		getInstance(context).windowAnimationStyleID = windowAnimationStyleID;
		getInstance(context).show();
	}
	
	private void startLoading(final Context context, int windowAnimationStyleID, String message) {
		// Nothing is shown when the context is not an Activity or the activity is finishing.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			
			if (!activity.isFinishing()) {
				/* Create a temporary reference to the dialog's "progress message" view */
				LoadingViewDialog loadingViewDialog = getInstance(context);
				ViewLoadingLayout viewLoadingLayout = loadingViewDialog.viewLoadingLayout;

				/* Update Loading Message */
				if (viewLoadingLayout != null && viewLoadingLayout.getTvLoadingMsg() != null) {
					loadingViewDialog.viewLoadingLayout.getTvLoadingMsg().setText(message);
				}
				
				loadingViewDialog.windowAnimationStyleID = windowAnimationStyleID;
				loadingViewDialog.show();

			}	
		}
	}
	
	/*****************************************************************
	 *
	 *
	 * - Private Layout Implementation
	 *
	 *****************************************************************/
	
	private class ViewLoadingLayout extends RelativeLayout {
		/**
		 * Lets the progress bar's ABOVE rule point at the message view.
		 */
		private final static int ID_TEXTVIEW_LOADING_MSG = 1001;

		private Context layoutContext;
		private TextView tvLoadingMsg;
		private ProgressBar progressBarLoading;
		
		/* Get Views */		
		public TextView getTvLoadingMsg() {
			return tvLoadingMsg;
		}
		
		public ViewLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			layoutContext = context;
			initUI();
		}

		public ViewLoadingLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			layoutContext = context;
			initUI();
		}

		public ViewLoadingLayout(Context context) {
			super(context);
			
			layoutContext = context;
			initUI();
		}
		
		/*****************************************************************
		 *
		 *
		 * - Create UI Controls
		 *
		 *****************************************************************/
		
		private void initUI() {
			/* Root Layout - set to the entire layout of parent */
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setGravity(Gravity.CENTER);
			// Partly transparent black, which dims the activity behind the overlay.
			setBackgroundColor(Color.parseColor("#98000000"));

			/* TextView - Loading Message */
			LayoutParams layoutParamsLoadingMsg = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamsLoadingMsg.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParamsLoadingMsg.addRule(RelativeLayout.CENTER_VERTICAL);
			
			tvLoadingMsg = new TextView(layoutContext);
			tvLoadingMsg.setId(ID_TEXTVIEW_LOADING_MSG);
			tvLoadingMsg.setLayoutParams(layoutParamsLoadingMsg);
			tvLoadingMsg.setText(DEFAULT_LOADING_MSG);
			tvLoadingMsg.setTextColor(Color.WHITE);
			tvLoadingMsg.setTypeface(null, Typeface.BOLD);
			tvLoadingMsg.setTextSize(15.0f);
			addView(tvLoadingMsg);

			/* Progress Bar  Circle*/
			LayoutParams layoutParamsProgressBar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamsProgressBar.addRule(RelativeLayout.ABOVE, ID_TEXTVIEW_LOADING_MSG);
			layoutParamsProgressBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The spinner sits above the message with a 25 dp gap, converted to pixels for this
			// screen.
			layoutParamsProgressBar.setMargins(0, 0, 0, (int)UIUtil.dpToPixels(layoutContext, 25.0f));
			
			/* Smaller progress bar on narrow screens */
			if (AndroidDeviceUtil.getDeviceScreenInfo(layoutContext, 1300) < 360.0f) {
				progressBarLoading = new ProgressBar(layoutContext, null, android.R.attr.progressBarStyle);
			}
			else {
				progressBarLoading = new ProgressBar(layoutContext, null, android.R.attr.progressBarStyleLarge);
			}
			
			progressBarLoading.setLayoutParams(layoutParamsProgressBar);
			addView(progressBarLoading);
		}
	}

}
