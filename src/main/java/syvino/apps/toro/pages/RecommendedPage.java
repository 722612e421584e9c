package syvino.apps.toro.pages;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.RecommendedAppAdapter;
import syvino.apps.toro.controls.dialogs.RecommendationCustomizeDialog;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.apps.toro.listeners.IGamesAdapterSubscriber;
import syvino.entities.apps.App;
import syvino.entities.apps.UserApp;
import syvino.entities.users.UserPreferences;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.recommendations.IRexDisplayProvider;
import syvino.libs.ui.utils.RecommendationUIUtil;
import syvino.services.app.AppActivity;
import syvino.services.app.IActivityLaunchActionType;
import syvino.services.recommendations.RecommendationQueueItem;
import syvino.services.utils.UserAppUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for displaying the recommended apps page that is 
 * similar to a feed of product recommendations. When the view scrolls, it 
 * notifies the recommendation queue of which apps have been 
 * "viewed" for tracking purposes.
 */
public class RecommendedPage extends ToroActivity 
	implements AbsListView.OnScrollListener, IGamesAdapterSubscriber, IRexDisplayProvider
{
// PUBLIC CLASSES
	/**
	 * Display options for the page.
	 */
	public static final class RecommendedPageOptions
	{
	// PRIVATE MEMBERS
		@JsonProperty("appsThatWereRated")
		private List<App> appsThatWereRated;
		@JsonProperty("showInitialLoadingView")
		private boolean showInitialLoadingView;
	
	// PUBLIC METHODS
		/**
		 * Constructor
		 */
		public RecommendedPageOptions()
		{
			// Options built with this constructor start with an empty list, so rated apps can be
			// added with no null check.
			appsThatWereRated = new ArrayList<>();
		}
		
		/**
		 * Mark that the initial loading view should be shown.
		 */
		public final void setShowInitialLoadingView()
		{
			showInitialLoadingView = true;
		}
		
		/**
		 * Add a rated game to the display options.
		 * @param app The game that was rated on the previous page.
		 */
		public final void addRatedApplication(final App app)
		{
			appsThatWereRated.add(app);
		}
		
		/**
		 * Get the list of apps that were rated.
		 * @return the list of apps that were rated.
		 */
		public final List<App> getAppsThatWereRated()
		{
			// Returns the live list, not a copy; the page keeps this same list in init.
			return appsThatWereRated;
		}
	}

// PRIVATE MEMBERS	
	/**
	 * Apps that were rated before this page was opened.
	 */
	private List<App> appsThatWereRated = new ArrayList<>();
	/**
	 * Adapter for display apps in a list view.
	 */
	private RecommendedAppAdapter adapter;
	/**
	 * User preferences for this user.
	 */
	UserPreferences userPreferences;
    /**
     * Track the list of recs that are viewed to make sure we don't post them twice (happens when it scrolls up and down).
     */
    private Set<RecommendationQueueItem> viewedRecItems;
	
	/**
	 * Saved in onPause: first visible row and its top pixel offset. A lastIndex of -1 marks the
	 * saved position as already restored.
	 */
	int lastIndex = 0;
	int lastIndexOffset = 0;
	
// PUBLIC METHODS	
	/* (non-Javadoc)
	 * @see syvino.libs.ui.recommendations.IRexDisplayProvider#getActivity()
	 */
	@Override
	public final AppActivity getActivity() 
	{
		// The page itself serves as the activity for IRexDisplayProvider; the qualified this names
		// the page, not an anonymous class.
		return RecommendedPage.this;
	}

	@Override
	public final int getContentView()
	{
		return R.layout.recommended_layout;
	}

	@Override
	protected final IActivityLaunchActionType getHierarchyRootType()
	{
		return ActionType.RECOMMENDED;
	}

	/**
	 * Reset the page and load the recommendations into a new adapter.
	 */
	@Override
	protected final void display()
	{
		super.display();
		
		// Preferences are dropped on every display, so getUserPreferences returns null until
		// setUserPreferences is called again.
		userPreferences = null;
		hideAllSections();
		showLoadingIndicator();
		ViewUtil.visible(this, R.id.recommended_recommendSection);
		
		final FrameworkListView view = ViewUtil.getView(this, R.id.recommended_appList);
		if (view != null)
		{
			// Each display builds a new adapter, so rows from an earlier load are discarded.
			adapter = new RecommendedAppAdapter(this, this);
			view.setAdapter(adapter);
			// removeAlreadyRatedAppsFromQueue does nothing without an adapter, so on the first
			// display this is the call that takes effect, not the one in init.
			removeAlreadyRatedAppsFromQueue();
			view.setOnScrollListener(this);
		}
	}

	@Override
	protected final TabType getTabType()
	{
		return TabType.RECOMMENDED;
	}

	/* (non-Javadoc)
	 * @see syvino.libs.ui.recommendations.IRexDisplayProvider#getUserPreferences()
	 */
	@Override
	public final UserPreferences getUserPreferences()
	{
		return userPreferences;
	}

	/* (non-Javadoc)
	 * @see syvino.libs.ui.recommendations.IRexDisplayProvider#handleNoResults()
	 */
	@Override
	public final void handleNoResults()
	{
		hideLoadingIndicator();
	}

	/* (non-Javadoc)
	 * @see syvino.libs.ui.recommendations.IRexDisplayProvider#handleResultsExist()
	 */
	@Override
	public final void handleResultsExist()
	{
		hideLoadingIndicator();
		final FrameworkListView recommendedList = ViewUtil.getView(RecommendedPage.this, R.id.recommended_appList);
		if (recommendedList != null)
		{
			// Posted so the list has laid out its rows before visible positions are read; state 0
			// is SCROLL_STATE_IDLE, so rows visible with no scrolling are tracked too.
			recommendedList.post(new Runnable()
			{
				@Override
				public final void run()
				{
					onScrollStateChanged(recommendedList, 0);
				}
			});
		}
	}

	/**
	 * Hide the recommendation data sections of the page.
	 */
    final void hideAllSections()
    {
        ViewUtil.gone(RecommendedPage.this, R.id.recommended_recommendSection);
        ViewUtil.gone(RecommendedPage.this, R.id.recommended_personalizeMessage);
        ViewUtil.gone(RecommendedPage.this, R.id.recommended_rateIt);
    }

	@Override
	protected final void init(final Object startupData)
	{
		super.init(startupData);
		
		// instanceof is already false for null.
		if (startupData != null && startupData instanceof RecommendedPageOptions)
		{
			final RecommendedPageOptions options = (RecommendedPageOptions)startupData;
			if (options != null && options.getAppsThatWereRated() != null)
			{
				// Shares the options' list rather than copying it.
				appsThatWereRated = options.getAppsThatWereRated();
				
				removeAlreadyRatedAppsFromQueue();
			}
		}
	}

	@Override
	protected final void initDone()
	{
		display();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the queue's displayed-apps callback so the queue does not call back into this
		// destroyed page.
		getFrameworkApplication().getServiceManager().getRecommendationQueue().clearGetDisplayedAppsCallback();
	}

    /* (non-Javadoc)
     * @see syvino.apps.toro.ToroActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
	    getSupportMenuInflater().inflate(R.menu.toro_toppicks_menu, menu);
	    
	    return true;
    }

	/* (non-Javadoc)
	 * @see syvino.apps.toro.ToroActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final boolean result;
		
		switch (item.getItemId())
		{
			case R.id.menu_filter:
			{
				// The customize listener is invoked directly with no View.
				RecommendationUIUtil.getCustomizeButtonListener(this, getFrameworkApplication().getServiceManager()).onClick(null); 
				result = true;
				
				break;
			}
			default:
			{
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	/* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    	
		// start tracking which apps the user sees
		viewedRecItems = new HashSet<>();
    	
        final FrameworkListView view = ViewUtil.getView(this, R.id.recommended_appList);
		
		if (view != null)
		{
			view.post(new Runnable()
			{
				@Override
				public final void run()
				{
					// first check to make sure if view has changed...scroll to bottom if it has changed
					final int count = view.getAdapter().getCount();
					// If the list now has no more rows than the saved index, jump to the last row.
					// Example: saved index 12 with 10 rows selects row 9.
					if (count <= lastIndex)
					{
						view.setSelection(count - 1);
					}
					else
					{
						// view hasn't changed since the user left, scroll to the position they left
						if (-1 != lastIndex)
						{
							view.setSelectionFromTop(lastIndex, lastIndexOffset);
							// The saved position is used once; the next onPause saves a fresh one.
							lastIndex = -1;
						}
					}
				}
			});
		}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause()
    {
        final FrameworkListView view = ViewUtil.getView(this, R.id.recommended_appList);
        if (view != null)
        {
            // remember where we are so we can scroll back to there on resume
            this.lastIndex = view.getFirstVisiblePosition();
            final View lastView = view.getChildAt(0);
            // The top child's offset keeps a partly scrolled row in place; it is 0 when the list
            // has no children.
            this.lastIndexOffset = lastView == null ? 0 : lastView.getTop();
        }

        super.onPause();
        
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
    {
    }

    /**
     * Called when the scroll state of the list changes
     * @param view
     *            : The list view
     * @param scrollState
     *            : The new scroll state
     * @see AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState)
    {
        // Tracking runs only when scrolling stops, so a fling reports only the rows it settles on.
        if ((view != null) && (scrollState == SCROLL_STATE_IDLE)) // Scroll has ended
        {
            try
            {
                final int itemCount = adapter.getCount();
                final int first = view.getFirstVisiblePosition();
               
                final int last = view.getLastVisiblePosition();
                final List<RecommendationQueueItem> recItems = new ArrayList<>();
                // i < itemCount keeps visible positions past the adapter's items away from
                // getItem.
                for (int i = first; i <= last && i < itemCount; i++)
                {
                    final RecommendationQueueItem item = adapter.getItem(i);
                    // Invalid apps are neither reported nor remembered; the set keeps an item from
                    // being reported twice.
                    if (UserAppUtil.isValidApp(item) && !viewedRecItems.contains(item))
                    {
                        recItems.add(item);
                        viewedRecItems.add(item);
                    }
                }
                // No tracking call is made when nothing new came into view.
                if (!recItems.isEmpty())
                {
                    getFrameworkApplication().getServiceManager().getRecommendationQueue().trackViewedApps(recItems);
                }
            }
            catch (final Throwable t)
            {
                // A tracking failure is only logged so it never breaks scrolling.
                LogManager.logWarning(t, "Failed to handle onScrollStateChanged.");
            }
        }
    }

	/**
	 * Removes all apps from the recommendation adapter from the list of apps the user just rated.
	 */
	private void removeAlreadyRatedAppsFromQueue()
	{
		if (this.adapter != null && this.appsThatWereRated != null)
		{
			UserApp userApp;
			for (final App app : this.appsThatWereRated)
			{
				// Each removal request carries only the app id.
				userApp = new UserApp();
				userApp.setAppId(app.getAppId());
				this.adapter.removeAppFromRecommendationQueue(userApp);
			}
			// The adapter is refreshed once, after all removals.
			this.adapter.updateApps();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see syvino.libs.ui.recommendations.IRexDisplayProvider#setUserPreferences(syvino.entities.users.UserPreferences)
	 */
	@Override
	public final void setUserPreferences(final UserPreferences userPreferences)
	{
		this.userPreferences = userPreferences;
	}
	
	/* (non-Javadoc)
	 * @see syvino.libs.ui.recommendations.IRexDisplayProvider#showCustomizeDialog(syvino.entities.users.UserPreferences)
	 */
	@Override
	public final void showCustomizeDialog(final UserPreferences prefs)
	{
        final HttpRequestCallback<Boolean> customizeDialogCallback = new HttpRequestCallback<Boolean>()
        {
            @Override
            public final void onFailure(final Throwable error)
            {
                LogManager.logError(error, "Failed to set user preferences for recommendations.");
            }

            /**
             * {@inheritDoc}.
             */
            @Override
            public final void onResponse(final Boolean updated)
            {
                hideAllSections();

                // A null response counts as not updated, and preferences are kept.
                if ((updated != null) && updated)
                {
                    userPreferences = null; 
                }
                showLoadingIndicator();
                // Wait before reloading, read from configuration with a 5000 ms default; zero or
                // negative values also fall back to 5000. Example: a configured 0 waits 5000 ms.
                int waitTime = getContextProvider().getInt("Mobile.Toro.Recommendations.Regen.WaitMS", 5000);
                if (waitTime <= 0)
                {
                    waitTime = 5000;
                }
                // Handler() is bound to the looper of the thread running onResponse.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The queue is cleared before display so the new adapter starts from fresh
                        // recommendations.
                        getServiceManager().getRecommendationQueue().clearQueue();
                        display();
                    }
                }, waitTime);
            }
        };

		final RecommendationCustomizeDialog dialog = new RecommendationCustomizeDialog(this, prefs, customizeDialogCallback);
		dialog.setDimming();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public final void onDismiss(final DialogInterface dialogInterface)
			{
				getAnalyticsService().trackDismissEvent(RecommendedPage.this, "recommended_page__customize_dialog");
			}
		});

		final WindowManager.LayoutParams windowProperties = dialog.getWindow().getAttributes();
		// The animation is set on the window attributes before show so it applies to this dialog.
		windowProperties.windowAnimations = R.style.Animations_CustomizeScreen;

		dialog.show();
	}
	
	@Override
	public final void showLoadingIndicator()
	{
		super.showLoadingIndicator();
		
		// The filter item is hidden while loading, so the customize dialog cannot be opened
		// mid-load, and shown again in hideLoadingIndicator.
		ViewUtil.gone(this, R.id.menu_filter);
	}

	@Override
	public final void hideLoadingIndicator()
	{
		super.hideLoadingIndicator();
		
		ViewUtil.visible(this, R.id.menu_filter);
	}
}
