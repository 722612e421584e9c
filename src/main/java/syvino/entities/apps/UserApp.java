/*
 * Combines an App with the user's own data and keeps that data in step with server answers. The
 * copy constructor and mergeWithApp carry the user fields over through copyUserData, and
 * mergeAppUserDetails folds a fresh AppUserDetail in field by field. The Parcel constructor and
 * writeToParcel move everything except userAppDetail, in one fixed order, after App's own fields.
 */
package syvino.entities.apps;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.recommendations.RecommendationDetail;
import syvino.framework.utils.EnumUtil;

import java.util.Date;

/**
 * The current user's view of an app: the App plus the user's rating, saved/skipped action (and its
 * date), play statistics, the last AppUserDetail and the RecommendationDetail that produced it.
 */
public class UserApp extends App implements IUserAppProvider
{
	/** The user's rating; null when not known. */
	@JsonProperty("rating")
	private AppRating rating;

	/** The user's action; never null, so switches on it are safe. */
	@JsonProperty("actionType")
	private AppUserActionType actionType = AppUserActionType.UNKNOWN;

	@JsonProperty("actionDt")
	private Date actionDt;

	@JsonProperty("countSessions")
	private int countSessions;

	/** Total play time, in seconds. */
	@JsonProperty("totalSessionDuration")
	private long totalSessionDuration;

	/**
	 * The last merged detail. Only mergeAppUserDetails or copying sets it, and it is null after
	 * unparcelling because it is not written.
	 */
	@JsonProperty("userAppDetail")
	private AppUserDetail userAppDetail;

	@JsonProperty("recommendationDetail")
	private RecommendationDetail recommendationDetail;

	public UserApp()
	{
	}

	/**
	 * Copies the app (see App(App)); when it is a UserApp its user data is copied too.
	 */
	public UserApp(App app)
	{
		super(app);

		if (app instanceof UserApp)
		{
			copyUserData((UserApp) app);
		}
	}

	public UserApp(Parcel source)
	{
		super(source);

		// Reads in the same order writeToParcel writes, after App's fields.
		rating               = (0 != source.readByte()) ? new AppRating((short) source.readInt()) : null;
		// The action travels as its byte code widened to an int, and EnumUtil.parseEnum turns it
		// back into the constant.
		actionType           = EnumUtil.parseEnum(AppUserActionType.class, source.readInt());
		actionDt             = (Date) source.readSerializable();
		countSessions        = source.readInt();
		totalSessionDuration = source.readLong();
		recommendationDetail = source.readParcelable(RecommendationDetail.class.getClassLoader());
	}

	/**
	 * Writes App's fields, then the user data. userAppDetail is not parcelled. The recommendation
	 * detail goes last.
	 */
	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		super.writeToParcel(destination, flags);

		destination.writeByte((byte) ((null == rating) ? 0 : 1));
		if (null != rating)
		{
			destination.writeInt(rating.getRating());
		}
		// A null actionType is written as UNKNOWN's code, 0, so the reader always gets a code to
		// parse.
		destination.writeInt(((null == actionType) ? AppUserActionType.UNKNOWN : actionType).getValue().byteValue());
		destination.writeSerializable(actionDt);
		destination.writeInt(countSessions);
		destination.writeLong(totalSessionDuration);
		destination.writeParcelable(recommendationDetail, flags);
	}

	public static final Parcelable.Creator<UserApp> CREATOR = new Parcelable.Creator<UserApp>()
	{
		@Override
		public UserApp createFromParcel(Parcel source)
		{
			return new UserApp(source);
		}

		@Override
		public UserApp[] newArray(int size)
		{
			return new UserApp[size];
		}
	};

	/**
	 * Assigns references, so both objects then share the same AppRating, Date, AppUserDetail and
	 * RecommendationDetail instances; the App part is not touched.
	 */
	private void copyUserData(UserApp other)
	{
		this.rating               = other.rating;
		this.actionType           = other.actionType;
		this.actionDt             = other.actionDt;
		this.countSessions        = other.countSessions;
		this.totalSessionDuration = other.totalSessionDuration;
		this.userAppDetail        = other.userAppDetail;
		this.recommendationDetail = other.recommendationDetail;
	}

	@Override
	@JsonIgnore
	public UserApp getUserApp()
	{
		return this;
	}

	/**
	 * Returns a new UserApp with the given app's data and this object's user data. The app's
	 * detail is merged over this object's detail (App.mergeAppDetail), so parts it leaves unset
	 * keep their current values. A null app returns this object.
	 */
	public UserApp mergeWithApp(App app)
	{
		if (null == app)
		{
			return this;
		}

		// When app is itself a UserApp, its user data is copied here first and then replaced by
		// this object's in the next line, so this object's user data wins.
		final UserApp merged = new UserApp(app);
		merged.copyUserData(this);
		// Starts from this object's detail and lays app's detail over it; swapping these two steps
		// would lose the parts that app leaves unset.
		merged.setAppDetail(this.getAppDetail());
		merged.mergeAppDetail(app.getAppDetail());
		return merged;
	}

	/**
	 * Keeps the detail and takes over the parts it carries: rating, action type with its date,
	 * and recommendation detail. Parts the server left out (null) keep their current values. A
	 * null detail is ignored.
	 */
	public void mergeAppUserDetails(AppUserDetail appUserDetail)
	{
		if (null != appUserDetail)
		{
			// Replaced even when every part checked below is null.
			this.userAppDetail = appUserDetail;

			if (null != appUserDetail.getRating())
			{
				this.rating = appUserDetail.getRating();
			}
			if (null != appUserDetail.getActionType())
			{
				// The date is taken together with the type even when it is null, so an action
				// never keeps an older action's date.
				this.actionType = appUserDetail.getActionType();
				this.actionDt   = appUserDetail.getActionDt();
			}
			if (null != appUserDetail.getRecommendationDetail())
			{
				this.recommendationDetail = appUserDetail.getRecommendationDetail();
			}
		}
	}

	public AppRating getRating()
	{
		return rating;
	}

	public void setRating(AppRating rating)
	{
		this.rating = rating;
	}

	public AppUserActionType getActionType()
	{
		return actionType;
	}

	public void setActionType(AppUserActionType actionType)
	{
		this.actionType = actionType;
	}

	public Date getActionDt()
	{
		return actionDt;
	}

	public int getCountSessions()
	{
		return countSessions;
	}

	public long getTotalSessionDuration()
	{
		return totalSessionDuration;
	}

	public AppUserDetail getUserAppDetail()
	{
		return userAppDetail;
	}

	public RecommendationDetail getRecommendationDetail()
	{
		return recommendationDetail;
	}
}
