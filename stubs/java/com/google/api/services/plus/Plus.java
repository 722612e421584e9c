/* Stand-in for the Google+ API client (com.google.api.services.plus, not served for google-api-client
 * 1.12.0-beta): a sign-in profile service that makes no network call. people().get("me") answers a
 * plain profile made from the access token the client was built with. Only the members the app calls. */
package com.google.api.services.plus;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.plus.model.Person;

import java.io.IOException;

public class Plus {
    private final String accessToken;

    Plus(String accessToken) {
        this.accessToken = accessToken;
    }

    public People people() {
        return new People();
    }

    public class People {
        public Get get(String userId) {
            return new Get();
        }

        public class Get {
            public Person execute() throws IOException {
                String id = Integer.toHexString(String.valueOf(accessToken).hashCode());
                return new Person(id, "Google+ user " + id, "assets://plus-avatar-" + id + ".png");
            }
        }
    }

    public static class Builder {
        private HttpRequestInitializer httpRequestInitializer;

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

        public Builder setJsonHttpRequestInitializer(JsonHttpRequestInitializer jsonHttpRequestInitializer) {
            return this;
        }

        public Plus build() {
            return new Plus(httpRequestInitializer instanceof Credential
                    ? ((Credential) httpRequestInitializer).getAccessToken() : null);
        }
    }
}
