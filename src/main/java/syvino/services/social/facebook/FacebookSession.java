/*
 * Holds a Facebook access token with the user's network id and name, keeps them in the
 * "facebook-session" shared preferences file, and sends them to the Syvino server to log in. The
 * save and restore methods both install their session as the shared socialSession field inherited
 * from SocialSession, and clearSavedSession empties the file and resets that field to null. save
 * replaces the shared session only when its commit succeeds. restore returns the in-memory session
 * when it is a valid FacebookSession and otherwise rebuilds one from the file. login requires a
 * non-empty token and passes location, player id and credentials to performPostRequest together.
 */
package syvino.services.social.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;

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

import java.util.HashMap;
import java.util.Map;

/**
 * A container for storing an authenticated Facebook session.
 */
public class FacebookSession extends SocialSession {

    /**
     * The only value validity depends on: id and name are never checked by isSessionValid.
     */
    private final String accessToken;

    /**
     * Constructs an instance.
     * @param accessToken The Facebook access token of the user.
     * @param id The Facebook id of the user.
     * @param name The name of the user.
     */
    public FacebookSession(String accessToken, String id, String name) {
        super(id, name);

        this.accessToken = accessToken;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSessionValid() {
        // A null or empty token makes the session invalid, and login then throws before any
        // request is built.
        return !Strings.isNullOrEmpty(accessToken);
    }

    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * Saves the session to the shared preferences and keeps it as the current social session.
     * @param context The context of the android application.
     * @return Returns whether the session was saved.
     */
    public final boolean save(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the file name and keys must match those read in restore
        // and cleared in clearSavedSession.
        SharedPreferences.Editor editor = context.getSharedPreferences("facebook-session", 0).edit();

        editor.putString("access_token", accessToken);
        editor.putString("uid", networkId);
        editor.putString("name", networkName);

        // commit writes synchronously and returns false on failure, so a failed save leaves the
        // previous current session untouched.
        if (editor.commit()) {
            socialSession = this;
            return true;
        }

        return false;
    }

    /**
     * Logs into Syvino with the Facebook access token; the server checks the token with Facebook.
     */
    @Override
    public final void login(IServiceProvider serviceProvider,
        boolean isRestore, HttpRequestCallback<LoginWrapper> callbackHandler)
            throws FrameworkException
    {
        if (!isSessionValid()) {
            throw new FrameworkException("Facebook access token is invalid.");
        }

        // The cast requires the context provider to be an IContextOnlyProvider; any other type
        // throws ClassCastException here.
        IContextOnlyProvider contextProvider = (IContextOnlyProvider)serviceProvider.getContextProvider();

        Pair<Double, Double> latLong = SpatialUtil.getLatLong(contextProvider);

        NetworkRequest request = serviceProvider.getDefaultAjaxRequest(true,
            SocialSessionProxy.FBCONNECTLOGIN);

        // first is sent as latitude and second as longitude; doubleValue unboxes, so a null
        // component throws NullPointerException.
        request.addParam("latitude", latLong.first.doubleValue());
        request.addParam("longitude", latLong.second.doubleValue());
        request.addParam("playerId", contextProvider.getSyvinoContext().getPlayerId());
        request.addParam("isRestore", isRestore);

        // Handed to performPostRequest beside the query parameters; the outcome arrives only
        // through callbackHandler, since login returns nothing.
        Map<String, String> credentials = new HashMap<String, String>();
        credentials.put("accessToken", accessToken);
        credentials.put("uid", getNetworkId());
        credentials.put("displayName", getNetworkName());

        serviceProvider.performPostRequest(request, credentials, callbackHandler);
    }

    /**
     * Restores the session saved last, which keeps the user logged in.
     * @param context The context of the android application.
     * @return The Facebook session, or null if none was saved.
     */
    public static FacebookSession restore(Context context) {
        // When SocialSession reports a valid current session of this class, that instance is
        // returned and the preferences are not read.
        if (SocialSession.isValidSession(FacebookSession.class)) {
            return (FacebookSession)socialSession;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("facebook-session", 0);

        String accessToken = sharedPrefs.getString("access_token", null);
        String id = sharedPrefs.getString("uid", null);
        String name = sharedPrefs.getString("name", null);

        // The name may be missing, but the token and id are required: a saved token with an empty
        // uid returns null and leaves socialSession as it was.
        if (Strings.isNullOrEmpty(accessToken) || Strings.isNullOrEmpty(id)) {
            return null;
        }

        FacebookSession session = new FacebookSession(accessToken, id, name);
        // The rebuilt session becomes the current one, just as save makes it.
        socialSession = session;

        return session;
    }

    /**
     * Clears a previously saved Facebook session.
     * @param appContext The application context.
     */
    public static void clearSavedSession(Context appContext) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("facebook-session", 0).edit();

        editor.clear();

        // The commit result is ignored, so the in-memory session is dropped even when the file
        // could not be cleared.
        editor.commit();

        socialSession = null;
    }
}
