/*
 * Lists camera flash modes in a spinner. Each mode is shown as an icon rotated to the current
 * angle, or as its raw mode string when no icon is known for it. The closed view and the drop-down
 * list both go through bindView, so they look the same. The rotation is given at construction and
 * changed with updateAdapter, which redraws the rows. Rows keep their icon and text views in a
 * holder stored as the row's tag.
 */
package com.bradavex.securesnaps.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bradavex.securesnaps.R;

import java.util.List;

public class FlashSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    public static final String TAG = "SecureSnaps:" + FlashSpinnerAdapter.class.getSimpleName();
    
    private List<String> flashModes;
    private Context context;
    /**
     * Angle in degrees, passed to ImageView.setRotation for every icon.
     */
    private int rotation;
    
    /**
     * Constructor
     * 
     * @param Context
     * @param txtViewResourceId
     * @param flashModes
     * @param rotation
     */
    public FlashSpinnerAdapter (Context context, int txtViewResourceId, List<String> flashModes, int rotation) {
        super(context, txtViewResourceId, flashModes);
        this.flashModes = flashModes;
        this.context = context;
        this.rotation = rotation;
    }
    
    
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        
    }

    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    
    }

    
    /**
     * The mode list must not be null, because count and items come straight from it.
     */
    @Override
    public int getCount() {
        return this.flashModes.size();
    }

    
    @Override
    public String getItem(int position) {
        return this.flashModes.get(position);
    }

    
    @Override
    public long getItemId(int position) {
        return position;
    }

    
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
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
    
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }
    
    
    /**
     * @param position
     * @param convertView
     * @param parent
     * @return the row showing the flash mode icon, or its name if no icon is known
     */
    private View bindView (int position, View convertView, ViewGroup parent) {
        // Inflates a new row and stores its icon and text views in a holder, or reads them back
        // from a recycled row's tag. It then binds the mode at this position.
        FlashSpinnerViewHolder holder = null;
        ImageView flash_icon = null;
        TextView flash_mode_txt = null;
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.spinner_flash_modes_row, parent, false);
            
            if (convertView != null) {
                holder = new FlashSpinnerViewHolder(this);
                flash_icon = (ImageView) convertView.findViewById(R.id.imgFlashIcon);
                flash_mode_txt = (TextView) convertView.findViewById(R.id.txtFlashMode);
                
                // Set icons to holder
                holder.imgFlash = flash_icon;
                holder.txtFlash = flash_mode_txt;
                
                // Add holder to convertView
                convertView.setTag(holder);
            }
        } else {
            holder = (FlashSpinnerViewHolder) convertView.getTag();
            flash_icon = holder.imgFlash;
            flash_mode_txt = holder.txtFlash;
        }
        
        if (convertView != null) {
            holder = (FlashSpinnerViewHolder) convertView.getTag();
            String mode = this.flashModes.get(position);
            convertView.setTag(holder);
            
            // The text is hidden and the icon made visible again on every bind, because a recycled
            // row may still show the text fallback of an earlier unknown mode.
            if (flash_mode_txt != null) {
                // Hide text
                flash_mode_txt.setVisibility(View.GONE);
            }
            
            // The rotation is applied on each bind, so rows redrawn after updateAdapter pick up
            // the new angle. A null mode string would throw NullPointerException at the switch
            // below.
            if (flash_icon != null) {
                // Set flash icon
                flash_icon.setVisibility(View.VISIBLE);
                // Orientation pass
                flash_icon.setRotation(this.rotation);
                
                // Select mode
                switch (mode) {
                    // Each of the five known Camera.Parameters flash modes maps to its own
                    // drawable.
                    case Camera.Parameters.FLASH_MODE_ON:
                        // On
                        flash_icon.setImageDrawable(context.getResources().getDrawable((R.drawable.camera_flash_on)));
                        break;
                        
                    case Camera.Parameters.FLASH_MODE_OFF:
                        // OFF
                        flash_icon.setImageDrawable(context.getResources().getDrawable((R.drawable.camera_flash_off)));
                        break;
                        
                    case Camera.Parameters.FLASH_MODE_AUTO:
                        // Auto
                        flash_icon.setImageDrawable(context.getResources().getDrawable((R.drawable.camera_flash_auto)));
                        break;
                        
                    case Camera.Parameters.FLASH_MODE_RED_EYE:
                        // Red eye
                        flash_icon.setImageDrawable(context.getResources().getDrawable((R.drawable.camera_flash_red_eye)));
                        break;
                    
                    case Camera.Parameters.FLASH_MODE_TORCH:
                        // Torch
                        flash_icon.setImageDrawable(context.getResources().getDrawable((R.drawable.camera_flash_torch)));
                        break;
    
                    // Any other mode string is shown as text. INVISIBLE rather than GONE keeps the
                    // icon's space in the row layout.
                    default:
                        // Hide logo
                        flash_icon.setVisibility(View.INVISIBLE);
                        
                        // Add text
                        if (flash_mode_txt != null) {
                            // Show text
                            flash_mode_txt.setVisibility(View.VISIBLE);
                            flash_mode_txt.setText(mode);
                        }
                        break;
                }
            }
        }
        
        return convertView;
    }
    
    
    /**
     * @param rotation
     */
    public void updateAdapter (int rotation) {
        // Set orientation
        this.rotation = rotation;
        
        // Only the rotation changes; the same mode list is redrawn with the new angle.
        super.notifyDataSetChanged();
    }
}
