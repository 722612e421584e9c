/* Stand-in for the Facebook Android SDK of the Graph API v1 / FQL era (not served by Maven Central):
 * a plain sign-in and sharing service that makes no network call. Signing in succeeds at once with a
 * local token for one local user, friend queries answer no friends, and posts and feed dialogs
 * complete without posting anything. Holds every Facebook-side call the app makes; answers are the
 * JSON the Graph API would send. */
package syvino.services.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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

    private String accessToken;

    FacebookSdk(String appId) {
    }

    void authorize(Activity activity, String[] permissions, AuthListener listener) {
        accessToken = STAND_IN_ACCESS_TOKEN;
        listener.onComplete();
    }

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

    void logout(Context context) {
        accessToken = null;
    }

    /** Graph API "me": the signed-in user. */
    String requestMe() {
        return "{\"id\":\"1000001\",\"name\":\"Facebook User\"}";
    }

    /** An FQL query: an array of rows. */
    String fqlQuery(String query) {
        return "[]";
    }

    /** Publishes an Open Graph action of the app on an object: the id of the new action. */
    String publishAction(String action, String objectUrl) {
        return "{\"id\":\"1\"}";
    }

    /** A dialog such as "feed": completes as if the user posted. */
    void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Bundle values = new Bundle();
        values.putString("post_id", "1000001_1");
        listener.onComplete(values);
    }
}
