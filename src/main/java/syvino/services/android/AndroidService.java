/*
 * Wraps three POST calls that follow one pattern: build a request with getDefaultAjaxRequest for a
 * proxy endpoint, post the body through performPostRequest and return its Future. Only
 * supportsSessions reshapes the answer before it reaches the caller's callback; the other two pass
 * the caller's callback straight through.
 */
package syvino.services.android;

import syvino.entities.android.AppSession;
import syvino.entities.apps.App;
import syvino.framework.net.NetworkRequest;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.content.IContextProvider;
import syvino.services.entities.android.AreTrackableResult;
import syvino.services.proxies.AndroidServiceProxy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Client of the server's Android endpoints: which installed packages support session tracking, and
 * storing their play sessions.
 */
public final class AndroidService extends BaseService
{
	public AndroidService(final IContextProvider contextProvider, final INetworkErrorHandlerProvider errorHandlerProvider)
	{
		super(contextProvider, errorHandlerProvider);
	}

	/**
	 * The server answers the trackable subset of the posted package names; every other posted
	 * name is untrackable.
	 */
	public final Future<?> supportsSessions(final Set<String> packageNames, final HttpRequestCallback<AreTrackableResult> requestCallback)
	{
		final NetworkRequest request = getDefaultAjaxRequest(null, AndroidServiceProxy.SUPPORTS_SESSIONS);

		return performPostRequest(request, packageNames, new HttpRequestCallback<Set<String>>()
		{
			@Override
			public final void onResponse(final Set<String> trackable)
			{
				// A null answer counts as no trackable packages.
				final Set<String> trackableNames = (trackable == null) ? new HashSet<String>() : trackable;
				final Set<String> untrackableNames = new HashSet<String>(packageNames);
				// Example: posting a, b and c with the answer b gives the untrackable set a and c.
				// Names that were answered but not posted stay in the trackable set.
				untrackableNames.removeAll(trackableNames);
				requestCallback.onResponse(new AreTrackableResult(trackableNames, untrackableNames));
			}

			@Override
			public final void onFailure(final Throwable throwable)
			{
				// Failures pass through unchanged, so the caller gets either a result or a
				// failure.
				requestCallback.onFailure(throwable);
			}
		});
	}

	/**
	 * Gets the app data of the posted packages that support session tracking.
	 */
	public final Future<?> supportsSessionsWithAppData(final Set<String> packageNames, final HttpRequestCallback<List<App>> requestCallback)
	{
		final NetworkRequest request = getDefaultAjaxRequest(null, AndroidServiceProxy.SUPPORTS_SESSIONS_WITH_APP_DATA_POST);

		return performPostRequest(request, packageNames, requestCallback);
	}

	/**
	 * Posts ended play sessions of tracked apps; the server answers true once it stored them.
	 */
	public final Future<?> storeSessions(final List<AppSession> sessions, final HttpRequestCallback<Boolean> requestCallback)
	{
		final NetworkRequest request = getDefaultAjaxRequest(null, AndroidServiceProxy.STORE_SESSIONS);

		// All sessions in the list go in one request.
		return performPostRequest(request, sessions, requestCallback);
	}
}
