/*
 * View click handler that passes the passphrase login activity to its static login attempt routine
 * when the action button is tapped.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.LoginPassphraseActivity;

public class PassphraseActionClickListener implements View.OnClickListener{
	final LoginPassphraseActivity activity;
	public PassphraseActionClickListener(LoginPassphraseActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		LoginPassphraseActivity.runAttemptLogin(activity);
	}
}
