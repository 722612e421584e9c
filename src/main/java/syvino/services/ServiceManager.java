package syvino.services;

import syvino.framework.diagnostics.AppDiagnostics;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.io.JsonSerializer;
import syvino.framework.services.DefaultRequestManager;
import syvino.framework.services.SyvinoService;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.framework.services.NetworkErrorHandler;
import syvino.framework.utils.AppUtil;
import syvino.services.analytics.AnalyticsService;
import syvino.services.android.AndroidService;
import syvino.services.app.AppService;
import syvino.services.app.GameApplication;
import syvino.services.content.IContextProvider;
import syvino.services.contexts.SyvinoContextService;
import syvino.services.facts.FactService;
import syvino.services.live.RealTimeService;
import syvino.services.player.PlayerService;
import syvino.services.quizzes.QuizService;
import syvino.services.recommendations.RecommendationQueue;
import syvino.services.recommendations.RecommendationService;
import syvino.services.search.SearchService;
import syvino.services.sessions.GameSessionService;
import syvino.services.social.facebook.FacebookService;
import syvino.services.social.google.GoogleService;
import syvino.services.user.UserService;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A registry of {@link SyvinoService} instances, configured with an {@link IContextProvider}.
 *
 * @see #ServiceManager(IContextProvider)
 */
public final class ServiceManager implements INetworkErrorHandlerProvider {

	private GameApplication currentApplication;
	private IContextProvider contextProvider;

	/**
	 * Guards initialize so the services are built only once.
	 */
	private final AtomicBoolean isInitialized;
	/**
	 * The service fields stay null until initialize has run. recommendationQueue is the exception:
	 * it is created on first use.
	 */
	private AnalyticsService analyticsService;
	private AndroidService androidService;
	private AppService appService;
	private NetworkErrorHandler errorHandler;
	private EventDispatcher eventDispatcher;

	protected FacebookService facebookService;
	protected FactService factService;
	protected GameSessionService gameSessionService;
	protected SyvinoContextService syvinoContextService;
	protected GoogleService googleService;
	protected PlayerService playerService;
	protected QuizService quizService;
	protected RealTimeService realTimeService;
	protected RecommendationQueue recommendationQueue;
	protected RecommendationService recommendationService;
	private SearchService searchService;
	protected UserService userService;

	/**
	 * This constructor leaves contextProvider null.
	 */
	protected ServiceManager() {
		this.isInitialized = new AtomicBoolean(false);
	}

	/**
	 * Creates a new {@link ServiceManager} instance with information about the context of the current application.
	 *
	 * @param contextProvider The {@link IContextProvider} instance used to configure this {@link ServiceManager}.
	 * @see #initialize()
	 */
	public ServiceManager(final IContextProvider contextProvider) {
		this();

		this.contextProvider = contextProvider;
	}

	/**
	 * Cancels pending requests and cancels any networking executions if currently executed.
	 *
	 * @param requestKey The key used to identify the request.
	 * @return True if any request was cancelled, false otherwise.
	 */
	public final boolean cancelNetworkRequests(Object requestKey, final boolean mayIterruptIfRunning) {
		boolean result = false;

		try {
			// Uses the same current-activity default as BaseService, so requests created without a
			// key can be cancelled here.
			if (requestKey == null) {
				requestKey = this.getContextProvider().getCurrentActivity();
			}

			// True aborts running requests, and false only cancels queued ones. Timed cached tasks
			// are cancelled in either case.
			if (mayIterruptIfRunning) {
				result = DefaultRequestManager.abortRequests(requestKey);
			} else {
				result = DefaultRequestManager.cancelRequests(requestKey);
			}

			// This can only raise the result to true, never clear an earlier true.
			if (BaseService.cancelRequestTasks(requestKey)) {
				result = true;
			}
		} catch (final Throwable e) {
			// Errors are logged only in verbose mode, and the value reached so far is returned.
			if (LogManager.getVerboseLogging()) LogManager.logVerbose(e, "Failed to cancel requests.");
		}

		return result;
	}

	public final void configureCaches(final IContextProvider contextProvider) {
		// Needs initialize first, since appService is created there.
		this.getAppService().configureCaches(contextProvider);
	}

	public final void configureNetworkErrorHandler(final NetworkErrorHandler handler) {
		this.errorHandler = handler;
	}

	public final AnalyticsService getAnalyticsService() {
		return analyticsService;
	}

	public final AndroidService getAndroidService() {
		return androidService;
	}

	/**
	 * Gets the {@link AppService}.
	 *
	 * @return A non-null {@link AppService}.
	 */
	public final AppService getAppService() {
		return this.appService;
	}

	/**
	 * Gets the {@link IContextProvider} instance used to configure this {@link ServiceManager}.
	 *
	 * @return A non-null {@link IContextProvider}.
	 */
	public final IContextProvider getContextProvider() {
		return contextProvider;
	}

	/**
	 * Gets the current {@link EventDispatcher} instance.
	 *
	 * @return An {@link EventDispatcher} instance, may be null.
	 */
	public final EventDispatcher getEventDispatcher() {
		return this.eventDispatcher;
	}

	/**
	 * Gets the {@link FacebookService}.
	 *
	 * @return A non-null {@link FacebookService}.
	 */
	public final FacebookService getFacebookService() {
		return facebookService;
	}

	public final FactService getFactService() {
		return factService;
	}

	/**
	 * Gets the {@link GameApplication}.
	 *
	 * @return A {@link GameApplication}, may be null.
	 */
	public final GameApplication getFrameworkApplication() {
		return currentApplication;
	}

	public final void setFrameworkApplication(final GameApplication application) {
		this.currentApplication = application;
	}

	/**
	 * Gets the {@link GameSessionService}.
	 *
	 * @return A non-null {@link GameSessionService}.
	 */
	public final GameSessionService getGameSessionService() {
		return gameSessionService;
	}

	/**
	 * Gets the {@link GoogleService}.
	 *
	 * @return A non-null {@link GoogleService}.
	 */
	public final GoogleService getGoogleService() {
		return googleService;
	}

	public final NetworkErrorHandler getHandler() {
		return errorHandler;
	}

	/**
	 * Gets the {@link PlayerService}.
	 *
	 * @return A non-null {@link PlayerService}.
	 */
	public final PlayerService getPlayerService() {
		return playerService;
	}

	/**
	 * Gets the {@link RecommendationQueue}.
	 *
	 * @return A non-null {@link RecommendationQueue}.
	 */
	public final RecommendationQueue getRecommendationQueue() {
		// Created lazily on first call rather than in initialize.
		if (this.recommendationQueue == null) {
			this.recommendationQueue = new RecommendationQueue(this);
		}
		return recommendationQueue;
	}

	/**
	 * Gets the {@link RecommendationService}.
	 *
	 * @return A non-null {@link RecommendationService}.
	 */
	public final RecommendationService getRecommendationService() {
		return recommendationService;
	}

	/**
	 * Gets the {@link SearchService}
	 *
	 * @return A non-null {@link SearchService}.
	 */
	public final SearchService getSearchService() {
		return searchService;
	}

	/**
	 * Gets the {@link UserService}.
	 *
	 * @return A non-null {@link UserService}.
	 */
	public final UserService getUserService() {
		return userService;
	}

	/**
	 * Initializes the {@link ServiceManager} if it has not been initialized yet.
	 */
	public final boolean initialize() {
		// A null dispatcher only creates an update handler when none exists yet.
		return this.initialize(null);
	}

	public final boolean initialize(final EventDispatcher eventDispatcher) {
		boolean result = true;

		AppDiagnostics.startTimer("ServiceManager:Initialize");

		// A repeat call returns false and ignores the dispatcher it is given.
		if (this.isInitialized.get()) {
			result = false;
		} else {
			this.eventDispatcher = eventDispatcher;

			// The update handler is set before any service is built, so their requests see it.
			BaseService.configureUpdateHandler(this.eventDispatcher);


			this.isInitialized.set(true);
			this.analyticsService = new AnalyticsService(this.contextProvider);
			this.androidService = new AndroidService(this.contextProvider, this);
			this.appService = new AppService(this.contextProvider, this, this.eventDispatcher);
			this.factService = new FactService(this.contextProvider, this);
			this.gameSessionService = new GameSessionService(this.contextProvider, this);
			this.syvinoContextService = new SyvinoContextService(this.contextProvider, this);
			this.playerService = new PlayerService(this.contextProvider, this);
			this.quizService = new QuizService(this.contextProvider, this);
			this.realTimeService = new RealTimeService(this.contextProvider, this);
			this.recommendationService = new RecommendationService(this.contextProvider, this, this.eventDispatcher);
			this.searchService = new SearchService(this.contextProvider, this);
			this.userService = new UserService(this.contextProvider, this);

			// These take analyticsService, so they must be built after it.
			this.facebookService = new FacebookService(this.contextProvider, this.analyticsService, this);
			this.googleService = new GoogleService(this.contextProvider, this.analyticsService, this);

			AppDiagnostics.stopTimer("ServiceManager:Initialize");
		}

		return result;
	}

	/**
	 * Invoked when the application is created; configures the cookie store and the stock request parameters.
	 */
	public final void onApplicationCreate() {
		// Independent of initialize; it needs only the context provider.
		AppDiagnostics.startTimer("ServiceManager:onApplicationCreate");

		// Sets up the shared cookie store; a repeat call keeps the existing one.
		BaseService.configureForContext(this.getContextProvider().getAndroidContext(), JsonSerializer.getInstance());

		final HashMap<String, String> stockParams = new HashMap<String, String>();
		stockParams.put("_versionName", AppUtil.getInstalledAppVersionName(this.getContextProvider().getAndroidContext()));
		// The installed version code is an int and is sent as its decimal string.
		stockParams.put("_versionCode", Integer.toString(AppUtil.getInstalledAppCode(this.getContextProvider().getAndroidContext())));
		SyvinoService.addStockParams(stockParams, this.getContextProvider());

		AppDiagnostics.stopTimer("ServiceManager:onApplicationCreate");
	}
}
