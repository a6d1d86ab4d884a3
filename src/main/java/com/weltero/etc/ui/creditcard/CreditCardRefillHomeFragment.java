/*
 * Builds the refill home screen for the car that is selected when the view is created. For most
 * identities it fetches the car's card ID and draws it as a Code 128 barcode, and it applies a
 * brightness toggle that is saved to shared settings. It also shows a refill menu that comes from
 * the server, with a bundled asset as fallback. Identity "T" gets only the asset menu. All server
 * replies arrive in onDataRecovery, keyed by command name, which fills m_strCardID and
 * m_alRefillMenuData and then refreshes the adapter. A menu tap first tries showPromoteDialog; if
 * no dialog appears, procMenuAction runs at once, and each path records m_selectedInfo so later
 * refill pages receive its title. The wallet callbacks carry the auto-refill flow: a sync leads
 * either to the wallet page, to removing every card when the device has no secure lock screen, or
 * to the wallet refill page.
 */
package com.weltero.etc.ui.creditcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CreditPrepaidCount;
import com.weltero.etc.datatype.PromoteDialogInfo;
import com.weltero.etc.datatype.PromoteDialogInfoList;
import com.weltero.etc.datatype.QueryCarInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.RefDataManager;
import com.weltero.etc.manager.WalletManager;
import com.weltero.etc.ui.bankee.BankeeSettingFragment;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.PromoteDialog;
import com.weltero.etc.ui.common.WebContentFragment;
import com.weltero.etc.ui.eparking.EParkingBannerFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.login.LoginFragment;
import com.weltero.etc.ui.utaggo.UpgradeGoFragment;
import com.weltero.etc.util.AlertDialogClick;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.BarcodeUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.IOUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditCardRefillHomeFragment extends BaseFragment
{
    /**
     * Compared with the server's prepaid count using a strict less-than. A count of 30 opens the
     * bank refill page; a count of 31 or more shows the limit dialog instead.
     */
    private static final int CREDIT_COUNT_LIMIT = 31;   //信用卡儲值筆數上限
    
    /**
     * Bundled menu used as the only menu for identity "T", and as the fallback whenever a server
     * menu reply is missing, fails to parse or carries an error code.
     */
    private static final String DEFAULT_REFILL_HOME_MENU_LIST = "default_refill_home_menu.json";
    private static final String PROMOTE_DIALOG_MOCK_DATA = "promote_dialog.json";
    
    private RelativeLayout m_rlTop = null;
    private ImageView m_ivBarcode = null;
    private TextView m_tvBarcode = null;
    private TextView m_tvBarcodeInfo = null;
    private ImageButton m_ibBrightness = null;
    /**
     * Starts true, so a user who has never touched the toggle gets full brightness;
     * loadBrightnessSetting overrides it only once a stored value exists.
     */
    private boolean m_bFullBrightness = true;  //亮度開關設定，會記錄於共用設定
    
    private CarInfo m_carInfo = null;
    /**
     * Acts as a cache. getETagInfo returns early while this is non-empty, so the car-info query
     * runs at most once per successful reply for this fragment instance.
     */
    private String m_strCardID = null;      //查詢車籍回應的 CardID
    
    /**
     * Read only in onActive. Returning to the fragment through onHiddenChanged never re-queries
     * the promote dialog.
     */
    private boolean m_bShowPromoteDialog = false;

    private MenuAdapter m_adapter = null;
    /**
     * Null means no menu has been loaded yet. queryRefillMenuList sends a request only while it is
     * null, and the adapter reports zero rows until it is set.
     */
    private ArrayList<PromoteDialogInfo> m_alRefillMenuData = null;
    
    /**
     * The menu item or promote dialog most recently acted on. Its title is passed to
     * WalletRefillFragment and RefillBankFragment, or null when nothing has been chosen.
     */
    private PromoteDialogInfo m_selectedInfo = null;

    /**
     * Sets the dialog flag on the new instance before it is shown, so onActive can read it on
     * first display.
     */
    public static CreditCardRefillHomeFragment newInstance(boolean bShowPromoteDialog)
    {
        CreditCardRefillHomeFragment fragment = new CreditCardRefillHomeFragment();
        fragment.showPromoteDialog(bShowPromoteDialog);
        return fragment;
    }
    
    public void showPromoteDialog(boolean bShow)
    {
        m_bShowPromoteDialog = bShow;
    }
    
    @Override
    public View onCreateView(LayoutInflater in, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When the system recreates the fragment from saved state, no view is inflated and none of
        // the fields below are assigned.
        if (savedInstanceState != null)
        {
            return null;
        }
        
        // The car is captured once here. The barcode query, token choice and title all use this
        // object, not whatever car is selected later.
        m_carInfo = CarInfoManager.getInstance().getCurrSelectedCarInfo();
        View view = in.inflate(R.layout.fragment_credit_card_refill_home, container, false);
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(m_carInfo.getCarNo());
        initLayout(view);
        loadBrightnessSetting();
        return view;
    }

    private void loadBrightnessSetting()
    {
        // Reads the boolean only when the raw stored value is non-empty, so the true default
        // survives on first run.
        if (!TextUtils.isEmpty(CommonDataManager.getInstance().getCommonData("SHAREPREF_KEY_IS_HIGHEST_BRIGHTNESS")))
        {
            m_bFullBrightness = CommonDataManager.getInstance().getCommonDataAsBool("SHAREPREF_KEY_IS_HIGHEST_BRIGHTNESS");
        }
    }
    
    private void initLayout(View rootView)
    {
        m_rlTop = (RelativeLayout) rootView.findViewById(R.id.rlTop);
        m_ivBarcode = (ImageView) rootView.findViewById(R.id.ivBarcode);
        m_tvBarcode = (TextView) rootView.findViewById(R.id.tvBarcode);
        m_tvBarcode.setText("");
        m_tvBarcodeInfo = (TextView) rootView.findViewById(R.id.tvBarcodeInfo);
        // The caption under the barcode comes from reference data and is blanked when none is
        // supplied, so no layout placeholder text stays visible.
        String strInfo = RefDataManager.getInstance().getBarcodeInfo();
        if (!TextUtils.isEmpty(strInfo))
        {
            m_tvBarcodeInfo.setText(strInfo);
        }
        else
        {
            m_tvBarcodeInfo.setText("");
        }
        m_ibBrightness = (ImageButton) rootView.findViewById(R.id.ibBrightness);
        // Routes the toggle to this fragment's onClick, which handles it before deferring other
        // views to the base class.
        m_ibBrightness.setOnClickListener(this);
        
        // The adapter reads m_alRefillMenuData from the fragment directly, so it needs no list of
        // its own and is refreshed through notifyDataSetChanged.
        m_adapter = new MenuAdapter(getActivity());
        
        RecyclerView rvContent = (RecyclerView) rootView.findViewById(R.id.rvContent);
        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvContent.setHasFixedSize(true);
        rvContent.setAdapter(m_adapter);
        
    }
    
    @Override
    public void onActive()
    {
        super.onActive();

        // Identity "T" hides the barcode area and shows only the asset menu. It sends no server
        // query and does not change screen brightness.
        if (m_carInfo.getIdentityID().compareToIgnoreCase("T") == 0)  //身分為 T -> 只顯示目錄
        {
            m_rlTop.setVisibility(View.GONE);   //隱藏條碼
            
            m_alRefillMenuData = loadMenuListFromAsset(DEFAULT_REFILL_HOME_MENU_LIST);
            m_adapter.notifyDataSetChanged();
        }
        else
        {
            // For other identities, both queries are guarded, so repeat activations reuse the menu
            // and card ID once they have been obtained.
            m_rlTop.setVisibility(View.VISIBLE);    //顯示條碼
            queryRefillMenuList();
            getETagInfo();
            updateBrightness();
        }
        
        // The promote dialog query depends on the flag given to newInstance and happens only on
        // this activation path.
        if (m_bShowPromoteDialog)
        {
            queryPromoteDialog();
        }

        FAUtil.logPageView("\u7acb\u5373\u5132\u503c");
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Becoming visible again repeats the same guarded queries and brightness update as
        // onActive; for identity "T" it only closes any progress dialog. Becoming hidden restores
        // normal brightness, so other screens do not stay at full brightness.
        if (!hidden)
        {
            if (m_carInfo.getIdentityID().compareToIgnoreCase("T") == 0)  //身分為 T -> 只顯示目錄
            {
                closeProgressDlg();
            }
            else
            {
                queryRefillMenuList();
                getETagInfo();
                updateBrightness();
            }
            
            FAUtil.logPageView("\u7acb\u5373\u5132\u503c");
        }
        else
        {
            restoreBrightness();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Flipping the toggle applies it at once and then stores it under the same key that
        // loadBrightnessSetting reads, so the choice survives the next view creation.
        if (view.getId() == R.id.ibBrightness)
        {
            //按下切換螢幕亮度
            m_bFullBrightness = !m_bFullBrightness;
            updateBrightness();

            CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_IS_HIGHEST_BRIGHTNESS", m_bFullBrightness);//記錄開關設定
            
            FAUtil.logEvent(FAUtil.EVENT_NAME_REFILL_HOME_BRIGHTNESS);
        }
        else
        {
            super.onClick(view);
        }
    }

    @Override
    public void onWalletInitSuccess()
    {
        try
        {
            WalletManager.getInstance().syncWallet();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
 
    @Override
    public void onWalletSyncSuccess()
    {
        try
        {
            closeProgressDlg();

            if (!isHidden())
            {
                HomeActivity activity = (HomeActivity) getActivity();
                if(WalletManager.getInstance().getWalletCardCount()==0)
                {
                    //無銀行卡
                    activity.showFragment(WalletFragment.newInstance(CreditCardRefillHomeFragment.class.getName()));
                }
                else
                {
                    if (!activity.isKeyguardSecure())  //手機未設定螢幕解鎖
                    {
                        // The progress dialog stays open across the card removal and is closed in
                        // onWalletRemoveAllCardSuccess.
                        showProgressDlg(getString(R.string.requesting_data));
                        WalletManager.getInstance().removeAllCreditCard(); //清除錢包資訊
                    }
                    else
                    {
                        activity.showFragment(WalletRefillFragment.newInstance(m_selectedInfo==null?null:m_selectedInfo.getTitle()));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletInitFailed(String strRtCode, String strRtMsg)
    {
        try
        {
            closeProgressDlg();
            if (!isHidden())
            {
                if (AppDefine.isClientException(strRtCode) && TextUtils.isEmpty(strRtMsg))
                {
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null)
                    {
                        strRtMsg = activity.getConnTimeoutErrMsg();
                    }
                }
                else if (AppDefine.isHostVerifyFailed(strRtCode))
                {
                    strRtMsg = getString(R.string.err_msg_host_verify_failed);
                }
                else if (AppDefine.isReqExceedLimit(strRtCode))
                {
                    strRtMsg = getString(R.string.err_msg_req_exceed_limit);
                }
                AlertDialogUtil.showAlertDialog(getActivity(), strRtMsg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletSyncFailed(String strRtCode, String strRtMsg)
    {
        try
        {
            closeProgressDlg();

            if (!isHidden())
            {
                if (AppDefine.isClientException(strRtCode) && TextUtils.isEmpty(strRtMsg))
                {
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null)
                    {
                        strRtMsg = activity.getConnTimeoutErrMsg();
                    }
                }
                else if (AppDefine.isHostVerifyFailed(strRtCode))
                {
                    strRtMsg = getString(R.string.err_msg_host_verify_failed);
                }
                else if (AppDefine.isReqExceedLimit(strRtCode))
                {
                    strRtMsg = getString(R.string.err_msg_req_exceed_limit);
                }
                AlertDialogUtil.showAlertDialog(getActivity(), strRtMsg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onWalletRemoveAllCardSuccess()
    {
        try
        {
            closeProgressDlg();
            if (!isHidden())
            {
                AlertDialogUtil.showAlertDialog(getActivity(),
                        getString(R.string.credit_card_refill_home_keyguard_not_secured_title),
                        getString(R.string.credit_card_refill_home_keyguard_not_secured_msg),
                        addCreditCardClick,
                        getString(R.string.credit_card_refill_home_bind_credit_card),
                        defaultClick,
                        getString(R.string.dialog_cancel));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the toggle icon and the activity's actual brightness in step; both branches change the
     * screen, not just the icon.
     */
    private void updateBrightness()
    {
        if (m_bFullBrightness)
        {
            m_ibBrightness.setImageResource(R.drawable.btn_toggle_on);
            turnUpBrightness();
        }
        else
        {
            m_ibBrightness.setImageResource(R.drawable.btn_toggle_off); //一般亮度
            restoreBrightness();
        }
    }

    /**
     * Skips silently when the fragment is detached and has no activity.
     */
    private void turnUpBrightness()
    {
        //調高螢幕亮度
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null)
        {
            activity.turnUpBrightness();
        }
    }
    
    private void restoreBrightness()
    {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null)
        {
            activity.restoreBrightness();
        }
    }

    private void queryRefillMenuList()
    {
        // Requests the menu only while no list is held, so a loaded or fallback menu is not
        // fetched again.
        if (m_alRefillMenuData == null)
        {
            reqQueryRefillMenu();
        }
    }

    private void queryPromoteDialog()
    {
        // Runs only when reference data supplies a URL. The reply comes back to onDataRecovery
        // under WS_CMD_GET_PROMOTE_DIALOG_INFO.
        String strURL = RefDataManager.getInstance().getFirstAdDialogURL();
        LogUtil.log("queryPromoteDialog " + (!TextUtils.isEmpty(strURL)?strURL:""));
        if (!TextUtils.isEmpty(strURL))
        {
            reqPromoteDialogInfo("WS_CMD_GET_PROMOTE_DIALOG_INFO", strURL);
        }
    }
    
    private void showBarCode()
    {
        // Sizes the bitmap to the image view's current dimensions. The card ID text is set even
        // when no bitmap is produced.
        int iWidth = m_ivBarcode.getWidth();
        int iHeight = m_ivBarcode.getHeight();
        Bitmap bmpBarcode = BarcodeUtil.genBarcodeWithCode128(m_strCardID, iWidth, iHeight);
        if (bmpBarcode != null)
        {
            m_ivBarcode.setImageBitmap(bmpBarcode);
        }
        m_tvBarcode.setText(m_strCardID);
    }
    
    private void getETagInfo()
    {
        // Returns early once a card ID is held, so showing the fragment again does not repeat the
        // query.
        if (!TextUtils.isEmpty(m_strCardID))
        {
            return; //有取得不重取
        }

        String strToken = "";
        String strAcc = "";

        // A logged-in user with a linked car sends the user's smart token and account ID.
        // Otherwise only the car's own request token is sent, with an empty account.
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink())
        {
            strToken = LoginManager.getInstance().getUserSmartToken();
            strAcc = LoginManager.getInstance().getUserAccountID();
        }
        else
        {
            strToken = m_carInfo.getReqToken();
        }

        // The auto-link state goes as 1 or 0; the reply is handled under WS_CMD_QUERY_CAR_INFO.
        reqQueryCarInfo(strToken, strAcc, m_carInfo.getCarNo(), m_carInfo.getIDNo(), m_carInfo.getIdentityID(), (m_carInfo.isAutoLink() ? 1 : 0), 1);
    }
    
    /**
     * Reads through IOUtil and returns the publishable menu entries, or null when the data is
     * empty.
     */
    private ArrayList<PromoteDialogInfo> loadMenuListFromFile(String strFileName)
    {
        ArrayList<PromoteDialogInfo> alResult = null;
        String strData = IOUtil.loadDataByFileName(getActivity(), strFileName);
        if (!TextUtils.isEmpty(strData))
        {
            PromoteDialogInfoList infoList = new PromoteDialogInfoList(strData);
            alResult = infoList.getPublishMenuList();
        }
        return alResult;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Any
     * exception is logged and yields null, as does an empty file.
     */
    private ArrayList<PromoteDialogInfo> loadMenuListFromAsset(String strFileName)
    {
        ArrayList<PromoteDialogInfo> alResult = null;
        try
        {
            InputStream inputStream = getResources().getAssets().open(strFileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            String strData = new String(buffer, "UTF-8");
            if (!TextUtils.isEmpty(strData))
            {
                PromoteDialogInfoList infoList = new PromoteDialogInfoList(strData);
                alResult = infoList.getPublishMenuList();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return alResult;
    }

    /**
     * Same read as loadMenuListFromAsset, but returns the parsed list object itself rather than
     * its publishable menu entries.
     */
    private PromoteDialogInfoList loadPromoteDialog(String strFileName)
    {
        PromoteDialogInfoList infoList = null;
        try
        {
            InputStream inputStream = getResources().getAssets().open(strFileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            String strData = new String(buffer, "UTF-8");
            if (!TextUtils.isEmpty(strData))
            {
                infoList = new PromoteDialogInfoList(strData);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return infoList;
    }

    /**
     * Lets the base class handle the reply first and stops if it returns false. Otherwise the
     * command name, matched case-insensitively, selects the handler, and true is returned even for
     * commands not matched here.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        if (!super.onDataRecovery(recoveryData))
        {
            return false;
        }

        if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CAR_INFO") == 0)
        {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // Car-info codes: "8999" shows the connection-timeout dialog, "0000" is success, and
            // any other code shows RtMsg.
            if (strRtCode.compareToIgnoreCase("8999") == 0)
            {
                showConnTimeoutDlg(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("0000") == 0)
            {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null)
                {
                    QueryCarInfo qci = new QueryCarInfo(jsonContent);
                    String strID = qci.getCardID();
                    // An empty card ID leaves m_strCardID unset, so the next getETagInfo call
                    // queries again.
                    if (!TextUtils.isEmpty(strID))
                    {
                        m_strCardID = strID;
                        showBarCode();
                    }
                }
            }
            else
            {
                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_GET_PROMOTE_DIALOG_INFO") == 0)
        {
            //取最新可顯示的廣告
            JSONArray jsonContent = recoveryData.m_jsonData.optJSONArray("Content");
            // Picks the newest publishable dialog from the array; showPromoteDialog returns
            // without effect when that is null.
            if (jsonContent != null)
            {
                PromoteDialogInfo info = null;
                PromoteDialogInfoList infoList = new PromoteDialogInfoList(jsonContent);
                info = infoList.getNewestPublishDialogInfo();
                showPromoteDialog(info);
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_GET_REFILL_MENU_LIST") == 0)
        {
            //取得配置後的menu list
            JSONArray jsonContent = recoveryData.m_jsonData.optJSONArray("Content");
            // A missing Content array leaves the list as it was. If it is still null after
            // parsing, the bundled asset fills it.
            if (jsonContent != null)
            {
                PromoteDialogInfoList infoList = new PromoteDialogInfoList(jsonContent);
                m_alRefillMenuData = infoList.getPublishMenuList();
            }

            if (m_alRefillMenuData == null) //有異常改load assets資料
            {
                m_alRefillMenuData = loadMenuListFromAsset(DEFAULT_REFILL_HOME_MENU_LIST);  //讀取預設資料
            }
            m_adapter.notifyDataSetChanged();
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_CREDIT_PREPAID_COUNT") == 0)
        {
            //查詢信用卡已儲值筆數
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // Same code handling as the car-info reply: "8999" for timeout, "0000" for success,
            // any other code shows RtMsg.
            if (strRtCode.compareToIgnoreCase("8999") == 0)
            {
                showConnTimeoutDlg(strRtMsg);
            }
            else if (strRtCode.compareToIgnoreCase("0000") == 0)
            {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null)
                {
                    CreditPrepaidCount cpc = new CreditPrepaidCount(jsonContent);
                    String strCount = cpc.getCount();
                    // An empty count does nothing, so neither the refill page nor the limit dialog
                    // appears.
                    if (!TextUtils.isEmpty(strCount))
                    {
                        //判斷筆數是否超過上限
                        int iCount = NumberUtil.stringToInt(strCount);
                        // For example, a count string "12" parses to 12, which is below 31 and
                        // opens the bank refill page. A count of "31" shows the dialog offering
                        // customer service or close.
                        if (iCount < CREDIT_COUNT_LIMIT) //限制可儲值n筆內
                        {
                            HomeActivity activity = (HomeActivity) getActivity();
                            if (activity != null)
                            {
                                // Takes the car selected at this moment from the manager, not the
                                // m_carInfo captured at view creation.
                                CarInfo carInfo = CarInfoManager.getInstance().getCurrSelectedCarInfo();
                                activity.showFragment(RefillBankFragment.newInstance(carInfo, CreditCardRefillHomeFragment.class.getName(), m_selectedInfo==null?null:m_selectedInfo.getTitle()));
                            }
                        }
                        else    //超過上限
                        {
                            AlertDialogUtil.showAlertDialog(getActivity(),
                                    getString(R.string.credit_card_refill_home_credit_limit_reached),
                                    new AlertDialogClick((dialog, which, extra) ->
                            {
                                dialog.dismiss();
                                // ACTION_DIAL opens the dialer with the support number filled in;
                                // the user still places the call.
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_us_phone))));
                                FAUtil.logEvent(FAUtil.EVENT_NAME_REFILL_HOME_EXCEED_LIMIT_CONTACT_CUSTOMER_SERVICE);
                            }),
                                    getString(R.string.car_info_contact_us),
                                    new AlertDialogClick((dialog, which, extra) ->
                            {
                                dialog.dismiss();
                                FAUtil.logEvent(FAUtil.EVENT_NAME_REFILL_HOME_EXCEED_LIMIT_CLOSE);
                            }), getString(R.string.bulletin_close));
                        }
                    }
                }
            }
            else
            {
                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);
            }
        }
        else if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_REFILL_MENU") == 0)
        {
            //取得儲值中心推廣資訊
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg = recoveryData.m_jsonData.optString("RtMsg");
            // The "8999" branch both shows the timeout dialog and falls back to the asset menu
            // when none is held, so the list is never left empty because of a timeout.
            if (strRtCode.compareToIgnoreCase("8999") == 0)
            {
                showConnTimeoutDlg(strRtMsg);
                if (m_alRefillMenuData == null) //有異常改load assets資料
                {
                    m_alRefillMenuData = loadMenuListFromAsset(DEFAULT_REFILL_HOME_MENU_LIST);  //讀取預設資料
                }
            }
            else if (strRtCode.compareToIgnoreCase("0000") == 0)
            {
                JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
                if (jsonContent != null)
                {
                    // The menu arrives as JSON text inside the Menu field and is parsed the same
                    // way as asset text.
                    String strMenu = jsonContent.optString("Menu");
                    PromoteDialogInfoList infoList = new PromoteDialogInfoList(strMenu);
                    m_alRefillMenuData = infoList.getPublishMenuList();
                }

                if (m_alRefillMenuData == null) //有異常改load assets資料
                {
                    m_alRefillMenuData = loadMenuListFromAsset(DEFAULT_REFILL_HOME_MENU_LIST);  //讀取預設資料
                }
            }
            else
            {
                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);
                if (m_alRefillMenuData == null) //有異常改load assets資料
                {
                    m_alRefillMenuData = loadMenuListFromAsset(DEFAULT_REFILL_HOME_MENU_LIST);  //讀取預設資料
                }
            }
            // Runs after all three branches, so the list refreshes whether it came from the server
            // or from the fallback.
            m_adapter.notifyDataSetChanged();
        }
        
        return true;
    }
    
    /**
     * Returns true only when a dialog is actually shown. It returns false for null, for an item
     * that is not a publishable dialog, or when the stored max-shown flag is set. Callers use
     * false to run the menu action directly.
     */
    private boolean showPromoteDialog(PromoteDialogInfo info)
    {
        if (info == null)
        {
            return false;
        }
        
        //檢查是否有廣告需要顯示
        if (!info.isPublishDialog())
        {
            return false;
        }
        
        //檢查廣告是否已達顯示上限
        boolean bShowMax = false;
        // For example, a dialog UID of "A1" gives the key "SHAREPREF_PROMOTE_DIALOG_UID_A1", read
        // as a boolean from shared settings.
        String strDialogUID = String.format(Locale.getDefault(), "%s_%s", "SHAREPREF_PROMOTE_DIALOG_UID", info.getDialogUID());
        bShowMax = CommonDataManager.getInstance().getCommonDataAsBool(strDialogUID);
        
        if (bShowMax)
        {
            return false;
        }
        
        // Recorded before the dialog opens, so any refill page reached from the dialog receives
        // this item's title.
        m_selectedInfo = info;
        // Each callback opens the same destination as the matching procMenuAction case. Closing
        // the dialog runs procMenuAction with the info the dialog hands back.
        PromoteDialog promoteDialog = new PromoteDialog(getActivity(), R.style.PromoteDialog, info, new PromoteDialog.PromoteDialogCallback()
        {
            @Override
            public void openInternalWebView(String url) //內嵌WebView
            {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null)
                {
                    activity.showFragment(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, url, null, info.getTitle()));
                }
            }

            @Override
            public void openExternalWebView(String url) //外部瀏覽器
            {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null)
                {
                    activity.openExternalBrowser(url);
                }
            }

            @Override
            public void toApplyEParking() //e停車申辦差異化
            {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                    activity.showFragment(EParkingBannerFragment.instantiate(activity, EParkingBannerFragment.class.getName(), bundle));
                }
            }

            @Override
            public void toApplyUTagGo() //UTag&Go申辦差異化
            {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                    activity.showFragment(UpgradeGoFragment.instantiate(activity, UpgradeGoFragment.class.getName(), bundle));
                }
            }

            @Override
            public void toApplyHappyGo() //happy go申辦差異化
            {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                    activity.showFragment(HappyGoPromotionFragment.instantiate(activity, HappyGoPromotionFragment.class.getName(), bundle));
                }
            }

            @Override    //信用卡自動儲值申辦差異化
            public void toApplyCreditCardAutoRefill()
            {
                // Logged-out users get a prompt that leads to login through toLoginClick.
                // Logged-in users get a wallet sync that continues in onWalletSyncSuccess.
                if (!LoginManager.getInstance().isUserLogin())//未登入
                {
                    AlertDialogUtil.showAlertDialog(getActivity(),
                            getString(R.string.credit_card_refill_home_login),
                            toLoginClick,
                            getString(R.string.credit_card_refill_home_login_button),
                            defaultClick,
                            getString(R.string.dialog_cancel));
                }
                else
                {
                    showProgressDlg(getString(R.string.requesting_data));
                    WalletManager.getInstance().syncWallet();   //更新Wallet資料
                }
            }

            @Override    //信用卡立即儲值申辦差異化
            public void toApplyCreditCardRefill()   //信用卡立即儲值申辦差異化(先執行過卡次數檢查)
            {
                // Uses the same token choice as getETagInfo. The prepaid-count reply decides
                // between the refill page and the limit dialog.
                String strToken = "";
                String strAcc = "";

                if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink())//已綁定且已登入
                {
                    strToken = LoginManager.getInstance().getUserSmartToken();
                    strAcc = LoginManager.getInstance().getUserAccountID();
                }
                else
                {
                    strToken = m_carInfo.getReqToken();
                }
                reqQueryCreditPrepaidCount(strToken, strAcc, m_carInfo.getCarNo(), m_carInfo.getIDNo());
            }

            @Override    //超商儲值申辦差異化
            public void toApplyStoreRefill()
            {
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                    activity.showFragment(StoreRefillPromotionFragment.instantiate(activity, StoreRefillPromotionFragment.class.getName(), bundle));
                }
            }

            @Override
            public void closePromoteDialog(PromoteDialogInfo info)
            {
                // The parameter shadows the outer info, so the action follows the item the dialog
                // reports.
                procMenuAction(info);
            }
        });
        promoteDialog.show();

       return true;
    }
    
    /**
     * Dispatches on action type 1 to 9; any other value does nothing. Most cases skip when the
     * activity is gone, but 6 and 7 run regardless because they only start requests or dialogs.
     */
    private void procMenuAction(PromoteDialogInfo info)
    {
        int iActionType = info.getActionType();
        HomeActivity activity = (HomeActivity) getActivity();

        switch (iActionType)
        {
        case 1://內嵌webview
            if (activity != null)
            {
                activity.showFragment(WebContentFragment.newInstance(WebContentFragment.CONTENT_TYPE_URL, info.getTargetURL(), null, info.getTitle()));
            }
            break;
        case 2://外部瀏覽器
            if (activity != null)
            {
                activity.openExternalBrowser(info.getTargetURL());
            }
            break;
        case 3://e停車申辦
            if (activity != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                activity.showFragment(EParkingBannerFragment.instantiate(activity, EParkingBannerFragment.class.getName(), bundle));
            }
            break;
        case 4://UTag&Go申辦
            if (activity != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                activity.showFragment(UpgradeGoFragment.instantiate(activity, UpgradeGoFragment.class.getName(), bundle));
            }
            break;
        case 5://happy go申辦
            if (activity != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                activity.showFragment(HappyGoPromotionFragment.instantiate(activity, HappyGoPromotionFragment.class.getName(), bundle));
            }
            break;
        // Auto-refill follows the same login check and wallet sync path as the promote-dialog
        // callback.
        case 6: //信用卡自動儲值申辦
            if (!LoginManager.getInstance().isUserLogin())    //未登入
            {
                AlertDialogUtil.showAlertDialog(getActivity(),
                        getString(R.string.credit_card_refill_home_login),
                        toLoginClick,
                        getString(R.string.credit_card_refill_home_login_button),
                        defaultClick,
                        getString(R.string.dialog_cancel));
            }
            else
            {
                showProgressDlg(getString(R.string.requesting_data));
                WalletManager.getInstance().syncWallet();   //更新Wallet資料
            }
            break;
        // Instant credit card refill. It only requests the prepaid count; the
        // WS_CMD_QUERY_CREDIT_PREPAID_COUNT handler enforces the limit before any refill page
        // opens.
        case 7:
            String strToken = "";
            String strAcc = "";
            
            if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink())//已綁定且已登入
            {
                strToken = LoginManager.getInstance().getUserSmartToken();
                strAcc = LoginManager.getInstance().getUserAccountID();
            }
            else
            {
                strToken = m_carInfo.getReqToken();
            }
            reqQueryCreditPrepaidCount(strToken, strAcc, m_carInfo.getCarNo(), m_carInfo.getIDNo());
            break; //信用卡立即儲值申辦(先執行過卡次數檢查)
        case 8://超商儲值申辦
            if (activity != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                activity.showFragment(StoreRefillPromotionFragment.instantiate(activity, StoreRefillPromotionFragment.class.getName(), bundle));
            }
            break;
        // Bankee settings require login. Logged-out users get a dialog whose confirm button opens
        // the login page.
        case 9://Bankee 設定
            if (activity != null)
            {
                if (LoginManager.getInstance().isUserLogin())    //已登入
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", info.getTitle());//記錄進入標題
                    activity.showFragment(BankeeSettingFragment.instantiate(activity, BankeeSettingFragment.class.getName(), bundle));
                }
                else //未登入導頁至登入
                {
                    AlertDialogUtil.showAlertDialog(getActivity(),
                            getString(R.string.bankee_login_required),
                            (dialog, which) ->
                    {
                        dialog.dismiss();
                        activity.showFragment(LoginFragment.class.getName());
                    },
                            getString(R.string.bankee_login_submit),
                            defaultClick,
                            getString(R.string.dialog_cancel));
                }
            }
            break;
        }
    }
    
    /**
     * Confirm handler for the login prompt. It dismisses the dialog before navigating, and skips
     * navigation when detached.
     */
    protected DialogInterface.OnClickListener toLoginClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null)
            {
                activity.showFragment(LoginFragment.class.getName());
            }
        }
    };

    /**
     * Confirm handler for the insecure lock screen dialog. It opens the wallet page with this
     * class name passed as the caller.
     */
    protected DialogInterface.OnClickListener addCreditCardClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null)
            {
                activity.showFragment(WalletFragment.newInstance(CreditCardRefillHomeFragment.class.getName()));
            }
        }
    };
    
    /**
     * Binds rows straight from the fragment's m_alRefillMenuData, so any code that replaces the
     * list must call notifyDataSetChanged.
     */
    class MenuAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        LayoutInflater m_inflator = null;
        Context m_context = null;
        
        public MenuAdapter(Context context)
        {
            m_context = context;
            m_inflator = LayoutInflater.from(m_context);
        }
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = m_inflator.inflate(R.layout.listview_cell_credit_card_refill_home, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            PromoteDialogInfo info = m_alRefillMenuData.get(position);
            String strTitle = info.getTitle();
            holder.m_tvName.setText(TextUtils.isEmpty(strTitle)?"":strTitle);

            // Tag priority is free, then new, then hot. Hiding the tag otherwise stops a recycled
            // row from keeping a previous row's tag.
            if (info.isFreeTag())
            {
                holder.m_tvTag.setText(getString(R.string.credit_card_refill_home_handling_free));
                holder.m_tvTag.setBackgroundResource(R.drawable.dialog_med);    //免手續費
                holder.m_tvTag.setVisibility(View.VISIBLE);
            }
            else if (info.isNewTag())
            {
                holder.m_tvTag.setText(getString(R.string.credit_card_refill_home_new));
                holder.m_tvTag.setBackgroundResource(R.drawable.dialog_red);    //嶄新
                holder.m_tvTag.setVisibility(View.VISIBLE);
            }
            else if (info.isHotTag())
            {
                holder.m_tvTag.setText(getString(R.string.credit_card_refill_home_hot));
                holder.m_tvTag.setBackgroundResource(R.drawable.dialog_red);    //熱門
                holder.m_tvTag.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.m_tvTag.setVisibility(View.GONE);
            }
            
            // The bound position is stored on the row. The click handler checks it against the
            // current list size, so a stale position after the list shrinks is ignored.
            holder.m_rlContent.setTag(position);
            holder.m_rlContent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int iPos = (int) v.getTag();

                    if (iPos >= 0 && iPos < m_alRefillMenuData.size())
                    {
                        PromoteDialogInfo info = m_alRefillMenuData.get(iPos);

                        String strFAEvent = info.getFAEvent();
                        if (!TextUtils.isEmpty(strFAEvent))
                        {
                            // Clones the shared event template so that writing the item's event
                            // name into slot 2 leaves the constant untouched.
                            String[] strEvent = FAUtil.EVENT_NAME_REFILL_MENU_ITEM.clone();
                            strEvent[2] = strFAEvent;
                            FAUtil.logEvent(strEvent);
                        }

                        // When a promote dialog appears, the action waits for its close callback;
                        // otherwise the item becomes the selection and runs at once.
                        if (!showPromoteDialog(info))
                        {
                            //未顯示廣告則直接執行選單動作
                            m_selectedInfo = info;
                            procMenuAction(info);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Reports zero rows while no menu has been loaded, which keeps onBindViewHolder from
            // reading a null list.
            if (m_alRefillMenuData == null)
            {
                return 0;
            }

            return m_alRefillMenuData.size();
        }
    }
    
    /**
     * Holds the row container that takes the click, plus the title and tag views, looked up once
     * per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout m_rlContent = null;
        TextView m_tvName= null;
        TextView m_tvTag = null;
        
        ViewHolder(View itemView)
        {
            super(itemView);
            m_rlContent = (RelativeLayout) itemView.findViewById(R.id.rlContent);
            m_tvName = (TextView) itemView.findViewById(R.id.tvName);
            m_tvTag = (TextView) itemView.findViewById(R.id.tvTag);
        }
    }
}
