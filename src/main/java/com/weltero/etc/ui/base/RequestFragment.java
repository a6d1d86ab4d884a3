/*
 * Base fragment that runs remote requests on background threads and counts how many are still
 * outstanding, so it can show and hide a loading indicator. Each req method raises either a
 * blocking or a non-blocking counter. Most blocking calls also open one shared, non-cancelable
 * progress dialog. A new thread then calls a JniUtil native function (HttpUtil for one call),
 * passing the application context. The returned string is parsed by constructJsonObj and handed,
 * still on the worker thread, to doDataRecovery along with a command string, the blocking flag and
 * an optional pass-through object. Subclasses override doDataRecovery to use results, and call
 * onDataRecovery or onDataRecoveryOnPaused with a RecoveryData whose m_bBlocking matches that
 * flag, which lowers the counters and closes the indicator.
 */
package com.weltero.etc.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CarAndIDNo;
import com.weltero.etc.datatype.RecoveryData;
import com.weltero.etc.datatype.ReqCardIDData;
import com.weltero.etc.ui.home.HomeActivity;
import com.weltero.etc.util.HttpUtil;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.LogUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestFragment extends Fragment
{
    /**
     * Number of blocking requests started and not yet balanced by onDataRecovery or
     * onDataRecoveryOnPaused. onDataRecovery closes the progress dialog only when this count
     * reaches exactly zero. It is protected, so subclasses can read or adjust it.
     */
    protected int m_iBlockingReqCnt = 0;
    /**
     * Counterpart of the blocking count for requests that do not open the dialog. When
     * onDataRecovery brings it to exactly zero, the navigation-bar spinner is hidden.
     */
    protected int m_iNonBlockingReqCnt = 0;
    /**
     * Navigation-bar spinner found by initNavBar. It stays null until initNavBar runs, and until
     * then showProgressBar and closeProgressBar do nothing.
     */
    private ProgressBar m_pbar = null;
    /**
     * At most one dialog exists at a time. showProgressDlg creates it only while this is null, and
     * closeProgressDlg sets it back to null.
     */
    private ProgressDialog m_progressDlg = null;

    /**
     * Must receive a view whose layout contains R.id.pbar. Otherwise findViewById returns null and
     * the following setVisibility throws NullPointerException. The spinner starts INVISIBLE rather
     * than GONE, so it keeps its space in the bar and showing it later does not shift the layout.
     */
    protected void initNavBar(View view)
    {
        m_pbar = (ProgressBar) view.findViewById(R.id.pbar);
        m_pbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the spinner visible. It is a no-op before initNavBar has run. As a view call, it
     * belongs on the UI thread.
     */
    protected void showProgressBar()
    {
        if (m_pbar == null)
        {
            return;
        }

        m_pbar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner while keeping its layout space. It is a no-op before initNavBar has run.
     */
    protected void closeProgressBar()
    {
        if (m_pbar == null)
        {
            return;
        }

        m_pbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the dialog only when none exists, so concurrent blocking requests share one dialog
     * and a later strMsg is ignored until closeProgressDlg clears the field. The host activity
     * must be a HomeActivity, or the cast throws ClassCastException. When the fragment has no
     * activity, nothing is shown and the field stays null.
     */
    protected void showProgressDlg(String strMsg)
    {
        if(m_progressDlg == null)
        {
            HomeActivity homeActivity = (HomeActivity)getActivity();
            if(homeActivity != null)
            {
                // ProgressDialog.show builds and displays the dialog in one step; the empty string
                // is its title.
                m_progressDlg = ProgressDialog.show(homeActivity, "", strMsg);
                // Non-cancelable, so the back key and outside taps cannot hide it. It disappears
                // only through closeProgressDlg.
                m_progressDlg.setCancelable(false);
            }
        }
    }

    /**
     * Does nothing when no dialog has been created. Otherwise it dismisses the dialog if it is on
     * screen and always forgets it.
     */
    protected void closeProgressDlg()
    {
        if(m_progressDlg != null)
        {
            if(m_progressDlg.isShowing())
            {
                // dismiss can throw if the dialog's window is already gone, for example after the
                // host activity has finished. The exception is printed and cleanup continues.
                try
                {
                    m_progressDlg.dismiss();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // Cleared whether or not the dialog was still showing, so the next showProgressDlg
            // builds a fresh dialog instead of reusing a dismissed one.
            m_progressDlg = null;
        }
    }

    // Called from the worker thread with the response; subclasses handle it.
    protected void doDataRecovery(String strCmd, JSONObject jsonObj, boolean bBlocking,Object obj)
    {

    }

    /**
     * Balances one finished request. It decrements the counter chosen by recoveryData.m_bBlocking
     * and hides the matching indicator only when that counter reaches zero. Example: two blocking
     * requests raise the count to 2; the first result leaves 1 and the dialog stays, and the
     * second brings it to 0 and closes the dialog. recoveryData must be non-null. The method
     * returns true in every case, and because it touches views it belongs on the UI thread.
     */
    protected boolean onDataRecovery(RecoveryData recoveryData)
    {
        if(recoveryData.m_bBlocking)
        {
            m_iBlockingReqCnt--;

            // Compared with zero exactly, so only the call that empties the count closes the
            // dialog. Earlier results leave it open for the requests still running.
            if(m_iBlockingReqCnt == 0)
            {
                closeProgressDlg();
            }
        }
        else
        {
            m_iNonBlockingReqCnt--;

            // Same rule for non-blocking work: the spinner stays until the last outstanding
            // non-blocking result is counted.
            if(m_iNonBlockingReqCnt == 0)
            {
               closeProgressBar();
            }
        }

        return true;
    }

    /**
     * Cleanup path that, unlike onDataRecovery, closes the indicator at once instead of waiting
     * for the counter to reach zero. Other requests of the same kind that are still running
     * therefore lose their indicator too. With recoveryData, the counter named by its m_bBlocking
     * flag is also decremented. With null, no counter changes and bConnTimeout alone picks the
     * dialog (true) or the spinner (false).
     */
    protected void onDataRecoveryOnPaused(RecoveryData recoveryData, boolean bConnTimeout)
    {
        // Logged on every call, whether or not request data was supplied.
        LogUtil.log("onConnTimeout " + bConnTimeout);
        if(recoveryData != null)
        {
            if(recoveryData.m_bBlocking)
            {
                // Only one blocking request is accounted for, yet the dialog closes right away
                // regardless of the remaining count.
                m_iBlockingReqCnt--;
                closeProgressDlg();
            }
            else
            {
                m_iNonBlockingReqCnt--;
                closeProgressBar();
            }
        }
        else
        {
            // With no request data, the timeout flag is the only input deciding which indicator to
            // close.
            if(bConnTimeout)
            {
                closeProgressDlg();
            }
            else
            {
                closeProgressBar();
            }
        }
    }

    /**
     * Turns a native result string into a JSONObject. If the JSONObject constructor throws for any
     * reason, the trace is printed and null is returned. doDataRecovery can therefore receive null
     * for an unparseable result, and overrides have to check for it before reading fields.
     */
    private JSONObject constructJsonObj(String strJson)
    {
        JSONObject jsonObj = null;

        try
        {
            jsonObj = new JSONObject(strJson);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return jsonObj;
    }

    /**
     * True only when the fragment has a host activity and isAdded reports it attached. Either
     * condition alone returns false.
     */
    protected boolean isFragmentAttached()
    {
        Activity activity = getActivity();
        return activity != null && isAdded();
    }

    /**
     * Returns the host's application context, or null when the fragment is detached. Request
     * methods hand this, not the activity, to their worker threads, so a request still running
     * does not keep the activity referenced. A null return makes them skip starting the thread.
     */
    protected Context getApplicationContext()
    {
        Activity activity = getActivity();
        return (activity != null && isAdded()) ? activity.getApplicationContext() : null;
    }

    /**
     * The only request that fetches through HttpUtil instead of a native call, and the only one
     * with no context check. getString therefore needs the fragment attached when this is called.
     * The response body is parsed as a JSON array and wrapped under the key Content. Example: a
     * body holding a two-element array arrives in doDataRecovery as an object whose Content is
     * that array. An empty body, a fetch error or a non-array body arrives as an empty object,
     * never null.
     */
    protected void reqPromoteDialogInfo(final String strCmd, final String strURL)
    {
        // Counted as blocking, matching the true passed to doDataRecovery from the finally block.
        m_iBlockingReqCnt++;
        showProgressDlg(getString(R.string.requesting_data));
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Created before the fetch so the finally block always has an object to deliver,
                // even when getData or the array parse throws.
                JSONObject jsonObj = new JSONObject();

                try
                {
                    String strResult = HttpUtil.getData(strURL);
                    // TextUtils.isEmpty treats both null and an empty string as empty. In those
                    // cases the Content key is left absent.
                    if(!TextUtils.isEmpty(strResult))
                    {
                        // new JSONArray throws for a body that is not an array. The catch below
                        // swallows that, so Content is simply missing.
                        jsonObj.put("Content", new JSONArray(strResult));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Placed in finally, so a started thread reports back once even after an
                    // exception, letting the blocking count be lowered.
                    doDataRecovery(strCmd, jsonObj, true, null);
                }
            }
        }).start();
    }

    /**
     * Login with account, password, client id and a check code together with its strCheckCodeSN
     * companion. Most blocking requests below follow this pattern: raise the blocking count, and
     * only if a context exists, show the dialog and start a thread. That thread makes the native
     * call and reports under a fixed command string with blocking true and no extra object.
     */
    protected void reqSmartIDLogin(final String strAccount, final String strPwd, final String strClientID,
                                   final String strCheckCode, final String strCheckCodeSN)
    {
        // Counted before the context check. The requests near the end of the file count only after
        // a context is confirmed.
        m_iBlockingReqCnt++;
        // Final so the anonymous Thread can capture it. It is the application context, not the
        // activity.
        final Context context = getApplicationContext();
        if(context != null)
        {
            // Reached only after a non-null context, which implies the fragment is attached, as
            // getString requires.
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    // Runs off the UI thread. The native call returns only once it has a result
                    // string, so this worker waits for the whole exchange.
                    String strResult = JniUtil.native_sendSmartIDLogin(context, strAccount, strPwd, strClientID,
                            strCheckCode, strCheckCodeSN);
                    // The parsed object may be null. The command string is what lets the
                    // subclass's doDataRecovery tell this response apart from other requests.
                    doDataRecovery("WS_CMD_SMART_ID_LOGIN", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Login using an existing smart token and account id instead of a password. It uses the same
     * blocking flow and is reported as WS_CMD_SMART_TOKEN_LOGIN.
     */
    protected void reqSmartTokenLogin(final String strSmartToken, final String strAccountID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendSmartIDAutoLogin(context, strSmartToken, strAccountID);
                    doDataRecovery("WS_CMD_SMART_TOKEN_LOGIN", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Needs nothing beyond the context. It runs one blocking call whose parsed result reaches
     * doDataRecovery as WS_CMD_QUERY_CHECK_CODE.
     */
    protected void reqQueryCheckCode()
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCheckCode(context);
                    doDataRecovery("WS_CMD_QUERY_CHECK_CODE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends account id, ID number and the check code pair in a single blocking call. The command
     * string names the whole combined check.
     */
    protected void reqCheckSmartAccountAndCheckCode(final String strAccountID, final String strIDNo, final String strCheckCode,
                                                    final String strCheckCodeSN)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendCheckSmartAccountAndCheckCode(context, strAccountID, strIDNo,
                            strCheckCode, strCheckCodeSN);
                    doDataRecovery("WS_CMD_CHECK_SMART_ACCOUNT_AND_CHECK_CODE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Registration request. It forwards account, password, name, phone, email and ID number in
     * that order, plus the bRecvInfo flag unchanged as a boolean.
     */
    protected void reqApplySmartID(final String strAccountID, final String strPwd, final String strName,
                                   final String strPhone, final String strEmail, final String strIDNo, final boolean bRecvInfo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendApplySmartID(context, strAccountID, strPwd, strName, strPhone,
                            strEmail, strIDNo, bRecvInfo);
                    doDataRecovery("WS_CMD_APPLY_SMART_ID", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Needs only the account id. It is reported blocking as WS_CMD_RESEND_SMART_ID_VERIFY_MAIL
     * with no pass-through object.
     */
    protected void reqResendSmartIDVerifyMail(final String strAccountID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendResendSmartIDVerifyMail(context, strAccountID);
                    doDataRecovery("WS_CMD_RESEND_SMART_ID_VERIFY_MAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends the account id with the new address in one call. The subclass receives a single result
     * under its own command string, not separate update and resend results.
     */
    protected void reqUpdateMailAndResendSmartIDVerifyMail(final String strAccountID, final String strNewEmail)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateMailAndResendSmartIDVerifyMail(context, strAccountID, strNewEmail);
                    doDataRecovery("WS_CMD_UPDATE_MAIL_AND_RESEND_SMART_ID_VERIFY_MAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Looks up by ID number alone. No token or account is sent.
     */
    protected void reqForgotAccountMailByID(final String strIDNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendForgotAccountMailByID(context, strIDNo);
                    doDataRecovery("WS_CMD_SEND_FORGOT_ACCOUNT_MAIL_BY_ID", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends account id and phone together in one blocking call.
     */
    protected void reqForgotPwdMailByAccountAndPhone(final String strAccountID, final String strPhone)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendForgotPwdMailByAccountAndPhone(context, strAccountID, strPhone);
                    doDataRecovery("WS_CMD_SEND_FORGOT_PWD_MAIL_BY_ACCOUNT_AND_PHONE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Profile update authenticated by the smart token. The profile fields and bRecvInfo are
     * forwarded unchanged.
     */
    protected void reqUpdateSmartIDInfo(final String strSmartToken, final String strAccountID, final String strName,
                                        final String strPhone, final String strEmail, final boolean bRecvInfo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateSmartIDInfo(context, strSmartToken, strAccountID, strName,
                            strPhone, strEmail, bRecvInfo);
                    doDataRecovery("WS_CMD_UPDATE_SMART_ID_INFO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends the same profile fields as reqUpdateSmartIDInfo plus the old and new passwords, all in
     * one call. It reports under WS_CMD_UPDATE_SMART_ID_PWD so handlers can tell the two updates
     * apart.
     */
    protected void reqUpdateSmartIDPwd(final String strSmartToken, final String strAccountID, final String strName,
                                       final String strPhone, final String strEmail, final boolean bRecvInfo,
                                       final String strOldPwd, final String strNewPwd)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateSmartIDPwd(context, strSmartToken, strAccountID, strName, strPhone,
                            strEmail, bRecvInfo, strOldPwd, strNewPwd);
                    doDataRecovery("WS_CMD_UPDATE_SMART_ID_PWD", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Argument order here is account id first, then token, unlike most token-based requests in
     * this file. The native call receives them in that same order.
     */
    protected void reqQuerySmartIDInfo(final String strAccountID, final String strSmartToken)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQuerySmartIDInfo(context, strAccountID, strSmartToken);
                    doDataRecovery("WS_CMD_QUERY_SMART_ID_INFO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Also takes account id before token. The result arrives as WS_CMD_UPDATE_REMIND_MODIFY_PWD.
     */
    protected void reqUpdateRemindModifyPwd(final String strAccountID, final String strSmartToken)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateRemindModifyPwd(context, strAccountID, strSmartToken);
                    doDataRecovery("WS_CMD_UPDATE_REMIND_MODIFY_PWD", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * One of three requests whose blocking mode the caller chooses. With bBlocking true it raises
     * the blocking count and shows the dialog. With false it raises only the non-blocking count
     * and shows nothing itself, leaving any spinner to the caller. The same flag goes to
     * doDataRecovery, so the result lowers the counter that was raised.
     */
    protected void reqQueryCarListBySmartID(final String strSmartToken, final String strAccountID, final boolean bBlocking)
    {
        // The context is checked before any counter changes, so a detached fragment leaves both
        // counts untouched.
        final Context context = getApplicationContext();
        if(context != null)
        {
            if(bBlocking)
            {
                m_iBlockingReqCnt++;
                showProgressDlg(getString(R.string.requesting_data));
            }
            else
            {
                m_iNonBlockingReqCnt++;
            }

            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCarListBySmartID(context, strSmartToken, strAccountID);
                    // bBlocking is captured from the final parameter. It must match the counter
                    // raised above for onDataRecovery to balance.
                    doDataRecovery("WS_CMD_QUERY_CAR_LIST_BY_SMART_ID", constructJsonObj(strResult), bBlocking, null);
                }
            }.start();
        }
    }

    /**
     * Login by car number and ID number, plus a mobile number. No token or account is involved. It
     * is always blocking.
     */
    protected void reqCarNumberAndIDNoLogin(final String strCarNo, final String strIDNo, final String strMobileNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendCarNumberAndIDNoLogin(context, strCarNo, strIDNo, strMobileNo);
                    doDataRecovery("WS_CMD_CAR_NUMBER_AND_ID_NO_LOGIN", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Caller-chosen blocking like reqQueryCarListBySmartID. It also takes an object handed to
     * doDataRecovery unchanged, for the caller's own bookkeeping.
     */
    protected void reqQueryCarDetailByCarNumberAndIDNo(final String strSmartToken, final String strAccountID, final String strCarNo,
                                                       final String strIDNo, final boolean bBlocking, final Object object)
    {
        final Context context = getApplicationContext();
        if(context != null)
        {
            if(bBlocking)
            {
                m_iBlockingReqCnt++;
                showProgressDlg(getString(R.string.requesting_data));
            }
            else
            {
                m_iNonBlockingReqCnt++;
            }

            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCarDetailByCarNumberAndIDNo(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo);
                    // The command carries the car and ID numbers, so several concurrent detail
                    // queries can be matched to their cars. Example: strCarNo X1 and strIDNo Y2
                    // give WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NOX1|Y2. There is no
                    // separator after the fixed prefix, so a handler recognises it by prefix, not
                    // by equality with the fixed text.
                    String strCmd = String.format(Locale.getDefault(), "%s%s|%s",
                            "WS_CMD_QUERY_CAR_DETAIL_BY_CAR_NUMBER_AND_ID_NO", strCarNo, strIDNo);
                    doDataRecovery(strCmd, constructJsonObj(strResult), bBlocking, object);
                }
            }.start();
        }
    }

    /**
     * Balance query for one car and ID pair. iStart and iLimit are forwarded unchanged. The result
     * carries no car-specific suffix in its command string.
     */
    protected void reqQueryCarBalanceByCarNumberAndIDNo(final String strSmartToken, final String strAccountID,
                                                        final String strCarNo, final String strIDNo, final int iStart, final int iLimit)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                   String strResult = JniUtil.native_sendQueryCarBalanceByCarNumberAndIDNo(context, strSmartToken, strAccountID,
                           strCarNo, strIDNo, iStart, iLimit);
                    doDataRecovery("WS_CMD_QUERY_BALANCE_BY_CAR_NUMBER_AND_ID_NO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Forwards the identity string with iYear and iMonth unchanged. No range check happens here,
     * so whatever month numbering the caller uses reaches the native call as is.
     */
    protected void reqQueryCarRatingByCarNumberAndIDNo(final String strSmartToken, final String strAccountID,
                                                       final String strCarNo, final String strIDNo, final String strIdentity,
                                                       final int iYear, final int iMonth)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCarRatingByCarNumberAndIDNo(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strIdentity, iYear, iMonth);
                    doDataRecovery("WS_CMD_QUERY_RATING_BY_CAR_NUMBER_AND_ID_NO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Payment query for one car and month. It has the same arguments as the rating query except
     * strIdentity.
     */
    protected void reqQueryCarPaymentByCarNumberAndIDNo(final String strSmartToken, final String strAccountID,
                                                        final String strCarNo, final String strIDNo,
                                                        final int iYear, final int iMonth)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCarPaymentByCarNumberAndIDNo(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, iYear, iMonth);
                    doDataRecovery("WS_CMD_QUERY_PAYMENT_BY_CAR_NUMBER_AND_ID_NO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Credit query for one car and month, reported blocking as
     * WS_CMD_QUERY_CREDIT_BY_CAR_NUMBER_AND_ID_NO.
     */
    protected void reqQueryCreditByCarNumberAndIDNo(final String strSmartToken, final String strAccountID,
                                                    final String strCarNo, final String strIDNo, final int iYear, final int iMonth)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCreditByCarNumberAndIDNo(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, iYear, iMonth);
                    doDataRecovery("WS_CMD_QUERY_CREDIT_BY_CAR_NUMBER_AND_ID_NO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Detail for one date of one car. The object argument is not sent; it travels only to
     * doDataRecovery for the caller to use.
     */
    protected void reqQueryPaymentDetail(final String strSmartToken, final String strAccountID, final String strCarNo,
                                         final String strIDNo, final String strDate, final Object object)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryPaymentDetail(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strDate);
                    doDataRecovery("WS_CMD_QUERY_PAYMENT_DETAIL", constructJsonObj(strResult), true, object);
                }
            }.start();
        }
    }

    /**
     * Narrows the detail to a date and a batch id, both strings forwarded unchanged.
     */
    protected void reqQueryRatingDetail(final String strSmartToken, final String strAccountID, final String strCarNo,
                                        final String strIDNo, final String strDate, final String strTxBatchID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryRatingDetail(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strDate, strTxBatchID);
                    doDataRecovery("WS_CMD_QUERY_RATING_DETAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * bInit is not sent to the native call. It is autoboxed to a Boolean and delivered as the
     * Object argument, so the handler casts it back to tell the first load from later ones.
     */
    protected void reqQueryOweDetail(final String strSmartToken, final String strAccountID, final String strCarNo,
                                     final String strIDNo, final boolean bInit)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryOweDetail(context, strSmartToken, strAccountID, strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_QUERY_OWE_DETAIL", constructJsonObj(strResult), true, bInit);
                }
            }.start();
        }
    }

    /**
     * Looks up rating information by a bill number string, together with the usual car and ID
     * identification.
     */
    protected void reqQueryRatingInfoByChargeNumber(final String strSmartToken, final String strAccountID, final String strCarNo,
                                                    final String strIDNo, final String strBillNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryRatingInfoByChargeNumber(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strBillNo);
                    doDataRecovery("WS_CMD_QUERY_RATING_INFO_BY_CHARGE_NUMBER", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Fee query combining trade type, card number, an int amount and the check code pair. All
     * values are forwarded in one blocking call.
     */
    protected void reqQueryCreditFee(final String strSmartToken, final String strAccountID, final String strCarNo, final String strIDNo,
                                     final String strTradeType, final String strCardNo, final int iAmount,
                                     final String strCheckCode, final String strCheckCodeSN)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCreditFee(context, strSmartToken, strAccountID, strCarNo, strIDNo,
                            strTradeType, strCardNo, iAmount, strCheckCode, strCheckCodeSN);
                    doDataRecovery("WS_CMD_QUERY_CREDIT_FEE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Card number, validity date and code are passed directly into the native call. The bill and
     * charge lists are single strings, in whatever joined form the caller built. The handling fee
     * and discount are ints forwarded unchanged.
     */
    protected void reqCreditPay(final String strSmartToken, final String strAccountID, final String strCarNo, final String strIDNo,
                                final String strCardNo, final String strValidDate,
                                final String strValidCode, final int iHandlingFee,
                                final int iCreditDiscount, final String strBillNoList, final String strChargeNoList)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendCreditPay(context, strSmartToken, strAccountID, strCarNo, strIDNo,
                            strCardNo, strValidDate, strValidCode, iHandlingFee, iCreditDiscount, strBillNoList,
                            strChargeNoList);
                    doDataRecovery("WS_CMD_CREDIT_PAY", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Refill of an int amount by card. It has the same card fields as reqCreditPay but no bill
     * lists or fee values.
     */
    protected void reqCreditRefill(final String strSmartToken, final String strAccountID, final String strCarNo, final String strIDNo,
                                   final String strCardNo, final int iAmount,
                                   final String strValidDate, final String strValidCode)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendCreditRefill(context, strSmartToken, strAccountID, strCarNo, strIDNo,
                            strCardNo, iAmount, strValidDate, strValidCode);
                    doDataRecovery("WS_CMD_CREDIT_REFILL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Calls native_sendQueryStoreBarcode and reports under WS_CMD_QUERY_STORE_BARCODE, even though
     * the method name omits Query.
     */
    protected void reqStoreBarcode(final String strSmartToken, final String strAccountID, final String strCarNo,
                                   final String strIDNo, final int iAmount)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryStoreBarcode(context, strSmartToken, strAccountID, strCarNo, strIDNo, iAmount);
                    doDataRecovery("WS_CMD_QUERY_STORE_BARCODE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Needs only the context. The bank list result arrives as WS_CMD_QUERY_CREDIT_CARD_BANK_LIST.
     */
    protected void reqCreditCardBankList()
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCreditCardBankList(context);
                    doDataRecovery("WS_CMD_QUERY_CREDIT_CARD_BANK_LIST", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends bank id, trade type and amount. No token or account is included, so it can run before
     * login data exists.
     */
    protected void reqCheckIfNeedCardInfo(final String strBankID, final String strTradeType, final int iAmount)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_checkIfNeedCardInfo(context, strBankID, strTradeType, iAmount);
                    doDataRecovery("WS_CMD_CHECK_IF_NEED_CARD_INFO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Merges the fee query and a bank check into one call: the check code pair, bank id, trade
     * type, card number and amount all go in a single request.
     */
    protected void reqQueryCreditFeeAndVerifyBank(final String strSmartToken, final String strAccountID, final String strCarNo,
                                                  final String strIDNo, final String strCheckCode, final String strCheckCodeSN,
                                                  final String strBankID, final String strTradeType, final String strCardNo,
                                                  final int iAmount)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_queryCreditFeeAndVerifyBank(context, strSmartToken, strAccountID, strCarNo, strIDNo,
                            strCheckCode, strCheckCodeSN, strBankID, strTradeType, strCardNo, iAmount);
                    doDataRecovery("WS_CMD_QUERY_CREDIT_FEE_AND_VERIFY_BANK", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Calls native_creditPaidByWeb but reports under WS_CMD_QUERY_CREDIT_PAID_BY_WEB, so handlers
     * must use that command text.
     */
    protected void reqCreditPaidByWeb(final String strSmartToken, final String strAccountID, final String strCarNo, final String strIDNo,
                                      final String strBankID, final String strBillNoList, final String strChargeNoList,
                                      final String strCardNo, final String strValidDate, final String strValidCode,
                                      final int iHandleFee, final int iCreditDiscount)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_creditPaidByWeb(context, strSmartToken, strAccountID, strCarNo, strIDNo,
                            strBankID, strBillNoList, strChargeNoList, strCardNo, strValidDate, strValidCode, iHandleFee, iCreditDiscount);
                    doDataRecovery("WS_CMD_QUERY_CREDIT_PAID_BY_WEB", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Prepaid counterpart of reqCreditPaidByWeb. It takes an amount in place of bill and charge
     * lists and reports as WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB.
     */
    protected void reqCreditPrepaidByWeb(final String strSmartToken, final String strAccountID, final String strCarNo,
                                      final String strIDNo, final String strBankID, final String strCardNo, final String strValidDate,
                                      final String strValidCode, final int iAmount, final int iHandleFee,
                                      final int iCreditDiscount)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_creditPrepaidByWeb(context, strSmartToken, strAccountID, strCarNo, strIDNo,
                            strBankID, strCardNo, strValidDate, strValidCode, iAmount, iHandleFee, iCreditDiscount);
                    doDataRecovery("WS_CMD_QUERY_CREDIT_PREPAID_BY_WEB", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends the cipher text with the usual identification. The native result is parsed like any
     * other and reported as WS_CMD_DECRYPT_CIPHER_TEXT.
     */
    protected void reqDecryptCreditResult(final String strSmartToken, final String strAccountID, final String strCarNo,
                                          final String strIDNo, final String strCipherText)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_decryptCreditResult(context, strSmartToken, strAccountID, strCarNo, strIDNo, strCipherText);
                    doDataRecovery("WS_CMD_DECRYPT_CIPHER_TEXT", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Count query for one car and ID pair. It is blocking with no extra object.
     */
    protected void reqQueryCreditPrepaidCount(final String strSmartToken, final String strAccountID, final String strCarNo,
                                              final String strIDNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCreditPrepaidCount(context, strSmartToken, strAccountID, strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_QUERY_CREDIT_PREPAID_COUNT", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends an array of CarAndIDNo entries in one request, together with the bIsUnderCarLink flag
     * and the check code pair. The object argument only travels to doDataRecovery.
     */
    protected void reqCarLinkCheckCode(final String strSmartToken, final String strAccountID, final CarAndIDNo[] arReqData,
                                       final boolean bIsUnderCarLink, final String strCheckCode, final String strCheckCodeSN,
                                       final Object object)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendCarLinkCheckCode(context, strSmartToken, strAccountID,
                            arReqData, bIsUnderCarLink, strCheckCode, strCheckCodeSN);
                    doDataRecovery("WS_CMD_SEND_CAR_LINK_CHECK_CODE", constructJsonObj(strResult), true, object);
                }
            }.start();
        }
    }

    /**
     * Sends the verification code together with the same kind of car array used by
     * reqCarLinkCheckCode.
     */
    protected void reqSendVerifyCarLinkCheckCode(final String strSmartToken, final String strAccountID, final String strVerifyCode,
                                                 final CarAndIDNo[] arReqData)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendVerifyCarLinkCheckCode(context, strSmartToken, strAccountID,
                            strVerifyCode, arReqData);
                    doDataRecovery("WS_CMD_VERIFY_CAR_LINK_CHECK_CODE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * bEmailModified is not sent to the native call; it is autoboxed and delivered as the Object
     * argument. The handler can then react differently when the email field changed.
     */
    protected void reqUpdateCarInfo(final String strSmartToken, final String strAccountID, final String strCarNo,
                                    final String strIDNo, final String strNickName, final String strPhone,
                                    final String strEmail, final String strQueryAuth, final boolean bEmailModified)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateCarInfo(context, strSmartToken, strAccountID, strCarNo,
                            strIDNo, strNickName, strPhone, strEmail, strQueryAuth);
                    doDataRecovery("WS_CMD_UPDATE_CAR_INFO", constructJsonObj(strResult), true, bEmailModified);
                }
            }.start();
        }
    }

    /**
     * iAccountLink and iGetETagInfo are int values forwarded unchanged. The meaning of each value
     * is decided by the native side.
     */
    protected void reqQueryCarInfo(final String strSmartToken, final String strAccountID, final String strCarNo, final String strIDNo,
                                   final String strIdentity, final int iAccountLink, final int iGetETagInfo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCarInfo(context, strSmartToken, strAccountID, strCarNo,
                            strIDNo, strIdentity, iAccountLink, iGetETagInfo);
                    doDataRecovery("WS_CMD_QUERY_CAR_INFO", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends an array of ReqCardIDData entries along with the car and ID numbers in one call.
     */
    protected void reqQueryCardID(final String strSmartToken, final String strAccountID, final String strCarNo, final String strIDNo,
                                  final ReqCardIDData[] arReqData)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCardID(context, strSmartToken, strAccountID, strCarNo,
                            strIDNo, arReqData);
                    doDataRecovery("WS_CMD_QUERY_CARD_ID", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * iBankeeStatus is forwarded unchanged with the car identification. The result arrives as
     * WS_CMD_REMOVE_CAR_LINK.
     */
    protected void reqRemoveCarLink(final String strSmartToken, final String strAccountID, final String strCarNo,
                                    final String strIDNo, final int iBankeeStatus)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendRemoveCarLink(context, strSmartToken, strAccountID, strCarNo, strIDNo, iBankeeStatus);
                    doDataRecovery("WS_CMD_REMOVE_CAR_LINK", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends the email with the car identification. The result carries no pass-through object.
     */
    protected void reqApplyEbill(final String strSmartToken, final String strAccountID,
                                 final String strCarNo, final String strIDNo,
                                 final String strEmail)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendApplyEbill(context, strSmartToken, strAccountID, strCarNo, strIDNo,
                            strEmail);
                    doDataRecovery("WS_CMD_APPLY_EBILL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * strEmail is sent and also handed to doDataRecovery as the Object argument, so the handler
     * knows which address the mail went to.
     */
    protected void reqSendEbillVerifyMail(final String strSmartToken, final String strAccountID,
                                          final String strCarNo, final String strIDNo,
                                          final String strEmail)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendEbillVerifyMail(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strEmail);
                    doDataRecovery("WS_CMD_SEND_EBILL_VERIFY_MAIL", constructJsonObj(strResult), true, strEmail);
                }
            }.start();
        }
    }

    /**
     * Resend without an address. Unlike the send and update variants, no email is passed through
     * to the handler.
     */
    protected void reqResendEbillVerifyMail(final String strSmartToken, final String strAccountID,
                                          final String strCarNo, final String strIDNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendResendEbillVerifyMail(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_RESEND_EBILL_VERIFY_MAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Like reqSendEbillVerifyMail, strEmail both goes to the native call and returns as the Object
     * argument.
     */
    protected void reqUpdateEmailAndSendEbillVerifyMail(final String strSmartToken, final String strAccountID,
                                            final String strCarNo, final String strIDNo,
                                            final String strEmail)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateEmailAndSendEbillVerifyMail(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strEmail);
                    doDataRecovery("WS_CMD_UPDATE_EMAIL_AND_SEND_EBILL_VERIFY_MAIL", constructJsonObj(strResult),
                            true, strEmail);
                }
            }.start();
        }
    }

    /**
     * The two push flags are forwarded as booleans with the identity string. It is reported
     * blocking.
     */
    protected void reqApplyETCNotification(final String strSmartToken, final String strAccountID,
                                           final String strCarNo, final String strIDNo,
                                           final String strIdentity, final boolean bSmsPush,
                                           final boolean bELetterPush)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendApplyETCNotification(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strIdentity, bSmsPush, bELetterPush);
                    doDataRecovery("WS_CMD_APPLY_ETC_NOTIFICATION", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Latitude and longitude arrive as strings and are forwarded unchanged; no numeric parsing
     * happens here.
     */
    protected void reqQueryServiceLocByLatLon(final String strAccountID,
                                              final String strLat, final String strLon)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryServiceLocByLatLon(context, strAccountID,
                            strLat, strLon);
                    doDataRecovery("WS_CMD_QUERY_SERVICE_LOC_BY_LAT_LON", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Same arguments as the lat/lon query but a different native call and command string.
     */
    protected void reqQueryServiceLocWithCity(final String strAccountID,
                                              final String strLat, final String strLon)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryServiceLocWithCity(context, strAccountID,
                            strLat, strLon);
                    doDataRecovery("WS_CMD_QUERY_SERVICE_LOC_WITH_CITY", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Month-scoped query: iYear and iMonth are forwarded unchanged with the car identification.
     */
    protected void reqQueryEParkingDebitDetail(final String strSmartToken, final String strAccountID,
                                               final String strCarNo, final String strIDNo,
                                               final int iYear, final int iMonth)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryEParkingDebitDetail(context, strSmartToken, strAccountID, strCarNo, strIDNo, iYear, iMonth);
                    doDataRecovery("WS_CMD_QUERY_EPARKING_DEBIT_DETAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Owe-detail query for one car. Unlike reqQueryOweDetail it carries no pass-through flag.
     */
    protected void reqQueryEParkingOweDetail(final String strSmartToken, final String strAccountID,
                                             final String strCarNo, final String strIDNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryEParkingOweDetail(context, strSmartToken, strAccountID, strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_QUERY_EPARKING_OWE_DETAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Service query for one car, reported as WS_CMD_QUERY_EPARKING_SERVICE.
     */
    protected void reqQueryEParkingService(final String strSmartToken, final String strAccountID,
                                           final String strCarNo, final String strIDNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryEParkingService(context, strSmartToken, strAccountID, strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_QUERY_EPARKING_SERVICE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Month-scoped road detail with the same argument shape as reqQueryEParkingDebitDetail.
     */
    protected void reqQueryEParkingRoadDetail(final String strSmartToken, final String strAccountID,
                                              final String strCarNo, final String strIDNo,
                                              final int iYear, final int iMonth)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryEParkingRoadDetail(context, strSmartToken, strAccountID, strCarNo, strIDNo, iYear, iMonth);
                    doDataRecovery("WS_CMD_QUERY_EPARKING_ROAD_DETAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Road service query for one car, blocking with no extra object.
     */
    protected void reqQueryEParkingRoadService(final String strSmartToken, final String strAccountID,
                                               final String strCarNo, final String strIDNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryEParkingRoadService(context, strSmartToken, strAccountID, strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_QUERY_EPARKING_ROAD_SERVICE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Adds a provider id and phone number to the car identification in one call.
     */
    protected void reqReApplyEParkingRoadByArea(final String strSmartToken, final String strAccountID,
                                                final String strCarNo, final String strIDNo,
                                                final String strProviderID, final String strPhoneNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendReApplyEParkingRoadByArea(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strProviderID, strPhoneNo);
                    doDataRecovery("WS_CMD_REAPPLY_EPARKING_ROAD_BY_AREA", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Qualification check for one car, reported blocking.
     */
    protected void reqSendVerifyEParkingQualification(final String strSmartToken, final String strAccountID,
                                                      final String strCarNo, final String strIDNo)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendVerifyEParkingQualification(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_VERIFY_EPARKING_QUALIFICATION", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Authenticated by strToken instead of the smart token and account pair. It sends the file
     * content string, bank id and client id.
     */
    protected void reqRegisterEParkingServiceByToken(final String strToken, final String strFileContent,
                                                     final String strBankID, final String strClientID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendRegisterEParkingServiceByToken(context, strToken, strFileContent,
                            strBankID, strClientID);
                    doDataRecovery("WS_CMD_REGISTER_EPARKING_SERVICE_BY_TOKEN", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Calls native_sendQueryBankInfoByBankId with the bank id. The command string is
     * WS_CMD_QUERY_BANK_INFO_BY_BANK_ID.
     */
    protected void reqSendQueryBankInfoByBankID(final String strSmartToken, final String strAccountID, final String strBankID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryBankInfoByBankId(context, strSmartToken, strAccountID, strBankID);
                    doDataRecovery("WS_CMD_QUERY_BANK_INFO_BY_BANK_ID", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Keyed by client id only. The two push flags are forwarded as booleans.
     */
    protected void reqUpdatePushSetting(final String strClientID, final boolean bAcceptOtherPush,
                                        final boolean bAcceptRatingPush)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdatePushSetting(context, strClientID, bAcceptOtherPush, bAcceptRatingPush);
                    doDataRecovery("WS_CMD_UPDATE_PUSH_SETTING", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Reads the push settings for a client id. It is the read counterpart of reqUpdatePushSetting.
     */
    protected void reqQueryPushSetting(final String strClientID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryPushSetting(context, strClientID);
                    doDataRecovery("WS_CMD_QUERY_PUSH_SETTING", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends device id, an int send type and a car array. The send type is also appended to the
     * command string.
     */
    protected void reqQueryMessageList(final String strSmartToken, final String strAccountID,
                                       final String strDeviceID, final int iSendType,
                                       final CarAndIDNo[] arReqData)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryMessageList(context, strSmartToken, strAccountID, strDeviceID, iSendType, arReqData);
                    // Example: iSendType 2 yields WS_CMD_QUERY_MESSAGE_LIST2. Results for
                    // different send types can then be told apart in doDataRecovery.
                    String strCmd = String.format(Locale.getDefault(), "%s%d", "WS_CMD_QUERY_MESSAGE_LIST", iSendType);
                    doDataRecovery(strCmd, constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Same as reqQueryMessageList without the send type, so its command string has no suffix.
     */
    protected void reqQueryAccountMessageList(final String strSmartToken, final String strAccountID,
                                              final String strDeviceID,
                                              final CarAndIDNo[] arReqData)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryAccountMessageList(context, strSmartToken, strAccountID, strDeviceID, arReqData);
                    doDataRecovery("WS_CMD_QUERY_ACCOUNT_MESSAGE_LIST", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Needs only token and account id. It is reported blocking.
     */
    protected void reqQueryServiceMessageList(final String strSmartToken, final String strAccountID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryServiceMessageList(context, strSmartToken, strAccountID);
                    doDataRecovery("WS_CMD_QUERY_SERVICE_MESSAGE_LIST", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Looked up by an int message id alone; no token or account is sent.
     */
    protected void reqQueryServiceMessageDetail(final int iMsgID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryServiceMessageDetail(context, iMsgID);
                    doDataRecovery("WS_CMD_QUERY_SERVICE_MESSAGE_DETAIL", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Non-blocking request: it raises only the non-blocking count and neither opens the dialog nor
     * shows the spinner. Any indicator is up to the caller.
     */
    protected void reqUpdateAccountMessageClick(final int iMsgID, final String strClientID)
    {
        // Counted before the context check, like most blocking requests above.
        m_iNonBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateAccountMessageClick(context, iMsgID, strClientID);
                    // Reported as non-blocking, matching the counter raised above, so
                    // onDataRecovery hides the spinner when this is the last such request.
                    doDataRecovery("WS_CMD_UPDATE_ACCOUNT_MESSAGE_CLICK", constructJsonObj(strResult), false, null);
                }
            }.start();
        }
    }

    /**
     * Forwards a file path string to the native call with the car identification. The blocking
     * count is raised here, but no dialog is opened.
     */
    protected void reqQueryEBillFile(final String strSmartToken, final String strAccountID, final String strCarNo,
                                     final String strIDNo, final String strFilePath)
    {
        // With no dialog shown, the later closeProgressDlg from onDataRecovery finds none and does
        // nothing, so the response only lowers the count.
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryEBillFile(context, strSmartToken, strAccountID,
                            strCarNo, strIDNo, strFilePath);
                    doDataRecovery("WS_CMD_QUERY_EBILL_FILE", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Needs only the context. The menu result arrives as WS_CMD_QUERY_REFILL_MENU.
     */
    protected void reqQueryRefillMenu()
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryRefillMenu(context);
                    doDataRecovery("WS_CMD_QUERY_REFILL_MENU", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Calls native_setDefaultCardID with a wallet account id and a card id in addition to token
     * and account.
     */
    protected void reqSetDefaultCardID(final String strSmartToken, final String strAccountID, final String strWalletAccountID,
                                       final String strCardID)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_setDefaultCardID(context, strSmartToken, strAccountID,
                            strWalletAccountID, strCardID);
                    doDataRecovery("WS_CMD_SET_DEFAULT_CARD_ID", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Sends only the car array, with no token or account. It is reported blocking.
     */
    protected void reqQueryMemberWhoBindingCar(final CarAndIDNo[] arReqData)
    {
        m_iBlockingReqCnt++;
        final Context context = getApplicationContext();
        if(context != null)
        {
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryMemberWhoBindingCar(context, arReqData);
                    doDataRecovery("WS_CMD_QUERY_MEMBER_WHO_BINDING_CAR", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Here the blocking count rises only after a context is confirmed, so a detached fragment
     * changes no counter.
     */
    protected void reqQueryRegisterUTagGoMember(final String strApplyIDNo, final String strApplyPhoneNo,
                                                final String strApplyReferrer, final CarAndIDNo[] arReqData)
    {
        final Context context = getApplicationContext();
        if(context != null)
        {
            m_iBlockingReqCnt++;
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryRegisterUTagGoMember(context, strApplyIDNo, strApplyPhoneNo, strApplyReferrer, arReqData);
                    doDataRecovery("WS_CMD_QUERY_REGISTER_UTAG_GO_MEMBER", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Counts only once a context exists. It sends ID number, name and phone with the token and
     * account.
     */
    protected void reqQueryBankeeMemberStatus(final String strSmartToken, final String strAccountID, final String strIDNo,
                                                final String strName, final String strPhoneNo)
    {
        final Context context = getApplicationContext();
        if(context != null)
        {
            m_iBlockingReqCnt++;
            showProgressDlg(getString(R.string.requesting_data));
            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryBankeeMemberStatus(context, strSmartToken, strAccountID, strIDNo, strName, strPhoneNo);
                    doDataRecovery("WS_CMD_QUERY_BANKEE_MEMBER_STATUS", constructJsonObj(strResult), true, null);
                }
            }.start();
        }
    }

    /**
     * Third request with caller-chosen blocking, handled the same way as the car list and car
     * detail queries. The object argument is delivered to doDataRecovery unchanged.
     */
    protected void reqQueryBankeeServiceSetting(final String strSmartToken, final String strAccountID, final String strCarNo,
                                                final String strIDNo, final boolean bBlocking, final Object object)
    {
        final Context context = getApplicationContext();
        if(context != null)
        {
           if(bBlocking)
           {
               m_iBlockingReqCnt++;
               showProgressDlg(getString(R.string.requesting_data));
           }
           else
           {
               m_iNonBlockingReqCnt++;
           }

            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryBankeeServiceSetting(context, strSmartToken, strAccountID, strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_QUERY_BANKEE_SERVICE_SETTING", constructJsonObj(strResult), bBlocking, object);
                }
            }.start();
        }
    }

    /**
     * Always blocking. The count rises only after the context check, and iStatus is forwarded
     * unchanged.
     */
    protected void reqUpdateBankeeServiceSetting(final String strSmartToken, final String strAccountID, final String strCarNo,
                                                 final String strIDNo, final int iStatus, final Object object)
    {
        final Context context = getApplicationContext();
        if(context != null)
        {
            m_iBlockingReqCnt++;
            showProgressDlg(getString(R.string.requesting_data));

            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendUpdateBankeeServiceSetting(context, strSmartToken, strAccountID, strCarNo, strIDNo, iStatus);
                    doDataRecovery("WS_CMD_UPDATE_BANKEE_SERVICE_SETTING", constructJsonObj(strResult), true, object);
                }
            }.start();
        }
    }

    /**
     * Always blocking and counted after the context check. The object argument travels only to the
     * handler.
     */
    protected void reqQueryCarLinkStatus(final String strSmartToken, final String strAccountID, final String strCarNo,
                                         final String strIDNo, final Object object)
    {
        final Context context = getApplicationContext();
        if(context != null)
        {
            m_iBlockingReqCnt++;
            showProgressDlg(getString(R.string.requesting_data));

            new Thread()
            {
                @Override
                public void run()
                {
                    String strResult = JniUtil.native_sendQueryCarLinkStatus(context, strSmartToken, strAccountID, strCarNo, strIDNo);
                    doDataRecovery("WS_CMD_QUERY_CAR_LINK_STATUS", constructJsonObj(strResult), true, object);
                }
            }.start();
        }
    }
}
