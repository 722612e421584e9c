package syvino.services.social.facebook;

import android.os.Handler;

import syvino.services.ServiceManager;
import syvino.services.social.LogoutHandler;
import syvino.services.social.SocialService;

/**
 * Handles Facebook logouts.
 */
public final class FacebookLogoutHandler extends LogoutHandler {

    /**
     * Constructs a FacebookLogoutHandler instance.
     * @param serviceManager The service manager.
     * @param logoutListener The listener to receive logout callbacks on.
     */
    public FacebookLogoutHandler(ServiceManager serviceManager, Handler logoutListener) {
        super(serviceManager, logoutListener);
    }

    @Override
    protected final SocialService getSocialService() {
        return serviceManager.getFacebookService();
    }
}
