/*
 * Chooses which of six per-app action icons (install, play, save, skip, uninstall, unsave) are
 * visible on a game page. Visibility depends on whether the app is installed, whether the user has
 * saved it, and whether it came from a recommendation. All flags are computed first and then
 * applied only to the items present in the menu. A null menu is ignored and any exception is
 * logged.
 */
package syvino.apps.toro.utils;

import android.content.Context;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import syvino.apps.toro.R;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.AppUtil;

public final class GamePageHelper {

	///////////////////////////////////////////////////////////////////////////
	//	Public Static Methods
	///////////////////////////////////////////////////////////////////////////

	
	public static void setupActionBarVisibilityForApp(final Context context, final Menu menu, final UserApp userApp, final UserAppRelationSource userAppRelationSource) {
		if (null == menu) {
			; // Do nothing
		} else {
			try {
				
	            MenuItem installIcon = menu.findItem(R.id.menu_install);
	            MenuItem playIcon = menu.findItem(R.id.menu_play);
	            MenuItem saveIcon = menu.findItem(R.id.menu_save);
	            MenuItem skipIcon = menu.findItem(R.id.menu_skip);
	            MenuItem uninstallIcon = menu.findItem(R.id.menu_uninstall);
	            MenuItem unsaveIcon = menu.findItem(R.id.menu_unsave);

                // Set visibility of actionbar icons based on if app is installed or not
                boolean appInstalled = AppUtil.isAppInstalled(userApp.getPackageName(), context);

                // Starting point from install state: not installed shows Install, installed shows
                // Play and Uninstall.
                boolean visibleInstall = !appInstalled;
                boolean visiblePlay = appInstalled;
                boolean visibleUninstall = !visibleInstall;
                // Skip is offered only for apps reached through a recommendation; a null source
                // leaves it hidden.
                boolean visibleSkip = false;
                boolean visibleSave;

                if (null == userAppRelationSource) {
                	; // Leave visibility as is
                } else if (UserAppRelationSource.RECOMMENDATION == userAppRelationSource) {
	                visibleSkip = true;
                }

                // A saved app hides Save and Skip; every other action type shows Save, and Unsave
                // is then set as the inverse of Save.
                switch (userApp.getActionType()) {
                	case SAVED:
		                visibleSave = false;
		                visibleSkip = false;
		                break;
                	default:
                		visibleSave = true;
                		break;
                }

                boolean visibleUnsave = !visibleSave;
                
                // Being installed overrides everything else. Installed saved recommended app: Play
                // and Uninstall only. Not installed, unsaved, recommended: Install, Save, Skip.
                // Not installed and saved: Install and Unsave.
                if (visiblePlay) {
                	visibleSave = false;
                	visibleSkip = false;
                	visibleUnsave = false;
                	visibleUninstall = true;
                }

                // Menus may lack some of these items, so only items that exist are updated.
                if (null != installIcon) {
                    installIcon.setVisible(visibleInstall);
                }
                
                if (null != playIcon) {
                    playIcon.setVisible(visiblePlay);
                }
                
                if (null != saveIcon) {
                    saveIcon.setVisible(visibleSave);
                }

                if (null != skipIcon) {
                    skipIcon.setVisible(visibleSkip);
                }
                
                if (null != uninstallIcon) {
                	uninstallIcon.setVisible(visibleUninstall);
                }

                if (null != unsaveIcon) {
                	unsaveIcon.setVisible(visibleUnsave);
                }
			} catch (final Throwable thr) {
	            LogManager.logError(thr, "Exception while setting up ActionBar for app");
			}
		}
	}

}
