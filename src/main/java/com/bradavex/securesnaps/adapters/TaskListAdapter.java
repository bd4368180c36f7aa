/*
 * Builds an upload task list that mixes two kinds of rows. Task rows show a file name, a status
 * label and retry and cancel buttons, and header rows title a section. Headers are known by their
 * index, which addSectionHeaderItem records as it appends; getItemViewType reads that record, and
 * getView inflates and binds the layout for that type. updateAdapter reloads all items from the
 * current user's activity list and drops the header record. All rows share one retry listener and
 * one cancel listener, and static accessors expose this adapter's context, item lookup and action
 * listener to outside code.
 */
package com.bradavex.securesnaps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.storage.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import unnamed.TaskDeleteClickListener;
import unnamed.TaskUploadClickListener;

public class TaskListAdapter extends BaseAdapter {

    //DEBUG LOG
    private static final String TAG = "SecureSnaps:" + TaskListAdapter.class.getSimpleName();

    //Vars
    private List<UploadItem> items = new ArrayList<UploadItem>();
    /**
     * Holds indexes into items, not ids. After two addItem() calls, addSectionHeaderItem() records
     * index 2. updateAdapter() empties this set along with replacing the list.
     */
    private TreeSet<Integer> sectionHeaders = new TreeSet<Integer>();

    private final Context context;

    /**
     * Taken once from the context's system service and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * One listener object per button kind serves every row. Each is built with this adapter, the
     * same argument the static accessors at the end of the class take.
     */
    private final OnClickListener retryListener = new TaskUploadClickListener(this);
    private final OnClickListener cancelListener = new TaskDeleteClickListener(this);

    //Init Vars
    private OnUploadActionListener actionListener;

    //Methods
    public TaskListAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(UploadItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * The recorded index is size minus one, the slot just filled: with three items already
     * present, the header is stored at index 3 and recorded as 3.
     */
    public void addSectionHeaderItem(UploadItem item) {
        items.add(item);
        sectionHeaders.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a header row and 0 a task row. The list view recycles a view only into a row of
        // the same type, so getView can trust which holder fields a recycled view has filled.
        return sectionHeaders.contains(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows and getCount does not throw.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        int type = getItemViewType(position); //Type 0 means it is item row, 1 is header row
		
		ImageView imageView = null;
		TextView file = null;
		TextView status = null;
		ImageButton retry = null;
		ImageButton cancel = null;
		TextView sector = null;

		
		// A new row gets the layout for its type. Task rows attach the shared listeners to their
		// buttons here once, and header rows keep only the sector text. In both cases the
		// ViewHolder is stored as the row's tag.
		if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.list_item_task, parent, false);
                    imageView 	= (ImageView) convertView.findViewById(R.id.iv_task_item_thumbnail);
                    file 		= (TextView) convertView.findViewById(R.id.tv_task_item_file);
                    status 		= (TextView) convertView.findViewById(R.id.tv_task_item_status);
                    retry 		= (ImageButton) convertView.findViewById(R.id.btn_task_item_retry);
                    cancel 		= (ImageButton) convertView.findViewById(R.id.btn_task_item_cancel);

                    holder.imageView = imageView;
                    holder.file = file;
                    holder.status = status;
                    holder.retry = retry;
                    holder.cancel = cancel;

                    //Listener
                    holder.retry.setOnClickListener(retryListener);
                    holder.cancel.setOnClickListener(cancelListener);

                    convertView.setTag(holder);

                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.list_item_task_sector, parent, false);
                    sector = (TextView)convertView.findViewById(R.id.tv_task_sector);

                    holder.sector = sector;

                    convertView.setTag(holder);

                    break;
            }
		}
		else {
			// The recycled view came from a row of the same type, so only the fields that type
			// filled are read back, and the others stay null.
			holder = (ViewHolder) convertView.getTag();
            switch (type) {
                case 0:
                    imageView = holder.imageView;
                    file = holder.file;
                    status = holder.status;
                    retry = holder.retry;
                    cancel = holder.cancel;
                    break;
                case 1:
                    sector = holder.sector;
                    break;
            }
		}
		
		if(convertView != null) {
            // The label starts empty, so a status with no matching case clears any text left over
            // from the recycled row.
            String msg = "";
            UploadItem item = null;
            switch (type) {
                case 0:
                    item = items.get(position);
                    holder = (ViewHolder) convertView.getTag();

                    // The row's holder carries the id of the item it now shows, which is the kind
                    // of key getItemById takes.
                    holder.id = item.getId();

                    convertView.setTag(holder);

                    if (file != null) {
                        file.setText(item.getNameOriginal());
                    }

                    if (status != null) {
                        // Status 0 hides both buttons and shows no text. Status 1 shows the
                        // uploading label and hides only retry. Status 4 shows the failed label
                        // and both buttons. Any other value shows no text. Visibility that a case
                        // leaves untouched stays as the recycled row had it.
                        switch(item.getStatus()) {
                            case 0:
                                if (retry != null) retry.setVisibility(View.INVISIBLE);
                                if (cancel != null) cancel.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                msg = context.getString(R.string.label_uploading);
                                if (retry != null) retry.setVisibility(View.INVISIBLE);
                                break;
                            case 4:
                                msg = context.getString(R.string.label_failed);
                                if (retry != null) retry.setVisibility(View.VISIBLE);
                                if (cancel != null) cancel.setVisibility(View.VISIBLE);
                                break;
                        }
                        status.setText(msg);
                    }
                    break;
                case 1:
                    item = items.get(position);
                    holder = (ViewHolder) convertView.getTag();
                    holder.id = item.getId();
                    convertView.setTag(holder);
                    if (sector != null) {
                        // The header text follows the header item's status: 1 gives the active
                        // title, 4 the failed title, and any other value an empty title.
                        switch(item.getStatus()) {
                            case 1:
                                msg = context.getString(R.string.label_task_sector_active);
                                break;
                            case 4:
                                msg = context.getString(R.string.label_task_sector_failed);
                                break;
                        }
                        sector.setText(msg);
                    }
                    break;
            }
		}
		
		return convertView;
	}
    
    public void updateAdapter() {
        // The new list holds no headers, so the recorded header positions go with the old one.
        items = UserManager.getInstance(context).getCurrentUserActivityList();
        sectionHeaders.clear();
        notifyDataSetChanged();
    }

    private UploadItem findItemById(int id) {
        // Linear scan in list order. With duplicate ids the first match wins, and an unknown id or
        // an empty list returns null.
        for(UploadItem item : items) {
            if(id == item.getId()) return item;
        }
        return null;
    }

    //ViewHolder
    public class ViewHolder {
        public ImageView	imageView;
        public TextView		file;
        public TextView		status;
        public ImageButton retry;
        public ImageButton cancel;
        public int 			id;
        public TextView sector;
    }

    //Public Methods
    public void setOnUploadActionListener(OnUploadActionListener l) {
        actionListener = l;
    }

    /**
     * These static accessors take the adapter as a parameter and expose its private state: the
     * context, the id lookup, and the listener from setOnUploadActionListener, which stays null
     * until that is called.
     */
    public static Context getContext(TaskListAdapter adapter) {
        return adapter.context;
    }

    public static UploadItem getItemById(TaskListAdapter adapter, int id) {
        return adapter.findItemById(id);
    }

    public static OnUploadActionListener getActionListener(TaskListAdapter adapter) {
        return adapter.actionListener;
    }

    //Listeners
    public interface OnUploadActionListener {
        /**
         * This is called when an upload action from a particular item was selected
         */
        public void onUploadAction();
    }
}
