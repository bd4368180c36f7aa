/*
 * Upload button handler for a task list row. It looks up the upload item from the clicked view and
 * passes it to the adapter's action listener with the value 1.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.adapters.TaskListBaseAdapter;
import com.bradavex.securesnaps.manager.model.UploadItem;

public class TaskItemUploadClickListener implements View.OnClickListener{
	final TaskListBaseAdapter adapter;
	public TaskItemUploadClickListener(TaskListBaseAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		UploadItem item = TaskListBaseAdapter.getItemFromView(adapter, v);
		// Nothing is forwarded when no listener is set or no item is found, but the list is still
		// refreshed.
		if(TaskListBaseAdapter.getActionListener(adapter) != null && item != null){
			TaskListBaseAdapter.getActionListener(adapter).onUploadAction(item, 1);
		}
		adapter.notifyDataSetChanged();
	}
}
