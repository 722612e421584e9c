package syvino.services.app;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.google.common.base.Strings;

import syvino.entities.contexts.SyvinoContext;
import syvino.entities.security.AuthProviderType;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.NetUtil;
import syvino.services.ServiceManager;
import syvino.services.app.IStartupSequenceCaller.StartupSequenceResult;
import syvino.services.content.IContextProvider;
import syvino.services.entities.LoginWrapper;
import syvino.services.entities.SocialSessionInvalidException;
import syvino.services.events.ContextUpdateEvent;
import syvino.services.events.ContextUpdateEventType;
import syvino.services.social.LogoutHandler;
import syvino.services.social.SocialSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles startup logic.
 */
public final class StartupSequence {

	/**
	 * Startup caller.
	 */
	private final IStartupSequenceCaller caller;

	/**
	 * Instance of ServiceManager
	 */
	private final ServiceManager serviceManager;

	/**
	 * Instance of EventDispatcher
	 */
	private final EventDispatcher dispatcher;

	/**
	 * Instance of IContextProvider
	 */
	private final IContextProvider contextProvider;

	/**
	 * Instance of Context
	 */
	private final Context context;


	/**
	 * Cached mobile session data.  This will be used to initiate the application.
	 */
	private MobileSessionData storedSessionData;

	/**
	 * Startup database wrapper.
	 */
	private StartupDatabaseWrapper databaseWrapper;


	/**
	 * Creates a new instance of StartupSequence.
	 * @param caller Interface to the object initiating startup.
	 * @param serviceManager ServiceManager instance.
	 */
	public StartupSequence(IStartupSequenceCaller caller, ServiceManager serviceManager) {
		// serviceManager must be non-null, since the dispatcher, context provider and Android
		// context are all taken from it here.
		this.caller = caller;
		this.serviceManager = serviceManager;
		this.dispatcher = this.serviceManager.getEventDispatcher();
		this.contextProvider = this.serviceManager.getContextProvider();
		this.context = contextProvider.getAndroidContext();
	}


	/**
	 * Logic to perform when the startup sequence starts.
	 */
	public final void start() {
		// APM setup failures are logged and never stop startup.
		try {
			// Initialize Crittercism.
			String apiKey = contextProvider.getString("APM.Crittercism.Key", null);
			if (!Strings.isNullOrEmpty(apiKey)) {
				final JSONObject appSettings = new JSONObject();
				try {
				     appSettings.put("shouldCollectLogcat", true);
				} catch(JSONException e) {
				     // Eat exception
				}
				Crittercism.initialize(context, apiKey, new CrittercismConfig(appSettings));
			}
		} catch (Throwable t) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to initialize APM (Crittercism).");
			}
		}

		// Stored data is read before the network check. A read failure leaves it null, and
		// validateSessionData then falls back to the default data.
		this.databaseWrapper = new StartupDatabaseWrapper(context);
		try {
			this.storedSessionData = databaseWrapper.readSessionData();
		} catch (Throwable t) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(t, "Failed to read stored session data.");
			}
		}

		// Is the Internet reachable?
		if (!NetUtil.isNetworkAvailable(this.context)) {
			// Can't connect to Internet, handle this condition.
			this.caller.startupComplete(StartupSequenceResult.NO_CONNECTIVITY);
		} else {
			// syncStartupCallback drives startup completion. asyncStartupCallback only replaces
			// the session data later and never calls startupComplete.
			this.serviceManager.getGameSessionService().startSession(context, this.storedSessionData, this.syncStartupCallback, this.asyncStartupCallback);
		}
	}


	/**
	 * Called to handle failure to restore a prior authentication session.
	 * @param authProviderType Authentication provider type.  If null or unknown, nothing is done.
	 */
	private void handleRestoreSessionFailure(AuthProviderType authProviderType) {
		// Does nothing when no usable provider type was read, for example when the failure
		// happened before the syvino context was checked.
		if (authProviderType != null && AuthProviderType.UNKNOWN != authProviderType) {
			handleAuthenticationFailure(authProviderType);
		}
	}

	/**
	 * Called to handle an authentication failure during startup, which will logout the user.
	 * @param authProviderType Authentication provider type.  If null, an attempt will be made to read it from the syvino context.
	 */
	private void handleAuthenticationFailure(AuthProviderType authProviderType) {
		// Logs out, then reports AUTHENTICATION_FAILURE. If anything throws, the caller is not
		// notified from here.
		try {
			// No authentication provider type was given.
			if (authProviderType == null) {
				// Read the provider type from syvino context.
				SyvinoContext syvinoContext = this.contextProvider.getSyvinoContext();
				if (syvinoContext != null)
					authProviderType = syvinoContext.getAuthProviderType();
			}

			// Logout the user.
			LogoutHandler.logout(authProviderType, serviceManager);

			// Callback to handle unsuccessful authentication callback.
			this.caller.startupComplete(StartupSequenceResult.AUTHENTICATION_FAILURE);
		} catch (Throwable t) {
			LogManager.logWarning(t, "Failed to handle authentication failure.");
		}
	}

	/**
	 * Handles the session data produced at startup and restores a prior authenticated session if there is one.
	 * @param sessionData Session data returned from the remote service, or null if none was obtained.
	 */
	private void handleSessionStartup(MobileSessionData sessionData) {
		// Cleared only when restoreSession takes over. restoreSessionCallback then calls
		// startupComplete instead of the finally block.
		boolean completeStartup = true;
		AuthProviderType authProviderType = null;
		StartupSequenceResult result = StartupSequenceResult.SUCCESS;
		try {
			// Validate the specified session data.
			sessionData = validateSessionData(sessionData);
			caller.setSessionData(sessionData);

			// If the session data is invalid, go no further in the startup sequence.
			if (sessionData == null || sessionData.getIsAutoGenerated()) {
				LogManager.logWarning("Session data is invalid, using auto-generated session.");
			} else {
				// Validate that the syvino context is accessible.
				SyvinoContext syvinoContext = contextProvider.getSyvinoContext();
				if (syvinoContext == null) {
					LogManager.logWarning("Failure to handle session initialization - syvino context is invalid.");
				} else if (syvinoContext.isAuthenticated()) {
					// If the user is currently authenticated, attempt to restore it.
					authProviderType = syvinoContext.getAuthProviderType();
					if (authProviderType != null && AuthProviderType.UNKNOWN != authProviderType) {
						// A null return means no restore was started. The failure is handled here,
						// and the finally block still completes startup.
						if (SocialSession.restoreSession(serviceManager, context, authProviderType, restoreSessionCallback) == null) {
							handleAuthenticationFailure(authProviderType);
						} else {
							// The restore session callback completes the startup.
							completeStartup = false;
						}
					}
				}
			}
		} catch (SocialSessionInvalidException e) {
			LogManager.logInfo(e, "Social session is invalid at startup");
			handleRestoreSessionFailure(authProviderType);
		} catch (Throwable t) {
			LogManager.logWarning(t, "Failed to handle session startup.");
			handleRestoreSessionFailure(authProviderType);
		} finally {
			if (completeStartup) {
				caller.startupComplete(result);
			}
		}
	}

	/**
	 * Callback for handling the result of the attempt to restore a user session.
	 */
	protected final HttpRequestCallback<LoginWrapper> restoreSessionCallback = new HttpRequestCallback<LoginWrapper>() {
		@Override
		public void onResponse(LoginWrapper loginWrapper) {
			// A null login counts as an authentication failure, and the provider type is then read
			// from the syvino context.
			if (loginWrapper == null) {
				handleAuthenticationFailure(null);
			} else {
				// Without a dispatcher the context is not updated, but startup is still reported
				// as SUCCESS.
				if (dispatcher != null) {
					// Update the context using information restored from the login.
					ContextUpdateEvent contextUpdateEvent = new ContextUpdateEvent(ContextUpdateEventType.CONTEXT_UPDATE_RESTORE,
							loginWrapper.getAuthProviderType(),
							loginWrapper.getLoginResult(),
							loginWrapper.getUser(),
							loginWrapper.getUserState());
					dispatcher.dispatchEvent(contextUpdateEvent);
				}

				caller.startupComplete(StartupSequenceResult.SUCCESS);
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void onFailure(Throwable t) {
			// Handle the authentication failure.
			LogManager.logError(t, "Failure to login properly.");
			handleAuthenticationFailure(null);
		}
	};


	/**
	 * Callback for handling mobile session data at startup, which is considered required.
	 */
	protected final HttpRequestCallback<MobileSessionData> syncStartupCallback = new HttpRequestCallback<MobileSessionData>() {

		@SuppressWarnings("synthetic-access")
		@Override
		public void onResponse(MobileSessionData sessionData) {
			handleSessionStartup(sessionData);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void onFailure(Throwable t) {
			LogManager.logError(t, "Failure to start session.");

			// Continue startup without session data from the remote service.
			handleSessionStartup(null);
		}
	};

	/**
	 * Callback for handling mobile session data at startup, which is considered a non blocking operation that is not critical to application startup.
	 */
	protected final HttpRequestCallback<MobileSessionData> asyncStartupCallback = new HttpRequestCallback<MobileSessionData>() {

		@SuppressWarnings("synthetic-access")
		@Override
		public void onResponse(MobileSessionData sessionData) {
			try {
				// Perform a secondary validation of the session data in case it was not immediately valid.
				sessionData = validateSessionData(sessionData);
				caller.setSessionData(sessionData);
			} catch (Throwable t) {
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose(t, "Failed to handle delayed session startup.");
				}
			}
		}

		@Override
		public void onFailure(Throwable t) {
			LogManager.logWarning(t, "Failed to handle delayed session startup.");
		}
	};

	/**
	 * Validates the specified session data, then performs final operations on that session data generated or retrieved from storage.
	 * @param sessionData Session data returned from the remote service.
	 * @return Session data after final operations have been performed.
	 */
	private MobileSessionData validateSessionData(MobileSessionData sessionData) {
		// Only remote data is stored; fallback data is never written back.
		boolean storeSessionData = false;

		// If getDefaultSessionData throws, null is returned, and handleSessionStartup treats the
		// session as invalid.
		try {
			// Determine whether to store session data or at least check for changes.
			if (sessionData == null) {
				if (this.storedSessionData == null) {
					// Get new session data that has been initialized.
					sessionData = this.caller.getDefaultSessionData();
				} else {
					// Use session data previously read from storage.
					sessionData = this.storedSessionData;
				}
			} else {
				// Session data has been obtained from a remote application config service, so save it.
				storeSessionData = true;
			}
		} catch (Throwable t) {
			LogManager.logWarning(t, "Failed to check if session data should be stored.");
		} finally {
			if (storeSessionData) {
				// Store session data.
				if (this.databaseWrapper.storeSessionData(sessionData)) {
					// Session data was successfully stored, so update the cache to the current session data.
					this.storedSessionData = sessionData;
				}
			} else {
				// Both fallbacks, stored and default data, get the new-device flag cleared. Only
				// remote data keeps its own value.
				if (sessionData != null) {
					// Clear the flag indicating the device is new since it was previously activated.
					sessionData.setIsNewDevice(false);
				}
			}
		}

		return sessionData;
	}
}
