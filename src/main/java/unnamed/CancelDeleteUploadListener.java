/*
 * Dismisses the AlertManager's yes/no dialog when its cancel button is tapped, leaving the upload
 * untouched; UploadActionListener attaches it to the negative button of the remove-from-queue
 * dialog.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;

/**
 * klik listener zatvori dialog za potvrdu brisanje
 */
class CancelDeleteUploadListener implements View.OnClickListener {
    final UploadActionListener uploadListener;
    final AlertManager manager;

    CancelDeleteUploadListener(UploadActionListener uploadListener, AlertManager manager) {
        this.uploadListener = uploadListener;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.getAlertYesNoDialog().dismiss();
    }
}
