/*
 * Refreshes the task list views when an updateUI broadcast carries a broadcastAction of 1; any
 * other action or value is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavex.securesnaps.fragments.TaskListFragment;

/**
 * Reciever koji osluskuje updateUI broadcast i osvjezava listu zadataka.
 */
public class TaskListUpdateReceiver extends BroadcastReceiver {
    final TaskListFragment fragment;

    public TaskListUpdateReceiver(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without the extra reads as -1, so it never triggers a refresh.
        if (action.equals("updateUI") && intent.hasExtra("broadcastAction") && intent.getIntExtra("broadcastAction", -1) == 1) { // potrebno azuriranje
            TaskListFragment.refreshViews(fragment);
        }
    }
}
