/*
 * Builds the service layer in onCreate in a fixed order. First comes the
 * PersistentContextProvider, set to this Android context, then the CacheProvider over it, then the
 * ServiceManager, then the action resolver, the event listeners and the runtime receivers. The
 * listeners and receivers take their services from the manager and the providers, so they must
 * come last. Session data arrives later: setSessionData copies it into the Syvino context, and
 * sessionInitialized records success and configures the caches. The remaining methods read version
 * and product settings from the context provider and the configuration.
 */
package syvino.services.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import syvino.entities.attributes.AttributeCache;
import syvino.entities.contexts.SyvinoContext;
import syvino.entities.products.Product;
import syvino.entities.products.ProductAttributes;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.app.FrameworkApplication;
import syvino.framework.configurations.DeviceUuidFactory;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.events.FrameworkEvent;
import syvino.framework.events.IFrameworkEventListener;
import syvino.framework.utils.AppUtil;
import syvino.services.ServiceManager;
import syvino.services.caching.CacheProvider;
import syvino.services.content.IContextProvider;
import syvino.services.content.PersistentContextProvider;
import syvino.services.events.CacheInvalidationListener;
import syvino.services.events.ContextUpdateEventListener;
import syvino.services.events.ContextUpdateEventType;
import syvino.services.events.QuizEventType;
import syvino.services.events.UnratedAppCountUpdateListener;
import syvino.services.events.UserAppEventType;
import syvino.services.events.UserAuthenticationEventListener;
import syvino.services.events.UserAuthenticationEventType;
import syvino.services.events.updates.UpdatePredictionParametersEvent;
import syvino.services.receivers.ExternalMediaChangeReceiver;
import syvino.services.receivers.InvalidateContextReceiver;
import syvino.services.receivers.PackageChangeReceiver;
import syvino.services.receivers.PackageChangeSuccessReceiver;

import java.util.UUID;

/**
 * Application of the service layer. It owns the context provider, the cache provider, the service
 * manager and the current session data, hands the app's action resolver to the ActivityManager,
 * and registers the event listeners and the receivers that take constructor arguments.
 */
public abstract class GameApplication extends FrameworkApplication {

	private IContextProvider contextProvider;
	private CacheProvider cacheProvider;
	private ServiceManager serviceManager;
	/**
	 * Null until setSessionData runs, and null again if that method is given null.
	 */
	private MobileSessionData sessionData;
	/**
	 * False until sessionInitialized runs, and true only if a session was set by then.
	 */
	private boolean initializationSuccess;

	public GameApplication() {
		super();
	}

	/**
	 * The resolver that maps launch actions to the app's activities and fragments.
	 */
	protected abstract IActionResolver getActionResolver();

	/**
	 * A new, empty session of the app's own session type.
	 */
	protected abstract MobileSessionData getNewSessionInstance();

	@Override
	public void onCreate() {
		super.onCreate();

		// The provider comes first, because the cache provider, the service manager and the
		// receivers all take it.
		this.contextProvider = new PersistentContextProvider(SYVINO_CONFIG, getProductIdFromConfig());
		this.contextProvider.setAndroidContext(this);
		this.cacheProvider = new CacheProvider(this.contextProvider);

		this.serviceManager = new ServiceManager(this.contextProvider);
		// setFrameworkApplication, initialize and onApplicationCreate run in this order, before
		// any listener asks the manager for its services.
		this.serviceManager.setFrameworkApplication(this);
		this.serviceManager.initialize(getEventDispatcher());
		this.serviceManager.onApplicationCreate();

		// Without a resolver no action can start an activity.
		ActivityManager.Instance.setActionResolver(getActionResolver());

		// Listeners and receivers both need the manager and providers built above.
		registerEventListeners();
		registerReceivers();
	}

	private void registerEventListeners() {
		final EventDispatcher dispatcher = getEventDispatcher();

		final ContextUpdateEventListener contextUpdateListener = new ContextUpdateEventListener(this);
		// One listener instance serves every context-update type.
		for (final ContextUpdateEventType type : ContextUpdateEventType.values()) {
			dispatcher.addEventListener(type, contextUpdateListener);
		}

		final UserAuthenticationEventListener authenticationListener = new UserAuthenticationEventListener(this);
		// The unrated-count listener is shared by every authentication type and by the rated and
		// installed app events below.
		final UnratedAppCountUpdateListener unratedAppCountListener = new UnratedAppCountUpdateListener(this);
		for (final UserAuthenticationEventType type : UserAuthenticationEventType.values()) {
			dispatcher.addEventListener(type, authenticationListener);
			dispatcher.addEventListener(type, unratedAppCountListener);
		}
		dispatcher.addEventListener(UserAppEventType.USER_RATED_APP, unratedAppCountListener);
		dispatcher.addEventListener(UserAppEventType.USER_INSTALLED_APP, unratedAppCountListener);

		// Takes the player, app and recommendation services from the manager once, at
		// registration.
		final CacheInvalidationListener cacheInvalidationListener = new CacheInvalidationListener(
				this.serviceManager.getPlayerService(), this.serviceManager.getAppService(), this.serviceManager.getRecommendationService());
		for (final UserAppEventType type : UserAppEventType.values()) {
			dispatcher.addEventListener(type, cacheInvalidationListener);
		}
		// Taking a quiz also goes to the cache invalidation listener, alongside every user-app
		// event.
		dispatcher.addEventListener(QuizEventType.QUIZ_TAKEN, cacheInvalidationListener);

		// Prediction parameters pushed by the server replace the stored ones.
		dispatcher.addEventListener(UpdatePredictionParametersEvent.UpdatePredictionParametersEventType.NEW_PARAMETERS_FROM_SERVER,
				new IFrameworkEventListener() {
					@Override
					public final void handleEvent(final FrameworkEvent event) {
						// The cast requires that only UpdatePredictionParametersEvent objects are
						// dispatched under NEW_PARAMETERS_FROM_SERVER.
						serviceManager.getRecommendationService().setPredictionParameters(
								((UpdatePredictionParametersEvent) event).getPredictionParameters());
					}
				});
	}

	private void registerReceivers() {
		// The package receivers listen for the app's own custom actions, not for the system's
		// package broadcasts.
		registerRuntimeReceiver(new PackageChangeReceiver(this.serviceManager), new String[] {
				"syvino.services.customintents.PACKAGE_ADDED", "syvino.services.customintents.PACKAGE_REMOVED" }, null);
		registerRuntimeReceiver(new PackageChangeSuccessReceiver(this), new String[] {
				"syvino.services.customintents.PACKAGE_ADDED_SUCCESSFUL", "syvino.services.customintents.PACKAGE_REMOVED_SUCCESSFUL" }, null);
		registerRuntimeReceiver(new InvalidateContextReceiver(this.contextProvider), new String[] {
				"syvino.services.customintents.AUTHENTICATION_CHANGED" }, null);
		// Media broadcasts carry a file URI, and a filter without a data scheme does not match
		// intents that carry data, so this filter needs file.
		registerRuntimeReceiver(new ExternalMediaChangeReceiver(this.cacheProvider), new String[] {
				Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_SCANNER_FINISHED }, "file");
	}

	private void registerRuntimeReceiver(final BroadcastReceiver receiver, final String[] actions, final String dataScheme) {
		final IntentFilter filter = new IntentFilter();
		for (final String action : actions) {
			filter.addAction(action);
		}
		if (dataScheme != null) {
			filter.addDataScheme(dataScheme);
		}

		// Since Android 13 a receiver registered at run time must say whether other apps may reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			// A receiver that is not exported is reached only by this app and the system, so the
			// custom actions must be sent from within this app.
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public final IContextProvider getContextProvider() {
		return this.contextProvider;
	}

	public final CacheProvider getCacheProvider() {
		return this.cacheProvider;
	}

	public final ServiceManager getServiceManager() {
		return this.serviceManager;
	}

	public final IActivityLaunchActionType getDefaultAction() {
		// Calls getActionResolver on every call instead of keeping a resolver.
		return getActionResolver().getDefaultAction();
	}

	public final MobileSessionData getSessionData() {
		return this.sessionData;
	}

	/**
	 * A new auto-generated session for this product, used when neither the server nor storage has one.
	 */
	public final MobileSessionData getDefaultSessionData() {
		final MobileSessionData defaultSessionData = getNewSessionInstance();
		// A new instance on every call; only the product id is filled in here.
		defaultSessionData.setProductId(this.contextProvider.getProductId());
		return defaultSessionData;
	}

	/**
	 * Keeps the session and copies its ids, tracking value and attributes into the Syvino context;
	 * the user, user state and auth provider of the context are kept.
	 */
	public final void setSessionData(final MobileSessionData sessionData) {
		this.sessionData = sessionData;

		// A null session clears the field but leaves the Syvino context as it was.
		if (sessionData != null) {
			final SyvinoContext syvinoContext = this.contextProvider.getSyvinoContext();
			syvinoContext.setContextId(sessionData.getContextId());
			syvinoContext.setPlayerId(sessionData.getPlayerId());
			syvinoContext.setProductId(sessionData.getProductId());
			syvinoContext.setGameSessionId(sessionData.getSessionId());
			syvinoContext.setTrackingValue(sessionData.getTrackingValue());
			syvinoContext.setAutoGenerated(sessionData.getIsAutoGenerated());
			syvinoContext.setAttributes(new AttributeCache(sessionData.getAttributes()));
			syvinoContext.setFeatureSetAttributes(new AttributeCache(sessionData.getFeatureSetAttributes()));
			// The edited context is written back through setSyvinoContext, so the provider holds
			// the new values.
			this.contextProvider.setSyvinoContext(syvinoContext);
		}
	}

	/**
	 * Called once the startup sequence has set the session; initialization succeeded when there is one.
	 */
	public final void sessionInitialized() {
		// setSessionData must have run before this is called, or initialization counts as failed.
		this.initializationSuccess = (this.sessionData != null);

		// The cache lifetimes come from the session attributes.
		this.serviceManager.configureCaches(this.contextProvider);

		// The check skips the call, and the work on its arguments, when verbose logging is off.
		if (LogManager.getVerboseLogging()) {
			LogManager.logVerbose("Session initialized: %s", this.sessionData);
		}
	}

	public final boolean isInitializationSuccess() {
		return this.initializationSuccess;
	}

	public final boolean isFirstSessionForDevice() {
		// With no session, this is never a device's first session.
		return this.sessionData != null && this.sessionData.getIsNewDevice();
	}

	/**
	 * True when the installed version code is below the minimum the server supports, or when the
	 * versions can't be validated.
	 */
	public final boolean isInstalledVersionTooOld() {
		// An attribute that is not set reads as 0 and is passed to AppUtil as 0.
		return AppUtil.isAppTooOld(this.contextProvider.getShort(ProductAttributes.ATTRIBUTE_MIN_SUPPORTED_VERSION, (short) 0),
				this.contextProvider.getShort(ProductAttributes.ATTRIBUTE_CURRENT_VERSION, (short) 0), this);
	}

	/**
	 * True when the server announces a version code above the installed one.
	 */
	public final boolean isUpdateAvailable() {
		return AppUtil.isAppUpdateAvailable(this.contextProvider.getShort(ProductAttributes.ATTRIBUTE_CURRENT_VERSION, (short) 0), this);
	}

	/**
	 * The key other apps and services address this device with: the device UUID, once known.
	 */
	public static String getExternalNotifyKey() {
		final UUID deviceUuid = DeviceUuidFactory.getDeviceUuid();
		return deviceUuid == null ? null : deviceUuid.toString();
	}

	/**
	 * The product id from the "Build.ProductId" setting of the configuration file; Toro by default.
	 */
	public static int getProductIdFromConfig() {
		final Integer productId = SYVINO_CONFIG.getInt("Build.ProductId");
		// A missing setting gives null, so the default is chosen before the value is unboxed to
		// int.
		return productId == null ? Product.TORO_PRODUCT_ID : productId;
	}
}
