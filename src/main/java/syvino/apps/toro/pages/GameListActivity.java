/*
 * Base for pages that list games, opening a game's details page when a row is tapped or a
 * context-menu item is chosen. Loading is tracked by freshInitializationCompleted: loadListItems
 * clears it and arms a timeout, and the adapter subscriber callbacks set it again when results, or
 * none, arrive. configureInitializationListener keeps a single Handler and Runnable pair, so each
 * new load replaces the pending check instead of adding another. When the timeout fires before
 * completion, the page shows its timeout message.
 */
package syvino.apps.toro.pages;

import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.GamesAmazingAdapter;
import syvino.apps.toro.controls.games.IInflaterProvider;
import syvino.apps.toro.listeners.IGamesAdapterSubscriber;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.players.GameDetailsInitialData;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.entities.ActionType;
import syvino.services.app.ActivityManager;
import syvino.services.app.AppActivity;
import syvino.services.utils.UserAppUtil;

public abstract class GameListActivity extends ToroActivity implements AdapterView.OnItemClickListener, IInflaterProvider, IGamesAdapterSubscriber
{
    protected GamesAmazingAdapter adapter;
    protected boolean freshInitializationCompleted = false;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        //We don't care about the rowId
        UserApp app = (UserApp) parent.getItemAtPosition(position);
        final ActionType actionType = ActionType.GAME_DETAILS;

        // Only apps that pass UserAppUtil.isValidApp open details, always with an UNKNOWN relation
        // source.
        if (actionType != null && UserAppUtil.isValidApp(app))
        {
            ActivityManager.Instance.startAction(this, actionType, new GameDetailsInitialData(app, UserAppRelationSource.UNKNOWN));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v instanceof FrameworkListView)
        {
            FrameworkListView listView = (FrameworkListView)v;
            // The menu info is cast to the adapter form, which holds for list views, so the tapped
            // row's position can be read.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Object selectedItem = listView.getAdapter().getItem(info.position);

            if (UserAppUtil.isValidApp((UserApp) selectedItem))
            {
                // The row ID is overwritten with the app ID so onContextItemSelected can build
                // details data from the ID alone; the menu is inflated only for valid apps.
                info.id = ((UserApp) selectedItem).getAppId();
                super.onCreateContextMenu(menu, v, menuInfo);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.game_context_menu, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Every menu item leads to the same action, opening details for the app ID stored when the
        // menu was created.
        ActivityManager.Instance.startAction(this, ActionType.GAME_DETAILS, new GameDetailsInitialData(info.id, UserAppRelationSource.UNKNOWN));
        return true;
    }

    @Override
    public final AppActivity getActivity()
    {
        return this;
    }

    @Override
    public void handleResultsExist()
    {
        // Finding results and finding none both count as complete, so the pending timeout check
        // will not show its message in either case.
        freshInitializationCompleted = true;
        hideLoadingIndicator();
    }

    @Override
    public void handleNoResults()
    {
        freshInitializationCompleted = true;
        hideLoadingIndicator();
    }

    public void loadListItems()
    {
        // Clearing the flag before arming the timer makes the new timeout judge this load rather
        // than an earlier one that already completed.
        freshInitializationCompleted = false;

        configureInitializationListener();

        showLoadingIndicator();

        cancelNetworkRequests();
    }

    @Override
    protected boolean isInitializationComplete()
    {
        // --------------------------------------
        // Initialization completed if the number of items in the list view is non-negative and freshInitializationCompleted is true.
        // --------------------------------------
    	
        return adapter.getCount() >= 0 && 
        	   freshInitializationCompleted;
    }

    @Override
    protected final void configureInitializationListener()
    {
        //The contentLoaderTimeout is the timeout for the initialization of the page
        int contentLoaderTimeout = getFrameworkApplication().getContextProvider().getInt("Mobile.Toro.ContentLoader.Timeout.DefaultMS",
            45000);
        if (contentLoaderTimeout <= 0)
        {
            contentLoaderTimeout = 45000;
        }
        try
        {
            // Removes a check still pending from an earlier load so only one timeout is ever
            // queued.
            if (initializationCompletedListener != null && initializationRunnable != null)
            {
                initializationCompletedListener.removeCallbacks(initializationRunnable);
            }

            if (initializationCompletedListener == null)
            {
                // Created on first use; a Handler built this way posts to the looper of the thread
                // that creates it.
                initializationCompletedListener = new Handler();
            }

            if (initializationRunnable == null)
            {
                // Built once and reused so removeCallbacks above can match and cancel the exact
                // instance posted before.
                initializationRunnable = new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        // Runs once the window ends and shows the timeout message only if the load
                        // has not finished by then.
                        if (!isInitializationComplete())
                        {
                            // ---------------------------------------------------
                            // This code will be executed at the end of the timeout window.
                            // So if isInitializationComplete() is false, display the timeout message.
                            // ---------------------------------------------------
                            showTimeoutMessage();
                        }
                    }
                };
            }

            initializationCompletedListener.postDelayed(initializationRunnable, contentLoaderTimeout);
        }
        catch (Throwable ex)
        {
            // Any failure while arming the timer is swallowed, and it is logged only when verbose
            // logging is on.
            if (LogManager.getVerboseLogging())
            {
                LogManager.logVerbose(ex, "User timed out after" + contentLoaderTimeout + "milliseconds.");
            }
        }
    }
}
