/*
 * Upload button handler for a task list row. It starts an upload of that row's item through the
 * action manager, refreshes the list, and then notifies the action listener if one is set.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.adapters.TaskListAdapter;
import com.bradavex.securesnaps.adapters.TaskListAdapter.ViewHolder;
import com.bradavex.securesnaps.manager.ActionManager;

public class TaskUploadClickListener implements View.OnClickListener{
	final TaskListAdapter adapter;
	public TaskUploadClickListener(TaskListAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		// The clicked view's direct parent must carry the row's ViewHolder as its tag; its id
		// selects the item to upload.
		ViewHolder holder = (ViewHolder)((View)v.getParent()).getTag();
		ActionManager.getInstance(TaskListAdapter.getContext(adapter)).startUpload(TaskListAdapter.getItemById(adapter, holder.id));
		adapter.notifyDataSetChanged();
		if(TaskListAdapter.getActionListener(adapter) != null) TaskListAdapter.getActionListener(adapter).onUploadAction();
	}
}
