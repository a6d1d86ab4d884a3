package com.weltero.etc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.weltero.etc.R;

/**
 * Builds, shows and returns the app's alert dialogs. A dialog closes only through its buttons; a
 * null listener just closes it. Button texts not given are dialog_ok and dialog_cancel.
 */
public class AlertDialogUtil
{
    public static AlertDialog showAlertDialog(Context context, String strMsg)
    {
        return showAlertDialog(context, null, strMsg, null, null, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String strMsg, DialogInterface.OnClickListener okClick)
    {
        return showAlertDialog(context, null, strMsg, okClick, null, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String strMsg, DialogInterface.OnClickListener okClick,
                                              String strOK)
    {
        return showAlertDialog(context, null, strMsg, okClick, strOK, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String strMsg, DialogInterface.OnClickListener okClick,
                                              DialogInterface.OnClickListener cancelClick)
    {
        return showAlertDialog(context, null, strMsg, okClick, null, cancelClick,
                context.getString(R.string.dialog_cancel));
    }

    public static AlertDialog showAlertDialog(Context context, String strTitle, String strMsg,
                                              DialogInterface.OnClickListener okClick)
    {
        return showAlertDialog(context, strTitle, strMsg, okClick, null, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, String strTitle, String strMsg,
                                              DialogInterface.OnClickListener okClick,
                                              DialogInterface.OnClickListener cancelClick)
    {
        return showAlertDialog(context, strTitle, strMsg, okClick, null, cancelClick,
                context.getString(R.string.dialog_cancel));
    }

    public static AlertDialog showAlertDialog(Context context, String strMsg,
                                              DialogInterface.OnClickListener okClick, String strOK,
                                              DialogInterface.OnClickListener cancelClick, String strCancel)
    {
        return showAlertDialog(context, null, strMsg, okClick, strOK, cancelClick, strCancel);
    }

    /**
     * Three buttons: the first is the positive one, the second the neutral and the third the
     * negative.
     */
    public static AlertDialog showAlertDialog(Context context, String strMsg,
                                              DialogInterface.OnClickListener click1, String strText1,
                                              DialogInterface.OnClickListener click2, String strText2,
                                              DialogInterface.OnClickListener click3, String strText3)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(strMsg)
                .setCancelable(false)
                .setPositiveButton(strText1, click1)
                .setNeutralButton(strText2, click2)
                .setNegativeButton(strText3, click3);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A cancel button is added only when its text is given, and a title only when not empty.
     */
    public static AlertDialog showAlertDialog(Context context, String strTitle, String strMsg,
                                              DialogInterface.OnClickListener okClick, String strOK,
                                              DialogInterface.OnClickListener cancelClick, String strCancel)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(strMsg)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(strOK) ? context.getString(R.string.dialog_ok) : strOK, okClick);

        if (!TextUtils.isEmpty(strTitle))
            builder.setTitle(strTitle);

        if (strCancel != null)
            builder.setNegativeButton(strCancel, cancelClick);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The listener gets the index of the item chosen; the dialog then closes.
     */
    public static AlertDialog showListDialog(Context context, String[] items, DialogInterface.OnClickListener listener)
    {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(items, listener)
                .create();
        dialog.show();
        return dialog;
    }
}
