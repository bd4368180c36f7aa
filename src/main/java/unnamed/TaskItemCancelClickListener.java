/*
 * Cancel button handler for a task list row. It maps the clicked view back to its UploadItem
 * through the adapter and passes that item to the adapter's action listener.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.adapters.TaskListBaseAdapter;
import com.bradavex.securesnaps.manager.model.UploadItem;

public class TaskItemCancelClickListener implements View.OnClickListener{
	final TaskListBaseAdapter adapter;
	public TaskItemCancelClickListener(TaskListBaseAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		UploadItem item = TaskListBaseAdapter.getItemFromView(adapter, v);
		// Reports action 3 when listener and item exist; unlike actions 1 and 2, the list is not
		// refreshed.
		if(TaskListBaseAdapter.getActionListener(adapter) != null && item != null){
			TaskListBaseAdapter.getActionListener(adapter).onUploadAction(item, 3);
		}
	}
}
