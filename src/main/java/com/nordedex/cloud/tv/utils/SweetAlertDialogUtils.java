/*
 * Builds SweetAlertDialog popups with a title, optional text, an OK button and an optional cancel
 * button. baseInit puts a dialog together from the app's OK and Cancel strings without showing it.
 * The short popup wraps baseInit and shows the dialog at once. The long popup takes labels and
 * listeners from the caller, skips any that are null, shows the dialog and returns it so the
 * caller can close or change it later. The network helper is a fixed single-button error popup
 * built on the short popup.
 */
package com.nordedex.cloud.tv.utils;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import nordedex.cloud.tv.R;

public class SweetAlertDialogUtils {

    /**
     * Each value is passed unchanged as the dialog type argument of the SweetAlertDialog
     * constructor.
     */
    public static final int ERROR = 1,
    WARNING = 3,
    PROGRESS = 5,
    INFO = 9;

    public static void popup(Context context,
                             int mode,
                             String title,
                             String content,
                             boolean showBothButton,
                             boolean backKeyCancel,
                             SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog sweetAlertDialog = baseInit(context, mode, title, content, showBothButton, backKeyCancel, listener);
        sweetAlertDialog.show();

    }

    public static SweetAlertDialog popup(Context context,
                                         int mode,
                                         String title,
                                         String content,
                                         String okBtn,
                                         String cancelBtn,
                                         boolean showBothButton,
                                         boolean backKeyCancel,
                                         SweetAlertDialog.OnSweetClickListener okListener,
                                         SweetAlertDialog.OnSweetClickListener cancelListener) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, mode);
        sweetAlertDialog.setTitleText(title);
        // A null content or OK label leaves that part as the constructor set it, instead of
        // overwriting it with null.
        if(content!=null)
            sweetAlertDialog.setContentText(content);
        if(okBtn!=null)
            sweetAlertDialog.setConfirmText(okBtn);
        if(okListener!=null)
            sweetAlertDialog.setConfirmClickListener(okListener);
        // The cancel label is set without a null check, so callers that ask for both buttons
        // should supply cancelBtn.
        if(showBothButton) {
            sweetAlertDialog.setCancelText(cancelBtn);
            if(cancelListener!=null)
                sweetAlertDialog.setCancelClickListener(cancelListener);
        }
        sweetAlertDialog.setCancelable(backKeyCancel);
        // The dialog is already visible when it is returned; callers keep the reference to dismiss
        // or update it.
        sweetAlertDialog.show();
        return sweetAlertDialog;
    }

    public static SweetAlertDialog baseInit(Context context,
                                      int mode,
                                      String title,
                                      String content,
                                      boolean showBothButton,
                                      boolean backKeyCancel,
                                      SweetAlertDialog.OnSweetClickListener listener){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, mode);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(content);
        // Unlike the long popup, the button labels here always come from the app's string
        // resources.
        sweetAlertDialog.setConfirmText(context.getString(R.string.ok));
        sweetAlertDialog.setConfirmClickListener(listener);
        if(showBothButton) {
            sweetAlertDialog.setCancelText(context.getString(R.string.cancel));
            // Pressing cancel only closes the dialog; no caller callback runs for that button.
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();

                }
            });
        }

        sweetAlertDialog.setCancelable(backKeyCancel);
        // Returned unshown so the caller can adjust it before calling show().
        return sweetAlertDialog;
    }

    public static void popupErrorDialogForNetworkDisconnect(Context context) {
        // One OK button that simply cancels the dialog, and the back key may close it as well.
        SweetAlertDialogUtils.popup(context, SweetAlertDialogUtils.ERROR,
                context.getString(R.string.network_disconnect_title),
                context.getString(R.string.network_disconnect_msg), false,
                true, new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                });
    }
}
