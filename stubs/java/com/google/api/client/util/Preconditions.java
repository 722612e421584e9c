/* Stand-in for the one google-http-client 1.14 class that google-api-client-android 1.14.1-beta
 * (GoogleAccountManager) calls but the google-http-client 1.12.0-beta on the class path lacks.
 * Only the member called. */
package com.google.api.client.util;

/**
 * Has no touch handling, so the menu opens and closes only through showBehind, showAbove and
 * toggle, where the library also lets the user swipe it open.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        return com.google.common.base.Preconditions.checkNotNull(reference);
    }
}
