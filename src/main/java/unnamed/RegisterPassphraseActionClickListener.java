/*
 * View click handler that passes the register passphrase activity to its static validation trigger
 * when the action button is tapped.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.RegisterPassphraseActivity;

public class RegisterPassphraseActionClickListener implements View.OnClickListener{
	final RegisterPassphraseActivity activity;
	public RegisterPassphraseActionClickListener(RegisterPassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		RegisterPassphraseActivity.triggerValidation(activity);
	}
}
