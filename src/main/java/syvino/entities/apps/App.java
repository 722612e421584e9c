package syvino.entities.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.delivery.DeliverySourceType;
import syvino.framework.entities.AppCustomReferrerType;
import syvino.framework.utils.EnumUtil;

/**
 * The Class App.
 */
public class App implements Parcelable, IAppProvider, Cloneable
{
	/**
	 * Instantiates a new app.
	 */
	public App()
	{
	}

	/**
	 * Instantiates a new app.
	 *
	 * @param appId the app id
	 * @param name the name
	 * @param categoryType the category type
	 * @param marketType the market type
	 * @param packageName the package name
	 */
	public App(long appId, String name, int categoryType, int marketType, String packageName)
	{
		this.appId        = appId;
		this.name         = name;
		this.categoryType = categoryType;
		// The marketType parameter is stored in marketId.
		this.marketId     = marketType;
		this.packageName  = packageName;
	}

	/**
	 * Instantiates a new app.
	 *
	 * @param appId the app id
	 * @param name the name
	 * @param categoryType the category type
	 * @param marketType the market type
	 * @param packageName the package name
	 * @param imageUrl the image url
	 */
	public App(long appId, String name, int categoryType, int marketType, String packageName, String imageUrl)
	{
		this(appId, name, categoryType, marketType, packageName);

		setImageUrl(imageUrl);
	}

	/**
	 * Instantiates a new app.
	 *
	 * @param appId the app id
	 * @param packageName the package name
	 */
	public App(long appId, String packageName)
	{
		// Leaves name null (getName then returns ""), category 0 and market 1. The market value
		// matches the marketId field default.
		this(appId, null, 0, 1, packageName);
	}

	/**
	 * Instantiates a new app.
	 *
	 * @param appToClone the app to clone
	 */
	public App(App appToClone)
	{		
		// Copy constructor. appDetail and appUsageSummary are assigned by reference, so the copy
		// shares those objects with the source, and a change to one is seen through the other.
		this(appToClone.getAppId(), appToClone.getName(), appToClone.getCategoryType(), appToClone.getMarketId(), appToClone.getPackageName());

		this.appDetail = appToClone.getAppDetail();
		this.setAppUsageSummary(appToClone.getAppUsageSummary());
		this.setDeliverySourceType(appToClone.getDeliverySourceType());
		this.setImageUrl(appToClone.getImageUrl());
		this.setScreenshotImageUrl(appToClone.getScreenshotImageUrl());
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		// Write order must match the read order in App(Parcel) exactly. Reordering, adding or
		// removing a write without the matching read shifts every later field.
		destination.writeLong(appId);
		destination.writeString(name);		
		destination.writeInt(categoryType);
		// A null delivery source is replaced on this object itself before writing, so parcelling
		// has the side effect of setting the field to UNKNOWN.
		if (deliverySourceType == null)
		{
			deliverySourceType = DeliverySourceType.UNKNOWN;
		}
		// Written as an int holding the enum's short value. App(Parcel) maps it back through
		// EnumUtil.parseEnum.
		destination.writeInt(deliverySourceType.getValue().shortValue());
		destination.writeInt(marketId);
		destination.writeString(packageName);
		destination.writeString(imageUrl);
		destination.writeString(screenshotImageUrl);
		destination.writeParcelable(appUsageSummary, flags);
		destination.writeParcelable(appDetail, flags);		
	}

	/**
	 * The Constant CREATOR.
	 */
	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() 
	{

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public App createFromParcel(Parcel source)
		{
			return new App(source); 
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public App[] newArray(int size) 
		{
			return new App[size];
		}			
	};

	/**
	 * Instantiates a new app.
	 *
	 * @param source the source
	 */
	public App(Parcel source)
	{
		// Reads in the same order writeToParcel writes.
		appId              = source.readLong();
		name               = source.readString();		
		categoryType       = source.readInt();
		deliverySourceType = EnumUtil.parseEnum(DeliverySourceType.class, source.readInt());
		marketId           = source.readInt();
		packageName        = source.readString();
		imageUrl           = source.readString();
		screenshotImageUrl = source.readString();
		// The nested types' class loaders let the Parcel build AppUsageSummary and AppDetail
		// instances.
		appUsageSummary    = source.readParcelable(AppUsageSummary.class.getClassLoader());
		appDetail          = source.readParcelable(AppDetail.class.getClassLoader());
	}

	/** The app id. */
	@JsonProperty("applicationId")
	private long appId;

	/** The name. */
	@JsonProperty("name")
	private String name;

	/** The category type. */
	@JsonProperty("appCategory")
	private int categoryType;

	/** The market type. */
	@JsonProperty("marketId")
	private int marketId = 1;

	/** The package name. */
	@JsonProperty("package")
	private String packageName;

	/** The image url. */
	@JsonProperty("imageUrl")
	protected String imageUrl;

	/** The screenshot image url. */
	@JsonProperty("screenshotImageUrl")
	protected String screenshotImageUrl;
	
	/** The app usage summary. */
	@JsonProperty("appUsageSummary")
	private AppUsageSummary appUsageSummary = new AppUsageSummary();

	/** The delivery source type. */
	@JsonProperty("deliverySourceType")
	private DeliverySourceType deliverySourceType = DeliverySourceType.UNKNOWN;

	/** The app detail. */
	@JsonProperty("appDetail")
	protected AppDetail appDetail = new AppDetail();

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Uses the same fields as equals: appDetail, appId, categoryType, imageUrl, marketId, name
		// and packageName. screenshotImageUrl, appUsageSummary and deliverySourceType are left out
		// of both, and the two methods must stay in step.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appDetail == null) ? 0 : appDetail.hashCode());
		result = prime * result + (int) (appId ^ (appId >>> 32));
		result = prime * result + categoryType;
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + marketId;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof rather than a class comparison, so a subclass instance can equal a plain App.
		if (!(obj instanceof App))
			return false;

		App other = (App) obj;
		if (appDetail == null)
		{
			if (other.appDetail != null)
				return false;
		}
		else if (!appDetail.equals(other.appDetail))
			return false;
		if (appId != other.appId)
			return false;
		if (categoryType != other.categoryType)
			return false;
		if (imageUrl == null)
		{
			if (other.imageUrl != null)
				return false;
		}
		else if (!imageUrl.equals(other.imageUrl))
			return false;
		if (marketId != other.marketId)
			return false;
		if (name == null) 
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		if (packageName == null)
		{
			if (other.packageName != null)
				return false;
		}
		else if (!packageName.equals(other.packageName))
			return false;
		return true;
	}

	@Override
	@JsonIgnore
	public App getApp()
	{
		return this;
	}

	@Override
	@JsonIgnore
	public String getAppName()
	{
		return this.getName();
	}

	/**
	 * Gets the app id.
	 *
	 * @return the app id
	 */
	public long getAppId()
	{
		return appId;
	}

	/**
	 * Sets the app id.
	 *
	 * @param appId the new app id
	 */
	public void setAppId(long appId)
	{
		this.appId = appId;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName()
	{
		// Null is returned as "". equals and hashCode use the raw field, so a null name and an
		// empty name are not equal.
		return name != null ? name : "";
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the category type.
	 *
	 * @return the category type
	 */
	public int getCategoryType()
	{
		return categoryType;
	}

	/**
	 * Sets the category type.
	 *
	 * @param categoryType the new category type
	 */
	public void setCategoryType(int categoryType)
	{
		this.categoryType = categoryType;
	}

	/**
	 * Gets the market type.
	 *
	 * @return the market type
	 */
	public int getMarketId()
	{
		return marketId;
	}

	/**
	 * Sets the market type.
	 *
	 * @param marketType the new market type
	 */
	public void setMarketId(int marketType)
	{
		this.marketId = marketType;
	}

	/**
	 * Gets the package name.
	 *
	 * @return the package name
	 */
	public String getPackageName()
	{
		return packageName;
	}

	/**
	 * Sets the package name.
	 *
	 * @param packageName the new package name
	 */
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	/**
	 * Gets the image url.
	 *
	 * @return the image url
	 */
	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * Sets the image url.
	 *
	 * @param imageUrl the new image url
	 */
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	/**
	 * Gets the screenshot image url.
	 *
	 * @return the screenshot image url
	 */
	public String getScreenshotImageUrl()
	{
		return screenshotImageUrl;
	}

	/**
	 * Sets the screenshot image url.
	 *
	 * @param screenshotImageUrl the new screenshot image url
	 */
	public void setScreenshotImageUrl(String screenshotImageUrl)
	{
		this.screenshotImageUrl = screenshotImageUrl;
	}

	/**
	 * Gets the app usage summary.
	 *
	 * @return the app usage summary
	 */
	public AppUsageSummary getAppUsageSummary() 
	{
		return appUsageSummary;
	}

	/**
	 * Sets the app usage summary.
	 *
	 * @param appUsageSummary the new app usage summary
	 */
	public void setAppUsageSummary(AppUsageSummary appUsageSummary) 
	{
		this.appUsageSummary = appUsageSummary;
	}
	
	/**
	 * Gets the delivery source type.
	 *
	 * @return the delivery source type
	 */
	public DeliverySourceType getDeliverySourceType() 
	{
		return deliverySourceType;
	}

	/**
	 * Sets the delivery source type.
	 *
	 * @param deliverySourceType the new delivery source type
	 */
	public void setDeliverySourceType(DeliverySourceType deliverySourceType) 
	{
		this.deliverySourceType = deliverySourceType;
	}
	
	/**
	 * Gets the App Detail.
	 *
	 * @return the App Detail
	 */
	public AppDetail getAppDetail()
	{
		return appDetail;
	}

	/**
	 * Sets the App Detail.
	 *
	 * @param appDetail the App Detail
	 */
	public void setAppDetail(AppDetail appDetail)
	{
		this.appDetail = appDetail;
	}
	
	@JsonIgnore
	public AppCustomReferrerType getCustomReferrerType()
	{
		// With no detail the referrer type is NONE. getCustomReferrer returns null in that case.
		return appDetail == null ? AppCustomReferrerType.NONE : appDetail.getCustomReferrerType();
	}
	
	@JsonIgnore
	public String getCustomReferrer()
	{
		return appDetail == null ? null : appDetail.getCustomReferrer();
	}
	
	/**
	 * Merges the given App Detail.
	 *
	 * @param appDetail the App Detail
	 */
	public void mergeAppDetail(AppDetail appDetail)
	{
		// A null argument is ignored. With no current detail the argument itself is kept by
		// reference; otherwise its values are merged into the existing detail.
		if(appDetail != null)
		{
			if(this.appDetail == null)
			{
				this.appDetail = appDetail;
			}
			else
			{
				this.appDetail.mergeAppDetail(appDetail);
			}
		}		
	}
}
