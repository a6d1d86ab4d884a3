/*
 * Shows the user's wallet cards in a list, marks one as the default, and lets the user delete a
 * card or pick a new default through a per-row option menu. Card data comes from the WalletManager
 * singleton. It is re-read into m_alCardInfo on activation, when the fragment is shown again and
 * after each remove result, then notifyDataSetChanged redraws the rows. The tapped row's index is
 * kept in m_iSelIdx before the menu opens, and the delete confirmation and the default-card
 * response both read it later. With zero cards, control passes to WalletPromotionFragment.
 */
package com.weltero.etc.ui.creditcard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.manager.WalletManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

import my.com.elnefen.SSMobileWalletKit.vo.SSCardVO;

public class WalletFragment extends BaseFragment {
    /**
     * Built in initLayout; onActive, onHiddenChanged and the remove callbacks call
     * notifyDataSetChanged on it, so they expect the view to have been created first.
     */
    private ContentListViewAdapter m_adapter = null;
    /**
     * Passed on to WalletPromotionFragment; setEntryClass substitutes this class's own name when
     * given an empty value.
     */
    private String m_strEntryClass = null;

    /**
     * Card list read by the adapter and the menu handlers; each refresh replaces the whole
     * reference with a fresh list from WalletManager.
     */
    private ArrayList<SSCardVO> m_alCardInfo = null;
    /**
     * Row whose setting icon was tapped, or -1 for none; cleared after each remove result and
     * after a successful default change.
     */
    private int m_iSelIdx = -1;

    public static WalletFragment newInstance(String strEntryClass) {
        WalletFragment newFragment = new WalletFragment();
        newFragment.setEntryClass(strEntryClass);
        return newFragment;
    }

    /**
     * Null or empty input falls back to this fragment's class name, so after this call
     * m_strEntryClass is never null.
     */
    public void setEntryClass(String strEntryClass) {
        if (TextUtils.isEmpty(strEntryClass) == false)
            m_strEntryClass = strEntryClass;
        else
            m_strEntryClass = WalletFragment.class.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When the fragment is recreated from saved state, no view is built and initLayout does
        // not run.
        if (savedInstanceState != null)
            return null;

        View vRootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        initNavBar(vRootView);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.wallet_title));

        initLayout(vRootView);

        return vRootView;
    }

    /**
     * Loads the cards, then attaches an add-card footer whose click reaches onClick through the
     * cvContent id.
     */
    private void initLayout(@NonNull View vRootView) {

        m_alCardInfo = WalletManager.getInstance().getWalletCardInfo();

        View vFooter = View.inflate(getActivity(), R.layout.view_wallet_footer, null);
        CardView cdAdd = vFooter.findViewById(R.id.cvContent);
        cdAdd.setOnClickListener(this);

        m_adapter = new ContentListViewAdapter();
        ListView lvContent = vRootView.findViewById(R.id.lvContent);
        // On older Android versions, ListView accepts footers only before setAdapter, so this
        // order is kept.
        lvContent.addFooterView(vFooter);
        lvContent.setAdapter(m_adapter);
    }

    /**
     * Re-reads the cards whenever the fragment becomes active; with an empty list it opens the
     * promotion page instead and skips the list refresh.
     */
    @Override
    public void onActive() {
        super.onActive();
        FAUtil.logPageView("\u5feb\u901f\u4ed8\u4fe1\u7528\u5361");

        m_alCardInfo = WalletManager.getInstance().getWalletCardInfo();
        if(m_alCardInfo.size() == 0) {
            HomeActivity act = (HomeActivity)getActivity();
            if(act != null)
                act.showFragment(WalletPromotionFragment.newInstance(m_strEntryClass));

            return;
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * When shown again on a device without a secure lock screen, an alert appears whose button
     * runs finishClick, and the list is not refreshed; otherwise the cards are re-read and
     * redrawn.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(hidden == false) {
            FAUtil.logPageView("\u5feb\u901f\u4ed8\u4fe1\u7528\u5361");
            HomeActivity act = (HomeActivity)getActivity();
            // check security
            if(act != null) {
                if (act.isKeyguardSecure() == false) {
                    AlertDialogUtil.showAlertDialog(act, getString(R.string.wallet_keyguard_disabled), finishClick);
                    return;
                }
            }

            m_alCardInfo = WalletManager.getInstance().getWalletCardInfo();
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The footer card is the only view here with this id; other clicks, such as the nav bar,
        // go to the base class.
        if (v.getId() == R.id.cvContent) {
            HomeActivity act = (HomeActivity)getActivity();
            if(act != null) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_WALLET_ADD);
                act.showFragment(WalletPromotionFragment.newInstance(m_strEntryClass));
            }
            return;
        }

        super.onClick(v);
    }

    private class ContentListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so before data loads only the footer is shown.
            if(m_alCardInfo == null)
                return 0;

            return m_alCardInfo .size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the card; the handlers here index m_alCardInfo
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int iPos, View vConvertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (vConvertView == null) {
                vConvertView = View.inflate(getActivity(), R.layout.listview_cell_wallet, null);
                holder = new ViewHolder();

                holder.m_ivLogo = (ImageView) vConvertView.findViewById(R.id.ivLogo);
                holder.m_ivCardTypeLogo = (ImageView) vConvertView.findViewById(R.id.ivCardTypeLogo);
                holder.m_ivSetting = (ImageView) vConvertView.findViewById(R.id.ivSetting);
                holder.m_tvBankName = (TextView) vConvertView.findViewById(R.id.tvBank);
                holder.m_tvCardNo = (TextView) vConvertView.findViewById(R.id.tvCardNo);
                holder.m_tvSelect = (TextView) vConvertView.findViewById(R.id.tvSelect);
                vConvertView.setTag(holder);
            } else {
                holder = (ViewHolder) vConvertView.getTag();
            }

            // A new listener is set on every bind so it captures this row's iPos; a recycled view
            // would otherwise keep the position of the row it showed before.
            holder.m_ivSetting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_iSelIdx = iPos;
                    FAUtil.logEvent(FAUtil.EVENT_NAME_WALLET_SETTING);
                    showOptionMenu();
                }
            });

            SSCardVO rec = m_alCardInfo.get(iPos);
            holder.m_tvBankName.setText(rec.getIssuerName());
            holder.m_tvCardNo.setText(rec.getMaskedPAN());

            // The card type comes from the masked card number through WalletManager.
            int iType = WalletManager.getInstance().getIssuerOrganization(rec.getMaskedPAN());
            // Only 0, 1 and 2 map to a logo. Any other value clears the image view.
            if(iType == 0)
                holder.m_ivCardTypeLogo.setImageResource(R.drawable.visa_card);
            else if(iType == 1)
                holder.m_ivCardTypeLogo.setImageResource(R.drawable.mastercard);
            else if(iType == 2)
                holder.m_ivCardTypeLogo.setImageResource(R.drawable.jcb);
            else
                holder.m_ivCardTypeLogo.setImageDrawable(null);

            // Card IDs are compared ignoring case, so a stored "ab12" marks the card whose ID is
            // "AB12". Each branch sets the visibility explicitly because recycled rows keep their
            // previous state.
            String strDefaultCardID = WalletManager.getInstance().getDefaultCardID();
            if(TextUtils.isEmpty(strDefaultCardID) == false) { // display selected as default card
                if(rec.getCardId().compareToIgnoreCase(strDefaultCardID) == 0)
                    holder.m_tvSelect.setVisibility(View.VISIBLE);
                else
                    holder.m_tvSelect.setVisibility(View.INVISIBLE);
            } else {
                if(iPos == 0) // display first card as default card
                    holder.m_tvSelect.setVisibility(View.VISIBLE);
                else
                    holder.m_tvSelect.setVisibility(View.INVISIBLE);
            }

            return vConvertView;
        }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls; stored in the row
     * view's tag.
     */
    class ViewHolder {
        ImageView m_ivLogo = null;
        ImageView m_ivCardTypeLogo = null;
        ImageView m_ivSetting = null;
        TextView m_tvBankName = null;
        TextView m_tvCardNo = null;
        TextView m_tvSelect = null;
    }

    /**
     * The item order fixes the indexes that menuListener checks: 0 deletes, 1 sets the default, 2
     * cancels.
     */
    private void showOptionMenu() {
        String[] aMenu = {
                getString(R.string.wallet_delete_card_title),
                getString(R.string.wallet_set_as_default_card),
                getString(R.string.dialog_cancel)
        };
        AlertDialogUtil.showListDialog(getActivity(), aMenu, menuListener);
    }

    /**
     * Runs the action for the menu item chosen; any index other than 0, 1 or 2 is ignored.
     */
    protected DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int idx) {
            LogUtil.log("idx = " + idx);
            if(idx == 0) {
                delCard();
                FAUtil.logEvent(FAUtil.EVENT_NAME_WALLET_DELETE);
            } else if(idx == 1) {
                setAsDefaultCard();
                FAUtil.logEvent(FAUtil.EVENT_NAME_WALLET_DEFAULT);
            } else if(idx == 2) {
                FAUtil.logEvent(FAUtil.EVENT_NAME_WALLET_CANCEL);
            }
        }
    };

    /**
     * Only asks for confirmation; the removal itself starts in delCardClick when the user
     * confirms, while defaultClick handles cancel.
     */
    private void delCard() {
        if(m_iSelIdx < 0)
            return;

        AlertDialogUtil.showAlertDialog(getActivity(),
                getString(R.string.wallet_delete_card_title),
                getString(R.string.wallet_delete_card_msg),
                delCardClick,
                getString(R.string.wallet_delete_card_confirm),
                defaultClick,
                getString(R.string.dialog_cancel));
    }

    /**
     * Takes the card at the index stored when the menu opened, shows a progress dialog and starts
     * an asynchronous removal; the dialog is closed in onWalletRemoveCardSuccess or
     * onWalletRemoveCardFailed.
     */
    protected DialogInterface.OnClickListener delCardClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int idx) {
            dialog.dismiss();
            // fetch card object m_alCardInfo[m_iSelIdx]
            SSCardVO card = m_alCardInfo.get(m_iSelIdx);

            showProgressDlg(getString(R.string.requesting_data));
            WalletManager.getInstance().removeCreditCard(card);
        }
    };

    /**
     * An out-of-range index returns silently. onDataRecovery handles the
     * WS_CMD_SET_DEFAULT_CARD_ID response by reading m_iSelIdx again to learn which card to store,
     * so the index has to remain set until then.
     */
    private void setAsDefaultCard() {
        if (m_iSelIdx < 0 || m_iSelIdx >= m_alCardInfo.size())
            return;
        SSCardVO card = m_alCardInfo.get(m_iSelIdx);

        // fetch all param then request
        reqSetDefaultCardID(LoginManager.getInstance().getUserSmartToken(), LoginManager.getInstance().getUserAccountID(),
                LoginManager.getInstance().getWalletUserAccountID(), card.getCardId());
    }

    /**
     * Closes the progress dialog before the hidden check so it never stays open; a hidden fragment
     * skips the refresh and re-reads the cards in onHiddenChanged. If the removed card was the
     * stored default and cards remain, the new first card is requested as the default. Exceptions
     * are caught and only printed.
     */
    @Override
    public void onWalletRemoveCardSuccess(String strCardID) {
        try {
            closeProgressDlg();

            if(isHidden() == true)
                return;

            // remove card from wallet success
            m_iSelIdx = -1;
            m_alCardInfo = WalletManager.getInstance().getWalletCardInfo();
            m_adapter.notifyDataSetChanged();

            // check if removed card is default card
            if (strCardID.compareToIgnoreCase(WalletManager.getInstance().getDefaultCardID()) == 0) {
                // then set new default card
                if(m_alCardInfo.size() > 0) {
                    // onDataRecovery reads index 0 when the default-card response returns, and
                    // stores that card's ID.
                    m_iSelIdx = 0;
                    // set first card as default card
                    reqSetDefaultCardID(LoginManager.getInstance().getUserSmartToken(),
                            LoginManager.getInstance().getUserAccountID(), LoginManager.getInstance().getWalletUserAccountID(),
                            m_alCardInfo.get(0).getCardId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the same way as the success path, then reports the failure in an alert.
     */
    @Override
    public void onWalletRemoveCardFailed(String strCardID) {
        try {
            closeProgressDlg();

            if(isHidden() == true)
                return;

            // remove card from wallet failed
            m_iSelIdx = -1;
            m_alCardInfo = WalletManager.getInstance().getWalletCardInfo();
            m_adapter.notifyDataSetChanged();

            AlertDialogUtil.showAlertDialog(getActivity(), "failed to remove card");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Beyond the base class, only the set-default-card command is handled; false is returned only
     * when the base class declines. RtCode "8999" opens the connection-timeout dialog, and any
     * code other than "0000" shows the server message. On "0000", the card at m_iSelIdx, if still
     * in range, becomes the stored default, the rows are redrawn and the selection is cleared.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData data) {
        if (super.onDataRecovery(data) == false) {
            return false;
        }
        if (data.m_strCmd.compareToIgnoreCase("WS_CMD_SET_DEFAULT_CARD_ID") == 0) {
            String strRtCode = data.m_jsonData.optString("RtCode");
            String strRtMsg = data.m_jsonData.optString("RtMsg");
            if (strRtCode.compareToIgnoreCase("8999") == 0) {
                showConnTimeoutDlg(strRtMsg);
            } else if (strRtCode.compareToIgnoreCase("0000") != 0) {
                showAlertDialog(strRtMsg);
            } else if (m_iSelIdx >= 0 && m_iSelIdx < m_alCardInfo.size()) {
                SSCardVO card = m_alCardInfo.get(m_iSelIdx);

                WalletManager.getInstance().setDefaultCardID(card.getCardId());
                m_adapter.notifyDataSetChanged();
                m_iSelIdx = -1;
            }
        }
        return true;
    }
}
