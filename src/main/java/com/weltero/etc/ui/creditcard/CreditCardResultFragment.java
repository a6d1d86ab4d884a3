/*
 * Shows the outcome of a credit card payment or refill from the shared CreditCardData, which the
 * constructor takes from CommonDataManager, so that data must be set before newInstance runs.
 * initLayout picks the title and labels by transaction type and treats an empty TransResultMsg as
 * success, filling in car number, date, masked card number and total, or else shows the failure
 * message. Page views and the Home-button event are logged by type and outcome. Home clears the
 * shared data and installs a new home fragment as root.
 */
package com.weltero.etc.ui.creditcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CreditCardData;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.ui.home.NewHomeFragment;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.Locale;

public class CreditCardResultFragment extends BaseFragment {
    /**
     * Reference taken at construction; it stays usable after Home sets the manager's data to null,
     * which recordFAEvent relies on.
     */
    private CreditCardData m_data = null;
    private String m_strTitle = null;

    /**
     * Reads the shared data here rather than in onCreateView, so a later change in
     * CommonDataManager does not reach this instance.
     */
    public CreditCardResultFragment() {
        m_data = CommonDataManager.getInstance().getCreditCardData();
    }

    // 供外部呼叫初始化
    public static CreditCardResultFragment newInstance(String strTitle) {
        CreditCardResultFragment fragment = new CreditCardResultFragment();
        fragment.setTitle(strTitle);
        return fragment;
    }

    private void setTitle(String strTitle) {
        m_strTitle = strTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // 系統重建時不顯示
        if (savedInstanceState != null)
            return null;

        View viewRoot = inflater.inflate(R.layout.fragment_credit_card_result, container, false);
        initNavBar(viewRoot);
        initLayout(viewRoot);
        return viewRoot;
    }

    private void initLayout(View viewRoot) {
        TextView tvCarNoLabel = (TextView) viewRoot.findViewById(R.id.tvCarNoLabel);
        TextView tvDateLabel = (TextView) viewRoot.findViewById(R.id.tvDateLabel);

        // An explicit title wins; otherwise the first matching type of refill, pay or express
        // refill picks the title string.
        if (!TextUtils.isEmpty(m_strTitle)) {
            setNavBarTitle(m_strTitle);
        } else if (m_data.isRefill()) {
            setNavBarTitle(getString(R.string.credit_card_refill_title));
        } else if (m_data.isPay()) {
            setNavBarTitle(getString(R.string.credit_card_pay_title));
        } else if (m_data.isExpressRefill()) {
            setNavBarTitle(getString(R.string.wallet_refill_title));
        }

        // Express refill matches neither branch and keeps the labels from the layout.
        if (m_data.isRefill()) {
            tvCarNoLabel.setText(getString(R.string.credit_card_confirm_refill_car_no));
            tvDateLabel.setText(getString(R.string.credit_card_confirm_refill_date));
        } else if (m_data.isPay()) {
            tvCarNoLabel.setText(getString(R.string.credit_card_confirm_pay_car_no));
            tvDateLabel.setText(getString(R.string.credit_card_confirm_pay_date));
        }

        RelativeLayout rlOK = (RelativeLayout) viewRoot.findViewById(R.id.rlOK);
        RelativeLayout rlFail = (RelativeLayout) viewRoot.findViewById(R.id.rlFail);

        // Success is signalled only by an empty result message; any text switches to the failure
        // panel.
        if (TextUtils.isEmpty(m_data.getTransResultMsg())) {
            rlOK.setVisibility(View.VISIBLE);
            rlFail.setVisibility(View.GONE);

            TextView tvOKStatus = (TextView) viewRoot.findViewById(R.id.tvOKStatus);
            if (m_data.isRefill() || m_data.isExpressRefill())
                tvOKStatus.setText(getString(R.string.credit_card_result_refill_ok));
            else
                tvOKStatus.setText(getString(R.string.credit_card_result_pay_ok));

            TextView tvCarNo = (TextView) viewRoot.findViewById(R.id.tvCarNo);
            tvCarNo.setText(m_data.getCarNo());

            TextView tvDate = (TextView) viewRoot.findViewById(R.id.tvDate);
            tvDate.setText(m_data.getTradeDate());

            // The card number is masked before formatting; with no number the whole card row is
            // hidden.
            String strCardNo = m_data.getCCNo();
            if (!TextUtils.isEmpty(strCardNo)) {
                strCardNo = NumberUtil.maskCardNo(strCardNo);
                strCardNo = NumberUtil.formatCardNo(strCardNo);

                TextView tvCardNo = (TextView) viewRoot.findViewById(R.id.tvCardNo);
                tvCardNo.setText(strCardNo);
            } else {
                RelativeLayout rlCardNo = (RelativeLayout)viewRoot.findViewById(R.id.rlCardNo);
                rlCardNo.setVisibility(View.GONE);
            }

            // Number then unit with no space, e.g. a grand total of 1030 shows as "1030" followed
            // by the dollar_unit string.
            String strTotalFee = String.format(Locale.getDefault(), "%d%s",
                    m_data.getGrandTotal(), getString(R.string.dollar_unit));
            TextView tvTotalFee = (TextView) viewRoot.findViewById(R.id.tvTotalFee);
            tvTotalFee.setText(strTotalFee);
        } else {
            rlOK.setVisibility(View.GONE);
            rlFail.setVisibility(View.VISIBLE);

            TextView tvFailMsg = (TextView) viewRoot.findViewById(R.id.tvFailMsg);
            tvFailMsg.setText(m_data.getTransResultMsg());

            TextView tvFailNote = (TextView) viewRoot.findViewById(R.id.tvFailNote);
            TextView tvFailStatus = (TextView) viewRoot.findViewById(R.id.tvFailStatus);

            // INVISIBLE hides the note but keeps its space; a pay failure shows the note instead.
            if (m_data.isRefill() || m_data.isExpressRefill()) {
                tvFailNote.setVisibility(View.INVISIBLE);
                tvFailStatus.setText(getString(R.string.credit_card_result_refill_fail));
            } else if (m_data.isPay()) {
                tvFailNote.setVisibility(View.VISIBLE);
                tvFailStatus.setText(getString(R.string.credit_card_result_pay_fail));
            }
        }

        Button btnHome = (Button) viewRoot.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(this);
    }

    @Override
    public void onActive() {
        super.onActive();
        recordPageView();
    }

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);
        if (!bHidden)
            recordPageView();
    }

    //###############################################################################################
    //                             Override UI Callback Function
    //###############################################################################################
    @Override
    public void onClick(View view) {
        int nID = view.getId();
        if (nID == R.id.btnHome) {
            // Clearing happens first, but the event still logs the right outcome because it reads
            // the m_data field.
            CommonDataManager.getInstance().setCreditCardData(null);

            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                recordFAEvent();
                // The new home fragment replaces the back stack root, so Back cannot return to
                // this result page.
                activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }
        }
    }

    private void recordPageView() {
        // Pay is checked before express refill and refill, so pay wins if more than one type
        // reports true.
        if (m_data.isPay()) {
            if (TextUtils.isEmpty(m_data.getTransResultMsg())) {
                FAUtil.logPageView("信用卡繳費成功");
            } else {
                FAUtil.logPageView("信用卡繳費失敗");
            }
        } else if (m_data.isExpressRefill()) {
            if (TextUtils.isEmpty(m_data.getTransResultMsg())) {
                FAUtil.logPageView("快速付儲值成功");
            } else {
                FAUtil.logPageView("快速付儲值失敗");
            }
        } else if (m_data.isRefill()) {
            if (TextUtils.isEmpty(m_data.getTransResultMsg())) {
                FAUtil.logPageView("信用卡單筆儲值成功");
            } else {
                FAUtil.logPageView("信用卡單筆儲值失敗");
            }
        }
    }

    private void recordFAEvent() {
        // Uses the same type order and success test as recordPageView to choose the event name.
        if (m_data.isPay()) {
            if (TextUtils.isEmpty(m_data.getTransResultMsg())) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY4_OK_TO_HOME);
            } else {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_PAY4_FAIL_TO_HOME);
            }
        } else if (m_data.isExpressRefill()) {
            if (TextUtils.isEmpty(m_data.getTransResultMsg())) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_OK_TO_HOME);
            } else {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_EXPRESS_REFILL_FAIL_TO_HOME);
            }
        } else if (m_data.isRefill()) {
            if (TextUtils.isEmpty(m_data.getTransResultMsg())) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL4_OK_TO_HOME);
            } else {
                FAUtil.logEvent(FAUtil.EVENT_NAME_CREDIT_CARD_REFILL4_FAIL_TO_HOME);
            }
        }
    }

    @Override
    public boolean onProceedWithBackKey() {
        return false;
    }
}
