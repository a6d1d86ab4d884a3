/*
 * Shows one refill record of a car and lets the user share it as a PDF receipt. onCreateView sets
 * the nav bar and title, then initLayout finds the views, then initData fills the status header
 * and adds rows chosen by the record's status code. The receipt button calls sharePdf, which
 * builds the PDF on the calling thread from the "refill" record config and a data map. A worker
 * thread then writes the PDF to a file and hands it to a share chooser through a FileProvider URI.
 * Worker threads post back through HomeActivity.runOnUiThread, so the host activity must be a
 * HomeActivity; the PDF-mode flag and finishDialogClick decide what dismissing an error dialog
 * does.
 */
package com.weltero.etc.ui.refilldetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.PdfDataMapping;
import com.weltero.etc.datatype.RefillData;
import com.weltero.etc.datatype.TransRecordConfig;
import com.weltero.etc.manager.TransRecordConfigManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.StatusHeaderView;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.CalendarUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.IOUtil;
import com.weltero.etc.util.LogUtil;
import com.weltero.etc.util.PdfProcessor;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows one refill record of a car: a status header, then rows that depend on the
 * record's status. The receipt button turns the record into a PDF and shares it.
 */
public class RefillDetailFragment extends BaseFragment {

    /**
     * Gets its color type and text at the end of initData.
     */
    private StatusHeaderView m_statusHeader = null;
    /**
     * Receives the rows that initData builds for the record's status code.
     */
    private LinearLayout m_llContainer = null;
    /**
     * Made visible again by switchToContentMode, which also hides m_pdfView.
     */
    private ScrollView m_svContent = null;
    /**
     * Loaded by displayPdf; its load-complete callback is what turns PDF mode on.
     */
    private PDFView m_pdfView = null;

    /**
     * Must be set before onCreateView, because initLayout, getTitle and initData read it without a
     * null check.
     */
    private RefillData m_refillData = null;
    private CarInfo m_carInfo = null;
    /**
     * Set to true only after the PDF viewer reports a finished load; finishDialogClick reads it to
     * decide whether to return to the content view.
     */
    private boolean m_isPdfMode = false;
    /**
     * Written by sharePdf on the calling thread and then read by its worker thread when it writes
     * the file.
     */
    private byte[] m_currentPdfData = null;

    /**
     * Both values are kept in plain fields, not an arguments Bundle. When the system restores the
     * fragment with saved state, onCreateView returns no view, so a restored instance never reads
     * these empty fields.
     */
    public static RefillDetailFragment newInstance(RefillData refillData, CarInfo carInfo) {
        RefillDetailFragment fragment = new RefillDetailFragment();
        fragment.setRefillDetail(refillData);
        fragment.m_carInfo = carInfo;
        return fragment;
    }

    public void setRefillDetail(RefillData refillData) {
        m_refillData = refillData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        if (savedInstanceState != null) {
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_refill_detail, container, false);

        // init nav bar
        initNavBar(view);
        // FUNC_ID_SHOW_SLIDE_VIEW is used for content mode and FUNC_ID_BACK for PDF mode.
        // switchToPdfMode and switchToContentMode must keep using the same values.
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        // The title reads the record's date and the car number. initLayout must run before
        // initData, because initData writes into the header and container views that initLayout
        // looks up.
        setNavBarTitle(getTitle());

        // init sub layout
        initLayout(view);

        // init data
        initData();

        return view;
    }

    /**
     * Expects the car passed to newInstance, because carInfo is used without a null check.
     */
    private String getTitle() {
        CarInfo carInfo = m_carInfo;

        // Builds the date part of the title; formatDateMDW falls back to the raw date string when
        // it can't parse it.
        String date = formatDateMDW(m_refillData.getDate());
        // The title resource is a format string, filled with the formatted date and then the car
        // number.
        return String.format(Locale.getDefault(), getString(R.string.refill_detail_title), date, carInfo.getCarNo());
    }

    private String formatDateMDW(String date) {
        // date followed by the day of week; the input is returned unchanged if it can't be parsed
        Calendar calendar = CalendarUtil.stringToCalendar(date, CalendarUtil.DATE_TYPE_YMD);
        // stringToCalendar gives null when the text does not match the year-month-day pattern;
        // that case goes to the fallback below.
        if (calendar != null) {
            // The result is the month/day text followed by the weekday in parentheses, for example
            // "<month/day> (<weekday>)".
            return String.format(Locale.getDefault(), "%s (%s)",
                    CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_MD_SLASH), CalendarUtil.calendarToDayOfWeek(calendar));
        }

        // Returning the input unchanged means an unparseable date still shows in the title, just
        // without a weekday.
        return date;
    }

    private void initLayout(View view ) {
        // init status header
        m_statusHeader = view.findViewById(R.id.statusHeader);

        // init container
        m_llContainer = view.findViewById(R.id.llContainer);

        m_svContent = view.findViewById(R.id.svContent);

        // init PDFView
        m_pdfView = view.findViewById(R.id.pdfView);

        // init "get recipt" button
        Button btnRecipt = view.findViewById(R.id.btnRecipt);
        // The fragment itself is the listener; onClick tells this button apart by its id.
        btnRecipt.setOnClickListener(this);

        // only show if status == OK
        if (m_refillData.getStatus() != 1) {
            // Status 1 is the case initData labels with the OK text. Every other status hides the
            // receipt button, so sharePdf can only start from a status-1 record.
            btnRecipt.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // An unmatched status code keeps these defaults: empty header text and color type 5. Only
        // case 1 changes the color type (to 2), so every other status shows color type 5.
        String status = "";
        int colorType = 5;

        // In each case the header text is set first, and rows are built only if an activity is
        // attached. When getActivity is null, the header is still updated but no rows are added.
        switch (m_refillData.getStatus()) {
            case 1:
                status = getString(R.string.car_detail_credit_status_ok);
                colorType = 2;

                // The row views need a Context, so they are built only while the fragment is
                // attached.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(activity);
                    row1.setLabel(getString(R.string.refill_row_label1));

                    String refillSrc = m_refillData.getProviderName();
                    // The provider row gets data only when the name is non-empty; otherwise the
                    // row keeps whatever its default data is.
                    if (!TextUtils.isEmpty(refillSrc)) {
                        row1.setData(refillSrc);
                    }

                    RefillDetailRowView row2 = new RefillDetailRowView(activity);
                    row2.setLabel(getString(R.string.refill_row_label2));
                    row2.setLabelTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    // %d shows the amount as a whole number followed by the unit string; for
                    // example an amount of 500 gives "500" plus the dollar unit.
                    row2.setData(String.format(Locale.getDefault(), "%d%s", m_refillData.getAmt(), getString(R.string.dollar_unit)));
                    row2.setDataTextColor(getResources().getColor(R.color.status_view_dark_blue));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(row2);
                }

                break;
            case 2:
                // Cancelled keeps the default color type 5 and uses the peach color for the amount
                // row.
                status = getString(R.string.car_detail_credit_status_cancelled);
                FragmentActivity a2 = getActivity();
                if (a2 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a2);
                    row1.setLabel(getString(R.string.refill_row_label1));

                    String refillSrc = m_refillData.getProviderName();
                    if (!TextUtils.isEmpty(refillSrc)) {
                        row1.setData(refillSrc);
                    }

                    RefillDetailRowView row2 = new RefillDetailRowView(a2);
                    row2.setLabel(getString(R.string.refill_row_label3));
                    row2.setLabelTextColor(getResources().getColor(R.color.status_view_peech));
                    // Math.abs drops the sign, so a cancelled amount of -300 is shown as "300"
                    // plus the unit.
                    row2.setData(String.format(Locale.getDefault(), "%d%s", Math.abs(m_refillData.getAmt()), getString(R.string.dollar_unit)));
                    row2.setDataTextColor(getResources().getColor(R.color.status_view_peech));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(row2);
                }
                break;
            case 3:
                // Case 3 shows the absolute amount in rosy pink, followed by the shared
                // refill_desc1 text block.
                status = getString(R.string.car_detail_credit_status_decrease);
                FragmentActivity a3 = getActivity();
                if (a3 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a3);
                    row1.setLabel(getString(R.string.refill_row_label3));
                    row1.setData(String.format(Locale.getDefault(), "%d%s", Math.abs(m_refillData.getAmt()), getString(R.string.dollar_unit)));
                    row1.setLabelTextColor(getResources().getColor(R.color.rosy_pink));
                    row1.setDataTextColor(getResources().getColor(R.color.rosy_pink));

                    // Cases 3, 4, 6, 7, 8 and 9 all end with this same refill_desc1 description
                    // view.
                    RefillDetailDescView desc = new RefillDetailDescView(a3);
                    desc.setDesc(getString(R.string.refill_desc1));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(desc);
                }
                break;
            case 4:
                status = getString(R.string.car_detail_credit_status_increase);
                FragmentActivity a4 = getActivity();
                if (a4 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a4);
                    row1.setLabel(getString(R.string.refill_row_label2));
                    // Unlike case 3, the increase amount is shown with its sign, as getAmt returns
                    // it.
                    row1.setData(String.format(Locale.getDefault(), "%d%s", m_refillData.getAmt(), getString(R.string.dollar_unit)));
                    row1.setLabelTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row1.setDataTextColor(getResources().getColor(R.color.status_view_dark_blue));

                    RefillDetailDescView desc = new RefillDetailDescView(a4);
                    desc.setDesc(getString(R.string.refill_desc1));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(desc);
                }
                break;
            case 5:
                // Cases 5 through 9 all show the refund header text and differ only in the rows
                // below it.
                status = getString(R.string.car_detail_credit_status_refund);
                FragmentActivity a5 = getActivity();
                if (a5 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a5);
                    row1.setLabel(getString(R.string.refill_row_label5));
                    // The refund item and form number rows get data only when the value is
                    // non-empty.
                    String item = m_refillData.getRefundItem();
                    if (!TextUtils.isEmpty(item)) {
                        row1.setData(item);
                    }

                    RefillDetailRowView row2 = new RefillDetailRowView(a5);
                    row2.setLabel(getString(R.string.refill_row_label6));
                    String txFormNo = m_refillData.getTxFormNo();
                    if (!TextUtils.isEmpty(txFormNo)) {
                        row2.setData(txFormNo);
                    }

                    RefillDetailRowView row3 = new RefillDetailRowView(a5);
                    row3.setLabel(getString(R.string.refill_row_label7));
                    // The refund amount is shown with its sign, in dark blue.
                    row3.setData(String.format(Locale.getDefault(), "%d%s", m_refillData.getAmt(), getString(R.string.dollar_unit)));
                    row3.setLabelTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row3.setDataTextColor(getResources().getColor(R.color.status_view_dark_blue));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(row2);
                    m_llContainer.addView(row3);

                }
                break;
            case 6:
                status = getString(R.string.car_detail_credit_status_refund);
                FragmentActivity a6 = getActivity();
                if (a6 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a6);
                    // Cases 6 to 9 share this label4 amount row; cases 7 to 9 add a source line to
                    // it.
                    row1.setLabel(getString(R.string.refill_row_label4));
                    row1.setData(String.format(Locale.getDefault(), "%d%s", m_refillData.getAmt(), getString(R.string.dollar_unit)));
                    row1.setLabelTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row1.setDataTextColor(getResources().getColor(R.color.status_view_dark_blue));

                    RefillDetailDescView desc = new RefillDetailDescView(a6);
                    desc.setDesc(getString(R.string.refill_desc1));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(desc);
                }
                break;
            case 7:
                status = getString(R.string.car_detail_credit_status_refund);
                // A non-empty source is put into the label8 template; an empty or null source
                // stays as it is and leads to the "" below.
                String refundFromETC = m_refillData.getRefundFrom();
                if (!TextUtils.isEmpty(refundFromETC)) {
                    refundFromETC = String.format(Locale.getDefault(), getString(R.string.refill_row_label8), refundFromETC);
                }

                FragmentActivity a7 = getActivity();
                if (a7 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a7);
                    row1.setLabel(getString(R.string.refill_row_label4));
                    row1.setData(String.format(Locale.getDefault(), "%d%s", m_refillData.getAmt(), getString(R.string.dollar_unit)));
                    row1.setLabelTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row1.setDataTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    // An empty string, not null, is passed to setDesc when there is no formatted
                    // source.
                    row1.setDesc((!TextUtils.isEmpty(refundFromETC)) ?refundFromETC : "");

                    RefillDetailDescView desc = new RefillDetailDescView(a7);
                    desc.setDesc(getString(R.string.refill_desc1));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(desc);
                }
                break;
            case 8:
                status = getString(R.string.car_detail_credit_status_refund);
                String refundFromHorn = m_refillData.getRefundFrom();
                if (!TextUtils.isEmpty(refundFromHorn)) {
                    // Same pattern as case 7, but the source goes into the label9 template.
                    refundFromHorn = String.format(Locale.getDefault(), getString(R.string.refill_row_label9), refundFromHorn);
                }

                FragmentActivity a8 = getActivity();
                if (a8 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a8);
                    row1.setLabel(getString(R.string.refill_row_label4));
                    row1.setData(String.format(Locale.getDefault(), "%d%s", m_refillData.getAmt(), getString(R.string.dollar_unit)));
                    row1.setLabelTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row1.setDataTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row1.setDesc((!TextUtils.isEmpty(refundFromHorn)) ?refundFromHorn : "");

                    RefillDetailDescView desc = new RefillDetailDescView(a8);
                    desc.setDesc(getString(R.string.refill_desc1));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(desc);
                }
                break;
            case 9:
                status = getString(R.string.car_detail_credit_status_refund);
                String refundFromPark = m_refillData.getRefundFrom();
                if (!TextUtils.isEmpty(refundFromPark)) {
                    // Same pattern as case 7, but the source goes into the label10 template.
                    refundFromPark = String.format(Locale.getDefault(), getString(R.string.refill_row_label10), refundFromPark);
                }

                FragmentActivity a9 = getActivity();
                if (a9 != null) {
                    RefillDetailRowView row1 = new RefillDetailRowView(a9);
                    row1.setLabel(getString(R.string.refill_row_label4));
                    row1.setData(String.format(Locale.getDefault(), "%d%s", m_refillData.getAmt(), getString(R.string.dollar_unit)));
                    row1.setLabelTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row1.setDataTextColor(getResources().getColor(R.color.status_view_dark_blue));
                    row1.setDesc((!TextUtils.isEmpty(refundFromPark)) ?refundFromPark : "");

                    RefillDetailDescView desc = new RefillDetailDescView(a9);
                    desc.setDesc(getString(R.string.refill_desc1));

                    m_llContainer.addView(row1);
                    m_llContainer.addView(desc);
                }
                break;
        }

        // Color type 2 comes only from status 1; every other status, known or not, uses 5.
        m_statusHeader.setStatusColorByType(colorType);
        m_statusHeader.setStatus(status);
    }

    @Override
    public void onActive() {
        super.onActive();

        // Logs a page view under a fixed page name each time the fragment becomes active.
        FAUtil.logPageView("\u5132\u503c\u660e\u7d30");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // if fragment is back from hidden, log analytics again
        if (!hidden) {
            // A fragment shown again after being hidden does not get onActive here, so the page
            // view is logged again for that case.
            FAUtil.logPageView("\u5132\u503c\u660e\u7d30");
        }
    }

    @Override
    public void onClick(View v) {
        // The event is logged after sharePdf returns, whatever the result. By then the PDF is
        // built, but the file write on the worker thread may not have finished.
        if (v.getId() == R.id.btnRecipt) {
            // when user click "get recipt", launch email client
            sharePdf();
            FAUtil.logEvent(FAUtil.EVENT_NAME_REFILL_DETAIL_BUILD_RECIPT);

        } else {
            // Any other click, such as the nav bar buttons, goes to the base fragment's handling.
            super.onClick(v);
        }
    }

    /**
     * Builds the same receipt but shows it in the in-page viewer. PDF processing runs on a worker
     * thread, and the result is Base64-encoded on the UI thread and passed to displayPdf.
     */
    private void buildRecipt() {
        showProgressDlg(getString(R.string.requesting_data));

        // Gives the PDF template and config file names for the "refill" record type; sharePdf does
        // the same lookup.
        TransRecordConfig config = TransRecordConfigManager.getInstance().getTransRecordConfigByType("refill");
        // get data to show
        final CarInfo carInfo = m_carInfo;
        // The data map is built on the calling thread, while getActivity is still attached, before
        // the worker starts.
        final HashMap hmData = PdfDataMapping.prepareRefillRecord(getActivity(), carInfo, m_refillData);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PdfProcessor.PdfProcessResult result = PdfProcessor.processPdfWithData(getActivity(),
                            config.getPdfFileName(), config.getConfigFileName(), hmData);
                    // getActivity may be null if the fragment was detached during processing; then
                    // no UI callback is posted.
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // close progress dialog
                                closeProgressDlg();

                                // Success needs both the success flag and non-null bytes; either
                                // one missing counts as a failure.
                                if (!result.success || result.pdfData == null) {
                                    // Handle failure - show error message to user
                                    String errorMsg = result.errorMessage != null ?
                                            result.errorMessage : getString(R.string.refill_detail_build_recipt_failed);
                                    AlertDialogUtil.showAlertDialog(getActivity(), errorMsg, finishDialogClick);
                                    return;
                                }

                                // Success - proceed with PDF display
                                String pdfBase64 = Base64.encodeToString(result.pdfData, Base64.NO_WRAP);
                                displayPdf(pdfBase64);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Reached for exceptions thrown by the processor or by the HomeActivity cast;
                    // it shows the generic failure dialog on the UI thread.
                    HomeActivity activity = (HomeActivity)getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // close progress dialog
                                closeProgressDlg();

                                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.refill_detail_build_recipt_failed), finishDialogClick);
                            }
                        });
                    }

                    LogUtil.log("buildRecipt error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Decodes the Base64 text back to bytes and starts an asynchronous load in the viewer. PDF
     * mode is entered only from the load-complete callback, not when load() returns.
     */
    private void displayPdf(String base64) {
        try {
            byte[] pdfData = Base64.decode(base64, Base64.NO_WRAP);

            m_pdfView.fromBytes(pdfData)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            LogUtil.log("PDF loaded with " + nbPages + " pages");
                            switchToPdfMode();
                        }
                    })
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            // The viewer's page index starts at zero, so 1 is added for the log;
                            // for example page 0 of 3 logs "1 of 3".
                            LogUtil.log("Page changed to " + (page + 1) + " of " + pageCount);
                        }
                    })
                    .enableAntialiasing(true)
                    .autoSpacing(true)
                    .pageSnap(false)
                    .pageFling(true)
                    .defaultPage(0)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            LogUtil.log("PDF load error: " + t.getMessage());
                            // If loading fails before completion, m_isPdfMode is still false, so
                            // dismissing this dialog leaves the view as it is.
                            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.refill_detail_build_recipt_failed), finishDialogClick);
                        }
                    })
                    .onPageError(new OnPageErrorListener() {
                        @Override
                        public void onPageError(int page, Throwable t) {
                            // A failed single page is only logged; the rest of the document stays
                            // loaded.
                            LogUtil.log("PDF page " + page + " error: " + t.getMessage());
                        }
                    })
                    .load();

        } catch (Exception e) {
            LogUtil.log("displayPdf error: " + e.getMessage());
            // Covers a bad Base64 input or an exception while setting up the viewer.
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.refill_detail_build_recipt_failed), finishDialogClick);
        }
    }

    /**
     * Switch to PDF viewing mode
     */
    private void switchToPdfMode() {
        m_isPdfMode = true;
        // From here on the nav bar's left button acts as back instead of opening the slide view;
        // switchToContentMode restores the other value.
        setNavBarLeftFunc(FUNC_ID_BACK);
    }

    /**
     * Switch back to content viewing mode
     */
    private void switchToContentMode() {
        m_isPdfMode = false;
        m_pdfView.setVisibility(View.GONE);
        m_svContent.setVisibility(View.VISIBLE);

        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);

        // Update button text back to "Get Receipt"
        Button btnRecipt = getView().findViewById(R.id.btnRecipt);
        if (btnRecipt != null) {
            btnRecipt.setText(getString(R.string.refill_detail_recipt));
        }
    }

    // On-click listener for the finish dialog
    private final DialogInterface.OnClickListener finishDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (m_isPdfMode) {
                switchToContentMode();
            }
        }
    };

    /**
     * Share PDF via email
     */
    private void sharePdf() {
        // PDF processing here runs on the thread that handles the click, before any progress
        // dialog is shown. Only the file write and the share launch run on the worker thread.
        TransRecordConfig config = TransRecordConfigManager.getInstance().getTransRecordConfigByType("refill");
        // get data to show
        HashMap<String, Object> hmData = PdfDataMapping.prepareRefillRecord(getActivity(),
                m_carInfo, m_refillData);

        PdfProcessor.PdfProcessResult result = PdfProcessor.processPdfWithData(getActivity(),
                config.getPdfFileName(), config.getConfigFileName(), hmData);

        // Shows the same failure handling as buildRecipt; returning here means no thread is
        // started and no progress dialog is opened.
        if (!result.success || result.pdfData == null) {
            // Handle failure - show error message to user
            String errorMsg = result.errorMessage != null ?
                    result.errorMessage : getString(R.string.refill_detail_build_recipt_failed);
            AlertDialogUtil.showAlertDialog(getActivity(), errorMsg, finishDialogClick);
            return;
        }

        // Encoding and then decoding with NO_WRAP stores the same bytes in m_currentPdfData for
        // the worker thread.
        String pdfBase64 = Base64.encodeToString(result.pdfData, Base64.NO_WRAP);
        if (pdfBase64 == null) {
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.refill_detail_build_recipt_failed), finishDialogClick);
            return;
        }

        m_currentPdfData = Base64.decode(pdfBase64, Base64.NO_WRAP);
        if (m_currentPdfData == null) {
            AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.refill_detail_build_recipt_failed), finishDialogClick);
            return;
        }

        // show progress dialog
        showProgressDlg(getString(R.string.requesting_data));

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    CarInfo carInfo = m_carInfo;

                    // save data to file
                    final String fileName = String.format(Locale.getDefault(), "%s%s.pdf", carInfo.getCarNo(), getString(R.string.refill_detail_recipt_file_name));
                    // The attachment path below is built from getFilesDir and this same name, so
                    // both must stay in step.
                    IOUtil.writeToFile(getActivity(), fileName, m_currentPdfData);

                    // If the fragment has been detached, getActivity is null here and the
                    // resulting exception goes to the catch block below.
                    File attachedFile = new File(getActivity().getFilesDir(), fileName);

                    HomeActivity a = (HomeActivity) getActivity();
                    if (a != null) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // close progress dialog
                                closeProgressDlg();

                                if (attachedFile != null) {
                                    // File.length gives 0 when the file doesn't exist, so this log
                                    // line also shows whether the write produced data.
                                    LogUtil.log("save pdf file " + attachedFile.getAbsolutePath() + " size = " + attachedFile.length());
                                    // launchEmailApp only continues when the file exists and the
                                    // activity is still attached; otherwise nothing is shown after
                                    // the progress dialog closes.
                                    launchEmailApp(attachedFile);

                                } else {
                                    AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.refill_detail_build_recipt_failed), finishDialogClick);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    HomeActivity activity = (HomeActivity)getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // close progress dialog
                                closeProgressDlg();

                                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.refill_detail_build_recipt_failed), finishDialogClick);
                            }
                        });
                    }

                    LogUtil.log("sharePdf error: " + e.getMessage());
                }
            }
        }).start();
    }

    private void launchEmailApp(File attachedFile) {
        if ( attachedFile != null && attachedFile.exists() ) {
            HomeActivity a = (HomeActivity) getActivity();
            if ( a != null ) {
                String authority = a.getPackageName() + ".provider";
                // getUriForFile needs a provider declared with this package-based authority and a
                // path setting that covers the files directory; otherwise it throws.
                Uri attached_uri = FileProvider.getUriForFile(a, authority, new File(attachedFile.getAbsolutePath()));
                LogUtil.log("attached uri = " + attachedFile.getAbsolutePath());

                Intent emailIntent  = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("application/pdf");
                // A single empty address leaves the recipient field blank for the user to fill in.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
                // The file name is used as both the subject and the body text.
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, attachedFile.getName());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, attachedFile.getName());
                emailIntent.putExtra(Intent.EXTRA_STREAM, attached_uri);
                // The read grant lets the app the user picks open the content URI, which points
                // into this app's private files.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A chooser is used so the user picks the target app; any app that accepts the PDF
                // type can receive it.
                startActivity(Intent.createChooser(emailIntent, "Sending email..."));
            }
        }
    }
}
