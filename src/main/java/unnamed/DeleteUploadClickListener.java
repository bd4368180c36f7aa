package unnamed;

import android.view.View;

import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.fragments.TaskListFragment;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.CacheManager;

/**
 * klik listener obrisi upload
 * Dugme obrisi upload
 * gasi upload iz queue-a, ili ga brise
 */
class DeleteUploadClickListener implements View.OnClickListener {
    final UploadActionListener uploadListener;
    final UploadItem item;
    final AlertManager manager;

    DeleteUploadClickListener(UploadActionListener uploadListener, UploadItem item, AlertManager manager) {
        this.uploadListener = uploadListener;
        this.item = item;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        // An item that has a server id is deleted through ActionManager. Otherwise only local data
        // exists: the cache file is removed here, and stopUpload takes the waiting task out of the
        // queue and removes the database row.
        if (item.getServerIdPrimary() != 0) {
            ActionManager.getInstance(uploadListener.fragment.getActivity()).startDelete(item);
        }
        else {
            CacheManager.deleteCacheFile(item, uploadListener.fragment.getActivity());
            ActionManager.getInstance(uploadListener.fragment.getActivity()).stopUpload(item);

            // The list is refreshed here only in the local-delete branch.
            TaskListFragment.refreshViews(uploadListener.fragment);
        }

        // The dialog is dismissed in both branches.
        manager.getAlertYesNoDialog().dismiss();
    }
}
