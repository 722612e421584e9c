/*
 * Runs the libs UI layer as an application whose action resolver and startup flow manager are both
 * null, and gives each new session a plain MobileSessionData. HostActivity is an empty AppActivity
 * that the dialog tests build as their window owner.
 */
package syvino.libs.ui;

import syvino.entities.sessions.MobileSessionData;
import syvino.libs.ui.startup.StartupActivity;
import syvino.libs.ui.startup.StartupFlowManager;
import syvino.services.app.AppActivity;
import syvino.services.app.IActionResolver;

/** The libs layer's application without an app on top: no launch actions, no startup flow. */
public class LibsTestApplication extends UiApplication {
    /** A page of some app, to host the dialogs. */
    public static class HostActivity extends AppActivity {
    }

    @Override
    public StartupFlowManager getStartupFlowManager(StartupActivity activity) {
        return null;
    }

    @Override
    protected IActionResolver getActionResolver() {
        return null;
    }

    @Override
    protected MobileSessionData getNewSessionInstance() {
        return new MobileSessionData();
    }
}
