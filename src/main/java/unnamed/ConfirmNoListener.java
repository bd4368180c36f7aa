package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;

/**
 * Click listener for clicking no (cancel) in the alert dialog.
 */
class ConfirmNoListener implements View.OnClickListener {
	final ConfirmDialogRunnable parent;
	final AlertManager manager;
	
	ConfirmNoListener(final ConfirmDialogRunnable parent, final AlertManager manager) {
		this.parent = parent;
		this.manager = manager;
	}
	
	public void onClick(View v) {
		// abort task operation
		parent.download.abortTask(0);
		manager.getAlertYesNoDialog().dismiss();
	}
}
