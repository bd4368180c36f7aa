/*
 * Watches the passcode field and acts only when it holds exactly four characters, branching on the
 * activity's request code. Set passes the entry to the activity's handler. Reset, check and change
 * each verify the passcode first and do nothing if it fails. Change works in two stages: once
 * verified, it clears the field and switches the request code to set.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.PasscodeUnlockActivity;
import com.bradavex.securesnaps.settings.SettingsDataModel;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

public class PasscodeUnlockTextWatcher implements TextWatcher{
	final PasscodeUnlockActivity activity;
	public PasscodeUnlockTextWatcher(PasscodeUnlockActivity activity){
		this.activity = activity;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
	@Override
	public void afterTextChanged(Editable s) {
		// The field is measured after every edit: three characters do nothing, and a fifth
		// character gives length 5, which also does nothing.
		if(PasscodeUnlockActivity.getPasscodeField(activity).getText().toString().length() == 4){
			switch (PasscodeUnlockActivity.getRequestCode(activity)) {
			case PasscodeUnlockActivity.REQUEST_SET:
				PasscodeUnlockActivity.handlePasscodeEntry(activity);
				break;
			case PasscodeUnlockActivity.REQUEST_RESET:
				if(PasscodeUnlockActivity.verifyPasscode(activity)){
					// Reset clears the lock flag and refreshes the settings entry before finishing
					// with the no-passcode status.
					SharedPreferencesManager.getInstance(activity.getApplicationContext()).setPasscodeLockActivated(false);
					SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(activity.getApplicationContext());
					PasscodeUnlockActivity.finishWithStatus(activity, PasscodeUnlockActivity.STATUS_NO_PASSCODE);
				}
				break;
			case PasscodeUnlockActivity.REQUEST_CHECK:
				if(PasscodeUnlockActivity.verifyPasscode(activity)){
					PasscodeUnlockActivity.finishWithStatus(activity, PasscodeUnlockActivity.STATUS_UNLOCKED);
				}
				break;
			case PasscodeUnlockActivity.REQUEST_CHANGE:
				if(PasscodeUnlockActivity.verifyPasscode(activity)){
					// Clearing the field fires this watcher again, but length 0 fails the check,
					// so it does not recurse. The next four characters typed are handled as set.
					PasscodeUnlockActivity.getPasscodeField(activity).setText("");
					PasscodeUnlockActivity.getPasscodeField(activity).setHint(activity.getString(R.string.hint_passcode_enter));
					PasscodeUnlockActivity.setRequestCode(activity, PasscodeUnlockActivity.REQUEST_SET);
				}
				break;
			default:
				break;
			} 			
		}	
	}	
}
