/*
 * Binds a list of folder models to list rows, showing each model's name and an icon chosen from
 * that name. Each inflated row keeps its child views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups and the font setup. getCount, getItem and getView all read the
 * files field, and update replaces that list and asks the list view to redraw.
 */
package com.bradavex.securesnaps.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.RobotoFont;

import java.util.List;

/**
 * This class is used to list folders
 *
 */
public class FolderArrayAdapter extends ArrayAdapter<AllFilesModel> {

	//DEBUG and LOG
	private final static String TAG = "SecureSnaps:" + FolderArrayAdapter.class.getSimpleName();

	/**
	 * Backing list for getCount, getItem and getView. update replaces it, so those methods always
	 * read the newest list passed in.
	 */
	private	List<AllFilesModel>	files;
	private Context		context;

	public FolderArrayAdapter(Context ctx, int textViewResourceId, List<AllFilesModel> objects) {
		super(ctx, textViewResourceId, objects);
		files = objects;
		context = ctx;
	}
	
	@Override
	public int getCount() {
	    return files.size();
	}

	@Override
	public AllFilesModel getItem(int position) {
	    return files.get(position);
	}

	/**
	 * The id is only the position, so it does not follow a folder when a later update reorders the
	 * list.
	 */
	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		TextView folderName = null;
		ImageView folderIcon = null;
		ImageView folderArrow = null;
		
		// A null convertView means there is no row to recycle. A new row is inflated, its child
		// views are looked up once and kept in a ViewHolder set as the row tag. A recycled row
		// takes its views back from that tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_folder, parent, false);
			
			if (convertView != null) {
				holder = new ViewHolder();			
				folderName = (TextView) convertView.findViewById(R.id.tv_folder_name);
				folderIcon = (ImageView) convertView.findViewById(R.id.iv_folder_image);
				folderArrow = (ImageView) convertView.findViewById(R.id.iv_folder_arrow);
			
				// The Roboto font is applied only at inflation, and reused rows keep it.
				RobotoFont.getInstance().setRobotoFont(folderName, RobotoFont.ROBOTO_REGULAR_ID);
				
				holder.folderName = folderName;
				holder.folderIcon = folderIcon;
				holder.folderArrow = folderArrow;
				convertView.setTag(holder);
			}
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			folderName = holder.folderName;
			folderIcon = holder.folderIcon;
			folderArrow = holder.folderArrow;
		}
		
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			
			final AllFilesModel item = files.get(position);
			
			convertView.setTag(holder);
			
			if (folderName != null) {
				folderName.setText(item.getItem_name());
			}
			
			if (folderIcon != null) {				
				// A new bitmap is decoded on every bind, so each row that scrolls into view
				// decodes its drawable again.
				folderIcon.setImageBitmap(getFolderIcon(item));
				folderIcon.setContentDescription(context.getString(R.string.folder_icon));				
			}
			
			if (folderArrow != null) {
				folderArrow.setVisibility(View.VISIBLE);
			}
			
			convertView.setBackgroundResource(R.drawable.list_selector);
		}
		
		return convertView;
	}
	
	//ViewHolder
	public class ViewHolder {
		public TextView 	folderName;
		public ImageView	folderIcon;
		public ImageView	folderArrow;
	}
	
	//Support Functions
	/**
	 * This method determine which icon was selected for each folder, depending on its name
	 * @param item
	 */
	private Bitmap getFolderIcon(AllFilesModel item) {
		// Only the exact, case-sensitive name Camera gets the photo folder icon; camera or Camera
		// Roll get the file folder icon. A null item name throws a NullPointerException at equals.
		if (item.getItem_name().equals("Camera")) {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_photo);
		} else {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_file);
		}
	}
	
	public void update(List<AllFilesModel> list){
		files = list;
		super.notifyDataSetChanged();
	}
}
