/*
 * Decides whether a stored mobile session can be reused or a new one must be created, and posts
 * the creation request when needed. startSession runs a chain of checks on the stored session:
 * required fields, a user id cookie, the installed app version code, then age. Each check runs
 * only while the earlier ones left postData false. A rejected session is posted with device
 * capabilities from getDeviceCapabilities, plus locale and time zone details. Depending on which
 * check failed, the result reaches either the sync or the async callback, and the stored session
 * may be reported at once through the sync callback.
 */
package syvino.services.sessions;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;

import com.google.common.base.Strings;

import syvino.entities.android.DeviceCapabilities;
import syvino.entities.android.DeviceDpiType;
import syvino.entities.android.DeviceScreenSize;
import syvino.entities.contexts.SyvinoContext;
import syvino.entities.security.AuthProviderType;
import syvino.entities.sessions.MobileSessionData;
import syvino.entities.sessions.MobileSessionStartup;
import syvino.framework.configurations.FrameworkConfig;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.SyvinoService;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.CookieUtil;
import syvino.framework.utils.NetUtil;
import syvino.framework.utils.SystemUtil;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;
import syvino.services.proxies.PlayerServiceProxy;

import java.net.ConnectException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.cookie.Cookie;

/**
 * The {@link GameSessionService} class provides methods for interacting with the Syvino session service.
 */
public final class GameSessionService extends BaseService
{
	public GameSessionService(IContextProvider p_ContextProvider, INetworkErrorHandlerProvider p_ErrorHandlerProvider) {
		super(p_ContextProvider, p_ErrorHandlerProvider);
	}

	/**
	 * Returns null when no Android context is available or when building the object throws. If an
	 * exception occurs after construction, it returns the partly filled object. Named features are
	 * matched by substring, and only the first matching branch sets a flag, so a name containing
	 * both "location" and "gyroscope" only sets location support.
	 */
	private DeviceCapabilities getDeviceCapabilities() {
		DeviceCapabilities capabilities = null;

		try {
			Context context = getContextProvider().getAndroidContext();

			if (context == null) {
				return null;
			}

			int dpi = context.getResources().getDisplayMetrics().densityDpi;
			int screenSize = context.getResources().getConfiguration().screenLayout % 16;

			capabilities = new DeviceCapabilities(SystemUtil.getAndroidSdkVersion(), DeviceDpiType.getInstance(dpi),
			                                      DeviceScreenSize.getInstance(screenSize), "", "",
			                                      Build.MANUFACTURER, Build.MODEL);

			FeatureInfo[] featureList = context.getPackageManager().getSystemAvailableFeatures();

			if (featureList != null) {
				for (FeatureInfo f : featureList) {
					if(f == null)
						continue;

					if (Strings.isNullOrEmpty(f.name)) {
						// A feature without a name describes the OpenGL ES version
						capabilities.setOpenGLVersion(f.getGlEsVersion());
					} else if (f != null && !Strings.isNullOrEmpty(f.name)) {
						if (f.name.contains("location")) {
							capabilities.setSupportsLocation(true);
						} else if (f.name.contains("multitouch")) {
							capabilities.setSupportsMultitouch(true);
						} else if (f.name.contains("gyroscope")) {
							capabilities.setSupportsGyroscope(true);
						}  else if (f.name.contains("accelerometer")) {
							capabilities.setSupportsAccelerometer(true);
						}
					}
				}
			}
		} catch(Throwable t) {
			// Errors are logged and swallowed, so callers must accept a null or incomplete result
			// rather than an exception.
			LogManager.logError(t, "Error when retrieving device capabilities");
		}
		return capabilities;
	}

	/**
	 * Starts a Syvino mobile device session.
	 * If the current session is null, it is invalid or it has expired then a new session is created.
	 * A transient user id cookie is added to the cookie store when the stored session is reused.
	 *
	 * @param currentSessionData Session data of the current active session.
	 */
	public final void startSession(final Context context, final MobileSessionData currentSessionData,
	                                   final HttpRequestCallback<MobileSessionData> p_SyncResultCallback,
	                                   final HttpRequestCallback<MobileSessionData> p_AsyncResultCallback)
	{
		// postData means a new session must be posted; synchP means it is posted in the background
		// while the stored session is reported right away.
		boolean postData = (currentSessionData == null);
		boolean synchP = false;
		final HttpRequestCallback<MobileSessionData> p_ResultCallback;
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before widening to long.
		final long SESSION_TIME_SPAN_MS = 1000 * 60 * 60 * 24; // One day
		Date currentSessionDt = null;
		Cookie uIdCookie = null;

		if (!postData) {
			currentSessionDt = currentSessionData.getCreatedDt();
			postData = (currentSessionDt == null || Strings.isNullOrEmpty(currentSessionData.getUId()) || currentSessionData.getIsAutoGenerated());
		}

		try {
			// Generate For Cookie Injection
			if(!postData) {
				try {
					if (currentSessionData == null) {
						if (LogManager.getVerboseLogging()) {
							LogManager.logVerbose("currentSessionData is null in GameSessionService.startSession");
						}
					} else {
						final String uId = currentSessionData.getUId();
						FrameworkConfig config = getContextProvider().getConfig();
						final String cookieDomain = config == null ? null : CookieUtil.getCookieDomain(config.getEnvironmentType());
						final String cookieName = config == null ? null : "HookedUId_" + this.contextProvider.getProductId();

						// Transient cookie carrying the stored user id
						uIdCookie = new Cookie() {
							public int getVersion() { return 0; }
							public String getValue() { return "UId=" + Strings.nullToEmpty(uId); }
							public String getPath() { return "/"; }
							public String getName() { return cookieName; }
							public String getDomain() { return cookieDomain; }
							public Date getExpiryDate() { return null; }
							public String getComment() { return null; }
							public String getCommentURL() { return null; }
							public int[] getPorts() { return null; }
							public boolean isExpired(Date date) { return false; }
							public boolean isPersistent() { return false; }
							public boolean isSecure() { return false; }
						};
					}
				} catch (Throwable t) {
					if(LogManager.getVerboseLogging()) {
						LogManager.logDebug(t, "Failed to get transient uid cookie.");
					}
				}

				// If the cookie could not be built, the stored session is rejected and a new one
				// is posted.
				postData = uIdCookie == null;
			}

			// Check installed version matches stored session version
			if (!postData) {
				int installedAppCode = AppUtil.getInstalledAppCode(context);
				int sessionAppCode = currentSessionData == null ? 0 : currentSessionData.getSessionAppCode();

				// When the stored code is missing or non-positive, the config value is used
				// instead. If the key is absent as well, the code stays at 0 or below, so any
				// positive installed code forces a new session; for example, stored 0 and
				// installed 42 gives 42 > 0.
				if(sessionAppCode <= 0) {
					if(LogManager.getVerboseLogging()) {
						LogManager.logVerbose("Failed to get app session version code from session data, will use default from config.");
					}

					FrameworkConfig config = getContextProvider().getConfig();

					if(config != null && config.containsKey("Mobile.App.Session.VersionCode")) {
						sessionAppCode = config.getInt("Mobile.App.Session.VersionCode");
					}
				}

				// An installed code equal to or lower than the stored one keeps the session. This
				// rejection uses the sync callback, because synchP stays false.
				postData = installedAppCode > sessionAppCode;
				synchP = false;

				if(LogManager.getVerboseLogging()) {
					if (postData) {
						LogManager.logVerbose("Current session version is low. Stored %d, Installed %d.",
						                      sessionAppCode,
						                      installedAppCode);
					} else {
						LogManager.logVerbose("Current session version code is valid. Stored %d, Installed %d.",
						                      sessionAppCode,
						                      installedAppCode);
					}
				}
			}

			// If the current session data is good
			if(!postData) {
				Date currentDt = new Date();
				long sessionAge = 0;

				if(currentSessionDt == null) {
					if(LogManager.getVerboseLogging()) {
						LogManager.logVerbose("currentSessionDt is null in GameSessionService.startSession");
					}
				} else {
					// For a session created 30 hours ago, the age is 108,000,000 ms, which is
					// above 86,400,000, so a background renewal starts. A creation date in the
					// future gives a negative age and keeps the session.
					sessionAge = currentDt.getTime() - currentSessionDt.getTime();
					postData = sessionAge > SESSION_TIME_SPAN_MS;
					// A stale session is renewed in the background while the stored one is reported
					if (postData) {
						synchP = true;
					}
				}

				if(LogManager.getVerboseLogging()) {
					if (postData) {
						LogManager.logVerbose("Current session is valid.");
					} else {
						LogManager.logVerbose("Current session is valid. Session time %s, Current time %s, " +
						                      "Session age %d, Max session life time %d.",
						                      currentSessionDt, currentDt, sessionAge, SESSION_TIME_SPAN_MS);
					}
				}
			}

			// The cookie is added whenever it was built, even if a later check decided to post a
			// new session.
			if(uIdCookie != null) {
				SyvinoService.COOKIE_STORE.addCookie(uIdCookie);
			}

			// Post the new session if needed
			if (postData) {
				// A blocking create hands the new session to the sync callback, and a background
				// renewal hands it to the async callback.
				p_ResultCallback = !synchP ? p_SyncResultCallback : p_AsyncResultCallback;
				final boolean asyncRequest = synchP;
				final DeviceCapabilities deviceCaps = getDeviceCapabilities();

				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose("Creating session %s, session is invalid or stale.",
					                      synchP ? "synchronously" : "asynchronously");
				}

				try {
					IContextProvider contextProvider = getContextProvider();
					SyvinoContext syvinoContext = contextProvider.getSyvinoContext();
					AuthProviderType authProviderType = syvinoContext == null ? AuthProviderType.UNKNOWN : syvinoContext.getAuthProviderType();
					final MobileSessionStartup startup = new MobileSessionStartup();

					startup.setDeviceCapabilities(deviceCaps);
					// A missing Syvino context counts as an unknown provider, so the session is
					// requested as anonymous.
					startup.setBecomeAnonymous(AuthProviderType.UNKNOWN == authProviderType);

					Locale locale = Locale.getDefault();
					// The raw offset in milliseconds is converted to hours and excludes daylight
					// saving. For example, -18,000,000 ms gives -5.0 and 19,800,000 ms gives 5.5.
					startup.setTimeZoneUTCOffset((double)TimeZone.getDefault().getRawOffset() / 3600000);
					startup.setLocaleISOLanguageCode(locale.getLanguage());
					startup.setLocaleISOCountryCode(locale.getCountry());

					// Set the custom build as a param
					try {
						// A missing or empty value leaves the field unset. Lookup failures are
						// only logged and do not stop the request.
						String customBuild = contextProvider.getString("Custom.Build.TrackingValue", null);

						if(!Strings.isNullOrEmpty(customBuild)) {
							LogManager.logInfo("Setting custom build to " + customBuild);
							startup.setCustomBuildTrackingValue(customBuild);
						}
					} catch(Throwable t) {
						if(LogManager.getVerboseLogging()) {
							LogManager.logVerbose(t, "Failed to set custom build tracking value.");
						}
					}

					NetworkRequest request = getDefaultAjaxRequest(true, PlayerServiceProxy.CREATE_SESSION_POST);
					request.setCancelable(false);

					performPostRequest(request, startup,
					                   new HttpRequestCallback() {
						                   // The counter belongs to this callback instance.
						                   // Because the same instance is passed again on each
						                   // retry, the count carries across attempts.
						                   private volatile AtomicInteger retryCount = new AtomicInteger(0);

						                   @Override public final void onResponse(final Object p_Response)
						                   {
							                   final MobileSessionData sessionData = (MobileSessionData) p_Response;

							                   // Exceptions thrown by the result callback are only
							                   // logged and never reach onFailure.
							                   try {
								                   // Set result data
								                   p_ResultCallback.onResponse(sessionData);
							                   } catch(Throwable t) {
								                   LogManager.logWarning(t, "Failed to set session data asynchronously.");
							                   }
						                   }

						                   @Override public final void onFailure(final Throwable p_Throwable)
						                   {
							                   // A failure is retried if NetUtil marks it retriable
							                   // or if it is a connection refusal.
							                   boolean retry = NetUtil.isRetriableFailure(p_Throwable) || p_Throwable instanceof ConnectException;

							                   if(retry) {
								                   retryCount.getAndIncrement();

								                   // The count is incremented before the check, so the
								                   // first through fifth retriable failures are
								                   // re-issued, and the sixth goes to onFailure.
								                   retry = 5 >= retryCount.get();
							                   }

							                   LogManager.logWarning("Failed to start session, retry %s, cause %s.", retry,
							                                         p_Throwable.getCause() == null ? "N/A" : p_Throwable.getCause().getClass().getSimpleName());

							                   if(retry) {
								                   try {
									                   if(LogManager.getVerboseLogging()) {
										                   LogManager.logVerbose("Creating session %s, retry %d.",
										                                         asyncRequest ? "synchronously" : "asynchronously", retryCount.get());
									                   }

									                   NetworkRequest request = getDefaultAjaxRequest(null, PlayerServiceProxy.CREATE_SESSION_POST, true);
									                   request.setCancelable(false);
									                   // The delay is the retry count times 1500 ms: 1500
									                   // ms on the first retry and 7500 ms on the fifth.
									                   request.setSleepDuration(retryCount.get() * 1500); // Delay grows by 1.5 sec with each retry

									                   // The same startup payload is posted again, so
									                   // device capabilities and locale are not recomputed
									                   // on retry.
									                   GameSessionService.this.performPostRequest(request, startup, this);

									                   // Return here, don't reach the error callback since we attempted to re-issue the request
									                   return;
								                   } catch (final Throwable p_RetryEx) {
									                   // Fall through to the failure callback
								                   }
							                   }

							                   // Only reached when an error is encountered or retry fails
							                   p_ResultCallback.onFailure(p_Throwable);
						                   }
					                   });
				} catch(Throwable t) {
					LogManager.logWarning(t, "Failed to perform asynchronous create session.");

					// Only a blocking create reports the failure here. For a background renewal,
					// the stored session is still reported below through the sync callback.
					if (!asyncRequest) {
						p_ResultCallback.onFailure(t);
					}
				}
			} else if(LogManager.getVerboseLogging()) {
				LogManager.logVerbose("Skipping session creation and using stored session information.");
			}

			// A blocking create answers through the request callback
			if (postData && !synchP) {
				return;
			}

			// Reached when the stored session is kept or is being renewed in the background. In
			// the second case, the caller receives the old session now and the new one later
			// through the async callback.
			p_SyncResultCallback.onResponse(currentSessionData);
		} catch (Throwable t) {
			// Any throwable from the block is wrapped and reported, including one thrown by the
			// onResponse call just above.
			p_SyncResultCallback.onFailure(new Throwable("Error during startSession", t));
		}
	}
}
