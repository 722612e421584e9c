/*
 * Declares only public static final String constants, each a dotted key text for a product
 * attribute. The keys fall under three prefixes: Mobile.Toro, Mobile.App.Session and
 * Mobile.Recommendations. Each is a compile-time constant, so Java copies its text into every
 * class that reads it, and changing a key needs those classes recompiled too.
 */
package syvino.entities.products;

/**
 * Product Attributes class.
 */
public class ProductAttributes
{
	// Constants.
	public final static String ATTRIBUTE_MIN_SUPPORTED_VERSION = "Mobile.Toro.MinSupportedVersion";
	public final static String ATTRIBUTE_CURRENT_VERSION = "Mobile.Toro.CurrentVersion";
	public final static String ATTRIBUTE_FACEBOOK_POST_URL = "Mobile.Toro.FacebookPostUrl";
	public final static String ATTRIBUTE_SKIPPED_QUIZ_USER_SET_ID = "Mobile.Toro.SkippedQuizUserSetId";
	/**
	 * The key text reads Recommendations.Regen.WaitMS, so searching for the constant name's REX
	 * wording will not find it.
	 */
	public final static String ATTRIBUTE_REX_REGEN_WAIT_TIME = "Mobile.Toro.Recommendations.Regen.WaitMS";
	public final static String ATTRIBUTE_CONTENT_LOADER_TIMEOUT = "Mobile.Toro.ContentLoader.Timeout.DefaultMS";
	/**
	 * Inserts a RecommendedTab segment into the key on the line above, just before DefaultMS.
	 */
	public final static String ATTRIBUTE_CONTENT_LOADER_TIMEOUT_RECOMMENDED_TAB = "Mobile.Toro.ContentLoader.Timeout.RecommendedTab.DefaultMS";
	public final static String ATTRIBUTE_NEW_VERSION_ANNOUNCE_DT = "Mobile.Toro.NewVersionAnnounceDt";
	public final static String ATTRIBUTE_WHATS_HOT_PERSONALIZED_LISTS_ARE_ENABLED = "Mobile.Toro.Cache.WhatsHotTab.Personalized.Enabled";
	/**
	 * Keys mix Ms and MS endings, as in WhatsHotTabTtlMs here and WaitMS above; Java string
	 * equality is case-sensitive, so keep each exactly as written.
	 */
	public final static String ATTRIBUTE_WHATS_HOT_TAB_TTL_MS = "Mobile.Toro.Cache.WhatsHotTabTtlMs";
	public final static String ATTRIBUTE_RECOMMENDED_TAB_TTL_MS = "Mobile.Toro.Cache.RecommendedTabTtlMs";
	public final static String ATTRIBUTE_HOME_TAB_TTL_MS = "Mobile.Toro.Cache.HomeTabTtlMs";
	public final static String ATTRIBUTE_ADS_SPLASH_SCREEN_TAG_URL = "Mobile.Toro.Ads.SplashScreen.TagUrl";
	public final static String ATTRIBUTE_ADS_SPLASH_SCREEN_SHOW_ON_NTH_LAUNCH = "Mobile.Toro.Ads.SplashScreen.ShowOnNthLaunch";
	/**
	 * This key and the next sit under Mobile.App.Session, outside the Mobile.Toro prefix shared by
	 * the keys above.
	 */
	public final static String ATTRIBUTE_APP_SESSION_CAP_IN_SECONDS = "Mobile.App.Session.CapInSeconds";
	public final static String ATTRIBUTE_APP_SESSION_VERSION_CODE = "Mobile.App.Session.VersionCode";
	/**
	 * This key and the next two share the Mobile.Recommendations.Generation.Implicit prefix.
	 */
	public final static String ATTRIBUTE_IMPLICIT_MAXPOSSIBLERATING = "Mobile.Recommendations.Generation.Implicit.MaxPossibleRating";
	public final static String ATTRIBUTE_IMPLICIT_THREESTARTHRESHOLD = "Mobile.Recommendations.Generation.Implicit.ThreeStarThreshold";
	public final static String ATTRIBUTE_IMPLICIT_DISABLEPREDICTEDRATING = "Mobile.Recommendations.Generation.Implicit.DisablePredictedRating";
	public final static String ATTRIBUTE_RECENTLY_RECOMMENDED_HIDE_DURATION_HOURS = "Mobile.Recommendations.RecentlyRecommended.HideDurationHours";
	/**
	 * The key text ends in DisplayPredictionsAsPercentages, which is worded differently from the
	 * constant name.
	 */
	public final static String ATTRIBUTE_DISPLAY_PREDICTED_RATINGS_AS_PERCENTAGES = "Mobile.Recommendations.Display.DisplayPredictionsAsPercentages";
	/**
	 * This key and the next two return to the Mobile.Toro prefix.
	 */
	public final static String ATTRIBUTE_FACTS_ENABLED = "Mobile.Toro.Facts.FactsEnabled";
	public final static String ATTRIBUTE_DEVICE_NOTIFY_SENDERID = "Mobile.Toro.Device.Notify.SenderId";
	public final static String ATTRIBUTE_NEW_RECOMMENDATIONS_AVAILABLE_DIALOG_ENABLED = "Mobile.Toro.NewRecommendationsAvailableDialog.Enabled";
}
