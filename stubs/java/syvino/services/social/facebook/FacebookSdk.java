/* Stand-in for the Facebook Android SDK of the Graph API v1 / FQL era (not served by Maven Central):
 * a plain sign-in and sharing service that calls no Facebook server. Signing in succeeds at once with a
 * local token for one local user, who has a few friends of its own (some use the app), each with a
 * placeholder picture the stand-in server serves at the app's media address; friend queries are
 * answered from them, and each post, published action and feed dialog (a post on a friend's wall
 * is the app's invite) is kept in memory with a new id. Publishing an action reads the object's Open
 * Graph page, as Facebook does. Holds every Facebook-side call the app makes; answers are the JSON the
 * Graph API would send. */
package syvino.services.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import syvino.framework.app.FrameworkApplication;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FacebookSdk {

    interface AuthListener {
        void onComplete();

        void onCancel();
    }

    interface DialogListener {
        void onComplete(Bundle values);

        void onCancel();
    }

    static final String STAND_IN_ACCESS_TOKEN = "stand-in-facebook-token";

    private static final String ME = "1000001";
    private static final ObjectMapper JSON = new ObjectMapper();
    /** The local user's friends, as rows of FQL's user table: two use the app, one has only an iPhone, one no games. */
    private static final ArrayNode FRIENDS = JSON.createArrayNode()
        .add(friend(1000002, "Ana Lima", "e53935", true, "Android", "Garden Match", 8))
        .add(friend(1000003, "Ben Okafor", "43a047", false, "Android", "Comet Dash, Chess", 12))
        .add(friend(1000004, "Chloe Martin", "8e24aa", false, "Android", "Word Lattice", 5))
        .add(friend(1000005, "Dev Patel", "fb8c00", false, "iPhone", "Turbo Canyon", 3))
        .add(friend(1000006, "Eva Novak", "00897b", false, "Android", "", 9))
        .add(friend(1000007, "Finn Berg", "3949ab", true, "Android", "Court Kings", 2));
    private static final Pattern FRIENDS_QUERY = Pattern.compile(
        "SELECT (.+) FROM user WHERE uid IN \\(SELECT uid2 FROM friend WHERE uid1 = me\\(\\)\\)((?: AND \\w+ = \\d+)*) LIMIT (\\d+)");
    private static final Pattern CONDITION = Pattern.compile("AND (\\w+) = (\\d+)");
    private static final Pattern OG_TITLE = Pattern.compile("<meta property=\"og:title\" content=\"([^\"]*)\"");

    /** Posts, published actions included, in the order made: id, type (dialog or action), to (the wall's owner) and what was sent. */
    private final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
    private final AtomicLong nextPostId = new AtomicLong(1);

    private String accessToken;

    /**
     * The app id is ignored and nothing registers with Facebook.
     */
    FacebookSdk(String appId) {
    }

    /**
     * Permissions and activity are ignored and the listener completes at once, with no login
     * screen and no cancel path, unlike the real SDK.
     */
    void authorize(Activity activity, String[] permissions, AuthListener listener) {
        accessToken = STAND_IN_ACCESS_TOKEN;
        listener.onComplete();
    }

    /**
     * Does nothing, since authorize here finishes without starting another activity whose result
     * would come back.
     */
    void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    boolean isSessionValid() {
        return accessToken != null;
    }

    String getAccessToken() {
        return accessToken;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Only forgets the token; the real SDK also asks Facebook to expire the session.
     */
    void logout(Context context) {
        accessToken = null;
    }

    /** Graph API "me": the signed-in user. */
    String requestMe() {
        return "{\"id\":\"" + ME + "\",\"name\":\"Facebook User\"}";
    }

    /** An FQL query on the signed-in user's friends: the chosen fields of the rows that meet its conditions, up to its limit. */
    String fqlQuery(String query) {
        // Only the friends-of-me query shape with "AND field = number" conditions is answered; any
        // other FQL, or a call while signed out, throws IllegalArgumentException instead of
        // reaching a server.
        Matcher friendsQuery = FRIENDS_QUERY.matcher(query);
        if (accessToken == null || !friendsQuery.matches())
            throw new IllegalArgumentException("Query not answered: " + query);
        List<String> fields = Arrays.asList(friendsQuery.group(1).split(",\\s*"));
        int limit = Integer.parseInt(friendsQuery.group(3));
        ArrayNode rows = JSON.createArrayNode();
        for (JsonNode friend : FRIENDS) {
            boolean meets = true;
            for (Matcher condition = CONDITION.matcher(friendsQuery.group(2)); condition.find();)
                meets &= friend.path(condition.group(1)).asInt() == Integer.parseInt(condition.group(2));
            if (meets && rows.size() < limit) {
                ObjectNode row = ((ObjectNode) friend).deepCopy();
                row.put("pic_square", FrameworkApplication.getConfiguration().getString("Url.Media") + row.path("pic_square").asText());
                rows.add(row.retain(fields));
            }
        }
        return rows.toString();
    }

    /** Publishes an Open Graph action of the app on an object, whose page must hold an Open Graph title: the id of the new action. */
    String publishAction(String action, String objectUrl) throws IOException {
        String page;
        try (InputStream in = new URL(objectUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!OG_TITLE.matcher(page).find())
            throw new IOException("No Open Graph object at " + objectUrl);
        Map<String, String> post = new LinkedHashMap<String, String>();
        post.put("object", objectUrl);
        return "{\"id\":\"" + keep(post, action, ME) + "\"}";
    }

    /** A dialog such as "feed": the user posts what it shows, on the wall of "to" or their own. */
    void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        // Shows no dialog and cannot be cancelled: it completes at once with a post id, where the
        // real SDK opens a web dialog.
        Map<String, String> post = new LinkedHashMap<String, String>();
        for (String key : parameters.keySet())
            post.put(key, parameters.getString(key));
        Bundle values = new Bundle();
        values.putString("post_id", keep(post, action, parameters.getString("to", ME)));
        listener.onComplete(values);
    }

    /** Keeps a post with a new id, made of its wall owner's id and a number, as Facebook's post ids are. */
    private String keep(Map<String, String> post, String type, String to) {
        String id = to + "_" + nextPostId.getAndIncrement();
        post.put("id", id);
        post.put("type", type);
        post.put("to", to);
        posts.add(post);
        return id;
    }

    private static ObjectNode friend(long uid, String name, String pictureColour, boolean appUser, String os, String games, int mutualFriends) {
        ObjectNode friend = JSON.createObjectNode().put("uid", uid).put("name", name)
            .put("pic_square", "/Images/" + pictureColour + "/50x50.png").put("is_app_user", appUser)
            .put("games", games).put("mutual_friend_count", mutualFriends);
        friend.putArray("devices").addObject().put("os", os);
        return friend;
    }
}
