/*
 * Restyles the folder-navigation spinner rows of its parent adapter, giving both the closed row
 * and the drop-down rows the medium font and their own padding.
 */
package com.bradavex.securesnaps.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.RobotoFont;

import java.util.List;

public class AllFilesNavigationCustomSpinnerAdapter extends AllFilesNavigationSpinnerAdapter {
    private Context context;

    /**
     * Constructor
     * 
     * @param context
     * @param txtViewResourceId
     * @param folders
     */
    public AllFilesNavigationCustomSpinnerAdapter (Context context, int txtViewResourceId, List<AllFilesModel> folders) {
        super(context, txtViewResourceId, folders);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // setPadding works in pixels and replaces the padding set by the parent, including its
        // large-layout bottom padding.
        TextView txt = (TextView) super.getView(position, convertView, parent);

        txt.setPadding(0, 3, 0, 0);
        RobotoFont.getInstance().setRobotoFont(txt, RobotoFont.ROBOTO_MEDIUM_ID);
        return txt;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The drop-down row is built by the parent's getView rather than its getDropDownView. It
        // therefore carries the expand icon for items after the first, and then gets the
        // translucent background here for every item.
        TextView txt = (TextView) super.getView(position, convertView, parent);

        // Background Color for Dropdown List
        txt.setBackgroundColor(this.context.getResources().getColor(R.color.translucent_2));

        txt.setPadding(12, 8, 8, 8);
        RobotoFont.getInstance().setRobotoFont(txt, RobotoFont.ROBOTO_MEDIUM_ID);
        return txt;
    }

}
