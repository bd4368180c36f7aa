/*
 * Dialog button listener for the login screen whose click handler does nothing, so the button has
 * no action of its own.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.LoginActivity;

public class LoginEmptyDialogListener implements DialogInterface.OnClickListener{
	final LoginActivity activity;
	public LoginEmptyDialogListener(LoginActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
