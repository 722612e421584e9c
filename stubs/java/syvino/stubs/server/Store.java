/* Stand-in for the app's backend web service: its data. The settings it hands the app with each
 * session, the game catalogue and the app lists of data.json (beside this class); and in memory the
 * devices with their sessions, the users with their ratings, saved / skipped / installed games,
 * preferences, settings and play sessions, and what they sent. */
package syvino.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import syvino.entities.api.ApiResultCode;
import syvino.entities.apps.App;
import syvino.entities.apps.AppTag;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.io.EntitiesSerializationManager;
import syvino.entities.users.UserPreferences;
import syvino.entities.users.UserState;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** A device the app runs on: its own anonymous user and the user signed in on it. */
    static final class Device {
        User anonymous;
        User user;
    }

    static final class User {
        final long id;
        final String uid = UUID.randomUUID().toString().replace("-", "");
        String name = "";
        String pictureUrl;
        final Map<Long, Relation> games = new LinkedHashMap<Long, Relation>();
        UserPreferences preferences = new UserPreferences(new ArrayList<>(), true, true);
        final UserState state = new UserState();
        /** Recommendations handed out and not released by the app's queue. */
        final Set<Long> recommended = new HashSet<Long>();
        /** Play sessions of tracked games the app posted, as sent. */
        final List<JsonNode> sessions = new ArrayList<JsonNode>();

        User(long id) {
            this.id = id;
        }
    }

    /** What a user did with one game. */
    static final class Relation {
        short rating;
        boolean saved, skipped, installed;
        AppUserActionType action = AppUserActionType.UNKNOWN;
        Date actionDt;
        int views;
        Date viewDt;
        int sentToMarket;
    }

    static final ObjectMapper JSON = EntitiesSerializationManager.getInstance().getObjectMapper();
    private static final Relation NONE = new Relation();

    /** Settings the app reads from its session, e.g. the oldest version still supported. */
    final Map<String, JsonNode> settings = new LinkedHashMap<String, JsonNode>();
    final List<App> games = new ArrayList<App>();
    /** The app lists: hot trends (group 1) and curated lists of the games with a tag (group 2). */
    final List<JsonNode> lists = new ArrayList<JsonNode>();
    final Map<String, Device> devices = new HashMap<String, Device>();
    final Map<String, User> usersByUid = new LinkedHashMap<String, User>();
    /** Signed-in users by provider and the provider's id for them, e.g. "GOOGLE:ann@example.com". */
    final Map<String, User> usersByLogin = new HashMap<String, User>();
    final List<JsonNode> feedback = new ArrayList<JsonNode>();
    final List<String> referredInstalls = new ArrayList<String>();
    private long nextId = 1;

    Store(String baseUrl) throws IOException {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        }
        JsonNode data = JSON.readTree(text);
        data.get("settings").fields().forEachRemaining(setting -> settings.put(setting.getKey(), setting.getValue()));
        for (JsonNode game : data.get("games"))
            games.add(JSON.treeToValue(game, App.class));
        data.get("lists").forEach(lists::add);
    }

    Device device(String deviceId) {
        return devices.computeIfAbsent(String.valueOf(deviceId), id -> new Device());
    }

    User newUser() {
        User user = new User(nextId++);
        usersByUid.put(user.uid, user);
        return user;
    }

    long nextId() {
        return nextId++;
    }

    App game(long appId) throws BackendServer.Fault {
        for (App game : games)
            if (game.getAppId() == appId)
                return game;
        throw new BackendServer.Fault(ApiResultCode.INVALID_ARGUMENTS, "No game " + appId + ".");
    }

    /** The catalogue game with this package name, or null for any other app. */
    App gameByPackage(String packageName) {
        for (App game : games)
            if (game.getPackageName().equals(packageName))
                return game;
        return null;
    }

    /** The user's relation to a game, kept from now on. */
    Relation relation(User user, App game) {
        return user.games.computeIfAbsent(game.getAppId(), id -> new Relation());
    }

    /** The user's relation to a game, to read only. */
    static Relation peek(User user, App game) {
        return user == null ? NONE : user.games.getOrDefault(game.getAppId(), NONE);
    }

    static List<String> tags(App game) {
        List<String> tags = new ArrayList<String>();
        if (game.getAppDetail().getAppReviewTags() != null)
            for (AppTag tag : game.getAppDetail().getAppReviewTags())
                tags.add(tag.getTagText());
        return tags;
    }

    /** The sum of every user's ratings of a game. */
    int communityRating(App game) {
        int sum = 0;
        for (User user : usersByUid.values())
            sum += peek(user, game).rating;
        return sum;
    }

    /** How many users have a game installed, plus how often they went to the market for it. */
    int communityPlays(App game) {
        int plays = 0;
        for (User user : usersByUid.values()) {
            Relation relation = peek(user, game);
            plays += (relation.installed ? 1 : 0) + relation.sentToMarket;
        }
        return plays;
    }

    /** The game as the user sees it: the app with the user's rating and last action. */
    ObjectNode userApp(User user, App game) {
        Relation relation = peek(user, game);
        ObjectNode userApp = JSON.valueToTree(game);
        userApp.put("actionType", relation.action.getValue());
        if (relation.actionDt != null)
            userApp.set("actionDt", JSON.valueToTree(relation.actionDt));
        if (relation.rating != 0)
            userApp.putObject("rating").put("rating", relation.rating);
        return userApp;
    }
}
