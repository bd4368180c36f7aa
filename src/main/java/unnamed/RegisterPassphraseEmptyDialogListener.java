/*
 * Dialog button listener for the register passphrase screen whose click handler performs no action
 * when the button is clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.activity.RegisterPassphraseActivity;

public class RegisterPassphraseEmptyDialogListener implements DialogInterface.OnClickListener{
	final RegisterPassphraseActivity activity;
	public RegisterPassphraseEmptyDialogListener(RegisterPassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
