/*
 * Dialog button listener whose click handler does nothing, for buttons that need a listener object
 * but no action of their own.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.alerts.AlertManager;

public class AlertEmptyDialogListener implements DialogInterface.OnClickListener{
	final AlertManager alertManager;
	public AlertEmptyDialogListener(AlertManager alertManager){
		this.alertManager = alertManager;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
