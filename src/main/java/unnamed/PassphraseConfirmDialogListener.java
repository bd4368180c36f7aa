/*
 * Confirm button listener for the passphrase login dialog: it saves the current user and network
 * preferences, then starts authorization for the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.LoginPassphraseActivity;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

public class PassphraseConfirmDialogListener implements DialogInterface.OnClickListener{
	final LoginPassphraseActivity activity;
	public PassphraseConfirmDialogListener(LoginPassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The username field text is lower-cased first, so "User1" is stored as "user1".
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setCurrentUser(LoginPassphraseActivity.getUsernameField(activity).getText().toString().toLowerCase());
		// Wi-Fi-only is switched off and the mobile data warning on before authorization starts.
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setWifiOnly(false);
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setMobileDataWarningActivated(true);
		LoginPassphraseActivity.runAuthorize(activity);		
	}
	
}
