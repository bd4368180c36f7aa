/*
 * Click handler that makes the error view of the passphrase login screen visible. It reaches the
 * view through LoginPassphraseActivity's static getErrorView accessor.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.LoginPassphraseActivity;

public class PassphraseShowErrorClickListener implements View.OnClickListener{
	final LoginPassphraseActivity activity;
	public PassphraseShowErrorClickListener(LoginPassphraseActivity activity) {
		this.activity = activity;		
	}
	@Override
	public void onClick(View v) {
		// Only makes the error view visible; nothing in this listener hides it again.
		LoginPassphraseActivity.getErrorView(activity).setVisibility(View.VISIBLE);	
		
	}	
}
