/*
 * Click handler that closes the passphrase screen through the activity's static finishWithResult,
 * passing result code 4.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.PassphraseActivity;

public class PassphraseNextClickListener implements View.OnClickListener{
	final PassphraseActivity activity;
	public PassphraseNextClickListener(PassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Leaves the screen with result 4; no passphrase is checked here.
		PassphraseActivity.finishWithResult(activity, 4);		
	}
}
