/*
 * Shows a titled list of apps passed in as startup data, fetching the apps by list ID first when
 * the passed list carries none. The title is set from the startup list before any fetch. A fetched
 * list replaces the field and triggers display. When display finds exactly one non-null app it
 * opens that game's details page directly. Otherwise it binds all apps to the list view through an
 * adapter, using the list's relation source.
 */
package syvino.apps.toro.pages;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.WhatsHotMainGamesAdapter;
import syvino.entities.apps.UserAppWithRelatedUser;
import syvino.entities.players.AppList;
import syvino.entities.players.GameDetailsInitialData;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;

import java.util.List;

public class FlexibleAppListPage extends ToroActivity
{
    private AppList appList;
    
    @Override
    public final int getContentView()
    {
        return R.layout.flexible_app_list_layout;
    }
    
    @Override
    protected final void init(Object startupData)
    {
        super.init(startupData);

        // startupData is expected to be an AppList or null; with null no title is set, nothing is
        // fetched and the page stays empty.
        appList = (AppList) startupData;
        
        if (appList != null)
        {
            getSupportActionBar().setTitle(appList.getName());
            
            // A null or empty app list takes the fetch path; any non-empty list is shown as it is
            // without a request.
            if (appList.getApps() != null && appList.getApps().size() > 0)
            {
                // We already have the apps, no need to make a request 
                display();
            }
            else
            {
                showLoadingIndicator();

                // Need to get the apps from the service first
                final HttpRequestCallback callback = new HttpRequestCallback()
                {   
                    @Override
                    public final void onResponse(Object result)
                    {
                        AppList receivedAppList = (AppList) result;
                        // The response replaces the whole list, so display uses the fetched list's
                        // apps and relation source while the title keeps the name from the startup
                        // list.
                        appList = receivedAppList;
                        display();
                    }
                    
                    @Override
                    public final void onFailure(Throwable error)
                    {
                        // On failure only a log entry with the list ID is written and display is
                        // not called.
                        LogManager.logError(error, "Could not get app list %s", appList.getAppListId());
                    }
                };
                
                getFrameworkApplication().getServiceManager().getAppService().getAppList(appList.getAppListId(), callback);
            }

        }
    }
    
    @Override
    protected final void display()
    {
        super.display();
        
        // Hiding here covers both paths, the direct display from init and the display after a
        // fetch.
        hideLoadingIndicator();

        if ( appList != null)
        {
            List<UserAppWithRelatedUser> userApps = appList.getApps();
            
            if (userApps != null)
            {
                // Exactly one non-null app skips the list and starts the game details action; a
                // list holding one null entry falls through to the adapter branch.
                if (userApps.size() == 1 && userApps.get(0) != null){
                    // If there is only one game in the list, launch the Game details page directly.
                    UserAppWithRelatedUser userAppWRU = userApps.get(0);
                    GameDetailsInitialData initialData = new GameDetailsInitialData(userAppWRU.getUserApp(), appList.getRelationSource() );
                    ActivityManager.Instance.startAction(this, ActionType.GAME_DETAILS, initialData, true);
                } else {
                	final FrameworkListView userApp = (FrameworkListView)ViewUtil.getView(this, R.id.flexible_app_list_app);
                	
                	        // If the layout lacks the list view, no adapter is bound and the page
                	        // shows nothing.
                	        if (userApp != null)
                	        {
                	            WhatsHotMainGamesAdapter adapter = new WhatsHotMainGamesAdapter(this, userApps, appList.getRelationSource() );
                	            userApp.setAdapter( adapter ); 
                	        }
                	
                }
            }
        }
    }
}
