/*
 * Confirm button listener for passphrase registration. It saves the username from the activity's
 * register data as the current user, switches Wi-Fi-only off and the mobile data warning on, and
 * then starts registration.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.RegisterPassphraseActivity;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

public class RegisterPassphraseConfirmDialogListener implements DialogInterface.OnClickListener{
	final RegisterPassphraseActivity activity;
	public RegisterPassphraseConfirmDialogListener(RegisterPassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Unlike the login listeners, the username is stored as held in the register data, with no
		// lower-casing.
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setCurrentUser(RegisterPassphraseActivity.getRegisterData(activity).getUsername());
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setWifiOnly(false);
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setMobileDataWarningActivated(true);
		RegisterPassphraseActivity.triggerRegistration(activity);
	}
}
