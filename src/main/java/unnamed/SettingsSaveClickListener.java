/*
 * Yes button handler for the unsaved settings dialog. It saves the sub-setting fragment's changes,
 * clears that fragment's changed flag, closes the dialog held by the AlertManager, and finally
 * asks the container to go back one step.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.ContainerActivity;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.fragments.SubSettingFragment;

public class SettingsSaveClickListener implements View.OnClickListener{
	final ContainerActivity activity;
	final SubSettingFragment fragment;
	final AlertManager alertManager;
	public SettingsSaveClickListener(ContainerActivity activity, SubSettingFragment fragment, AlertManager alertManager){
		this.activity = activity;
		this.fragment = fragment;
		this.alertManager = alertManager;
	}

	@Override
	public void onClick(View v) {
		// Saves the changed settings, then dismisses the dialog and steps back like the "No" button.
		fragment.saveSettings();
		fragment.setSettingChanged(false);
		alertManager.getAlertYesNoDialog().dismiss();
		activity.setStepBack();
	}
}
