package syvino.services.social.google;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;

import syvino.entities.social.GoogleLoginCredentials;
import syvino.external.services.google.GoogleApi;
import syvino.framework.datatypes.Pair;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.IServiceProvider;
import syvino.services.content.IContextOnlyProvider;
import syvino.services.entities.LoginWrapper;
import syvino.services.proxies.SocialSessionProxy;
import syvino.services.social.SocialSession;
import syvino.services.utils.SpatialUtil;

/**
 * A container for storing an authenticated Google+ session.
 */
public class GoogleSession extends SocialSession {

    /**
     * Static, so only one GoogleApi is tracked as awaiting authorization across all sessions.
     */
    private static GoogleApi googleApiInAuth;
    private final GoogleApi googleApi;
    private final String email;
    private final String pictureUrl;
    private final String genderName;

    /**
     * Constructs an instance.
     * @param googleApi The GoogleApi object that is used to authenticate with the Google+ API.
     * @param id The unique identifier of the user.
     * @param name The name of the user.
     * @param email The email address of the user.
     * @param pictureUrl The picture URL of the user.
     * @param genderName The gender name of the user.
     */
    public GoogleSession(GoogleApi googleApi, String id, String name,
        String email, String pictureUrl, String genderName) {

        super(id, name);

        this.googleApi = googleApi;
        this.email = email;
        this.pictureUrl = pictureUrl;
        this.genderName = genderName;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSessionValid() {
        // Validity follows the GoogleApi's auth state, so a null googleApi throws here.
        return googleApi.isSessionValid();
    }

    /**
     * Saves the active Google+ session to the shared preferences and keeps it
     * as the current social session.
     *
     * @param context The context of the android application.
     * @return Returns whether the credentials were successfully saved.
     */
    public final boolean save(Context context) {
        if (context.getSharedPreferences("google-session", 0) == null) {
            return false;
        }

        // Each field goes into the "google-session" preferences under keys that restore reads
        // back, so the key names must stay in step.
        SharedPreferences.Editor editor = context.getSharedPreferences("google-session", 0).edit();

        editor.putString("account_name", googleApi.getAccountName());
        editor.putString("auth_token", googleApi.getAuthToken());
        editor.putString("uid", networkId);
        editor.putString("name", networkName);
        editor.putString("email", email);
        editor.putString("picture_url", pictureUrl);
        editor.putString("gender_name", genderName);
        editor.putString("app_name", googleApi.getAppName());
        editor.putString("app_key", googleApi.getAppKey());

        // commit writes synchronously and reports success, so the in-memory session is only
        // replaced once the data is stored.
        if (editor.commit()) {
            // the save was successful so this object stays in memory
            socialSession = this;
            return true;
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final void login(IServiceProvider serviceProvider,
        boolean isRestore, HttpRequestCallback<LoginWrapper> callbackHandler)
            throws FrameworkException
    {
        if (googleApi == null) {
            throw new FrameworkException("Google API instance is invalid.");
        }

        // The provider must implement IContextOnlyProvider or this cast throws.
        IContextOnlyProvider contextProvider = (IContextOnlyProvider)serviceProvider.getContextProvider();

        // Run the request
        Pair<Double, Double> latLong = SpatialUtil.getLatLong(contextProvider);

        NetworkRequest request = serviceProvider.getDefaultAjaxRequest(true,
            SocialSessionProxy.GOOGLELOGIN);

        request.addParam("latitude", latLong.first.doubleValue());
        request.addParam("longitude", latLong.second.doubleValue());
        request.addParam("playerId", contextProvider.getSyvinoContext().getPlayerId());
        // Tells the server whether this login restores a saved session or follows a fresh
        // authentication.
        request.addParam("isRestore", isRestore);

        GoogleLoginCredentials loginCredentials =
            new GoogleLoginCredentials();

        // The token and account name come from GoogleApi; display name, email, picture and gender
        // come from this session.
        loginCredentials.setAccessToken(googleApi.getAuthToken());
        loginCredentials.setAccountName(googleApi.getAccountName());
        loginCredentials.setDisplayName(getNetworkName());
        loginCredentials.setEmail(email);
        loginCredentials.setPictureUrl(pictureUrl);
        loginCredentials.setGenderName(genderName);

        // perform the post
        serviceProvider.performPostRequest(request, loginCredentials, callbackHandler);
    }

    /**
     * Returns the GoogleApi instance for the authenticated Google+ session.
     * @return The GoogleApi instance for the authenticated Google+ session.
     */
    public final GoogleApi getGoogleApi() {
        return googleApi;
    }

    /**
     * Attempts to restore the session from a previously stored session, which
     * keeps the user logged in.
     * @param context The context of the android application.
     * @return The Google+ session object.
     */
    public static GoogleSession restore(Context context) {

        // first check the Social Session static
        if (SocialSession.isValidSession(GoogleSession.class)) {
            // A valid in-memory Google session takes precedence over anything in preferences.
            return (GoogleSession)socialSession;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("google-session", 0);

        if (sharedPrefs == null) {
            return null;
        }

        // Keys that were never saved are read as null.
        GoogleApi googleApi =
            new GoogleApi(sharedPrefs.getString("app_name", null),
                sharedPrefs.getString("app_key", null),
                sharedPrefs.getString("account_name", null),
                sharedPrefs.getString("auth_token", null));

        String id = sharedPrefs.getString("uid", null);
        String name = sharedPrefs.getString("name", null);
        String email = sharedPrefs.getString("email", null);
        String pictureUrl = sharedPrefs.getString("picture_url", null);
        String genderName = sharedPrefs.getString("gender_name", null);

        // Gender is the only field allowed to be empty. An invalid token or any other missing
        // value yields null, and the caller then builds a new GoogleApi.
        if ((!googleApi.isSessionValid())
            || Strings.isNullOrEmpty(id) || Strings.isNullOrEmpty(name)
            || Strings.isNullOrEmpty(email) || Strings.isNullOrEmpty(pictureUrl)) {
            return null;
        }

        GoogleSession session = new GoogleSession(googleApi, id, name, email, pictureUrl, genderName);
        // Stored as the current in-memory session so later calls can return it from the static
        // check.
        socialSession = session;

        return session;
    }

    /**
     * Clears a previously saved Google+ session.
     * @param appContext The application context.
     */
    public static void clearSavedSession(Context appContext) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("google-session", 0).edit();

        editor.clear();

        editor.commit();

        // Also drops the in-memory session so restore cannot return it after logout.
        socialSession = null;
    }

    /**
     * Records the GoogleApi object that is awaiting an authentication callback.
     * @param googleApi The GoogleApi object that we are waiting on in order to authenticate.
     */
    public static void waitForAuthCallback(GoogleApi googleApi) {
        // A later call replaces the previously recorded GoogleApi.
        googleApiInAuth = googleApi;
    }
}
