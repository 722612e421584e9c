/*
 * Holds one named list of user apps with its id, type, group, order within that group, relation
 * source and image URL, and passes it between Android components as a Parcelable. Jackson reads
 * these fields from JSON by the names in the annotations. The Parcel constructor must read values
 * in exactly the order writeToParcel writes them: id, type, refreshable flag as text, name,
 * description, group, order, relation source, image URL, then the typed app list. Lists sort by
 * their order value alone, while equals and hashCode use every field.
 */
package syvino.entities.players;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.apps.UserAppRelationSource;
import syvino.entities.apps.UserAppWithRelatedUser;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.EnumUtil;

import java.util.ArrayList;
import java.util.List;

public class AppList implements Parcelable, Comparable<AppList> {
	// The list identifier
	@JsonProperty("appListId")
	private int appListId;
	// The type of the list
	@JsonProperty("appListType")
	private AppListType type = AppListType.UNKNOWN;

	// Indicates whether the app list can be refreshed
	@JsonProperty("isRefreshable")
	private Boolean isRefreshable = false;
	// The name of the app list
	@JsonProperty("name")
	private String name;
	@JsonProperty("description")
	private String description;
	// The app list grouping
	@JsonProperty("group")
	private short group;
	// The order of the app list within its group
	@JsonProperty("order")
	private short order;
	/// <summary>
	/// Identifies the source of the UserApp relationship
	/// </summary>
	@JsonProperty("relationSource")
	private UserAppRelationSource relationSource = UserAppRelationSource.UNKNOWN;
	/// <summary>
	/// Gets or sets the url of the list image.
	/// </summary>
	@JsonProperty("imageUrl")
	private String imageUrl;
	// The apps included in the list
	@JsonProperty("apps")
	private List<UserAppWithRelatedUser> apps;

	/**
	 * Android looks up this static CREATOR field to rebuild instances, and it hands each Parcel to
	 * the Parcel constructor below.
	 */
	public static final Parcelable.Creator<AppList> CREATOR = new Parcelable.Creator<AppList>() {
		@Override
		public final AppList createFromParcel(Parcel source) {
			return new AppList(source);
		}

		@Override
		public final AppList[] newArray(int size) {
			return new AppList[size];
		}
	};

	public AppList() { }

	public AppList(Parcel source)
	{
		this.appListId = source.readInt();
		// The type arrives as the int code written in writeToParcel and is mapped back to an
		// AppListType by EnumUtil.parseEnum.
		this.type = EnumUtil.parseEnum(AppListType.class, source.readInt());
		// The flag was written as text, so parseBoolean turns "true" back into true and any other
		// text into false.
		this.isRefreshable = Boolean.parseBoolean(source.readString());
		this.name = source.readString();
		this.description = source.readString();
		// Group and order were widened from short to int when written, so casting back to short
		// restores the original values.
		this.group = (short) source.readInt();
		this.order = (short) source.readInt();
		this.relationSource = EnumUtil.parseEnum(UserAppRelationSource.class, source.readInt());
		this.imageUrl = source.readString();
		// readTypedList fills an existing list
		this.apps = new ArrayList<UserAppWithRelatedUser>();
		// Each element is rebuilt through UserAppWithRelatedUser.CREATOR, so the apps come back as
		// new objects created from the parcel.
		source.readTypedList(this.apps, UserAppWithRelatedUser.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.appListId);
		// getValue gives the enum's Short code, which is widened to an int so it pairs with
		// readInt on the reading side.
		dest.writeInt(this.type.getValue().shortValue());
		dest.writeString(Boolean.toString(this.isRefreshable));
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeInt(this.group);
		dest.writeInt(this.order);
		// A null relation source is replaced with UNKNOWN on this object itself before writing, so
		// writing to a parcel can change the object's state.
		if (this.relationSource == null) {
			this.relationSource = UserAppRelationSource.UNKNOWN;
		}

		dest.writeInt(this.relationSource.getValue().shortValue());
		dest.writeString(this.imageUrl);
		dest.writeTypedList(this.apps);
	}

    public void setAppListId(int appListId)
    {
        this.appListId = appListId;
    }
	public int getAppListId()
	{
		return this.appListId;
	}

	public AppListType getType() {
		return type;
	}

	public void setType(AppListType type) {
		this.type = type;
	}

	public Boolean getIsRefreshable() {
		return this.isRefreshable;
	}

	public void setIsRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	public short getGroup() {
		return group;
	}

	public void setGroup(short group) {
		this.group = group;
	}

	public short getOrder() {
		return order;
	}

	public void setOrder(short order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    public UserAppRelationSource getRelationSource() {
        return relationSource;
    }

    public void setRelationSource(UserAppRelationSource relationSource) {
        this.relationSource = relationSource;
    }

    public boolean hasApps()
	{
		// Returns false both when the list is null and when it is empty.
		return ((this.apps != null) && (this.apps.size() > 0));
	}

	public List<UserAppWithRelatedUser> getApps() {
		return apps;
	}

	public void setApps(List<UserAppWithRelatedUser> apps) {
		this.apps = apps;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Orders lists by the order field alone, ascending, and ignores group, so lists with equal
	 * order in different groups compare as 0. For example orders 2 and 5 give -1, while 5 and 2
	 * give 1. Any Throwable, such as one raised for a null argument, is logged when verbose
	 * logging is on and yields -1.
	 */
	@Override
	public int compareTo(AppList another) {
		int comparison = 0;
		try {
			if (this.getOrder() == another.getOrder()) {
				comparison = 0;
			}
			else {
				comparison = (this.getOrder() < another.getOrder()) ? -1 : 1;
			}
		}
		catch (Throwable thr) {
			if (LogManager.getVerboseLogging()) {
				LogManager.logVerbose(thr, "Failed to compare application lists.");
			}

			comparison = -1;
		}

		return comparison;
	}

	/**
	 * Combines every field using the multiply-by-31 scheme and counts null references as 0, so two
	 * lists that are equal by equals get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.appListId;
		result = prime * result + ((this.apps == null) ? 0 : this.apps.hashCode());
		result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
		result = prime * result + this.group;
		result = prime * result + ((this.imageUrl == null) ? 0 : this.imageUrl.hashCode());
		result = prime * result + ((this.isRefreshable == null) ? 0 : this.isRefreshable.hashCode());
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + this.order;
		result = prime * result + ((this.relationSource == null) ? 0 : this.relationSource.hashCode());
		result = prime * result + ((this.type != null) ? this.type.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			// Object references are the same
			return true;
		}

		if (obj == null) {
			// The specified object is null
			return false;
		}

		// Because this checks the exact class, an instance of a subclass is never equal to a plain
		// AppList.
		if (getClass() != obj.getClass()) {
			// The specified object is not of this type
			return false;
		}

		// Compares the same fields that hashCode uses. Nullable fields match when both are null,
		// and the two enum fields are compared by identity.
		AppList other = (AppList) obj;
		if (this.appListId != other.appListId) {
			return false;
		}

		if (this.apps == null) {
			if (other.apps != null) {
				return false;
			}
		}
		else if (!this.apps.equals(other.apps)) {
			return false;
		}
		if (this.description == null) {
			if (other.description != null) {
				return false;
			}
		}
		else if (!this.description.equals(other.description)) {
			return false;
		}
		if (this.group != other.group) {
			return false;
		}
		if (this.imageUrl == null) {
			if (other.imageUrl != null) {
				return false;
			}
		}
		else if (!this.imageUrl.equals(other.imageUrl)) {
			return false;
		}
		if (this.isRefreshable == null) {
			if (other.isRefreshable != null) {
				return false;
			}
		}
		else if (!this.isRefreshable.equals(other.isRefreshable)) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		}
		else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.order != other.order) {
			return false;
		}

		if (this.relationSource != other.relationSource) {
			return false;
		}

		if (this.type != other.type) {
			return false;
		}

		return true;
	}
}
