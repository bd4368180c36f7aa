/*
 * Dialog button listener that closes the dialog it was clicked in by dismissing it, whatever
 * button index is passed.
 */
package unnamed;

import android.content.DialogInterface;

import com.bradavex.securesnaps.alerts.AlertManager;

public class AlertDismissClickListener implements DialogInterface.OnClickListener{
	final AlertManager alertManager;
	public AlertDismissClickListener(AlertManager alertManager){
		this.alertManager = alertManager;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}
}
