/*
 * Shows a camera preview, scans it for a QR code and hands the first non-empty decoded text to a
 * callback. newInstance stores the callback and title, and onCreateView builds the nav bar and
 * registers the fragment as the preview surface's holder callback. The surface callbacks keep a
 * ready flag, and initCamera (reached from onActive, onHiddenChanged or onDoDelayAction) builds
 * the detector and camera source only once that flag is set; until then it schedules a delayed
 * message on the inherited handler. Detections flow into procScanResult, which latches a busy flag
 * and then, on the UI thread, pops this screen before calling the callback. Hiding the screen
 * stops and releases the camera.
 */
package com.weltero.etc.ui.utaggo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltero.etc.R;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.AlertDialogUtil;
import com.weltero.etc.util.FAUtil;
import com.weltero.etc.util.ImageUtil;
import com.weltero.etc.util.LogUtil;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class UpgradeGoStep2ScanFragment extends BaseFragment implements SurfaceHolder.Callback
{
    /**
     * Callback and title are kept in fields rather than in an arguments bundle, and either may be
     * null.
     */
    public static UpgradeGoStep2ScanFragment newInstance(UpgradeGoStep2ScanCallback callback, String strTitle)
    {
        UpgradeGoStep2ScanFragment fragment = new UpgradeGoStep2ScanFragment();
        fragment.setCallback(callback);
        fragment.setTitle(strTitle);
        return fragment;
    }

    public void setCallback(UpgradeGoStep2ScanCallback callback)
    {
        m_callback = callback;
    }

    /**
     * A null or empty title falls back to the default title string when the view is built.
     */
    public void setTitle(String strTitle)
    {
        m_strTitle = strTitle;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        LogUtil.log("onCreateView " + this.getClass().getSimpleName());
        if ( savedInstanceState != null )
            return null;

        View view = layoutInflater.inflate(R.layout.fragment_upgrade_go_step2_scan, viewGroup, false);
        if ( TextUtils.isEmpty(m_strTitle))
            m_strTitle = getString(R.string.upgrade_go_step2_scan_title);
        initNavBar(view);
        setNavBarLeftFunc(FUNC_ID_BACK);
        setNavBarTitle(m_strTitle);

        initLayout(view);

        return view;
    }

    @Override
    public void onActive()
    {
        super.onActive();

        HomeActivity activity = (HomeActivity)getActivity();
        if ( activity != null )
        {
            // The camera starts here only when the activity's checkPermission returns false for
            // the camera array and the camera permission is already granted.
            if ( !activity.checkPermission(PERMISSION_STRING) )
            {
                if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
                    initCamera();
            }
        }

        FAUtil.logPageView("註冊uTagGO_掃描推薦碼");
    }

    @Override
    public void onDoDelayAction()
    {
        // Re-enters initCamera, which either builds the camera source or schedules another 200 ms
        // delayed message while the surface is still not ready.
        initCamera();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if ( !hidden )
        {
            // Coming back into view restarts the camera, because hiding released it; without the
            // camera permission the screen removes itself instead.
            if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
                initCamera();
            else
            {
                HomeActivity activity = (HomeActivity)getActivity();
                // Posted: this runs inside the transaction that shows the screen again.
                if ( activity != null )
                    m_handler.post(activity::popFragment);
            }

            FAUtil.logPageView("註冊uTagGO_掃描推薦碼");
        }
        else
        {
            // Hidden: stop and release the source and clear the field, so the next initCamera
            // builds a fresh one.
            if ( m_cameraSource != null )
            {
                m_cameraSource.stop();
                m_cameraSource.release();
                m_cameraSource = null;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
    }

    public interface UpgradeGoStep2ScanCallback
    {
        void onQRCodeScanResult(String strResult);
    }

    private static final String[] PERMISSION_STRING = { Manifest.permission.CAMERA };
    private String m_strTitle;

    private UpgradeGoStep2ScanCallback m_callback;

    private SurfaceView m_surfaceView;
    private CameraSource m_cameraSource;
    /**
     * Set by surfaceChanged and cleared by surfaceDestroyed; initCamera waits on it because both
     * the preview size and start need a laid-out, created surface.
     */
    private boolean m_bSurfaceViewReady;
    /**
     * Latch for procScanResult: once a scan is accepted, later detections are dropped until
     * initCamera clears it.
     */
    private boolean m_bInProcess;

    public UpgradeGoStep2ScanFragment()
    {
        m_callback = null;
        m_strTitle = null;

        m_surfaceView = null;
        m_cameraSource = null;
        m_bSurfaceViewReady = false;
        m_bInProcess = false;
    }

    private void initLayout(View view)
    {
        m_surfaceView = view.findViewById(R.id.qrdecoderview);
        // Registering here is what lets surfaceChanged and surfaceDestroyed drive the ready flag.
        m_surfaceView.getHolder().addCallback(this);
        ImageUtil.scaleView(m_surfaceView, 0, 1.0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        m_bSurfaceViewReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        m_bSurfaceViewReady = false;
    }

    private void initCamera()
    {
        // If the surface is not ready, nothing is built and message 1 is posted with a 200 ms
        // delay; once ready, the source is built and the scan latch is reset so a new scan can be
        // accepted.
        if ( m_bSurfaceViewReady )
        {
            createCameraSource();
            m_bInProcess = false;
        }
        else
            m_handler.sendEmptyMessageDelayed(1, 200);
    }

    private void createCameraSource()
    {
        // Only QR_CODE is decoded, and each batch of results is passed to procScanResult.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getActivity()).setBarcodeFormats(Barcode.QR_CODE).build();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>()
        {
            @Override
            public void release()
            {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections)
            {
                procScanResult(detections);
            }
        });

        // The requested preview size is the surface view's current pixel size, which is why the
        // surface must be ready first.
        m_cameraSource = new CameraSource.Builder(getActivity(), barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(m_surfaceView.getWidth(), m_surfaceView.getHeight())
                .build();

        try
        {
            // Permission is checked again right before start; if it is missing, the source is
            // built but never started. Any exception from start is only printed.
            if ( ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
                m_cameraSource.start(m_surfaceView.getHolder());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * synchronized plus the m_bInProcess latch mean only the first batch holding at least one
     * barcode is handled; empty batches leave the latch open. Only index 0 of the SparseArray is
     * read, so with several codes in view just one is used.
     */
    private synchronized void procScanResult(Detector.Detections<Barcode> detections)
    {
        if ( m_bInProcess )
            return;

        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
        if ( barcodes.size() == 0 )
            return;

        m_bInProcess = true;
        final String strData = barcodes.valueAt(0).rawValue;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty raw value shows the failure dialog with finishClick as its handler; the
                // latch stays set, so no further scan is taken until initCamera runs again.
                if ( TextUtils.isEmpty(strData) )
                {
                    AlertDialogUtil.showAlertDialog(getActivity(), getString(R.string.upgrade_go_step2_scan_failed), finishClick);
                    return;
                }

                LogUtil.log("data = " + strData);
                // The screen is popped before the callback is called, and the callback is skipped
                // when it is null.
                HomeActivity activity = (HomeActivity)getActivity();
                if ( activity != null )
                    activity.popFragment();
                if ( m_callback != null )
                    m_callback.onQRCodeScanResult(strData);
            }
        });
    }
}
