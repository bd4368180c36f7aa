/*
 * Shows dialogs built on the given context: a one-button notice and a non-cancelable Yes/No
 * prompt. Every build and show call runs inside a try block, so a failure leaves no dialog and
 * raises no exception. Only the Yes/No dialog is kept, through setAlertYesNoDialog, so that
 * isShowingDialog and getAlertYesNoDialog can reach it. The button listeners receive the manager
 * itself.
 */
package com.bradavex.securesnaps.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import unnamed.AlertYesDialogListener;
import unnamed.AlertDismissClickListener;
import unnamed.AlertEmptyDialogListener;

/**
 * manager class that displays simple validation message's via alert
 * dialog box
 */
public class AlertManager {

    private static final String TAG = "SecureSnaps:" + AlertManager.class.getSimpleName();
    private AlertDialog yesNoDialog;
    /**
     * Always the same object as yesNoDialog, since setAlertYesNoDialog assigns both.
     */
    private Dialog dialog;
    private Context context;

    /**
     * default constructor
     * 
     * @param context
     *            context instance
     */
    public AlertManager(Context context) {
        this.context = context;
    }

    /**
     * method used to display message alert.
     * 
     * */
    public void showNotificationDialog(final String msg, final String title, String firstMsg) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new AlertDismissClickListener(this));
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * method used to display alert with two buttons.
     */
    public boolean showYesNoAlertNotification(String title, String msg) {
        boolean isShowalert = false;
        try {
            // show() returns the dialog, which is stored before isShowalert becomes true. With
            // setCancelable(false) the back key does not close it, so only Yes or No does.
            setAlertYesNoDialog(new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new AlertYesDialogListener(this))
                    .setNegativeButton("No", new AlertEmptyDialogListener(this)).show());

            isShowalert = true;
        } catch (Exception e) {
        }
        return isShowalert;
    }

    /**
     * Whether the yes/no dialog is showing; false before one was shown or when the check throws.
     */
    public boolean isShowingDialog() {
        boolean isShowingDialog = false;
        try {
            isShowingDialog = dialog.isShowing();
        } catch (Exception e) {

        }
        return isShowingDialog;
    }

    public AlertDialog getAlertYesNoDialog() {
        return yesNoDialog;
    }

    /**
     * The only writer of both dialog fields.
     */
    public void setAlertYesNoDialog(AlertDialog alertYesNoDialog) {
        this.yesNoDialog = alertYesNoDialog;
        this.dialog = alertYesNoDialog;
    }
}
