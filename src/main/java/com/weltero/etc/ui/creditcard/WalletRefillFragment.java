/*
 * Lets the user top up the selected car's account balance from one of the wallet's cards, after
 * choosing an amount and passing the device lock-screen check. Each time the fragment becomes
 * active or visible again, initData rebuilds the card list from WalletManager, moves the default
 * card to the top, restores the last stored amount and reads the current car. The adapter draws
 * m_alCardInfo and highlights m_iSelIdx, which row taps change. Submitting runs checkRefillData
 * and then authKeyguard. On success, doRefill stores the amount and calls creditPrepaidByWallet.
 * Its success or failure callback then closes the progress dialog and, after a short delay, passes
 * the outcome to CreditCardResultFragment through CommonDataManager.
 */
package com.weltero.etc.ui.creditcard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weltero.etc.AppDefine;
import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.CreditCardData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.manager.WalletManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.ItemSelectDlg;
import com.weltero.etc.ui.common.KeyguardAuthListener;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;

public class WalletRefillFragment extends BaseFragment {
    /**
     * Shows one row per card in m_alCardInfo, below the header view. getItem returns the position
     * itself rather than the card, so any caller must look the card up in m_alCardInfo.
     */
    private class ContentListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_alCardInfo.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            Context context;
            // Rows are recycled: a holder is built only when a new row is inflated, stored as the
            // view's tag, and reused on later binds.
            if (view == null) {
                context = WalletRefillFragment.this.getActivity();
                view = View.inflate(context, R.layout.listview_cell_wallet_refill, null);
                viewHolder = new ViewHolder();
                viewHolder.m_cvRoot = view.findViewById(R.id.cvContent);
                viewHolder.m_ivLogo = view.findViewById(R.id.ivLogo);
                viewHolder.m_tvBankName = view.findViewById(R.id.tvBank);
                viewHolder.m_tvCardNo = view.findViewById(R.id.tvCardNo);
                viewHolder.m_tvSelect = view.findViewById(R.id.tvSelect);
                viewHolder.m_ivSelect = view.findViewById(R.id.ivSelect);

                view.setTag(viewHolder);
            }

            viewHolder = (ViewHolder)view.getTag();
            // The listener is set again on every bind because a recycled row may now show a
            // different position. A tap stores that position as the selection and redraws all
            // rows, so only one row shows the selected icon.
            viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_iSelIdx = i;
                    m_adapter.notifyDataSetChanged();
                }
            });
            SSCardVO cardInfo = m_alCardInfo.get(i);
            viewHolder.m_tvBankName.setText(cardInfo.getIssuerName());
            viewHolder.m_tvCardNo.setText(cardInfo.getMaskedPAN());

            String strDefId = WalletManager.getInstance().getDefaultCardID();

            if (m_iSelIdx == i) {
                viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_select);
            } else {
                viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_deselect);
            }
            // The label marks the wallet's default card, whatever the user has selected. Ids are
            // matched ignoring case, and when no default id is set no row shows the label.
            if (!TextUtils.isEmpty(strDefId)) {
                if (cardInfo.getCardId().compareToIgnoreCase(strDefId) == 0) {
                    viewHolder.m_tvSelect.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.m_tvSelect.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.m_tvSelect.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    class ViewHolder {
        CardView m_cvRoot = null;
        ImageView m_ivLogo = null;
        TextView m_tvBankName = null;
        TextView m_tvCardNo = null;
        TextView m_tvSelect = null;
        ImageView m_ivSelect = null;
    }

    private ContentListViewAdapter m_adapter = null;
    private ListView m_lvContent = null;
    private TextView m_tvCarNo = null;
    private TextView m_tvAmount = null;

    /**
     * Amounts come in whole steps of 100, and the cap limits balance plus refill to 10,000. For
     * example, a balance of 9,350 leaves 650 of room, so the choices are 100 to 600.
     */
    private static final int REFILL_AMOUNT_STEP = 100;
    private static final int DEF_REFILL_AMOUNT = 500;
    private static final int MAX_REFILL_AMOUNT = 10000;
    private int m_iRefillAmount = DEF_REFILL_AMOUNT;
    private CarInfo m_carInfo = null;

    private ArrayList<SSCardVO> m_alCardInfo = new ArrayList<>();
    /**
     * Index into m_alCardInfo, not a ListView position. The header shifts list positions by one,
     * but the adapter's own position is used directly.
     */
    private int m_iSelIdx = 0;

    private String m_strTitle = null;

    public static WalletRefillFragment newInstance(String title) {
        WalletRefillFragment fragment = new WalletRefillFragment();
        fragment.setTitle(title);

        return fragment;
    }

    private void setTitle(String title) {
        m_strTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView "+ this.getClass().getSimpleName());

        // When the fragment is restored from saved state, no view is built.
        if (savedInstanceState != null) {return null;}
        View view = inflater.inflate(R.layout.fragment_wallet_refill, container, false);
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getTitle());

        initLayout(view);

        return view;
    }

    private String getTitle() {
        String title = getString(R.string.wallet_refill_title);
        if (!TextUtils.isEmpty(m_strTitle)) {
            title = m_strTitle;
        }

        return title;
    }

    private void initLayout(View view) {
        View header = View.inflate(getActivity(), R.layout.view_wallet_refill_header, null);

        m_adapter = new ContentListViewAdapter();
        m_lvContent = view.findViewById(R.id.lvContent);
        // The header is added before setAdapter, which older platform versions require.
        m_lvContent.addHeaderView(header);
        m_lvContent.setAdapter(m_adapter);

        m_tvCarNo = header.findViewById(R.id.tvCarNo);
        m_tvAmount = header.findViewById(R.id.tvAmount);

        RelativeLayout rlAmountInfo = header.findViewById(R.id.rlAmountInfo);
        // Both the amount row and the submit button are handled by this fragment's onClick.
        rlAmountInfo.setOnClickListener(this);

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Copies the wallet's cards afresh each time and resets the selection to 0. After the reorder
     * below, index 0 is the default card whenever one matches.
     */
    private void initData() {
        ArrayList<SSCardVO> alCardInfo = WalletManager.getInstance().getWalletCardInfo();
        String strDefId = WalletManager.getInstance().getDefaultCardID();

        m_alCardInfo.clear();
        m_iSelIdx = 0;
        int iPutToFirst = -1;
        for (int i = 0; i < alCardInfo.size(); i++) {
            SSCardVO cardInfo = alCardInfo.get(i);
            if (cardInfo.getCardId().compareToIgnoreCase(strDefId) == 0) {
                iPutToFirst = i;
            }

            m_alCardInfo.add(cardInfo);
        }

        // The check > 0 leaves the list as it is when the default is already first (0) or not
        // found (-1). For example, with the default at index 2, [A, B, C] becomes [C, A, B].
        if (iPutToFirst > 0) {
            SSCardVO cardInfo = m_alCardInfo.remove(iPutToFirst);
            m_alCardInfo.add(0, cardInfo);
        }

        // Restores the amount saved by the last doRefill. A non-positive value keeps the current
        // amount, which is 500 on first use.
        int iPrevRefillAmount = CommonDataManager.getInstance().getCommonDataAsInt("SHAREPREF_KEY_PREV_WALLET_REFILL_AMOUNT");
        if (iPrevRefillAmount > 0) {
            m_iRefillAmount = iPrevRefillAmount;
        }
        // onClick, checkRefillData and toResultPage all use m_carInfo, so they depend on initData
        // having run first.
        m_carInfo = CarInfoManager.getInstance().getCurrSelectedCarInfo();
        String strCarNoInfo = String.format(Locale.getDefault(), getString(R.string.wallet_refill_car_no_info), m_carInfo.getCarNo());
        m_tvCarNo.setText(strCarNoInfo);
        m_tvAmount.setText("" + m_iRefillAmount);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onActive() {
        super.onActive();

        initData();

        FAUtil.logPageView("\u5feb\u901f\u4ed8\u4fe1\u7528\u5361\u5132\u503c");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reloads the cards, amount and car each time the fragment is shown again, the same as
        // onActive.
        if (hidden == false) {
            initData();

            FAUtil.logPageView("\u5feb\u901f\u4ed8\u4fe1\u7528\u5361\u5132\u503c");
        }
    }

    @Override
    public void onClick(View view) {
        int iViewId = view.getId();

        // A non-null tag replaces the view id for dispatch and must hold an Integer, or the cast
        // throws.
        Object tag = view.getTag();
        if (tag != null) {
            iViewId = (int) tag;
        }

        if (iViewId == R.id.rlAmountInfo) {
            ArrayList<String> arrData = new ArrayList<>();
            // Room left under the cap is the cap minus the current balance. With less than one
            // step of room, no amount is valid, so an alert is shown instead of the picker.
            int iMaxRefillAmount = MAX_REFILL_AMOUNT - m_carInfo.getAcctBalanceAmt();
            if (iMaxRefillAmount < REFILL_AMOUNT_STEP) {
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.credit_card_refill_over_refill_cap));
                return;
            }

            int iDefSel = 0;
            // iDefSel is the list index of the current amount: 500 gives 500 / 100 - 1 = 4, the
            // fifth entry. If the current amount is above the room left, iDefSel stays 0, which is
            // 100.
            for (int i = REFILL_AMOUNT_STEP; i <= iMaxRefillAmount; i+=REFILL_AMOUNT_STEP) {
                if (i == m_iRefillAmount) {
                    iDefSel = i / REFILL_AMOUNT_STEP - 1;
                }

                arrData.add("" + i);
            }

            ItemSelectDlg itemSelDlg = new ItemSelectDlg(getActivity(), R.style.itemSelectDlg,
                    new ItemSelectDlg.ItemSelectDlgCallback() {
                        @Override
                        public void onUserTouchedItemSelectDlg() {}
                        @Override
                        public void onCancelItemSelect() {}

                        @Override
                        public void onSelItem(int idx, String item) {
                            // The amount changes only when an item is chosen. Cancelling keeps the
                            // previous amount.
                            m_iRefillAmount = NumberUtil.stringToInt(item);
                            m_tvAmount.setText(item);

                            FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_SEL_AMOUNT);
                        }
                    }, arrData, iDefSel);
            itemSelDlg.show();
        } else if (iViewId == R.id.btnSubmit) {
            checkRefillData();
        } else {
            super.onClick(view);
        }
    }

    private void checkRefillData() {
        HomeActivity hostActivity = (HomeActivity)getActivity();
        if (hostActivity == null) {return;}

        // The amount restored in initData is never checked against the room left, so this check is
        // what enforces the cap. For example, a balance of 9,600 plus a stored 500 gives 10,100,
        // which is rejected.
        if (m_iRefillAmount + m_carInfo.getAcctBalanceAmt() > MAX_REFILL_AMOUNT) {
            AlertDialogUtil.showAlertDialog(hostActivity, getString(R.string.credit_card_refill_over_refill_cap));
        } else if (!hostActivity.isKeyguardSecure()) {
            AlertDialogUtil.showAlertDialog(hostActivity, getString(R.string.credit_card_refill_keyguard_not_secured));
        } else {
            FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_NEXT_STEP);

            KeyguardAuthListener authListener = new KeyguardAuthListener() {
                @Override
                public void onAuthCompleted() {
                    doRefill();
                }

                @Override
                public void onAuthFailed() {}
            };

            hostActivity.authKeyguard(authListener);
        }
    }

    private void doRefill() {
        // The amount is saved before the request is made, so the next initData offers it again
        // whether or not the refill succeeds.
        CommonDataManager.getInstance().setCommonData("SHAREPREF_KEY_PREV_WALLET_REFILL_AMOUNT", "" + m_iRefillAmount);

        showProgressDlg(getString(R.string.requesting_data));
        // Charges the card at m_iSelIdx. The progress dialog stays up until onWalletPrepaidSuccess
        // or onWalletPrepaidFailed is called.
        WalletManager.getInstance().creditPrepaidByWallet(m_alCardInfo.get(m_iSelIdx), m_carInfo.getCarNo(), m_carInfo.getIDNo(), m_iRefillAmount);
    }

    @Override
    public void onWalletPrepaidSuccess() {
        // A failure while closing the dialog is logged and does not stop the move to the result
        // page.
        try {
            closeProgressDlg();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result page is opened 50 ms later through a Handler on the current thread's looper,
        // not directly.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                toResultPage(null);
            }
        }, 50);
    }

    @Override
    public void onWalletPrepaidFailed(String strRtnCode, String strErrMsg) {
        try {
            closeProgressDlg();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A client-exception code with no message gets the host's connection-timeout text.
        // Host-verify and request-limit codes always replace the server message with local text.
        // Any other code keeps the server message.
        if (AppDefine.isClientException(strRtnCode) && TextUtils.isEmpty(strErrMsg)) {
            HomeActivity rootActivity = (HomeActivity)getActivity();
            if (rootActivity != null) {
                strErrMsg = rootActivity.getConnTimeoutErrMsg();
            }
        } else if (AppDefine.isHostVerifyFailed(strRtnCode)) {
            strErrMsg = getString(R.string.err_msg_host_verify_failed);
        } else if (AppDefine.isReqExceedLimit(strRtnCode)) {
            strErrMsg = getString(R.string.err_msg_req_exceed_limit);
        }

        final String strFinalErrMsg = strErrMsg;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                toResultPage(strFinalErrMsg);
            }
        }, 50);
    }

    /**
     * A null strErrMsg marks success. The record is stored with trade type "W", the selected
     * card's masked number, the amount and the current time. The result fragment is then shown as
     * root, so it must read this record from CommonDataManager.
     */
    private void toResultPage(String strErrMsg) {
        LogUtil.log("AA toResultPage");
        CreditCardData data = new CreditCardData();
        data.setTradeType("W");
        data.setIDNo(m_carInfo.getIDNo());
        data.setCarNo(m_carInfo.getCarNo());
        data.setCardNo(m_alCardInfo.get(m_iSelIdx).getMaskedPAN());
        data.setAmount(m_iRefillAmount);
        data.setTradeDate(Calendar.getInstance());
        data.setTransResultMsg(strErrMsg);
        CommonDataManager.getInstance().setCreditCardData(data);

        HomeActivity hostActivity = (HomeActivity)getActivity();
        if (hostActivity != null) {
            CreditCardResultFragment creditCardResultFragment = CreditCardResultFragment.newInstance(m_strTitle);
            hostActivity.showFragmentAsRoot(creditCardResultFragment);
        }
    }
}
