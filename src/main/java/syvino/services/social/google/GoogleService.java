package syvino.services.social.google;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.api.services.plus.model.Person;
import com.google.common.base.Strings;

import syvino.external.services.google.GoogleApi;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.framework.utils.DateUtil;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.AppActivity;
import syvino.services.content.IContextProvider;
import syvino.services.social.SocialService;
import syvino.services.social.SocialSessionCreationStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

/**
 * A service that interfaces with the Google+ API to login.
 */
public final class GoogleService extends SocialService {

    /** The private GoogleApi instance used to access Google+ */
    private GoogleApi googleApi;

    /** The permissions being requested by the current Google+ session. */
    private String[] permissions;

    /** Google+ application information */
    private String appName, appKey;

    /**
     * The constructor for the GoogleService instance.
     * @param contextProvider The provider for an application context.
     * @param analyticsService The analytics service.
     * @param networkErrorHandlerProvider The provider for network error handling.
     */
    public GoogleService(IContextProvider contextProvider,
        AnalyticsService analyticsService,
        INetworkErrorHandlerProvider networkErrorHandlerProvider)
    {
        super(contextProvider, analyticsService, networkErrorHandlerProvider);

        // Without a context provider, appName and appKey stay null, and login then returns without
        // starting authorization.
        if (contextProvider != null) {
            appName = contextProvider.getString("Google.AppName", null);
            appKey = contextProvider.getString("Google.AppKey", null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void authorizeCallback(int requestCode, int resultCode, Intent data) {
        getGoogleApi().authorizeCallback(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public final void getCurrentUserInfo(final Handler resultHandler) {

        // Fetching the profile is network I/O, so it runs on the external service executor, and
        // outcomes come back through resultHandler.
        ExecutorUtil.getExternalServiceExecutor().execute(new Runnable() {

            @Override
            public final void run() {
                try {
                    GoogleApi googleApi = getGoogleApi();

                    // Returning here sends no message to resultHandler.
                    if (googleApi == null) {
                        LogManager.logWarning("Google API instance is invalid.");
                        return;
                    }

                    // Applies the permissions last stored by setPermissions.
                    googleApi.setPermissions(permissions);

                    Context appContext = getContextProvider().getAndroidContext();

                    // Default status when the profile cannot be fetched and no more specific cause
                    // is known.
                    SocialSessionCreationStatus status =
                        SocialSessionCreationStatus.ERROR_GETTING_USER_INFO_FROM_PROVIDER;

                    Person currentUser = null;

                    try {
                        currentUser = googleApi.getCurrentUserProfile();
                    }
                    catch (IOException e) {
                        // On an I/O failure the token is refreshed. A 404 maps to a user not set
                        // up on Google, and any other code keeps the default error status.
                        int responseCode = googleApi.refreshAuthToken(appContext, e, false);

                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            // refreshing the token succeeded, so stop here without reporting a result.
                            return;
                        }

                        if (HttpURLConnection.HTTP_NOT_FOUND == responseCode)
                            status = SocialSessionCreationStatus.USER_NOT_SETUP_ON_PROVIDER;
                    }
                    catch (Throwable thr) {
                        LogManager.logWarning(thr, "Failed to get current user profile from Google+.");
                    }

                    // Any failure above, apart from a successful refresh, ends here with
                    // currentUser still null, so the handler gets only the status code and no
                    // session.
                    if (currentUser == null) {
                        // Invalidate our saved authorization so we can try again with another authentication
                        googleApi.invalidateAuthToken(appContext, null);
                        resultHandler.sendEmptyMessage(status.getValue());
                    }
                    else {
                        status = SocialSessionCreationStatus.GOT_USER_INFO_FROM_PROVIDER;

                        String uid = currentUser.getId();
                        String name = currentUser.getDisplayName();
                        String pictureUrl = currentUser.getImage().getUrl();
                        String genderName = currentUser.getGender();
                        Date birthday = DateUtil.parseYYYYMMDD(currentUser.getBirthday());
                        String email = getGoogleApi().getAccountName();

                        trackDemographicData(genderName, birthday);

                        GoogleSession socialSession =
                            new GoogleSession(getGoogleApi(), uid, name, email, pictureUrl, genderName);

                        // A successful save also makes this the in-memory social session, so
                        // restore can return it without reading preferences.
                        socialSession.save(getContextProvider().getAndroidContext());

                        // what carries the status code and obj carries the session, so receivers
                        // need both.
                        Message msg = Message.obtain(resultHandler, status.getValue().intValue());
                        msg.obj = socialSession;
                        resultHandler.sendMessage(msg);
                    }
                }
                catch (Throwable thr) {
                    // Failures outside the inner catch are logged and reported with the default
                    // error status.
                    LogManager.logWarning(thr, "Failed to get current user information.");
                    resultHandler.sendEmptyMessage(
                        SocialSessionCreationStatus.ERROR_GETTING_USER_INFO_FROM_PROVIDER.getValue().intValue());
                }
            }
        });
    }

    /**
     * Gets the GoogleApi object used to interface with the Google+ API,
     * constructing it if necessary from a saved session, should one exist.
     * @return The GoogleApi object used to interface with the Google+ API.
     */
    private GoogleApi getGoogleApi() {
        // Built once and cached. A saved session supplies one carrying stored credentials;
        // otherwise a fresh one uses the configured app name and key.
        if (googleApi == null) {
            GoogleSession googleSession = GoogleSession.restore(getContextProvider().getAndroidContext());

            googleApi = (googleSession == null) ? new GoogleApi(appName, appKey)
                : googleSession.getGoogleApi();
        }

        return googleApi;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSessionValid() {
        // The first call may build the GoogleApi lazily, which reads shared preferences.
        return getGoogleApi().isSessionValid();
    }

    /**
     * <p>Login to Google+ service with the given permission set.
     * This starts authorization on the UI thread through the GoogleApi object.</p>
     * <p>
     * Though the code in "login" resides in GoogleService, the callbacks of the
     * authorization go to the listener that is passed in. Therefore,
     * the implementation of this listener resides in the GoogleLoginHandler.
     * </p>
     *
     * @param callingActivity The Activity that is initiating login.
     * @param permissions The array of permissions to give the app when logging in.
     * @param listener The listener to direct the callbacks to.
     */
    @Override
    public final void login(final AppActivity callingActivity, final String[] permissions, Object listener) {

        // With no activity to authorize from, the call returns without notifying the listener.
        if (callingActivity == null)
            return;

        // The listener must implement GoogleAuthListener or this cast throws ClassCastException.
        final GoogleApi.GoogleAuthListener authListener = (GoogleApi.GoogleAuthListener)listener;

        // Authorization needs both app name and key; if either is null or empty, login returns
        // without calling the listener.
        if (Strings.isNullOrEmpty(appName) || Strings.isNullOrEmpty(appKey)) {
            return;
        }

        // Authorization is started on the UI thread because it is driven from the calling
        // activity.
        callingActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                GoogleApi googleApi = getGoogleApi();
                // Records this GoogleApi as the one awaiting the auth callback before authorize
                // starts.
                GoogleSession.waitForAuthCallback(googleApi);
                googleApi.authorize(callingActivity, permissions, authListener);
            }
        });
    }

    /**
     * Logs the user out of the Google+ service.
     */
    @Override
    public final void logout() {
        // Saved preferences and the in-memory session are cleared before the GoogleApi itself logs
        // out.
        GoogleSession.clearSavedSession(getContextProvider().getAndroidContext());

        getGoogleApi().logout(getContextProvider().getAndroidContext());
    }

    /**
     * Sets the permissions for future requests to the Google+ API.
     * @param permissions The permissions to set.
     */
    public final void setPermissions(String[] permissions) {
        // Null or empty arrays are rejected, keeping the previous permissions.
        if (permissions == null || permissions.length <= 0) {
            LogManager.logWarning("Permissions provided to setPermissions is invalid.");
            return;
        }

        this.permissions = permissions;
    }
}
