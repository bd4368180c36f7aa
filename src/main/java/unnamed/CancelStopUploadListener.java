/*
 * Dismisses the AlertManager's yes/no dialog when its cancel button is tapped, so the upload keeps
 * running; UploadActionListener attaches it to the negative button of the stop-upload dialog.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;

/**
 * klik listener zatvori dialog za potvrdu prekida upload-a
 */
class CancelStopUploadListener implements View.OnClickListener {
    final UploadActionListener uploadListener;
    final AlertManager manager;

    CancelStopUploadListener(UploadActionListener uploadListener, AlertManager manager) {
        this.uploadListener = uploadListener;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.getAlertYesNoDialog().dismiss();
    }
}
