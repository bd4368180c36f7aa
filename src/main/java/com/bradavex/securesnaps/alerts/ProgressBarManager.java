/*
 * Shows an indeterminate ProgressDialog over the given activity and dismisses it later, swallowing
 * any exception from either step.
 */
package com.bradavex.securesnaps.alerts;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * class that display's progress bar whenever screen navigates
 */
public class ProgressBarManager {
    private static final String TAG = "SecureSnaps:" + ProgressBarManager.class.getSimpleName();
    private ProgressDialog progressDialog;

    private Activity activity;

    public ProgressBarManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * display the progress messages
     * 
     * @param msg
     *            progress message
     * */
    public void displayProgressDialog(String msg) {
        try {

            // Each call replaces the field with a new dialog, so dismissProgressDialog can close
            // only the most recent one.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * dismiss the progress bar
     * */
    public void dismissProgressDialog() {
        try {
            // Null until displayProgressDialog has created a dialog, so dismissing first does
            // nothing.
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

}
