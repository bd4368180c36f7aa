/*
 * Listener for the yes button that keeps the AlertManager it is given; because onClick is empty,
 * only the dialog's own handling of the press takes effect.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.alerts.AlertManager;

/**
 * Listener of the yes button; the click itself has no effect.
 */
public class AlertYesDialogListener implements DialogInterface.OnClickListener{
	final AlertManager alertManager;
	public AlertYesDialogListener(AlertManager alertManager){
		this.alertManager = alertManager;
	}	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
