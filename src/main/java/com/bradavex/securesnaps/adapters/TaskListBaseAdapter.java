/*
 * Shows upload tasks with one layout for every row; a sector label makes a row the start of a
 * section when its item is flagged as a header. Each bind sets the file name and a status label,
 * sets the visibility of the retry, cancel and delete buttons and a progress bar from the item's
 * status, and stores the item id in the row's ViewHolder. Three shared click listeners serve all
 * rows. findItemByView climbs from a clicked view to its row to read the holder, then looks up the
 * item by id. updateAdapter swaps in a new list and refreshes.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.manager.model.UploadItem;

import java.util.List;

import unnamed.TaskItemCancelClickListener;
import unnamed.TaskItemDeleteClickListener;
import unnamed.TaskItemUploadClickListener;

/**
 * This class represents a customized adapter which will manage the files tasks.
 */
public class TaskListBaseAdapter extends BaseAdapter {

    //DEBUG LOG
    private static final String TAG = "SecureSnaps:" + TaskListBaseAdapter.class.getSimpleName();

    //Vars
    private List<UploadItem> items;
    private final Context context;

    /**
     * One listener per button kind, shared by every row and built with this adapter.
     */
    private final OnClickListener retryListener = new TaskItemUploadClickListener(this);
    private final OnClickListener cancelListener = new TaskItemCancelClickListener(this);
    private final OnClickListener deleteListener = new TaskItemDeleteClickListener(this);

    //Init Vars
    private OnUploadActionListener actionListener;

    //Methods
    public TaskListBaseAdapter(Context c, List<UploadItem> uploadItems) {
        context = c;
        items = uploadItems;
    }

    /**
     * Climbs exactly two parents from the given view: button, then its wrapper, then the row body
     * that carries the ViewHolder tag. It therefore depends on each button sitting two levels
     * below the row view in the layout. The result is null when no item in the current list has
     * the holder's id.
     */
    private UploadItem findItemByView(View v) {
        View rowBodyWrapper = (View)v.getParent();
        View rowBody = (View)rowBodyWrapper.getParent();
        ViewHolder holder = (ViewHolder)rowBody.getTag();
        return findItemById(holder.id);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        ImageView imageView = null;
        TextView file = null;
        TextView status = null;
        ImageButton retry = null;
        ImageButton cancel = null;
        ImageButton delete = null;
        TextView sector = null;
        ProgressBar progressBar = null;

        // Child views are looked up once per inflated row and kept in the holder. The three shared
        // listeners are attached only here, because recycled rows keep them.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_task_base, parent, false);

            if (convertView != null) {
                holder = new ViewHolder();
                imageView = (ImageView) convertView.findViewById(R.id.iv_task_item_thumbnail);
                file = (TextView) convertView.findViewById(R.id.tv_task_item_file);
                status = (TextView) convertView.findViewById(R.id.tv_task_item_status);
                retry  = (ImageButton) convertView.findViewById(R.id.btn_task_item_retry);
                cancel  = (ImageButton) convertView.findViewById(R.id.btn_task_item_cancel);
                delete  = (ImageButton) convertView.findViewById(R.id.btn_task_item_delete);
                sector = (TextView)convertView.findViewById(R.id.tv_task_sector);
                progressBar = (ProgressBar)convertView.findViewById(R.id.pb_task_item_uploading);

                holder.sector = sector;
                holder.imageView = imageView;
                holder.file = file;
                holder.status = status;
                holder.retry = retry;
                holder.cancel = cancel;
                holder.delete = delete;
                holder.progressBar = progressBar;

                //Listener
                holder.retry.setOnClickListener(retryListener);
                holder.cancel.setOnClickListener(cancelListener);
                holder.delete.setOnClickListener(deleteListener);

                convertView.setTag(holder);
            }
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            imageView = holder.imageView;
            file = holder.file;
            status = holder.status;
            retry = holder.retry;
            cancel = holder.cancel;
            delete = holder.delete;
            sector = holder.sector;
            progressBar = holder.progressBar;
        }

        if(convertView != null) {
            UploadItem item = items.get(position);
            holder = (ViewHolder) convertView.getTag();

            // Records which item this row now shows; findItemByView reads this id back from a
            // child view's row.
            holder.id = item.getId();

            convertView.setTag(holder);

            if (file != null) {
                file.setText(item.getNameOriginal());
            }

            if (status != null) {
                String msg = "";
                // Each known status sets all four controls: 0 shows only delete, 1 shows only the
                // progress bar with the uploading label, and 4 shows retry and cancel with the
                // failed label. Any other status changes none of them, so the recycled row's
                // visibility stays, while the label is cleared.
                switch(item.getStatus()) {
                    case 0:
                        if (retry != null) retry.setVisibility(View.INVISIBLE);
                        if (cancel != null) cancel.setVisibility(View.INVISIBLE);
                        if (delete != null) delete.setVisibility(View.VISIBLE);
                        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        msg = context.getString(R.string.label_uploading);
                        if (retry != null) retry.setVisibility(View.INVISIBLE);
                        if (cancel != null) cancel.setVisibility(View.INVISIBLE);
                        if (delete != null) delete.setVisibility(View.INVISIBLE);
                        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        msg = context.getString(R.string.label_failed);
                        if (retry != null) retry.setVisibility(View.VISIBLE);
                        if (cancel != null) cancel.setVisibility(View.VISIBLE);
                        if (delete != null) delete.setVisibility(View.INVISIBLE);
                        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
                        break;
                }
                status.setText(msg);
            }
            // Header items show the sector label, titled by status: 0 pending, 1 active, 4 failed,
            // and any other value empty. Other items hide it with GONE so it takes no space.
            if (sector != null) {
                if(item.isHeaderItem()) {
                    sector.setVisibility(View.VISIBLE);
                    String msg = "";
                    switch(item.getStatus()) {
                        case 0:
                            msg = context.getString(R.string.label_task_sector_pending);
                            break;
                        case 1:
                            msg = context.getString(R.string.label_task_sector_active);
                            break;
                        case 4:
                            msg = context.getString(R.string.label_task_sector_failed);
                            break;
                    }
                    sector.setText(msg);
                }
                else {
                    sector.setVisibility(View.GONE);
                }
            }
        }
        
        return convertView;
    }

    //Public Methods
    public void setOnUploadActionListener(OnUploadActionListener l) {
        actionListener = l;
    }

    /**
     * Static entry point that resolves a clicked view to its item through the adapter's private
     * lookup.
     */
    public static UploadItem getItemFromView(TaskListBaseAdapter adapter, View v) {
        return adapter.findItemByView(v);
    }

    public static OnUploadActionListener getActionListener(TaskListBaseAdapter adapter) {
        return adapter.actionListener;
    }

    /**
     * Holder ids bound from the old list stay until their rows are rebound, and findItemById then
     * searches the new list.
     */
    public void updateAdapter(List<UploadItem> updatedItems) {
        items = updatedItems;
        notifyDataSetChanged();
    }

    /**
     * Linear search in which the first item with a matching id wins; null comes back when none
     * matches.
     */
    private UploadItem findItemById(int id) {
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
        public ImageButton delete;
        public int 			id;
        public TextView sector;
        public ProgressBar progressBar;
    }

    //Listeners
    public interface OnUploadActionListener {

        /**
         * This is called when an upload action from a particular item was selected
         * @param item
         * @param position
         */
        public void onUploadAction(UploadItem item, int position);
    }
}
