/*
 * Holds one account row's looked-up views, stored as that row's tag so recycled rows skip
 * findViewById, together with a reference to the adapter.
 */
package com.bradavex.securesnaps.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class AccountBaseViewHolder {
    final AccountBaseAdapter adapter;
    public int id;
    public TextView text;
    public TextView type;
    public ImageView imgIcon;
    public ImageView imgCheck;
    
    /**
     * Constructor 
     * @param AccountBaseAdapter adapter
     */
    public AccountBaseViewHolder (AccountBaseAdapter adapter) {
        this.adapter = adapter;
    }
}
