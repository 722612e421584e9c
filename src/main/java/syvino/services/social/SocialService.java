/*
 * Base for provider-specific social services. It adds an analytics service to BaseService and
 * leaves the authorization, session, user-info, login and logout steps to subclasses. Subclasses
 * can report a user's gender and age through trackDemographicData.
 */
package syvino.services.social;

import android.content.Intent;
import android.os.Handler;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.INetworkErrorHandlerProvider;
import syvino.services.BaseService;
import syvino.services.analytics.AnalyticsService;
import syvino.services.app.AppActivity;
import syvino.services.content.IContextProvider;

import java.util.Date;

public abstract class SocialService extends BaseService
{
	protected AnalyticsService analyticsService;

	public SocialService (final IContextProvider contextProvider, final AnalyticsService analyticsService,
		final INetworkErrorHandlerProvider networkErrorHandlerProvider)
	{
		super(contextProvider, networkErrorHandlerProvider);
		this.analyticsService = analyticsService;
	}

	public abstract void authorizeCallback (final int requestCode, final int resultCode, final Intent data);

	public abstract boolean isSessionValid ();

	public abstract void getCurrentUserInfo (final Handler userInfoHandler);

	public abstract void logout ();

	public abstract void login (AppActivity app, String[] permissions, Object listener);

	/**
	 * Only the exact string "male" counts as male, and any other non-empty value is reported as
	 * not male. Age is the difference of calendar years, ignoring month and day. Any exception
	 * from analytics is logged, not thrown.
	 */
	protected final void trackDemographicData (final String gender, final Date dob)
	{
		try
		{
			if (!Strings.isNullOrEmpty(gender))
			{
				final boolean isMale = gender.equals("male");
				analyticsService.trackUserGender(isMale);
			}

			if (dob != null)
			{
				final int age = new Date().getYear() - dob.getYear();
				analyticsService.trackUserAge(age);
			}
		}
		catch (final Exception e)
		{
			LogManager.logError(e, "Exception while tracking demographic data to analytics service: %s, %s", gender,
				dob == null ? "null" : dob);
		}
	}
}
