/* Stand-in for the app's backend web service: the endpoints about the player (PlayerServiceProxy,
 * SocialSessionProxy, UserServiceProxy, FactServiceProxy) - service status, sessions per device,
 * sign-in and sign-out, the home summary, the hot-trends tab, facts, feedback and user settings. */
package syvino.stubs.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import syvino.entities.apps.App;
import syvino.entities.apps.AppActivitySummary;
import syvino.entities.attributes.AttributeDBType;
import syvino.entities.attributes.AttributeSchemaValue;
import syvino.entities.facts.CallToActionType;
import syvino.entities.facts.Instance;
import syvino.entities.facts.Template;
import syvino.entities.players.HomeWrapperV3;
import syvino.entities.security.AuthProviderType;
import syvino.entities.sessions.MobileSessionData;
import syvino.entities.social.LoginResultCode;
import syvino.entities.users.Avatar;
import syvino.entities.users.MobileUser;
import syvino.services.entities.LoginWrapper;
import syvino.services.proxies.FactServiceProxy;
import syvino.services.proxies.PlayerServiceProxy;
import syvino.services.proxies.SocialSessionProxy;
import syvino.services.proxies.UserServiceProxy;
import syvino.stubs.server.BackendServer.Call;
import syvino.stubs.server.Store.Device;
import syvino.stubs.server.Store.Relation;
import syvino.stubs.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlayerHandlers {

    private final Store store;
    private final AppHandlers apps;

    PlayerHandlers(Store store, AppHandlers apps) {
        this.store = store;
        this.apps = apps;
    }

    void register(BackendServer server) {
        server.on(PlayerServiceProxy.CHECK_SERVICE_STATUS, call -> Collections.emptyMap());
        server.on(PlayerServiceProxy.CREATE_SESSION_POST, this::createSession);
        server.on(SocialSessionProxy.GOOGLELOGIN, call -> {
            JsonNode credentials = call.body(new TypeReference<JsonNode>() {});
            return login(call, AuthProviderType.GOOGLE, credentials.path("email").asText(credentials.path("accountName").asText()),
                    credentials.path("displayName").asText(), credentials.path("pictureUrl").asText(null));
        });
        server.on(SocialSessionProxy.FBCONNECTLOGIN, call -> {
            JsonNode credentials = call.body(new TypeReference<JsonNode>() {});
            return login(call, AuthProviderType.FACEBOOK, credentials.path("uid").asText(), credentials.path("displayName").asText(), null);
        });
        // The device goes back to its anonymous user, who has the games the app says are installed.
        server.on(PlayerServiceProxy.LOGOUT, call -> {
            call.becomeUser(call.device.anonymous);
            List<String> installed = call.body(new TypeReference<List<String>>() {});
            for (App game : store.games)
                if (installed.contains(game.getPackageName()) || Store.peek(call.user, game).installed)
                    store.relation(call.user, game).installed = installed.contains(game.getPackageName());
            return true;
        });
        server.on(PlayerServiceProxy.GET_HOME, this::getHome);
        server.on(PlayerServiceProxy.GET_HOT_TRENDS_TAB, call -> Collections.singletonMap("appLists", apps.appLists(call.user)));
        server.on(PlayerServiceProxy.SEND_FEEDBACK, call -> {
            JsonNode feedback = call.body(new TypeReference<JsonNode>() {});
            ((ObjectNode) feedback).put("userId", call.user().id);
            return store.feedback.add(feedback);
        });
        server.on(FactServiceProxy.GET_FACTS, this::getUserFacts);
        // The state comes encoded as "key,value;key,value"; the sent keys replace the stored ones.
        server.on(UserServiceProxy.SET_USER_STATE, call -> {
            Map<String, Long> state = call.user().state.getState();
            int stored = 0;
            for (String pair : call.param("state", "").split(";")) {
                String[] keyValue = pair.split(",");
                if (keyValue.length == 2) {
                    state.put(keyValue[0], Long.parseLong(keyValue[1]));
                    stored++;
                }
            }
            return stored;
        });
    }

    /**
     * A new session for the calling device: on the device's anonymous user (made on its first session)
     * when the app asks to become anonymous, else on the user signed in on the device.
     */
    private Object createSession(Call call) throws Exception {
        JsonNode startup = call.body(new TypeReference<JsonNode>() {});
        Device device = call.device;
        boolean newDevice = device.anonymous == null;
        if (newDevice)
            device.anonymous = store.newUser();
        call.becomeUser(device.user == null || startup.path("becomeAnonymous").asBoolean(false) ? device.anonymous : device.user);
        long sessionId = store.nextId();

        MobileSessionData session = new MobileSessionData();
        session.setUId(call.user.uid);
        session.setContextId(sessionId);
        session.setPlayerId(call.user.id);
        session.setProductId((int) call.number("_currentproductid", 0));
        session.setSessionId(sessionId);
        session.setCreatedDt(new Date());
        session.setIsAutoGenerated(false);
        session.setIsNewDevice(newDevice);
        session.setTrackingValue(call.param("tval", startup.path("customBuildTVAL").asText(null)));
        // The app renews its session once its installed version is newer than the session's.
        List<AttributeSchemaValue> attributes = new ArrayList<AttributeSchemaValue>();
        attributes.add(new AttributeSchemaValue("Mobile.App.Session.VersionCode", call.number("_versionCode", 0), AttributeDBType.INT));
        store.settings.forEach((key, value) -> attributes.add(value.isTextual() ? new AttributeSchemaValue(key, value.asText(), AttributeDBType.STRING)
                : value.isBoolean() ? new AttributeSchemaValue(key, value.asBoolean(), AttributeDBType.BOOLEAN)
                : new AttributeSchemaValue(key, value.asInt(), AttributeDBType.INT)));
        session.setAttributes(attributes);
        return session;
    }

    /** Signs the device in as the user the provider knows by this id, found or created. */
    private Object login(Call call, AuthProviderType provider, String id, String name, String pictureUrl) throws Exception {
        String login = provider + ":" + id;
        User user = store.usersByLogin.get(login);
        boolean created = user == null;
        if (created) {
            user = store.newUser();
            store.usersByLogin.put(login, user);
        }
        user.name = name;
        user.pictureUrl = pictureUrl;
        call.becomeUser(user);

        LoginWrapper wrapper = new LoginWrapper();
        wrapper.setAuthProviderType(provider);
        wrapper.setLoginResult(created ? LoginResultCode.ACCOUNT_CREATED : LoginResultCode.LOGGED_IN);
        wrapper.setUser(mobileUser(user));
        wrapper.setUserState(user.state);
        return wrapper;
    }

    static MobileUser mobileUser(User user) {
        return new MobileUser(user.id, user.name.isEmpty() ? null : new Avatar(user.name, user.pictureUrl), null);
    }

    /** The user's activity: games installed, rated up and down, saved; the category and game most played. */
    private Object getHome(Call call) throws Exception {
        User user = call.user();
        AppActivitySummary summary = new AppActivitySummary();
        Map<Integer, Integer> installedPerCategory = new HashMap<Integer, Integer>();
        App mostPlayed = null;
        int installed = 0, up = 0, down = 0, saved = 0;
        for (App game : store.games) {
            Relation relation = Store.peek(user, game);
            up += relation.rating > 0 ? 1 : 0;
            down += relation.rating < 0 ? 1 : 0;
            saved += relation.saved ? 1 : 0;
            if (relation.installed) {
                installed++;
                installedPerCategory.merge(game.getCategoryType(), 1, Integer::sum);
                if (mostPlayed == null || relation.views > Store.peek(user, mostPlayed).views)
                    mostPlayed = game;
            }
        }
        summary.setAppsPlayed(installed);
        summary.setInstalledApps(installed);
        summary.setAppsRatedUp(up);
        summary.setAppsRatedDown(down);
        summary.setSavedApps(saved);
        installedPerCategory.entrySet().stream().max(Map.Entry.comparingByValue())
                .ifPresent(most -> summary.setMostPlayedCategory(most.getKey()));
        if (mostPlayed != null) {
            summary.setMostPlayedAppId(mostPlayed.getAppId());
            summary.setMostPlayedAppPackage(mostPlayed.getPackageName());
            summary.setMostPlayedAppImageUrl(mostPlayed.getImageUrl());
        }
        HomeWrapperV3 home = new HomeWrapperV3();
        home.setCountAppsToRate(apps.unrated(user).size());
        home.setAppActivitySummary(summary);
        return home;
    }

    /** Facts about the user's games: how many the user rated, and the game all users like most. */
    private Object getUserFacts(Call call) throws Exception {
        User user = call.user();
        long rated = user.games.values().stream().filter(relation -> relation.rating != 0).count();
        App mostLiked = Collections.max(store.games, Comparator.comparingInt(store::communityRating));
        Instance ratedFact = new Instance(1, "", "[\"" + rated + "\"]");
        ratedFact.setTemplate(new Template(1, CallToActionType.RECOMMENDATIONS, "You have rated %s games."));
        Instance likedFact = new Instance(2, String.valueOf(mostLiked.getAppId()), "[\"" + mostLiked.getName() + "\"]");
        likedFact.setTemplate(new Template(2, CallToActionType.GAME_DETAILS, "Players like %s most."));
        return Collections.singletonMap("instances", Arrays.asList(ratedFact, likedFact));
    }
}
