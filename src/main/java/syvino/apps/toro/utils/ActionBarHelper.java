/*
 * Keeps the options menu's single login/logout entry in step with the user's authentication state,
 * and gives an action bar the app's custom layout if it has none. Both helpers are stateless and
 * can be called repeatedly without duplicating menu items or replacing an existing custom view.
 */
package syvino.apps.toro.utils;

import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import syvino.apps.toro.R;
import syvino.framework.diagnostics.LogManager;
import syvino.services.app.AppActivity;
import syvino.services.content.IContextProvider;

public final class ActionBarHelper {

	///////////////////////////////////////////////////////////////////////////
	//	Public Static Methods
	///////////////////////////////////////////////////////////////////////////

	public static boolean onPrepareOptionsMenu(final Menu menu, final AppActivity currActivity) {
        final IContextProvider contextProvider = currActivity.getContextProvider();

        // When authenticated, Login is removed and Logout added; otherwise the reverse. The
        // findItem checks make each call idempotent, so repeated prepare passes never leave both
        // entries or a duplicate.
        if (contextProvider.getSyvinoContext().isAuthenticated()) {

            if (null != menu.findItem(R.id.menu_login)) {
                menu.removeItem(R.id.menu_login);
            }

            if (null == menu.findItem(R.id.menu_logout)) {
                menu.add(0, R.id.menu_logout, 1, R.string.menu_caption_Logout);
            }

        } else {

            if (null != menu.findItem(R.id.menu_logout)) {
                menu.removeItem(R.id.menu_logout);
            }

            if (null == menu.findItem(R.id.menu_login)) {
                menu.add(0, R.id.menu_login, 1, R.string.menu_caption_Login);
            }

        }

        // Returning true tells the menu framework the menu should be shown.
        return true;
	}
	
	public static void setActionBarCustomView(final ActionBar actionBar) {

		if (null == actionBar) {
			
            if (LogManager.getVerboseLogging()) {
            	LogManager.logVerbose("ActionBarHelper: [setActionBarCustomView] actionBar is null.");
            }

		} else {

			
			final View customView = actionBar.getCustomView();
			// Only a bar without a custom view gets the layout, so calling this on every screen
			// setup keeps a view already in place.
			if (null == customView) {
				actionBar.setCustomView(R.layout.syvino_action_bar);
			}

		}
	}

}
