package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.manager.task.FileDownload;

/**
 * Click listener for clicking yes (open) in the alert dialog.
 */
class ConfirmYesListener implements View.OnClickListener {
	final ConfirmDialogRunnable parent;
	final AlertManager manager;
	
	ConfirmYesListener(final ConfirmDialogRunnable parent, final AlertManager manager) {
		this.parent = parent;
		this.manager = manager;
	}
	
	public void onClick(View v) {
		// open file externally afterwards
		FileDownload.setOpenExternally(parent.download, true);
		FileMemoryCache.getInstance().setExternalOpener(parent.externalOpener);
		// proceed with next step
		FileDownload.setSubStep(parent.download, 4);
		parent.download.performNextOperation();
		manager.getAlertYesNoDialog().dismiss();
	}
}
