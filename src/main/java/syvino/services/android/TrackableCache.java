/*
 * Keeps an in-memory record of which app package names support sessions. Trackable names are
 * seeded from the keys of AppUtil.HOOKED_MOBILE_PACKAGE_NAMES. verify asks the Android service
 * only about names not yet classified, merges the answer into the two sets, then fires the
 * callback. getTrackability and filterTrackable read only those sets, so callers should wait for
 * onVerify before relying on them.
 */
package syvino.services.android;

import com.google.common.base.Strings;

import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.AppUtil;
import syvino.services.ServiceManager;
import syvino.services.entities.android.AreTrackableResult;

import java.util.HashSet;
import java.util.Set;

public final class TrackableCache
{
	/**
	 * Fired once verify finishes, whether it found nothing new to ask, got an answer or the
	 * request failed.
	 */
	public interface VerifyCallback
	{
		public void onVerify();
	}

	/**
	 * Names known to support sessions; seeded in the constructor and only ever added to.
	 */
	private Set<String> trackableApps = new HashSet<String>();
	/**
	 * Names the service reported as not supporting sessions.
	 */
	private Set<String> untrackableApps = new HashSet<String>();
	private AndroidService androidService;

	public TrackableCache(ServiceManager serviceManager)
	{
		this.androidService = serviceManager.getAndroidService();
		this.trackableApps.addAll(AppUtil.HOOKED_MOBILE_PACKAGE_NAMES.keySet());
	}

	public final void verify(final Set<String> packageNames, final VerifyCallback callback)
	{
		// For null or empty input the callback runs synchronously and no request is made.
		if (packageNames == null || 1 > packageNames.size())
		{
			callback.onVerify();
		}
		else
		{
			// Works on a copy so the caller's set is left untouched; e.g. {a, b, c} with a
			// trackable and b untrackable leaves {c} to ask about.
			final Set<String> packagesToVerify = new HashSet<String>(packageNames);
			packagesToVerify.removeAll(this.trackableApps);
			packagesToVerify.removeAll(this.untrackableApps);

			// When everything is already classified, the callback runs synchronously without a
			// network call.
			if (1 > packagesToVerify.size())
			{
				callback.onVerify();
			}
			else
			{
				this.androidService.supportsSessions(packagesToVerify, new HttpRequestCallback<AreTrackableResult>()
				{
					@Override
					public final void onResponse(AreTrackableResult response)
					{
						trackableApps.addAll(response.getTrackable());
						untrackableApps.addAll(response.getUntrackable());
						callback.onVerify();
					}

					@Override
					public final void onFailure(Throwable t)
					{
						// On failure the asked names are recorded as trackable, so later lookups
						// return TRACKABLE and they are not asked again.
						trackableApps.addAll(packagesToVerify);
						callback.onVerify();
					}
				});
			}
		}
	}

	public enum Trackability
	{
		TRACKABLE,
		UNTRACKABLE,
		UNKNOWN
	}

	public final Trackability getTrackability(String packageName)
	{
		Trackability result = null;

		// A null or empty name yields null rather than UNKNOWN.
		if (Strings.isNullOrEmpty(packageName))
		{
			result = null;
		}
		else if (this.trackableApps.contains(packageName))
		{
			result = Trackability.TRACKABLE;
		}
		else if (this.untrackableApps.contains(packageName) || AppUtil.isStockApp(packageName))
		{
			result = Trackability.UNTRACKABLE;
		}
		else
		{
			result = Trackability.UNKNOWN;
		}

		return result;
	}
	
	/**
	 * Mutates the caller's set in place, keeping only names already in trackableApps; unverified
	 * names are dropped.
	 */
	public final void filterTrackable(Set<String> packageNames)
	{	
		packageNames.retainAll(trackableApps);
	}
}
