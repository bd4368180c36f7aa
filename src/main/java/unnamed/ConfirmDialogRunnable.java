/*
 * Shows a Yes/No attention dialog with the given message for a file download and wires its two
 * buttons to listeners that either open the file or abort the download. The runnable passes itself
 * to both listeners so they can reach the download and the external-opener flag.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.manager.task.FileDownload;

/**
 * Runnable invoked to show a Yes/No alert dialog, asking the user whether
 * the downloaded file should be opened.
 */
public class ConfirmDialogRunnable implements Runnable {
	final FileDownload download;
	final Activity activity;
	final boolean externalOpener;
	final String message;
	
	public ConfirmDialogRunnable(final FileDownload download, final Activity activity, final String message, final boolean externalOpener) {
		this.download = download;
		this.activity = activity;
		this.message = message;
		this.externalOpener = externalOpener;
	}

	public void run() {
		// show the warning alert
		AlertManager alertManager = new AlertManager(activity);
		// Buttons are wired only when showYesNoAlertNotification returns true; otherwise no
		// listener is attached.
		if(alertManager.showYesNoAlertNotification(download.context.getString(R.string.alert_label_title_attention), message)) {
			Button cancelButton = alertManager.getAlertYesNoDialog().getButton(Dialog.BUTTON_NEGATIVE);
			// A click listener set directly on a dialog button replaces the dialog's automatic
			// dismissal, so each listener dismisses the dialog itself.
			alertManager.getAlertYesNoDialog().getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmYesListener(this, alertManager));
			cancelButton.setOnClickListener(new ConfirmNoListener(this, alertManager));
		}
	}
	
}
