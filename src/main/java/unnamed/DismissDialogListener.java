/*
 * Closes the AlertManager's yes/no dialog on click and does nothing else, so the
 * AllFilesFragment's state and current folder stay as they were.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.fragments.AllFilesFragment;

/**
 * Listener klika na dugme za zatvaranje obavjestenja
 * zatvara obavjestenje
 */
public class DismissDialogListener implements View.OnClickListener{
    final AllFilesFragment fragment;
    final AlertManager alertManager;

    public DismissDialogListener(AllFilesFragment fragment, AlertManager alertManager) {
        this.fragment = fragment;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v) {
        alertManager.getAlertYesNoDialog().dismiss();
    }
}
