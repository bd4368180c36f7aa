/*
 * Feeds a list of cloud accounts to a list view, one row per account, showing its name and whether
 * it is the primary account. Rows use the view-holder pattern: views are looked up once when a row
 * is inflated and reused when Android hands back a recycled row. updateAdapter swaps in a new list
 * and asks the view to redraw.
 */
package com.bradavex.securesnaps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;
import com.bradavex.securesnaps.cache.RobotoFont;

import java.util.List;

public class AccountBaseAdapter extends BaseAdapter {
    
    /**
     * May be null, in which case the adapter reports no rows.
     */
    private List<UserCloudsModel> accounts;
    private final Context context;
    
    /**
     * Constructor 
     * 
     * @param Context context
     * @param List<UserCloudsModel> accounts
     */
    public AccountBaseAdapter (Context context, List<UserCloudsModel> accounts) {
        this.context = context;
        this.accounts = accounts;
    }
    
    
    @Override
    public int getCount() {
        return (accounts != null ? accounts.size() : 0);
    }

    
    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; a position outside the list throws from List.get.
        return (accounts != null ? accounts.get(position) : null);
    }

    
    @Override
    public long getItemId(int position) {
        return position;
    }

    
    /**
     * A new row gets its views found, the light font applied to the name only, and a holder stored
     * as the row's tag. A recycled row reads the same views back from that tag. Both paths then
     * bind the account at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountBaseViewHolder holder = null;
        TextView text = null;
        TextView type = null;
        ImageView imgIcon = null;
        ImageView imgCheck = null;
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.row_account_base, parent, false);
            
            if (convertView != null) {
                holder = new AccountBaseViewHolder(this);
                
                text = (TextView) convertView.findViewById(R.id.txtAccountBase);
                type = (TextView) convertView.findViewById(R.id.txtAccountBaseType);
                imgIcon = (ImageView) convertView.findViewById(R.id.imgAccountBaseIcon);
                imgCheck = (ImageView) convertView.findViewById(R.id.imgAccountBaseCheck);
                
                RobotoFont.getInstance().setRobotoFont(text, RobotoFont.ROBOTO_LIGHT_ID);
                
                holder.text = text;
                holder.type = type;
                holder.imgIcon = imgIcon;
                holder.imgCheck = imgCheck;
                convertView.setTag(holder);
            }
        } else {
            holder = (AccountBaseViewHolder) convertView.getTag();
            text = holder.text;
            type = holder.type;
            imgIcon = holder.imgIcon;
            imgCheck = holder.imgCheck;
        }
        
        if (convertView != null) {
            holder = (AccountBaseViewHolder) convertView.getTag();
            UserCloudsModel account = this.accounts.get(position);
            
            convertView.setTag(holder);
            
            if (text != null) {
                text.setText(account.getName());
            }
            
            if (type != null) {
                // An is_primary value of 1 shows the base-account label; any other value, such as
                // 0, shows the other-account label.
                type.setText((account.getIs_primary() == 1 ? context.getString(R.string.accounts_account_type_base) : context.getString(R.string.accounts_account_type_other)));
            }
        }
        
        return convertView;
    }
    
    
    /**
     * @param accounts
     */
    public void updateAdapter (List<UserCloudsModel> accounts) {
        // A null list keeps the current data, but the view is still told to refresh.
        if (accounts != null)
            this.accounts = accounts;
        
        super.notifyDataSetChanged();
    }
}
