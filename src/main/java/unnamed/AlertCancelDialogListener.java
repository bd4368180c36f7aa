package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.alerts.AlertManager;

/**
 * It does not call dialog.cancel(); the click itself has no effect.
 */
public class AlertCancelDialogListener implements DialogInterface.OnClickListener{
	final AlertManager alertManager;
	public AlertCancelDialogListener(AlertManager alertManager){
		this.alertManager = alertManager;
	}	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
