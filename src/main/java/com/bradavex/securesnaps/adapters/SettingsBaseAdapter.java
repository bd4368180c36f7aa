/*
 * Binds a list of Settings entries to settings rows, each with a title, text, two icons and an
 * optional block title that opens a group. Each row's child views are found once at inflation and
 * kept in a ViewHolder tagged on the row, and every bind copies the entry's values into them. An
 * empty block title hides both the block title and its underline view, so the grouping comes from
 * the data alone.
 */
package com.bradavex.securesnaps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.settings.Settings;

import java.util.List;

/**
 * This class is used to list Settings
 *
 */

public class SettingsBaseAdapter extends BaseAdapter {

	//DEBUG and LOG
	private final static String TAG = "SecureSnaps:" + SettingsBaseAdapter.class.getSimpleName();

	//Adapter
	private final Context context;
	/**
	 * Kept as passed, not copied, so getCount and getView read the caller's own list.
	 */
	private List<Settings> settings;	//Settings item list

	//Constructor
	public SettingsBaseAdapter(Context context, List<Settings> settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	public int getCount() {
	    return settings.size();
	}

	@Override
	public Object getItem(int position) {
	    return settings.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		TextView title = null;
		TextView text = null;
		ImageView imgIcon = null;
		ImageView imgNavigation = null;
		TextView blockTitle = null;
		View underlineView = null;
		RelativeLayout clickElement = null;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_item_settings, parent, false);
			
			if (convertView != null) {
				holder = new ViewHolder();			
				title = (TextView) convertView.findViewById(R.id.tv_settings_title);
				text = (TextView) convertView.findViewById(R.id.tv_settings_text);
				imgIcon = (ImageView) convertView.findViewById(R.id.iv_settings_icon);
				imgNavigation = (ImageView) convertView.findViewById(R.id.iv_settings_navigation);
				blockTitle = (TextView) convertView.findViewById(R.id.tv_block_title);
				underlineView = convertView.findViewById(R.id.view_margin_top);
				clickElement = (RelativeLayout) convertView.findViewById(R.id.item_settings_row);
				
				// The title and block title fonts are set only here at inflation, while the text
				// font is set again on every bind further down.
				RobotoFont.getInstance().setRobotoFont(title, RobotoFont.ROBOTO_LIGHT_ID);
				RobotoFont.getInstance().setRobotoFont(blockTitle, RobotoFont.ROBOTO_REGULAR_ID);
				
				holder.title = title;
				holder.text = text;
				holder.imgIcon = imgIcon;
				holder.imgNavigation = imgNavigation;
				holder.blockTitle = blockTitle;
				holder.underline = underlineView;
				holder.clickElement = clickElement;

				convertView.setTag(holder);
			}
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			title = holder.title;
			text = holder.text;
			imgIcon = holder.imgIcon;
			imgNavigation = holder.imgNavigation;
			blockTitle = holder.blockTitle;
			underlineView = holder.underline;
			clickElement = holder.clickElement;
		}
				
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			
			final Settings item = settings.get(position);
			convertView.setTag(holder);
			
			if (title != null) {
				title.setText(item.getTitle());
			}
			
			if (text != null) {
				text.setText(item.getText());
				
				RobotoFont.getInstance().setRobotoFont(text, RobotoFont.ROBOTO_REGULAR_ID);
			}
			
			if (imgIcon != null) {				
				// Both icons come from the entry as finished bitmaps, so this adapter does no
				// decoding.
				imgIcon.setImageBitmap(item.getImageIcon());
			}
			
			if (imgNavigation != null) {
				imgNavigation.setImageBitmap(item.getImageNavigation());
			}
			
			if (blockTitle != null) {
				String blockTitleText = item.getBlockTitle();
				// Only an exact empty string hides the header; any other text, even a single
				// space, shows it. Both branches set visibility explicitly because a recycled row
				// may arrive in either state. A null block title throws a NullPointerException at
				// equals.
				if(blockTitleText.equals("")) {
					blockTitle.setVisibility(View.GONE);
					if (underlineView != null) {
						underlineView.setVisibility(View.GONE);
					}
				}
				else {
					blockTitle.setVisibility(View.VISIBLE);
					blockTitle.setText(blockTitleText);
					if (underlineView != null) {
						underlineView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// The selector is set on the inner row layout found at inflation, not on the whole
			// returned view as the folder list does.
			if(clickElement != null)
				clickElement.setBackgroundResource(R.drawable.list_row_selector);
		}
		
		return convertView;
	}
	
	//ViewHolder
	public class ViewHolder {
		public TextView 	title;
		public TextView		text;
		public ImageView	imgIcon;
		public ImageView	imgNavigation;
		public TextView		blockTitle;
		public View			underline;
		public int 			id;
		public RelativeLayout clickElement;
	}	
}
