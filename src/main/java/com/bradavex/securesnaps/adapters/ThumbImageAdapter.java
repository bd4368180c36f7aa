/*
 * Feeds a grid with one cell per AllFilesModel. Items of type "d" get a folder icon and everything
 * else gets its cached thumbnail. getView builds or reuses a row through ViewHolder, then sets the
 * image, opacity and progress bar from the item's type and its local data status. Items without a
 * cached thumbnail get a default picture and start a download through ActionManager. update swaps
 * in a new list and asks the grid to redraw.
 */
package com.bradavex.securesnaps.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.manager.ActionManager;

import java.util.ArrayList;
import java.util.List;

public class ThumbImageAdapter extends BaseAdapter {

    private final static String TAG = "SecureSnaps:" + ThumbImageAdapter.class.getSimpleName();
    /**
     * Replaced by the constructor, which keeps the caller's list reference, so changes made to
     * that list show at the next redraw.
     */
    private List<AllFilesModel> files = new ArrayList<AllFilesModel>();

    private Context context;
    /**
     * Same object as context; it is kept as an Activity because startDownload takes one.
     */
    private Activity activity;

    public ThumbImageAdapter(Activity activity, List<AllFilesModel> fileNodes) {
        this.context = activity;
        this.activity = activity;
        this.files = fileNodes;
    }

    public int getCount() {
        return files.size();
    }

    public Object getItem(int position) {
        return files.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows are inflated once and then recycled, so each bind must reset every visual property
     * (image, alpha, progress bar, description), because a recycled row still shows the previous
     * item's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // These stay null if the row layout lacks a matching id, which the null checks further
        // down guard against.
        ImageView fileThumb = null;
        TextView fileName = null;
        ProgressBar progressBar = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.grid_item, parent, false);

            if (convertView != null) {
                ViewHolder holder = new ViewHolder();

                // ViewHolder pattern to avoid redundant findViewById()
                // calls for views that are going to be reused
                fileName = (TextView) convertView.findViewById(R.id.folder_name);
                fileThumb = (ImageView) convertView.findViewById(R.id.folder_image);
                progressBar = (ProgressBar) convertView.findViewById(R.id.uploading_progressbar);

                holder.fileName = fileName;
                holder.fileThumb = fileThumb;
                holder.progressBar = progressBar;

                // The holder is stored as the row's tag so the recycled branch below can read it
                // back without searching the views again.
                convertView.setTag(holder);
            }

        } else {

            // Get the ViewHolder back to get fast access to the TextView
            ViewHolder holder = (ViewHolder) convertView.getTag();

            fileName = holder.fileName;
            fileThumb = holder.fileThumb;
            progressBar = holder.progressBar;
        }

        if (convertView != null) {
            // re-set the tag, NOT strictly necessary
            convertView.setTag(convertView.getTag());

            // position must be below files.size(), which is what getCount reports to the grid.
            AllFilesModel fileNode = files.get(position);

            if (fileThumb != null) {
                // A recycled row may have been dimmed for an upload; every item starts at full
                // opacity, and status 2 below dims it again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fileThumb.setImageAlpha(255);
                } else {
                    fileThumb.setAlpha(255);
                }

                // getType must not be null; any type other than "d" is treated as a photo.
                if (fileNode.getType().equals("d")) {
                    progressBar.setVisibility(View.GONE);
                    fileThumb.setContentDescription(context.getString(R.string.acc_folder_thumbnail));

                    // Exact, case-sensitive match: only a folder named "Camera" gets the camera
                    // icon.
                    if (fileNode.getItem_name().equals("Camera")) {
                        fileThumb.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.camera_folder));
                    } else {
                        fileThumb.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.thumb_folder));
                    }
                } else {
                    // getLocalData must be non-null for every non-folder item.
                    Bitmap bitmap = fileNode.getLocalData().getThumbnail();

                    if (bitmap != null) {
                        fileThumb.setImageBitmap(bitmap);

                        switch (fileNode.getLocalData().getStatus()) {
                        // Status 2 shows the progress bar and dims the thumbnail to 80 of 255,
                        // about 31 percent opacity; every other status shows it fully opaque with
                        // no progress bar.
                        case 2:
                            progressBar.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fileThumb.setImageAlpha(80);
                            } else {
                                fileThumb.setAlpha(80);
                            }
                            break;

                        default:
                            progressBar.setVisibility(View.GONE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fileThumb.setImageAlpha(255);
                            } else {
                                fileThumb.setAlpha(255);
                            }
                            break;
                        }
                    } else {
                        fileThumb.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.thumb_default));

                        // The default image and progress bar stay until a later bind finds a
                        // thumbnail, and each bind in between calls startDownload again.
                        progressBar.setVisibility(View.VISIBLE);
                        ActionManager.getInstance(context).startDownload(3, fileNode, activity);
                    }

                    fileThumb.setContentDescription(context.getString(R.string.acc_photo_thumbnail));
                }
            }

            if (fileName != null) {
                fileName.setText(fileNode.getItem_name());
            }
        }

        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it; notifyDataSetChanged makes the grid call
     * getCount and getView again.
     */
    public void update(List<AllFilesModel> fileNodes) {
        this.files = fileNodes;
        notifyDataSetChanged();
    }

    /**
     * Caches the three child views of one row so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView fileName;
        public ImageView fileThumb;
        public ProgressBar progressBar;
    }
}
