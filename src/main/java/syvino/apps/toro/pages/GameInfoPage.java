package syvino.apps.toro.pages;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.players.GameInfoInitialData;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.MarketReferralMedium;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.utils.Toaster;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.utils.AppSelectionHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a way for the user to interact with a game. Specifically, the user can save,
 * skip, or delete the game, as well as download, launch, or uninstall the game.
 */
public abstract class GameInfoPage<T extends GameInfoInitialData> extends ToroActivity
{
    /**
     * Set together with initialData in getInitialData. It stays null if the initial data carries
     * no app.
     */
    protected UserApp userApp;
    protected T initialData;
    /**
     * Nothing in this class sets this to true. isInitializationComplete returns true only once it
     * is set.
     */
    protected boolean freshInitializationCompleted = false;

    /**
     * Handler for clicking on the "Play"/"Install" button.
     * If the Game is already installed, launch it, otherwise go to the Market page.
     */
    public void gameInstallOrPlay(View view)
    {
        if (userApp == null)
        {
            LogManager.logError("Displayed app is null, can't handle selection");
        }
        else
        {
            // Missing initial data or a missing relation source falls back to UNKNOWN with a
            // warning instead of failing.
            UserAppRelationSource source = initialData == null ? null : initialData.getRelationSource();
            
            if(source == null) {
            	LogManager.logWarning("%s - User application relation source is invalid, will assume unknown.", getClass().getSimpleName());
            	source = UserAppRelationSource.UNKNOWN;
            }
            
            AppUtil.handleAppSelection(MarketReferralMedium.TORO, new AppSelectionHandler(this, userApp, source));
        }
    }
    
    /**
     * Uninstalls the game that is displayed.
     */
    public final void uninstallGame()
    {
        if (userApp == null)
        {
            LogManager.logError("%s - Displayed app is null, can't handle selection", getClass().getSimpleName());
        }
        else
        {
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);

            // For example, package "a.b" gives the data "package:a.b", which selects the app for
            // the delete action.
            uninstallIntent.setData(Uri.parse("package:" + userApp.getPackageName()));
            startActivity(uninstallIntent);
        }
    }

    @Override
    protected void getInitialData(Object startupData)
    {
        // Bad data closes the page, and the initial-data result handler is never called.
        if (startupData == null || !(startupData instanceof GameInfoInitialData))
        {
           LogManager.logWarning("%s - Game info page received bad startup data", getClass().getSimpleName());
           finish();
        }
        else
        {
            // Only the GameInfoInitialData base type is checked, not T itself.
            initialData = (T) startupData;
            userApp = initialData.getUserApp();

            getInitialDataResultHandler().onSuccess(userApp);
        }
    }
    
    /**
     * No-op hook. It runs after a status change that leaves the page open.
     */
    protected void setupActionBarVisibilityForApp()
    {
    }

    @Override
    protected final boolean isInitializationComplete()
    {
        // --------------------------------------
        // Initialization completed if userApp is not null and freshInitializationCompleted is true.
        // --------------------------------------
        
        return userApp != null &&
    	       freshInitializationCompleted;
    }
    
    protected final void setButtonVisibility()
    {
        if (userApp != null)
        {
            try
            {
                // --------------------------------------
                // Install/play button:
                // If the game is already installed on the device show the play
                // button, otherwise show the install button.
                // --------------------------------------

                Button btnPlay = (Button) ViewUtil.getView(this, R.id.game_info_installOrPlay);
                // The caption reflects the installed state at the moment of the call. Call this
                // again to refresh it after an install or uninstall.
                int buttonName = AppUtil.isAppInstalled(userApp.getPackageName(), this) ? R.string.button_caption_Play
                		: R.string.button_caption_Install;
                ViewUtil.setText(btnPlay, getResources().getString(buttonName));

                // Inside the try, so an exception from a subclass's button setup is logged as a
                // warning instead of propagating.
                setupButtonClicks();
            }
            catch (Throwable ex)
            {
            	LogManager.logWarning(ex, "Failed to set up button visibilities on the bottom of the GameInfoPage.");               
            }
        }
    }
    
    /**
     * Hook for derived classes to configure additional buttons.
     */
    protected abstract void setupButtonClicks();
    
    /**
     * Handler function for clicking on the "Skip game" button.
     * Sets the application status to Skipped and closes the page.
     */
    public void skipGame(View view)
    {
        // Skip is the only status change that closes the page once the server responds.
        updateStatus(AppUserActionType.SKIPPED, initialData.getRelationSource(), true);
    }
    
    /**
     * Handler function for clicking on the "Save game" button.
     * Sets user app status to Saved.
     */
    public void saveGame(View view)
    {
        updateStatus(AppUserActionType.SAVED, initialData.getRelationSource(), false);
    }
    
    public void unSaveGame(View view)
    {
        updateStatus(AppUserActionType.DELETED, initialData.getRelationSource(), false);
    }
    
    /**
     * Does nothing when userApp is null. Analytics is reported first, and a failure there does not
     * block the status request.
     */
    private void updateStatus(final AppUserActionType newStatus, final UserAppRelationSource source, final boolean exitActivity)
    {
        if (userApp != null)
        {
            // Report the user application action via the analytics service
            try
            {
                Map<AnalyticsEventParamName, String> params = new HashMap<AnalyticsEventParamName, String>();
                params.put(AnalyticsEventParamName.APP_ID, Long.toString(userApp.getAppId()));
                // The status is sent as its byte value in decimal text, e.g. a value of 3 becomes
                // "3".
                params.put(AnalyticsEventParamName.APP_USER_ACTION_TYPE, Byte.toString(newStatus.getValue()));

                getFrameworkApplication().getServiceManager().getAnalyticsService()
                    .trackEvent(this, AnalyticsEventType.USER_APP_ACTION, params);
            }
            catch (Throwable ex)
            {
                LogManager.logWarning(ex, "AnalyticsService failed to handle user application action.");
            }
        	
            showLoadingIndicator();

            // This could take time, make a web service call
            HttpRequestCallback requestCallback = new HttpRequestCallback()
            {
                @Override
                public final void onResponse(Object result)
                {
                    hideLoadingIndicator();
                    if (exitActivity) {
                    	finish();
                    }
                    else {
                        // The local status changes only after the server confirms. On failure the
                        // old status is kept and a toast is shown.
                        userApp.setActionType(newStatus);
                        setupActionBarVisibilityForApp();
                    }
                }
                
                @Override
                public final void onFailure(Throwable error)
                {
                    hideLoadingIndicator();
                    Toaster.makeToast(GameInfoPage.this);
                }
            };

            getFrameworkApplication().getServiceManager().getAppService()
                .setAppActionStatus(userApp, newStatus, source, requestCallback);
        }
    }
}
