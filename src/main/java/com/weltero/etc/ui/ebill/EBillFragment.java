/*
 * Shows a password-protected e-bill PDF that arrives as a Base64 string, and lets the user share
 * it as a file. newInstance stores the car number, ID number and content in fields, and each
 * activation calls loadPdf. loadPdf first asks for a password in a dialog, then calls itself again
 * to decode the bytes and hand them to PDFView. Failed loads and a cancelled prompt both pop this
 * fragment from HomeActivity. The share button decodes the content again, writes it to the app's
 * files directory and offers it through an ACTION_SEND chooser using a FileProvider URI.
 */
package com.weltero.etc.ui.ebill;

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

import androidx.core.content.FileProvider;

import com.weltero.etc.R;
import com.weltero.etc.datatype.PdfFileInfo;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.common.CustomPwdInputDialog;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.IOUtil;
import com.weltero.etc.util.LogUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;

public class EBillFragment extends BaseFragment {
    /**
     * m_strPwd stays null until the password dialog supplies a value, and loadPdf uses its
     * emptiness to choose between prompting and rendering.
     */
    private String m_strPdfContent = null, m_strCarNo = null, m_strIDNo = null, m_strPwd = null;
    private PDFView m_pdfView = null;

    /**
     * Both error alerts in loadPdf use this listener, so dismissing an error leaves the screen
     * instead of showing an empty viewer.
     */
    private final DialogInterface.OnClickListener finishDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HomeActivity homeActivity = (HomeActivity)getActivity();
            if (homeActivity != null) {
                homeActivity.popFragment();
            }
        }
    };

    /**
     * Values are stored in fields rather than in an arguments Bundle, so they exist only on the
     * instance built here.
     */
    public static EBillFragment newInstance(String carNo, String idNo, String content) {
        EBillFragment fragment = new EBillFragment();
        fragment.setData(carNo, idNo, content);
        return fragment;
    }

    private void setData(String carNo, String idNo, String content) {
        m_strCarNo = carNo;
        m_strIDNo = idNo;
        m_strPdfContent = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView " + getClass().getSimpleName());

        // When the fragment is being restored, no view is built; fields set through setData are
        // not part of the saved state.
        if (savedInstanceState != null)
            return null;

        View view = inflater.inflate(R.layout.fragment_ebill, container, false);
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_SHOW_SLIDE_VIEW);
        setNavBarTitle(getString(R.string.notification_title));

        initLayout(view);

        return view;
    }

    private void initLayout(View view) {
        m_pdfView = view.findViewById(R.id.pdfView);

        ((Button)view.findViewById(R.id.btnShare)).setOnClickListener(this);
    }

    @Override
    public void onActive() {
        super.onActive();

        // Once a password has been entered, m_strPwd persists, so later activations render again
        // without prompting.
        loadPdf();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnShare) {
            showProgressDlg(getString(R.string.requesting_data));
            // The file is written on the UI thread between showing and closing the progress
            // dialog.
            File sharedFile = savePdf();
            closeProgressDlg();

            // savePdf returns null when writeToFile throws; nothing is shared then, but the
            // analytics event is still logged.
            if (sharedFile != null) {
                sharePdf(sharedFile);
            }

            FAUtil.logEvent(FAUtil.EVENT_NAME_EBILL_SHARE);
        } else {
            super.onClick(view);
        }
    }

    private void loadPdf() {
        // With empty content there is no prompt and no error; the viewer stays blank.
        if (TextUtils.isEmpty(m_strPdfContent))
            return;

        // prompt user to input password
        if (TextUtils.isEmpty(m_strPwd)) {
            // Entering a password stores it and re-enters loadPdf, which now takes the rendering
            // branch; an empty entry leads back to this prompt, and cancelling pops the fragment.
            CustomPwdInputDialog customPwdDialog = new CustomPwdInputDialog(getActivity(), R.style.CustomPwdInputDlg, getString(R.string.ebill_password_hint), new CustomPwdInputDialog.CustomPwdInputCallback() {
                @Override
                public void onInputEntered(String pwd) {
                    m_strPwd = pwd;
                    loadPdf();
                }

                @Override
                public void onInputCancelled() {
                    HomeActivity homeActivity = (HomeActivity)getActivity();
                    if (homeActivity != null) {
                        homeActivity.popFragment();
                    }
                }
            });
            customPwdDialog.show();
        } else {
            showProgressDlg(getString(R.string.requesting_data));

            try {
                // Malformed Base64 makes decode throw, which lands in the catch below and shows
                // the load-failed alert.
                byte[] pdfData = Base64.decode(m_strPdfContent.getBytes(), Base64.NO_WRAP);
                // PDFView loads asynchronously, so the progress dialog is closed in loadComplete
                // or onError rather than after load() returns.
                m_pdfView.fromBytes(pdfData)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                LogUtil.log("load pages = " + nbPages + ",");
                                closeProgressDlg();
                            }
                        })
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {
                                LogUtil.log("onPageChanged = " + page);
                            }
                        })
                        .enableAntialiasing(true)
                        .autoSpacing(true)
                        .pageSnap(false)
                        .pageFling(true)
                        .password(m_strPwd)
                        .defaultPage(0)
                        .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                LogUtil.log("onError " + t.getMessage());
                                closeProgressDlg();
                                // Any error that PDFView reports here is shown with the
                                // incorrect-password text, and the alert's button pops this
                                // fragment.
                                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.ebill_load_pdf_incorrect_pwd), finishDialogClick);
                            }
                        })
                        .onPageError(new OnPageErrorListener() {
                            @Override
                            public void onPageError(int page, Throwable t) {
                                // Errors on single pages are only logged; the rest of the document
                                // stays viewable.
                                LogUtil.log("onPageError " + t.getMessage());
                            }
                        }).load();
            } catch (Exception e) {
                e.printStackTrace();

                closeProgressDlg();
                AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.ebill_load_pdf_failed), finishDialogClick);
            }
        }
    }

    private File savePdf() {
        String strFileName = PdfFileInfo.packPdfFileName(m_strCarNo, m_strIDNo, "EBill");
        byte[] pdfData = Base64.decode(m_strPdfContent, Base64.NO_WRAP);
        File tempFile = null;

        try {
            IOUtil.writeToFile(getActivity(), strFileName, pdfData);
            // The returned File points to the name under getFilesDir(), and sharePdf builds its
            // FileProvider URI from that path.
            tempFile = new File(getActivity().getFilesDir(), strFileName);
            LogUtil.log("save pdf file " + tempFile.getAbsolutePath());

            return tempFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception: tempFile is null if writeToFile threw, otherwise it
        // holds the path assigned before the failure.
        return tempFile;
    }

    private void sharePdf(File file) {
        HomeActivity homeActivity = (HomeActivity)getActivity();

        if (homeActivity != null) {
            // The authority is the package name plus ".provider" and must match a provider
            // declared for the app; getUriForFile throws IllegalArgumentException for a file
            // outside the paths that provider exposes.
            Uri path = FileProvider.getUriForFile(homeActivity, homeActivity.getPackageName() + ".provider", new File(file.getAbsolutePath()));
            LogUtil.log("attached uri = " + file.getAbsolutePath());

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("application/pdf");
            // An empty recipient lets the user fill in the address in the chosen app.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, file.getName());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, file.getName());
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);
            // Without this flag the receiving app could not read the content URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(emailIntent, "Sending email..."));
        }
    }
}
