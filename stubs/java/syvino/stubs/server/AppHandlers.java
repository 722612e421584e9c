/* Stand-in for the app's backend web service: the endpoints about games (AppServiceProxy, and the
 * catalogue look-ups of AndroidServiceProxy and SearchServiceProxy) - details, search and My Games
 * lists, the hot-trend and curated lists, unrated games, ratings, saved / skipped / installed state and
 * the tracking calls; and the search suggestion database built from the catalogue. */
package syvino.stubs.server;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import syvino.entities.api.ApiResultCode;
import syvino.entities.apps.App;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppFilterType;
import syvino.entities.apps.AppSearchType;
import syvino.entities.apps.AppSortOrder;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.apps.AppUserDetailFields;
import syvino.entities.players.AppList;
import syvino.entities.search.SearchableAppItem;
import syvino.services.proxies.AndroidServiceProxy;
import syvino.services.proxies.AppServiceProxy;
import syvino.services.proxies.SearchServiceProxy;
import syvino.stubs.server.BackendServer.Call;
import syvino.stubs.server.Store.Relation;
import syvino.stubs.server.Store.User;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

final class AppHandlers {

    /** The most recently updated games first. */
    private static final Comparator<App> NEWEST_FIRST = Comparator.comparing(game -> -game.getAppDetail().getAppUpdateDt().getTime());

    private final Store store;
    /** The games best rated by the users here first, then by the market's rating. */
    private final Comparator<App> mostLikedFirst;

    AppHandlers(Store store) {
        this.store = store;
        mostLikedFirst = Comparator.comparingInt((App game) -> -store.communityRating(game))
                .thenComparing(game -> -game.getAppDetail().getMarketRating());
    }

    void register(BackendServer server) {
        server.on(AppServiceProxy.GET_APP_WITH_DETAIL, call -> store.game(Long.parseLong(call.segment)));
        server.on(AppServiceProxy.GET_APPS, this::getApps);
        server.on(AppServiceProxy.GET_APPS_BY_APPIDS, call -> {
            List<App> apps = new ArrayList<App>();
            for (String id : call.param("appIds", "").split(","))
                if (!id.isEmpty())
                    apps.add(store.game(Long.parseLong(id)));
            return apps;
        });
        server.on(AppServiceProxy.GET_APP_LIST, call -> appList(call.user, (int) call.number("appListId", 0)));
        server.on(AppServiceProxy.GET_APP_USER_DETAIL, this::getAppUserDetail);
        server.on(AppServiceProxy.GET_COMMUNITY_DETAILS, this::getCommunityDetails);
        server.on(AppServiceProxy.GET_UNRATED_BASIC_APPS, call -> {
            List<App> unrated = unrated(call.user());
            ObjectNode wrapper = Store.JSON.createObjectNode();
            ArrayNode ids = wrapper.putArray("appIds");
            unrated.stream().limit(call.number("limit", 10)).forEach(game -> ids.add(game.getAppId()));
            wrapper.set("apps", Store.JSON.valueToTree(unrated.subList(0, (int) Math.min(unrated.size(), call.number("numApps", 0)))));
            return wrapper;
        });
        server.on(AppServiceProxy.RATE_APP, call -> {
            Relation relation = store.relation(call.user(), store.game(call.number("appid", 0)));
            relation.rating = (short) call.number("rating", 0);
            relation.actionDt = new Date();
            return true;
        });
        server.on(AppServiceProxy.SET_APP_ACTION_STATUS, this::setAppActionStatus);
        // The device's installed packages: those of the catalogue are the user's installed games.
        server.on(AppServiceProxy.SET_INSTALLED_APPS, call -> {
            for (App game : inCatalogue(call.body(new TypeReference<Set<String>>() {})))
                store.relation(call.user(), game).installed = true;
            return true;
        });
        server.on(AppServiceProxy.TRACK_APP_VIEW, call -> {
            int views = 0;
            for (JsonNode view : call.body(new TypeReference<List<JsonNode>>() {})) {
                Relation relation = store.relation(call.user(), store.game(view.path("appId").asLong()));
                relation.views++;
                relation.viewDt = new Date();
                views++;
            }
            return views;
        });
        server.on(AppServiceProxy.TRACK_SEND_TO_MARKET, call -> {
            App game = store.gameByPackage(call.param("targetPackageName", ""));
            if (game != null)
                store.relation(call.user(), game).sentToMarket++;
            return game != null;
        });
        server.on(AppServiceProxy.TRACK_REFERRED_INSTALL, call ->
                store.referredInstalls.add(call.param("sourcePackageName", "") + " > " + call.param("targetPackageName", "")));
        server.on(AndroidServiceProxy.SUPPORTS_SESSIONS, call -> {
            List<String> known = new ArrayList<String>();
            for (App game : inCatalogue(call.body(new TypeReference<Set<String>>() {})))
                known.add(game.getPackageName());
            return known;
        });
        server.on(AndroidServiceProxy.STORE_SESSIONS, call -> {
            call.user().sessions.addAll(call.body(new TypeReference<List<JsonNode>>() {}));
            return true;
        });
        server.on(AndroidServiceProxy.SUPPORTS_SESSIONS_WITH_APP_DATA_POST,
                call -> inCatalogue(call.body(new TypeReference<Set<String>>() {})));
        // The whole catalogue counts as modified: it was loaded when this server started.
        server.on(SearchServiceProxy.GET_MODIFIED_APPS, call -> {
            List<SearchableAppItem> items = new ArrayList<SearchableAppItem>();
            for (App game : store.games) {
                SearchableAppItem item = new SearchableAppItem();
                item.setAppId(game.getAppId());
                item.setMarketId(game.getName());
                item.setIsActive(true);
                items.add(item);
            }
            return items;
        });
    }

    /** Search (by relevance, newest, top rated) and the My Games lists, filtered, sorted and paged. */
    private Object getApps(Call call) throws Exception {
        User user = call.user();
        AppSearchType type = call.choice(AppSearchType.class, "searchType");
        AppFilterType filter = call.choice(AppFilterType.class, "filterType");
        AppSortOrder sortOrder = call.choice(AppSortOrder.class, "sortOrder");
        List<String> words = Arrays.asList(call.param("searchTerms", "").toLowerCase().split("\\s+"));
        String isFree = call.params.get("isFree");
        long maturity = call.number("contentRating", 0);
        List<String> categories = Arrays.asList(call.param("categoryIds", "").split(","));

        List<App> found = new ArrayList<App>();
        for (App game : store.games) {
            Relation relation = Store.peek(user, game);
            AppDetail detail = game.getAppDetail();
            boolean listed;
            switch (type) {
                case INSTALLED:
                case USAGE: listed = relation.installed; break;
                case PENDINGRATING: listed = relation.installed && relation.rating == 0; break;
                case HASRATED: listed = relation.rating != 0; break;
                case SAVED: listed = relation.saved; break;
                default: listed = relevance(game, words) >= 0;
            }
            switch (filter) {
                case RATED_UP_BY_USER: listed &= relation.rating > 0; break;
                case RATED_DOWN_BY_USER: listed &= relation.rating < 0; break;
                case NOT_RATED_BY_USER: listed &= relation.rating == 0; break;
                default: break;
            }
            listed &= isFree == null || (detail.getCostInCoins() == 0) == Boolean.parseBoolean(isFree);
            listed &= maturity == 0 || detail.getContentRating().getValue() <= maturity;
            listed &= categories.contains("") || categories.contains(String.valueOf(game.getCategoryType()));
            if (listed)
                found.add(game);
        }

        Comparator<App> order;
        switch (sortOrder) {
            case APPNAME: order = Comparator.comparing(App::getName); break;
            case MOSTUSED: order = Comparator.comparingInt(game -> -Store.peek(user, game).views); break;
            case RECENTLYUSED: order = Comparator.comparing(game -> -lastUsed(Store.peek(user, game))); break;
            default:
                switch (type) {
                    case NEWEST: order = NEWEST_FIRST; break;
                    case TOPRATED: order = mostLikedFirst; break;
                    case RELEVANT: order = Comparator.comparingInt(game -> -relevance(game, words)); break;
                    default: order = Comparator.comparing(App::getName);
                }
        }
        found.sort(order);

        int pageIndex = (int) call.number("pageIndex", 0);
        int pageSize = (int) call.number("pageSize", 10);
        int from = Math.min(found.size(), pageIndex * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        return appsWrapper(user, found.subList(from, to), pageIndex, to < found.size());
    }

    ObjectNode appsWrapper(User user, List<App> games, int pageIndex, boolean hasNextPage) {
        ObjectNode wrapper = Store.JSON.createObjectNode();
        ArrayNode userApps = wrapper.putArray("userApps");
        for (App game : games)
            userApps.add(store.userApp(user, game));
        wrapper.put("pageIndex", pageIndex);
        wrapper.put("hasNextPage", hasNextPage);
        return wrapper;
    }

    /** -1 if a search word is in neither the name, the tags nor the description; else the words in the name. */
    private static int relevance(App game, List<String> words) {
        String name = game.getName().toLowerCase();
        String text = Store.tags(game) + " " + game.getAppDetail().getAppDescr().toLowerCase();
        int inName = 0;
        for (String word : words) {
            if (name.contains(word))
                inName++;
            else if (!text.contains(word))
                return -1;
        }
        return inName;
    }

    private static long lastUsed(Relation relation) {
        long actionDt = relation.actionDt == null ? 0 : relation.actionDt.getTime();
        return Math.max(actionDt, relation.viewDt == null ? 0 : relation.viewDt.getTime());
    }

    /** The user's installed games not yet rated, then the other unrated, unskipped games by popularity. */
    List<App> unrated(User user) {
        List<App> unrated = new ArrayList<App>();
        for (App game : store.games) {
            Relation relation = Store.peek(user, game);
            if (relation.rating == 0 && !relation.skipped)
                unrated.add(game);
        }
        unrated.sort(Comparator.comparing((App game) -> !Store.peek(user, game).installed)
                .thenComparingInt(game -> -store.communityPlays(game))
                .thenComparing(game -> -game.getAppDetail().getMarketRating()));
        return unrated;
    }

    /** Every list of the data file, with its games. */
    List<ObjectNode> appLists(User user) throws Exception {
        List<ObjectNode> lists = new ArrayList<ObjectNode>();
        for (JsonNode list : store.lists)
            lists.add(appList(user, list.get("appListId").asInt()));
        return lists;
    }

    /**
     * A list of the data file with its games: a curated (flexible) list holds the games with its tag,
     * a hot-trend list every game, by what all users did or by the catalogue's data.
     */
    ObjectNode appList(User user, int appListId) throws Exception {
        JsonNode data = null;
        for (JsonNode list : store.lists)
            if (list.get("appListId").asInt() == appListId)
                data = list;
        if (data == null)
            throw new BackendServer.Fault(ApiResultCode.INVALID_ARGUMENTS, "No app list " + appListId + ".");
        AppList list = Store.JSON.treeToValue(data, AppList.class);
        String tag = data.path("tag").asText();

        List<App> games = new ArrayList<App>(store.games);
        switch (list.getType()) {
            case MOST_LIKED: games.sort(mostLikedFirst); break;
            case NEW_GAMES: games.sort(NEWEST_FIRST); break;
            case MOST_PLAYED: games.sort(Comparator.comparingInt((App game) -> -store.communityPlays(game))
                    .thenComparing(game -> -game.getAppDetail().getMaxDownloadRange())); break;
            case BEST_REVIEWED: games.sort(Comparator.comparing(game -> -game.getAppDetail().getMarketRating())); break;
            default: games.removeIf(game -> !Store.tags(game).contains(tag));
        }
        ObjectNode node = Store.JSON.valueToTree(list);
        ArrayNode apps = node.putArray("apps");
        for (App game : games)
            apps.addObject().set("userApp", store.userApp(user, game));
        return node;
    }

    /** The user's rating and last action on one game, as far as appUserDetailFields asks; a tracked click counts as a view. */
    private Object getAppUserDetail(Call call) throws Exception {
        App game = store.game(call.number("appId", 0));
        Relation relation = Store.peek(call.user(), game);
        if (Boolean.parseBoolean(call.param("trackClick", "false"))) {
            relation = store.relation(call.user(), game);
            relation.views++;
            relation.viewDt = new Date();
        }
        long fields = call.number("appUserDetailFields", AppUserDetailFields.ALL.getValue());
        ObjectNode detail = Store.JSON.createObjectNode();
        if ((fields & AppUserDetailFields.RATING.getValue()) != 0)
            detail.putObject("rating").put("rating", relation.rating);
        if ((fields & AppUserDetailFields.ACTION_TYPE.getValue()) != 0) {
            detail.put("actionType", relation.action.getValue());
            detail.set("actionDt", Store.JSON.valueToTree(relation.actionDt));
        }
        detail.set("lastPlayedDt", Store.JSON.valueToTree(relation.viewDt));
        return detail;
    }

    /** The game's detail with similar games (same category or a shared tag) and the users who like it. */
    private Object getCommunityDetails(Call call) throws Exception {
        User user = call.user;
        App game = store.game(Long.parseLong(call.segment));
        ObjectNode detail = Store.JSON.valueToTree(game.getAppDetail());
        ArrayNode similar = detail.putArray("similarApps");
        store.games.stream()
                .filter(other -> other != game && (other.getCategoryType() == game.getCategoryType()
                        || Store.tags(other).stream().anyMatch(Store.tags(game)::contains)))
                .sorted(Comparator.comparingInt((App other) -> other.getCategoryType() == game.getCategoryType() ? 0 : 1))
                .limit(call.number("numApps", 5))
                .forEach(other -> similar.add(store.userApp(user, other)));
        ArrayNode users = detail.putArray("appUsers");
        store.usersByUid.values().stream()
                .filter(other -> Store.peek(other, game).rating > 0)
                .limit(call.number("numUsers", 5))
                .forEach(other -> users.add(Store.JSON.valueToTree(PlayerHandlers.mobileUser(other))));
        return detail;
    }

    private Object setAppActionStatus(Call call) throws Exception {
        AppUserActionType action = call.choice(AppUserActionType.class, "action");
        List<String> packages = call.body(new TypeReference<List<String>>() {});
        App game = packages.isEmpty() ? null : store.gameByPackage(packages.get(0));
        if (game == null)
            return false;
        Relation relation = store.relation(call.user(), game);
        switch (action) {
            case SKIPPED: relation.skipped = true; break;
            case SAVED: relation.saved = true; break;
            case DELETED: relation.saved = false; break;
            case INSTALLED: relation.installed = true; break;
            case UNINSTALLED: relation.installed = false; break;
            default: return false;
        }
        relation.action = action;
        relation.actionDt = new Date();
        return true;
    }

    /**
     * The SQLite database of search suggestions the app downloads: each game's id and name in the
     * table and columns the app's suggestion queries read.
     */
    byte[] searchDatabase() throws IOException {
        File file = File.createTempFile("gp_searchappitems", ".db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        try {
            db.execSQL("create table searchData_data (_id integer primary key autoincrement, dataKey text not null, data text not null)");
            for (App game : store.games)
                db.execSQL("insert into searchData_data (dataKey, data) values (?, ?)", new Object[] { game.getAppId(), game.getName() });
        } finally {
            db.close();
        }
        byte[] content = Files.readAllBytes(file.toPath());
        SQLiteDatabase.deleteDatabase(file);
        return content;
    }

    private List<App> inCatalogue(Set<String> packageNames) {
        List<App> known = new ArrayList<App>();
        for (String packageName : packageNames) {
            App game = store.gameByPackage(packageName);
            if (game != null)
                known.add(game);
        }
        return known;
    }
}
