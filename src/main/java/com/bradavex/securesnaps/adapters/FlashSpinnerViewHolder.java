/*
 * Keeps one flash row's icon and text views, stored as the row's tag so recycled rows skip
 * findViewById.
 */
package com.bradavex.securesnaps.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class FlashSpinnerViewHolder {
    final FlashSpinnerAdapter adapter;
    public ImageView imgFlash;
    public TextView txtFlash;
    
    /**
     * Constructor 
     * @param FlashSpinnerAdapter adapter
     */
    public FlashSpinnerViewHolder (FlashSpinnerAdapter adapter) {
        this.adapter = adapter;
    }
}
