package syvino.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import syvino.framework.app.FrameworkAppSelectionHandler;
import syvino.framework.configurations.DeviceUuidFactory;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.entities.AppCustomReferrerType;
import syvino.framework.entities.MarketReferralDetail;
import syvino.framework.entities.MarketReferralMedium;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers for package checks, market links and version lookups. The only state is the fixed
 * package tables below.
 */
public final class AppUtil
{
	//region Statics
    /**
     * Package names of the known apps, mapped to their market referral medium.
     */
	public static final java.util.Map<String, MarketReferralMedium> HOOKED_MOBILE_PACKAGE_NAMES;

    // Static ---------------------------------------------------------------------------
    static
    {
        // Keep keys lower case, because startAllowed matches Sashimi's name exactly against a
        // lower-cased package name. Each key also blocks startAllowed for the other known apps
        // whenever that package is installed.
        HOOKED_MOBILE_PACKAGE_NAMES= new java.util.HashMap<String, MarketReferralMedium>();

        // Add application package names to static  hash map of package names - Custom
        HOOKED_MOBILE_PACKAGE_NAMES.put("syvino.apps.sashimi", MarketReferralMedium.SASHIMI);
        HOOKED_MOBILE_PACKAGE_NAMES.put("syvino.apps.toro", MarketReferralMedium.TORO);
    }
    
	/**
	 * The stock android phone package names - Starts With
	 */
	private final static String[] STOCK_APP_PACKAGE_NAMES_WILDCARD = new String[]{
			"android.",
			"com.adobe.air",
			"com.adobe.flash",
			"com.android.",
			"com.att.",
			"com.monotype.android.font.",
			"com.gau.go.launcherex.",
			"com.htc.",
			"com.google.",
			"com.livewallpaper.",
			"com.livewallpapers.",
			"com.motorola.",
			"com.nttdocomo.",
			"com.samsung.",
			"com.sec.android.",
			"com.sonyerricson.",
            "com.wallpaper.",
			"com.wallpapers.",
			"jp.co.sharp.",
			"jp.co.nec.app."};

	/**
	 * The stock android phone package names - equals
	 */
	private final static String[] STOCK_APP_PACKAGE_NAMES = new String[]{
			"android",
            "system"};
	//endregion

	//region Public Static Methods
	/**
	 * Determines if the input package name corresponds to a known app.
	 *
	 * @param packageName Name of the package
	 * @return True if the package is known, false if not;
	 */
	public static boolean isHookedApp(final String packageName)
	{
		boolean isHookedApp = false;

		if (!Strings.isNullOrEmpty(packageName))
		{
			// Trimmed so that " syvino.apps.toro " still matches. The case-insensitive compare
			// below would handle case on its own, but not the spaces.
			final String packageNameLowerCase = packageName.trim().toLowerCase();

			// This is a linear scan rather than containsKey, because the match ignores case.
			for (java.util.Map.Entry<String, MarketReferralMedium> eachHookedApp : HOOKED_MOBILE_PACKAGE_NAMES.entrySet())
			{
				if (packageNameLowerCase.equalsIgnoreCase(eachHookedApp.getKey()))
				{
					isHookedApp = true;

					break;
				}
			}
		}

		return isHookedApp;
	}
	
	/**
	 * Returns the package name of the currently running app.
	 * 
	 * @param context Context
	 * @return Trimmed, lower case package name
	 */
	public static String getCurrentPackageName(final Context context)
	{
		String packageName = context.getPackageName();
		
		if (!Strings.isNullOrEmpty(packageName))
		{
			// The name is lower-cased only when non-empty, so a null or empty name is returned
			// unchanged.
			packageName = StringUtil.toLowerCase(packageName.trim());
		}
		
		return packageName;
	}
	
	/**
	 * @param context    Context
	 * @return Referral medium of the current app, or UNKNOWN if it isn't a known app
	 */
	private static MarketReferralMedium getHookedMarketReferralMedium(final Context context)
	{
		// UNKNOWN is kept when the package is not in the table, and buildMarketUri then falls back
		// to TORO as the medium.
		MarketReferralMedium marketReferralMedium = MarketReferralMedium.UNKNOWN;
		
		final String currentPackageName = getCurrentPackageName(context);
		
		if (!Strings.isNullOrEmpty(currentPackageName))
		{
			for (java.util.Map.Entry<String, MarketReferralMedium> eachHookedApp : HOOKED_MOBILE_PACKAGE_NAMES.entrySet())
			{
				final String packageNameLowerCase = eachHookedApp.getKey();

				if (currentPackageName.equalsIgnoreCase(packageNameLowerCase))
				{
					marketReferralMedium = eachHookedApp.getValue();
					
					break;
				}
			}
		}
		
		return marketReferralMedium;
	}
	
	/**
	 * Checks if the current running application is a small, normal, large, or xlarge screen layout. Note: This is
	 * determined by the screen *layout*, not the actual screen size - the screen layout may or may yet match the
	 * hardware screen size, although it is normally the case.
	 * 
	 * @param context the context of the application you will be run in.
	 * @return true if the screen size is on of  SCREENLAYOUT_SIZE_LARGE, SCREENLAYOUT_SIZE_XLARGE
	 */
	public static boolean isTablet(final Context context) {
		boolean isTablet = false;
		// Any failure while reading the configuration leaves the result false.
		try {
			// does this device support the honeycomb API?
			final boolean hasHoneyCombApi = SystemUtil.hasHoneycomb();
			// Before Honeycomb the result is always false.
			if (hasHoneyCombApi) {
				final int screenLayout = context.getResources().getConfiguration().screenLayout;
				// The mask keeps only the size bits. UNDEFINED or any other size falls to default
				// and stays false.
				final int screenLayoutMask = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				switch (screenLayoutMask) {
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						isTablet = false;
						break;
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						isTablet = false;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						isTablet = true;
						break;
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						isTablet = true;
						break;
					default:
						break;
				}
			}
		}
		catch(Throwable e) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(e, "Failed to check if the device is a tablet.");
			}
		}
		return isTablet;
	}

	/**
	 * Determines if the current app is allowed to start. Sashimi is always allowed; any other app only if no other
	 * known app is installed.
	 * @param context Context
	 * @return true if the app may start
	 */
	public static boolean startAllowed(final Context context)
	{
        boolean startAllowed= false;

        // the only app not denied from starting is Sashimi
		final String currentPackageName= AppUtil.getCurrentPackageName(context);
		// This is an exact match against the lower-cased current name. Sashimi starts even when
		// other known apps are installed.
		if("syvino.apps.sashimi".equals(currentPackageName))
		{
			startAllowed= true;
		}
		else
		{
            final String mobilePackageName = AppUtil.getCurrentPackageName(context);

            boolean otherMobileAppInstalled = false;

            if (!Strings.isNullOrEmpty(mobilePackageName))
            {
                for (java.util.Map.Entry<String, MarketReferralMedium> eachHookedApp : HOOKED_MOBILE_PACKAGE_NAMES.entrySet())
                {
                    final String packageNameLowerCase = eachHookedApp.getKey();

                    // The app's own package is skipped, so its own installation never blocks it.
                    if (!mobilePackageName.equalsIgnoreCase(packageNameLowerCase))
                    {
                        if (AppUtil.isAppInstalled(packageNameLowerCase, context))
                        {
                            otherMobileAppInstalled= true;
                            break;
                        }
                    }
                }
            }

            // Example: Toro with Sashimi installed is not allowed. An empty current package name
            // skips the loop, so the app is allowed.
            startAllowed= !otherMobileAppInstalled;
		}

		return startAllowed;
	}

    /**
     * Returns whether the specified app is installed on the current device.
     *
     * @param installed_app_store_package_name Package name for the installed app being queried
     * @param context                           Context
     * @return true if the specified app is installed on the current device.
     */
    public static boolean isAppInstalled(final String installed_app_store_package_name, final Context context)
    {
        boolean is_installed = false;

        if (!Strings.isNullOrEmpty(installed_app_store_package_name))
        {
            try
            {
                final PackageManager pManager = context.getPackageManager();

                // A launch intent is the test for installed, so an installed package without a
                // launcher activity counts as not installed.
                final Intent getLaunchIntentForPackage = pManager.getLaunchIntentForPackage(installed_app_store_package_name);
                if (getLaunchIntentForPackage != null)
                {
                    is_installed = true;
                }

            }
            catch (final Throwable throwable)
            {
                // Any lookup failure reports the app as not installed.
                is_installed = false;
            }
        }

        return is_installed;
    }
	
	/**
	 * @param context Context
	 * @return List of all non-stock apps on the device.
	 */
	public static List<String> getInstalledApps(final Context context)
	{
		List<String> installed_apps = new ArrayList<String>();

		try
		{
			final List<PackageInfo> packageInfos= context.getPackageManager().getInstalledPackages(0);

			if (null != packageInfos && packageInfos.size() > 0)
			{
				for (final PackageInfo package_info : packageInfos)
				{
					// Packages that match a stock prefix or name are left out. Every other package
					// is kept, including the caller's own.
					final boolean isStock = isStockApp(package_info.packageName);
					if (!isStock)
					{
						installed_apps.add(package_info.packageName);
					}
				}
			}
		}
		catch (final Throwable throwable)
		{
			LogManager.logWarning(throwable, "Failed to get installed packages.");
		}

		return installed_apps;
	}

	/**
	 * Checks to see if input package name is for a popular stock app
	 * @param package_name The package name.
	 * @return Does the package name correspond to a stock app?
	 */
	public static boolean isStockApp(final String package_name)
	{
		boolean stock_app = false;

        if (!Strings.isNullOrEmpty(package_name))
        {
            // Lower-cased because all table entries are lower case, so "com.Google.maps" matches
            // "com.google.".
            final String package_name_lowercase= package_name.trim().toLowerCase();

            for(final String currentPackageName: STOCK_APP_PACKAGE_NAMES_WILDCARD)
            {
                // This is a prefix match. "com.google." matches "com.google.android.gm" but not
                // "com.googlex". Entries without a trailing dot, such as "com.adobe.air", also
                // match longer names like "com.adobe.airfoo".
                if(package_name_lowercase.startsWith(currentPackageName))
                {
                    stock_app = true;
                    break;
                }
            }

            if(!stock_app)
            {
                // Exact names are checked only when no prefix matched.
                for(final String currentPackageName: STOCK_APP_PACKAGE_NAMES)
                {
                    if(package_name_lowercase.equals(currentPackageName))
                    {
                        stock_app = true;
                        break;
                    }
                }
            }
        }

		return stock_app;
	}

    /**
     * @param marketCampaignSource Type of communication that we want the destination application to be aware of.
     * @param selectionHandler User clicked handler
     */
    public static void handleAppSelection(final MarketReferralMedium marketCampaignSource, final FrameworkAppSelectionHandler selectionHandler)
    {
        // Passes alwaysGoToMarket as false, so an installed target is launched instead of opening
        // the market.
        AppUtil.handleAppSelection(marketCampaignSource, false, selectionHandler);
    }

    /**
     * Handles the case where a user has selected an App to download.
     * If the application is already installed on the device, we will launch it.
     * If not, we'll take the user to the market.
     * <p/>
     * <remarks>For installs, attempts to include a custom "referrer" string that can be used
     * to identify which campaign was responsible for resulting in the install.
     * Referral string fields will be set as follows, in order of precedence:
     * A) If custom data was passed into this method, use custom data.
     * B) If not, populate fields with source of communication.</remarks>
     *
     * @param marketCampaignSource Type of communication that we want the destination application to be aware of.
     * @param alwaysGoToMarket     If true, always go to the market, even if the selected app is already installed.
     * @param selectionHandler     User clicked handler
     */
    public static void handleAppSelection(final MarketReferralMedium marketCampaignSource, final boolean alwaysGoToMarket, final FrameworkAppSelectionHandler selectionHandler)
    {
        final Context context = selectionHandler.getContext();

        // A missing context or package name only logs; no handler callback runs.
        if (context == null)
        {
            LogManager.logError("Failed to handle application selection. Context is invalid.");

            return;
        }

        final String targetAppPackageName = selectionHandler.getTargetPackageName();

        if (Strings.isNullOrEmpty(targetAppPackageName))
        {
            LogManager.logWarning("Failed to handle application selection. Package name is null or empty.");

            return;
        }

        if (!alwaysGoToMarket)
        {
             Intent launchIntentForPackage = null;
            // If the target application is installed...
            try
            {
                // A failed lookup is treated like a missing app and falls through to the market.
                launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(targetAppPackageName);
            }
            catch (final Throwable ignoredThrowable)
            {
            }
            if (launchIntentForPackage != null)
            {
                // Launch the target app.
                selectionHandler.launchApp(launchIntentForPackage);
                return;
            }

        }

        // From this point forward only actions that will take us to the market are considered.

        if (SystemUtil.getAndroidSdkVersion() < selectionHandler.getMinimumAPILevel())
        {
            // Unsupported device
            selectionHandler.deviceNotCompatible();

            return;
        }

        // When sending to the market is unsupported, nothing happens and no callback is made.
        if (selectionHandler.isSendToMarketSupported())
        {

            final AppCustomReferrerType customReferrerType = selectionHandler.getCustomReferrerType();
            final String customReferrer = selectionHandler.getCustomReferrer();

            final Intent actionMarketIntent = new Intent(Intent.ACTION_VIEW);

            // Defaults to send user to market.
            // If there was an app detail URL passed to us, use that URL instead.
            Uri uri = null;

            // A null referrer type throws NullPointerException from this switch.
            switch (customReferrerType)
            {
                case NONE:
                // Both types build a market URI, and any custom referrer is appended inside its
                // referrer parameter.
                case MARKET_PARAMETERS:

                    uri = AppUtil.buildMarketUri(marketCampaignSource, context, targetAppPackageName, selectionHandler.getReferrerPackageName(), selectionHandler.getRelationSource(), customReferrer);

                    break;
                case REDIRECT_URL:

                    // The custom referrer is used as the whole URL. When it is empty the method
                    // returns without any callback.
                    if (!Strings.isNullOrEmpty(customReferrer))
                    {
                        uri = Uri.parse(customReferrer);
                    }
                    else
                    {
                        return;
                    }

                    break;

                default:
                    // Other referrer types are dropped without a callback.
                    return;
            }


            if (uri != null)
            {
                // Replace UUID and Device ID tags if needed.

                String appDetailUrlIntent = uri.toString();
                String gaUuid = UUID.randomUUID().toString();
                // The pattern is a regex, so the brackets are escaped. Every [UUID] in one URL
                // gets the same fresh random value. UUID text holds only hex digits and hyphens,
                // so the replacement needs no '$' or '\' escaping.
                appDetailUrlIntent = appDetailUrlIntent.replaceAll("\\[UUID\\]", gaUuid);

                // Constructed for its side effects before the device UUID is read.
                new DeviceUuidFactory(context);
                String deviceUuidString = DeviceUuidFactory.getDeviceUuid().toString();
                appDetailUrlIntent = appDetailUrlIntent.replaceAll("\\[DEVICE_ID\\]", deviceUuidString);

                actionMarketIntent.setData(Uri.parse(appDetailUrlIntent));

                // The intent is only handed to the handler; nothing is started here.
                selectionHandler.trackSendToMarket(actionMarketIntent);
            }
        }
    }

    /**
     * Very simple app update tester: returns true if there is a higher versionCode associated
     * with the installed revision of our package name.
     *
     * @param currentVersion Highest known version
     * @param appContext     Application context
     * @return true if there is a newer version the app available.
     */
    public static boolean isAppUpdateAvailable(final short currentVersion, final Context appContext)
    {
        Preconditions.checkNotNull(appContext);
        final int installedAppCode = AppUtil.getInstalledAppCode(appContext);
        // A zero for either version counts as an update being available. getInstalledAppCode
        // returns zero when it cannot read the version.
        final boolean invalidInputData = (0 == currentVersion) || (0 == installedAppCode);
        if (invalidInputData)
        {
            return true;
        }

        final boolean appUpdateAvailable = (installedAppCode == 0) || (installedAppCode < currentVersion);

        return appUpdateAvailable;
    }

    /**
     * @param minimumAppVersion Lowest supported version
     * @param currentVersion    Current version
     * @param appContext        Application context
     * @return true if the installed app is older than the lowest supported version, or if the versions can't be validated.
     */
    public static boolean isAppTooOld(final short minimumAppVersion, final short currentVersion, final Context appContext)
    {
        Preconditions.checkNotNull(appContext);
        final int installedAppCode = AppUtil.getInstalledAppCode(appContext);
        // Zero in any of the three values means the versions cannot be validated. currentVersion
        // is only tested for zero.
        final boolean invalidInputData = (0 == minimumAppVersion) || (0 == currentVersion) || (0 == installedAppCode);
        if (invalidInputData)
        {
            // Cannot validate, treat as too old
            return true;
        }

        // Example: installed 12 and minimum 15 means too old; 15 and 15 does not.
        final boolean appIsTooOld = installedAppCode < minimumAppVersion;

        return appIsTooOld;
    }

    /**
     * Take the user to the app store page of the calling activity's application.
     *
     * @param activity                 Calling activity
     * @param finishCallingActivity    When true finish the current activity
     */
    public static void goToAppStoreForHooked(final Activity activity, final boolean finishCallingActivity)
    {
        try
        {
            final String packageName = activity.getPackageName();
            // The activity's own package is both the market target and the campaign name.
            final Intent marketIntent = AppUtil.getIntentForHookedAppStore(activity, packageName);

            activity.startActivity(marketIntent);

            if(finishCallingActivity)
            {
                // The activity is finished only after startActivity succeeded. A throw leaves it
                // open and only logs.
                activity.finish();
            }
        }
        catch (Throwable throwable)
        {
            LogManager.logInfo(throwable, "Failed to send user to Android Market for Hooked application.");
        }
    }

    /**
     * Take the user to the app store page for install for application referenced by the package id.
     *
     * @param packageName If a corresponding application exists on the store, launches its detail page.
     * @return Intent to launch activity
     */
    public static Intent getIntentForHookedAppStore(final Context context, final String packageName)
    {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);

        final String referrerPackageName= packageName;

        // Uses relationship source 0 and no custom referrer. The medium comes from the package
        // table, with UNKNOWN later becoming TORO.
        final Uri marketUri = AppUtil.buildMarketUri(AppUtil.getHookedMarketReferralMedium(context), context, packageName, referrerPackageName, (short)0, null);

        marketIntent.setData(marketUri);

        // NEW_TASK lets this intent be started from a non-Activity context.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        return marketIntent;
    }

    /**
     * Returns the version code of the installed app.
     *
     * @param appContext Application context
     * @return Installed app version as an Integer. Returns 0 if the application could not be found / data was invalid.
     */
    public static int getInstalledAppCode(final Context appContext)
    {
        // Zero means not found or unreadable, and callers treat zero as invalid input.
        int installedAppVersion = 0;

        try
        {
            if (appContext != null)
            {
                final String packageName = appContext.getPackageName();

                final PackageInfo appPackageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);

                // Read the app version
                if (appPackageInfo != null)
                {
                    installedAppVersion = appPackageInfo.versionCode;
                }
            }
        }
        catch (final PackageManager.NameNotFoundException ignoredNameNotFoundEx)
        {
        }

        catch (final Throwable throwable)
        {
            LogManager.logWarning(throwable, "Failed to get installed app code.");
        }

        return installedAppVersion;
    }

    /**
     * @param applicationContext Application context
     * @return Version name of the installed app, or an empty string if it couldn't be read
     */
    public static String getInstalledAppVersionName(final Context applicationContext)
    {
        String installedAppVersion = "";

        try
        {
            if (applicationContext != null)
            {

                final String packageName = applicationContext.getPackageName();

                final PackageInfo appPackageInfo = applicationContext.getPackageManager().getPackageInfo(packageName, 0);

                // Read the app version
                if (appPackageInfo != null)
                {
                    // The package's versionName can be null when none is declared, and it is then
                    // returned as null.
                    installedAppVersion = appPackageInfo.versionName;
                }
            }
        }
        catch (final Throwable throwable)
        {
            LogManager.logError(throwable, "Failed to get installed app name.");
        }

        return installedAppVersion;
    }

    /**
     * Returns a Uri that can be uniquely associated with this app, allowing us to identify which campaign was
     * responsible for installs.
     *
     * @param marketCampaignSource    The type of communication - facebook message, etc.
     * @param context                 Application context
     * @param targetAppPackageName    Package name of the app to show in the market
     * @param referralCodePackageName Package name used as the campaign; the current package when empty
     * @param relationshipSource      Source that results in the transfer of users
     * @param customReferrer          Custom referrer appended after the generated tags
     * @return Uri that Google Play can use for tracking.
     */
    private static Uri buildMarketUri(final MarketReferralMedium marketCampaignSource, final Context context, final String targetAppPackageName, final String referralCodePackageName, final short relationshipSource, final String customReferrer)
    {

        Uri customReferrerUri = null;

        if (!Strings.isNullOrEmpty(customReferrer))
        {
            try
            {
                // Parsed only to read query parameters. A parse failure means no generated tag is
                // skipped.
                customReferrerUri = Uri.parse(customReferrer);
            }
            catch (Throwable t)
            {
                //ignore and continue
            }
        }

        StringBuilder trackableReferrer = new StringBuilder(128);

        // Appends one "name=value&" pair per tag in UTM_TAGS. A tag is left out when the custom
        // referrer already carries it with a non-empty value.
        for (final java.util.Map.Entry<MarketReferralDetail.UtmTag, String> eachUtmTag : MarketReferralDetail.UTM_TAGS.entrySet())
        {
            final MarketReferralDetail.UtmTag utmTag = eachUtmTag.getKey();
            if (customReferrerUri != null)
            {
                //if we already have this tag in some form just bail
                if (!Strings.isNullOrEmpty(customReferrerUri.getQueryParameter(utmTag.getValue())))
                {
                    continue;
                }
            }
            String utmTagValue = eachUtmTag.getValue();

            // A non-empty value in UTM_TAGS overrides the defaults below.
            if (Strings.isNullOrEmpty(utmTagValue))
            {
                // No specific override value for this tag was provided; use a default value.
                switch (utmTag)
                {
                    // Metadata about application (name / version)
                    case CONTENT:
                        utmTagValue = AppUtil.getInstalledAppVersionName(context);
                        break;

                    // Type of marketing echosystem / communication (Reach, Broadcast, Direct Message, etc.
                    case MEDIUM:
                        if (marketCampaignSource == null || MarketReferralMedium.UNKNOWN == marketCampaignSource)
                        {
                            //set default medium to be toro
                            utmTagValue = MarketReferralMedium.TORO.getValue();
                        }
                        else
                        {
                            utmTagValue = marketCampaignSource.getValue();
                        }

                        break;

                    // Name of campaign
                    case CAMPAIGN:
                        if (Strings.isNullOrEmpty(referralCodePackageName))
                        {
                            //if we don't know which app is launching the referral to the market
                            //let's send the current package name as a default
                            utmTagValue = context.getPackageName();
                        }
                        else {
                            // If we know the referral package name then let's send it to the market
                            utmTagValue = referralCodePackageName;
                        }
                        break;


                    // populated with the source that results in the transfer of users.
                    case TERM:

                        // Example: relationship source 0 becomes "0".
                        utmTagValue = Short.toString(relationshipSource);
                        break;

                    default:
                        break;

                }
            }

            trackableReferrer.append(utmTag.getValue());
            trackableReferrer.append("=");
            trackableReferrer.append(utmTagValue);
            // A trailing '&' is always left so that the custom referrer joins as the next pair.
            // Example: "a=1&b=2&" plus "c=3" gives "a=1&b=2&c=3". With no custom referrer the
            // string ends in '&'.
            trackableReferrer.append("&");
        }

        // Append the custom referrer after the generated tags
        String combinedCustomReferrer = trackableReferrer.toString() + (Strings.isNullOrEmpty(customReferrer) ? "" : customReferrer);

        // The whole referrer is encoded once so its '&' and '=' become %26 and %3D and stay inside
        // the referrer parameter instead of splitting the market URI.
        combinedCustomReferrer = URLEncoder.encode(combinedCustomReferrer);

        // The target package name is inserted without encoding.
        final Uri marketUri = Uri.parse("market://details?id=" + targetAppPackageName + "&referrer=" + combinedCustomReferrer);

        if (LogManager.getVerboseLogging())
        {
            LogManager.logVerbose("Sending to marketUri: %s", marketUri);
        }

        return marketUri;
    }
    
	/**
	 * Determine if an activity is available to handle an intent
	 * 
	 * @param context Context
	 * @param action Action
	 *
	 * @return Boolean
	 */
	public static boolean isIntentAvailable(final Context context, final Intent action)
	{
		boolean intentIsAvailable = false;

        try
        {
            final PackageManager manager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, which are the
            // ones an implicit startActivity can resolve to.
            final List<ResolveInfo> actions = manager.queryIntentActivities(action, PackageManager.MATCH_DEFAULT_ONLY);

            if (actions.size() > 0)
            {
                intentIsAvailable = true;
            }
        }
        catch (Throwable throwable)
        {
            // Any failure reports the intent as unavailable.
            LogManager.logError(throwable, "Exception while determining if intent is available");
        }

		return intentIsAvailable;
	}
	//endregion
}
