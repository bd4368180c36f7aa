/*
 * Shows a non-cancelable dialog with the passcode-blocked title and text, then starts a
 * CountDownDismissTimer. The listener and the timer both receive this object and reach the dialog
 * and activity through its getters.
 */
package com.bradavex.securesnaps.alerts;

import android.app.Activity;
import android.app.AlertDialog;

import com.bradavex.securesnaps.R;

import unnamed.CountDownDismissTimer;
import unnamed.CountDownPasscodeOffListener;

public class CountDownTimerAlert {

    private static final String TAG = "SecureSnaps:" + CountDownTimerAlert.class.getSimpleName();

    private AlertDialog dialog;
    private Activity activity;

    public AlertDialog getAlertDialog() {
        return dialog;
    }

    public Activity getActivity() {
        return activity;
    }

    public CountDownTimerAlert(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog displayCountDownUnblock() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.passcode_blocked_title));
            builder.setMessage(activity.getString(R.string.passcode_blocked_text));
            builder.setPositiveButton(activity.getString(R.string.ok_button),
                    new CountDownPasscodeOffListener(this));

            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

            // 1 * 60 * 1000 = 60,000 ms in total, with ticks every 1,000 ms.
            new CountDownDismissTimer(this, 1 * 60 * 1000, 1000).start();
        } catch (Exception e) {
        }

        // If an exception occurs before create(), this returns the field's previous value, which
        // is null on the first call.
        return dialog;
    }
}
