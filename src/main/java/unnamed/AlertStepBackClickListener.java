/*
 * View click handler for a yes/no alert: it first dismisses the dialog held by the alert manager,
 * then calls the container activity's step-back routine.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.activity.ContainerActivity;
import com.bradavex.securesnaps.alerts.AlertManager;

public class AlertStepBackClickListener implements View.OnClickListener{
	final ContainerActivity activity;
	final AlertManager alertManager;
	public AlertStepBackClickListener(ContainerActivity activity, AlertManager alertManager){
		this.activity = activity;
		this.alertManager = alertManager;
	}

	@Override
	public void onClick(View v) {
		alertManager.getAlertYesNoDialog().dismiss();
		activity.setStepBack();
		
	}
}
