/*
 * Dismiss listener for the passcode unlock dialog: whatever way the dialog is dismissed, the
 * activity finishes with the logout status.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.PasscodeUnlockActivity;

public class PasscodeUnlockDismissListener implements DialogInterface.OnDismissListener{
	final PasscodeUnlockActivity activity;
	public PasscodeUnlockDismissListener(PasscodeUnlockActivity activity){
		this.activity = activity;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		PasscodeUnlockActivity.finishWithStatus(activity, PasscodeUnlockActivity.STATUS_LOGOUT);	
	}
}
