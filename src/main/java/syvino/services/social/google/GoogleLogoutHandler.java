package syvino.services.social.google;

import android.os.Handler;

import syvino.services.ServiceManager;
import syvino.services.social.LogoutHandler;
import syvino.services.social.SocialService;

/**
 * Handles Google+ logouts.
 */
public final class GoogleLogoutHandler extends LogoutHandler {

    /**
     * Constructs a GoogleLogoutHandler instance.
     * @param serviceManager The service manager.
     * @param logoutListener The listener to receive logout callbacks on.
     */
    public GoogleLogoutHandler(ServiceManager serviceManager, Handler logoutListener) {
        super(serviceManager, logoutListener);
    }

    @Override
    protected final SocialService getSocialService() {
        // Points the shared logout flow at the Google service, so its saved session and token are
        // the ones cleared.
        return serviceManager.getGoogleService();
    }
}
