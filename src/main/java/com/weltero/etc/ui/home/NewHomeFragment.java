/*
 * Drives the home screen. It shows either an empty state with login and add-car actions, or a list
 * of car cards, together with a rotating advertisement banner and a draggable customer-service
 * button. Car rows are ViewData entries keyed by car number and ID, rebuilt from CarInfoManager by
 * updateCarList. CarListViewAdapter draws them and, for any row whose data is neither ready nor
 * loading, starts a request through reqCarInfo. Server replies come back through onDataRecovery,
 * which updates CarInfoManager and the row's request state and then redraws. updateLayout chooses
 * the visible layout and nav-bar buttons and starts a background fetch of the ad settings, whose
 * results feed SimpleImagePagerAdapter and the bannerHandler carousel on the main thread.
 */
package com.weltero.etc.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.BankeeServiceSetting;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.ui.addcars.AddCarFragment;
import com.weltero.etc.ui.addcars.CarInfoFragment;
import com.weltero.etc.ui.apply.ApplySmartIDStep1Fragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.cardetail.CarDetailFragment;
import com.weltero.etc.ui.common.InfoCard;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.creditcard.CreditCardRefillHomeFragment;
import com.weltero.etc.ui.eparking.EParkingBannerFragment;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.ui.owedetail.OweDetailFragment;
import com.weltero.etc.ui.setting.EditPwdFragment;
import com.weltero.etc.ui.utaggo.UpgradeGoFragment;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nav-bar setup, m_handler, the progress and alert dialogs and the req… request methods used below
 * are inherited, as none of them is declared in this class.
 */
public class NewHomeFragment extends BaseFragment {

    /**
     * Floating customer-service button. Dragging moves it, and a release close to its saved spot
     * counts as a tap that opens the service link (see the touch listener in initLayout).
     */
    private ImageButton m_CustomIvbtn = null;

    private RelativeLayout m_rlNoCar = null;
    private RelativeLayout m_rlHasCar = null;
    private RelativeLayout m_rlTutorial = null;

    private ImageView m_ivHasCarBanner = null;
    private ImageView m_ivNoCarBanner = null;

    private TextView m_tvRegister = null;
    private TextView m_tvInfo = null;
    private Button m_btnLogin = null;

    private ListView m_lvContent = null;
    private CarListViewAdapter m_adapter = null;
    /**
     * One entry per car in CarInfoManager, in manager index order. List positions serve as the
     * item ids that the cards and the delete flow use, so the list is rebuilt rather than edited
     * when the manager's cars change.
     */
    private ArrayList<ViewData> m_alViewData = new ArrayList<>();
    /**
     * Position in m_alViewData of the row chosen for deletion. It is set when the delete dialog
     * opens and is read by deleteClick and by the WS_CMD_REMOVE_CAR_LINK reply; -1 means no
     * deletion is pending.
     */
    private int m_iDelItemIdx = -1;
    /**
     * Tracks the single account-wide car-list query for a logged-in user. Null means it has not
     * been sent, so reqCarInfo sends it; clearCarData sets it back to null, and a list reply that
     * arrives while it is null is dropped.
     */
    private CarListData m_carListData = null;
    /**
     * When true, onActive clears CarInfoManager's cached car data so every card is fetched again.
     * It is set through newInstance.
     */
    private boolean m_bClearCarDataOnInit = true;

    private ViewPager m_vpHasCarBanner = null;
    private ViewPager m_vpNoCarBanner = null;
    private SimpleImagePagerAdapter simpleImagePagerAdapter;
    private LinearLayout vpNoCarBannerIndicatorGroup;
    private LinearLayout vpHasCarBannerIndicatorGroup;
    /**
     * Index of the banner page last reported by onPageSelected. The carousel advances from it, and
     * ad clicks read the ad at this index.
     */
    private int vpCurrentPosition = 0;
    /**
     * Gates the carousel: bannerHandler reschedules itself only while this is true. It is set once
     * ads load and cleared in onDestroy.
     */
    private boolean bIsStartBannerTime = false;
    /**
     * Carousel step in milliseconds. It is replaced by carouselSec × 1000 from the ad settings, so
     * a value of 8 gives 8000.
     */
    private int iBannerDelayTime = 5000;

    /**
     * Ads currently served by the pagers, in ascending seq order. The list is only replaced on the
     * main thread.
     */
    private List<AdData> adDataList;

    /**
     * Offset from the finger's raw screen position to the button's position, taken on ACTION_DOWN
     * so the button follows the finger without jumping.
     */
    private float dX, dY;
    /**
     * Kept from onAttach so the background ad fetch can build its URLs without calling
     * getActivity.
     */
    private Activity m_Activity;

    /**
     * Request states stored in ViewData.m_iReqStatus and in CarListData. The two FAILED values
     * differ only in which message and which dialog the card shows.
     */
    private static final int REQUEST_STATUS_NOT_REQUESTED = 0;
    private static final int REQUEST_STATUS_REQUESTING = 1;
    private static final int REQUEST_STATUS_REQUEST_FAILED = 2;
    private static final int REQUEST_STATUS_REQUEST_FAILED_NO_INTERNET = 3;

    /**
     * Banner height as a fraction of screen width: a screen 1080 px wide gives (int)(1080 × 0.256)
     * = 276 px tall.
     */
    private static final double BANNER_RATIO = 0.256;

    @Override
    public void onAttach(@NonNull  Activity activity) {
        super.onAttach(activity);
        m_Activity = activity;
    }

    /**
     * Stops the carousel. Clearing the flag stops a message already being handled from
     * rescheduling, and removing pending messages drops the next tick.
     */
    @Override
    public void onDestroy() {
        bIsStartBannerTime = false;
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Factory that carries the clear-on-init choice; onActive reads that choice every time the
     * fragment becomes active.
     */
    public static NewHomeFragment newInstance(boolean bClearCarDataOnInit) {
        NewHomeFragment fragment = new NewHomeFragment();
        fragment.setClearCarDataOnInit(bClearCarDataOnInit);
        return fragment;
    }

    private void setClearCarDataOnInit(boolean bFlag) {
        m_bClearCarDataOnInit = bFlag;
    }

    /**
     * Builds the view only on a fresh start. With saved state it returns null, so initLayout never
     * runs and none of the view fields are set for that instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());
        if (savedInstanceState != null)
            return null;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);

        // The nav bar shows the logo as its title and the slide-menu button on the left; the
        // right-hand buttons are set later by updateLayout.
        initNavBar(view);

        setNavBarTitleImageResID(R.drawable.ic_navbar_etag_logo);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);

        initLayout(view);

        return view;
    }

    /**
     * Button placement waits for view.post so the parent and button sizes read in
     * vLoadFabCustomerXY have usually been measured. vLoadFabCustomerXY runs second, so its
     * visibility test is the one that stays in effect.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(()->{
            vCheckCustomerURL();
            vLoadFabCustomerXY();
        });
    }

    /**
     * Looks up the views, sends clicks to this fragment's onClick, and sets up the two link texts,
     * the list adapter, pull-to-refresh and the draggable button. It only finds the banner pagers;
     * their adapter is attached later, when ads arrive.
     */
    private void initLayout(View view) {
        m_CustomIvbtn = (ImageButton)view.findViewById(R.id.ivbtnCustomerService);

        m_rlNoCar = (RelativeLayout)view.findViewById(R.id.rlNoCar);
        m_rlHasCar = (RelativeLayout)view.findViewById(R.id.rlHasCar);

        m_tvRegister = (TextView)view.findViewById(R.id.tvRegister);
        m_tvInfo = (TextView)view.findViewById(R.id.tvInfo);
        m_btnLogin = (Button)view.findViewById(R.id.btnLogin);

        TextView tvTutorial = (TextView)view.findViewById(R.id.tvTutorial);
        String str = getString(R.string.welcome_proceed);
        SpannableString spannableStr = new SpannableString(str);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onTutorialRead();
            }
        };
        // The span covers the whole text, so tapping anywhere on the welcome line counts as
        // reading the tutorial. LinkMovementMethod is what lets the span receive taps.
        spannableStr.setSpan(cs, 0, spannableStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTutorial.setText(spannableStr);
        tvTutorial.setMovementMethod(LinkMovementMethod.getInstance());

        m_rlTutorial = (RelativeLayout)view.findViewById(R.id.rlTutorial);
        // The overlay itself is clickable too, so tapping anywhere on it also dismisses the
        // tutorial through onClick.
        m_rlTutorial.setOnClickListener(this);

        CardView cvAddCar = (CardView)view.findViewById(R.id.cvAddCar);
        cvAddCar.setOnClickListener(this);

        Button btnLogin = (Button)view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        TextView tvRegister = (TextView)view.findViewById(R.id.tvRegister);
        str = getString(R.string.login_register);
        spannableStr = new SpannableString(str);
        cs = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                HomeActivity activity = (HomeActivity)getActivity();
                if (activity != null) {
                    activity.showFragment(ApplySmartIDStep1Fragment.class.getName());
                    FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_APPLY_MEMBER);
                }
            }
        };
        // The whole registration text is one link that opens the first apply step.
        spannableStr.setSpan(cs, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRegister.setText(spannableStr);
        tvRegister.setMovementMethod(LinkMovementMethod.getInstance());

        m_adapter = new CarListViewAdapter();
        m_lvContent = (ListView)view.findViewById(R.id.lvContent);
        m_lvContent.setAdapter(m_adapter);

        RelativeLayout rlAddCar = (RelativeLayout)view.findViewById(R.id.rlAddCar);
        rlAddCar.setOnClickListener(this);

        // A pull clears the car data and stops the spinner at once. The actual reload happens as
        // the adapter redraws the cleared rows and requests them again.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 重載資訊
                        clearCarData();

                        // 隱藏下拉刷新的進度圖示
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // Both static banner images open the upgrade screen when tapped (see onClick).
        m_ivNoCarBanner = (ImageView)view.findViewById(R.id.ivNoCarBanner);
        m_ivNoCarBanner.setOnClickListener(this);


        m_ivHasCarBanner = (ImageView)view.findViewById(R.id.ivHasCarBanner);
        m_ivHasCarBanner.setOnClickListener(this);

        adDataList = new ArrayList<>();
        // The pagers get their adapter only when the first ad list arrives in updateHomeAd.
        m_vpNoCarBanner = view.findViewById(R.id.vpNoCarBanner);
        m_vpHasCarBanner = view.findViewById(R.id.vpHasCarBanner);

        vpNoCarBannerIndicatorGroup = (LinearLayout) view.findViewById(R.id.vpNoCarBannerIndicator);
        vpHasCarBannerIndicatorGroup = (LinearLayout) view.findViewById(R.id.vpHasCarBannerIndicator);

        // Returning false passes the event on to the button's own handling. Returning true
        // consumes it, which happens while dragging and on a detected tap.
        m_CustomIvbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    // Records the offset only; returning false lets the button see the press.
                    case MotionEvent.ACTION_DOWN:
                        dX = view.getX() - motionEvent.getRawX();
                        dY = view.getY() - motionEvent.getRawY();
                        return false;

                    // newX and newY work out to the finger's travel since the button last moved.
                    // Under 10 px on both axes is treated as jitter, and the button stays where it
                    // is.
                    case MotionEvent.ACTION_MOVE:

                        float newX = motionEvent.getRawX() - (view.getX() - dX);
                        float newY = motionEvent.getRawY() - (view.getY() - dY);
                        if (Math.abs(newX) < 10 && Math.abs(newY) < 10)
                            return false;

                        // The new top-left corner is the finger position plus the stored offset,
                        // clamped to the parent. With a 1080 px parent and a 150 px button, x
                        // stays within 0..930.
                        float newX2 = motionEvent.getRawX() + dX;
                        float newY2 = motionEvent.getRawY() + dY;
                        float parentWidth = ((View) view.getParent()).getWidth();
                        float parentHeight =((View) view.getParent()).getHeight();
                        newX2 = Math.max(0, Math.min(newX2, parentWidth - view.getWidth()));
                        newY2 = Math.max(0, Math.min(newY2, parentHeight - view.getHeight()));
                        view.setX(newX2);
                        view.setY(newY2);
                        return true;

                    // The release position is computed and clamped the same way as during a move.
                    case MotionEvent.ACTION_UP:
                        // Adjust position to ensure view stays within parent bounds
                        float finalX = motionEvent.getRawX() + dX;
                        float finalY = motionEvent.getRawY() + dY;
                        float parentWidth1 = ((View) view.getParent()).getWidth();
                        float parentHeight1 = ((View) view.getParent()).getHeight();
                        finalX = Math.max(0, Math.min(finalX, parentWidth1 - view.getWidth()));
                        finalY = Math.max(0, Math.min(finalY, parentHeight1 - view.getHeight()));
                        // A release within 10 px of the saved position counts as a tap, since a
                        // real drag would have moved the button further. Otherwise the new spot is
                        // saved, so the next tap is measured against it and the next start
                        // restores it.
                        if(bIsClickFabCustom(finalX, finalY)){
                            vOpenCustomerService();
                            return true;
                        }else {
                            vSaveFabCustomerXY(finalX, finalY);
                            return false;
                        }

                    default:
                        return false;
                }

            }
        });
    }

    /**
     * Sizes the no-car banner to full screen width at BANNER_RATIO height and loads
     * RefDataManager's banner image into it. The work is posted to m_handler and skipped when the
     * fragment has no activity; an empty URL loads nothing.
     */
    private void loadAndResizeNoCarBanner() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                HomeActivity activity = (HomeActivity)getActivity();
                if (activity != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_ivNoCarBanner.getLayoutParams();
                    lp.width = metrics.widthPixels;
                    lp.height = (int)(metrics.widthPixels * BANNER_RATIO);
                    m_ivNoCarBanner.setLayoutParams(lp);

                    String url = RefDataManager.getInstance().getBannerURL();
                    if(!TextUtils.isEmpty(url))
                        ImageLoader.getInstance().displayImage(url, m_ivNoCarBanner);
                }
            }
        });
    }

    /**
     * Does the same as loadAndResizeNoCarBanner, but for the has-car banner image view.
     */
    private void loadAndResizeHasCarBanner() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                HomeActivity activity = (HomeActivity)getActivity();
                if (activity != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_ivHasCarBanner.getLayoutParams();
                    lp.width = metrics.widthPixels;
                    lp.height = (int)(metrics.widthPixels * BANNER_RATIO);
                    m_ivHasCarBanner.setLayoutParams(lp);

                    String url = RefDataManager.getInstance().getBannerURL();
                    if(!TextUtils.isEmpty(url))
                        ImageLoader.getInstance().displayImage(url, m_ivHasCarBanner);
                }
            }
        });
    }

    /**
     * The first activation only shows the tutorial overlay and marks it as read; car loading, the
     * data upgrade and the password reminder then wait for onTutorialRead. Later activations run
     * those steps directly. The screen-capture question is asked once, and the answer is applied
     * through setAllowScreenCapture.
     */
    @Override
    public void onActive() {
        super.onActive();
        // Runs before updateCarList, so the rebuilt rows find no cached data and request it
        // afresh.
        if (m_bClearCarDataOnInit)
            CarInfoManager.getInstance().clearCarData();

        if (!CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_KEY_READ_NEW_HOME_TUTORIAL")) {
            CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_READ_NEW_HOME_TUTORIAL", true);

            m_rlTutorial.setVisibility(View.VISIBLE);
        }
        else {
            upgradeData();
            updateCarList();
            checkIfModifyPwdRequired();
        }

        // Logs the page view under the same name that onHiddenChanged uses.
        FAUtil.logPageView("\u9996\u9801");
        checkAppPermission();

        if (!CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_PROMPT_SCREEN_CAPTURE")) {
            CommonDataManager.getInstance().setCommonData("SHAREPREF_PROMPT_SCREEN_CAPTURE", true);
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.newhome_prompt_screen_capture),
                    enableScreenCaptureClick, getString(R.string.newhome_screen_capture_enable),
                    disableScreenCaptureClick, getString(R.string.newhome_screen_capture_disable));
        }
    }

    /**
     * A reload requested from outside does the same as pull-to-refresh.
     */
    @Override
    public void onReloadData() {
        clearCarData();
    }

    /**
     * On becoming visible, rebuilds the rows when a reload was flagged elsewhere or the car count
     * changed while hidden. Otherwise it only redraws, which keeps each row's request state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The flag is consumed here, so one reload request leads to exactly one rebuild.
            boolean bReloadHome = CommonDataManager.getInstance().isReloadHome();
            if (bReloadHome)
                CommonDataManager.getInstance().setReloadHome(false);

            if (bReloadHome || (m_alViewData.size() != CarInfoManager.getInstance().getCarCount()))
                updateCarList();
            else
                m_adapter.notifyDataSetChanged();

            checkIfModifyPwdRequired();

            FAUtil.logPageView("\u9996\u9801");
        }
    }

    @Override
    protected void onProcRightFuncBtn(int iFuncId) {
        // These ids match those placed on the nav bar by updateLayout: FUNC_ID_REFRESH refreshes
        // and FUNC_ID_PREMIUM opens PremiumInfoFragment.
        if (iFuncId == FUNC_ID_REFRESH) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_REFRESH);
            clearCarData();
        }
        else if (iFuncId == FUNC_ID_PREMIUM) {
            FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_PREMIUM);
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null)
                activity.showFragment(PremiumInfoFragment.class.getName());
        }
    }

    @Override
    protected void onClickSlideMenuBtn()
    {
        FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_SLIDEMENU);
    }

    /**
     * One-time migration guarded by SHAREPREF_KEY_UPGRADE_DATA, which is set before any work so a
     * failure is not retried. A stored search car (number, ID and token all non-empty) becomes a
     * local car, and a stored login token plus account ID trigger convertSmartAccountCarList.
     */
    private void upgradeData() {
        if (!CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_KEY_UPGRADE_DATA")) {
            CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_UPGRADE_DATA", true);

            String strCarNum = CommonDataManager.getInstance().getCommonData("SEARCH_CAR_NUM");
            String strIDNo = CommonDataManager.getInstance().getCommonData("SEARCH_ID_NO");
            String strReqToken = CommonDataManager.getInstance().getCommonData("SEARCH_SMART_TOKEN");
            if ((!TextUtils.isEmpty(strCarNum)) && (!TextUtils.isEmpty(strIDNo)) && (!TextUtils.isEmpty(strReqToken))) {
                // Only a non-null result rebuilds the list and shows the conversion message.
                if (CarInfoManager.getInstance().addLocalCarInfo(strCarNum, strIDNo, null, strReqToken) != null) {
                    updateCarList();
                    showAlertDialog(getString(R.string.data_convert_succeeded));
                }
            }

            String strSmartToken = CommonDataManager.getInstance().getCommonData("LOGIN_SMART_TOKEN");
            String strAccountID = CommonDataManager.getInstance().getCommonData("LOGIN_ACCOUNT_ID");
            if ((!TextUtils.isEmpty(strSmartToken)) && (!TextUtils.isEmpty(strAccountID))) {
                convertSmartAccountCarList(strAccountID, strSmartToken);
            }
        }
    }

    /**
     * Sends the auto-login with the stored token and client ID. Only if that returns RtCode 0000
     * (any case) with Content.Status 1 does it query the account's car list. bDidConvert becomes
     * true only when that list is present, and iConvertCnt is what addRemoteCarInfo returns for
     * it; any parse error is printed and leaves bDidConvert false.
     */
    private void convertSmartAccountCarList(String strAccountID, String strToken) {
        // The dialog is closed in procConvertSmartAccountCarListResult.
        showProgressDlg(getString(R.string.requesting_data));

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean bDidConvert = false;
                int iConvertCnt = 0;
                // Read once on the worker thread. If the fragment is already detached, nothing is
                // sent and no result is reported.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    String CID = CommonDataManager.getInstance().getClientID();
                    String strResp = JniUtil.native_sendSmartIDAutoLogin(activity, strToken, CID);
                    if (!TextUtils.isEmpty(strResp)) {
                        try {
                            JSONObject jsonResult = new JSONObject(strResp);
                            String strRtCode = jsonResult.optString("RtCode");
                            String strRtMsg = jsonResult.optString("RtMsg");
                            if (strRtCode.compareToIgnoreCase("0000") == 0) {
                                JSONObject jsonContent = jsonResult.optJSONObject("Content");
                                if (jsonContent != null) {
                                    int iStatus = jsonContent.optInt("Status");
                                    if (iStatus == 1) {
                                        strResp = JniUtil.native_sendQueryCarListBySmartID(activity, strToken, strAccountID);
                                        if (!TextUtils.isEmpty(strResp)) {
                                            jsonResult = new JSONObject(strResp);
                                            strRtCode = jsonResult.optString("RtCode");
                                            strRtMsg = jsonResult.optString("RtMsg");
                                            if (strRtCode.compareToIgnoreCase("0000") == 0) {
                                                jsonContent = jsonResult.optJSONObject("Content");
                                                if (jsonContent != null) {
                                                    JSONArray jaCarList = jsonContent.optJSONArray("CarNumberList");
                                                    if (jaCarList != null) {
                                                        iConvertCnt = CarInfoManager.getInstance().addRemoteCarInfo(jaCarList);
                                                        bDidConvert = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    procConvertSmartAccountCarListResult(bDidConvert, iConvertCnt);
                }
            }
        }).start();
    }

    /**
     * Runs back on the UI thread. A failed conversion logs the user out and refreshes the slide
     * menu; the car list is rebuilt either way; the success message appears only if at least one
     * car was added.
     */
    private void procConvertSmartAccountCarListResult(final boolean bDidConvert, final int iConvertCnt) {
        final HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDlg();

                    if (!bDidConvert) {
                        LoginManager.getInstance().logoutUser();

                        homeActivity.updateSlideMenuData();
                    }

                    updateCarList();

                    if (bDidConvert && iConvertCnt > 0) {
                        showAlertDialog(getString(R.string.data_convert_succeeded));
                    }
                }
            });
        }
    }

    /**
     * Rebuilds every row from CarInfoManager in index order. Each new row starts as NOT_REQUESTED,
     * so rows without ready data are requested when they are drawn.
     */
    private void updateCarList() {
        int iCarCount = CarInfoManager.getInstance().getCarCount();

        m_alViewData.clear();
        for (int i = 0; i < iCarCount; i++) {
            CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(i);
            ViewData viewData = new ViewData(carInfo.getCarNo(), carInfo.getIDNo());
            m_alViewData.add(viewData);
        }

        updateLayout();
    }

    /**
     * An empty list shows the no-car layout, with the login prompts only for a guest. A non-empty
     * list shows the cards and scrolls to the manager's selected car. Logged-in users and users
     * with cars get refresh then premium on the right of the nav bar; a guest without cars gets
     * premium only. Every call also starts a new ad-fetch thread.
     */
    private void updateLayout() {
        if (m_alViewData.size() == 0) {
            m_rlNoCar.setVisibility(View.VISIBLE);
            m_rlHasCar.setVisibility(View.GONE);

            if (LoginManager.getInstance().isUserLogin()) {
                m_tvRegister.setVisibility(View.INVISIBLE);
                m_tvInfo.setVisibility(View.INVISIBLE);
                m_btnLogin.setVisibility(View.INVISIBLE);
                setNavBarRightFunc1(FUNC_ID_REFRESH);
                setNavBarRightFunc2(FUNC_ID_PREMIUM);
            }
            else {
                m_tvRegister.setVisibility(View.VISIBLE);
                m_tvInfo.setVisibility(View.VISIBLE);
                m_btnLogin.setVisibility(View.VISIBLE);
                setNavBarRightFunc1(FUNC_ID_PREMIUM);
                setNavBarRightFunc2(FUNC_ID_NONE);
            }
        }
        else {
            m_rlNoCar.setVisibility(View.GONE);
            m_rlHasCar.setVisibility(View.VISIBLE);

            // The scroll is posted so it runs after the adapter change below has been applied.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_lvContent.setSelection(CarInfoManager.getInstance().getCarSelIndex());
                }
            });
            m_adapter.notifyDataSetChanged();

            setNavBarRightFunc1(FUNC_ID_REFRESH);
            setNavBarRightFunc2(FUNC_ID_PREMIUM);
        }

        // Runs off the main thread because updateHomeAd does blocking network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateHomeAd();
            }
        }).start();
    }

    /**
     * Forces a full reload without rebuilding the rows. The account list is marked unrequested,
     * the manager's car data is cleared and every row returns to NOT_REQUESTED, so the redraw
     * makes getView call reqCarInfo for each shown row whose data is not ready.
     */
    private void clearCarData() {
        m_carListData = null;

        CarInfoManager infoManager = CarInfoManager.getInstance();
        infoManager.clearCarData();

        for (int i = 0; i < m_alViewData.size(); i++) {
            ViewData vd = m_alViewData.get(i);
            vd.setRequestStatus(REQUEST_STATUS_NOT_REQUESTED);
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Handles the view clicks registered in initLayout; ids not listed here go to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        LogUtil.log("onClick");
        if (id == R.id.rlAddCar || id == R.id.cvAddCar) {
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null) {
                activity.showFragment(AddCarFragment.newInstance(1));
                FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_ADD_CAR);
            }
        }
        else if (id == R.id.btnLogin) {
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null){
                activity.showFragment(LoginFragment.class.getName());
                FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_LOGIN);
            }
        }
        else if (id == R.id.rlTutorial)
            onTutorialRead();
        else if(id == R.id.ivNoCarBanner || id == R.id.ivHasCarBanner) {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.showFragment(UpgradeGoFragment.class.getName());
                FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_APPLY_EPK);
            }
        }
        else
            super.onClick(v);
    }
    /**
     * Shows the button only for a non-null URL that InfoUtil.isValidURL accepts.
     * vLoadFabCustomerXY runs right after this with its own test and sets visibility again.
     */
    private void vCheckCustomerURL()
    {
        String strUrl = RefDataManager.getInstance().getCustomerService();
        boolean bisValidURL =  strUrl != null && InfoUtil.isValidURL(strUrl);

        m_CustomIvbtn.setVisibility(bisValidURL ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens whatever intent InfoUtil.parseIntent builds from the service URL; a null intent does
     * nothing.
     */
    private void vOpenCustomerService()
    {
        String strUrl = RefDataManager.getInstance().getCustomerService();
        Intent intent = InfoUtil.parseIntent(strUrl);
        if (intent == null)
            return;

        startActivity(intent);
    }

    /**
     * Stores the position as text rounded to whole pixels, so 905.6 becomes "906".
     * bIsClickFabCustom and vLoadFabCustomerXY read it back with Float.parseFloat.
     */
    private void vSaveFabCustomerXY(float fX, float fY)
    {
        String strX = String.format(Locale.TAIWAN,"%.0f", fX);
        String strY = String.format(Locale.TAIWAN,"%.0f", fY);
        CommonDataManager.getInstance().setCommonData("SHAREPREF_CUSTOMER_LOCATION_X", strX);
        CommonDataManager.getInstance().setCommonData("SHAREPREF_CUSTOMER_LOCATION_Y", strY);
    }

    /**
     * Hides the button and stops when the URL is empty or equals "999". Otherwise it restores the
     * saved position or, on first use, computes and saves a default one.
     */
    private void vLoadFabCustomerXY()
    {
        String strUrl = RefDataManager.getInstance().getCustomerService();
        boolean bisValidURL =  !TextUtils.isEmpty(strUrl) && !strUrl.equals("999");

        if(bisValidURL)
            m_CustomIvbtn.setVisibility(View.VISIBLE);
        else{
            m_CustomIvbtn.setVisibility(View.GONE);
            return;
        }

        String strUserX = CommonDataManager.getInstance().getCommonData("SHAREPREF_CUSTOMER_LOCATION_X");
        String strUserY = CommonDataManager.getInstance().getCommonData("SHAREPREF_CUSTOMER_LOCATION_Y");

        if (TextUtils.isEmpty(strUserX) || TextUtils.isEmpty(strUserY))
        {
            // No saved position yet: place the button near the right edge, three quarters down
            RelativeLayout parentLayout = (RelativeLayout)m_CustomIvbtn.getParent();
            int parentWidth = parentLayout.getWidth();
            int parentHeight = parentLayout.getHeight();
            // Example with a 1080 × 1920 parent and a 150 × 150 button: x = 1080 − 150 − 24 = 906
            // and y = 1920 / 4 × 3 − 150 = 1290. The division is integer division and happens
            // before the multiply.
            float fX = (float)(parentWidth - m_CustomIvbtn.getWidth() - 24);
            float fY = (float)(parentHeight / 4 * 3 - m_CustomIvbtn.getHeight());
            m_CustomIvbtn.setX(fX);
            m_CustomIvbtn.setY(fY);

            // Saved right away, so the first tap is compared against this spot.
            vSaveFabCustomerXY(fX, fY);
            return;
        }

        float fX = Float.parseFloat(strUserX);
        float fY = Float.parseFloat(strUserY);

        m_CustomIvbtn.setX(fX);
        m_CustomIvbtn.setY(fY);


    }
    /**
     * True when both saved coordinates are within 10 px of the given point. With nothing saved it
     * returns false, so the first release is saved rather than treated as a tap.
     */
    private boolean bIsClickFabCustom(float currentX, float currentY)
    {
        String strUserX = CommonDataManager.getInstance().getCommonData("SHAREPREF_CUSTOMER_LOCATION_X");
        String strUserY = CommonDataManager.getInstance().getCommonData("SHAREPREF_CUSTOMER_LOCATION_Y");

        if (TextUtils.isEmpty(strUserX) || TextUtils.isEmpty(strUserY))
            return false;

        float fX = Float.parseFloat(strUserX);
        float fY = Float.parseFloat(strUserY);
        float newX = Math.abs(fX -currentX);
        float newY = Math.abs(fY -currentY);
        if (newX < 10 && newY < 10)
            return true;
        else
            return false;
    }



    /**
     * Runs the loading steps that onActive skipped while the tutorial was showing.
     */
    private void onTutorialRead() {
        m_rlTutorial.setVisibility(View.GONE);

        upgradeData();
        updateCarList();
        checkIfModifyPwdRequired();
    }

    /**
     * Called from getView for a row that has not been requested. A logged-in user's cards are
     * queried with the account token and ID; a guest's cards use the token stored on that car and
     * an empty account ID. The row is marked REQUESTING first, so later draws show the spinner
     * instead of sending the request again.
     */
    private void reqCarInfo(ViewData viewData) {
        final String strSmartToken;
        final String strAccountID;

        // The account car list is queried at most once until clearCarData nulls m_carListData.
        // REQUEST_STATUS_REQUESTING marks that query as in progress.
        if (LoginManager.getInstance().isUserLogin() && (m_carListData == null)) {
            m_carListData = new CarListData();
            m_carListData.m_iReqStatus = REQUEST_STATUS_REQUESTING;

            reqQueryCarListBySmartID(LoginManager.getInstance().getUserSmartToken(), LoginManager.getInstance().getUserAccountID(), false);

            // Redraws are posted because this runs inside getView, so the list updates after the
            // current layout pass.
            m_lvContent.post(new Runnable() {
                @Override
                public void run() {
                    m_adapter.notifyDataSetChanged();
                }
            });
        }

        // The car is looked up by number and ID, so it is the manager's current object for this
        // row.
        CarInfo carInfo = viewData.getCarInfo();
        if (LoginManager.getInstance().isUserLogin()) {
            strSmartToken = LoginManager.getInstance().getUserSmartToken();
            strAccountID = LoginManager.getInstance().getUserAccountID();
        }
        else {
            strSmartToken = carInfo.getReqToken();
            strAccountID = "";
        }

        viewData.setRequestStatus(REQUEST_STATUS_REQUESTING);
        m_lvContent.post(new Runnable() {
            @Override
            public void run() {
                m_adapter.notifyDataSetChanged();
            }
        });

        reqQueryCarDetailByCarNumberAndIDNo(strSmartToken, strAccountID, carInfo.getCarNo(), carInfo.getIDNo(), false, null);
    }

    /**
     * Confirm handler for the delete dialog opened from a failed card; it acts on the row at
     * m_iDelItemIdx. After removal the selection resets to the first car, and the manager's data
     * is saved before the row leaves the list.
     */
    protected DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            ViewData viewData = m_alViewData.get(m_iDelItemIdx);
            CarInfo carInfo = viewData.getCarInfo();

            // For a linked car while logged in, the car and its row stay until the bank setting
            // query and the unlink request both succeed. Otherwise both are removed at once.
            if (LoginManager.getInstance().isUserLogin() && carInfo.isLink()) {
                reqQueryBankeeServiceSetting(LoginManager.getInstance().getUserSmartToken(),
                        LoginManager.getInstance().getUserAccountID(),
                        carInfo.getCarNo(), carInfo.getIDNo(), true, carInfo);
            } else if (CarInfoManager.getInstance().removeCar(carInfo.getCarNo(), carInfo.getIDNo())) {
                CarInfoManager.getInstance().setCarSelIndex(0);
                CarInfoManager.getInstance().saveCarData();

                m_alViewData.remove(m_iDelItemIdx);
                m_iDelItemIdx = -1;

                updateLayout();
            }
        }
    };

    /**
     * Offered by the no-internet dialog; opens the system Wi-Fi settings screen.
     */
    protected DialogInterface.OnClickListener toWifiSettingClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    };

    /**
     * Offers the password-change reminder only to a logged-in user whose notice flag is on. Both
     * answers call setPwdModifyNoticeOff and reqRemindModifyPwd, and confirming also opens
     * EditPwdFragment.
     */
    private void checkIfModifyPwdRequired() {
        if (LoginManager.getInstance().isUserLogin() && LoginManager.getInstance().isPwdModifyNotice()) {
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.newhome_remind_modify_pwd),
                    modifyPwdConfirmClick, getString(R.string.newhome_remind_modify_pwd_submit),
                    modifyPwdCancelClick, getString(R.string.newhome_remind_modify_pwd_cancel));
        }
    }

    /**
     * Answers to the one-time screen-capture question from onActive. Each handler passes the
     * choice to setAllowScreenCapture and logs it.
     */
    protected DialogInterface.OnClickListener enableScreenCaptureClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            setAllowScreenCapture(true);
            FAUtil.logEvent(FAUtil.EVENT_NAME_PROMPT_SCREEN_CAPTURE_ENABLE);
        }
    };

    protected DialogInterface.OnClickListener disableScreenCaptureClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            setAllowScreenCapture(false);
            FAUtil.logEvent(FAUtil.EVENT_NAME_PROMPT_SCREEN_CAPTURE_DISABLE);
        }
    };

    protected DialogInterface.OnClickListener modifyPwdConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FAUtil.logEvent(FAUtil.EVENT_NAME_REMIND_MODIFY_PWD_CONFIRM);
            LoginManager.getInstance().setPwdModifyNoticeOff();
            reqRemindModifyPwd();
            HomeActivity activity = (HomeActivity)getActivity();
            if (activity != null)
                activity.showFragment(EditPwdFragment.class.getName());
        }
    };

    protected DialogInterface.OnClickListener modifyPwdCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FAUtil.logEvent(FAUtil.EVENT_NAME_REMIND_MODIFY_PWD_CANCEL);
            LoginManager.getInstance().setPwdModifyNoticeOff();
            reqRemindModifyPwd();
        }
    };

    /**
     * Sends the reminder update only while logged in. onDataRecovery only logs its reply, and only
     * on a non-0000 code.
     */
    private void reqRemindModifyPwd() {
        if (LoginManager.getInstance().isUserLogin()) {
            String userSmartToken =LoginManager.getInstance().getUserSmartToken();
            String userAccountID =LoginManager.getInstance().getUserAccountID();
            reqUpdateRemindModifyPwd(userAccountID, userSmartToken);
        }
    }

    /**
     * Shows the password reminder after a login unless the fragment is hidden; onHiddenChanged
     * checks again when it becomes visible.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();

        if (!isHidden())
            checkIfModifyPwdRequired();
    }

    /**
     *************************************************************************
     * Data Recovery
     *************************************************************************
     **/
    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData) {
        // Replies are routed by m_strCmd once the base class accepts them, and a false from the
        // base class ends handling. RtCode 0000 (any case) means success. The removal and
        // bank-setting commands show a timeout dialog for 8999 and RtMsg for any other code.
        if (!super.onDataRecovery(recoveryData))
            return false;

        // Detail replies carry the car in the command name itself: the prefix followed by
        // "carNo|idNo". That is why startsWith is used instead of an exact match.
        if (recoveryData.m_strCmd.startsWith("WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO")) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            if (strRtCode.compareToIgnoreCase("0000") != 0) {
                // Example: the prefix followed by "ABC-123|X1" leaves "ABC-123|X1", which splits
                // into two tokens. Any other token count leaves the row untouched.
                String strCmd = recoveryData.m_strCmd.replace("WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO", "");
                StringTokenizer stIDs = new StringTokenizer(strCmd, "|");
                if (stIDs.countTokens() == 2) {
                    String strCarNum = stIDs.nextToken();
                    String strIDNo = stIDs.nextToken();
                    ViewData vd = getViewData(strCarNum, strIDNo);

                    // Only a row that still lacks data is marked failed, so a late error does not
                    // hide data already shown. With no activity, the plain failure state is used.
                    if ((vd != null) && (!vd.isDataReady())) {
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (homeActivity != null)
                            vd.setRequestStatus(homeActivity.isNetworkConnected() ? REQUEST_STATUS_REQUEST_FAILED
                                    : REQUEST_STATUS_REQUEST_FAILED_NO_INTERNET);
                        else
                            vd.setRequestStatus(REQUEST_STATUS_REQUEST_FAILED);

                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
            else {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    JSONArray jaCarList = jsonContent.optJSONArray("CarNumberList");
                    if (jaCarList != null) {
                        // Only the first car in the list is applied, and its data is stored only
                        // if the manager's car has none yet.
                        JSONObject jsonCar = jaCarList.optJSONObject(0);
                        if (jsonCar != null) {
                            String strCarNum = jsonCar.optString("CarNumber");
                            String strIDNo = jsonCar.optString("IdNo");

                            CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(strCarNum, strIDNo);
                            if ((carInfo != null) && (!carInfo.isDataReady())) {
                                carInfo.setCarData(jsonCar);
                            }

                            ViewData vd = getViewData(strCarNum, strIDNo);
                            if (vd != null) {
                                // Returning to NOT_REQUESTED removes the spinner; the redraw then
                                // finds the data ready and renders it instead of requesting again.
                                vd.setRequestStatus(REQUEST_STATUS_NOT_REQUESTED);
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CAR_LIST_BY_SMART_ID") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // Only a 0000 code passes this test. The list is applied only while m_carListData
            // exists, so a reply that arrives after clearCarData nulled it is dropped.
            if (strRtCode.compareToIgnoreCase("8999") != 0 && strRtCode.compareToIgnoreCase("0000") == 0) {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    JSONArray jaCarList = jsonContent.optJSONArray("CarNumberList");
                    if (jaCarList != null) {
                        if (m_carListData != null) {
                            m_carListData.m_jaCarList = jaCarList;
                            m_carListData.m_iReqStatus = REQUEST_STATUS_NOT_REQUESTED;

                            // If the account list added cars, the rows are rebuilt. Otherwise,
                            // rows that now have data leave the requesting state and the list is
                            // redrawn.
                            if (CarInfoManager.getInstance().addRemoteCarInfo(jaCarList) > 0)
                                updateCarList();
                            else {
                                updateReqStatus();
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_REMOVE_CAR_LINK") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
                LogUtil.log(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("0000") != 0)
                showAlertDialog(strRtMsg);
            else {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null) {
                    // Acts on the row chosen when the delete dialog opened, which has to be still
                    // at m_iDelItemIdx when this reply arrives.
                    ViewData viewData = m_alViewData.get(m_iDelItemIdx);
                    CarInfoManager.getInstance().removeCar(viewData.m_strCarNo, viewData.m_strIDNo);
                    CarInfoManager.getInstance().setCarSelIndex(0);
                    CarInfoManager.getInstance().saveCarData();

                    m_alViewData.remove(m_iDelItemIdx);
                    m_iDelItemIdx = -1;

                    updateLayout();
                }
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_UPDATE_REMIND_MODIFY_PWD") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                LogUtil.log(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                LogUtil.log(strRtMsg);
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_BANKEE_SERVICE_SETTING") == 0) {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("0000") != 0)
                showAlertDialog(strRtMsg);
            else {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                // m_object is the CarInfo handed to reqQueryBankeeServiceSetting in deleteClick.
                // The unlink request is sent with the status from the returned setting.
                CarInfo carInfo = (CarInfo)recoveryData.m_object;
                if ((jsonContent != null) && (carInfo != null)) {
                    BankeeServiceSetting bankeeServiceSetting = new BankeeServiceSetting(jsonContent);
                    reqRemoveCarLink(LoginManager.getInstance().getUserSmartToken(),
                            LoginManager.getInstance().getUserAccountID(),
                            carInfo.getCarNo(), carInfo.getIDNo(), bankeeServiceSetting.getStatus());
                }
            }
        }

        return true;
    }

    /**
     * Linear search by car number and ID, both compared ignoring case; it returns null when no row
     * matches. It calls methods on each row's manager car, so every row's car must still be in
     * CarInfoManager.
     */
    private ViewData getViewData(String strCarNum, String strIDNo) {
        for (int i = 0; i < m_alViewData.size(); i++) {
            ViewData vd = m_alViewData.get(i);
            CarInfo carInfo = vd.getCarInfo();
            if ((carInfo.getCarNo().compareToIgnoreCase(strCarNum) == 0)
                    && (carInfo.getIDNo().compareToIgnoreCase(strIDNo) == 0))
                return vd;
        }

        return null;
    }

    /**
     * Clears the request state of each row whose data is now ready; rows still waiting keep their
     * state.
     */
    private void updateReqStatus() {
        for (int i = 0; i < m_alViewData.size(); i++) {
            ViewData vd = m_alViewData.get(i);
            vd.updateReqStatus();
        }
    }

    /**
     * State of the account-wide car-list query; the array holds the last list received.
     */
    class CarListData {
        JSONArray m_jaCarList = null;
        int m_iReqStatus = REQUEST_STATUS_NOT_REQUESTED;
    }

    /**
     * One list row: the car's number and ID plus its request state. The CarInfo itself is fetched
     * from CarInfoManager on every call, so the row follows replacements in the manager.
     */
    class ViewData {
        String m_strCarNo;
        String m_strIDNo;
        int m_iReqStatus = REQUEST_STATUS_NOT_REQUESTED;

        public ViewData(String strCarNo, String strIDNo) {
            m_strCarNo = strCarNo;
            m_strIDNo = strIDNo;
        }

        public CarInfo getCarInfo() {
            return CarInfoManager.getInstance().getCarInfo(m_strCarNo, m_strIDNo);
        }

        public boolean isRequesting() {
            return (m_iReqStatus == REQUEST_STATUS_REQUESTING);
        }

        public boolean isReqFailed() {
            return ((m_iReqStatus == REQUEST_STATUS_REQUEST_FAILED) || (m_iReqStatus == REQUEST_STATUS_REQUEST_FAILED_NO_INTERNET));
        }

        public boolean isNoInternet() {
            return (m_iReqStatus == REQUEST_STATUS_REQUEST_FAILED_NO_INTERNET);
        }

        public void setRequestStatus(int iStatus) {
            m_iReqStatus = iStatus;
        }

        /**
         * Picks the no-internet text only when an activity exists and reports no connection;
         * otherwise it returns the no-data text.
         */
        public String getReqFailMsg() {
            String strMsg = getString(R.string.newhome_no_data);

            HomeActivity homeActivity = (HomeActivity) getActivity();
            if ((homeActivity != null) && !homeActivity.isNetworkConnected())
                strMsg = getString(R.string.newhome_no_internet);

            return strMsg;
        }

        /**
         * False when the manager no longer has this car, so a removed car is treated as not
         * loaded.
         */
        public boolean isDataReady() {
            CarInfo carInfo = getCarInfo();
            if (carInfo != null)
                return carInfo.isDataReady();
            else
                return false;
        }

        public void updateReqStatus() {
            if (isDataReady())
                setRequestStatus(REQUEST_STATUS_NOT_REQUESTED);
        }
    }

    /**
     * Items are positions in m_alViewData. getView both renders each card and starts loading any
     * row that needs data.
     */
    private class CarListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_alViewData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled card when one is given and rebinds its callback with this position
         * every time, so callbacks index m_alViewData by the row the card now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = new InfoCard(getActivity());
            InfoCard infoCard = (InfoCard)view;

            infoCard.setItemID(position);
            infoCard.setCallback(new InfoCard.InfoCardCallback() {
                @Override
                public void onClickCard(int viewID) {
                    // Tapping a loaded card opens its details unless the account is locked.
                    // Tapping a failed card offers Wi-Fi settings when offline, or deletion of the
                    // row otherwise. A card that is still loading ignores the tap.
                    ViewData viewData = m_alViewData.get(viewID);
                    if (viewData.isDataReady()) {
                        CarInfo carInfo = viewData.getCarInfo();
                        if (carInfo.isAccountLocked()) {
                            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.newhome_account_locked2));
                        }
                        else {
                            HomeActivity activity = (HomeActivity)getActivity();
                            if (activity != null)
                                activity.showFragment(CarInfoFragment.newInstance(carInfo));
                            FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_CAR_INFO);
                        }
                    }
                    else if (viewData.isReqFailed()) {
                        if (viewData.isNoInternet())
                            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.newhome_no_internet2),
                                    toWifiSettingClick, getString(R.string.newhome_dialog_to_wifi_setting),
                                    defaultClick, getString(R.string.newhome_dialog_ok));
                        else {
                            m_iDelItemIdx = viewID;
                            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.newhome_no_data2),
                                    deleteClick, getString(R.string.car_info_menu_del),
                                    defaultClick, getString(R.string.dialog_cancel));
                        }
                    }
                }

                @Override
                public void onExpandCard(int viewID) {
                    // Expanding selects this car in the manager. The posted redraw collapses the
                    // card that was expanded before, since only the selected index draws expanded.
                    CarInfoManager.getInstance().setCarSelIndex(viewID);

                    m_lvContent.post(new Runnable() {
                        @Override
                        public void run() {
                            m_adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onClickFunc1(int viewID) {
                    // Opens the statement details on the rating tab's highway sub-tab, only for a
                    // loaded car whose account is not locked.
                    ViewData viewData = m_alViewData.get(viewID);
                    if (viewData.isDataReady()) {
                        CarInfo carInfo = viewData.getCarInfo();
                        if (!carInfo.isAccountLocked()) {
                            HomeActivity activity = (HomeActivity)getActivity();
                            if (activity != null) {
                                activity.showFragment(CarDetailFragment.newInstance(viewData.getCarInfo(), CarDetailFragment.TAB_INDEX_RATING, CarDetailFragment.TAB2_INDEX_HIGHWAY));

                                FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_CHECK_STATEMENT);
                            }
                        }
                    }
                }

                @Override
                public void onClickFunc2(int viewID) {
                    ViewData viewData = m_alViewData.get(viewID);
                    if (viewData.isDataReady()) {
                        CarInfo carInfo = viewData.getCarInfo();
                        if (!carInfo.isAccountLocked()) {
                            String strIdentityID = carInfo.getIdentityID();
                            int iStatus = carInfo.getStatus();
                            // Uses the same conditions as the pay layout in getView, plus non-eTag
                            // cars and any non-debited amount; those go to the owe details and the
                            // rest go to card refill. The refill flag is true only with more than
                            // one car and an identity ID other than "T".
                            boolean bToPay = carInfo.isBillingUser() || (iStatus == 1)
                                    || carInfo.isInSharedAccount() || TextUtils.isEmpty(strIdentityID)
                                    || (!carInfo.isETagUser()) || (carInfo.getNonDebitAmount() > 0);
                            HomeActivity activity = (HomeActivity)getActivity();
                            if (activity != null) {
                                if (bToPay) {
                                    activity.showFragment(OweDetailFragment.newInstance(carInfo));
                                    FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_TO_PAY);
                                }
                                else {
                                    activity.showFragment(CreditCardRefillHomeFragment.newInstance((CarInfoManager.getInstance().getCarCount() > 1) &&
                                            (carInfo.getIdentityID().compareToIgnoreCase("T") != 0)));
                                    FAUtil.logEvent(FAUtil.EVENT_NAME_HOME_TO_REFILL);
                                }
                            }
                        }
                    }
                }
            });

            // Only the card at the manager's selected index is drawn expanded.
            int iCarSelIdx = CarInfoManager.getInstance().getCarSelIndex();
            ViewData viewData = m_alViewData.get(position);
            CarInfo carInfo = viewData.getCarInfo();

            boolean bExpand = iCarSelIdx == position;
            // A change in the card's expanded state changes its height, so a second redraw is
            // posted for the list to re-measure.
            if (infoCard.isLayoutChanged(bExpand)) {
                m_lvContent.post(new Runnable() {
                    @Override
                    public void run() {
                        m_adapter.notifyDataSetChanged();
                    }
                });
            }
            infoCard.expandCard(bExpand);

            // The spinner follows the row's REQUESTING state.
            infoCard.showLoading(viewData.isRequesting());
            infoCard.showDefault();

            infoCard.setCarNo(carInfo.getCarNo());
            if (viewData.isDataReady()) {
                String strIdentityID = carInfo.getIdentityID();
                int iStatus = carInfo.getStatus();
                // The branches below choose the labels, amounts, colour and function buttons.
                // iFStatus 0 marks the only case drawn with the split balance layout.
                int iBackgroundRes = R.drawable.grey_card_round_rect;

                boolean bShowFunc1 = true;
                boolean bShowFunc2 = true;
                String strBalance = "";
                String strStatus = "";
                String strFunc1 = "";
                String strFunc2 = "";
                String strFBalance = "";
                int iFStatus;

                // Locked accounts show an error and no function buttons.
                if (carInfo.isAccountLocked()) {
                    infoCard.setOtherError(getString(R.string.newhome_account_locked));

                    strFunc1 = getString(R.string.newhome_check_record);
                    strFunc2 = getString(R.string.newhome_to_pay);

                    iFStatus = 1;
                    bShowFunc1 = false;
                    bShowFunc2 = false;
                }
                else {
                    // Billed cars, status 1, shared-account cars and cars with no identity show
                    // what they owe, which is the owe amount plus the non-debit amount (100 + 50
                    // gives 150 on a pink card). At 0 the card is blue and the pay button is
                    // hidden.
                    if (carInfo.isBillingUser() || (iStatus == 1)
                            || carInfo.isInSharedAccount() || TextUtils.isEmpty(strIdentityID)) {
                        strFunc1 = getString(R.string.newhome_check_record);
                        strFunc2 = getString(R.string.newhome_to_pay);
                        int iOweAmount = carInfo.getOweAmount() + carInfo.getNonDebitAmount();
                        if (iOweAmount > 0) {
                            strBalance = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + iOweAmount);
                            strStatus = getString(R.string.newhome_status_owe);
                            iBackgroundRes = R.drawable.pink_card_round_rect;
                        } else {
                            strBalance = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "0");
                            strStatus = getString(R.string.newhome_status_owe);
                            iBackgroundRes = R.drawable.blue_card_round_rect;
                            bShowFunc2 = false;
                        }
                        iFStatus = 1;
                    }
                    else if (carInfo.isETagUser()) {
                        // For eTag cars, any non-debited amount takes priority and is shown as
                        // owed, added to the owe amount.
                        int iNonDebitAmount = carInfo.getNonDebitAmount();
                        if (iNonDebitAmount > 0) {
                            strFunc1 = getString(R.string.newhome_check_record);
                            strFunc2 = getString(R.string.newhome_to_pay);

                            int iOweAmount = carInfo.getOweAmount() + iNonDebitAmount;
                            strBalance = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + iOweAmount);
                            strStatus = getString(R.string.newhome_status_owe);
                            iBackgroundRes = R.drawable.pink_card_round_rect;

                            iFStatus = 1;
                        } else {
                            strFunc1 = getString(R.string.newhome_check_record);
                            strFunc2 = getString(R.string.newhome_to_credit);

                            // A negative trial balance means a shortfall. The amount shown is
                            // |trial − account balance| (trial −300 and balance 200 give 500), and
                            // the card uses the split layout. Otherwise |trial| is shown as the
                            // balance on a blue card.
                            int iTrialBlance = carInfo.getTrialBalance();

                            if (iTrialBlance < 0) {
                                strBalance = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + (Math.abs(iTrialBlance - carInfo.getAcctBalanceAmt())));
                                strStatus = getString(R.string.newhome_status_owe);
                                iBackgroundRes = R.drawable.pink_card_round_rect;

                                iFStatus = 0;
                            } else {
                                strBalance = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + Math.abs(iTrialBlance));
                                strStatus = getString(R.string.newhome_status_balance);
                                iBackgroundRes = R.drawable.blue_card_round_rect;

                                iFStatus = 1;
                            }
                        }
                    }
                    else {
                        // Any other car shows no amounts and no function buttons.
                        strFunc1 = "";
                        strFunc2 = "";

                        iFStatus = 1;
                        bShowFunc1 = false;
                        bShowFunc2 = false;
                    }
                }

                if (carInfo.isRecall() || (iStatus == 1))
                    infoCard.showErrorSign();

                // Split layout example with trial −300 and account balance 200: the note uses 300
                // and the stored-value line shows 200.
                if (iFStatus == 0) {
                    String strInsufficientNote = String.format(Locale.getDefault(),
                            getString(R.string.newhome_insufficient_fund_note), "" + Math.abs(carInfo.getTrialBalance()));

                    // 儲值金餘額
                    strFBalance = String.format(Locale.getDefault(), getString(R.string.newhome_amount_prefix), "" + carInfo.getAcctBalanceAmt());
                    infoCard.setNewStyleInfo(strStatus, strBalance, strFBalance, strInsufficientNote);
                }
                else
                    infoCard.setBalance(strBalance, strStatus);

                // Replaces the plain car number set above with the display name once data is
                // ready.
                infoCard.setCarNo(carInfo.getDisplayName());
                infoCard.setBackgroundRes(iBackgroundRes);

                infoCard.setFunc1(strFunc1, bShowFunc1);
                infoCard.setFunc2(strFunc2, bShowFunc2);
            }
            else {
                // A failed row shows the reason and hides both buttons. A row that has neither
                // failed nor started loading sends its request here, and this is how loading
                // begins after updateCarList or clearCarData.
                if (viewData.isReqFailed()) {
                    infoCard.setOtherError(viewData.isNoInternet() ? getString(R.string.newhome_no_internet)
                            : getString(R.string.newhome_no_data));
                    infoCard.setFunc1(getString(R.string.newhome_check_record), false);
                    infoCard.setFunc2(getString(R.string.newhome_to_pay), false);
                }
                else {
                    if (!viewData.isRequesting())
                        reqCarInfo(viewData);
                }
            }

            return view;
        }
    }

    /**
     * Each message 0 is one carousel tick. It moves the pager for the current layout to the next
     * ad, wrapping to 0 after the last one (with 3 ads, index 2 goes to 0), and queues the next
     * tick after iBannerDelayTime. Once bIsStartBannerTime is false it does nothing, which ends
     * the loop. Built with the no-argument Handler constructor, it runs on the looper of the
     * thread that constructs the fragment.
     */
    Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if(bIsStartBannerTime) {
                    int pagePosition = 0;
                    if (vpCurrentPosition + 1 < adDataList.size())
                        pagePosition = vpCurrentPosition + 1;

                    // The pager is chosen by the current car count, matching the layout that
                    // updateLayout made visible.
                    if (m_alViewData.size() == 0) {
                        m_vpNoCarBanner.setCurrentItem(pagePosition);
                    } else {
                        m_vpHasCarBanner.setCurrentItem(pagePosition);
                    }

                    bannerHandler.sendEmptyMessageDelayed(0, iBannerDelayTime);
                }
            }
        }
    };

    /**
     * Runs on a worker thread. It downloads adSetting.html, reads it as Big5 text and parses it as
     * JSON, keeps the ads whose date window contains now, sorts them by seq, hands them to the
     * main thread and then restarts the carousel. A non-200 reply leaves the text empty, so the
     * JSON parse throws and nothing changes; I/O and JSON errors are only printed.
     */
    private void updateHomeAd() {

            HttpsURLConnection urlConnection = null;
            try {
                String fileUrl = AppDefine.getFETCURL(m_Activity, "/ContentFiles_UX/HTMLContent/APP_AD_Home/") + "adSetting.html";
                URL url = new URL(fileUrl);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                LogUtil.info("start get home ad file url:" + fileUrl);
                StringBuilder result = new StringBuilder();
                if(urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK){
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream(), "big5"))) {

                        String str = "";
                        while ((str = reader.readLine()) != null) {
                            result.append(str);
                        }
                    }
                }
                LogUtil.info("home ad get:" + result);
                JSONObject jsonObject = new JSONObject(result.toString());
                // A missing or zero carouselSec keeps the previous delay.
                if(jsonObject.optInt("carouselSec") != 0)
                    iBannerDelayTime = jsonObject.optInt("carouselSec") * 1000;

                JSONArray adArray = jsonObject.optJSONArray("ads");
                // Without an ads array, neither the pagers nor the carousel are touched.
                if (adArray != null) {

                    // Built apart and handed to adDataList on the main thread, where the pager reads it.
                    final List<AdData> newAdDataList = new ArrayList<>();

                    for (int i = 0;adArray != null && i < adArray.length();i++) {

                        AdData adData = new AdData();

                        JSONObject adJosn = adArray.optJSONObject(i);

                        if(adJosn != null) {
                            adData.seq = adJosn.optInt("seq");
                            adData.type = adJosn.optInt("type");
                            adData.fAEventParam =adJosn.optString("FAEventParam");
                            String startTime = adJosn.optString("startDate");
                            String endTime = adJosn.optString("endDate");
                            adData.title = adJosn.optString("title");
                            // imgName is relative to the same content folder as the settings file;
                            // targetUrl is used as given.
                            adData.imgUrl = AppDefine.getFETCURL(m_Activity, "/ContentFiles_UX/HTMLContent/APP_AD_Home/") + adJosn.optString("imgName");
                            adData.targetUrl = adJosn.optString("targetUrl");

                            Date now = new Date();
                            // Dates parse to local midnight and both bounds are exclusive. An ad
                            // therefore shows from just after midnight of its start date until the
                            // midnight that begins its end date; an unparseable date drops the ad.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            try {
                                Date dateStart = format.parse(startTime);
                                Date dateEnd = format.parse(endTime);
                                if(dateStart.before(now) && dateEnd.after(now))
                                    newAdDataList.add(adData);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }


                    // Ascending seq, so lower numbers show first.
                    Collections.sort(newAdDataList, new Comparator<AdData>() {
                        @Override
                        public int compare(AdData o1, AdData o2) {
                            return o1.seq - o2.seq;
                        }
                    });

                            // On the main thread: swap in the new list, create the pager adapter
                            // on the first load, rebuild the current layout's indicator dots with
                            // the first one lit, and hide the dots when there is exactly one ad.
                            m_handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing and refilling the same list object keeps the
                                    // adapter's data source, since getCount and instantiateItem
                                    // read adDataList directly.
                                    adDataList.clear();
                                    adDataList.addAll(newAdDataList);
                                    // The adapter is created once per fragment, on the first ad
                                    // load, and attached to the pager for the layout shown at that
                                    // moment; later loads only refresh it.
                                    if(simpleImagePagerAdapter != null) {
                                        simpleImagePagerAdapter.notifyDataSetChanged();
                                    }else{
                                        if(m_alViewData.size() == 0){
                                            simpleImagePagerAdapter = new SimpleImagePagerAdapter();
                                            m_vpNoCarBanner.setAdapter(simpleImagePagerAdapter);
                                            m_vpNoCarBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrolled(int i, float v, int i1) {

                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                    // Keeps vpCurrentPosition in step with swipes, so
                                                    // the carousel continues from the page the user
                                                    // chose and clicks reach the shown ad. All dots are
                                                    // turned off, then the selected one is turned on.
                                                    vpCurrentPosition = position;
                                                    for (int j = 0; j < vpNoCarBannerIndicatorGroup.getChildCount(); j++) {
                                                        ImageView imageIndicator = (ImageView) vpNoCarBannerIndicatorGroup.getChildAt(j);
                                                        imageIndicator.setImageResource(R.drawable.ic_indicator_off);
                                                    }
                                                    ImageView imageIndicator = (ImageView) vpNoCarBannerIndicatorGroup.getChildAt(position);
                                                    imageIndicator.setImageResource(R.drawable.ic_indicator_on);
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(int i) {

                                                }
                                            });

                                        }else {
                                            simpleImagePagerAdapter = new SimpleImagePagerAdapter();
                                            m_vpHasCarBanner.setAdapter(simpleImagePagerAdapter);
                                            m_vpHasCarBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrolled(int i, float v, int i1) {

                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                    vpCurrentPosition = position;
                                                    for (int j = 0; j < vpHasCarBannerIndicatorGroup.getChildCount(); j++) {
                                                        ImageView imageIndicator = (ImageView) vpHasCarBannerIndicatorGroup.getChildAt(j);
                                                        imageIndicator.setImageResource(R.drawable.ic_indicator_off);
                                                    }
                                                    ImageView imageIndicator = (ImageView) vpHasCarBannerIndicatorGroup.getChildAt(position);
                                                    imageIndicator.setImageResource(R.drawable.ic_indicator_on);
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(int i) {

                                                }
                                            });
                                        }
                                    }

                                    // Only the indicator group of the layout now shown is rebuilt.
                                    if(m_alViewData.size() == 0) {
                                        vpNoCarBannerIndicatorGroup.removeAllViews();
                                    }else {
                                        vpHasCarBannerIndicatorGroup.removeAllViews();
                                    }
                                    for (int i = 0; i < adDataList.size(); i++) {
                                        // Stops building dots if the fragment has been detached in
                                        // the meantime.
                                        if(getActivity() == null)
                                            return;
                                        ImageView imageIndicator = new ImageView(getActivity());
                                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        );
                                        imageIndicator.setLayoutParams(lp);
                                        if (i == 0) {
                                            imageIndicator.setImageResource(R.drawable.ic_indicator_on);
                                        } else {
                                            imageIndicator.setImageResource(R.drawable.ic_indicator_off);
                                        }
                                        if(m_alViewData.size() == 0) {
                                            vpNoCarBannerIndicatorGroup.addView(imageIndicator);
                                        }else {
                                            vpHasCarBannerIndicatorGroup.addView(imageIndicator);
                                        }
                                    }

                                    if(adDataList.size() == 1){
                                        if(m_alViewData.size() == 0){
                                            vpNoCarBannerIndicatorGroup.setVisibility(View.INVISIBLE);
                                        }else {
                                            vpHasCarBannerIndicatorGroup.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            });

                    // Set here on the worker thread; bannerHandler delivers the ticks on its own
                    // looper, not on this thread.
                    bIsStartBannerTime = true;
                    // One turn pending at a time: a reload replaces the one already running.
                    bannerHandler.removeMessages(0);
                    bannerHandler.sendEmptyMessageDelayed(0, iBannerDelayTime);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

        }

    /**
     * One ad from the settings file. type picks the click action in SimpleImagePagerAdapter (1
     * opens an in-app web page, 2 an external browser, 3 and 4 fixed screens), and fAEventParam is
     * added to the click analytics event.
     */
    class AdData {
        int seq;
        int type;
        String title;
        String fAEventParam;
        String imgUrl;
        String targetUrl;
    }

    /**
     * Serves one full-size ImageView per ad in adDataList; pages are built on demand and removed
     * in destroyItem.
     */
    private class SimpleImagePagerAdapter extends PagerAdapter{
        public SimpleImagePagerAdapter(){

        }

        @Override
        public int getCount() {
            return adDataList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            imageView.setLayoutParams(lp);
            // FIT_XY stretches the image to fill the page regardless of its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);

            // A page with an empty image URL stays blank but still reacts to clicks.
            if (!adDataList.get(position).imgUrl.isEmpty())
            {
                ImageLoader.getInstance().displayImage(adDataList.get(position).imgUrl, imageView);

            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity activity = (HomeActivity)getActivity();
                    if (activity!= null){

                        // Reads the ad at vpCurrentPosition, the page last reported as selected,
                        // rather than the position this view was built for.
                        String targetUrl = adDataList.get(vpCurrentPosition).targetUrl;
                        switch (adDataList.get(vpCurrentPosition).type){

                            case 1:
                                activity.showFragment(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, targetUrl, "", adDataList.get(vpCurrentPosition).title));
                                break;
                            case 2:
                                activity.openExternalBrowser(targetUrl);
                                break;
                            case 3:
                                activity.showFragment(EParkingBannerFragment.class.getName());
                                break;
                            case 4:
                                activity.showFragment(UpgradeGoFragment.class.getName());
                                break;
                            // Unknown types open nothing, though the click is still logged below.
                            default:
                                break;

                        }
                    }

                    // The analytics event takes the fixed home-ad name pair plus the ad's own
                    // parameter.
                    FAUtil.logEvent(new String[]{FAUtil.EVENT_NAME_HOME_AD[0], FAUtil.EVENT_NAME_HOME_AD[1], adDataList.get(vpCurrentPosition).fAEventParam});

                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }


    }

}
