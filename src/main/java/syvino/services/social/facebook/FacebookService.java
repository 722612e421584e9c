package syvino.services.social.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;

import syvino.entities.social.FacebookResult;
import syvino.entities.social.SocialNetworkAttributes;
import syvino.entities.users.UserSettings;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.JsonSerializer;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.framework.services.IRequestCallback;
import syvino.framework.utils.StringUtil;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.AppActivity;
import syvino.services.content.IContextProvider;
import syvino.services.social.SocialSessionCreationStatus;
import syvino.services.social.SocialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service that interfaces with Facebook to login, find friends and share game activity.
 */
public final class FacebookService extends SocialService {

    /** Friends found per query, until the caches are cleared. */
    private static final Map<FQLFriendsQueryBuilder, List<FacebookUser>> FRIENDS_CACHE =
        new HashMap<FQLFriendsQueryBuilder, List<FacebookUser>>();

    /** The Facebook application id. */
    private final String appId;

    /** The Facebook client, built on first use. */
    private FacebookSdk facebook;

    public FacebookService(IContextProvider contextProvider,
        AnalyticsService analyticsService,
        INetworkErrorHandlerProvider networkErrorHandlerProvider)
    {
        super(contextProvider, analyticsService, networkErrorHandlerProvider);

        appId = contextProvider == null ? null : contextProvider.getString(SocialNetworkAttributes.AppId, null);
    }

    /**
     * Gets the Facebook client, with the token of a saved session should one exist.
     */
    private FacebookSdk getFacebook() {
        if (facebook == null) {
            facebook = new FacebookSdk(appId);

            FacebookSession session = FacebookSession.restore(getContextProvider().getAndroidContext());
            if (session != null) {
                facebook.setAccessToken(session.getAccessToken());
            }
        }

        return facebook;
    }

    public static void clearCaches() {
        synchronized (FRIENDS_CACHE) {
            FRIENDS_CACHE.clear();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void authorizeCallback(int requestCode, int resultCode, Intent data) {
        getFacebook().authorizeCallback(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSessionValid() {
        return getFacebook().isSessionValid();
    }

    /**
     * Starts the Facebook authorization; its outcome goes to the listener, a FacebookLoginHandler.
     */
    @Override
    public final void login(AppActivity callingActivity, String[] permissions, Object listener) {
        if (callingActivity == null)
            return;

        getFacebook().authorize(callingActivity, permissions, (FacebookSdk.AuthListener)listener);
    }

    /** {@inheritDoc} */
    @Override
    public final void logout() {
        FacebookSession.clearSavedSession(getContextProvider().getAndroidContext());

        getFacebook().logout(getContextProvider().getAndroidContext());
    }

    /**
     * Fetches the Facebook profile in the background and sends the resulting status to the handler,
     * with the saved session as the message object when the profile was found.
     */
    @Override
    public final void getCurrentUserInfo(final Handler resultHandler) {
        ExecutorUtil.getExternalServiceExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    JsonNode me = JsonSerializer.toJsonNode(getFacebook().requestMe(), JsonSerializer.EXTERNAL_SERIALIZATION_MANAGER);
                    String uid = me == null ? null : me.path("id").asText(null);

                    if (Strings.isNullOrEmpty(uid)) {
                        resultHandler.sendEmptyMessage(SocialSessionCreationStatus.ERROR_GETTING_USER_INFO_FROM_PROVIDER.getValue());
                        return;
                    }

                    trackDemographicData(me.path("gender").asText(null), null);

                    FacebookSession session = new FacebookSession(getFacebook().getAccessToken(), uid, me.path("name").asText(null));
                    session.save(getContextProvider().getAndroidContext());

                    Message msg = Message.obtain(resultHandler, SocialSessionCreationStatus.GOT_USER_INFO_FROM_PROVIDER.getValue().intValue());
                    msg.obj = session;
                    resultHandler.sendMessage(msg);
                }
                catch (Throwable thr) {
                    LogManager.logWarning(thr, "Failed to get current user information from Facebook.");
                    resultHandler.sendEmptyMessage(SocialSessionCreationStatus.ERROR_GETTING_USER_INFO_FROM_PROVIDER.getValue());
                }
            }
        });
    }

    /**
     * Gets the friends the query finds, from the cache when the same query ran before.
     */
    public final void getFriendsWithAndroid(final FQLFriendsQueryBuilder queryBuilder, final IRequestCallback<List<FacebookUser>> callback) {
        synchronized (FRIENDS_CACHE) {
            if (FRIENDS_CACHE.containsKey(queryBuilder)) {
                callback.onResponse(FRIENDS_CACHE.get(queryBuilder));
                return;
            }
        }

        ExecutorUtil.getExternalServiceExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    List<FacebookUser> friends = JsonSerializer.parseJson(getFacebook().fqlQuery(queryBuilder.build()),
                        new TypeReference<List<FacebookUser>>() {}, JsonSerializer.EXTERNAL_SERIALIZATION_MANAGER);
                    if (friends == null) {
                        callback.onFailure(new Exception("Invalid friends query result."));
                        return;
                    }

                    updateGetFriendsCache(queryBuilder, friends);
                    callback.onResponse(friends);
                }
                catch (Throwable thr) {
                    callback.onFailure(thr);
                }
            }
        });
    }

    public final void updateGetFriendsCache(FQLFriendsQueryBuilder queryBuilder, List<FacebookUser> friends) {
        synchronized (FRIENDS_CACHE) {
            FRIENDS_CACHE.put(queryBuilder, friends);
        }
    }

    /**
     * Publishes an Open Graph action on the game, unless the user hides game activity from Facebook
     * or no game location is configured. Makes a network call, so it runs off the UI thread.
     */
    public final void postGameAction(String action, String packageName) {
        try {
            if (getContextProvider().getSyvinoContext().getUserState().getBooleanValue(UserSettings.HIDE_GAME_ACTIVITY_FROM_FACEBOOK.getValue()))
                return;

            String gameLocationUrl = getContextProvider().getString("OpenGraph.GameLocation", null);
            if (Strings.isNullOrEmpty(gameLocationUrl) || !isSessionValid())
                return;

            getFacebook().publishAction(action, StringUtil.format(gameLocationUrl, action, packageName));
        }
        catch (Throwable thr) {
            LogManager.logWarning(thr, "Failed to post game action %s to Facebook.", action);
        }
    }

    /**
     * Opens the feed dialog to post on the user's own wall.
     */
    public final void postToOwnWallDialog(AppActivity activity, String name, String description, String caption, String link, String picture) {
        Bundle parameters = getFeedParameters(name, caption, description, link, picture);

        getFacebook().dialog(activity, "feed", parameters, new FacebookSdk.DialogListener() {
            @Override
            public final void onComplete(Bundle values) {
                if (LogManager.getVerboseLogging())
                    LogManager.logVerbose("Posted to own wall: %s", values == null ? null : values.getString("post_id"));
            }

            @Override
            public final void onCancel() {
            }
        });
    }

    /**
     * Opens the feed dialog to post on a friend's wall. The callback gets a result that succeeded
     * only when the post was made.
     */
    public final void postToOtherWallDialog(AppActivity activity, final long uid, String name, String caption, String description,
        String link, String picture, final HttpRequestCallback<FacebookResult> callback)
    {
        Bundle parameters = getFeedParameters(name, caption, description, link, picture);
        parameters.putString("to", Long.toString(uid));

        getFacebook().dialog(activity, "feed", parameters, new FacebookSdk.DialogListener() {
            @Override
            public final void onComplete(Bundle values) {
                callback.onResponse(getResult(values != null && !Strings.isNullOrEmpty(values.getString("post_id")), uid));
            }

            @Override
            public final void onCancel() {
                callback.onResponse(getResult(false, uid));
            }
        });
    }

    private static FacebookResult getResult(boolean success, long uid) {
        FacebookResult result = new FacebookResult();
        result.setSuccess(success);
        result.setUserId(Long.toString(uid));
        return result;
    }

    private static Bundle getFeedParameters(String name, String caption, String description, String link, String picture) {
        Bundle parameters = new Bundle();
        parameters.putString("name", name);
        parameters.putString("caption", caption);
        parameters.putString("description", description);
        parameters.putString("link", link);
        parameters.putString("picture", picture);
        return parameters;
    }
}
