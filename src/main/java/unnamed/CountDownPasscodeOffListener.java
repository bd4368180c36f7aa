/*
 * Dialog button listener on a countdown alert that switches the passcode lock off. It clears the
 * activated flag and sets the turned-off flag in shared preferences, then refreshes the passcode
 * entry of the settings list so the change shows there.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.alerts.CountDownTimerAlert;
import com.bradavex.securesnaps.settings.SettingsDataModel;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

public class CountDownPasscodeOffListener implements DialogInterface.OnClickListener{
	final CountDownTimerAlert alert;
	public CountDownPasscodeOffListener(CountDownTimerAlert alert){
		this.alert = alert;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferencesManager.getInstance(alert.getActivity()).setPasscodeLockActivated(false);
		SharedPreferencesManager.getInstance(alert.getActivity()).setPasscodeLockTurnedOff(true);
		SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(alert.getActivity());
	}
}
