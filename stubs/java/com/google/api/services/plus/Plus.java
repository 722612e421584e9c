/* Stand-in for the Google+ API client (com.google.api.services.plus, not served for google-api-client
 * 1.12.0-beta): a sign-in profile service that makes no network call. people().get("me") answers the
 * profile of the access token the client was built with: named after the device's Google account the
 * token was given to, with a placeholder picture the stand-in server serves at the app's media address.
 * Only the members the app calls. */
package com.google.api.services.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.plus.model.Person;

import syvino.framework.app.FrameworkApplication;

import java.io.IOException;

public class Plus {
    private static final String PLUS_ME = "oauth2:https://www.googleapis.com/auth/plus.me";
    private final String accessToken;

    Plus(String accessToken) {
        this.accessToken = accessToken;
    }

    public People people() {
        return new People();
    }

    public class People {
        /**
         * userId is ignored: any id answers the profile of the client's own token, where the real
         * request fetches the person the id names.
         */
        public Get get(String userId) {
            return new Get();
        }

        public class Get {
            public Person execute() throws IOException {
                String id = Integer.toHexString(String.valueOf(accessToken).hashCode());
                String name = "Google+ user " + id;
                AccountManager accounts = AccountManager.get(FrameworkApplication.getContext());
                for (Account account : accounts.getAccountsByType("com.google"))
                    if (String.valueOf(accessToken).equals(accounts.peekAuthToken(account, PLUS_ME)))
                        name = account.name.split("@")[0];
                return new Person(id, name,
                        FrameworkApplication.getConfiguration().getString("Url.Media") + "/Images/1e88e5/96x96.png");
            }
        }
    }

    public static class Builder {
        private HttpRequestInitializer httpRequestInitializer;

        /**
         * Transport and JSON factory go unused; the real builder sends its requests through them.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            this.httpRequestInitializer = httpRequestInitializer;
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            this.httpRequestInitializer = httpRequestInitializer;
            return this;
        }

        /**
         * The initializer is dropped and never run, unlike the real builder.
         */
        public Builder setJsonHttpRequestInitializer(JsonHttpRequestInitializer jsonHttpRequestInitializer) {
            return this;
        }

        public Plus build() {
            return new Plus(httpRequestInitializer instanceof Credential
                    ? ((Credential) httpRequestInitializer).getAccessToken() : null);
        }
    }
}
