/*
 * Shares a game recommendation to Facebook in three steps. It posts an Open Graph "recommend"
 * action on a background thread, then opens a wall-post dialog linking to a URL built from a
 * configured template, then records an analytics event. Each guard stops silently on a null app,
 * activity, context provider or service. A missing package name stops everything after it. A
 * missing URL template skips the dialog and analytics, though the Open Graph post has already been
 * queued by then.
 */
package syvino.apps.toro.utils;

import com.google.common.base.Strings;

import syvino.entities.apps.App;
import syvino.entities.contexts.SyvinoContext;
import syvino.entities.users.MobileUser;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.StringUtil;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.app.AppActivity;
import syvino.services.content.IContextProvider;
import syvino.services.social.facebook.FacebookService;

import java.util.HashMap;
import java.util.Map;

public final class SocialUtils {
	
	
	///////////////////////////////////////////////////////////////////////////
	//	Public Static Methods
	///////////////////////////////////////////////////////////////////////////

	public static void shareGameRecommendation(final FacebookService fbService, final AppActivity currActivity, final App app) {
		// Without an app or an activity there is nothing to share and nothing to show a dialog on.
		if (null == app || null == currActivity) {
			; // Do nothing
		} else {
			try {
				final IContextProvider ctxProvider = currActivity.getContextProvider();
	            if (null == ctxProvider) {
	            	; // Do nothing
	            } else {

					final SyvinoContext syvinoContext = ctxProvider.getSyvinoContext();
					final MobileUser currUser = (null == syvinoContext ? null : syvinoContext.getCurrentUser());
					final String byStr = (currUser == null ? "I recommend" : currUser.getFirstName() + " recommends");

	                if (null == fbService) {
	                	; // Do nothing
	                } else {
	                    final IContextProvider fbCtxProvider = currActivity.getContextProvider();
	                    if (null == fbCtxProvider) {
	                        ; // Do nothing
	                    } else {

	                        final String packageName = app.getPackageName();
	                        if (!Strings.isNullOrEmpty(packageName)) {
	
	                        	// The Open Graph post runs on its own background executor; its
	                        	// errors are swallowed there and do not stop the dialog below.
	                        	ExecutorUtil.newSingleThreadBackgroundExecutor("Post share to open graph")
	                        		.execute(new Runnable() { public final void run() {
	                                    try {
	                                        fbService.postGameAction("recommend", packageName);
	                                    } catch (final Throwable thr) {
	                                        
	                                    }
	                        		} });
	
		                        // URL template read from the context provider's string settings
		                        // with a null default; null or empty skips the dialog and
		                        // analytics.
		                        final String gameLocationUrl = fbCtxProvider.getString("OpenGraph.GameLocation", null);
		                        if (!Strings.isNullOrEmpty(gameLocationUrl)) {
		                            final String appName = app.getName();
		                            final String entityName = byStr + " " + appName + " on hooked";
		                            // The template is filled with the action "recommend" and the
		                            // app's package name, in that order.
		                            final String linkUrl = StringUtil.format(gameLocationUrl, "recommend", packageName);
		                            final String linkText = " ";
		                            // Strings.isNullOrEmpty(null) is always true, so the
		                            // description is always the fixed "Have some fun!" text built
		                            // from the app name.
		                            final String entityDescr = (Strings.isNullOrEmpty(null) ? "Have some fun! Play " + appName + " on hooked" + " and also find the best games for you!" : null);
		                            final String mediaUrl = app.getImageUrl();
		                            fbService.postToOwnWallDialog(
		                                    currActivity,
		                                    entityName,
		                                    entityDescr,
		                                    linkText,
		                                    linkUrl,
		                                    mediaUrl);
		
		                            // Analytics has its own try so a tracking failure cannot
		                            // affect the dialog already opened; it records action "FB
		                            // SHARE" and the app id.
		                            try {
		                                final Map<AnalyticsEventParamName, String> params = new HashMap<AnalyticsEventParamName, String>();
		                                params.put(AnalyticsEventParamName.APP_USER_ACTION_TYPE, "FB SHARE");
		                                params.put(AnalyticsEventParamName.APP_ID, Long.toString(app.getAppId()));
		                                currActivity.getServiceManager().getAnalyticsService().trackEvent(currActivity, AnalyticsEventType.USER_APP_ACTION, params);
		                            } catch (final Throwable thr) {
		                                LogManager.logWarning(thr, "AnalyticsService failed to handle tracking entry for facebook wall post.");
		                            }
		
		                        }
	                        }

	                    }
	                }

	            }
			} catch (final Throwable thr) {
				// Any other failure in the sharing flow is logged as a warning and the share is
				// abandoned.
				LogManager.logWarning(thr, "Failed to share game recommendation on Facebook.");
			}
		}
	}

}
