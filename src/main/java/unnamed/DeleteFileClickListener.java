/*
 * Confirms a file deletion. It asks ActionManager to delete the model, closes the confirmation
 * dialog, and marks the model's local data with the DELETE status so that the thumbnail adapter
 * redraws the item in its new state.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.model.file.FileLocalData;
import com.bradavex.securesnaps.fragments.ViewThumbnailsFragment;
import com.bradavex.securesnaps.manager.ActionManager;

/**
 * Ovaj listener pokrece brisanje datoteke, gasi notifikaciju
 * i oznacava lokalne podatke datoteke novim statusom.
 */
public class DeleteFileClickListener implements View.OnClickListener {
    final ViewThumbnailsFragment fragment;
    final AllFilesModel model;
    final AlertManager manager;

    public DeleteFileClickListener(ViewThumbnailsFragment fragment, AllFilesModel model, AlertManager manager) {
        this.fragment = fragment;
        this.model = model;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        ActionManager.getInstance(fragment.getActivity()).startDelete(model);
        manager.getAlertYesNoDialog().dismiss();

        // A file with no local data is still sent for deletion, but there is nothing local to
        // mark, and the list is not redrawn here.
        if (model.getLocalData() != null) {
            model.getLocalData().setStatus(FileLocalData.DELETE);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
