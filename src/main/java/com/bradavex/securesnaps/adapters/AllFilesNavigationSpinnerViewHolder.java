/*
 * Keeps the text view of one folder-navigation spinner row, stored as the row's tag so recycled
 * rows skip the lookup.
 */
package com.bradavex.securesnaps.adapters;

import android.widget.TextView;

public class AllFilesNavigationSpinnerViewHolder {
    final AllFilesNavigationSpinnerAdapter adapter;
    public TextView dir_name;
    
    /**
     * Constructor 
     * @param AllFilesNavigationSpinnerAdapter adapter
     */
    public AllFilesNavigationSpinnerViewHolder (AllFilesNavigationSpinnerAdapter adapter) {
        this.adapter = adapter;
    }
}
