/*
 * Runs the app's main screen. On a fresh start it builds the singleton managers and the image
 * cache, wraps the content in a left SlidingMenu, and keeps every page as a fragment on one back
 * stack, with each entry named and tagged by the page's class name. Menu rows, push messages, app
 * links and fragments open pages through showFragment and showFragmentAsRoot; the back key,
 * popFragment and popFragmentUpTo remove pages and then show the new top again. When a resume
 * comes three seconds or more after the last pause, the activity sends the FCM token, asks the
 * server for the latest version, and handles any app link or push message carried on its intent.
 * Server calls go through JniUtil on worker threads and post UI changes back with runOnUiThread.
 */
package com.weltero.etc.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.BackStackEntry;
import androidx.fragment.app.FragmentTransaction;

import co.infinum.goldfinger.Goldfinger;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.CarNoIDNoURLAndSmartID;
import com.weltero.etc.datatype.PushExtraData;
import com.weltero.etc.manager.AnnouceDataManager;
import com.weltero.etc.manager.BankConfigManager;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.MsgReadManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.manager.SLocationManager;
import com.weltero.etc.manager.TransRecordConfigManager;
import com.weltero.etc.manager.WalletManager;
import com.weltero.etc.ui.bankee.BankeeApplyDoneFragment;
import com.weltero.etc.ui.bankee.BankeeSettingFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.calculate.CalculateFragment;
import com.weltero.etc.ui.common.AuthFingerprintDlg;
import com.weltero.etc.ui.common.KeyguardAuthListener;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.contactus.ContactUsFragment;
import com.weltero.etc.ui.eparking.EParkingBannerFragment;
import com.weltero.etc.ui.eparking.EParkingRecCarListFragment;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.ui.notification.NotificationFragment;
import com.weltero.etc.ui.servicelocation.ServiceLocationFragment;
import com.weltero.etc.ui.setting.SettingFragment;
import com.weltero.etc.ui.slidemenu.SlideMenuActionCmd;
import com.weltero.etc.ui.slidemenu.SlideMenuBaseCmd;
import com.weltero.etc.ui.slidemenu.SlideMenuBrowserCmd;
import com.weltero.etc.ui.slidemenu.SlideMenuLaunchCmd;
import com.weltero.etc.ui.slidemenu.SlideMenuListAdapter;
import com.weltero.etc.ui.slidemenu.SlideMenuSubViewCmd;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.InfoUtil;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;
import com.velnotix.FSClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        FragmentManager.OnBackStackChangedListener,
        SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener,
        SlidingMenu.OnOpenListener, SlidingMenu.OnOpenedListener {

    // check push msg in onResume
    public static final String BUNDLE_KEY_CHECK_PUSH_MSG = "BUNDLE_KEY_CHECK_PUSH_MSG";
    // for handle push msg
    public static final String BUNDLE_KEY_PUSH_EXTRA_DATA = "BUNDLE_KEY_PUSH_EXTRA_DATA";
    // for update push msg log status if necessary
    public static final String BUNDLE_KEY_PUSH_LOG_INDEX = "BUNDLE_KEY_PUSH_LOG_INDEX";

    // brightness used when turning up the screen
    private static final float DIM_BRIGHTNESS = 1.0f;
    // file cache remove delay interval(3 days -> 259200s)
    private static final long FILE_CACHE_INTERVAL = 60 * 60 * 24 * 3;
    // background mode interval(3 secs -> 3000ms)
    private static final long BACKGROUND_MODE_INTERVAL = 3000;

    // slide menu setting
    private SlidingMenu m_slideMenu = null;
    private SlideMenuListAdapter m_slideMenuAdapter = null;
    /**
     * Saved scroll spot of the slide menu list. onScroll writes it, and updateSlideMenuData puts
     * it back after a rebuild when an action command has set m_bRestorePos.
     */
    private SlideMenuPosition m_slideMenuPos = new SlideMenuPosition();
    private ListView m_lvSlideMenu = null;
    // fragment setting
    private FragmentManager m_fm = null;
    // force upgrade dlg
    private AlertDialog m_dlgForceUpgrade = null;
    // login fingerprint dlg
    private AuthFingerprintDlg m_authFingerprintDlg = null;
    // goldfinger
    private Goldfinger m_goldFinger = null;
    // keyguard auth code & listener
    private static final int REQ_CODE_KEYGUARD = 2001;
    /**
     * Listener from the most recent authKeyguard call. The device credential result in
     * onActivityResult and the biometric path both report to it. No shown code resets it to null,
     * so it stays set after the call finishes.
     */
    private KeyguardAuthListener m_authListener = null;
    // obscured hint dlg
    private AlertDialog m_ObscuredDialog = null;

    //request permission
    private static final int REQ_CODE_PERMISSION = 2000;
    /**
     * Location permissions plus POST_NOTIFICATIONS, which is a runtime permission only from
     * Android 13. PERMISSION_STRING below holds the same list without it, for older systems.
     */
    public static final String[] PERMISSION_STRING_ANDROID13 = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
    };

    public static final String[] PERMISSION_STRING = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    // if we need animation while sliding?
    private boolean m_bSlidingWithAnim = false;

    // last active time
    private long m_lLastActiveTime = 0;

    // brightness setting
    private float m_fOldBrightness = 0.0f;
    /**
     * True while turnUpBrightness has raised the window brightness. It guards both
     * turnUpBrightness and restoreBrightness, so a repeated call in the same direction does
     * nothing. m_fOldBrightness holds the level read just before the last setScreenBrightness
     * call.
     */
    private boolean m_bDimmed = false;

    /**
     * The order of steps matters. setupWindow works on the decor content view before the layout
     * goes in. The managers must exist before initSlideMenu reads login state and reference data
     * to build the menu rows. initFragment needs the menu in place, because the navigation helpers
     * return early while m_slideMenu is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackKey();
            }
        });

        // init window and theme
        setupWindow();
        // set content view
        setContentView(R.layout.activity_home);

        // init velnotix client
        FSClient.initialize(this);

        // check if restored from a previous state
        if (savedInstanceState != null) {
            LogUtil.log("onCreate " + getClass().getSimpleName() + ", restore from prev state, kill and restart");
            // crash event, restart all to prevent from crash again.
            finish();
            // On a restore, this instance finishes and starts a fresh HomeActivity in a cleared
            // task, with the saved-state bundle passed as intent extras. Returning here leaves
            // m_slideMenu and m_fm unset. The navigation helpers then do nothing on this closing
            // instance.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtras(savedInstanceState);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        LogUtil.logv();

        // check if manager instance still alive?
        boolean bInstanceAlive = LoginManager.instanceAlive();
        LogUtil.log("onCreate " + getClass().getSimpleName() + ", instanceAlive = " + bInstanceAlive);

        // create manager instances
        if (!bInstanceAlive) {
            // The managers are static singletons. They are built only when LoginManager reports
            // that no instance exists. A new activity in a process that still holds them reuses
            // them as they are.
            initManager();
        }

        // check google play service availability
        checkGooglePlayAvailability();

        // setup firebase analytics
        FAUtil.setAnalytics(FirebaseAnalytics.getInstance(this));

        // init slide menu
        initSlideMenu();

        // init fragment
        initFragment();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new extras and data URI are merged into the intent returned by getIntent instead of
        // replacing it, because checkDynamicLink and checkPushMsg read getIntent during onResume.
        // An extra with an existing key overwrites the old value. An intent with neither extras
        // nor data changes nothing.
        super.onNewIntent(intent);

        LogUtil.log("onNewIntent " + getClass().getSimpleName());

        // merge extras
        Bundle extras = intent.getExtras();
        Uri uri = intent.getData();
        if (extras != null || uri != null) {
            Intent newIntent = getIntent();
            if (extras != null) {
                newIntent.putExtras(extras);
            }
            if (uri != null) {
                newIntent.setData(uri);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.log("onResume " + getClass().getSimpleName());

        procOnResume();
    }

    /**
     * Steps run in this order: the manager resume hooks, then the top fragment that procOnPause
     * hid is shown again, then either a held upgrade dialog is shown and the method stops, or the
     * return-from-background checks run. While m_dlgForceUpgrade holds a dialog, no token,
     * version, link or push handling runs on resume.
     */
    private void procOnResume() {
        // login manager
        if (LoginManager.instanceAlive()) {
            LoginManager.getInstance().activityOnResume();
            AnnouceDataManager.getInstance().activityOnResume();
        }

        showTopFragment();
        // show hidden dialog(if any)
        if (m_dlgForceUpgrade != null) {
            m_dlgForceUpgrade.show();
            return;
        }

        // check if return from background?
        if (isReturnFromBackground()) {
            LogUtil.log("return from background");
            // update fcm token if necessary
            updateFcmToken();
            // check version
            checkVersion();
            // check app link
            checkDynamicLink();
            // check push msg
            checkPushMsg();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.log("onPause " + getClass().getSimpleName());

        procOnPause();
    }

    /**
     * The upgrade dialog is hidden, not dismissed, so procOnResume can show the same instance
     * again. The fingerprint dialog reference is dropped and any running Goldfinger prompt is
     * cancelled. Hiding every fragment here pairs with showTopFragment in procOnResume. The pause
     * time stored last is the value isReturnFromBackground compares against.
     */
    private void procOnPause() {
        // login manager
        if (LoginManager.instanceAlive()) {
            LoginManager.getInstance().activityOnPause();
            AnnouceDataManager.getInstance().activityOnPause();
        }

        // hide dialog(if any)
        if (m_dlgForceUpgrade != null) {
            m_dlgForceUpgrade.hide();
        }

        // dismiss and release fingerprint dialog
        if (m_authFingerprintDlg != null) {
            if (m_authFingerprintDlg.isShowing()) {
                m_authFingerprintDlg.dismiss();
            }
            m_authFingerprintDlg = null;
        }

        if (m_goldFinger != null) {
            m_goldFinger.cancel();
        }

        // hide all fragment
        hideAllFragment();

        // update last active time
        m_lLastActiveTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // do nothing now!!
    }

    /**
     * The inset listener pads left, right and bottom by the system bar insets and leaves the top
     * at 0. With LAYOUT_FULLSCREEN the content therefore runs under the black status bar. The
     * insets are returned unconsumed, so child views still receive them. Example: a 48 px
     * navigation bar gives 48 px of bottom padding.
     */
    private void setupWindow() {
        // fix window inset issue(ex. notch)
        View view = getWindow().getDecorView().findViewById(android.R.id.content);
        // set default color to black first to avoid flashing when construct view
        view.setBackgroundColor(Color.BLACK);
        // add inset listener
        ViewCompat.setOnApplyWindowInsetsListener(view,
                (v, insets) -> {
                    Insets navbarInset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(navbarInset.left, 0, navbarInset.right, navbarInset.bottom);
                    return (insets);
                });

        Window window = getWindow();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    /**
     * The platform's fix-it dialog appears only when the Play services error is one the user can
     * resolve. For any other error nothing is shown and startup goes on.
     */
    private void checkGooglePlayAvailability() {
        int iResultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getApplicationContext());
        if (iResultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(iResultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, iResultCode, 1).show();
            }
        }
    }

    //check permission
    public boolean checkPermission(String[] reqPermission) {
        // Collects the permissions that are neither granted nor marked in CommonDataManager under
        // their own permission name; onRequestPermissionsResult sets that mark. It returns true
        // only when a request was actually sent, and the answer then arrives in
        // onRequestPermissionsResult. Example: fine location granted and coarse denied but
        // unmarked gives a request for coarse only and returns true. If every permission is
        // granted or marked, it returns false and shows no dialog.
        List<String> lstDeniedPermission = new ArrayList<>();
        for (int i = 0; i < reqPermission.length; i++) {
            if (ContextCompat.checkSelfPermission(HomeActivity.this, reqPermission[i]) !=
                    PackageManager.PERMISSION_GRANTED) {

                if (!CommonDataManager.getInstance().getCommonDataAsBool(reqPermission[i])) {
                    lstDeniedPermission.add(reqPermission[i]);
                }
            }
        }

        boolean bShowPermissionDlg = (lstDeniedPermission.size() > 0);
        if (bShowPermissionDlg) {

            String[] deniedPermission = new String[lstDeniedPermission.size()];
            for (int i = 0; i < lstDeniedPermission.size(); i++) {
                deniedPermission[i] = lstDeniedPermission.get(i);
            }

            ActivityCompat.requestPermissions(
                    HomeActivity.this,
                    deniedPermission,
                    REQ_CODE_PERMISSION);
        }

        return bShowPermissionDlg;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to REQ_CODE_PERMISSION are handled. The top fragment receives the raw
        // arrays after the marks for permanently refused permissions are saved.
        if (requestCode == REQ_CODE_PERMISSION) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, permissions[i])) {
                        // 只要使用者選過，就不再追蹤是否詢問過了
                        CommonDataManager.getInstance().setCommonData(permissions[i], true);
                    }
                }
            }

            // notify top fragment
            BaseFragment fragment = getTopFragment();
            if (fragment != null) {
                fragment.onCheckPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * initEnvironmentData runs first, so the AppDefine logging flag and tag are set before the
     * first log line below. CommonDataManager stores its data in the private preferences file
     * "SECTION_COMMON_DATA". The image loader caches in memory and on disk, where files expire
     * after FILE_CACHE_INTERVAL seconds. The library's own logging is turned off.
     */
    private void initManager() {
        // init environment
        initEnvironmentData();

        LogUtil.log("init manager ");
        CommonDataManager.Init(getApplicationContext(),
                getSharedPreferences("SECTION_COMMON_DATA",
                        Context.MODE_PRIVATE));
        LoginManager.Init(this);
        RefDataManager.Init(this);
        CarInfoManager.Init(getApplicationContext());
        SLocationManager.Init(this);
        AnnouceDataManager.Init(this);

        WalletManager.Init(this);
        BankConfigManager.Init(this);
        TransRecordConfigManager.Init(this);
        MsgReadManager.Init(this);

        // init ImageLoader Config
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new LimitedAgeDiskCache(
                        StorageUtils.getCacheDirectory(this),
                        FILE_CACHE_INTERVAL))
                .diskCacheFileCount(500)
                .defaultDisplayImageOptions(options)
                .build();

        L.writeLogs(false);
        ImageLoader.getInstance().init(config);
    }

    /**
     * Shuts the singletons down mostly in the reverse of initManager's order, with
     * CommonDataManager last, then calls the native exit hook. exitApp is its only caller.
     */
    private void uninitManager() {
        MsgReadManager.UnInit();
        TransRecordConfigManager.UnInit();
        BankConfigManager.UnInit();
        WalletManager.UnInit();
        SLocationManager.UnInit();
        AnnouceDataManager.UnInit();
        CarInfoManager.UnInit();
        RefDataManager.UnInit();
        LoginManager.UnInit();
        CommonDataManager.UnInit();
        JniUtil.native_exitApp(getApplicationContext());
    }

    private void initEnvironmentData() {
        String strEnableLogging = getString(R.string.enable_logging);
        String strLogTag = getString(R.string.log_tag);
        String strAuthCa = getString(R.string.auth_ca);
        // Example: "Y", "yes" and an empty string all turn logging on, and only "n" or "N" turn it
        // off. AUTH_CA, by contrast, needs exactly "Y" or "y".
        boolean bEnableLogging = strEnableLogging.compareToIgnoreCase("Y") == 0 ||
                strEnableLogging.compareToIgnoreCase("N") != 0;
        boolean bAuthCa = strAuthCa.compareToIgnoreCase("Y") == 0;
        AppDefine.AUTH_CA = bAuthCa;
        AppDefine.ENABLE_LOGGING = bEnableLogging; // enabled unless explicitly set to "N"
        AppDefine.PACKAGE_NAME = InfoUtil.getPackageName(this);
        AppDefine.LOG_TAG = strLogTag;
        LogUtil.log("ENABLE LOGGING = " + bEnableLogging);
        LogUtil.log("PACKAGE NAME = " + AppDefine.PACKAGE_NAME);
    }

    /**
     * TOUCHMODE_MARGIN lets the user open the menu by dragging from the left edge margin, not from
     * anywhere on the content. This activity listens to all four open and close events and
     * forwards them to the top fragment. updateSlideMenuData supplies the menu view and needs
     * m_slideMenu assigned first.
     */
    private void initSlideMenu() {
        // init SlidingMenu
        m_slideMenu = new SlidingMenu(this);
        m_slideMenu.setMode(SlidingMenu.LEFT);
        m_slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        m_slideMenu.setShadowWidthRes(R.dimen.slidemenu_shadow_width);
        m_slideMenu.setShadowDrawable(R.drawable.slide_menu_shadow);
        m_slideMenu.setBehindOffsetRes(R.dimen.slidemenu_offset);
        m_slideMenu.setFadeDegree(0.35f);
        m_slideMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        m_slideMenu.setSlidingEnabled(true);

        m_slideMenu.setOnOpenListener(this);
        m_slideMenu.setOnOpenedListener(this);
        m_slideMenu.setOnCloseListener(this);
        m_slideMenu.setOnClosedListener(this);

        // set slide menu content & slide action
        updateSlideMenuData();
    }

    /**
     * Builds a new adapter and inflates a new menu view on every call, replacing
     * m_slideMenuAdapter and m_lvSlideMenu, which onItemClick and the position restore read. A
     * null list returns null and keeps the old adapter and list. Setting the scroll listener
     * reports the new list's position at once. That is why updateSlideMenuData locks position
     * tracking around this call.
     */
    private View initSlideViewAdapter(ArrayList<SlideMenuBaseCmd> lstSlideMenu) {
        if (lstSlideMenu == null) {
            return null;
        }
        m_slideMenuAdapter = new SlideMenuListAdapter(this);
        m_slideMenuAdapter.setListData(lstSlideMenu);

        // init menu view
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_slidemenu, null);

        // get slide menu list view
        m_lvSlideMenu = view.findViewById(R.id.lvSlideMenu);
        m_lvSlideMenu.setAdapter(m_slideMenuAdapter);
        m_lvSlideMenu.setDividerHeight(0);
        m_lvSlideMenu.setOnItemClickListener(this);
        m_lvSlideMenu.setOnScrollListener(this);

        return view;
    }

    /**
     * Chooses the first page: the welcome page until its flag is set, then the user terms until
     * their flag is set, then home. The welcome flag is written before that page is shown, so the
     * welcome page appears on one launch only, even if the user leaves it early. replaceFragment
     * also adds a back stack entry, so the stack starts with one entry. popFragmentWithCondition
     * treats that single entry as the exit point.
     */
    private void initFragment() {
        // check if welcome page read?
        Fragment fragment = null;
        if (!isWelcomeRead()) {
            CommonDataManager.getInstance().setCommonData(
                    "SHAREPREF_KEY_READ_NEW_WELCOME", true);
            fragment = WelcomeFragment.instantiate(this,
                    WelcomeFragment.class.getName());
        } else if (!isNewUserTermRead()) {
            fragment = UserTermFragment.instantiate(this,
                    UserTermFragment.class.getName());
        } else {
            fragment = NewHomeFragment.newInstance(true);
        }

        // init fragment manager
        m_fm = getSupportFragmentManager();
        m_fm.addOnBackStackChangedListener(this);

        replaceFragment(fragment);
    }

    /**
     * A missing or empty stored value counts as unread. Otherwise CommonDataManager reads the
     * stored value as a boolean.
     */
    private boolean isWelcomeRead() {
        if (TextUtils.isEmpty(CommonDataManager.getInstance().
                getCommonData("SHAREPREF_KEY_READ_NEW_WELCOME"))) {
            return false;
        }
        return CommonDataManager.getInstance().
                getCommonDataAsBool("SHAREPREF_KEY_READ_NEW_WELCOME");
    }

    /**
     * Follows the same rule as isWelcomeRead, for the user-terms flag.
     */
    private boolean isNewUserTermRead() {
        if (TextUtils.isEmpty(CommonDataManager.getInstance().
                getCommonData("SHAREPREF_KEY_READ_NEW_USER_TERM"))) {
            return false;
        }
        return CommonDataManager.getInstance().
                getCommonDataAsBool("SHAREPREF_KEY_READ_NEW_USER_TERM");
    }

    /**
     * The token arrives asynchronously. The Task delivers the listener on the main thread because
     * no executor is given. A non-empty token is stored and then sent from a new thread, which
     * keeps the blocking native request off the main thread. A failed fetch only records the
     * failure, and an empty token does nothing.
     */
    private void updateFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // get token success
                        String strToken = task.getResult();
                        if (!TextUtils.isEmpty(strToken)) {
                            CommonDataManager.getInstance().setFcmTokenInfo(strToken);
                            // start thread to send token to server
                            new Thread(() -> sendFcmTokenToServer(strToken)).start();
                        }
                    } else {
                        // failed, log token retrieve failed
                        CommonDataManager.getInstance().setFcmTokenRetrieveFailed();
                    }
                });
    }

    /**
     * Runs on a worker thread. The native call returns JSON text, and text that fails to parse is
     * printed and dropped. Only an RtCode of "0000" with a non-empty Content.ClientId changes
     * state, by storing that ID under SHAREPREF_KEY_CLIENT_ID.
     */
    private void sendFcmTokenToServer(String strToken) {
        // call jni to send update token
        String strAppName = "FETC_ETC_FCM";
        String strAppVer = InfoUtil.getAppVersionName(this);
        String strFcmToken = strToken;
        String strOSVer = Build.VERSION.RELEASE;
        String strDeviceModel = Build.MODEL;
        String strDeviceVender = Build.MANUFACTURER;
        String strUserID = InfoUtil.getDeviceModel(this);
        String strAndroidID = InfoUtil.getAndroidID(this);
        String strDeviceID = InfoUtil.getDeviceID(this);

        String strResult = JniUtil.native_sendUpdateToken(this,
                strAppName, strAppVer, strFcmToken, strOSVer,
                strDeviceModel, strDeviceVender, strUserID, strAndroidID, strDeviceID);

        JSONObject jSonRet = null;
        try {
            jSonRet = new JSONObject(strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // parse result
        if (jSonRet != null) {
            // get code and check
            String strCode = jSonRet.optString("RtCode");
            if (strCode.compareToIgnoreCase("0000") == 0) {
                // success, parse content
                JSONObject jSonContent = jSonRet.optJSONObject("Content");
                if (jSonContent != null) {
                    String strClientID = jSonContent.optString("ClientId");
                    if (!TextUtils.isEmpty(strClientID)) {
                        CommonDataManager.getInstance().setCommonData(
                                "SHAREPREF_KEY_CLIENT_ID", strClientID);
                        LogUtil.log("Client ID = " + strClientID);
                    }
                }
            }
        }
    }

    /**
     * Returns true when at least BACKGROUND_MODE_INTERVAL ms have passed since m_lLastActiveTime,
     * and resets that time to now either way. The field starts at 0, so the first resume after
     * launch counts as a return. Example: paused at 10,000 ms and resumed at 12,500 ms gives 2,500
     * < 3,000, so false; resumed at 13,000 ms gives true.
     */
    private boolean isReturnFromBackground() {
        long lCurrentTime = System.currentTimeMillis();
        boolean bFromBackground = false;

        if ((lCurrentTime - m_lLastActiveTime) >= BACKGROUND_MODE_INTERVAL) {
            bFromBackground = true;
        }

        m_lLastActiveTime = lCurrentTime;
        return bFromBackground;
    }

    /**
     * The version name is read on the calling thread and the request runs on a worker thread.
     * optInt returns 0 for a missing field. A missing IsNewVersion therefore shows nothing, and a
     * missing IsTradesVersion gives the optional dialog. The dialog is posted through
     * runOnUiThread because showVersionUpgrade builds views and writes m_dlgForceUpgrade.
     */
    private void checkVersion() {
        String strVersion = InfoUtil.getAppVersionName(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String strAppName = "FETC_ETC_FCM";
                String strResult = JniUtil.native_sendGetVersion(getApplicationContext(),
                        strAppName, strVersion);
                JSONObject jSonRet = null;
                try {
                    jSonRet = new JSONObject(strResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jSonRet != null) {
                    // get code and check
                    String strCode = jSonRet.optString("RtCode");
                    if (strCode.compareToIgnoreCase("0000") == 0) {
                        // success, parse content
                        JSONObject jSonContent = jSonRet.optJSONObject("Content");
                        if (jSonContent != null) {
                            int iNewVersion = jSonContent.optInt("IsNewVersion");
                            if (iNewVersion == 1) {
                                int iForce = jSonContent.optInt("IsTradesVersion");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showVersionUpgrade((iForce != 0));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The progress dialog cannot be cancelled, so it blocks input until the native logout returns.
     * The native result is never read. The local logout, the menu rebuild (which swaps the logout
     * row for the login row and resets the title) and the jump to home all run on the UI thread
     * whatever the server answered.
     */
    private void doLogout() {
        // send logout request to server
        final ProgressDialog dlg = ProgressDialog.show(this, "",
                getString(R.string.requesting_data));
        dlg.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // jni call
                String strClientID = CommonDataManager.getInstance().getClientID();
                JniUtil.native_sendSmartIDLogout(getApplicationContext(),
                        LoginManager.getInstance().getUserAccountID(),
                        strClientID);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dlg.dismiss();
                        LoginManager.getInstance().logoutUser();
                        updateSlideMenuData();
                        showFragmentAsRoot(NewHomeFragment.newInstance(true));
                    }
                });
            }
        }).start();
    }

    /**
     * Only a target of "bankeeApplyDone", in any letter case, opens a page, and that page goes on
     * top of the current stack. Other targets, or no target, are only logged. The URI is read from
     * the activity intent, where onNewIntent merges new links.
     */
    private void checkDynamicLink() {
        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (uri != null) {
            // check if necessary parameter exist?
            String strTarget = uri.getQueryParameter("target");

            if (!TextUtils.isEmpty(strTarget)) {
                if (strTarget.compareToIgnoreCase("bankeeApplyDone") == 0) {
                    showFragment(BankeeApplyDoneFragment.class.getName());
                }
            }

            LogUtil.log("Received app link " + uri.toString());
            // clear data so the link is handled only once
            intent.setData(null);
        }
    }

    // check if we need to handle push msg action
    private boolean checkPushMsg() {
        // get activity intent
        Intent intent = getIntent();
        // The flag extra gates all push handling, and a push without the flag is ignored.
        // PushExtraData parses the JSON-like extra, and iAppType decides which tab
        // NotificationFragment opens on. Types 61 and 63 build no fragment. For type 63 the action
        // ID is split on "@", and the parsed URL opens in an external browser only when parsing
        // succeeds. The method returns true whenever the flag was set, even if no page opened. The
        // click log index is reported whether or not the extra data was usable.
        if (intent != null) {
            boolean bNeedProc = intent.getBooleanExtra(BUNDLE_KEY_CHECK_PUSH_MSG, false);
            if (bNeedProc) {
                // clear flag so the msg is processed only once
                intent.putExtra(BUNDLE_KEY_CHECK_PUSH_MSG, false);

                // get extra data from extras and handle
                String strExtraData = intent.getStringExtra(BUNDLE_KEY_PUSH_EXTRA_DATA);
                LogUtil.log("extra data = " + (TextUtils.isEmpty(strExtraData) ? "" : strExtraData));
                if (!TextUtils.isEmpty(strExtraData)) {
                    PushExtraData data = new PushExtraData(strExtraData);
                    Fragment fragment = null;
                    int iType = data.getActionTypeAsInt();
                    // 0 for etc service, 1 otherwise
                    int iAppType = !data.isEtcService() ? 1 : 0;

                    // The first group passes the serialized push data to NotificationFragment, the
                    // second opens it without data, and 61 goes as the slide menu's bankee row
                    // does. Unlisted types open nothing, but the click is still reported.
                    switch (iType) {
                        case 1:
                        case 2:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 62:
                            fragment = NotificationFragment.newInstance(iAppType, data.toString());
                            break;

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 11:
                            fragment = NotificationFragment.newInstance(iAppType, null);
                            break;

                        case 61:
                            procSlideMenuActionCmd(SlideMenuActionCmd.SLIDE_MENU_ACTION_CMD_BANKEE);
                            break;

                        case 63: {
                            // start browser
                            CarNoIDNoURLAndSmartID obj = CarNoIDNoURLAndSmartID.parseData(
                                    data.getActionID(), "@");
                            if (obj != null) {
                                openExternalBrowser(obj.getURL());
                            }
                        }
                        break;
                    }

                    if (fragment != null) {
                        showFragmentAsRoot(fragment);
                    }
                }


                // check log id
                String strLogIndex = intent.getStringExtra(BUNDLE_KEY_PUSH_LOG_INDEX);
                LogUtil.log("logIndex = " + (TextUtils.isEmpty(strLogIndex) ? "" : strLogIndex));
                if (!TextUtils.isEmpty(strLogIndex)) {
                    sendUpdateClickStatus(strLogIndex);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * A log index that parses to 0 counts as invalid, and nothing is sent. The request runs on a
     * worker thread and its answer is only logged: a non-"0000" RtCode logs RtMsg, and success
     * logs Content.Status. No app state changes.
     */
    private void sendUpdateClickStatus(String strLogIndex) {
        // check if data is valid?
        int iLogIndex = NumberUtil.stringToInt(strLogIndex);
        if (iLogIndex == 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String strResult = JniUtil.native_sendUpdateMessageClickStatus(
                        HomeActivity.this, iLogIndex);
                JSONObject jSonObj = null;
                try {
                    jSonObj = new JSONObject(strResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jSonObj == null) {
                    return;
                }

                // parse result
                String strRtCode = jSonObj.optString("RtCode");
                String strRtMsg = jSonObj.optString("RtMsg");
                if (strRtCode.compareToIgnoreCase("0000") != 0) {
                    LogUtil.log(strRtMsg);
                    return;
                }

                // get content data
                JSONObject jSonContent = jSonObj.optJSONObject("Content");
                if (jSonContent != null) {
                    int iStatus = jSonContent.optInt("Status");
                    LogUtil.log("sendUpdateMessageClickStatus resp status = " + iStatus);
                }
            }
        }).start();
    }

    /**
     * Both variants store the dialog in m_dlgForceUpgrade, which procOnPause hides and
     * procOnResume shows again. The forced variant gets only forceUpgradeClick, which opens the
     * store without dismissing the dialog or clearing the field. The dialog therefore returns on
     * every resume and stops the background checks. The optional variant's buttons both dismiss
     * the dialog and clear the field.
     */
    private void showVersionUpgrade(boolean bForce) {
        // get version message from resource id
        if (bForce) {
            m_dlgForceUpgrade = AlertDialogUtil.showAlertDialog(this,
                    getString(R.string.version_upgrade_confirm),
                    forceUpgradeClick);
        } else {
            m_dlgForceUpgrade = AlertDialogUtil.showAlertDialog(this,
                    getString(R.string.version_upgrade_confirm),
                    upgradeClick,
                    cancelUpgradeClick);
        }
    }

    /**
     * Commands 0 to 3 save the expand state of a menu group, ask for the scroll position to be
     * kept, and rebuild the menu so rows appear or vanish in place. Command 4 asks the user to
     * confirm logout. Command 5 opens bankee settings as root when logged in, and otherwise offers
     * a jump to the login page. Any other value does nothing. Push type 61 also comes through
     * here.
     */
    public void procSlideMenuActionCmd(int iActionCmd) {
        switch (iActionCmd) {
            case 1:
                // collapse eparking option
                CommonDataManager.getInstance().setExpandEParkingSlideMenu(false);
                m_slideMenuPos.m_bRestorePos = true;
                updateSlideMenuData();
                break;
            case 0:
                // expand eparking option
                CommonDataManager.getInstance().setExpandEParkingSlideMenu(true);
                m_slideMenuPos.m_bRestorePos = true;
                updateSlideMenuData();
                break;
            case 3:
                // collapse road parking option
                CommonDataManager.getInstance().setExpandRoadParkingSlideMenu(false);
                m_slideMenuPos.m_bRestorePos = true;
                updateSlideMenuData();
                break;
            case 2:
                // expand road parking option
                CommonDataManager.getInstance().setExpandRoadParkingSlideMenu(true);
                m_slideMenuPos.m_bRestorePos = true;
                updateSlideMenuData();
                break;
            case 5:
                // show or redirect user to login fragment
                if (LoginManager.getInstance().isUserLogin()) {
                    showFragmentAsRoot(BankeeSettingFragment.class.getName());
                } else {
                    AlertDialogUtil.showAlertDialog(this,
                            getString(R.string.bankee_login_required),
                            (dialog, which) -> {
                                dialog.dismiss();
                                showFragmentAsRoot(LoginFragment.class.getName());
                            },
                            getString(R.string.bankee_login_submit),
                            defaultClick,
                            getString(R.string.dialog_cancel));
                }
                break;
            case 4:
                // logout
                AlertDialogUtil.showAlertDialog(this,
                        getString(R.string.setting_prompt_logout_msg),
                        logoutClick,
                        defaultClick);
                break;
        }
    }

    /**
     * An open menu is closed first, with animation. One back press closes the menu and the next
     * one moves back a page. With the menu closed, popFragmentWithCondition decides what happens.
     */
    private void handleBackKey() {
        LogUtil.log("onBackPressed");
        // check slidemenu
        if (m_slideMenu != null && m_slideMenu.isMenuShowing()) {
            m_bSlidingWithAnim = true;
            m_slideMenu.showContent(true);
        } else {
            popFragmentWithCondition();
        }
    }

    // define slide menu listview onscroll and record position
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Skipped while updateSlideMenuData swaps the list, so the new list's first report cannot
        // overwrite the saved spot. It saves the first visible row and that row's top offset from
        // the list's padding edge. Example: row 4 scrolled 30 px above the edge is saved as (4,
        // -30), and setSelectionFromTop puts it back exactly. An empty list saves an offset of 0.
        if (m_slideMenuPos.m_bLockPos) {
            return;
        }

        // update top index and padding
        m_slideMenuPos.m_iTopIdx = view.getFirstVisiblePosition();
        View v = view.getChildAt(0);
        m_slideMenuPos.m_iTopPadding = (v == null) ? 0 : (v.getTop() - view.getPaddingTop());
    }

    /**
     * Not needed: onScroll alone tracks the position.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * The analytics event is logged first for every row that has one, then the row's type decides
     * the action. A launch row whose page is already on top only closes the menu; otherwise that
     * page becomes the new root, and an empty back stack launches nothing. A sub-view row swaps
     * the menu for its sub list, an action row goes to procSlideMenuActionCmd, and a browser row
     * opens WebContentFragment as root.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LogUtil.log("onClick on slidemenu " + position);
        SlideMenuBaseCmd item = m_slideMenuAdapter.getListData().get(position);
        // do FA event log(if any)
        String[] strFAEvent = item.getFAEvent();
        if (strFAEvent != null) {
            FAUtil.logEvent(strFAEvent);
        }

        if (SlideMenuLaunchCmd.class.isInstance(item)) {
            SlideMenuLaunchCmd launchItem = (SlideMenuLaunchCmd) item;

            // check if we are current in the same launch cmd?(check top fragment by name)
            BaseFragment fragment = getTopFragment();
            if (fragment != null) {
                String strFragmentName = fragment.getClass().getName();
                if (launchItem.getFragmentName()
                        .compareToIgnoreCase(strFragmentName) == 0) {
                    closeSlideMenu(true);
                    return;
                }

                // launch fragment
                showFragmentAsRoot(launchItem.getFragmentName());
            }
        } else if (SlideMenuSubViewCmd.class.isInstance(item)) {
            SlideMenuSubViewCmd viewItem = (SlideMenuSubViewCmd) item;
            // switch sub view(or restore default view)
            View view1 = initSlideViewAdapter(viewItem.getSubViewMenu());
            if (view1 != null) {
                m_slideMenu.setMenu(view1);
            }
        } else if (SlideMenuActionCmd.class.isInstance(item)) {
            // execute action cmd
            SlideMenuActionCmd actItem = (SlideMenuActionCmd) item;
            procSlideMenuActionCmd(actItem.getActionCmd());
        } else if (SlideMenuBrowserCmd.class.isInstance(item)) {
            SlideMenuBrowserCmd webItem = (SlideMenuBrowserCmd) item;
            // start web content fragment(to show action cmd web page)
            if (strFAEvent == FAUtil.EVENT_NAME_SLIDEMENU_USER_GUIDE) {
                showFragmentAsRoot(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, webItem.getURL(),
                        "", webItem.getText(), "服務指南"));
            } else if (strFAEvent == FAUtil.EVENT_NAME_SLIDEMENU_EPARKING_AREA) {
                showFragmentAsRoot(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, webItem.getURL(),
                        "", webItem.getText(), "合作停車場"));
            } else if (strFAEvent == FAUtil.EVENT_NAME_SLIDEMENU_UPCELL) {
                showFragmentAsRoot(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, webItem.getURL(),
                        "", webItem.getText(), "路況資訊"));
            } else if (strFAEvent == FAUtil.EVENT_NAME_SLIDEMENU_VISA_AUTO_REFILL) {
                showFragmentAsRoot(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, webItem.getURL(),
                        "", webItem.getText(), ""));
            } else {
                showFragmentAsRoot(WebContentFragment.newInstance(
                        0, webItem.getURL(),
                        "", webItem.getText()));
            }
        }
    }

    /**
     * Rows are listed in the menu's order from top to bottom: rows with the dark background first,
     * then the white ones. The ACL browser row appears only when a title exists. The parking group
     * shows a collapse row plus three rows without an icon (-1) when expanded, or only an expand
     * row when collapsed. The last row is logout when logged in and login otherwise. The action
     * numbers 5, 1, 0 and 4 match the cases in procSlideMenuActionCmd.
     */
    private ArrayList<SlideMenuBaseCmd> getSlideMenuData() {
        ArrayList<SlideMenuBaseCmd> lstMenu = new ArrayList<>();
        // main func
        lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_dark_selector,
                R.drawable.ic_smenu_etag_white,
                R.color.white,
                getString(R.string.slidemenu_mainfunc1),
                FAUtil.EVENT_NAME_SLIDEMENU_HOME,
                NewHomeFragment.class.getName()));

        lstMenu.add(new SlideMenuActionCmd(R.drawable.slidemenu_bg_dark_selector,
                R.drawable.ic_smenu_bankee,
                R.color.white,
                getString(R.string.slidemenu_mainfunc2),
                FAUtil.EVENT_NAME_SLIDEMENU_BANKEE,
                5));

        String aclTitle = RefDataManager.getInstance().getACLTitle();
        if (!TextUtils.isEmpty(aclTitle)) {
            lstMenu.add(new SlideMenuBrowserCmd(R.drawable.slidemenu_bg_dark_selector,
                    R.drawable.ic_smenu_visa_menu_white,
                    R.color.white, aclTitle,
                    FAUtil.EVENT_NAME_SLIDEMENU_VISA_AUTO_REFILL,
                    RefDataManager.getInstance().getACLUrl()));
        }

        // 合作停車場
        if (CommonDataManager.getInstance().isExpandEParkingSlideMenu()) {
            // The expand state is saved by procSlideMenuActionCmd commands 0 and 1, and
            // updateSlideMenuData reruns this method to apply it.
            lstMenu.add(new SlideMenuActionCmd(R.drawable.slidemenu_bg_dark_selector,
                    R.drawable.ic_smenu_eparking_white,
                    R.color.white,
                    getString(R.string.slidemenu_mainfunc4),
                    null,
                    1));
            lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_dark_selector,
                    -1,
                    R.color.white,
                    RefDataManager.getInstance().getEParkingWording(),
                    FAUtil.EVENT_NAME_SLIDEMENU_APPLY_EPK,
                    true,
                    EParkingBannerFragment.class.getName()));
            lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_dark_selector,
                    -1,
                    R.color.white,
                    getString(R.string.slidemenu_subfunc3),
                    FAUtil.EVENT_NAME_SLIDEMENU_EPK_RECORD,
                    true,
                    EParkingRecCarListFragment.class.getName()));
            lstMenu.add(new SlideMenuBrowserCmd(R.drawable.slidemenu_bg_dark_selector,
                    -1,
                    R.color.white, RefDataManager.getInstance().getEParkingGarageWording(),
                    FAUtil.EVENT_NAME_SLIDEMENU_EPARKING_AREA,
                    true,
                    RefDataManager.getInstance().getEParkingGarageURL()));
        } else {
            lstMenu.add(new SlideMenuActionCmd(R.drawable.slidemenu_bg_dark_selector,
                    R.drawable.ic_smenu_eparking_white,
                    R.color.white,
                    getString(R.string.slidemenu_mainfunc4),
                    null,
                    0));
        }

        lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_dark_selector,
                R.drawable.ic_smenu_calculator_white,
                R.color.white,
                getString(R.string.slidemenu_mainfunc5),
                FAUtil.EVENT_NAME_SLIDEMENU_CALCULATE,
                CalculateFragment.class.getName()));
        lstMenu.add(new SlideMenuBrowserCmd(R.drawable.slidemenu_bg_dark_selector,
                R.drawable.ic_smenu_video,
                R.color.white, RefDataManager.getInstance().getUpCellWording(),
                FAUtil.EVENT_NAME_SLIDEMENU_UPCELL,
                RefDataManager.getInstance().getUpCellURL()));
        // sub func
        lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_white_selector,
                R.drawable.ic_smenu_noti_center,
                R.color.dark_gray_text_color,
                getString(R.string.slidemenu_mainfunc6),
                FAUtil.EVENT_NAME_SLIDEMENU_NOTIFICATION,
                NotificationFragment.class.getName()));
        lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_white_selector,
                R.drawable.ic_smenu_point,
                R.color.dark_gray_text_color,
                getString(R.string.slidemenu_mainfunc7),
                FAUtil.EVENT_NAME_SLIDEMENU_SERVICE_LOCATION,
                ServiceLocationFragment.class.getName()));
        lstMenu.add(new SlideMenuBrowserCmd(R.drawable.slidemenu_bg_white_selector,
                R.drawable.ic_smenu_note,
                R.color.dark_gray_text_color, RefDataManager.getInstance().getETCServiceWording(),
                FAUtil.EVENT_NAME_SLIDEMENU_USER_GUIDE,
                RefDataManager.getInstance().getETCServiceURL()));
        lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_white_selector,
                R.drawable.ic_smenu_earphone,
                R.color.dark_gray_text_color,
                getString(R.string.slidemenu_mainfunc8),
                FAUtil.EVENT_NAME_SLIDEMENU_CONTACT_US,
                ContactUsFragment.class.getName()));
        lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_white_selector,
                R.drawable.ic_smenu_setting,
                R.color.dark_gray_text_color,
                getString(R.string.slidemenu_mainfunc9),
                FAUtil.EVENT_NAME_SLIDEMENU_SETTING,
                SettingFragment.class.getName()));

        // The login state is read when the menu is built, so the menu must be rebuilt after login
        // or logout. doLogout does that.
        if (LoginManager.getInstance().isUserLogin()) {
            lstMenu.add(new SlideMenuActionCmd(R.drawable.slidemenu_bg_white_selector,
                    R.drawable.ic_smenu_logout,
                    R.color.dark_gray_text_color,
                    getString(R.string.slidemenu_mainfunc10),
                    FAUtil.EVENT_NAME_SLIDEMENU_LOGOUT,
                    4));
        } else {
            lstMenu.add(new SlideMenuLaunchCmd(R.drawable.slidemenu_bg_white_selector,
                    R.drawable.ic_smenu_log_in,
                    R.color.dark_gray_text_color,
                    getString(R.string.slidemenu_mainfunc11),
                    FAUtil.EVENT_NAME_SLIDEMENU_LOGIN,
                    LoginFragment.class.getName()));
        }

        return lstMenu;
    }

    /**
     * Passes the flag to SlidingMenu's setSlidingEnabled; the log records each call.
     */
    public void enableSlideMenu(boolean bEnable) {
        if (m_slideMenu != null) {
            m_slideMenu.setSlidingEnabled(bEnable);
        }

        LogUtil.log("enableSlideMenu = " + bEnable);
    }


    /**
     * Rebuilds the whole menu from the current login, reference and expand state, and does nothing
     * before initSlideMenu. Position tracking is locked only while the adapter is built. The saved
     * position is applied once when m_bRestorePos is set, and then cleared. Other rebuilds, such
     * as after logout, open the list at its top. The title shows the account ID when a user is
     * logged in.
     */
    public void updateSlideMenuData() {
        if (m_slideMenu != null) {
            m_slideMenuPos.m_bLockPos = true;
            View view = initSlideViewAdapter(getSlideMenuData());
            m_slideMenuPos.m_bLockPos = false;
            if (view != null) {
                m_slideMenu.setMenu(view);
                // restore diff position due to menu list reorder
                if (m_slideMenuPos.m_bRestorePos) {
                    m_slideMenuPos.m_bRestorePos = false;
                    m_lvSlideMenu.setSelectionFromTop(m_slideMenuPos.m_iTopIdx,
                            m_slideMenuPos.m_iTopPadding);
                }

                String strTitle = getString(R.string.slidemenu_title);
                if (LoginManager.getInstance().isUserLogin()) {
                    strTitle =  LoginManager.getInstance().getUserAccountID();
                }
                TextView tvTitle = view.findViewById(R.id.tvAppTitle);
                tvTitle.setText(strTitle);
            }

            LogUtil.log("updateSlideMenuData");
        }
    }

    /**
     * Stores whether this close animates in m_bSlidingWithAnim before starting it. The top
     * fragment can read the value through isSlidingWithAnim while handling the forwarded close
     * events. It does nothing when the menu is not showing.
     */
    public void closeSlideMenu(boolean bAnim) {
        if (m_slideMenu != null && m_slideMenu.isMenuShowing()) {
            m_bSlidingWithAnim = bAnim;
            m_slideMenu.showContent(bAnim);
        }
    }

    public void toggleSlideMenu() {
        if (m_slideMenu != null) {
            m_bSlidingWithAnim = true;
            m_slideMenu.toggle(true);
        }
    }

    /**
     * Tells whether the last close or toggle started from this class was animated; drags by the
     * user do not change it.
     */
    public boolean isSlidingWithAnim() {
        return m_bSlidingWithAnim;
    }

    /**
     * URLs that InfoUtil.isValidURL rejects are dropped without any message. A valid URL goes to
     * whichever app handles ACTION_VIEW. If no app does, startActivity throws
     * ActivityNotFoundException.
     */
    public void openExternalBrowser(String url) {
        if (!InfoUtil.isValidURL(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The orientation stays locked until setPortraitMode or another call to
     * setRequestedOrientation replaces it.
     */
    public void setLandscapeMode() {
        // activity lock to landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setPortraitMode() {
        // activity lock to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Picks the timeout message when a network is up and the no-connection message otherwise.
     * Callers can then report a failed request with the likely cause.
     */
    public String getConnTimeoutErrMsg() {
        if (isNetworkConnected()) {
            return getString(R.string.err_msg_connection_timeout);
        }

        return getString(R.string.err_msg_no_internet_connection);
    }

    // SlidingMenu callback
    @Override
    public void onClose() {
        // The menu callbacks reach only the fragment on top of the stack, and pages below it are
        // not told. An empty stack skips the call.
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onSlideMenuClose();
        }
    }

    @Override
    public void onClosed() {
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onSlideMenuClosed();
        }
    }

    @Override
    public void onOpen() {
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onSlideMenuOpen();
        }
    }

    /**
     * After the fragment hook, opening the menu is also recorded as a page view in analytics.
     */
    @Override
    public void onOpened() {
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onSlideMenuOpened();
        }
        // log slide menu page view event
        FAUtil.logPageView("側邊選單");
    }

    /**
     * Asks the top page to reload its data; with an empty stack nothing happens.
     */
    public void reloadCurrentFragment() {
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onReloadData();
        }
    }

    // manipulate fragment
    public void showFragment(String fName) {
        // Builds the page by reflection, so the class needs a public no-argument constructor. An
        // unknown name, a class that is not a Fragment, or a failing constructor throws an
        // exception; it is caught and printed, and no page is shown. The page goes on top of the
        // current stack.
        try {
            @SuppressWarnings("unchecked")
            Class<Fragment> c = (Class<Fragment>) Class.forName(fName);
            Fragment fragment = c.newInstance();
            if (fragment != null) {
                showFragment(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same reflection rule as showFragment(String), but clears the stack before adding
     * the page.
     */
    public void showFragmentAsRoot(String fName) {
        try {
            @SuppressWarnings("unchecked")
            Class<Fragment> c = (Class<Fragment>) Class.forName(fName);
            Fragment fragment = c.newInstance();
            if (fragment != null) {
                showFragmentAsRoot(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every name is turned into a page before the stack changes. One bad name aborts the whole
     * list and leaves the current stack as it was. Otherwise the stack is cleared and the pages
     * are added in array order, with the last name on top.
     */
    public void showFragmentAsRoot(String[] strNames) {
        ArrayList<Fragment> lstFragment = new ArrayList<>();
        try {
            for (int i = 0; i < strNames.length; i++) {
                @SuppressWarnings("unchecked")
                Class<Fragment> c = (Class<Fragment>) Class.forName(strNames[i]);
                Fragment fragment = c.newInstance();
                if (fragment != null) {
                    lstFragment.add(fragment);
                }
            }
            if (lstFragment.size() > 0) {
                showFragmentAsRoot(lstFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored until onCreate has set up the menu. A normal onCreate sets m_fm right after, so both
     * fields are ready together. The menu closes without animation before the page is pushed.
     */
    public void showFragment(Fragment fragment) {
        if (m_slideMenu == null) {
            return;
        }

        closeSlideMenu(false);
        addFragment(fragment);
    }

    /**
     * Pops every entry and then adds the page, so its entry is the only one on the stack and a
     * back press from it brings up the exit prompt. If the manager has already saved state,
     * popAllFragment skips each pop and the page simply goes on top.
     */
    public void showFragmentAsRoot(Fragment fragment) {
        if (m_slideMenu == null) {
            return;
        }

        closeSlideMenu(false);
        // clear all fragment, and add new fragment
        popAllFragment();
        addFragment(fragment);
    }

    /**
     * Each addFragment hides the pages already added, so only the last page in the list is
     * visible. Back presses then walk down through the earlier ones.
     */
    public void showFragmentAsRoot(ArrayList<Fragment> lstFragment) {
        if (m_slideMenu == null) {
            return;
        }

        closeSlideMenu(false);
        // clear all fragment, and add new fragment
        popAllFragment();

        for (int i = 0; i < lstFragment.size(); i++) {
            addFragment(lstFragment.get(i));
        }
    }

    /**
     * Pops entries from the top down until it reaches an entry whose name equals fName, ignoring
     * letter case; that entry stays. With no match, the whole stack is popped and showTopFragment
     * finds nothing to show. Example: a stack of [Home, A, B, C] with fName A pops C and B, then
     * shows A.
     */
    public void popFragmentUpTo(String fName) {
        if (m_slideMenu == null) {
            return;
        }

        closeSlideMenu(false);
        // pop fragment up to some level, traverse stack
        for (int i = getFragmentCount() - 1; i >= 0; i--) {
            BackStackEntry entry = m_fm.getBackStackEntryAt(i);
            if (entry.getName().compareToIgnoreCase(fName) == 0) {
                break;
            }
            Fragment fragment = m_fm.findFragmentByTag(entry.getName());
            m_fm.beginTransaction()
                    .hide(fragment)
                    .commit();
            m_fm.popBackStackImmediate(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        showTopFragment();
    }

    // 同時檢查自動處理{將此處理集中在一處}
    public void popFragmentWithCondition() {
        // The last remaining entry is never popped here. Instead the user is asked whether to
        // exit. Otherwise the top page can refuse by returning false from onProceedWithBackKey. An
        // empty stack does nothing.
        if (getFragmentCount() == 1) {
            AlertDialogUtil.showAlertDialog(this,
                    getString(R.string.exit_app_confirm),
                    exitClick, defaultClick);
            return;
        }

        // get top fragment and check condition
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            if (fragment.onProceedWithBackKey()) {
                // remove fragment
                popFragment();
            }
        }
    }

    /**
     * addFragment hid the page below when the popped page was pushed. showTopFragment is therefore
     * needed to make that page visible again. An empty stack does nothing.
     */
    public void popFragment() {
        int iCount = getFragmentCount();
        int iLevel = iCount - 1;
        if (iLevel < 0) {
            return;
        }

        // hide it and pop top fragment
        BackStackEntry entry = m_fm.getBackStackEntryAt(iLevel);
        Fragment fragment = m_fm.findFragmentByTag(entry.getName());
        m_fm.beginTransaction()
                .hide(fragment)
                .commit();
        m_fm.popBackStackImmediate(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        showTopFragment();
    }

    /**
     * Each back stack entry matches one page, because every add and replace here also adds an
     * entry. Before initFragment the count is 0.
     */
    public int getFragmentCount() {
        return (m_fm == null) ? 0 : m_fm.getBackStackEntryCount();
    }

    /**
     * Runs after every change to the stack, including pops. A top page that is not active gets
     * onActive, so a page that comes back to the top is told. The isActive check stops repeat
     * calls.
     */
    @Override
    public void onBackStackChanged() {
        LogUtil.log("fragment stack cnt = " + getFragmentCount());
        BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            if (!fragment.isActive()) {
                fragment.onActive();
            }

        }
    }

    /**
     * The tag and the back stack name are both the class name. That is how getTopFragment and the
     * pop helpers find the page for an entry, and it means two pages of the same class share one
     * name. Every current page is hidden first, so only the new page is visible.
     * commitAllowingStateLoss lets a push from a late callback go through after state is saved.
     */
    private void addFragment(Fragment fragment) {
        // hide all fragment first
        hideAllFragment();

        String fragmentTag = fragment.getClass().getName();
        m_fm.beginTransaction()
                .add(R.id.rlContent, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

    /**
     * Used only for the first page, from onCreate, before any state has been saved. A plain commit
     * would throw if state had already been saved.
     */
    private void replaceFragment(Fragment fragment) {
        String fragmentTag = fragment.getClass().getName();
        m_fm.beginTransaction()
                .replace(R.id.rlContent, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Each entry is hidden in its own transaction. Once the manager has saved state, each hide is
     * skipped and only a log line is written.
     */
    private void hideAllFragment() {
        // hide all fragment by name
        for (int i = getFragmentCount() - 1; i >= 0; i--) {
            BackStackEntry entry = m_fm.getBackStackEntryAt(i);
            Fragment fragment = m_fm.findFragmentByTag(entry.getName());
            if (!m_fm.isStateSaved())
                m_fm.beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
            else
                LogUtil.log("hideAllFragment 狀態已儲存，跳過隱藏操作");
        }
    }

    /**
     * Shows only the fragment of the top entry. The plain commit needs state not yet saved. It is
     * called from procOnResume and after pops.
     */
    private void showTopFragment() {
        // show top fragment by name
        int iCount = getFragmentCount();
        int iLevel = iCount - 1;
        if (iLevel < 0) {
            return;
        }

        BackStackEntry entry = m_fm.getBackStackEntryAt(iLevel);
        Fragment fragment = m_fm.findFragmentByTag(entry.getName());
        m_fm.beginTransaction()
                .show(fragment)
                .commit();

    }

    /**
     * Casts to BaseFragment, so every page put on the stack must extend BaseFragment. It returns
     * null when the manager is unset, the stack is empty, or no fragment carries the entry's tag.
     */
    private BaseFragment getTopFragment() {
        if (m_fm == null) {
            return null;
        }

        int iCount = getFragmentCount();
        int iLevel = iCount - 1;
        if (iLevel < 0) {
            return null;
        }

        BackStackEntry entry = m_fm.getBackStackEntryAt(iLevel);
        BaseFragment fragment = (BaseFragment) m_fm
                .findFragmentByTag(entry.getName());
        return fragment;
    }

    /**
     * Walks from the top down. Each entry is hidden, then popped immediately and synchronously, so
     * the entry at index i-1 is valid on the next pass. When the manager has saved state, nothing
     * is popped and the entries stay.
     */
    private void popAllFragment() {
        // pop all fragment by name
        for (int i = getFragmentCount() - 1; i >= 0; i--) {
            BackStackEntry entry = m_fm.getBackStackEntryAt(i);
            Fragment fragment = m_fm.findFragmentByTag(entry.getName());
            if (!m_fm.isStateSaved()) {
                m_fm.beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss();
                m_fm.popBackStackImmediate(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else
                LogUtil.log("popAllFragment 狀態已儲存，跳過隱藏操作");
        }
    }

    // turn up brightness
    public void turnUpBrightness() {
        // DIM_BRIGHTNESS is 1.0, full brightness on the window's 0–1 scale. The flag means a
        // second call cannot overwrite the saved level with the raised one.
        if (m_bDimmed) {
            return;
        }

        m_bDimmed = true;
        setScreenBrightness(DIM_BRIGHTNESS);
    }

    // restore brightness
    public void restoreBrightness() {
        // Puts back the level saved by turnUpBrightness. The method does nothing if the brightness
        // is not currently raised.
        if (!m_bDimmed) {
            return;
        }

        m_bDimmed = false;
        setScreenBrightness(m_fOldBrightness);
    }

    /**
     * Saves the window's current level before applying the new one. A screenBrightness of -1 means
     * "follow the system setting", so restoring it hands control back. Example: a default of -1 is
     * saved when turnUpBrightness sets 1.0, and restoreBrightness sets -1 again.
     */
    private void setScreenBrightness(float fBrightness) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        m_fOldBrightness = params.screenBrightness;
        params.screenBrightness = fBrightness;
        window.setAttributes(params);
    }

    /**
     * A missing KeyguardManager counts as no secure lock screen.
     */
    public boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return (keyguardManager != null) && keyguardManager.isKeyguardSecure();
    }

    // start keyguard auth
    public void authKeyguard(KeyguardAuthListener listener) {
        // Uses the biometric prompt when the device has biometric hardware and an enrolled
        // biometric. Otherwise it starts the device credential screen, whose result comes back in
        // onActivityResult under REQ_CODE_KEYGUARD. With no secure lock screen nothing starts and
        // the listener is never called, so a caller waiting on it gets no callback.
        if (isBiometricAvailable()) {
            authBiometric(listener);
            return;
        }

        // get keyguard service
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (manager.isKeyguardSecure()) {
            // launch intent
            Intent intent = manager.createConfirmDeviceCredentialIntent(
                    getString(R.string.app_name), "check keyguard");
            m_authListener = listener;
            startActivityForResult(intent, REQ_CODE_KEYGUARD);
        }
    }

    /**
     * Creates the shared Goldfinger instance on first use. procOnPause cancels this same object.
     */
    private boolean isBiometricAvailable() {
        if (m_goldFinger == null) {
            m_goldFinger = new Goldfinger.Builder(this)
                    .logEnabled(false).build();
        }

        // 255: weak biometric authenticators
        return m_goldFinger.hasBiometricHardware(255)
                && m_goldFinger.hasEnrolledBiometrics(255);
    }

    /**
     * ERROR and INFO results both call onAuthFailed, and SUCCESS calls onAuthCompleted. onError is
     * empty, so an exception produces no callback. The listener is also saved in m_authListener,
     * but this callback uses the parameter directly.
     */
    private void authBiometric(KeyguardAuthListener listener) {
        if (m_goldFinger == null) {
            m_goldFinger = new Goldfinger.Builder(this)
                    .logEnabled(false).build();
        }

        m_authListener = listener;
        Goldfinger.PromptParams params = new Goldfinger.PromptParams.Builder(this)
                .title(getString(R.string.fingerprint_auth_info))
                .negativeButtonText(getString(R.string.dialog_cancel))
                .description("")
                .subtitle("")
                .build();
        m_goldFinger.authenticate(params, new Goldfinger.Callback() {
            @Override
            public void onError(Exception exception) {
            }

            @Override
            public void onResult(Goldfinger.Result result) {
                if (result.type() == Goldfinger.Type.ERROR) {
                    listener.onAuthFailed();
                } else if (result.type() == Goldfinger.Type.INFO) {
                    listener.onAuthFailed();
                } else if (result.type() == Goldfinger.Type.SUCCESS) {
                    listener.onAuthCompleted();
                }
            }
        });
    }

    /**
     * Only RESULT_OK for REQ_CODE_KEYGUARD counts as success. Every other result, for any request
     * code, reaches the saved listener as onAuthFailed when a listener is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if ((resultCode == RESULT_OK) && (requestCode == REQ_CODE_KEYGUARD)) {
            if (m_authListener != null) {
                m_authListener.onAuthCompleted();
            }
        } else {
            if (m_authListener != null) {
                m_authListener.onAuthFailed();
            }
        }
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording and blanks the window in the recent-apps
     * view. Clearing the flag allows them again.
     */
    public void setAllowScreenCapture(boolean bAllow) {
        if (bAllow) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The activity finishes first, then the managers and native side are shut down.
     */
    public void exitApp() {
        finish();
        uninitManager();
    }

    /**
     * The stored flag is true once the user has ticked the reminder box in showObscuredDialog, and
     * obscured touches are then delivered normally. Until then, a touch through a window that
     * fully covers this one, or on Android 10 and later one that partly covers it, is dropped by
     * returning false and the hint dialog is shown. The flag is read on every touch event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bShowHint = CommonDataManager.getInstance()
                .getCommonDataAsBool("SHAREPREF_ENABLE_SCREEN_OBSCURED");
        // check if any obscured?
        int flags = event.getFlags();
        boolean bPassThroughWindow = ((flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0);
        if (bPassThroughWindow) {
            if (!bShowHint) {
                showObscuredDialog();
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean bPartialObscured = ((flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0);
            if (bPartialObscured) {
                if (!bShowHint) {
                    showObscuredDialog();
                    return false;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Only one hint dialog shows at a time; a dialog already showing blocks a new one. Confirming
     * with the box ticked saves the flag that lets later obscured touches through. Confirming
     * without it only dismisses the dialog.
     */
    public void showObscuredDialog() {
        if ((m_ObscuredDialog != null) && m_ObscuredDialog.isShowing()) {
            return;
        }

        // show confirmation dialog
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_obscured, null);
        CheckBox bShowCbox = view.findViewById(R.id.cbRemind);
        m_ObscuredDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bShowCbox.isChecked()) {
                            // store flag to sharepref
                            CommonDataManager.getInstance().setCommonData(
                                    "SHAREPREF_ENABLE_SCREEN_OBSCURED", true);
                        }

                        // dismiss dialog
                        dialog.dismiss();
                    }
                })
                .create();
        m_ObscuredDialog.show();
    }

    // listener interface
    private DialogInterface.OnClickListener defaultClick = new DialogInterface.OnClickListener() {
        // Shared second button for the logout, exit and bankee prompts; it only closes the dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Opens the store listing but keeps the dialog and m_dlgForceUpgrade, so returning to the app
     * shows the dialog again.
     */
    private DialogInterface.OnClickListener forceUpgradeClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String strMarket = "https://play.google.com/store/apps/details?id=com.sristc.etage";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMarket));
            startActivity(intent);
        }
    };

    /**
     * The field is cleared before the store opens. Otherwise procOnResume would show the dialog
     * again and skip the background checks when the user comes back.
     */
    private DialogInterface.OnClickListener upgradeClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            m_dlgForceUpgrade = null;

            String strMarket = "https://play.google.com/store/apps/details?id=com.sristc.etage";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMarket));
            startActivity(intent);
        }
    };

    /**
     * Clears the field so the next resume runs the background checks, which may ask about the
     * upgrade again.
     */
    private DialogInterface.OnClickListener cancelUpgradeClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            m_dlgForceUpgrade = null;
        }
    };

    /**
     * Confirming starts doLogout, which ends on the home page with the menu rebuilt.
     */
    private DialogInterface.OnClickListener logoutClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // dismiss dialog and send logout msg to server
            dialog.dismiss();
            doLogout();
        }
    };

    /**
     * Confirming the exit prompt shown for the last page finishes the activity and shuts the
     * managers down through exitApp.
     */
    private DialogInterface.OnClickListener exitClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            exitApp();
        }
    };

    // private inner class
    private class SlideMenuPosition {
        /**
         * onScroll writes m_iTopIdx and m_iTopPadding. procSlideMenuActionCmd sets m_bRestorePos,
         * and updateSlideMenuData uses it once and clears it. m_bLockPos blocks onScroll while the
         * list is rebuilt.
         */
        int m_iTopIdx = 0;
        int m_iTopPadding = 0;
        boolean m_bRestorePos = false;
        boolean m_bLockPos = false;
    }
}
