/*
 * Delete button handler for a task list row. It resolves the clicked view to its UploadItem, hands
 * the item to the adapter's action listener and then redraws the list.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.adapters.TaskListBaseAdapter;
import com.bradavex.securesnaps.manager.model.UploadItem;

public class TaskItemDeleteClickListener implements View.OnClickListener{
	final TaskListBaseAdapter adapter;
	public TaskItemDeleteClickListener(TaskListBaseAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		UploadItem item = TaskListBaseAdapter.getItemFromView(adapter, v);
		// Action 2 is reported only when both listener and item exist; notifyDataSetChanged runs
		// regardless.
		if(TaskListBaseAdapter.getActionListener(adapter) != null && item != null){
			TaskListBaseAdapter.getActionListener(adapter).onUploadAction(item, 2);
		}
		adapter.notifyDataSetChanged();
	}
}
