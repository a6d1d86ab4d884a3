/*
 * Lists e-parking application PDFs with each one's car number and bank name, lets the user pick
 * one, and on Next tries to hand that PDF to an email app addressed to the row's bank. Rows live
 * in m_alViewData as ViewData pairs of a PdfFileInfo and a BankInfo that starts null. Binding a
 * row that has no bank info calls reqBankInfo. The WS_CMD_QUERY_BANK_INFO_BY_BANK_ID reply in
 * onDataRecovery then attaches the BankInfo to every row with that bank ID and redraws the list.
 * The selected index m_iSelIdx is shared by the adapter, renameAttachment and launchEmailApp, and
 * each of them bounds-checks it before indexing the list.
 */
package com.weltero.etc.ui.eparking;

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

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.weltero.etc.R;
import com.weltero.etc.datatype.BankInfo;
import com.weltero.etc.datatype.CarInfo;
import com.weltero.etc.datatype.PdfFileInfo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.manager.CarInfoManager;
import com.weltero.etc.manager.LoginManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class EParkingApplyResendFragment extends BaseFragment
{
    /**
     * Argument key for the navigation-bar title; EParkingApplyStep1Fragment passes its own title
     * under it, and getTitle falls back to a string resource when it is absent.
     */
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";

    /**
     * Created in initLayout; onActive and onDataRecovery call notifyDataSetChanged on it, so they
     * depend on onCreateView having built the layout.
     */
    private ContentListViewAdapter m_adapter = null;

    /**
     * One entry per list row, index-aligned with adapter positions.
     */
    private ArrayList<ViewData> m_alViewData = new ArrayList<>();
    /**
     * Highlighted row, starting at the first; written by a card tap and read on Next, where a
     * value outside 0..size-1, such as 0 on an empty list, makes renameAttachment and
     * launchEmailApp return without acting.
     */
    private int m_iSelIdx = 0;
    private String m_strTitle = null;

    /**
     * Row model; m_bankInfo stays null until a bank-info reply with a matching bank ID arrives,
     * and getView treats null as "request still needed".
     */
    class ViewData
    {
        PdfFileInfo m_pdfFileInfo = null;
        BankInfo    m_bankInfo = null;

        public ViewData(PdfFileInfo pdfFileInfo)
        {
            m_pdfFileInfo = pdfFileInfo;
        }

        public void setBankInfo(BankInfo bankInfo)
        {
            m_bankInfo = bankInfo;
        }

        public PdfFileInfo getPdfFileInfo()
        {
            return m_pdfFileInfo;
        }

        public BankInfo getBankInfo()
        {
            return m_bankInfo;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + getClass().getSimpleName());
        // A restored instance builds no view, so initLayout never runs and m_adapter stays null.
        if (savedInstanceState != null)
        {
            return null;
        }

        m_strTitle = getTitle();

        View view = inflater.inflate(R.layout.fragment_eparking_apply_resend, container, false);
        initNavBar(view);
        setNavBarTitle(m_strTitle);
        setNavBarLeftFunc(FUNC_ID_BACK);
        initLayout(view);

        return view;
    }

    private void initLayout(View root)
    {
        // ---------------------------------------------------------------------------------
        // init button
        // ---------------------------------------------------------------------------------
        Button btnNext = root.findViewById(R.id.btnNext);
        // The click reaches onClick below, which handles btnNext itself and passes any other id to
        // BaseFragment.
        btnNext.setOnClickListener(this);

        // ---------------------------------------------------------------------------------
        // init listview
        // ---------------------------------------------------------------------------------
        m_adapter = new ContentListViewAdapter();

        ListView lvContent = root.findViewById(R.id.lvContent);
        lvContent.setAdapter(m_adapter);
    }

    /**
     * Example: a BUNDLE_KEY_TITLE argument set to "" still yields the default resource title,
     * because TextUtils.isEmpty treats null and empty alike.
     */
    private String getTitle()
    {
        String strTitle  = null;
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            strTitle = arguments.getString(BUNDLE_KEY_TITLE, null);
        }

        if (TextUtils.isEmpty(strTitle) == true)
        {
            strTitle = getString(R.string.eparking_apply_resend_title);
        }

        return strTitle;
    }

    @Override
    public void onActive()
    {
        super.onActive();

        FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9078\u64c7\u6b32\u958b\u901a\u8eca\u8f1b");

        // Redraws every row so the selection mark and any bank names filled in while the fragment
        // was inactive are shown.
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean bHidden)
    {
        super.onHiddenChanged(bHidden);

        // The page view is logged only when the fragment becomes visible again, not when it is
        // hidden.
        if (bHidden == false)
        {
            FAUtil.logPageView("eTag\u667a\u6167\u505c\u8eca\u670d\u52d9\u7533\u8acb_\u9078\u64c7\u6b32\u958b\u901a\u8eca\u8f1b");
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The progress dialog opens and closes around renameAttachment on the same thread. The
        // email app starts only when a File comes back, but the analytics event is logged on every
        // tap.
        if (id == R.id.btnNext)
        {
            // ---------------------------------------------------------------------------------
            // 1) show progress dialog
            // ---------------------------------------------------------------------------------
            showProgressDlg(getString(R.string.requesting_data));

            // ---------------------------------------------------------------------------------
            // 2) prepare attachment
            // ---------------------------------------------------------------------------------
            File attachment = renameAttachment();

            // ---------------------------------------------------------------------------------
            // 3) close progress dialog
            // ---------------------------------------------------------------------------------
            closeProgressDlg();

            // ---------------------------------------------------------------------------------
            // 4) launch email app
            // ---------------------------------------------------------------------------------
            if (attachment != null)
            {
                launchEmailApp(attachment);
            }

            // ---------------------------------------------------------------------------------
            // 5) firebase
            // ---------------------------------------------------------------------------------
            FAUtil.logEvent(FAUtil.EVENT_NAME_EPK_RESEND_EMAIL);
            return;
        }
        // Ids not handled here, such as the navigation-bar button, go to the base class.
        super.onClick(v);
    }

    /**
     * Returns null when the selection is out of range, the row lacks bank or PDF info, the
     * activity is gone, or the bank has no email title. An exception while opening the PDF is
     * printed and also gives null.
     */
    private File renameAttachment()
    {
        if ((m_iSelIdx < 0) || (m_iSelIdx >= m_alViewData.size()))
        {
            return null;
        }

        ViewData viewData = m_alViewData.get(m_iSelIdx);
        BankInfo bankInfo = viewData.getBankInfo();
        PdfFileInfo pdfInfo = viewData.getPdfFileInfo();
        HomeActivity activity = (HomeActivity) getActivity();

        if ((bankInfo == null) || (pdfInfo == null) || (activity == null))
        {
            return null;
        }

        String strEmailTitle = bankInfo.getEmailTitle();
        if (TextUtils.isEmpty(strEmailTitle) == true)
        {
            return null;
        }

        try
        {
            File fileOriginal = new File(pdfInfo.getFilePath());
            // The name is the bank's email title plus ".pdf". Every "/" is removed so the title
            // cannot act as a path separator; for example, a title "A/B" gives "AB.pdf".
            String strNewName = String.format(Locale.getDefault(), "%s%s", strEmailTitle, ".pdf");
            strNewName = strNewName.replace("/", "");

            // Opening the stream throws FileNotFoundException if the PDF path cannot be read,
            // which sends control to the catch block.
            FileInputStream inputStream = new FileInputStream(fileOriginal);
            inputStream.close();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an ACTION_SEND intent for the selected row's bank: the recipient is the bank email,
     * the subject is its email title, the body is empty and the PDF is attached as a content URI.
     * It repeats the index and bank checks because it reads m_alViewData on its own.
     */
    private void launchEmailApp(File attachment)
    {
        if ((m_iSelIdx < 0) || (m_iSelIdx >= m_alViewData.size()))
        {
            return;
        }

        ViewData viewData = m_alViewData.get(m_iSelIdx);
        BankInfo bankInfo = viewData.getBankInfo();
        HomeActivity activity = (HomeActivity) getActivity();

        if ((activity == null) || (bankInfo == null))
        {
            return;
        }

        // getUriForFile throws IllegalArgumentException unless the authority, package name plus
        // ".provider", matches a provider declared by the app and the file lies under a path that
        // provider shares.
        Uri attachmentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(attachment.getAbsolutePath()));
        LogUtil.log("attached uri = " + attachment.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{bankInfo.getEmail()} );
        intent.putExtra(Intent.EXTRA_SUBJECT, bankInfo.getEmailTitle());
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        // Without this flag the receiving app could not open the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent,"Sending email..."));
    }

    /**
     * Chooses credentials for the bank-info query. A logged-in user whose car is linked sends the
     * account's smart token and account ID; anyone else sends the car's own request token with an
     * empty email ID. The car is looked up from the row's car number and ID number.
     */
    private void reqBankInfo(String strCarNo, String strIDNo, String strBankID)
    {
        CarInfo carInfo = CarInfoManager.getInstance().getCarInfo(strCarNo, strIDNo);

        String strToken    = null;
        String strEmailID  = "";
        if ((LoginManager.getInstance().isUserLogin() == true) && (carInfo.isLink() == true))
        {
            strToken   = LoginManager.getInstance().getUserSmartToken();
            strEmailID = LoginManager.getInstance().getUserAccountID();
        }
        else
        {
            strToken = carInfo.getReqToken();
        }

        reqSendQueryBankInfoByBankID(strToken, strEmailID, strBankID);
    }

    /**
     * getItem returns the position itself rather than row data, so every reader indexes
     * m_alViewData directly.
     */
    private class ContentListViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return (m_alViewData == null) ? 0 : m_alViewData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;
            ViewHolder viewHolder;
            // Recycled cells reuse the ViewHolder stored in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null)
            {
                view = View.inflate(getActivity(), R.layout.listview_cell_eparking_apply_resend, null);
                viewHolder = new ViewHolder();
                viewHolder.m_cvRoot    = view.findViewById(R.id.cvContent);
                viewHolder.m_tvCarNo   = view.findViewById(R.id.tvCarNo);
                viewHolder.m_tvBankName = view.findViewById(R.id.tvBankName);
                viewHolder.m_ivSelect  = view.findViewById(R.id.ivSelect);

                view.setTag(viewHolder);
            }
            else
            {
                view  = convertView;
                viewHolder = (ViewHolder)view.getTag();
            }

            // The listener is set on every bind so that a recycled cell selects its current
            // position rather than the one it was first built for.
            viewHolder.m_cvRoot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_iSelIdx = position;
                    m_adapter.notifyDataSetChanged();
                }
            });

            ViewData    viewData    = m_alViewData.get(position);
            PdfFileInfo pdfFileInfo = viewData.getPdfFileInfo();
            BankInfo    bankInfo    = viewData.getBankInfo();

            viewHolder.m_tvCarNo.setText(pdfFileInfo.getCarNo());

            // Cleared first so a recycled cell does not keep the previous row's bank name while
            // this row's request is pending.
            viewHolder.m_tvBankName.setText("");
            if (bankInfo == null)
            {
                // Every bind of a row still lacking bank info sends a query; once the reply sets
                // the BankInfo, later binds show the name instead.
                reqBankInfo(pdfFileInfo.getCarNo(), pdfFileInfo.getIDNo(), pdfFileInfo.getBankID());
            }
            else
            {
                viewHolder.m_tvBankName.setText(bankInfo.getBankName());
            }

            if (m_iSelIdx == position)
            {
                viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_select);
            }
            else
            {
                viewHolder.m_ivSelect.setImageResource(R.drawable.ic_card_deselect);
            }

            return view;
        }
    }

    class ViewHolder
    {
        CardView m_cvRoot    = null;
        TextView m_tvCarNo   = null;
        TextView m_tvBankName = null;
        ImageView m_ivSelect = null;
    }

    /**
     * Runs only after BaseFragment accepts the reply, and returns false only when the base does. A
     * RtCode other than "0000" shows RtMsg in an alert and stops processing.
     */
    @Override
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        if (super.onDataRecovery(recoveryData) == false)
        {
            return false;
        }

        // --------------------------------------------------------------------------------------------------------------------
        // error handling
        // --------------------------------------------------------------------------------------------------------------------
        if (recoveryData.m_strCmd.compareToIgnoreCase("WS_CMD_QUERY_BANK_INFO_BY_BANK_ID") == 0)
        {
            String strRtCode = recoveryData.m_jsonData.optString("RtCode");
            String strRtMsg  = recoveryData.m_jsonData.optString("RtMsg");

            if (strRtCode.compareToIgnoreCase("0000") != 0)
            {
                LogUtil.log(strRtMsg);
                showAlertDialog(strRtMsg);
                return true;
            }

            JSONObject jsonContent = recoveryData.m_jsonData.optJSONObject("Content");
            if (jsonContent != null)
            {
                BankInfo bankInfo = new BankInfo(jsonContent);

                // One BankInfo object is shared by all rows whose PDF bank ID matches
                // case-insensitively, so two cars at the same bank are both filled by a single
                // reply.
                for ( int i = 0 ; i < m_alViewData.size() ; i++ )
                {
                    ViewData v = m_alViewData.get(i);
                    String id = v.getPdfFileInfo().getBankID();
                    if ( id.compareToIgnoreCase(bankInfo.getBankID()) == 0 )
                    {
                        v.setBankInfo(bankInfo);
                    }
                }

                m_adapter.notifyDataSetChanged();
            }
        }
        return true;
    }
}
