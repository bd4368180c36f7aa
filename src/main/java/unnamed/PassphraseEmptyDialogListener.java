/*
 * Dialog button listener for the passphrase login screen whose click handler performs no action
 * when the button is clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.LoginPassphraseActivity;

public class PassphraseEmptyDialogListener implements DialogInterface.OnClickListener{
	final LoginPassphraseActivity activity;
	public PassphraseEmptyDialogListener(LoginPassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
