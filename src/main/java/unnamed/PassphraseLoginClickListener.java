/*
 * Login button handler on the passphrase screen. It joins a username with the typed passphrase and
 * passes the result to the cache's setDecryptedPrivateKey. If that returns true, it requests token
 * approval from the server and shows a progress dialog. Otherwise it shows an encryption key error
 * notification.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.PassphraseActivity;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.cache.ServerDataCache;

public class PassphraseLoginClickListener implements View.OnClickListener{
	final PassphraseActivity activity;
	public PassphraseLoginClickListener(PassphraseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {		
		String user = null;
		// The cached original username takes priority; the activity's user is read only when the
		// cache returns null.
		if((user = ServerDataCache.getInstance().getUsernameOriginal()) == null){
			user = PassphraseActivity.getUser(activity);
		}
		// There is no separator between the parts: user "u" with passphrase "p" gives "up".
		if(ServerDataCache.getInstance().setDecryptedPrivateKey(user + PassphraseActivity.getPassphraseField(activity).getText().toString())){
			// The token request takes the activity's user and password, not the name chosen above.
			ServerApiRequestManager.getInstance(activity.getApplicationContext()).approveToken(PassphraseActivity.getUser(activity), PassphraseActivity.getPass(activity), false, new AlertManager(activity.getApplicationContext()));
			PassphraseActivity.getProgressManager(activity).displayProgressDialog("Logging in...");
		}
		else{
			new AlertManager(activity).showNotificationDialog(activity.getString(R.string.msg_error), activity.getString(R.string.msg_enc_key_error), activity.getString(R.string.btn_ok));			
		}		
	}
}
