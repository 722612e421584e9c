package syvino.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UnratedAppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.framework.net.NetworkRequestMethod;
import syvino.framework.services.IBaseServiceProxy;
import syvino.services.entities.ApiResult;
import syvino.services.proxies.AppServiceProxy;
import syvino.services.proxies.PlayerServiceProxy;
import syvino.services.proxies.RecommendationServiceProxy;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The server's rules, through HTTP, its answers read with the app's own envelope parser (no app running). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = new BackendServer(0);
        call(PlayerServiceProxy.CREATE_SESSION_POST, "ann", "", "{\"becomeAnonymous\":true}");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void searchFiltersSortsAndPages() throws Exception {
        // Newest first up to medium maturity: 11 of the 12 games (the poker game is for adults only).
        String newest = "searchType=1&filterType=0&sortOrder=0&contentRating=4&pageSize=5&pageIndex=";
        AppsWrapper first = call(AppServiceProxy.GET_APPS, "ann", newest + 0, null);
        AppsWrapper last = call(AppServiceProxy.GET_APPS, "ann", newest + 2, null);
        assertEquals(Arrays.asList(1011L, 1007L, 1009L, 1003L, 1012L), ids(first));
        assertTrue(first.getHasNextPage());
        assertEquals(Arrays.asList(1002L), ids(last));
        assertFalse(last.getHasNextPage());

        AppsWrapper freeCardsAndCasual = call(AppServiceProxy.GET_APPS, "ann",
                "searchType=0&filterType=0&sortOrder=1&contentRating=4&isFree=true&categoryIds=7,8&pageSize=25&pageIndex=0", null);
        assertEquals(Arrays.asList(1007L, 1005L), ids(freeCardsAndCasual));
        AppsWrapper retro = call(AppServiceProxy.GET_APPS, "ann", "searchType=0&filterType=0&sortOrder=0&searchTerms=retro&pageSize=25&pageIndex=0", null);
        assertEquals(1010L, ids(retro).get(0).longValue());
        assertEquals(3, ids(retro).size());
    }

    @Test
    public void myGamesFollowTheUsersRatingsAndActions() throws Exception {
        call(AppServiceProxy.RATE_APP, "ann", "appid=1003&rating=2", null);
        call(AppServiceProxy.RATE_APP, "ann", "appid=1005&rating=-1", null);
        call(AppServiceProxy.SET_APP_ACTION_STATUS, "ann", "action=2&relationSrc=0", "[\"com.example.turbocanyon\"]");
        call(AppServiceProxy.SET_APP_ACTION_STATUS, "ann", "action=4&relationSrc=0", "[\"com.example.gardenmatch\"]");
        call(AppServiceProxy.SET_APP_ACTION_STATUS, "ann", "action=4&relationSrc=0", "[\"com.example.wordlattice\"]");

        String mine = "sortOrder=1&pageSize=25&pageIndex=0&";
        assertEquals(Arrays.asList(1003L), ids(call(AppServiceProxy.GET_APPS, "ann", mine + "searchType=6&filterType=2", null)));
        assertEquals(Arrays.asList(1005L), ids(call(AppServiceProxy.GET_APPS, "ann", mine + "searchType=6&filterType=3", null)));
        assertEquals(Arrays.asList(1009L), ids(call(AppServiceProxy.GET_APPS, "ann", mine + "searchType=7&filterType=0", null)));
        assertEquals(Arrays.asList(1007L), ids(call(AppServiceProxy.GET_APPS, "ann", mine + "searchType=5&filterType=0", null)));
        UnratedAppsWrapper unrated = call(AppServiceProxy.GET_UNRATED_BASIC_APPS, "ann", "limit=3&numApps=1", null);
        assertEquals(1007L, unrated.getAppIds().get(0).longValue());
        assertEquals(3, unrated.getAppIds().size());
        assertEquals(1, unrated.getApps().size());

        // Another device has its own user.
        call(PlayerServiceProxy.CREATE_SESSION_POST, "bob", "", "{\"becomeAnonymous\":true}");
        assertTrue(ids(call(AppServiceProxy.GET_APPS, "bob", mine + "searchType=6&filterType=0", null)).isEmpty());
    }

    @Test
    public void recommendationsLeaveOutRatedSkippedAndHandedOutGamesAndFavourLikedCategories() throws Exception {
        call(AppServiceProxy.RATE_APP, "ann", "appid=1003&rating=2", null);
        call(AppServiceProxy.SET_APP_ACTION_STATUS, "ann", "action=1&relationSrc=1", "[\"com.example.cometdash\"]");

        List<Long> first = ids(call(RecommendationServiceProxy.GET_APPS, "ann", "pageIndex=0&pageSize=3", "[]"));
        assertEquals(3, first.size());
        assertEquals(1004L, first.get(0).longValue());
        List<Long> rest = ids(call(RecommendationServiceProxy.GET_APPS, "ann", "pageIndex=0&pageSize=20", "[]"));
        assertEquals(12 - 2 - 3, rest.size());
        for (long handedOutRatedOrSkipped : new long[] { 1003, 1001, first.get(0), first.get(1), first.get(2) })
            assertFalse(rest.contains(handedOutRatedOrSkipped));

        // Released by the app's queue, a game can come again.
        assertEquals(Arrays.asList(1004L), ids(call(RecommendationServiceProxy.GET_APPS, "ann", "pageIndex=0&pageSize=20", "[1004]")));
    }

    private static List<Long> ids(AppsWrapper apps) {
        List<Long> ids = new ArrayList<Long>();
        for (UserApp app : apps.getUserApps())
            ids.add(app.getAppId());
        return ids;
    }

    /** Calls an endpoint as the app does (the stock device parameter; a JSON body for POSTs) and reads the data. */
    private <T> T call(IBaseServiceProxy proxy, String device, String query, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                server.getBaseUrl() + BackendServer.path(proxy) + "?_deviceId=" + device + "&" + query).openConnection();
        if (proxy.getNetworkRequestMethod() == NetworkRequestMethod.POST)
            connection.setRequestMethod("POST");
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        ApiResult<T> result = new ApiResult<T>(null, proxy,
                new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(result.getMessageSummary(), result.isSuccess());
        return result.getData();
    }
}
