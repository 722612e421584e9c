/*
 * Jackson maps one friend row into this class and skips JSON properties it does not declare.
 * equals and hashCode use only uid, while compareTo orders by mutualFriendCount. So ordering
 * disagrees with equality: two different users with the same count compare as 0, and a TreeSet
 * would keep just one of them.
 */
package syvino.services.social.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook friend as returned by a friend query. Friends are equal when their uids are; they
 * sort by their number of mutual friends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class FacebookUser implements Comparable<FacebookUser>
{
	@JsonProperty("uid")
	private long uid;

	@JsonProperty("name")
	private String name;

	@JsonProperty("pic_square")
	private String picSquare;

	@JsonProperty("games")
	private String games;

	@JsonProperty("devices")
	private List<FacebookDevice> devices;

	@JsonProperty("mutual_friend_count")
	private int mutualFriendCount;

	public final long getUid()
	{
		return this.uid;
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getPicSquare()
	{
		return this.picSquare;
	}

	public final String getGames()
	{
		return this.games;
	}

	/**
	 * Never null; a row without devices has none.
	 */
	public final List<FacebookDevice> getDevices()
	{
		// When the row has no devices a fresh empty list is returned on every call, so items added
		// to it are not kept.
		return this.devices == null ? new ArrayList<FacebookDevice>() : this.devices;
	}

	@Override
	public final int compareTo(final FacebookUser other)
	{
		// Ascending order: a user with 3 mutual friends sorts before one with 10;
		// Collections.reverseOrder gives most-mutual first.
		return Integer.compare(this.mutualFriendCount, other.mutualFriendCount);
	}

	@Override
	public final boolean equals(final Object other)
	{
		return (other instanceof FacebookUser) && ((FacebookUser)other).uid == this.uid;
	}

	@Override
	public final int hashCode()
	{
		// Matches equals, since both depend on uid alone.
		return Long.valueOf(this.uid).hashCode();
	}
}
