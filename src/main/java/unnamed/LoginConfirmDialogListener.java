/*
 * Confirm button listener for the login dialog: it saves the current user and network preferences,
 * then sends the login request for the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.LoginActivity;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

public class LoginConfirmDialogListener implements DialogInterface.OnClickListener{
	final LoginActivity activity;
	public LoginConfirmDialogListener(LoginActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The typed username is lower-cased before saving, so "User1" is stored as "user1".
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setCurrentUser(LoginActivity.getUsernameView(activity).getText().toString().toLowerCase());
		// Wi-Fi-only is turned off and the mobile data warning on, both before the request goes
		// out.
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setWifiOnly(false);
		SharedPreferencesManager.getInstance(activity.getApplicationContext()).setMobileDataWarningActivated(true);
		LoginActivity.sendLoginRequestFor(activity);		
	}
}
