package syvino.apps.toro.controls.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.entities.players.AppList;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ListUtil;
import syvino.framework.utils.StringUtil;
import syvino.framework.widgets.FrameworkImageView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom adapter to display app lists in a gallery.
 */
@SuppressWarnings("nls")
public final class WhatsHotNewGamesAdapter extends BaseAdapter {
    
    /**
     * Bundled images used instead of network images for these app list ids.
     */
    public static Map<Integer, Integer> hardcodedImages;
    static {
        // Keys are app list ids and values are bundled drawables. The map is unmodifiable after
        // this block.
        final Map<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
        tempMap.put(13, R.drawable.applist13);
        tempMap.put(15, R.drawable.applist15);
        tempMap.put(32, R.drawable.applist32);
        tempMap.put(33, R.drawable.applist33);
        tempMap.put(35, R.drawable.applist35);
        tempMap.put(36, R.drawable.applist36);
        tempMap.put(37, R.drawable.applist37);
        tempMap.put(38, R.drawable.applist38);
        tempMap.put(39, R.drawable.applist39);
        tempMap.put(40, R.drawable.applist40);
        tempMap.put(41, R.drawable.applist41);
        tempMap.put(42, R.drawable.applist42);
        tempMap.put(43, R.drawable.applist43);
        tempMap.put(46, R.drawable.applist46);
        tempMap.put(47, R.drawable.applist47);
        tempMap.put(48, R.drawable.applist48);
        hardcodedImages = Collections.unmodifiableMap(tempMap);
    }
    
    /**
     * Width of single "game" in pixels.
     */
    private final int width;

    /**
     * Height of single "game" in pixels.
     */
    private final int height;
    
    /**
     * Container activity of the UI control.
     */
    private final ToroActivity activity;
    
    private final List<AppList> appLists;

    /**
     * This will create a new WhatsHotNewGamesAdapter object.
     *
     * @param theActivity - The screen where display all elements at
     * @param theAppLists - List of content to display
     */
    public WhatsHotNewGamesAdapter(final ToroActivity theActivity, final Collection<AppList> theAppLists) {

        super();
        
        this.activity = theActivity;        
        // Copies the collection, so later changes to the caller's collection do not affect the
        // adapter. A null collection throws here.
        this.appLists = new ArrayList<AppList>(theAppLists);
        
        // resize the height and width to 256/125
        final float density = activity.getResources().getDisplayMetrics().density;
        // Converts the 256 by 125 size from dp to pixels and truncates. For example, density 2.0
        // gives 512x250 and density 1.5 gives 384x187.
        this.width =  (int)(256 * density);
        this.height = (int)(125 * density);
        
    }

    /**
     * This will handle clicking on an app list.
     *
     * @param argIndex - The index of the list
     */
    public void appListClicked(final int argIndex) {

        try {

            final AppList al = ListUtil.getAt(this.appLists, argIndex);
            // Logs a warning and does nothing when no list is found at the index.
            if (al == null) {

                LogManager.logWarning("App list at position %d is invalid.", argIndex);

            } else {

                // The event code ends with the list's description, so each list gets its own
                // analytics event.
                final String eventCode = StringUtil.format("whats_hot_new_games_adapter__%s", al.getDescription());
                this.activity.getAnalyticsService().trackClickEvent(this.activity, eventCode);
                // The click is tracked before the list screen starts. An error in either step is
                // only logged.
                ActivityManager.Instance.startAction(this.activity, ActionType.FLEXIBLE_APP_LIST, al);
            }

        } catch (Throwable t) {

            LogManager.logError(t, "Failed to handle app list click");
        }
    }

    @Override
    public int getCount() { return this.appLists.size(); }

    @Override
    public Object getItem(final int argIndex) { return ListUtil.getAt(this.appLists, argIndex); }

    /**
     * The position is used as the id, so ids follow positions, not lists.
     */
    @Override
    public long getItemId(final int argIndex) { return argIndex; }

    @Override
    public View getView(final int argIndex, final View argView, final ViewGroup argParent) {

        View rv = argView;
        // A new image view is created on every call; the convert view is never reused for it.
        final FrameworkImageView appImageView = new FrameworkImageView(this.activity);
        
        rv = appImageView;
        appImageView.setLayoutParams(new Gallery.LayoutParams(this.width, this.height ));
        appImageView.setAdjustViewBounds(true);
        appImageView.setMaxWidth(this.width);
        appImageView.setMaxHeight(this.height);
        appImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final AppList list = (AppList) getItem(argIndex);
        // A list without an image URL gets the built view with no image set.
        if (list != null && !Strings.isNullOrEmpty(list.getImageUrl())){
            
            // Use the bundled image for these lists.
            if (hardcodedImages.containsKey(list.getAppListId())){
                // A bundled image takes precedence over the network image, but only when the list
                // also has a non-empty URL.
                appImageView.setImageResource(hardcodedImages.get(list.getAppListId()));
            } else {
                appImageView.setNetworkImage(list.getImageUrl());
            }
            
            
        } else {
            
            rv = appImageView;
        }
        
        return rv;
        
    }
}
