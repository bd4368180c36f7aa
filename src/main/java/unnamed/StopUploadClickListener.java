/*
 * Confirms stopping an upload. It asks ActionManager to stop the item, refreshes the task list
 * views and closes the yes/no dialog; UploadActionListener attaches it to the positive button of
 * the stop dialog for action 3.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.fragments.TaskListFragment;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.model.UploadItem;

/**
 * klik listener prekini upload
 * Dugme prekini upload
 * zaustavlja upload
 *
 */
class StopUploadClickListener implements View.OnClickListener {
    final UploadActionListener uploadListener;
    final UploadItem item;
    final AlertManager manager;

    StopUploadClickListener(UploadActionListener uploadListener, UploadItem item, AlertManager manager) {
        this.uploadListener = uploadListener;
        this.item = item;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        ActionManager.getInstance(uploadListener.fragment.getActivity()).stopUpload(item);
        // The list is refreshed right after stopUpload, so the item's new state already shows when
        // the dialog closes.
        TaskListFragment.refreshViews(uploadListener.fragment);

        manager.getAlertYesNoDialog().dismiss();
    }
}
