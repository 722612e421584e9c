/*
 * Shows a list of strings as settings rows. Each row is inflated by ViewUtil and holds one name
 * text view. That view is cached in a ViewHolder stored as the row's tag, so recycled rows skip
 * the lookup.
 */
package syvino.apps.toro.controls.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.framework.utils.ViewUtil;

import java.util.List;

public final class SettingsAdapter extends ArrayAdapter<String> {

    ToroActivity activity;
    List<String> data;
    
    public SettingsAdapter(ToroActivity activity, List<String> data) {
    
        super(activity, R.layout.settings_item, data);
        this.activity = activity;
        this.data = data;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
    
        View myView = convertView;
        ViewHolder viewHolder;
        // A new row is built only when no recycled view is given. The holder is attached as a tag
        // only if inflation returned a view.
        if (convertView == null) {
            
            // The layout comes from ViewUtil.inflateSettingsItem, not from the resource passed to super.
            myView = ViewUtil.inflateSettingsItem(this.activity);
            
            viewHolder = new ViewHolder();
            
            viewHolder.name = (TextView) ViewUtil.getView(myView, R.id.settings_name);
            
            if (myView != null) {
                
                myView.setTag(viewHolder);
                
            }
        } else {
            
            // A recycled view is assumed to come from this adapter, so its tag holds a ViewHolder.
            viewHolder = (ViewHolder) myView.getTag();
        }

        // Update view accordingly.
        if (this.data != null) {
            
        	// The text is read from the list given to the constructor, not from ArrayAdapter's own
        	// copy.
        	ViewUtil.setText(viewHolder.name,  this.data.get(position));
            
        }

        return myView;
        
    }
    
    static final class ViewHolder{
        
        public TextView name;
        
    }
}
