/*
 * Shows the payment detail for one car as a list of section rows built from a JSON message. It can
 * also build a PDF receipt on a worker thread, show it in the PDF view and offer it through a
 * share chooser. newInstance parses the message and stores it with the PaymentData and the car.
 * onCreateView builds the title from PaymentDate, and initData flattens SectionList into ViewData
 * rows for the adapter, with only the first row of each section carrying its name. The receipt
 * path runs buildRecipt, then PdfProcessor, then a file under the app files directory, then back
 * on the UI thread to load the viewer and start launchEmailApp. The progress dialog shown at the
 * start is closed in the success, failure and exception callbacks that run on the UI thread.
 */
package com.weltero.etc.ui.paymentdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.PaymentData;
import com.weltero.etc.datatype.PdfDataMapping;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentDetailFragment extends BaseFragment
{
    private PDFView m_pdfView = null;
    private StatusHeaderView m_statusHeader   = null;
    private PaymentListViewAdapter m_adapter     = null;
    /**
     * Stays null when the message is empty or is not valid JSON. The list is then empty and the
     * title has no date from the detail.
     */
    private JSONObject m_joPaymentDetail = null;
    private PaymentData m_paymentData = null;
    /**
     * getTitle and buildRecipt call getCarNo on this without a null check, so newInstance needs a
     * non-null car.
     */
    private CarInfo m_carInfo = null;

    /**
     * Rebuilt by initData, with one entry per SectionDataList item across all sections.
     */
    private ArrayList<ViewData> m_alViewData = new ArrayList<ViewData>();

    public static PaymentDetailFragment newInstance(String message, PaymentData paymentData, CarInfo carInfo)
    {
        PaymentDetailFragment fragment = new PaymentDetailFragment();
        fragment.m_carInfo = carInfo;

        // A null or empty message leaves the detail unset. A parse error is printed and swallowed,
        // and the fragment is still returned.
        if (!TextUtils.isEmpty(message))
        {
            try
            {
                JSONObject joObject = new JSONObject(message);
                fragment.setPaymentDetail(joObject, paymentData);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return fragment;
    }

    /**
     * 設定付款明細資料
     * @param joPaymentDetail
     */
    public void setPaymentDetail(JSONObject joPaymentDetail, PaymentData paymentData)
    {
        m_joPaymentDetail = joPaymentDetail;
        m_paymentData = paymentData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView "+getClass().getSimpleName());
        // When the fragment is re-created from saved state, no view is built and initData does not
        // run.
        if(savedInstanceState!=null)  return null;

        View layout = inflater.inflate(R.layout.fragment_payment_detail, container, false);

        //init navigation bar
        initNavBar(layout);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        // getTitle reads m_joPaymentDetail and m_carInfo, so both must be set before the view is
        // created, as newInstance does.
        setNavBarTitle(getTitle());

        initLayout(layout);

        initData();

        return layout;
    }

    private String getTitle()
    {
        String  strPaymentDate = m_joPaymentDetail != null ? m_joPaymentDetail.optString("PaymentDate") : "";
        // The title uses the car passed to newInstance. The resource format takes the date first,
        // then the car number.
        return String.format(Locale.getDefault(),getString(R.string.payment_detail_title) , formatDateMDW(strPaymentDate),m_carInfo.getCarNo());
    }

    private void initLayout(View view)
    {
        m_pdfView = view.findViewById(R.id.pdfView);
        // The viewer starts hidden. buildRecipt later loads the generated file into it.
        m_pdfView.setVisibility(View.INVISIBLE);
        m_statusHeader = new StatusHeaderView(getApplicationContext());
        m_statusHeader.setStatusColorByType(2);
        m_statusHeader.setStatus(getString(R.string.payment_detail_header));

        m_adapter = new PaymentListViewAdapter();
        ListView lv = view.findViewById(R.id.lvContent);
        // The status header is added before setAdapter, which older Android versions require for
        // header views.
        lv.addHeaderView(m_statusHeader);
        lv.setAdapter(m_adapter);

        // This is the receipt button despite the variable name. Its clicks reach the btnRecipt
        // branch of onClick.
        Button btnGantry = view.findViewById(R.id.btnRecipt);
        btnGantry.setOnClickListener(this);
    }

    private void initData()
    {
        // Clearing first keeps a repeated initData from duplicating rows.
        m_alViewData.clear();

        if(m_joPaymentDetail != null)
        {
            JSONArray jaSectionList = m_joPaymentDetail.optJSONArray("SectionList");
            if(jaSectionList != null)
            {
                procData(jaSectionList);
            }
        }

        // Notifies even when there is no detail, so the list settles on zero rows.
        m_adapter.notifyDataSetChanged();
    }

    private void procData(JSONArray jaSaectionList)
    {
        // Example: section A with two entries and section B with one entry give three rows. Row 0
        // is titled A, row 1 has no title, and row 2 is titled B.
        for(int i=0; i<jaSaectionList.length(); i++)
        {
            JSONObject joObject = jaSaectionList.optJSONObject(i);

            String strTitle = joObject.optString("SectionName");

            JSONArray jaList = joObject.optJSONArray("SectionDataList");
            for(int j=0; j<jaList.length(); j++)
            {
                JSONObject joData = jaList.optJSONObject(j);

                ViewData viewDataData = new ViewData();

                if(!TextUtils.isEmpty(strTitle))
                {
                    viewDataData.m_strTitle = strTitle;
                    // Nulling the name after the first entry keeps the section title on that one
                    // row. An empty SectionName gives the section no title row at all.
                    strTitle = null;
                }

                viewDataData.m_strStart = joData.optString("DebitStartDate");
                viewDataData.m_strEnd = joData.optString("DebitEndDate");
                viewDataData.m_strBillNo = joData.optString("BillNumber"); //帳單編號
                viewDataData.m_strProviderName = joData.optString("ProviderName");
                // optInt yields 0 for a missing or non-numeric field. A 0 discount selects the
                // first status text, and a 0 fee hides the fee line in the adapter.
                viewDataData.m_iAmount = joData.optInt("PaymentAmt");;
                viewDataData.m_iDiscount = joData.optInt("OntimeDiscount");
                viewDataData.m_iHandleFee = joData.optInt("HandlingFee");;

                m_alViewData.add(viewDataData);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id==R.id.btnGantry)
        {
        }
        else if (id==R.id.btnRecipt)
        {
            // buildRecipt returns at once. The PDF is made on a background thread, and the result
            // comes back through runOnUiThread.
            buildRecipt();

            FAUtil.logEvent(FAUtil.EVENT_NAME_PAYMENT_DETAIL_BUILD_RECIPT);

        }
        else
        {
            super.onClick(v);
        }
    }

    @Override
    public void onActive() {
        super.onActive();

        // Logs the page view both when the page becomes active and when it is shown again after
        // being hidden.
        FAUtil.logPageView("繳費明細");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden)
        {
            FAUtil.logPageView("繳費明細");
        }
    }

    /**
     * 在背景線程中建立收據
     */
    private void buildRecipt() {
        showProgressDlg(getString(R.string.requesting_data));

        // The "payment" config supplies the PDF template and mapping file names passed to
        // PdfProcessor.
        final TransRecordConfig config = TransRecordConfigManager.getInstance().getTransRecordConfigByType("payment");
        // The record data is gathered on the calling thread before the worker starts, while
        // getActivity still refers to the host.
        final HashMap hmData = PdfDataMapping.preparePaymentRecord(getActivity(), m_carInfo, m_paymentData);

        // 在背景线程中执行 PDF 生成
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no "payment" config exists, the NullPointerException from config is
                    // caught below and ends in the generic failure alert.
                    final PdfProcessor.PdfProcessResult result = PdfProcessor.processPdfWithData(
                            getActivity(),
                            config.getPdfFileName(),
                            config.getConfigFileName(),
                            hmData
                    );
                    // The name is the car number followed by the resource suffix and ".pdf". For
                    // car "ABC-1234" that gives "ABC-1234<suffix>.pdf".
                    String strFileName = String.format(Locale.getDefault(),"%s%s.pdf", m_carInfo.getCarNo(),getString(R.string.payment_detail_recipt_file_name));
                    // 在主线程中处理结果
                    if (result != null && result.success && result.pdfData != null) {
                        IOUtil.writeToFile(getActivity(),strFileName , result.pdfData);
                        // Points at the same name under getFilesDir(). Both the viewer and the
                        // share intent read the file from there.
                        final File file = new File(getActivity().getFilesDir(), strFileName);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDlg();
                                // Loads the receipt starting at page 0, scrolling vertically, with
                                // double-tap zoom on.
                                if (m_pdfView != null) {
                                    m_pdfView.fromFile(file)
                                            .enableSwipe(true)
                                            .swipeHorizontal(false)
                                            .enableDoubletap(true)
                                            .defaultPage(0)
                                            .load();

                                }
                                // Offers the file for sending right after it is loaded into the
                                // viewer.
                                launchEmailApp(file);
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDlg();
                                // Prefers the processor's own error message and falls back to the
                                // generic failure text.
                                String message = (result != null && result.errorMessage != null)
                                        ? result.errorMessage
                                        : getString(R.string.payment_detail_build_recipt_failed);
                                AlertDialogUtil.showAlertDialog(getActivity(),message);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any exception, including one from writing the file, ends in the generic
                    // failure alert while the page still has its activity.
                    LogUtil.log("建立收據失敗: " + e.getMessage());
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDlg();
                            AlertDialogUtil.showAlertDialog(activity,activity.getString(R.string.payment_detail_build_recipt_failed));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 啟動郵件應用程式並附加 PDF 文件
     */
    private void launchEmailApp(File pdfFile) {
        // If the file is missing, nothing happens and no chooser appears.
        if (pdfFile != null && pdfFile.exists()) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            // The authority must match a FileProvider declared for the package name plus
            // ".provider", and the file's folder must be covered by its paths. Otherwise
            // getUriForFile throws IllegalArgumentException.
            if (homeActivity != null) {
                // 獲取 FileProvider URI
                Uri imageFileUri = FileProvider.getUriForFile(
                        homeActivity,
                        homeActivity.getPackageName() + ".provider",
                        pdfFile
                );

                // 建立郵件 Intent
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("application/pdf");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                email.putExtra(Intent.EXTRA_SUBJECT, pdfFile.getName());
                email.putExtra(Intent.EXTRA_TEXT, pdfFile.getName());
                email.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                // Without this grant, the app picked in the chooser could not read the content
                // URI.
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The chooser lists every app that takes ACTION_SEND with a PDF, not only mail
                // apps.
                startActivity(Intent.createChooser(email, "Sending email..."));
            }
        }
    }


    /**
     * Draws one row per ViewData below the status header. getItem and getItemId return the
     * position.
     */
    private class PaymentListViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            if(m_alViewData==null)
                return 0;
            else
                return m_alViewData.size();
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            // Recycles row views: each new row caches its seven child views in a ViewHolder tag
            // for reuse.
            if(convertView==null)
            {
                convertView = View.inflate(getApplicationContext(), R.layout.listview_cell_payment_detail, null);

                viewHolder = new ViewHolder();

                viewHolder.m_tvTitle    = convertView.findViewById(R.id.tvTitle);
                viewHolder.m_ivTitleSep = convertView.findViewById(R.id.ivTitleSep);
                viewHolder.m_tvDate     = convertView.findViewById(R.id.tvDate);
                viewHolder.m_tvAmount   = convertView.findViewById(R.id.tvAmount);
                viewHolder.m_tvStatus   = convertView.findViewById(R.id.tvStatus);
                viewHolder.m_tvBillNo   = convertView.findViewById(R.id.tvBillNo);
                viewHolder.m_tvFee      = convertView.findViewById(R.id.tvFee);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every optional part below sets its visibility in both branches, so a recycled row
            // never keeps the title, provider or fee of an earlier row.
            ViewData viewData = m_alViewData.get(position);

            // 處理標題顯示
            if(!TextUtils.isEmpty(viewData.m_strTitle))
            {
                viewHolder.m_tvTitle.setText(viewData.m_strTitle);
                viewHolder.m_tvTitle.setVisibility(View.VISIBLE);
                viewHolder.m_ivTitleSep.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.m_tvTitle.setVisibility(View.GONE);
                viewHolder.m_ivTitleSep.setVisibility(View.GONE);
            }

            // 設定繳費期間
            String strDate = getDisplayDate(viewData.m_strStart, viewData.m_strEnd);
            // Both dates give "start - end" and a start alone gives just the start. An end date
            // with no start gives an empty string.
            viewHolder.m_tvDate.setText(strDate);

            // 設定金額
            viewHolder.m_tvAmount.setText(viewData.m_iAmount + "");

            // 設定帳單編號
            if (!TextUtils.isEmpty(viewData.m_strBillNo))
            {
                // The bill number, when present, takes the place of the status text in the same
                // TextView.
                String strBillNo = String.format(Locale.getDefault(), getString(R.string.payment_detail_bill_no), viewData.m_strBillNo);
                viewHolder.m_tvBillNo.setText(strBillNo);
            }
            else
            {
                // With no bill number, a discount above 0 shows the second status text. For
                // example, a discount of 10 picks payment_detail_status2 and 0 picks
                // payment_detail_status1.
                String strStatusText = viewData.m_iDiscount > 0 ? getString(R.string.payment_detail_status2) : getString(R.string.payment_detail_status1);
                viewHolder.m_tvBillNo.setText(strStatusText);
            }

            // 設定提供者資訊
            if(!TextUtils.isEmpty(viewData.m_strProviderName))
            {
                // The provider line reuses the status TextView and is hidden when the provider
                // name is empty.
                String strProvider = String.format(Locale.getDefault(),getString(R.string.payment_detail_provider) , viewData.m_strProviderName);
                viewHolder.m_tvStatus.setText(strProvider);
                viewHolder.m_tvStatus.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.m_tvStatus.setVisibility(View.GONE);
            }

            // 設定手續費
            if(viewData.m_iHandleFee > 0)
            {
                // The fee line shows only for a fee above 0. A fee of 15 is formatted into
                // payment_detail_handling_fee, while 0 or a negative fee hides the line.
                String strFee = String.format(Locale.getDefault(),getString(R.string.payment_detail_handling_fee), viewData.m_iHandleFee);
                viewHolder.m_tvFee.setText(strFee);
                viewHolder.m_tvFee.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.m_tvFee.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * 取得顯示用的日期文字</p>
         * 1. 如果起始日期和結束日期都有值，顯示格式為：起始日期 - 結束日期</p>
         * 2. 如果只有起始日期有值，則顯示起始日期。</p>
         * 3. 如果兩者都沒有值，則顯示空字串。
         *
         * @param strStart 起始日期
         * @param strEnd   結束日期
         * @return 顯示用的日期文字
         */
        private String getDisplayDate(String strStart, String strEnd)
        {
            if(!TextUtils.isEmpty(strStart) && !TextUtils.isEmpty(strEnd))
            {
                return String.format(Locale.getDefault(), "%s - %s", formatDateYMD(strStart), formatDateYMD(strEnd));
            }
            else if(!TextUtils.isEmpty(strStart))
            {
                return formatDateYMD(strStart);
            }
            return "";
        }
    }

    /**
     * Holds one list row's values, copied from a SectionDataList entry by procData.
     */
    class ViewData
    {
        /**
         * 標題
         */
        String m_strTitle       = null;

        /**
         * 開始日期
         */
        String m_strStart       = null;

        /**
         * 結束日期
         */
        String m_strEnd         = null;

        /**
         * 帳單號碼
         */
        String m_strBillNo      = null;

        /**
         * 提供者名稱
         */
        String m_strProviderName = null;

        /**
         * 繳費金額
         */
        int    m_iAmount        = 0;

        /**
         * 折扣金額
         */
        int    m_iDiscount      = 0;

        /**
         * 手續費
         */
        int    m_iHandleFee     = 0;
    }

    /**
     * Caches one row's child views so getView can reuse them without findViewById.
     */
    class ViewHolder
    {
        TextView  m_tvTitle     = null;
        ImageView m_ivTitleSep  = null;
        TextView  m_tvDate      = null;
        TextView  m_tvAmount    = null;
        TextView  m_tvStatus    = null;
        TextView  m_tvBillNo    = null;
        TextView  m_tvFee       = null;
    }
    // 轉換日期顯示格式，無法解析時回傳原字串
    private String formatDateYMD(String strData) {
        Calendar calendar = CalendarUtil.stringToCalendar(strData, CalendarUtil.DATE_TYPE_YMD);
        if (calendar != null)
            return CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_YMD_SLASH);
        else
            return strData;
    }
    // 轉換日期並附加星期，無法解析時回傳原字串
    private String formatDateMDW(String strData) {
        Calendar calendar = CalendarUtil.stringToCalendar(strData, CalendarUtil.DATE_TYPE_YMD);
        // For the title, a date in the DATE_TYPE_YMD format becomes month/day followed by the
        // weekday in parentheses.
        if (calendar != null)
            return String.format(Locale.getDefault(), "%s (%s)", CalendarUtil.calendarToString(calendar, CalendarUtil.DATE_TYPE_MD_SLASH), CalendarUtil.calendarToDayOfWeek(calendar));
        else
            return strData;
    }
}
