package syvino.services.app;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import syvino.entities.apps.App;
import syvino.entities.apps.AppContentRating;
import syvino.entities.apps.AppCostType;
import syvino.entities.apps.AppDetail;
import syvino.entities.apps.AppSearchCriteria;
import syvino.entities.apps.AppUserActionType;
import syvino.entities.apps.AppUserDetail;
import syvino.entities.apps.AppUserDetailFields;
import syvino.entities.apps.AppView;
import syvino.entities.apps.AppsWrapper;
import syvino.entities.apps.UnratedAppsWrapper;
import syvino.entities.apps.UserApp;
import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.delivery.DeliverySourceType;
import syvino.entities.players.AppList;
import syvino.entities.recommendations.RecommendationDetail;
import syvino.framework.caching.CacheMap;
import syvino.framework.content.ISyvinoSharedPreferences;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.events.EventDispatcher;
import syvino.framework.exceptions.FrameworkException;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.EnumUtil;
import syvino.services.BaseService;
import syvino.services.content.CachedCall;
import syvino.services.content.IContextProvider;
import syvino.services.events.UserAppEvent;
import syvino.services.proxies.AppServiceProxy;

import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Application service.
 */
public final class AppService extends BaseService {
	
	private final CacheMap<Long, AppUserActionType> appUserActionTypeCache;
	/**
	 * Field initializers run after super(...) returns and before the constructor body. The queue
	 * therefore receives this service while the fields assigned in the constructor are still
	 * unset. It is started only at the end of the constructor.
	 */
	private final AppViewQueue appViewQueue = new AppViewQueue(this);
	private final CacheMap<Integer, AppList> getAppListCache;
	private final CacheMap<String, AppsWrapper> appsWrapperCache;
	private final CachedCall<UnratedAppsWrapper> unratedBasicAppsCall;
	private final EventDispatcher eventDispatcher;
	private final LruCache<Long, App> appWithDetailCache;
	
	private boolean appsWrapperCachingEnabled;
	private final boolean appUserActionTypeCachingEnabled;
	
	/**
	 * Determines if we should cache the AppsWrapper or not.
	 * 
	 * @param appSearchCriteria	We'll determine if the search criteria supports caching
	 * 							based on these parameters.
	 * 
	 * @return	True if caching applies, false otherwise.
	 */
	private static boolean doCriteriaSupportCaching(final AppSearchCriteria appSearchCriteria) {
		// A null criteria, or any search type outside these four, is never cached.
		boolean result = false;
		if (appSearchCriteria != null) {
			switch (appSearchCriteria.getSearchType()) {
			case INSTALLED:
			case PENDINGRATING:
			case HASRATED:
			case SAVED:
				result = true;
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Constructor.
	 * @param languageProvider
	 *            The language provider.
	 * @param httpErrorHandlerProvider
	 *            The HTTP Error Handler Provider.
	 * @param eventDispatcher
	 *            The event dispatcher.
	 */
	public AppService(final IContextProvider languageProvider, 
			final INetworkErrorHandlerProvider httpErrorHandlerProvider,
			final EventDispatcher eventDispatcher) {
		
		super(languageProvider, httpErrorHandlerProvider);
		
		// Default to true but we'll config it later.
		this.appUserActionTypeCachingEnabled 	= true;
		this.appsWrapperCachingEnabled 			= true;
		this.appUserActionTypeCache 	= new CacheMap<Long, AppUserActionType>("AppUserActionTypeCache", 20, 300000);
		this.getAppListCache 			= new CacheMap<Integer, AppList>("GetAppListCache", 20, 3600000);
		// The 300000 here matches the default read in configureCaches, so a missing setting keeps
		// the same expiry.
		this.appsWrapperCache 			= new CacheMap<String, AppsWrapper>("AppsWrapperCache", 1, 300000);
		this.unratedBasicAppsCall 		= new CachedCall<UnratedAppsWrapper>(languageProvider, AppServiceProxy.GET_UNRATED_BASIC_APPS, 3600000);
		// Android LruCache counts each entry as 1 by default, so at most five apps are kept and
		// the least recently used one is evicted.
		this.appWithDetailCache			= new LruCache<Long, App>(5);
		this.eventDispatcher			= eventDispatcher;
		
		this.appViewQueue.run();
	}
	
	/**
	 * Clear all cached data.
	 */
	public void clearCaches() {
		// Only these two caches are cleared. The action type cache, the app detail cache and the
		// unrated apps result keep their entries.
		if (this.appsWrapperCache != null) {
			this.appsWrapperCache.clear();
		}
		if (this.getAppListCache != null) {
			this.getAppListCache.clear();
		}
	}
	
	/**
	 * Clear the unrated apps cache.
	 */
	public void clearUnratedAppsCache() {
		this.unratedBasicAppsCall.clearCachedResult();
	}
	
	/**
	 * Configure the caches.
	 * @param languageProvider	Used to get caching TTL times.
	 */
	public void configureCaches(final IContextProvider languageProvider) {
		try {
			// Get cache ttls.  Disable configurable cache if ttl is not positive.
			final int appsWrapperCacheTtl 		= languageProvider.getInt("Mobile.Toro.Cache.HomeTabTtlMs", 300000);
			if (appsWrapperCacheTtl <= 0) {
				this.appsWrapperCachingEnabled = false;
			} else {
				this.appsWrapperCache.setExpirationDuration(appsWrapperCacheTtl);
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose("Configuring apps wrapper cache ttl %d", appsWrapperCacheTtl);
				}
			}
			// Apps wrapper caching is turned off once configured.
			this.appsWrapperCachingEnabled = false;
			
		} catch (Throwable e) {
			LogManager.logError(e, "Failed to configure app service caches.");
		}
	}
	
	/**
	 * Raises event to notify that the user app status has changed.
	 * @param appUserActionType
	 *            The app status that the app has been changed to.
	 * @param app
	 *            The app that the status if being changed.
	 * @param startAction
	 *            Whether this is the start of the action.
	 */
	private void fireAppStatusEvent(final AppUserActionType appUserActionType, final App app, final boolean startAction) {
		if (this.eventDispatcher != null) {
			// Listener exceptions are logged and swallowed so they never stop the status request.
			try {
				// Fire app status change event.
				this.eventDispatcher.dispatchEvent(UserAppEvent.getInstance(appUserActionType, app, startAction));
			} catch (Throwable e) {
				LogManager.logError(e, "Exception while firing the app status event");
			}
		}
	}
	
	/**
	 * Get the apps.
	 * @param tag
	 *            HTTP request tag to be used for cancelling.
	 * @param searchCriteria
	 *            A search criteria object containing information on how to search for the apps.
	 * @param getAsyncHandler
	 *            The handler to call when the HTTP request completes.
	 * @return A future for the HTTP request.
	 */
	public Future<?> getApps(final Object tag, final AppSearchCriteria searchCriteria, final HttpRequestCallback<AppsWrapper> getAsyncHandler) {
		Future<?> result = null;

		// Single-pass loop where break is the early exit. result stays null when the answer comes
		// from the cache or when a failure is reported before a request is made.
		do {
			/* Check search criteria is valid. */
			if (searchCriteria == null) {
				getAsyncHandler.onFailure(new IllegalArgumentException("Search criteria is invalid."));
				break;
			}
			
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose("Search Type: %s, Filter Type: %s, Sort Order: %s", searchCriteria.getSearchType(), searchCriteria.getFilterType(), searchCriteria.getSortOrder());
			}
			
			try {
				// Get cached result if it is for the current page.
				if (this.appsWrapperCachingEnabled) {
					if (doCriteriaSupportCaching(searchCriteria)) {
						final String key 			= AppService.getCacheKey(searchCriteria);
						final AppsWrapper appsWrapper 	= this.appsWrapperCache.getValue(key);
						if (appsWrapper != null) {
							// A cache hit answers synchronously and the method returns a null
							// future.
							getAsyncHandler.onResponse(appsWrapper);
							break;
						}	
					}
				}
			} catch (Throwable thr) {
				// A failed cache lookup is only logged and the request is still made.
				LogManager.logError(thr, "Failed to get cached apps wrapper");
			}


			final NetworkRequest request = getDefaultAjaxRequest(tag, AppServiceProxy.GET_APPS);
			// This request may be cancelled.
			request.setCancelable(true);
			
			try {
				request.addParam("searchType", 	searchCriteria.getSearchType().getValue().shortValue());
				request.addParam("filterType", 	searchCriteria.getFilterType().getValue().shortValue());
				request.addParam("sortOrder", 	searchCriteria.getSortOrder().getValue().shortValue());
				request.addParam("pageIndex", 	searchCriteria.getPageIndex());
				request.addParam("pageSize",	searchCriteria.getPageSize());
				
				/* 
				 * Add optional parameter search terms, trimmed and URL-encoded.
				 */
				String searchTermsEncoded = "";
				final String searchTerms = searchCriteria.getSearchTerm();
				if (searchTerms != null) {
					// Trimming first means a blank term encodes to "" and is left out. A failed
					// encode also leaves the parameter out.
					final String searchTermsTrimmed = searchTerms.trim();
					try {
						searchTermsEncoded = URLEncoder.encode(searchTermsTrimmed, "UTF-8");
					} catch (Throwable e) {
						LogManager.logError(e, "Failed to encode search terms: %s", searchTermsTrimmed);
					}
				}
				
				if (!Strings.isNullOrEmpty(searchTermsEncoded)) {
					request.addParam("searchTerms", searchTermsEncoded);
				}
				final long id = searchCriteria.getAppId();
				// Only positive ids are sent; zero or a negative id adds no appId parameter.
				if (0 < id) {
					request.addParam("appId", id);
				}
				
				// Handle appcosttype only if not wildcard search
				final AppCostType appCostType = searchCriteria.getAppCostType();
				if (AppCostType.ALL != appCostType) {
					// A null cost type is not ALL, so it sends isFree=false, the same as any value
					// other than FREE.
					request.addParam("isFree", AppCostType.FREE == appCostType);
				}
				
				// Handle content rating only if not wildcard search
				final AppContentRating contentRating = searchCriteria.getContentRating();
				if (AppContentRating.UNKNOWN != contentRating) {
					request.addParam("contentRating", 	contentRating.getValue().shortValue());
				}
				// categoryIds is optional. We only send it to the server
				// if the param is not null or empty.
				// Expected categoryIds list should be a comma (,) seperated
				// list of category ids.
				final List<Integer> categories = searchCriteria.getCategoryIds();
				String categoryIdsString = "";
				if (categories != null) {
					// skipNulls drops null ids. An empty or all-null list gives "", and the
					// parameter is omitted.
					categoryIdsString = Joiner.on(",").skipNulls().join(categories);
				}
				if (!Strings.isNullOrEmpty(categoryIdsString)) {
					request.addParam("categoryIds", categoryIdsString);

				}
				request.addParam("returnScreenshots", false);

			}catch (Throwable thr) {
				// Any throw while building the parameters, such as a null filter type, sort order
				// or content rating, is reported here and no request is sent.
				getAsyncHandler.onFailure(thr);
				break;
			}

			final HttpRequestCallback<AppsWrapper> getAppHandler = new HttpRequestCallback<AppsWrapper>() {
				
				@Override
				public void onResponse(final AppsWrapper appsWrapper) {
					
					if (appsWrapper != null) {
						// The flag is read again when the response arrives, so turning caching off
						// while a request is in flight keeps its result out of the cache.
						if (AppService.this.appsWrapperCachingEnabled) {
							if (doCriteriaSupportCaching(searchCriteria)) {

								final String key = getCacheKey(searchCriteria);
								AppService.this.appsWrapperCache.putValue(key, appsWrapper);
							}	
						}
					}
					
					// A null response is passed on but never cached.
					getAsyncHandler.onResponse(appsWrapper);
				}
				
				@Override
				public void onFailure(final Throwable throwable) {
					getAsyncHandler.onFailure(throwable);
				}
			};
			
			result = performGetRequest(request, getAppHandler);
			break;
		} while (false);
			
		return result;
	}
	
	/**
	 * Get the apps without returning the request future.
	 * @param tag
	 *            HTTP request tag to be used for cancelling.
	 * @param searchCriteria
	 *            A search criteria object containing information on how to search for the apps.
	 * @param getAsyncHandler
	 *            The handler to call when the HTTP request completes.
	 */
	public void loadApps(final Object tag, final AppSearchCriteria searchCriteria, final HttpRequestCallback<AppsWrapper> getAsyncHandler) {
		// The future is dropped, so this request can be cancelled only through its tag.
		this.getApps(tag, searchCriteria, getAsyncHandler);
	}
	
	/**
	 * Retrieves the cache key based on the search criteria.
	 * @param searchCriteria	The search criteria object.
	 * 
	 * @return	The cache key on success, or an empty string if the input is invalid.
	 */
	private static String getCacheKey(final AppSearchCriteria searchCriteria) {
		String key= "";
		
		if (searchCriteria != null) {
			// The key holds only search type, filter type, sort order and page index. Searches
			// that differ only in page size, search term, app id, cost type, content rating or
			// categories therefore share one cached entry. With page index 2 the key has the form
			// "<searchType>_<filterType>_<sortOrder>_2".
			key = searchCriteria.getSearchType() + "_" + searchCriteria.getFilterType() + "_" + searchCriteria.getSortOrder() + "_" + searchCriteria.getPageIndex();	
		}
		
		return key;
	}
	
	/**
	 * Get multiple apps.
	 * @param appIds
	 *            AppIds that is associated with the apps.
	 * @param getAppServerCallback
	 *            The handler to call when the HTTP request completes.
	 * @return A future for the HTTP request.
	 */
	public Future<?> getAppsByAppIds(final List<Long> appIds, final HttpRequestCallback<List<App>> getAppServerCallback) {
		final NetworkRequest request = getDefaultAjaxRequest(null, AppServiceProxy.GET_APPS_BY_APPIDS);
		request.setCancelable(true);
		// An empty list sends an empty appIds value. A null list makes Joiner throw to the caller
		// before any request is made.
		final String appIdsString = Joiner.on(",").skipNulls().join(appIds);
		request.addParam("appIds", appIdsString);
		return performGetRequest(request, getAppServerCallback);
	}
	
	/**
	 * Load the app list for the specified id.
	 * @param appListId					The app list id to load.
	 * @param loadAppListHandler		A response handler to call when the app list is loaded.
	 * @return
	 * 		A future for the HTTP request.  If the data is in the cache this return null.
	 */
	public Future<?> getAppList(final int appListId, final HttpRequestCallback<AppList> loadAppListHandler) {
		Future<?> future = null;
		
		final AppList cachedResult = this.getAppListCache.getValue(appListId);
		// A hit answers synchronously and the method returns null.
		if (cachedResult != null) {
			loadAppListHandler.onResponse(cachedResult);
		} else {			
			final NetworkRequest request = getDefaultAjaxRequest(null, AppServiceProxy.GET_APP_LIST);
			request.addParam("appListId", appListId);
			
			final HttpRequestCallback<AppList> handler = new HttpRequestCallback<AppList>() {
				
				@Override
				public void onFailure(final Throwable oops) {
					loadAppListHandler.onFailure(oops);
				}
				@Override
				public void onResponse(final AppList result) {
					// Null results are not cached, so the next call for this id goes to the server
					// again.
					if (result != null) {
						AppService.this.getAppListCache.putValue(appListId, result);
					}
					loadAppListHandler.onResponse(result);
				}
			};
			
			future = performGetRequest(request, handler);
		}
		return future;
	}
	
	/**
	 * Get the user app detail.
	 * @param tag
	 *            The token to associate with this call.
	 * @param appId
	 *            The AppId that is associated with the app detail.
	 * @param userAppRelationSrc
	 *            The user app relation source.
	 * @param trackClick
	 *            Whether to track this as a click or not.
	 * @param countReasons
	 *            The number of reasons to return.
	 * @param recommendationDetail
	 *            The recommendation detail associated with the app detail request.
	 * @param appUserDetailFields
	 * 			The appUserDetail fields.
	 * @param getAppUserDetailHandler
	 *            The handler to call when the user app detail is retrieved
	 * @throws FrameworkException
	 * @return
	 * 		A future for the HTTP request.
	 */
	public Future<?> getAppUserDetail(final Object tag, final long appId, final UserAppRelationSource userAppRelationSrc, final boolean trackClick,
			final short countReasons, final RecommendationDetail recommendationDetail, final EnumSet<AppUserDetailFields> appUserDetailFields, 
			final HttpRequestCallback<AppUserDetail> getAppUserDetailHandler) throws FrameworkException {
		
		final NetworkRequest request = this.getDefaultAjaxRequest(tag, AppServiceProxy.GET_APP_USER_DETAIL);
		request.addParam("appId", appId);
		// userAppRelationSrc must be non-null. A null here throws to the caller instead of
		// reaching the handler.
		request.addParam("relationSrc", userAppRelationSrc.getValue().shortValue());
		request.addParam("trackClick", trackClick);
		request.addParam("countReasons", countReasons);
		request.addParam("appUserDetailFields", EnumUtil.getFlagsValue(appUserDetailFields));
		if (recommendationDetail != null) {
			request.addParam("recommendationTrackingId", recommendationDetail.getRecommendationTrackingId());
		}
		return performGetRequest(request, getAppUserDetailHandler);
	}
	
	
	/**
	 * Returns the app details for the specified app.
	 * @param appId	The app id to retrieve.
	 * @param getAppHandler		A response handler.
	 * @return
	 * 		A future for the HTTP request.  If the data is in the cache this return null.
	 * @throws FrameworkException
	 */
	public Future<?> getAppWithDetail(final long appId, final HttpRequestCallback<App> getAppHandler) throws FrameworkException {
		Future<?> future = null;
		
		// check if a cache is available for the given app id.
		synchronized(this.appWithDetailCache) {
			final App app = this.appWithDetailCache.get(appId);	
			// A cached app counts only when its detail has a non-empty description. Otherwise it
			// is fetched again and the new result replaces the entry. On a hit the handler runs
			// while the cache lock is held, and the method returns null.
			if (app != null && app.getAppDetail() != null && !Strings.isNullOrEmpty(app.getAppDetail().getAppDescr())) {	
				getAppHandler.onResponse(app);
				return future;
			}
		}

		final NetworkRequest serverRequestGetCommunityDetails = this.getCdnAjaxRequest(null, AppServiceProxy.GET_APP_WITH_DETAIL);
		serverRequestGetCommunityDetails.addUriSegment("appId", appId);
		
		// Cache the received app before passing it on.
		final HttpRequestCallback<App> wrappedHandler = new HttpRequestCallback<App>() {

			@Override
			public void onFailure(Throwable throwable) {
				getAppHandler.onFailure(throwable);
			}

			@Override
			public void onResponse(App result) {
				if (result != null) {
					synchronized(AppService.this.appWithDetailCache) {
						AppService.this.appWithDetailCache.put(appId, result);
					}
				}
				
				getAppHandler.onResponse(result);
			}
		};
		
		future = performGetRequest(serverRequestGetCommunityDetails, wrappedHandler);
		
		return future;
	}
	
	/**
	 * Communicate with the server to get community details for the specified app
	 * @param tag The token to associate with this call.
	 * @param appId The app Id for which to obtain the community details.
	 * @param numApps The number of apps to obtain from the server.
	 * @param numUsers The number of users to obtain from the server.
	 * @param getCommunityDetailsHandler A handler to process the response.
	 * @return A future for the HTTP request.
	 * @throws FrameworkException
	 */
	public Future<?> getCommunityDetails(final Object tag, final long appId, final short numApps,
			final short numUsers, final HttpRequestCallback<AppDetail> getCommunityDetailsHandler) throws FrameworkException {
		
		
		final NetworkRequest serverRequestGetCommunityDetails = this.getCdnAjaxRequest(tag, AppServiceProxy.GET_COMMUNITY_DETAILS);
		serverRequestGetCommunityDetails.addUriSegment("appId", appId);
		serverRequestGetCommunityDetails.addParam("numApps", numApps);
		serverRequestGetCommunityDetails.addParam("numUsers", numUsers);

		return performGetRequest(serverRequestGetCommunityDetails, getCommunityDetailsHandler);
	}
	
	/**
	 * Returns the current cache result i.e the unrated basic apps result.
	 * @return the current cache result.
	 */
	public UnratedAppsWrapper getUnratedAppCacheResult () {
		return this.unratedBasicAppsCall.getCachedResult();
	}
	
	
	/**
	 * Obtain the unrated basic apps from the server.  Data will be cached.
	 * @param limit The maximum number of unrated apps to be retrieved.
	 * @param numApps The number of recommendations to be fetched
	 * @param forceServerCall used to bypass the cache.
	 * @param getUnratedBasicAppsHandler A handler to process the response.
	 */
	public void getUnratedBasicApps(final short limit, final short numApps, boolean forceServerCall, final HttpRequestCallback<UnratedAppsWrapper> getUnratedBasicAppsHandler) {

		final UnratedAppsWrapper cachedResult = this.unratedBasicAppsCall.getCachedResult();
		// forceServerCall only bypasses the cached read. The request is still made through
		// unratedBasicAppsCall.
		if (cachedResult != null && !forceServerCall) {
			getUnratedBasicAppsHandler.onResponse(cachedResult);
		} else {			
			final NetworkRequest serverRequestGetUnratedBasicApps = this.getDefaultAjaxRequest(null, AppServiceProxy.GET_UNRATED_BASIC_APPS);
			// Do not cancel the request.
			serverRequestGetUnratedBasicApps.setCancelable(false);
			serverRequestGetUnratedBasicApps.addParam("limit", limit);
			serverRequestGetUnratedBasicApps.addParam("numApps", numApps);
			
			this.performCachedGetRequest(serverRequestGetUnratedBasicApps, getUnratedBasicAppsHandler, this.unratedBasicAppsCall);
		}
	}

	/**
	 * Obtain the unrated basic apps from the server.  Data will be cached.
	 * @param limit The maximum number of unrated apps to be retrieved.
	 * @param getUnratedBasicAppsHandler A handler to process the response.
	 */
	public void getUnratedBasicApps(final short limit, final HttpRequestCallback<UnratedAppsWrapper> getUnratedBasicAppsHandler) {
    	// Sends numApps 0 and uses the cached result when one exists.
    	this.getUnratedBasicApps(limit, (short) 0, false, getUnratedBasicAppsHandler);   	
	}

	/**
	 * Call to set the rating of an App.
	 * @param appId The AppId which the user wishes to rate.
	 * @param rating The rating of the App.
	 * @param rateAppAsyncHandler A handler to process the response.
	 */
	public void rateApp(final long appId, final short rating, final HttpRequestCallback<Boolean> rateAppAsyncHandler) {
		final NetworkRequest request = this.getDefaultAjaxRequest(null, AppServiceProxy.RATE_APP);
		request.addParam("appid", appId);
		request.addParam("rating", rating);
		performGetRequest(request, rateAppAsyncHandler);
	}
	
	
	/**
	 * Remove the AppUserActionType from the cache.
	 * @param appId	AppId to use to remove the cached AppUserActionType.
	 */
	public void removeAppFromAppUserActionTypeCache(final long appId) {
		if (this.appUserActionTypeCache != null) {
			this.appUserActionTypeCache.removeItem(appId);
		}
	}
	
	/**
	 * Send the installed apps to the server.
	 * 
	 * @param applicationPreferences 	The application prefs that holds the hash key for caching.
	 * @param context					Used to retrieve the installed apps.
	 * 
	 * @param sendInstalledAppsHandler			Response handler to call when the installed apps have been sent.
	 */
	public void sendInstalledAppsToServer(final ISyvinoSharedPreferences applicationPreferences,
			final Context context, final HttpRequestCallback<Boolean> sendInstalledAppsHandler) {
		
		String storedAppsHashKey = null;
		if (applicationPreferences != null) {
			try {
				storedAppsHashKey = applicationPreferences.getString("installedAppsHash");
			} catch (Throwable thr) {
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose(thr, "Failed to get installed apps hash key.");
				}
			}
		}
		
		// Sort the package names so the combined hash does not depend on their order.
		final List<String> installedApps = Ordering.from(String.CASE_INSENSITIVE_ORDER)
				.immutableSortedCopy(AppUtil.getInstalledApps(context));
		// An empty list skips hashing and still goes to the server under the empty key.
		final boolean hasApps = installedApps.size() > 0;
		
		HashCode combinedHash = null;
		if (hasApps) {
			try {
				final HashFunction hashFunction = Hashing.md5();
				// Hashing.combineOrdered throws on an empty list, so this only runs when hasApps
				// is true. Each package name is hashed with MD5 on its own, and the hashes are
				// combined in the sorted order.
				combinedHash = Hashing.combineOrdered(Lists.transform(installedApps, new Function<String, HashCode>() {
					@Override
					public HashCode apply(final String packageName) {
						return hashFunction.newHasher().putUnencodedChars(packageName).hash();
					}
				}));
			} catch (Throwable thr) {
				if (LogManager.getVerboseLogging()) {
					LogManager.logVerbose(thr, "Failed to combine hash code of package names.");
				}
			}
		}
		
		// Empty when there are no apps, null when hashing failed.
		final String appsHashKey;
		if (!hasApps) {
			appsHashKey = "";
		} else if (combinedHash == null) {
			// A null key is never stored, so the list is sent on every call until hashing
			// succeeds.
			appsHashKey = null;
		} else {
			appsHashKey = combinedHash.toString();
		}
		
		// A null key never matches, so a failed hash always sends the list. A device with no apps
		// sends the empty list once, and later calls match the stored "" and skip the request.
		if (appsHashKey != null && storedAppsHashKey != null && storedAppsHashKey.equals(appsHashKey)) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose("sendInstalledAppsToServer - NOOP. App Hash Keys - Stored %s, Current %s.",
						storedAppsHashKey, appsHashKey);
			}
		} else {
			final HttpRequestCallback<Boolean> wrappedHandler = new HttpRequestCallback<Boolean>() {

				@Override
				public void onFailure(final Throwable throwable) {
					if (sendInstalledAppsHandler != null) {
						sendInstalledAppsHandler.onFailure(throwable);
					}
				}

				@Override
				public void onResponse(final Boolean result) {
					// Remember the hash of the apps that were sent.
					if (appsHashKey != null) {
						try {
							// The hash is stored only after a response, whatever its Boolean
							// value, so a failed send is retried on the next call. If
							// applicationPreferences is null this throws, the throwable is logged,
							// and nothing is stored.
							applicationPreferences.putString("installedAppsHash", appsHashKey, true);
						} catch (Throwable e) {
							if (LogManager.getVerboseLogging()) {
								LogManager.logVerbose(e, "Failed to set installed apps hash key.");
							}
						}
					}
					if (sendInstalledAppsHandler != null) {
						sendInstalledAppsHandler.onResponse(result);
					}
				}
			};
			
			final NetworkRequest request = this.getDefaultAjaxRequest(null, AppServiceProxy.SET_INSTALLED_APPS);
			request.setCancelable(false);
			performPostRequest(request, installedApps, wrappedHandler);
		}
	}
	
	/**
	 * Set the action status of an app.
	 * @param app				The app to update.
	 * @param action			The action taken on the app.
	 * @param relationSrc		The user app relation source.
	 * @param setStatusHandler	A handler to process the response.
	 */
	public void setAppActionStatus(final App app, final AppUserActionType action, final UserAppRelationSource relationSrc,
			final HttpRequestCallback<Boolean> setStatusHandler) {
		this.setAppActionStatus(app, action, relationSrc, null, setStatusHandler);
	}
	
	/**
	 * Set the action status of an app.
	 * @param app					The app to update.
	 * @param action				The action taken on the app.
	 * @param relationSrc			The user app relation source.
	 * @param recommendationDetail	The recommendation detail associated with the app, may be null.
	 * @param setStatusHandler		A handler to process the response.
	 */
	private void setAppActionStatus(final App app, final AppUserActionType action, final UserAppRelationSource relationSrc,
			final RecommendationDetail recommendationDetail, final HttpRequestCallback<Boolean> setStatusHandler) {
		if (app == null) {
			setStatusHandler.onFailure(new InvalidParameterException("Application is invalid."));
		} else {
			// The start event fires before the request is built, so listeners see it even if
			// building the request throws. The finish event fires only on a response, never on
			// failure.
			this.fireAppStatusEvent(action, app, true);
			
			final List<String> packages = Lists.newArrayList(new String[] { app.getPackageName() });
			final NetworkRequest request = this.getDefaultAjaxRequest(null, AppServiceProxy.SET_APP_ACTION_STATUS);
			request.addParam("action", action.getValue().byteValue());
			request.addParam("relationSrc", relationSrc.getValue().shortValue());
			if (recommendationDetail != null) {
				request.addParam("recommendationTrackingId", recommendationDetail.getRecommendationTrackingId());
			}
			
			final HttpRequestCallback<Boolean> wrappedHandler = new HttpRequestCallback<Boolean>() {

				@Override
				public void onFailure(final Throwable throwable) {
					LogManager.logError(throwable, "Failed to update status for app: " + app.getPackageName());
					if (setStatusHandler != null) {
						setStatusHandler.onFailure(throwable);
					}
				}

				@Override
				public void onResponse(final Boolean result) {
					AppService.this.fireAppStatusEvent(action, app, false);
					if (setStatusHandler != null) {
						setStatusHandler.onResponse(result);
					}
				}
			};
			
			performPostRequest(request, packages, wrappedHandler);
		}
	}
	
	/**
	 * Set the action status of a user app, passing on its recommendation detail.
	 * @param app				The user app to update.
	 * @param action			The action taken on the app.
	 * @param relationSrc		The user app relation source.
	 * @param setStatusHandler	A handler to process the response.
	 */
	public void setAppActionStatus(final UserApp app, final AppUserActionType action, final UserAppRelationSource relationSrc,
			final HttpRequestCallback<Boolean> setStatusHandler) {
		// app must be non-null, because getRecommendationDetail is called before the private
		// overload's null check.
		this.setAppActionStatus(app, action, relationSrc, app.getRecommendationDetail(), setStatusHandler);
	}
	
	/**
	 * Queue app views for the given apps.
	 * @param apps				The apps that were viewed.
	 * @param relationSource	The user app relation source.
	 */
	public void trackAppViewForApps(final List<UserApp> apps, final UserAppRelationSource relationSource) {
		if (apps != null && apps.size() > 0) {
			for (final UserApp app : apps) {
				if (app != null) {
					final long appId = app.getAppId();
					final RecommendationDetail recommendationDetail = app.getRecommendationDetail();
					// Null apps and apps with non-positive ids are skipped.
					if (0 < appId) {
						final AppView view = new AppView();
						view.setAppId(appId);
						view.setRelationSrc(relationSource);
						// The timestamp is taken when the view is queued, not when the queue sends
						// it.
						view.setCreatedDt(new Date());
						if (recommendationDetail != null) {
							view.setRecommendationTrackingId(recommendationDetail.getRecommendationTrackingId());
						}
						this.appViewQueue.add(view);
					}
				}
			}
		}
	}
	
	/**
	 * Send the queued app views to the server.
	 * @param appViews				The app views to send.
	 * @param trackAppViewHandler	A handler to process the response.
	 */
	void trackAppViewServerCall(final List<AppView> appViews, final HttpRequestCallback<Integer> trackAppViewHandler) {
		final NetworkRequest request = this.getDefaultAjaxRequest(null, AppServiceProxy.TRACK_APP_VIEW);
		performPostRequest(request, appViews, trackAppViewHandler);
	}
	
	/**
	 * Track an install referred by another app.
	 * @param sourcePackageName		The referring package.
	 * @param targetPackageName		The installed package.
	 * @param trackHandler			A handler to process the response.
	 */
	public void trackReferredInstall(final String sourcePackageName, final String targetPackageName,
			final HttpRequestCallback<Boolean> trackHandler) {
		final NetworkRequest request = this.getDefaultAjaxRequest(null, AppServiceProxy.TRACK_REFERRED_INSTALL);
		request.addParam("sourcePackageName", sourcePackageName);
		request.addParam("targetPackageName", targetPackageName);
		performGetRequest(request, trackHandler);
	}
	
	/**
	 * Track that the user was sent to the market for an app.
	 * @param sourcePackageName		The source package.
	 * @param targetPackageName		The target package.
	 * @param relationSrc			The user app relation source.
	 * @param deliverySourceType	The delivery source type, UNKNOWN if null.
	 * @param recommendationDetail	The recommendation detail, may be null.
	 * @param trackHandler			A handler to process the response.
	 */
	public void trackSendToMarket(final String sourcePackageName, final String targetPackageName,
			final UserAppRelationSource relationSrc, final DeliverySourceType deliverySourceType,
			final RecommendationDetail recommendationDetail, final HttpRequestCallback<Boolean> trackHandler) {
		final NetworkRequest request = this.getDefaultAjaxRequest(null, AppServiceProxy.TRACK_SEND_TO_MARKET);
		// Do not cancel the request.
		request.setCancelable(false);
		request.addParam("sourcePackageName", sourcePackageName);
		request.addParam("targetPackageName", targetPackageName);
		request.addParam("relationSrc", relationSrc.getValue().shortValue());
		// A null delivery source type is sent as UNKNOWN. relationSrc has no such fallback and
		// must be non-null.
		request.addParam("deliverySourceType",
				(deliverySourceType == null ? DeliverySourceType.UNKNOWN : deliverySourceType).getValue().shortValue());
		if (recommendationDetail != null) {
			request.addParam("recommendationTrackingId", recommendationDetail.getRecommendationTrackingId());
		}
		performGetRequest(request, trackHandler);
	}
	
	/**
	 * Replace the cached unrated apps result.
	 * @param wrapper	The new unrated apps result.
	 */
	public void updateUnratedAppCache(final UnratedAppsWrapper wrapper) {
		this.unratedBasicAppsCall.updateCachedResult(wrapper);
	}
}
