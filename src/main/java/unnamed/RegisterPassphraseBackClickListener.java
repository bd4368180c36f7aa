/*
 * Back button handler for the passphrase registration screen. It ends that screen through the
 * activity's finishWithResult with result code 3.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.RegisterPassphraseActivity;

public class RegisterPassphraseBackClickListener implements View.OnClickListener{
	final RegisterPassphraseActivity activity;
	public RegisterPassphraseBackClickListener(RegisterPassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Finishes with result 3 without validating or saving the entered passphrase.
		activity.finishWithResult(3);	
	}
}
