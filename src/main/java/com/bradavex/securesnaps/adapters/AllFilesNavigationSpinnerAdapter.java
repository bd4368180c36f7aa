/*
 * Shows a list of folders in a spinner; the closed view and the drop-down list each inflate the
 * same row layout and fill it with the item's name. The first item is drawn without an icon, and
 * every later item gets an arrow icon: expand in the closed view, collapse in the drop-down. Rows
 * follow the view-holder pattern, keeping the text view in a holder stored as the row's tag. Count
 * and items are read straight from the list given to the constructor.
 */
package com.bradavex.securesnaps.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.RobotoFont;

import java.util.List;

public class AllFilesNavigationSpinnerAdapter extends ArrayAdapter<AllFilesModel> implements SpinnerAdapter {
    public static final String TAG = "SecureSnaps:" + AllFilesNavigationSpinnerAdapter.class.getSimpleName();
    
    /**
     * Must not be null, because getCount and both view methods use it directly.
     */
    private List<AllFilesModel> files;
    private Context context;
    
    /**
     * Constructor
     * 
     * @param Context context
     * @param int txtViewResourceId
     * @param List<AllFilesModel> files
     */
    public AllFilesNavigationSpinnerAdapter (Context context, int txtViewResourceId, List<AllFilesModel> files) {
        super(context, txtViewResourceId, files);
        this.files = files;
        this.context = context;
    }
    
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        
    }

    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    
    }

    
    @Override
    public int getCount() {
        return this.files.size();
    }

    
    @Override
    public AllFilesModel getItem(int position) {
        return this.files.get(position);
    }

    
    /**
     * Ids are simply positions, and hasStableIds reports false to match.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Builds the closed row. A fresh row gets 16sp text, an extra 10px bottom padding when
     * large_layout is true, and the regular font. A recycled row reuses the text view from its
     * holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllFilesNavigationSpinnerViewHolder holder = null;
        TextView file_name = null;
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.spinner_all_files_navigation_row, parent, false);
            
            if (convertView != null) {
                holder = new AllFilesNavigationSpinnerViewHolder(this);
                file_name = (TextView) convertView.findViewById(R.id.txtRow);
                holder.dir_name = file_name;
                file_name.setTextSize(16);
                
                // large_layout is a boolean resource, so the extra padding follows whichever
                // resource set applies to the device.
                if (context.getResources().getBoolean(R.bool.large_layout)) {
                    file_name.setPadding(0, 0, 0, 10);
                }
                
                convertView.setTag(holder);
                RobotoFont.getInstance().setRobotoFont(file_name, RobotoFont.ROBOTO_REGULAR_ID);
            }
        } else {
            holder = (AllFilesNavigationSpinnerViewHolder) convertView.getTag();
            file_name = holder.dir_name;
        }
        
        // From here, fresh and recycled rows are bound the same way. Icon and background are set
        // on every call, so a recycled row never keeps an earlier item's icon or colour.
        if (convertView != null) {
            holder = (AllFilesNavigationSpinnerViewHolder) convertView.getTag();
            AllFilesModel file = this.files.get(position);
            convertView.setTag(holder);
            
            if (file_name != null) {
                file_name.setText(file.getItem_name());
                
                // Position 0 gets no icon and a transparent background. With two items, only the
                // second shows the expand icon on the translucent colour.
                if (position == 0) {
                    // Remove icon 
                    file_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Remove color
                    file_name.setBackgroundColor(this.getContext().getResources().getColor(android.R.color.transparent));
                } else {
                    // Icon folder
                    file_name.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable((R.drawable.ic_action_expand)), null, null, null); 
                    // Set color
                    file_name.setBackgroundColor(this.getContext().getResources().getColor(R.color.translucent_2));
                }
            }
        }
        
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    
    @Override
    public boolean isEmpty() {
        return false;
    }
    
    
    /**
     * Drop-down rows use the same layout and 16sp text, but this method sets neither the font nor
     * the large-layout padding.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        AllFilesNavigationSpinnerViewHolder holder = null;
        TextView file_name = null;
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.spinner_all_files_navigation_row, parent, false);
            
            if (convertView != null) {
                holder = new AllFilesNavigationSpinnerViewHolder(this);
                file_name = (TextView) convertView.findViewById(R.id.txtRow);
                file_name.setTextSize(16);
                holder.dir_name = file_name;
                
                convertView.setTag(holder);
            }
        } else {
            holder = (AllFilesNavigationSpinnerViewHolder) convertView.getTag();
            file_name = holder.dir_name;
        }
        
        if (convertView != null) {
            holder = (AllFilesNavigationSpinnerViewHolder) convertView.getTag();
            AllFilesModel file = this.files.get(position);
            convertView.setTag(holder);
            
            if (file_name != null) {
                file_name.setText(file.getItem_name());
                
                // Unlike the closed view, position 0 here also gets the translucent background;
                // only the icon differs between the first item and the rest.
                if (position == 0) {
                    // Remove icon 
                    file_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Set color
                    file_name.setBackgroundColor(this.getContext().getResources().getColor(R.color.translucent_2));
                } else {
                    // Icon folder
                    file_name.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_action_collapse), null, null, null); 
                    // Set color
                    file_name.setBackgroundColor(this.getContext().getResources().getColor(R.color.translucent_2));
                }
            }
        }
        
        return convertView;
    }
    
}
