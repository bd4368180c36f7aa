/*
 * Handles the confirm button of the open-file alert: it asks the AllFilesFragment's open-file
 * callback to open the file and then closes the yes/no dialog.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.fragments.AllFilesFragment;

/**
 * Listener otvaranja fajla nakon potvrde.
 * Poziva se callback otvaranja datoteke i gasi obavjestenje
 */
public class OpenFileConfirmListener implements View.OnClickListener {
    final AllFilesFragment fragment;
    final AlertManager alertManager;

    public OpenFileConfirmListener(AllFilesFragment fragment, AlertManager alertManager) {
        this.fragment = fragment;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v) {
        // The callback runs before the dialog is dismissed, so the dialog is still on screen while
        // the open request is handled.
        fragment.mCallbackOpenFile.onFileOpenRequest();
        alertManager.getAlertYesNoDialog().dismiss();
    }
}
