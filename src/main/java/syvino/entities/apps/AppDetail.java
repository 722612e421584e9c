/*
 * Models the detail record of one app as a mutable bean whose fields map to JSON keys through
 * Jackson annotations and which Android can marshal through Parcel. Data enters through JSON
 * binding, the setters, the copy constructor, or the Parcel constructor, which must read values in
 * exactly the order writeToParcel writes them. mergeAppDetail overlays a second instance onto this
 * one, taking only the values that look set there. costCurrencyCode and the cached Currency in
 * costCurrency are kept together: setting the code clears the cache, and getCostCurrency rebuilds
 * it on demand.
 */
package syvino.entities.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import syvino.entities.players.AppList;
import syvino.entities.users.MobileUser;
import syvino.framework.entities.AppCustomReferrerType;
import syvino.framework.utils.AppUtil;
import syvino.framework.utils.EnumUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

/**
 * Only part of the state crosses a Parcel: implicitFactors, sentiment, customReferrerType, review,
 * appReviewTags, appLists, currentlyUsingCount and totalSessionDuration are not written, so an
 * unparceled instance holds their defaults. Getters and setters hand out and store the very list,
 * array and Date references the object holds, so callers share them.
 */
public final class AppDetail implements Parcelable
{
    /**
     * Collection of mobile users associated with a given app. 
     */
    @JsonProperty("appUsers")
    private List<MobileUser> appUsers;
    
    /**
     * Date the app information was last updated.
     */
    @JsonProperty("appUpdateDt")
    private Date appUpdateDt = new Date(0);

    /**
     * The review of this app.
     */
    @JsonProperty("review")
    private AppReview review;
    
    /**
     * Collection of screenshots.
     */
    @JsonProperty("screenshots")
    private List<AppScreenshot> screenshots;

    /**
     * Collection of scored apps related to this app.
     */
    @JsonProperty("similarApps")
    private List<UserApp> similarApps;

    /**
     * mergeAppDetail treats this as unset when it is null or empty, and it takes part in equals,
     * hashCode and the Parcel.
     */
    @JsonProperty("appDescr")
    private String appDescr;    

    /**
     * Carried through the Parcel, the copy constructor and merges, but left out of equals and
     * hashCode along with developerUrl, so two instances that differ only in developer fields
     * compare equal.
     */
    @JsonProperty("developerName")
    private String developerName;

    @JsonProperty("developerUrl")
    private String developerUrl;

    /**
     * All the implicit factors for this app for the current user
     */
    @JsonProperty("implicitFactors")
    private float[] implicitFactors;

    /**
     * App version.
     */
    @JsonProperty("appVersion")
    private String appVersion;

    /**
     * The sentiment from the target user.
     */
    @JsonProperty("sentiment")
    private float sentiment;

    /**
     * The Url where target user obtained the app from.
     */
    @JsonProperty("customReferrer")
    private String customReferrer;

    /**
     * The format of the Url where target user obtained the app from.
     */
    @JsonProperty("customReferrerType")
    private AppCustomReferrerType customReferrerType = AppCustomReferrerType.NONE;

    /**
     * Minimum android OS API Level requirement.
     */
    @JsonProperty("apiLevel")
    private int apiLevel;

    /**
     * Url specific to the app for users to download/buy through the app market.
     */
    @JsonProperty("installUrl")
    private String installUrl;

    /**
     * App overview.
     */
    @JsonProperty("overview")
    private String overview;

    /**
     * The length in bytes of the app file itself.
     */
    @JsonProperty("fileSize")
    private long fileSize;

    /**
     * Age content rating of the app.
     */
    @JsonProperty("contentRating")
    private AppContentRating contentRating = AppContentRating.UNKNOWN;

    /**
     * Total number of sessions that have been recorded for this app.
     */
    @JsonProperty("totalSessions")
    private long totalSessions;

    /**
     * Total number of users who have used this app in the past. (ever)
     */
    @JsonProperty("totalUsers")
    private long totalUsers;

    /**
     * Minimum of the download count range.
     */
    @JsonProperty("minDownloadRange")
    private long minDownloadRange;

    /**
     * Maximum of the download count range.
     */
    @JsonProperty("maxDownloadRange")
    private long maxDownloadRange;

    /**
     * Market rating 
     */
    @JsonProperty("marketRating")
    private float marketRating;
    
    /**
     * Amount of users that are currently using the app
     */
    @JsonProperty("currentlyUsingCount")
    private int currentlyUsingCount;
    /**
     * Total session duration
    */
    @JsonProperty("totalSessionDuration")
    private long totalSessionDuration;
    /**
     * Total number of users who have rated this app in the market.
     */
    @JsonProperty("totalMarketRatings")
    private int totalMarketRatings;

    /**
     * Type of recommended video.
     */
    @JsonProperty("videoType")
    private AppVideoType videoType = AppVideoType.UNKNOWN;
    
    /**
     * App video identifier (YouTube video id or browser URL).
     */
    @JsonProperty("videoId")
    private String videoId;
    
    /**
     * App featured picture for promotional purpose.
     */
    @JsonProperty("featureGraphicUrl")
    private String featureGraphicUrl;

    /**
     * App review tags.
     */
    @JsonProperty("appReviewTags")
    private List<AppTag> appReviewTags;

    /**
     * Application lists that use this app.
     */
    @JsonProperty("appLists")
    private List<AppList> appLists;

    /**
     * App video overlay image.
     */
    @JsonProperty("videoOverlayImageUrl")
    private String videoOverlayImageUrl;

    /**
     * Cost model currency 3 character code
     */
    @JsonProperty("costCurrencyCode")
    private String costCurrencyCode = "USD";
    /**
     * Cache of the Currency for costCurrencyCode, where null means not yet resolved. volatile
     * publishes a resolved instance to other threads, and two threads racing on getCostCurrency
     * both store the instance that Currency.getInstance returns for the same code.
     */
    private volatile Currency costCurrency = null;
    
    /**
     * Cost in coins to aquire this app
     */
    @JsonProperty("cost")
    private long costInCoins;
    
    /**
     * Default constructor.
     */
    public AppDetail()
    {
    }

    /**
     * Copy constructor.
     *
     * @param appDetail the app detail to copy
     */
    public AppDetail(AppDetail appDetail)
    {
        // Delegates the six basic fields to the value constructor, then copies every remaining
        // field by reading the source's getters. Lists, the implicitFactors array, the review and
        // the Date are assigned by reference, so the copy and the source share them and a change
        // made through one shows in the other.
        this(appDetail.getContentRating(), appDetail.getAppDescr(), appDetail.getInstallUrl(), appDetail.getOverview(), 
                appDetail.getTotalSessions(), appDetail.getTotalUsers());

        this.apiLevel =     appDetail.getApiLevel();
        this.appUsers =     appDetail.getAppUsers();
        this.appUpdateDt =  appDetail.getAppUpdateDt();
        this.appVersion =   appDetail.getAppVersion();
        
        // Resolving through getCostCurrency means the source's code must be a known ISO 4217 code,
        // because Currency.getInstance throws for an unknown code and for null. The code is then
        // read back from the resolved Currency, so the copy's two currency fields agree.
        this.costCurrency = appDetail.getCostCurrency();
        this.costCurrencyCode = this.costCurrency == null ? "USD" : this.costCurrency.getCurrencyCode();
        this.costInCoins =  appDetail.getCostInCoins();
        
        this.customReferrerType =  appDetail.getCustomReferrerType();
        this.customReferrer =  appDetail.getCustomReferrer();
        this.developerName =  appDetail.getDeveloperName();
        this.developerUrl = appDetail.getDeveloperUrl();
        this.featureGraphicUrl = appDetail.getFeatureGraphicUrl();
        this.fileSize = appDetail.getFileSize();
        this.implicitFactors = appDetail.getImplicitFactors();
        this.screenshots = appDetail.getScreenshots();
        this.similarApps = appDetail.getSimilarApps();
        this.review = appDetail.getReview();

        this.minDownloadRange = appDetail.getMinDownloadRange();
        this.maxDownloadRange = appDetail.getMaxDownloadRange();
        this.marketRating = appDetail.getMarketRating();
        this.videoType = appDetail.getVideoType();
        this.videoId = appDetail.getVideoId();
        this.totalMarketRatings = appDetail.getTotalMarketRatings();
        this.totalSessionDuration = appDetail.getTotalSessionDuration();
        this.appReviewTags = appDetail.getAppReviewTags();
        this.appLists = appDetail.getAppLists();
        
        this.videoOverlayImageUrl = appDetail.getVideoOverlayImageUrl();
        this.sentiment = appDetail.getSentiment();
        this.currentlyUsingCount = appDetail.getCurrentlyUsingCount();
    }

    
    /**
     * Sets only these six fields, and the rest keep their initializers: appUpdateDt is the
     * epoch-zero Date, the currency code is USD, contentRating and videoType are UNKNOWN, and
     * customReferrerType is NONE.
     */
    public AppDetail(AppContentRating contentRating, String appDescr, String installUrl, String overview, long totalSessions, long totalUsers)
    {
        this();

        this.contentRating = contentRating;
        this.appDescr = appDescr;
        this.installUrl = installUrl;
        this.overview = overview;
        this.totalSessions = totalSessions;
        this.totalUsers = totalUsers;
    }

    /**
     * Rebuilds an instance from the values writeToParcel stored. Parcel values are positional, so
     * each read here must match the type and position of the corresponding write; adding, removing
     * or reordering a field on one side without the other shifts every later value.
     */
    public AppDetail(Parcel source)
    {
       this();
        
       apiLevel = source.readInt();
       appDescr = source.readString();
       // The Date travels as epoch milliseconds, so the default new Date(0) round-trips as 0 and a
       // merge still treats it as unset.
       appUpdateDt = new Date(source.readLong());
       appVersion = source.readString();
       // The rating was written as an int holding its short value, so it is narrowed back to short
       // before the lookup.
       contentRating = AppContentRating.getAppContentRating((short)source.readInt());
       // Only the code is carried, so costCurrency stays null until getCostCurrency resolves it
       // from this code.
       costCurrencyCode = source.readString();
       costInCoins = source.readLong();
       customReferrer = source.readString();
       developerName = source.readString();
       developerUrl = source.readString();
       fileSize = source.readLong();
       installUrl = source.readString();
       overview = source.readString();
       totalSessions = source.readLong();
       totalUsers = source.readLong();
       minDownloadRange = source.readLong();
       maxDownloadRange = source.readLong();
       marketRating     = source.readFloat();
       
       // readTypedList fills an existing list
       appUsers = new ArrayList<MobileUser>();
       screenshots = new ArrayList<AppScreenshot>();
       similarApps = new ArrayList<UserApp>();
       // The three lists are read in the same order writeToParcel writes them, and each element is
       // built by its own type's CREATOR.
       source.readTypedList(appUsers, MobileUser.CREATOR);
       source.readTypedList(screenshots, AppScreenshot.CREATOR);
       source.readTypedList(similarApps, UserApp.CREATOR);
       
       // The video type arrives as the int that writeToParcel stored, which is 0 when the type was
       // null on the writing side.
       videoType = EnumUtil.<AppVideoType>parseEnum(AppVideoType.class, source.readInt());
       videoId = source.readString();
       totalMarketRatings = source.readInt();
       featureGraphicUrl = source.readString();
       videoOverlayImageUrl = source.readString();
    }
    
    /**
     * Folds the fields into one int with the usual multiply-by-31-and-add scheme, using 0 for a
     * null reference. A long field contributes its high and low 32-bit halves xored together: for
     * example 2^32 + 5 folds to 1 ^ 5 = 4.
     */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (apiLevel ^ (apiLevel >>> 32));
        result = prime * result + ((appDescr == null) ? 0 : appDescr.hashCode());
        result = prime * result + ((appVersion == null) ? 0 : appVersion.hashCode());
        result = prime * result + ((contentRating == null) ? 0 : contentRating.hashCode());
        result = prime * result + ((costCurrencyCode == null) ? 0 : costCurrencyCode.hashCode());
        result = prime * result + (int)(costInCoins ^ (costInCoins >>> 32));
        result = prime * result + ((customReferrer == null) ? 0 : customReferrer.hashCode());
        result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
        result = prime * result + ((installUrl == null) ? 0 : installUrl.hashCode());
        result = prime * result + ((overview == null) ? 0 : overview.hashCode());
        result = prime * result + (int) (totalSessions ^ (totalSessions >>> 32));
        result = prime * result + (int) (totalUsers ^ (totalUsers >>> 32));
        result = prime * result + ((review == null) ? 0 : review.hashCode());
        result = prime * result + (int) (minDownloadRange ^ (minDownloadRange >>> 32));
        result = prime * result + (int) (maxDownloadRange ^ (maxDownloadRange >>> 32));
        // floatToIntBits turns the rating into its IEEE 754 bit pattern, so the float is hashed by
        // its exact bits rather than by truncating it to an int.
        result = prime * result + Float.floatToIntBits(marketRating);
        result = prime * result + ((videoType == null) ? 0 : videoType.hashCode());
        result = prime * result + ((videoId == null) ? 0 : videoId.hashCode());
        result = prime * result + (totalMarketRatings ^ (totalMarketRatings >>> 32));
        result = prime * result + ((featureGraphicUrl == null) ? 0 : featureGraphicUrl.hashCode());
        // Arrays.hashCode hashes the array's contents rather than its identity, so two arrays
        // holding the same factors hash alike.
        result = prime * result + ((implicitFactors == null) ? 0 : java.util.Arrays.hashCode(implicitFactors));
        result = prime * result + ((videoOverlayImageUrl == null) ? 0 : videoOverlayImageUrl.hashCode());

        return result;
    }

    /**
     * No file descriptors are written into the Parcel, so the CONTENTS_FILE_DESCRIPTOR bit is
     * never set.
     */
    @Override
    public final int describeContents() 
    {     
       return 0;
    }
      
    /**
     * The write order is the contract read by the Parcel constructor, so keep both in step.
     * appUpdateDt and contentRating are dereferenced here, so both must be non-null when an
     * instance is parceled, and setAppUpdateDt(null) or setContentRating(null) would make this
     * throw.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
       out.writeInt(apiLevel);
       out.writeString(appDescr);
       out.writeLong(appUpdateDt.getTime());
       out.writeString(appVersion);
       out.writeInt(contentRating.getValue().shortValue());
       out.writeString(costCurrencyCode);
       out.writeLong(costInCoins);
       out.writeString(customReferrer);
       out.writeString(developerName);
       out.writeString(developerUrl);
       out.writeLong(fileSize);
       out.writeString(installUrl);
       out.writeString(overview);
       out.writeLong(totalSessions);
       out.writeLong(totalUsers);
       out.writeLong(minDownloadRange);
       out.writeLong(maxDownloadRange);
       out.writeFloat(marketRating);
       
       // Each list goes through writeTypedList, which writes a count and then every element's own
       // writeToParcel, matching the readTypedList calls on the reading side.
       out.writeTypedList(appUsers);
       out.writeTypedList(screenshots);
       out.writeTypedList(similarApps);
       
       // A null video type is written as 0 instead of throwing, unlike contentRating above.
       out.writeInt(videoType == null ? 0 : (int) videoType.getValue().shortValue());
       out.writeString(videoId);
       out.writeInt(totalMarketRatings);
       out.writeString(featureGraphicUrl);
       out.writeString(videoOverlayImageUrl);
    }

    /**
     * Compares the scalar and string fields one by one with null-safe checks and returns false at
     * the first difference. The lists, appUpdateDt, review, implicitFactors, sentiment, developer
     * fields, customReferrerType and usage counts are not compared, so two instances that differ
     * only there are equal.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so instanceof admits only AppDetail itself and the comparison stays
        // symmetric.
        if (!(obj instanceof AppDetail))
            return false;
        AppDetail other = (AppDetail) obj;
        if (apiLevel != other.apiLevel)
            return false;
        if (appDescr == null)
        {
            if (other.appDescr != null)
                return false;
        }
        else if (!appDescr.equals(other.appDescr))
            return false;
        if (appVersion == null)
        {
            if (other.appVersion != null)
                return false;
        }
        else if (!appVersion.equals(other.appVersion))
            return false;
        if (contentRating == null)
        {
            if (other.contentRating != null)
                return false;
        }
        else if (!contentRating.equals(other.contentRating))
            return false;
        if (costCurrencyCode == null)
        {
            if (other.costCurrencyCode != null)
                return false;
        }
        else if (!costCurrencyCode.equals(other.costCurrencyCode))
            return false;
        if (costInCoins != other.costInCoins)
            return false;
        if (customReferrer == null)
        {
            if (other.customReferrer != null)
                return false;
        }
        else if (!customReferrer.equals(other.customReferrer))
            return false;        
        if (fileSize != other.fileSize)
            return false;
        if (installUrl == null)
        {
            if (other.installUrl != null)
                return false;
        }
        else if (!installUrl.equals(other.installUrl))
            return false;
        if (overview == null)
        {
            if (other.overview != null)
                return false;
        }
        else if (!overview.equals(other.overview))
            return false;
        if (totalSessions != other.totalSessions)
            return false;
        if (totalUsers != other.totalUsers)
            return false;
        if (minDownloadRange != other.minDownloadRange)
            return false;
        if (maxDownloadRange != other.maxDownloadRange)
            return false;
        if (marketRating != other.marketRating)
            return false;
        if (videoType == null)
        {
            if (other.videoType != null)
                return false;
        }
        else if (!videoType.equals(other.videoType))
            return false;
        if (videoId == null)
        {
            if (other.videoId != null)
                return false;
        }
        else if (!videoId.equals(other.videoId))
            return false;
        if (totalMarketRatings != other.totalMarketRatings)
            return false;
        if (featureGraphicUrl == null)
        {
            if (other.featureGraphicUrl != null)
                return false;
        }
        else if (!featureGraphicUrl.equals(other.featureGraphicUrl))
            return false;
        if (videoOverlayImageUrl == null)
        {
            if (other.videoOverlayImageUrl != null)
                return false;
        }
        else if (!videoOverlayImageUrl.equals(other.videoOverlayImageUrl))
            return false;
        return true;
    }

    /**
     * Android looks this field up by name when unparceling. createFromParcel hands the Parcel to
     * the Parcel constructor, and newArray lets typed arrays of AppDetail be rebuilt.
     */
    public final static Parcelable.Creator<AppDetail> CREATOR = new Parcelable.Creator<AppDetail>() {
        @Override
        public final AppDetail createFromParcel(Parcel in) { return new AppDetail(in); }
        @Override
        public final AppDetail[] newArray(int size) { return new AppDetail[size]; }
    };

    /**
     * @return the apiLevel
     */
    public final int getApiLevel()
    {
        return apiLevel;
    }

    /**
     * @param apiLevel the apiLevel to set
     */
    public final void setApiLevel(int apiLevel)
    {
        this.apiLevel = apiLevel;
    }

    /**
     * @return the appDescr
     */
    public final String getAppDescr()
    {
        return appDescr;
    }

    /**
     * @param appDescr the appDescr to set
     */
    public final void setAppDescr(String appDescr)
    {
        this.appDescr = appDescr;
    }

    /**
     * @return the appUpdateDt
     */
    public final Date getAppUpdateDt()
    {
        return appUpdateDt;
    }

    /**
     * @param appUpdateDt the appUpdateDt to set
     */
    public final void setAppUpdateDt(Date appUpdateDt)
    {
        this.appUpdateDt = appUpdateDt;
    }

    /**
     * @return the appUsers
     */
    public final List<MobileUser> getAppUsers()
    {
        return appUsers;
    }

    /**
     * @param appUsers the appUsers to set
     */
    public final void setAppUsers(List<MobileUser> appUsers)
    {
        this.appUsers = appUsers;
    }

    /**
     * @return the appVersion
     */
    public final String getAppVersion()
    {
        return appVersion;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public final void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    /**
     * @return the contentRating
     */
    public final AppContentRating getContentRating()
    {
        return contentRating;
    }

    /**
     * @param contentRating the contentRating to set
     */
    public final void setContentRating(AppContentRating contentRating)
    {
        this.contentRating = contentRating;
    }

    /**
     * @return the cost currency
     */
    public final Currency getCostCurrency()
    {
        // Resolves the Currency lazily and caches it. Currency.getInstance throws
        // IllegalArgumentException for a code that is not a known ISO 4217 code and
        // NullPointerException for null, so a bad code stored earlier fails here rather than in
        // the setter, and the method returns either a Currency or an exception, never null.
        if(costCurrency == null )
        {
            costCurrency = Currency.getInstance(costCurrencyCode);
        }
        
        return costCurrency;
    }
    
    /**
     * @param costCurrencyCode 3 character currency code
     */
    public final void setCostCurrencyCode(String costCurrencyCode)
    {
        // The code is stored without validation, and clearing the cache below forces the next
        // getCostCurrency to resolve the new code instead of returning the old Currency.
        this.costCurrencyCode = costCurrencyCode;
        costCurrency = null;
    }

    /**
     * @return the cost in my coins
     */
    public final long getCostInCoins()
    {
        return costInCoins;
    }
    
    /**
     * @param costInCoins cost in my coins
     */
    public final void setCostInCoins(long costInCoins)
    {
        this.costInCoins = costInCoins;
    }

    /**
     * @return the customReferrerType
     */
    public final AppCustomReferrerType getCustomReferrerType()
    {
        return customReferrerType;
    }

    /**
     * @param customReferrerType the customReferrerType to set
     */
    public final void setCustomReferrerType(AppCustomReferrerType customReferrerType)
    {
        this.customReferrerType = customReferrerType;
    }

    /**
     * @return the customReferrer
     */
    public final String getCustomReferrer()
    {
        return customReferrer;
    }

    /**
     * @param customReferrer the customReferrer to set
     */
    public final void setCustomReferrer(String customReferrer)
    {
        this.customReferrer = customReferrer;
    }

    
    /**
     * @return the developerName
     */
    public final String getDeveloperName()
    {
        return developerName;
    }

    /**
     * @param developerName the developerName to set
     */
    public final void setDeveloperName(String developerName)
    {
        this.developerName = developerName;
    }
    
    /**
     * @return the developerUrl
     */
    public final String getDeveloperUrl()
    {
        return developerUrl;
    }

    /**
     * @param developerUrl the developerUrl to set
     */
    public final void setDeveloperUrl(String developerUrl)
    {
        this.developerUrl = developerUrl;
    }

    /**
     * @return the fileSize
     */
    public final long getFileSize()
    {
        return fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public final void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    /**
     * @return the implicitFactors
     */
    public final float[] getImplicitFactors()
    {
        return implicitFactors;
    }

    /**
     * @param implicitFactors the implicitFactors to set
     */
    public final void setImplicitFactors(float[] implicitFactors)
    {
        this.implicitFactors = implicitFactors;
    }

    /**
     * @return the installUrl
     */
    public final String getInstallUrl()
    {
        return installUrl;
    }

    /**
     * @param installUrl the installUrl to set
     */
    public final void setInstallUrl(String installUrl)
    {
        this.installUrl = installUrl;
    }
    
    /**
     * @return the overview
     */
    public final String getOverview()
    {
        return overview;
    }

    /**
     * @param overview the overview to set
     */
    public final void setOverview(String overview)
    {
        this.overview = overview;
    }

    /**
     * @return the sentiment
     */
    public final float getSentiment()
    {
        return sentiment;
    }

    /**
     * @param sentiment the sentiment to set
     */
    public final void setSentiment(float sentiment)
    {
        this.sentiment = sentiment;
    }
    
    /**
     * @return the screenshots
     */
    public final List<AppScreenshot> getScreenshots()
    {
        return screenshots;
    }

    /**
     * @param screenshots the screenshots to set
     */
    public final void setScreenshots(List<AppScreenshot> screenshots)
    {
        this.screenshots = screenshots;
    }

    /**
     * @return the similarApps
     */
    public final List<UserApp> getSimilarApps()
    {
        return similarApps;
    }
    
    /**
     * @param similarApps the similarApps to set
     */
    public final void setSimilarApps(List<UserApp> similarApps)
    {
        this.similarApps = similarApps;
    }
    
    /**
     * @return the totalSessions
     */
    public final long getTotalSessions()
    {
        return totalSessions;
    }

    /**
     * @param totalSessions the totalSessions to set
     */
    public final void setTotalSessions(long totalSessions) 
    {
        this.totalSessions = totalSessions;
    }
    
    /**
     * @return the totalUsers
     */
    public final long getTotalUsers()
    {
        return totalUsers;
    }

    /**
     * @param totalUsers the totalUsers to set
     */
    public final void setTotalUsers(final long totalUsers)
    {
        this.totalUsers = totalUsers;
    }

    /**
     * @return the review
     */
    public final AppReview getReview()
    {
        return review;
    }

    /**
     * @param review the review to set
     */
    public final void setReview(AppReview review)
    {
        this.review = review;
    }

    /**
     * @return the minDownloadRange
     */
    public final long getMinDownloadRange()
    {
        return minDownloadRange;
    }

    /**
     * @param minDownloadRange the minDownloadRange to set
     */
    public final void setMinDownloadRange(long minDownloadRange)
    {
        this.minDownloadRange = minDownloadRange;
    }

    /**
     * @return the maxDownloadRange
     */
    public final long getMaxDownloadRange()
    {
        return maxDownloadRange;
    }

    /**
     * @param maxDownloadRange the maxDownloadRange to set
     */
    public final void setMaxDownloadRange(long maxDownloadRange)
    {
        this.maxDownloadRange = maxDownloadRange;
    }

    /**
     * @return the marketRating
     */
    public final float getMarketRating()
    {
        return marketRating;
    }

    /**
     * @param marketRating the marketRating to set
     */
    public final void setMarketRating(float marketRating)
    {
        this.marketRating = marketRating;
    }
    
    /**
     * @return the currentlyUsingCount
     */
    public final int getCurrentlyUsingCount()
    {
        return currentlyUsingCount;
    }

    /**
     * @param currentlyUsingCount the currentlyUsingCount to set
     */
    public final void setCurrentlyUsingCount(int currentlyUsingCount)
    {
        this.currentlyUsingCount = currentlyUsingCount;
    }

    /**
     * @return the total session duration
     */
    public final long getTotalSessionDuration()
    {
        return totalSessionDuration;
    }

    /**
     * @param totalSessionDuration the total session duration to set
     */
    public final void setTotalSessionDuration(long totalSessionDuration)
    {
        this.totalSessionDuration = totalSessionDuration;
    }    
    
    /**
     * @return the totalMarketRatings
     */
    public final int getTotalMarketRatings()
    {
        return totalMarketRatings;
    }

    /**
     * @param totalMarketRatings the totalMarketRatings to set
     */
    public final void setTotalMarketRatings(int totalMarketRatings)
    {
        this.totalMarketRatings = totalMarketRatings;
    }

    /**
     * @return the videoType
     */
    public final AppVideoType getVideoType()
    {
        return videoType;
    }

    /**
     * @param videoType the videoType to set
     */
    public final void setVideoType(AppVideoType videoType)
    {
        this.videoType = videoType;
    }
    
    /**
     * @return the videoId
     */
    public final String getVideoId() 
    {
        return videoId;
    }

    /**
     * @param videoId the videoId to set
     */
    public final void setVideoId(String videoId) 
    {
        this.videoId = videoId;
    }
    
    /**
     * @return the featureGraphicUrl
     */
    public final String getFeatureGraphicUrl()
    {
        return featureGraphicUrl;
    }
    
    /**
     * @param featureGraphicUrl the featureGraphicUrl to set
     */
    public final void setFeatureGraphicUrl(String featureGraphicUrl)
    {
        this.featureGraphicUrl = featureGraphicUrl;
    }
    
    /**
     * @return the appReviewTags
     */
    public final List<AppTag> getAppReviewTags()
    {
        return appReviewTags;
    }
    
    /**
     * @param appReviewTags the appReviewTags to set
     */
    public final void setAppReviewTags(List<AppTag> appReviewTags)
    {
        this.appReviewTags = appReviewTags;
    }

    /**
     * @return the appLists
     */
    public final List<AppList> getAppLists()
    {
        return appLists;
    }
 
    /**
     * @param appLists the appLists to set
     */
    public final void setAppLists(List<AppList> appLists)
    {
        this.appLists = appLists;
    }

    /**
     * @return the videoOverlayImageUrl
     */
    public final String getVideoOverlayImageUrl()
    {
        return videoOverlayImageUrl;
    }

    /**
     * @param videoOverlayImageUrl the videoOverlayImageUrl to set
     */
    public final void setVideoOverlayImageUrl(String videoOverlayImageUrl)
    {
        this.videoOverlayImageUrl = videoOverlayImageUrl;
    }
   
    /**
     * Average session length, derived from two counters and therefore kept out of JSON. Long
     * division runs before Math.round, so the fraction is already dropped: a totalSessionDuration
     * of 10 over 4 totalSessions gives 2. A zero or negative session count returns 0 instead of
     * dividing by zero.
     */
    @JsonIgnore
    public final long getAveragePlayDuration() 
    {        
        return 0L < totalSessions ? Math.round(totalSessionDuration / totalSessions) : 0L; 
    }
    
    /**
     * Builds a view Intent for the app's video, or returns null when none can be made, so callers
     * must check the result before starting it.
     */
    @JsonIgnore
    public final Intent getVideoIntent(final Context context) 
    {
        Intent result = null;
        
        // A null type is handled as UNKNOWN, which reaches the default branch and yields null.
        switch(videoType == null ? AppVideoType.UNKNOWN : videoType)
        {
            case YOUTUBE:
                // When the YouTube package is reported installed, the intent uses the app's
                // vnd.youtube scheme, but only if videoId is non-empty; an installed app with no
                // id gives null.
                if(AppUtil.isAppInstalled("com.google.android.youtube", context))
                {
                    if(!Strings.isNullOrEmpty(this.videoId))
                    {
                        // The scheme prefix is joined directly to the id, so an id of abc becomes
                        // vnd.youtube:abc.
                        result = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                    }
                }
                else
                {
                    // Without the app, the id is appended to a web URL, and whatever handles http
                    // opens it.
                    result = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/v/" + videoId));
                }
                
                break;

            case BROWSER:
                // For BROWSER the id holds the whole URL and is parsed as given.
                result =  new Intent(Intent.ACTION_VIEW, Uri.parse(videoId));
                break;
            
            default:
                break;
        }
        
        return result;
    }
    
    /**
     * Overlays the argument onto this instance field by field, taking a value only when it looks
     * set there: positive numbers, non-empty strings, non-null references and enums other than
     * UNKNOWN. For example, merging a fileSize of 0 into an instance holding 5000 keeps 5000,
     * while 7000 replaces it. The argument must be non-null. implicitFactors, sentiment,
     * currentlyUsingCount, totalSessionDuration and appLists are never merged, and lists and the
     * Date that are taken are shared by reference.
     */
    public final void mergeAppDetail(final AppDetail appDetail)
    {
        // An apiLevel of 0 or below counts as unset, so a merge can raise or change this value but
        // never reset it to zero.
        if (appDetail.apiLevel > 0)
        {
            this.apiLevel = appDetail.apiLevel;
        }
        
        if (!Strings.isNullOrEmpty(appDetail.appDescr))
        {
            this.appDescr = appDetail.appDescr;
        }
        
        // The epoch-zero Date that every new instance starts with counts as unset, as does a null
        // Date.
        if (appDetail.appUpdateDt != null && 0L < appDetail.appUpdateDt.getTime())
        {
            this.appUpdateDt = appDetail.appUpdateDt;
        }
        
        // Null is the only unset state for the lists and the review, so an empty list from the
        // argument still replaces a filled one here.
        if (appDetail.appUsers  != null)
        {
           this.appUsers = appDetail.appUsers; 
        }
        
        if (!Strings.isNullOrEmpty(appDetail.appVersion))
        {
            this.appVersion = appDetail.appVersion;
        }
        
        // Only UNKNOWN is skipped, so a null rating in the argument is copied over.
        if (AppContentRating.UNKNOWN != appDetail.contentRating)
        {
            this.contentRating = appDetail.contentRating;
        }
        
        // The referrer type is taken together with the referrer as a pair, and only when the
        // referrer string is non-empty, so the type always describes the string beside it.
        if (!Strings.isNullOrEmpty(appDetail.customReferrer))
        {
            this.customReferrerType = appDetail.customReferrerType;
            this.customReferrer = appDetail.customReferrer;
        }
        
        if (!Strings.isNullOrEmpty(appDetail.developerName))
        {
            this.developerName = appDetail.developerName;
        }
        
        if (!Strings.isNullOrEmpty(appDetail.developerUrl))
        {
            this.developerUrl = appDetail.developerUrl;
        }
        
        // Sizes of 0 or below count as unset and leave the current size in place.
        if (0L < appDetail.fileSize)
        {
            this.fileSize = appDetail.fileSize;
        }
        
        if (!Strings.isNullOrEmpty(appDetail.installUrl))
        {
            this.installUrl = appDetail.installUrl;
        }

        // The range is taken as a pair, so both bounds always come from the same source: 0 to 1000
        // is accepted, while a max of 0 leaves both old bounds in place.
        if (0L <= appDetail.minDownloadRange && 0L < appDetail.maxDownloadRange)
        {
            this.minDownloadRange = appDetail.minDownloadRange;
            this.maxDownloadRange = appDetail.maxDownloadRange;
        }

        // Ratings of 0 or below are ignored, so a real zero rating cannot be merged in over an
        // existing one.
        if (0F < appDetail.marketRating) 
        {
            this.marketRating = appDetail.marketRating;
        }
        
        if (!Strings.isNullOrEmpty(appDetail.overview))
        {
            this.overview = appDetail.overview;
        }
        
        if (appDetail.review != null)
        {
            this.review = appDetail.review;
        }
        
        if (appDetail.screenshots != null)
        {
            this.screenshots = appDetail.screenshots;
        }

        if (appDetail.similarApps != null)
        {
            this.similarApps = appDetail.similarApps;
        }
        
        // The usage counters follow the same rule and are replaced only by positive values.
        if (0L < appDetail.totalSessions) {
            this.totalSessions = appDetail.totalSessions;
        }
        
        if (0L < appDetail.totalUsers) {
            this.totalUsers = appDetail.totalUsers;
        }

        // The code goes through the setter so the cached Currency is cleared along with the code
        // change.
        if(!Strings.isNullOrEmpty(appDetail.costCurrencyCode)) 
        {
            this.setCostCurrencyCode(appDetail.costCurrencyCode);
        }
        
        if(0L < appDetail.costInCoins) 
        {
            this.costInCoins = appDetail.costInCoins;
        }
        
        // UNKNOWN.equals(null) is false, so a null video type in the argument is copied over.
        if(!AppVideoType.UNKNOWN.equals(appDetail.videoType)) 
        {
            this.videoType = appDetail.videoType;
        }
        
        if(!Strings.isNullOrEmpty(appDetail.videoId))
        {
            this.videoId = appDetail.videoId;
        }
        
        if(!Strings.isNullOrEmpty(appDetail.featureGraphicUrl))
        {
            this.featureGraphicUrl = appDetail.featureGraphicUrl;
        }
     
        // A count of 0 counts as unset here too.
        if(appDetail.totalMarketRatings > 0)
        {
            this.totalMarketRatings = appDetail.totalMarketRatings;
        }
        
        // Unlike the other fields, the existing tags win: the argument's tags are taken only when
        // this instance has none.
        if(this.appReviewTags == null)
        {
            this.appReviewTags = appDetail.appReviewTags;
        }
        
        if(!Strings.isNullOrEmpty(appDetail.videoOverlayImageUrl))
        {
            this.videoOverlayImageUrl =  appDetail.videoOverlayImageUrl;
        }
    }
}
