/*
 * Compound card view showing one item's car number, balance, status and up to two action links, in
 * a collapsed layout and an expanded CardView layout kept in step. Most setters write the same
 * value into both layouts, so toggling with expandCard needs no refresh. A tap on the card first
 * expands it; later taps, plus taps on the two action links, go to an InfoCardCallback tagged with
 * the id from setItemID. showDefault returns the fields to a hidden grey placeholder state, and
 * init calls it so a new card starts blank and collapsed.
 */
package com.weltero.etc.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weltero.etc.R;
import com.weltero.etc.util.ImageUtil;

public class InfoCard extends RelativeLayout implements View.OnClickListener {
    // variables
    private Context m_context = null;
    private CardView m_cvCardOpen = null;
    private ImageView m_ivCardOpenPocket = null;
    private TextView m_tvFunc1 = null;
    private TextView m_tvFunc2 = null;

    // Card(Open)
    private TextView m_tvCarNo = null;
    private TextView m_tvAmount = null;
    private TextView m_tvUnit = null;
    private TextView m_tvStatus = null;
    private TextView m_tvOtherError = null;
    private ImageView m_ivOtherError = null;
    private ImageView m_ivBG = null;
    private ProgressBar m_pbar = null;

    // Card (Closed)
    private RelativeLayout m_rlCardClose = null;
    private RelativeLayout m_rlCardCloseBG = null;
    private ProgressBar m_pbar2 = null;
    private TextView m_tvCarNo2 = null;
    private TextView m_tvAmount2 = null;
    private TextView m_tvUnit2 = null;
    private TextView m_tvStatus2 = null;

    // card (New Style)
    private RelativeLayout m_rlNewStyle = null;
    private TextView m_tvNewAmount = null;
    private TextView m_tvNewBalance = null;
    private TextView m_tvNewNote = null;
    private TextView m_tvNewStatus = null;
    private TextView m_tvNewBalanceLabel = null;
    private TextView m_tvNewUnit = null;
    private TextView m_tvNewBalanceUnit = null;

    /**
     * True while the open CardView layout is shown; changed only through expandCard.
     */
    private boolean m_bExpand = false;
    /**
     * Passed back in every callback so one listener can tell several cards apart.
     */
    private int m_iItemID = 0;
    /**
     * Keeps the one-time scale of the open card from being applied again on later expansions.
     */
    private boolean m_bScaled = false;

    private InfoCardCallback m_callback = null;

    // constants
    private static final double CARD_SIZE_RATIO = 0.66;

    public InfoCard(Context context) {
        super(context);
        m_context = context;
        init();
    }

    public InfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        init();
    }

    public InfoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = context;
        init();
    }

    public InfoCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_context = context;
        init();
    }

    private void init(){
        // The layout is inflated without a parent and then added, so it becomes a child of this
        // layout.
        View rootView = View.inflate(m_context, R.layout.view_info_card, null);
        addView(rootView);

        RelativeLayout rlRootView = (RelativeLayout) rootView.findViewById(R.id.rlRootView);
        rlRootView.setOnClickListener(this);

        m_cvCardOpen = (CardView) rootView.findViewById(R.id.cvCard);
        m_ivCardOpenPocket = (ImageView) rootView.findViewById(R.id.ivOpenPocket);
        m_ivBG = (ImageView) rootView.findViewById(R.id.ivBG);
        m_pbar = (ProgressBar) rootView.findViewById(R.id.pbar);
        m_tvCarNo = (TextView) rootView.findViewById(R.id.tvCarNo);
        m_tvAmount = (TextView) rootView.findViewById(R.id.tvAmount);
        m_tvUnit = (TextView) rootView.findViewById(R.id.tvUnit);
        m_tvStatus = (TextView) rootView.findViewById(R.id.tvStatus);
        m_tvOtherError = (TextView) rootView.findViewById(R.id.tvOtherError);
        m_ivOtherError = (ImageView) rootView.findViewById(R.id.ivOtherError);
        m_rlCardClose = (RelativeLayout) rootView.findViewById(R.id.rlCardClosed);
        m_rlCardCloseBG = (RelativeLayout) rootView.findViewById(R.id.rlCardInfoBG);
        m_pbar2 = (ProgressBar) rootView.findViewById(R.id.pbar2);
        m_tvCarNo2 = (TextView) rootView.findViewById(R.id.tvCarNo2);
        m_tvAmount2 = (TextView) rootView.findViewById(R.id.tvAmount2);
        m_tvUnit2 = (TextView) rootView.findViewById(R.id.tvUnit2);
        m_tvStatus2 = (TextView) rootView.findViewById(R.id.tvStatus2);
        m_tvFunc1 = (TextView) rootView.findViewById(R.id.tvFunc1);
        m_tvFunc1.setOnClickListener(this);
        m_tvFunc2 = (TextView) rootView.findViewById(R.id.tvFunc2);
        m_tvFunc2.setOnClickListener(this);

        // new style
        m_rlNewStyle = (RelativeLayout) rootView.findViewById(R.id.rlNewStyle);
        m_tvNewAmount = (TextView) rootView.findViewById(R.id.tvNewAmount);
        m_tvNewBalance = (TextView) rootView.findViewById(R.id.tvNewBalance);
        m_tvNewNote = (TextView) rootView.findViewById(R.id.tvNewStyleNote);
        m_tvNewStatus = (TextView) rootView.findViewById(R.id.tvNewStatus);
        m_tvNewBalanceLabel = (TextView) rootView.findViewById(R.id.tvNewBalanceLabel);
        m_tvNewUnit = (TextView) rootView.findViewById(R.id.tvNewUnit);
        m_tvNewBalanceUnit = (TextView) rootView.findViewById(R.id.tvNewBalanceUnit);

        // These calls touch the view fields, so every field must be bound above before they run.
        expandCard(false);
        showLoading(false);
        showDefault();
    }

    public void setCallback(InfoCardCallback callback) {
        m_callback = callback;
    }

    public void setItemID(int iID){
        m_iItemID = iID;
    }

    /**
     * Returns true only when the card is expanded and bForce is false; a forced call, or a
     * collapsed card, gives false.
     */
    public boolean isLayoutChanged(boolean bForce) {

        if(m_bExpand && !bForce) {
            return true;
        } else {
            return false;
        }
    }

    public void expandCard(boolean bExpand) {
        m_bExpand = bExpand;
        updateCard();
    }

    private void updateCard(){
        if(m_bExpand){
            m_cvCardOpen.setVisibility(View.VISIBLE);
            m_ivCardOpenPocket.setVisibility(View.VISIBLE);
            m_rlCardClose.setVisibility(View.GONE);
            // Scaling runs once per card; collapsing does not undo it, so a second expansion shows
            // the already scaled view.
            if(!m_bScaled) {
                m_bScaled = true;
                ImageUtil.scaleView(m_cvCardOpen, 0, CARD_SIZE_RATIO);
            }
        }else{
            m_cvCardOpen.setVisibility(View.GONE);
            m_ivCardOpenPocket.setVisibility(View.GONE);
            m_rlCardClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.tvFunc1){
            // Callbacks are optional; with none set, action taps do nothing.
            if(m_callback != null) {
                m_callback.onClickFunc1(m_iItemID);
            }
        }else if(id == R.id.tvFunc2){
            if(m_callback != null) {
                m_callback.onClickFunc2(m_iItemID);
            }
        }else if(id == R.id.rlRootView){
            // The first tap on a collapsed card only expands it and reports onExpandCard;
            // onClickCard fires for taps once it is open. No tap here collapses the card again.
            if(!m_bExpand){
                expandCard(true);

                if(m_callback != null) {
                    m_callback.onExpandCard(m_iItemID);
                }
            }else{
                if(m_callback != null) {
                    m_callback.onClickCard(m_iItemID);
                }
            }
        }
    }

    public void setFunc1(String strText, boolean bEnable){
        // Null or empty text hides the link with INVISIBLE, which keeps its space in the layout.
        if(!TextUtils.isEmpty(strText)){
            m_tvFunc1.setText(strText);
            m_tvFunc1.setVisibility(VISIBLE);

            // A disabled link stays visible but grey and ignores taps, since a disabled view does
            // not deliver clicks to its listener.
            if(bEnable) {
                m_tvFunc1.setTextColor(getResources().getColor(R.color.dark_gray_text_color));
                m_tvFunc1.setEnabled(true);
            } else {
                m_tvFunc1.setTextColor(getResources().getColor(R.color.warm_grey));
                m_tvFunc1.setEnabled(false);
            }
        }else{
            m_tvFunc1.setVisibility(INVISIBLE);
        }
    }

    /**
     * Same rules as setFunc1, for the second action link.
     */
    public void setFunc2(String strText, boolean bEnable){
        if(!TextUtils.isEmpty(strText)){
            m_tvFunc2.setText(strText);
            m_tvFunc2.setVisibility(VISIBLE);

            if(bEnable) {
                m_tvFunc2.setTextColor(getResources().getColor(R.color.dark_gray_text_color));
                m_tvFunc2.setEnabled(true);
            } else {
                m_tvFunc2.setTextColor(getResources().getColor(R.color.warm_grey));
                m_tvFunc2.setEnabled(false);
            }
        }else{
            m_tvFunc2.setVisibility(INVISIBLE);
        }
    }

    /**
     * Both spinners are toggled together so the state holds whichever layout is visible.
     */
    public void showLoading(boolean bLoading){
        if(bLoading){
            m_pbar.setVisibility(VISIBLE);
            m_pbar2.setVisibility(VISIBLE);
        }else{
            m_pbar.setVisibility(INVISIBLE);
            m_pbar2.setVisibility(INVISIBLE);
        }
    }

    /**
     * Written to both layouts and made visible even if the text is empty.
     */
    public void setCarNo(String strCarNo){
        m_tvCarNo.setText(strCarNo);
        m_tvCarNo.setVisibility(VISIBLE);

        m_tvCarNo2.setText(strCarNo);
        m_tvCarNo2.setVisibility(VISIBLE);
    }

    /**
     * The open card shows the resource as an image, the closed card as its background.
     */
    public void setBackgroundRes(int iRes){
        m_ivBG.setImageResource(iRes);
        m_rlCardCloseBG.setBackgroundResource(iRes);
    }

    public void setBalance(String strAmount, String strStatus){

        // An empty argument leaves that field as it was rather than clearing it, so amount and
        // status can be updated independently; the unit is revealed only with an amount.
        if(!TextUtils.isEmpty(strAmount)){
            m_tvUnit.setVisibility(VISIBLE);
            m_tvUnit2.setVisibility(VISIBLE);

            m_tvAmount.setText(strAmount);
            m_tvAmount.setVisibility(VISIBLE);

            m_tvAmount2.setText(strAmount);
            m_tvAmount2.setVisibility(VISIBLE);
        }

        if(!TextUtils.isEmpty(strStatus)) {
            m_tvStatus.setText(strStatus);
            m_tvStatus.setVisibility(VISIBLE);

            m_tvStatus2.setText(strStatus);
            m_tvStatus2.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the open layout has an error text and icon; the closed layout shows nothing for this.
     */
    public void setOtherError(String strError){
        m_tvOtherError.setText(strError);
        m_tvOtherError.setVisibility(VISIBLE);

        m_ivOtherError.setVisibility(VISIBLE);
    }

    /**
     * Updates the closed layout's status and amount under the same empty-means-unchanged rule,
     * then shows the new-style block and sets its texts unconditionally, so null or empty
     * arguments blank those three fields.
     */
    public void setNewStyleInfo(String strStatus, String strAmount, String strBalance,
                                String strNote){
        if(!TextUtils.isEmpty(strStatus)) {
            m_tvStatus2.setText(strStatus);
            m_tvStatus2.setVisibility(VISIBLE);
        }

        if(!TextUtils.isEmpty(strAmount)) {
            m_tvAmount2.setText(strAmount);

            m_tvAmount2.setVisibility(VISIBLE);
            m_tvUnit2.setVisibility(VISIBLE);
        }

        m_rlNewStyle.setVisibility(VISIBLE);

        m_tvNewAmount.setText(strAmount);
        m_tvNewBalance.setText(strBalance);
        m_tvNewNote.setText(strNote);
    }

    /**
     * Shows the error icon alone, leaving the error text as it is.
     */
    public void showErrorSign(){
        m_ivOtherError.setVisibility(VISIBLE);
    }

    public void showDefault(){

        // Resets content but not m_bExpand or m_bScaled, so an expanded card stays expanded with
        // empty fields.
        setBackgroundRes(R.drawable.grey_card_round_rect);
        m_tvCarNo.setText("");m_tvCarNo.setVisibility(INVISIBLE);
        m_tvAmount.setText("");m_tvAmount.setVisibility(INVISIBLE);
        m_tvOtherError.setText("");m_tvOtherError.setVisibility(INVISIBLE);
        m_ivOtherError.setVisibility(INVISIBLE);
        // Status texts are hidden but keep their old text, unlike the fields cleared beside them.
        m_tvStatus.setVisibility(INVISIBLE);
        // Unit text is set to the dollar string here because setBalance and setNewStyleInfo only
        // reveal it.
        m_tvUnit.setText(m_context.getString(R.string.newhome_dollar_unit));
        m_tvUnit.setVisibility(INVISIBLE);

        m_tvCarNo2.setText("");m_tvCarNo2.setVisibility(INVISIBLE);
        m_tvAmount2.setText("");m_tvAmount2.setVisibility(INVISIBLE);
        m_tvStatus2.setVisibility(INVISIBLE);
        m_tvUnit2.setText(m_context.getString(R.string.newhome_dollar_unit));
        m_tvUnit2.setVisibility(INVISIBLE);

        m_tvFunc1.setText("");m_tvFunc1.setVisibility(INVISIBLE);
        m_tvFunc2.setText("");m_tvFunc2.setVisibility(INVISIBLE);

        // new style
        m_tvNewStatus.setText(m_context.getString(R.string.newhome_status_owe));
        m_tvNewBalanceLabel.setText(m_context.getString(R.string.newhome_account_balance));
        m_tvNewUnit.setText(m_context.getString(R.string.newhome_dollar_unit));
        m_tvNewBalanceUnit.setText(m_context.getString(R.string.newhome_dollar_unit));
        m_rlNewStyle.setVisibility(INVISIBLE);
    }

    /**
     * Each method receives the id set through setItemID; onExpandCard fires on the tap that opens
     * the card, onClickCard on taps after that.
     */
    public interface InfoCardCallback{
        void onExpandCard(int iID);
        void onClickFunc1(int iID);
        void onClickFunc2(int iID);
        void onClickCard(int iID);
    }
}
