/*
 * Closes the yes/no confirmation dialog held by the given AlertManager when its cancel button is
 * clicked, so no thumbnail deletion is started and nothing else changes.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.fragments.ViewThumbnailsFragment;

/**
 * Odustajanje od brisanja datoteke
 * Gasi notifikaciju
 */
public class CancelDeleteThumbnailListener implements View.OnClickListener {
    final ViewThumbnailsFragment fragment;
    final AlertManager manager;

    public CancelDeleteThumbnailListener(ViewThumbnailsFragment fragment, AlertManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.getAlertYesNoDialog().dismiss();
    }
}
