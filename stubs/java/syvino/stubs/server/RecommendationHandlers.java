/* Stand-in for the app's backend web service: the recommendation endpoints
 * (RecommendationServiceProxy) - recommendations for the app's queue, and the user's preferences. */
package syvino.stubs.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;

import syvino.entities.apps.App;
import syvino.entities.apps.AppCategory;
import syvino.entities.recommendations.explanations.ReasonType;
import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.entities.users.UserPreferences;
import syvino.framework.utils.EnumUtil;
import syvino.services.proxies.RecommendationServiceProxy;
import syvino.stubs.server.BackendServer.Call;
import syvino.stubs.server.Store.Relation;
import syvino.stubs.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RecommendationHandlers {

    private final Store store;
    private final AppHandlers apps;

    RecommendationHandlers(Store store, AppHandlers apps) {
        this.store = store;
        this.apps = apps;
    }

    void register(BackendServer server) {
        server.on(RecommendationServiceProxy.GET_APPS, this::getApps);
        server.on(RecommendationServiceProxy.GET_USER_PREFERENCES, call -> call.user().preferences);
        // New preferences start the app's queue afresh, so nothing handed out is held back any more.
        server.on(RecommendationServiceProxy.SET_USER_PREFERENCES, call -> {
            call.user().preferences = call.body(new TypeReference<UserPreferences>() {});
            call.user().recommended.clear();
            return true;
        });
    }

    /**
     * Up to pageSize games for the app's queue: none the user rated or skipped, none the preferences
     * exclude, none handed out before and not released (the body lists the released ones); ordered by
     * the sum of the user's ratings of games in the same category, then by market rating.
     */
    private Object getApps(Call call) throws Exception {
        User user = call.user();
        user.recommended.removeAll(call.body(new TypeReference<List<Long>>() {}));
        Map<Integer, Integer> categoryScores = new HashMap<Integer, Integer>();
        for (App game : store.games)
            categoryScores.merge(game.getCategoryType(), (int) Store.peek(user, game).rating, Integer::sum);

        UserPreferences preferences = user.preferences;
        List<App> candidates = new ArrayList<App>();
        for (App game : store.games) {
            Relation relation = Store.peek(user, game);
            boolean free = game.getAppDetail().getCostInCoins() == 0;
            if (relation.rating == 0 && !relation.skipped && !user.recommended.contains(game.getAppId())
                    && !preferences.getExcludedCategories().contains(EnumUtil.parseEnum(AppCategory.class, game.getCategoryType()))
                    && (free ? preferences.getIncludeFreeApps() : preferences.getIncludePaidApps()))
                candidates.add(game);
        }
        candidates.sort(Comparator.comparingInt((App game) -> -categoryScores.get(game.getCategoryType()))
                .thenComparing(game -> -game.getAppDetail().getMarketRating()));
        List<App> picked = candidates.subList(0, (int) Math.min(candidates.size(), call.number("pageSize", 10)));

        ObjectNode wrapper = apps.appsWrapper(user, picked, 0, picked.size() < candidates.size());
        for (int i = 0; i < picked.size(); i++) {
            App game = picked.get(i);
            int score = categoryScores.get(game.getCategoryType());
            user.recommended.add(game.getAppId());
            // Shown as the predicted rating: 3 stars, moved by the category score, within 1 to 4.7.
            ObjectNode detail = ((ObjectNode) wrapper.get("userApps").get(i)).putObject("recommendationDetail");
            detail.put("adjustedPredictedRating", Math.max(1f, Math.min(4.7f, 3f + score)));
            detail.put("recommendationTrackingId", user.id + "-" + game.getAppId());
            detail.putArray("reasons").addObject()
                    .put("type", (score > 0 ? ReasonType.CATEGORY : ReasonType.POPULAR).getValue())
                    .put("priority", 1);
        }
        // The parameters the app needs to show predicted ratings at all.
        // Scores 0 to 1, three stars at 0.5, up to the app's default maximum of 4.7 stars.
        ObjectNode parameters = Store.JSON.valueToTree(new PredictionParameters(1f, 0.5f, 0f, 4.7f));
        parameters.put("userId", user.id);
        parameters.put("syvinoUId", user.uid);
        call.updates.put("predictionParameters", parameters);
        return wrapper;
    }
}
