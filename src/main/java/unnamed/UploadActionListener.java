package unnamed;

import android.content.DialogInterface;
import android.widget.Button;

import com.bradavex.securesnaps.adapters.TaskListBaseAdapter;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.fragments.TaskListFragment;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.model.UploadItem;

/**
 *
 * Listener akcija nad uploadom
 * Listener za osluskivanje akcija nad uploadom
 * Implementira TaskListBaseAdapter.OnUploadActionListener
 * Ima 3 akcije nad uploadom
 * Nastavi upload
 * Izbaci upload iz queue-a (nakon potvrde)
 * Prekini upload (nakon potvrde)
 */
public class UploadActionListener implements TaskListBaseAdapter.OnUploadActionListener {
    final TaskListFragment fragment;

    public UploadActionListener(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reaguiraj na zahtev za akcijom upload-a
     * @param item UploadItem za koji je zahtevana akcija
     * @param action akcija koja treba da se izvrsi  (1=nastavi upload, 2=izbaci iz queue-a, 3=prekini upload)
     */
    @Override
    public void onUploadAction(UploadItem item, int action) {
        switch(action) {
            case 1: // nastavi upload
                // An item with no primary server id whose overall status is above 1 goes back to
                // overall status 1 before restarting. Items that have a server id keep their
                // overall status.
                if (item.getServerIdPrimary() == 0 && item.getStatusUploadOverall() > 1)
                    item.setStatusUploadOverall(1);

                item.setStatus(1);
                ActionManager.getInstance(fragment.getActivity()).startUpload(item);

                // The list is redrawn after startUpload so that the new status is shown.
                TaskListFragment.getAdapter(fragment).notifyDataSetChanged();
                break;
            case 2: // izbaci iz queue-a
                // Each request builds its own AlertManager, so the listeners below dismiss this
                // dialog and no other.
                AlertManager manager = new AlertManager(fragment.getActivity());
                manager.showYesNoAlertNotification(fragment.getString(2131427485), fragment.getString(2131427484));
                // The buttons are fetched after the alert is shown. An AlertDialog returns no
                // buttons before it has been created.
                Button cancelButton = manager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_NEGATIVE);

                // Setting the button's click listener directly replaces the dialog's own
                // dismiss-on-click. The dialog closes only when the listener dismisses it.
                manager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DeleteUploadClickListener(this, item, manager));

                cancelButton.setOnClickListener(new CancelDeleteUploadListener(this, manager));
                break;
            case 3: // prekini upload
                AlertManager stopManager = new AlertManager(fragment.getActivity());
                // This uses the same title and message as the remove case. Only the positive
                // action differs.
                stopManager.showYesNoAlertNotification(fragment.getString(2131427485), fragment.getString(2131427484));
                Button stopCancelButton = stopManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_NEGATIVE);

                stopManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StopUploadClickListener(this, item, stopManager));

                stopCancelButton.setOnClickListener(new CancelStopUploadListener(this, stopManager));
                break;
            // Unknown action codes are ignored.
            default: // ova akcija nezna
                break;
        }
    }
}
