/*
 * Shows a list of setting names, one string per row, in the settings item layout, reusing recycled
 * rows through a holder that keeps each row's text view.
 */
package syvino.apps.sashimi.controls.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;

import java.util.List;

public final class SettingsAdapter extends ArrayAdapter<String>
{
    Activity activity;

    public SettingsAdapter(Activity activity, List<String> items)
    {
        super(activity, R.layout.settings_item, items);
        this.activity = activity;
    }

    @Override
    public final View getView(final int pos, View view, final ViewGroup viewGroup)
    {
        try
        {
            final SettingsViewHolder holder;
            if (view == null)
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                // With a null root the attachToRoot flag has no effect, so the inflated row itself
                // is returned.
                view = inflater.inflate(R.layout.settings_item, null, true);
                holder = new SettingsViewHolder();
                holder.name = (TextView)ViewUtil.getView(view, R.id.settings_name);
                view.setTag(holder);
            } else {
                // A recycled row without a holder tag yields a null holder. The next line then
                // throws, the error is logged only in verbose mode, and the row is returned with
                // its old text.
                Object tagObject = view.getTag();
                holder = (tagObject == null ?
                        null : (SettingsViewHolder)tagObject
                    );
            }
            
            holder.name.setText(getItem(pos));           
        }
        catch (final Throwable e)
        {
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(e, "SettingsAdapter: [getView] Exception.");
            }
        }

        return view;
    }

    /**
     * Created once per inflated row and stored as its tag, so recycled rows skip the view lookup.
     */
    private final static class SettingsViewHolder
    {
        public TextView name;
    }
}
