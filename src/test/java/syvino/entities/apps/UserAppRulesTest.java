/*
 * Checks UserApp and its wrappers without the UI. JSON in the server's form is parsed and written
 * back through JsonSerializer with the shared EntitiesSerializationManager, and a parsed UserApp
 * is sent through a Parcel. Merging with fresh App data and with a partial AppUserDetail is
 * checked field by field, and UnratedAppsWrapper.remove must drop ids and apps together. Each test
 * builds its own data from PAGE or from literals, so they share nothing but the manager.
 */
package syvino.entities.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvino.entities.io.EntitiesSerializationManager;
import syvino.entities.recommendations.explanations.CategoryReason;
import syvino.framework.io.JsonSerializer;

import java.util.Arrays;
import java.util.Date;

/**
 * Robolectric supplies android.os.Parcel, and the plain Application keeps the project's own
 * Application class from being created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserAppRulesTest {

    /**
     * One manager serves every parse and write, so reading and writing follow the same rules.
     */
    private static final EntitiesSerializationManager MANAGER = EntitiesSerializationManager.getInstance();

    /** A page of apps as the server sends it: numeric enums, WCF dates, reasons by type code. */
    private static final String PAGE = "{\"pageIndex\":2,\"hasNextPage\":true,\"userApps\":[{\"applicationId\":7,"
            + "\"name\":\"Chess\",\"package\":\"org.chess\",\"deliverySourceType\":2,\"actionType\":2,"
            + "\"actionDt\":\"/Date(86400000)/\",\"rating\":{\"rating\":1},\"countSessions\":3,"
            + "\"recommendationDetail\":{\"recommendationTrackingId\":\"t-7\",\"reasons\":[{\"type\":3,\"priority\":1}]}}]}";

    @Test
    public void userAppsInAPageSurviveTheServersJsonBothWays() throws Exception {
        // The anonymous TypeReference keeps the generic type for the parser.
        AppsWrapper page = JsonSerializer.parseJson(PAGE, new TypeReference<AppsWrapper>() {}, MANAGER);
        String written = JsonSerializer.toJson(page, MANAGER);
        // The written JSON must keep the server's form: actionType and the reason type as numbers,
        // and the date in its /Date(...)/ form.
        assertTrue(written, written.contains("\"actionType\":2") && written.contains("\"actionDt\":\"/Date(86400000)/\"")
                && written.contains("\"type\":3"));

        AppsWrapper again = JsonSerializer.parseJson(written, new TypeReference<AppsWrapper>() {}, MANAGER);
        // After the round trip, actionType 2 must read as SAVED and reason type 3 as a
        // CategoryReason.
        assertEquals(2, again.getPageIndex());
        assertTrue(again.getHasNextPage());
        UserApp app = again.getUserApps().get(0);
        assertEquals(7L, app.getAppId());
        assertEquals(AppUserActionType.SAVED, app.getActionType());
        assertEquals(86400000L, app.getActionDt().getTime());
        assertEquals(1, app.getRating().getRating());
        assertEquals(3, app.getCountSessions());
        assertEquals("t-7", app.getRecommendationDetail().getRecommendationTrackingId());
        assertTrue(app.getRecommendationDetail().getRecommendationReasons().get(0) instanceof CategoryReason);
    }

    @Test
    public void userAppSurvivesAParcel() throws Exception {
        UserApp app = JsonSerializer.<AppsWrapper>parseJson(PAGE, new TypeReference<AppsWrapper>() {}, MANAGER).getUserApps().get(0);
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before reading, and the read uses UserApp's class
        // loader to find the class written.
        parcel.writeParcelable(app, 0);
        parcel.setDataPosition(0);
        UserApp copy = parcel.readParcelable(UserApp.class.getClassLoader());

        assertEquals("Chess", copy.getName());
        assertEquals(AppUserActionType.SAVED, copy.getActionType());
        assertEquals(86400000L, copy.getActionDt().getTime());
        assertEquals(1, copy.getRating().getRating());
        assertEquals("t-7", copy.getRecommendationDetail().getRecommendationTrackingId());
        // The parcel goes back to the pool after the checks.
        parcel.recycle();
    }

    @Test
    public void mergingKeepsTheUsersDataAndOverlaysTheNewDetails() throws Exception {
        UserApp userApp = new UserApp(new App(7, "org.chess"));
        userApp.setRating(new AppRating((short) -1));
        userApp.setActionType(AppUserActionType.SAVED);
        userApp.getAppDetail().setDeveloperName("Old dev");
        userApp.getAppDetail().setOverview("Kept overview");

        App fresh = new App(7, "Chess", 3, 1, "org.chess");
        fresh.getAppDetail().setDeveloperName("New dev");
        // The name and developer come from the fresh App; the rating, the action and the overview,
        // which the fresh App lacks, come from the user's side. The result is a new object, and
        // its getUserApp() returns itself.
        UserApp merged = userApp.mergeWithApp(fresh);

        assertEquals("Chess", merged.getName());
        assertEquals(-1, merged.getRating().getRating());
        assertEquals(AppUserActionType.SAVED, merged.getActionType());
        assertEquals("New dev", merged.getAppDetail().getDeveloperName());
        assertEquals("Kept overview", merged.getAppDetail().getOverview());
        assertSame(merged, merged.getUserApp());
        assertNotSame(userApp, merged);

        // Parts the server left out keep their values; the detail itself is kept for display.
        AppUserDetail detail = JsonSerializer.parseJson("{\"rating\":{\"rating\":1},\"lastPlayedDt\":\"/Date(5000)/\"}",
                new TypeReference<AppUserDetail>() {}, MANAGER);
        // The partial detail replaces the rating -1 with 1 and sets lastPlayedDt to 5000 ms, while
        // the missing actionType leaves SAVED.
        merged.mergeAppUserDetails(detail);
        assertEquals(1, merged.getRating().getRating());
        assertEquals(AppUserActionType.SAVED, merged.getActionType());
        assertEquals(new Date(5000), merged.getUserAppDetail().getLastPlayedDt());
    }

    @Test
    public void removingARatedAppDropsItsIdAndItsApp() throws Exception {
        // Three ids but only two apps, so id 6 has no app.
        UnratedAppsWrapper unrated = JsonSerializer.parseJson(
                "{\"appIds\":[4,5,6],\"apps\":[{\"applicationId\":4},{\"applicationId\":5}]}",
                new TypeReference<UnratedAppsWrapper>() {}, MANAGER);

        // remove returns true for an id held and false for 9; removing 5 drops both the id and its
        // app, leaving ids 4 and 6 and only app 4.
        assertTrue(unrated.remove(5));
        assertFalse(unrated.remove(9));
        assertEquals(Arrays.asList(4L, 6L), unrated.getAppIds());
        assertEquals(1, unrated.getApps().size());
        // Removing 4 and then 6, which has no app, leaves the wrapper empty.
        assertTrue(unrated.remove(4) && unrated.remove(6));
        assertTrue(unrated.isEmpty());
    }
}
