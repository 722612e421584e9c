/*
 * Shows a new user up to two apps from the app service's cached unrated-app result so they can
 * rate them, then opens the recommended page. The ratings go along as RecommendedPageOptions so
 * that page can drop those apps from its queue. display builds the rating list and calls
 * goToRecommendations instead when the UI prefs, the cache wrapper or its app list is null, or
 * when an exception is thrown. onPreRate counts first-time ratings and moves on once every shown
 * app has been rated; the continue button moves on at any time.
 */
package syvino.apps.toro.pages;

import android.view.View;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.adapters.RecommendedRateitAdapter;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.apps.App;
import syvino.entities.apps.UnratedAppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.framework.widgets.FrameworkListView;
import syvino.libs.ui.entities.ActionType;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.libs.ui.storage.UiSharedPreferences;
import syvino.services.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Page to display new users two un-rated apps.
 */
public class RecommendedUnratedPage extends ToroActivity implements IRateAppListener
{
	/**
     * Number of apps a user has rated.
     */
    private short numAppsRated = 0;
	/**
     * Apps shown to the user for rating.
     */
    private final List<App> appsToRate = new ArrayList<>();
    /**
     * Apps that were rated.
     */
    private final List<App> appsThatWereRated = new ArrayList<>();

	@Override
	protected final void display()
	{
		super.display();
		
		setContentView(R.layout.recommended_unrated_layout);
		
		// get list of unrated apps from the cached result
		try
		{
			final List<App> unratedApps;
			final UiSharedPreferences toroPrefs = getFrameworkApplication().getUiPrefs();
			if (toroPrefs == null)
			{
				if (LogManager.getVerboseLogging())
				{
					LogManager.logVerbose("toroPrefs is null");
				}

				goToRecommendations();
			}
			else
			{
				// The prompt is recorded as shown before the cache is read, so it is marked even
				// when the code below finds nothing to show.
				toroPrefs.setRecommendedPageRatingDialogDisplayed();
				final UnratedAppsWrapper wrapper = getFrameworkApplication().getServiceManager().getAppService().getUnratedAppCacheResult();
				if (wrapper == null)
				{
					if (LogManager.getVerboseLogging())
					{
						LogManager.logVerbose("wrapper is null");
					}

					goToRecommendations();
				}
				else
				{
					unratedApps = wrapper.getApps();
					if (unratedApps == null)
					{
						if (LogManager.getVerboseLogging())
						{
							LogManager.logVerbose("unratedApps is null");
						}

						goToRecommendations();
					}
					else
					{
						// goToRecommendations does not return from display, so with zero cached
						// apps the loop adds nothing and the list still gets an adapter over an
						// empty appsToRate.
						if (unratedApps.size() <= 0)
						{
							goToRecommendations();
						}
	
						// display unrated apps
						final int count = Math.min(unratedApps.size(), 2);
						// count caps the list at two, so five cached apps add only the first two.
						// The size check also holds appsToRate at two if display runs again, since
						// the field is never cleared.
						for (int i = 0; i < count; i++)
						{
							if (this.appsToRate.size() != 2)
							{
								this.appsToRate.add(unratedApps.get(i));
							}
						}
						
						final FrameworkListView list = ViewUtil.getView(this, R.id.recommended_unrated_appList);
						if (list == null)
						{
							if (LogManager.getVerboseLogging())
							{
								LogManager.logVerbose("list is null");
							}
						}
						else
						{
							// Passing this as the listener sends each rating made in the list back
							// through onPreRate.
							final RecommendedRateitAdapter adapter = new RecommendedRateitAdapter(this, this.appsToRate, this);
							list.setAdapter(adapter);
						}
					}
				}
			}
		}
		catch (final Throwable t)
		{
			LogManager.logWarning(t, "Failed to display statup rating dialog.");
			goToRecommendations();
		}
		// The continue button is wired whatever happened above, so the user can skip rating.
		ViewUtil.setOnClickListenerForView(RecommendedUnratedPage.this, R.id.recommended_unrated_continue,
			new View.OnClickListener()
		{
			@Override
			public final void onClick(final View v)
			{
				goToRecommendations();
			}
		});	    
	}
	
	@Override
	public final int getContentView()
	{
		return R.layout.recommended_unrated_layout;
	}

	/**
	 * Go to the recommendations page.
	 */
	final void goToRecommendations()
	{
		try
		{
			// RecommendedPage.init reads these rated apps and removes each one, by app id, from
			// its recommendation adapter's queue.
			final RecommendedPage.RecommendedPageOptions options = new RecommendedPage.RecommendedPageOptions();
			for (final App app : appsThatWereRated)
			{
				options.addRatedApplication(app);
			}
			
			options.setShowInitialLoadingView();
			ActivityManager.Instance.startAction(this, ActionType.RECOMMENDED, options, true);
		}
		catch (final Throwable t)
		{
			LogManager.logWarning(t, "unable to send to recommendation page");
		}
	}
	
	@Override
	protected final TabType getTabType()
	{
		return TabType.RECOMMENDED;
	}	
	
	@Override
	protected final void init(final Object startupData)
	{
		super.init(startupData);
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
	}

	/* (non-Javadoc)
	 * @see syvino.libs.ui.listeners.IRateAppListener#onPostRate(syvino.entities.apps.UserApp, short, short)
	 */
	@Override
	public final void onPostRate(final UserApp app, final short oldRating, final short newRating)
	{
	}

	/* (non-Javadoc)
	 * @see syvino.libs.ui.listeners.IRateAppListener#onPreRate(syvino.entities.apps.UserApp, short, short)
	 */
	@Override
	public final void onPreRate(final UserApp app, final short oldRating, final short newRating)
	{
		// Only a first rating, where oldRating is 0, counts. With two apps shown, rating the first
		// 0→4 makes the count 1, changing it 4→2 leaves it at 1, and rating the second makes it 2,
		// which reaches appsToRate.size() and navigates.
		if (oldRating == 0)
		{
			this.numAppsRated++;
			this.appsThatWereRated.add(app);
			if (this.numAppsRated >= this.appsToRate.size())
			{
				goToRecommendations();
			}
		}
	}

	/* (non-Javadoc)
	 * @see syvino.libs.ui.listeners.IRateAppListener#onRateFailure(syvino.entities.apps.UserApp, short, short)
	 */
	@Override
	public final void onRateFailure(final UserApp app, final short oldRating, final short newRating)
	{
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
