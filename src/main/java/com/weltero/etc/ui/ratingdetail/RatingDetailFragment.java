/*
 * Shows the fare breakdown for one trip of one car. newInstance stores the rating summary, the
 * detail breakdown and the car in fields. onCreateView then inflates the layout, sets the nav bar
 * title from the trip date and car number, binds the views in initLayout and fills them in
 * initData. initData maps the status code to a header color and message, writes each fee line with
 * a dollar unit, and shows the write-off row only for statuses 1 to 3. It also builds a multi-line
 * note from remarks. Tapping the gantry button opens RatingContentFragment with the same detail
 * and car, and becoming visible logs a page view.
 */
package com.weltero.etc.ui.ratingdetail;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.RatingData;
import com.weltero.etc.datatype.RatingDetail;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.StatusHeaderView;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.NumberUtil;

import java.util.Calendar;
import java.util.Locale;

public class RatingDetailFragment extends BaseFragment {

    private StatusHeaderView m_statusHeader = null;
    private TextView m_tvDistance = null;
    private TextView m_tvFee = null;
    private TextView m_tvDiscount = null;
    private TextView m_tvMiles = null;
    private TextView m_tvPriceDiff = null;
    private RelativeLayout m_rlPriceDiff = null;
    private TextView m_tvTotalAmount = null;
    private TextView m_tvStatusAmountLabel = null;
    private TextView m_tvStatusDiscount = null;
    private TextView m_tvStatusAmount = null;
    private RelativeLayout m_rlStatusAmount = null;
    private TextView m_tvNote = null;

    /**
     * These three objects are set only through newInstance. onCreateView, initLayout, initData and
     * getTitle dereference them directly, so the fragment must be created with newInstance before
     * it is shown.
     */
    private CarInfo m_carInfo = null;
    private RatingData m_ratingData = null;
    private RatingDetail m_ratingDetail = null;

    /**
     * The objects go straight into fields, not into an arguments Bundle, so they belong to this
     * instance only.
     */
    public static RatingDetailFragment newInstance(RatingData ratingData, RatingDetail ratingDetail, CarInfo carInfo) {
        RatingDetailFragment fragment = new RatingDetailFragment();
        fragment.setRatingData(ratingData);
        fragment.setRatingDetail(ratingDetail);
        fragment.m_carInfo = carInfo;

        return fragment;
    }

    private void setRatingData(RatingData ratingData) {
        m_ratingData = ratingData;
    }

    private void setRatingDetail(RatingDetail ratingDetail) {
        m_ratingDetail = ratingDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // On a restore the method returns null without inflating anything, so nothing below runs
        // against a recreated instance whose fields newInstance never set.
        if (savedInstanceState != null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_rating_detail, container, false);

        // The nav bar has to be bound to the inflated view before its left function and title are
        // set. getTitle reads the rating date and the car number.
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getTitle());

        // initLayout assigns the view fields that initData writes into, so it must run first.
        initLayout(view);
        initData();

        return view;
    }

    private void initLayout(View view) {
        m_statusHeader = view.findViewById(R.id.statusHeader);
        m_tvDistance = view.findViewById(R.id.tvDistance);
        m_tvFee = view.findViewById(R.id.tvFee);
        m_tvDiscount = view.findViewById(R.id.tvDiscount);
        m_tvMiles = view.findViewById(R.id.tvMiles);
        m_tvPriceDiff = view.findViewById(R.id.tvPriceDiff);
        m_rlPriceDiff = view.findViewById(R.id.rlPriceDiff);
        m_tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        m_tvStatusAmountLabel = view.findViewById(R.id.tvStatusAmountLabel);
        m_tvStatusDiscount = view.findViewById(R.id.tvStatusDiscount);
        m_tvStatusAmount = view.findViewById(R.id.tvStatusAmount);
        m_rlStatusAmount = view.findViewById(R.id.rlStatusAmount);
        m_tvNote = view.findViewById(R.id.tvNote);

        Button btnGantry = view.findViewById(R.id.btnGantry);
        // The fragment is the click listener itself. onClick handles btnGantry and hands every
        // other id to BaseFragment.
        btnGantry.setOnClickListener(this);

        // The button shows only for a logged-in user with a linked car. Identity "T" in either
        // case, or a billing user, gets the second label. An eTag user gets the first label, and
        // any other linked car keeps the layout's text. When not logged in or not linked, the
        // button and its separator image are both hidden.
        if (LoginManager.getInstance().isUserLogin() && m_carInfo.isLink()) {
            if (m_carInfo.getIdentityID().compareToIgnoreCase("T") == 0 || m_carInfo.isBillingUser()) {
                btnGantry.setText(getString(R.string.rating_detail_gantry_btn2));
            } else if (m_carInfo.isETagUser()) {
                btnGantry.setText(getString(R.string.rating_detail_gantry_btn1));
            }
        } else {
            btnGantry.setVisibility(View.GONE);
            ImageView iv = view.findViewById(R.id.ivSep);
            iv.setVisibility(View.GONE);
        }
    }

    private void initData() {
        int amt = m_ratingData.getAmt();
        int status = m_ratingData.getStatusCode();
        String statusTxt = m_ratingData.getStatusMsg();
        String statusInfo = m_ratingData.getStatusDesc();

        // status header
        int statusColorType = 5;
        // Statuses 2 through 5 share color type 2, status 1 uses 3, and status 0 uses 1 or 4. Any
        // other code keeps the default 5 along with the server's own message and description.
        switch (status) {
            case 0:
                int trialBalance = m_carInfo.getTrialBalance();
                // Status 0 with a positive amount but a negative trial balance is shown as owing.
                // The header text is replaced, and the description is formatted with the car's
                // discount percent. For example, amt 120 with balance -30 gives type 4, while amt
                // 0 gives type 1 whatever the balance is.
                if (amt > 0 && trialBalance < 0) {
                    statusColorType = 4;

                    statusTxt = getString(R.string.car_detail_rating_msg_owe);
                    statusInfo = String.format(Locale.getDefault(), getString(R.string.car_detail_rating_msg_owe_desc), m_carInfo.getDiscountPercent());
                } else {
                    statusColorType = 1;
                }
                break;
            case 1:
                statusColorType = 3;
                break;
            case 2:
            case 3:
            case 4:
                statusColorType = 2;
                break;
            case 5:
                statusColorType = 2;
                break;
            default:
                break;
        }
        m_statusHeader.setStatusColorByType(statusColorType);
        m_statusHeader.setStatus(statusTxt);
        m_statusHeader.setStatusInfo(statusInfo);

        // distance
        String distance = String.format(Locale.getDefault(), "%s%s", m_ratingData.getMiles() + "", getString(R.string.rating_detail_miles_unit));
        m_tvDistance.setText(distance);

        // rating amount
        double totalListAmt = m_ratingDetail.getTotalListAmt();

        // note
        int isNotOutOfAccount = m_ratingDetail.getIsNotOutOfAccount();
        // Note lines are collected in this order: the status remark in coral, note1, note2, the
        // special remark, and finally the fixed note. A newline is added only when something
        // already precedes it, so the text never starts with a blank line.
        SpannableStringBuilder noteBuilder = new SpannableStringBuilder();

        String remark = m_ratingData.getStatusRemark();
        if (!TextUtils.isEmpty(remark)) {
            SpannableString noteStr = new SpannableString(remark);
            noteStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coral)), 0, remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (noteBuilder.length() > 0) {
                noteBuilder.append("\n");
            }
            noteBuilder.append(noteStr);
        }

        // Only the value 1 adds note1; any other value adds nothing.
        if (isNotOutOfAccount == 1) {
            if (noteBuilder.length() > 0) {
                noteBuilder.append("\n");
            }
            noteBuilder.append(new SpannableString(getString(R.string.rating_detail_note1)));
        }

        // content
        m_tvFee.setText(String.format(Locale.getDefault(), "%s%s", "" + NumberUtil.formatDoubleToOneDecimal(totalListAmt), getString(R.string.dollar_unit)));

        double longDistanceDiscount = m_ratingDetail.getLongDistanceDiscount();
        // A positive discount gets a leading minus so it reads as a deduction. For example, 12.5
        // is shown as "-" followed by the formatted value and the unit. Zero or negative values
        // are printed as formatted, with no sign added.
        String longDistanceDiscountStr = longDistanceDiscount > 0 ? String.format(Locale.getDefault(), "-%s", NumberUtil.formatDoubleToOneDecimal(longDistanceDiscount)) : NumberUtil.formatDoubleToOneDecimal(longDistanceDiscount);
        m_tvDiscount.setText(String.format(Locale.getDefault(), "%s%s", "" + longDistanceDiscountStr, getString(R.string.dollar_unit)));

        double basicDistanceDiscount = m_ratingDetail.getBasicDistanceDiscount();
        // The basic-distance discount follows the same sign rule as the long-distance discount
        // above.
        String basicDistanceDiscountStr = basicDistanceDiscount > 0 ? String.format(Locale.getDefault(), "-%s", NumberUtil.formatDoubleToOneDecimal(basicDistanceDiscount)) : NumberUtil.formatDoubleToOneDecimal(basicDistanceDiscount);
        m_tvMiles.setText(String.format(Locale.getDefault(), "%s%s", "" + basicDistanceDiscountStr, getString(R.string.dollar_unit)));

        double offsetDiscount = m_ratingDetail.getOffsetDiscount();
        // The price-difference row is hidden only when the offset is exactly zero. Positive and
        // negative offsets are both shown, with no sign added.
        if (offsetDiscount != 0) {
            m_tvPriceDiff.setText(String.format(Locale.getDefault(), "%s%s", "" + NumberUtil.formatDoubleToOneDecimal(offsetDiscount), getString(R.string.dollar_unit)));
        } else {
            m_rlPriceDiff.setVisibility(View.GONE);
        }

        // The total comes from the detail's amount as a double. The integer amt from the rating
        // data is used only for the status checks.
        double totalAmount = m_ratingDetail.getAmt();
        m_tvTotalAmount.setText(String.format(Locale.getDefault(), "%s%s", "" + NumberUtil.formatDoubleToOneDecimal(totalAmount), getString(R.string.dollar_unit)));

        // write-off
        if (status == 1 || status == 2 || status == 3) {
            // Dark blue is kept for statuses 2 and 3. Status 1 switches the label, discount and
            // amount text to rosy pink.
            int color = R.color.status_view_dark_blue;

            if (status == 1) {
                m_tvStatusAmountLabel.setText(getString(R.string.rating_detail_discount_label1));
                color = R.color.rosy_pink;

            } else if (status == 2) {
                m_tvStatusAmountLabel.setText(getString(R.string.rating_detail_discount_label2));

            } else if (status == 3) {
                m_tvStatusAmountLabel.setText(getString(R.string.rating_detail_discount_label3));
            }

            int writeOffoffer = m_ratingDetail.getWriteOffDiscount();
            // The discount text appears only when both the write-off discount and the trip amount
            // are positive; otherwise it is set to empty. For status 2 the same condition also
            // adds note2 to the notes.
            if (writeOffoffer > 0 && amt > 0) {
                m_tvStatusDiscount.setText(getString(R.string.rating_detail_has_discount));

                if (status == 2) {
                    if (noteBuilder.length() > 0) {
                        noteBuilder.append("\n");
                    }
                    noteBuilder.append(new SpannableString(getString(R.string.rating_detail_note2)));
                }

            } else {
                m_tvStatusDiscount.setText("");
            }

            int writeOffAmt = m_ratingDetail.getWriteOffAmt();
            // A negative write-off is clamped, so -15 is displayed as 0. It is printed with %d as
            // a whole number, unlike the one-decimal fee lines.
            if (writeOffAmt < 0) {
                writeOffAmt = 0;
            }
            m_tvStatusAmount.setText(String.format(Locale.getDefault(), "%d%s", writeOffAmt, getString(R.string.dollar_unit)));

            m_tvStatusAmountLabel.setTextColor(getResources().getColor(color));
            m_tvStatusDiscount.setTextColor(getResources().getColor(color));
            m_tvStatusAmount.setTextColor(getResources().getColor(color));

        } else {
            // Statuses 0, 4, 5 and any other code hide the whole write-off row.
            m_rlStatusAmount.setVisibility(View.GONE);
        }

        // note
        String specialRemark = m_ratingData.getSpecialRemark();
        if (!TextUtils.isEmpty(specialRemark)) {
            if (noteBuilder.length() > 0) {
                noteBuilder.append("\n");
            }
            noteBuilder.append(specialRemark);
        }
        // The fixed note is appended in every case, placed after a newline when earlier lines
        // exist.
        if (noteBuilder.length() > 0) {
            noteBuilder.append("\n");
        }
        noteBuilder.append(getString(R.string.rating_detail_note));

        if (noteBuilder.length() > 0) {
            m_tvNote.setText(noteBuilder);
        } else {
            m_tvNote.setVisibility(View.GONE);
        }
    }

    private String getTitle() {
        // The title combines the trip date with the number of the car passed to newInstance, not a
        // car taken from the rating data.
        return String.format(Locale.getDefault(), getString(R.string.rating_detail_title), formatDateMDW(m_ratingData.getDate()), m_carInfo.getCarNo());
    }

    /**
     * The date is parsed as year-month-day. If parsing succeeds, it is rewritten as month/day with
     * the weekday in parentheses; if it returns null, the input string is returned unchanged.
     */
    private String formatDateMDW(String dateStr) {
        String outputStr = dateStr;
        Calendar calendar = CalendarUtil.stringToCalendar(dateStr, CalendarUtil.DATE_TYPE_YMD);

        if (calendar != null) {
            dateStr = CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_MD_SLASH);

            String dayOfWeek = CalendarUtil.calendarToDayOfWeek(calendar);
            outputStr = String.format(Locale.getDefault(), "%s (%s)", dateStr, dayOfWeek);
        }

        return outputStr;
    }

    //region UI onClick
    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.btnGantry) {
            // The host is cast to HomeActivity. When the fragment is detached, getActivity returns
            // null and the tap does nothing.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                // The analytics event is logged before navigation, and only when a host activity
                // exists.
                FAUtil.logEvent(FAUtil.EVENT_NAME_RATING_DETAIL_GANTRY_AND_ROUTE);

                // The gantry view receives the same detail and car objects that this fragment was
                // created with.
                RatingContentFragment fragment = RatingContentFragment.newInstance(m_ratingDetail, m_carInfo);
                homeActivity.showFragment(fragment);
            }

        } else {
            super.onClick(view);
        }
    }
    //endregion

    //region UI implementations
    @Override
    public void onActive() {
        super.onActive();

        // The page view is logged each time the fragment becomes active.
        FAUtil.logPageView("\u901a\u884c\u660e\u7d30");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The same page view is logged when the fragment is shown again after being hidden, and
        // never when it is hidden.
        if (!hidden) {
            FAUtil.logPageView("\u901a\u884c\u660e\u7d30");
        }
    }
    //endregion
}
